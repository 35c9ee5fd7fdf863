// Stand-in server for the app's OA back end: starts the services on 127.0.0.1 and gives tests its key and state.
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The one stand-in server program. {@link #start()} (idempotent) listens on 127.0.0.1 only:
 * OA mboApi on {@value #OA_PORT} and its platform twin on {@value #PT_PORT}. Later services mount their own
 * HttpServer through {@link #listen(int)}.
 */
public final class StubServer {
    public static final int OA_PORT = 8080;
    public static final int PT_PORT = 8048;

    private static StubServer instance;

    private final State state = State.load();
    private final Crypto crypto = new Crypto();
    private final Procs procs = new Procs();
    private final List<HttpServer> servers = new ArrayList<>();
    private VpnGateway vpnGateway;
    private FileService fileService;

    private StubServer() {
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer s = new StubServer();
            try {
                s.open();
            } catch (Exception e) {
                s.close();
                throw new IllegalStateException("stand-in server could not start", e);
            }
            instance = s;
        }
        return instance;
    }

    /** Stops every service and forgets the state; the next start() begins again from the seed. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /** The server's RSA public key (X.509, Base64), to be written to the settings row server_rsa_pk. */
    public static String publicKey() {
        return start().crypto.publicKey();
    }

    public static State state() {
        return start().state;
    }

    /** The stand-in file transfer server. */
    public static FileService fileService() {
        return start().fileService;
    }

    /** The stand-in VPN gateway (connectVpn=true). */
    public static VpnGateway vpnGateway() {
        return start().vpnGateway;
    }

    private void open() throws Exception {
        OaBaseProcs.register(procs);
        OaQueryProcs.register(procs, state);
        WpsProcs.register(procs, state);
        WorkflowProcs.register(procs, state); // takes the requests of shared names about its flows and documents
        BizProcs.register(procs);
        OldImProcs.register(procs, state);
        VacationApi.register(procs, state); // after the OA procedures: it takes the leave and trip requests of shared names
        vpnGateway = new VpnGateway();
        mboApi(OA_PORT, false);
        mboApi(PT_PORT, true);
        CapitalApi.mount(this);
        ImServer.mount(this, state);
        fileService = FileService.open(state); // file transfer on 26586, its pushes on 5000
    }

    private void mboApi(int port, boolean platform) throws Exception {
        MboApi api = new MboApi(state, crypto, platform);
        AccountApi.mount(api);
        if (!platform) {
            procs.mount(api);
            FilesApi.mount(api);
            OaQueryProcs.mount(api);
            VacationApi.mount(api);
            ScheduleApi.mount(api);
            AttendanceApi.mount(api, state);
            QrApi.mount(api);
        }
        HttpServer hs = listen(port);
        hs.createContext("/mboApi/", api);
        if (!platform) BizProcs.docs(hs, state);
    }

    /** A started HTTP server on 127.0.0.1:port, to which a service adds its contexts. */
    HttpServer listen(int port) throws Exception {
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        hs.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        hs.start();
        servers.add(hs);
        return hs;
    }

    /** Accepts connections until the socket closes, serving each on its own daemon thread. */
    static void accept(ServerSocket ss, String name, Consumer<Socket> serve) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread c = new Thread(() -> serve.accept(s), name + "-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private void close() {
        for (HttpServer hs : servers) hs.stop(0);
        servers.clear();
        if (vpnGateway != null) vpnGateway.close();
        ImServer.stop();
        if (fileService != null) fileService.close();
    }

    /** Standalone: starts and prints the key the app's settings row server_rsa_pk must hold. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + OA_PORT + " (OA) and :" + PT_PORT + " (platform)");
        System.out.println("server_rsa_pk=" + publicKey());
        Thread.currentThread().join();
    }
}
