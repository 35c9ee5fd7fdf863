/*
 * Stand-in for the native library wwtd-ndkbase (mobileofficeassistant.utils.SharedLib), which can't be had on this
 * host: Robolectric puts these methods in place of its natives and its static initialiser (System.loadLibrary).
 * Each connection is a TCP socket to the file service at the address initial() was given; requests and replies
 * are frames of strings plus raw bytes (see stub.server.FileService). The login's session is kept process-wide.
 */
package stub.host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import cn.belsavan.mobileofficeassistant.entity.MoaResult;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;
import stub.server.Frame;

@Implements(SharedLib.class)
public class SharedLibShadow {
    private static volatile String host = "127.0.0.1";
    private static volatile int port = 26586;
    private static volatile String session;
    private static final AtomicInteger handles = new AtomicInteger();
    private static final Map<Integer, Conn> conns = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        session = null;
        for (Conn c : conns.values()) c.close();
        conns.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int initial(int appVersion, byte[] verKey, String signKey, String ip, int port, int tcpBufLen, int timeoutMs) {
        host = ip;
        SharedLibShadow.port = port;
        return 0;
    }

    @Implementation
    protected static String getSession() {
        return session;
    }

    @Implementation
    protected int makeConnect() {
        try {
            Conn c = new Conn(new Socket(host, port));
            int h = handles.incrementAndGet();
            conns.put(h, c);
            return h;
        } catch (IOException e) {
            throw new IllegalStateException("file service not reachable", e);
        }
    }

    @Implementation
    protected int makeConnWithSec(int level) {
        return makeConnect();
    }

    @Implementation
    protected void freeConnect(int conn) {
        Conn c = conns.remove(conn);
        if (c != null) c.close();
    }

    @Implementation
    protected String[] bindPhoneByTypeObj(String[] kv, int conn) {
        return call(conn, "bind", kv, null).strings;
    }

    @Implementation
    protected String[] loginByType(String userCode, int conn) {
        String[] reply = call(conn, "login", new String[]{userCode}, null).strings;
        for (int i = 0; i + 1 < reply.length; i += 2) if ("session".equals(reply[i])) session = reply[i + 1];
        return reply;
    }

    @Implementation
    protected String[] doCommand(int cmd, String[] kv, int conn) {
        return call(conn, "cmd", with(String.valueOf(cmd), kv), null).strings;
    }

    @Implementation
    protected String[] doCommandV(int cmd, String[] positional, int conn) {
        return call(conn, "cmdv", with(String.valueOf(cmd), positional), null).strings;
    }

    @Implementation
    protected MoaResult loadData(String proc, String[] kv, int conn) {
        return result(call(conn, "data", with(proc, kv), null).strings);
    }

    @Implementation
    protected MoaResult loadDataByCmd(String proc, int cmd, String[] kv, int conn) {
        return loadData(proc, kv, conn);
    }

    @Implementation
    protected String[] readObj(int conn) {
        return call(conn, "readobj", new String[0], null).strings;
    }

    @Implementation
    protected void writeRaw(byte[] data, int len, int conn) {
        call(conn, "raw", new String[0], Arrays.copyOf(data, len));
    }

    @Implementation
    protected int makeRawReader(int conn) {
        return conn;
    }

    @Implementation
    protected static byte[] readRawByReader(int len, int reader) {
        return call(reader, "rawread", new String[]{String.valueOf(len)}, null).raw;
    }

    @Implementation
    protected static void releaseRawReader(int reader) {
    }

    private static MoaResult result(String[] s) {
        if (s == null) return null;
        MoaResult r = new MoaResult();
        r.setRow(Integer.parseInt(s[0]));
        r.setCol(Integer.parseInt(s[1]));
        r.setData(Arrays.copyOfRange(s, 2, s.length));
        return r;
    }

    private static String[] with(String first, String[] rest) {
        String[] out = new String[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static Frame call(int conn, String op, String[] args, byte[] raw) {
        Conn c = conns.get(conn);
        if (c == null) throw new IllegalStateException("no connection " + conn);
        synchronized (c) {
            try {
                Frame.write(c.out, op, session, args, raw);
                return Frame.read(c.in);
            } catch (IOException e) {
                throw new IllegalStateException("file service: " + e, e);
            }
        }
    }

    private static final class Conn {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
