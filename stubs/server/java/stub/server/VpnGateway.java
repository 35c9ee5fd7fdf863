// Stand-in VPN gateway of the stand-in server: each client connection on the gateway port is a tunnel, held open until either side closes it.
package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnGateway {
    /** The port the VPN client (stubs/android cn.belsavan.vpn.util) dials on a gateway address. */
    public static final int PORT = 10443;
    /** Two gateways of this machine (the app's settings choose among them). */
    public static final String[] ADDRESSES = {"127.0.0.1", "127.0.0.2"};

    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Socket> tunnels = new CopyOnWriteArrayList<>();

    VpnGateway() throws IOException {
        for (String address : ADDRESSES) {
            ServerSocket listener = new ServerSocket(PORT, 50, InetAddress.getByName(address));
            listeners.add(listener);
            daemon(() -> accept(listener), "stub-vpn-" + address);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket tunnel = listener.accept();
                tunnels.add(tunnel);
                daemon(() -> hold(tunnel), "stub-vpn-tunnel");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void hold(Socket tunnel) {
        try (InputStream in = tunnel.getInputStream()) {
            while (in.read() >= 0) {
                // the tunnel's traffic is not looked at
            }
        } catch (IOException e) {
            // closed
        } finally {
            tunnels.remove(tunnel);
        }
    }

    /** The gateway addresses through which a tunnel is open now. */
    public List<String> tunnels() {
        List<String> list = new ArrayList<>();
        for (Socket s : tunnels) list.add(s.getLocalAddress().getHostAddress());
        return list;
    }

    /** The gateway goes down: it refuses new tunnels and drops the open ones. */
    public void close() {
        for (ServerSocket listener : listeners) {
            try {
                listener.close();
            } catch (IOException e) {
                // already closed
            }
        }
        for (Socket s : tunnels) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
