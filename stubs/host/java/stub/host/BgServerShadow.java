/*
 * Stand-in for the native push library pushutils (pushutils.BgServer): Robolectric puts these methods in place of
 * its natives and its static initialiser. A package sent goes to the push channel at the address given; receiving
 * asks the channel last sent to for the next package of the session (waiting up to keep ms), as frames of strings.
 */
package stub.host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import cn.belsavan.pushutils.BgServer;
import stub.server.Frame;

@Implements(BgServer.class)
public class BgServerShadow {
    private static volatile String host;
    private static volatile int port;

    @Resetter
    public static void reset() {
        host = null;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void sendPackage(String ip, int port, int type, String[] data) {
        host = ip;
        BgServerShadow.port = port;
        String[] pkg = new String[data.length + 1];
        pkg[0] = String.valueOf(type);
        System.arraycopy(data, 0, pkg, 1, data.length);
        call("push", pkg);
    }

    @Implementation
    protected static String[] recvPackage(int keep) {
        if (host == null) return new String[0];
        Frame reply = call("recv", new String[]{String.valueOf(keep)});
        return reply == null || reply.strings == null ? new String[0] : reply.strings;
    }

    private static Frame call(String op, String[] args) {
        try (Socket s = new Socket(host, port)) {
            Frame.write(new DataOutputStream(s.getOutputStream()), op, SharedLibShadow.getSession(), args, null);
            return Frame.read(new DataInputStream(s.getInputStream()));
        } catch (IOException e) {
            return null; // the channel is away: nothing arrives
        }
    }
}
