// Stand-in for the file transfer server (the native library's far side) and its push channel: boxes, cloud disk,
// friends, one-to-one chat, chat groups, file bytes; every answer from the in-memory data below and the request.
package stub.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FileService {
    public static final int PORT = 26586, PUSH_PORT = 5000;
    static final String SID = "1";
    static final Charset GB = Charset.forName("GB2312");

    public static final class Blob { public String name, md5, owner; public byte[] bytes; }
    /** A file sent (outbox row) and each receiver's copy of it (inbox row). */
    public static final class Send { public String id, from, fid, msg; public long time; public boolean deleted; public List<Recv> to = new ArrayList<>(); }
    public static final class Recv { public String id, to, state = "0"; public Send send; public boolean deleted; }
    public static final class Cloud { public String id, uid, fid, time; }
    public static final class Friend { public String owner, uid, group = "0", remark = ""; }
    public static final class Chat { public String id, from, to, frame; public long time; }
    public static final class Group { public String id, name, notice = "", owner, ctime; public List<String> members = new ArrayList<>(); }
    public static final class GroupFile { public String id, group, fid, uid, ctime; }
    public static final class GroupMsg { public String id, group, uid, frame, time, flag = "1"; }

    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, Blob> blobs = new HashMap<>();
    public final List<Send> sends = new ArrayList<>();
    public final List<Cloud> clouds = new ArrayList<>();
    public final Map<String, String[]> friendGroups = new LinkedHashMap<>(); // id -> owner, name
    public final List<Friend> friends = new ArrayList<>();
    public final List<Chat> chats = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<GroupFile> groupFiles = new ArrayList<>();
    public final List<GroupMsg> groupMsgs = new ArrayList<>();
    /** packages waiting for each user: [frame id (given as it first goes out), type, key, value ...] */
    final Map<String, List<String[]>> pushes = new HashMap<>();
    private long frames = System.currentTimeMillis() / 1000 * 1000; // increasing across sessions

    private final State state;
    private final List<ServerSocket> sockets = new ArrayList<>();

    FileService(State state) {
        this.state = state;
        befriend("1001", "1002");
        befriend("1001", "1003");
    }

    private void befriend(String a, String b) {
        for (String[] p : new String[][]{{a, b}, {b, a}}) {
            Friend f = new Friend();
            f.owner = p[0];
            f.uid = p[1];
            friends.add(f);
        }
    }

    static FileService open(State state) throws IOException {
        FileService fs = new FileService(state);
        fs.listen(PORT);
        fs.listen(PUSH_PORT);
        return fs;
    }

    void close() {
        for (ServerSocket s : sockets) try { s.close(); } catch (IOException ignored) { }
    }

    private void listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        sockets.add(ss);
        StubServer.accept(ss, "stub-files-" + port, this::serve);
    }

    /** One connection: its upload and download in progress and the replies waiting to be read. */
    static final class Conn {
        final ArrayDeque<String[]> replies = new ArrayDeque<>();
        Blob up;
        int upSize;
        java.io.ByteArrayOutputStream upBytes;
        byte[] down;
        int downPos;
    }

    private void serve(Socket s) {
        Conn conn = new Conn();
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
            while (true) {
                Frame f = Frame.read(in);
                Frame r = new Frame();
                if ("recv".equals(f.op)) {
                    r.strings = recv(f.session, Long.parseLong(f.strings[0]));
                } else {
                    synchronized (this) {
                        handle(conn, f, r);
                    }
                }
                Frame.write(out, "", null, r.strings, r.raw);
            }
        } catch (IOException | RuntimeException e) {
            // the connection ends
        }
    }

    private void handle(Conn c, Frame f, Frame r) {
        String[] a = f.strings;
        String me = f.session == null ? null : sessions.get(f.session);
        switch (f.op) {
            case "bind": {
                Map<String, String> p = kv(a, 0);
                State.User u = user(p.get("user_code"), p.get("division"));
                r.strings = u == null ? pairs("result", "1", "message", "用户不存在") : pairs("result", "0", "user_id", u.id);
                return;
            }
            case "login": {
                State.User u = user(a[0], null);
                if (u == null) { r.strings = pairs("result", "1"); return; }
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, u.id);
                r.strings = pairs("result", "0", "session", session, "user_id", u.id, "user_name", u.name, "user_code", u.code,
                        "division", div(u), "workserver_id", SID);
                return;
            }
            case "cmd":
                r.strings = FileCommands.command(this, c, me, Integer.parseInt(a[0]), kv(a, 1));
                return;
            case "cmdv":
                r.strings = FileCommands.commandV(this, me, Integer.parseInt(a[0]), Arrays.copyOfRange(a, 1, a.length));
                return;
            case "data": {
                List<String[]> rows = FileProcs.proc(this, me, a[0], kv(a, 1));
                if (rows == null) return;
                int cols = rows.isEmpty() ? 1 : rows.get(0).length;
                List<String> out = new ArrayList<>(Arrays.asList(String.valueOf(rows.size()), String.valueOf(cols)));
                for (String[] row : rows) for (String v : row) out.add(v == null ? "" : v);
                r.strings = out.toArray(new String[0]);
                return;
            }
            case "readobj":
                r.strings = c.replies.isEmpty() ? pairs("result", "-1", "message", "无应答") : c.replies.poll();
                return;
            case "raw":
                if (c.up == null) { c.replies.add(pairs("result", "-1", "message", "未开始上传")); return; }
                c.upBytes.write(f.raw, 0, f.raw.length);
                c.replies.add(pairs("result", "0"));
                if (c.upBytes.size() >= c.upSize) finishUpload(c);
                return;
            case "rawread": {
                if (c.down == null || c.downPos >= c.down.length) return;
                int n = Math.min(Integer.parseInt(a[0]), c.down.length - c.downPos);
                r.raw = Arrays.copyOfRange(c.down, c.downPos, c.downPos + n);
                c.downPos += n;
                return;
            }
            case "push":
                if ("4".equals(a[0])) { // done: the frame is handled
                    String uid = sessions.get(kv(a, 1).get("session"));
                    List<String[]> q = pushes.get(uid);
                    if (q != null) q.removeIf(p -> kv(a, 1).get("msgframeid").equals(p[0]));
                }
                r.strings = new String[0];
                return;
            default:
                r.strings = pairs("result", "-1", "message", "未知请求 " + f.op);
        }
    }

    /** The user writes to another (a chat from another phone): stored and pushed. */
    public synchronized void say(String from, String to, String text) {
        FileCommands.chat(this, from, to, textFrame(text));
    }

    /** A member writes in a chat group (from another phone): stored and pushed to the other members. */
    public synchronized void groupSay(String groupId, String from, String text) {
        for (Group g : groups) if (g.id.equals(groupId)) FileGroups.message(this, g, from, textFrame(text), "1");
    }

    void startUpload(Conn c, String owner, String name, int size, String md5) {
        c.up = new Blob();
        c.up.owner = owner;
        c.up.name = name;
        c.up.md5 = md5;
        c.upSize = size;
        c.upBytes = new java.io.ByteArrayOutputStream();
        if (size == 0) finishUpload(c);
    }

    private void finishUpload(Conn c) {
        c.up.bytes = c.upBytes.toByteArray();
        String fid = state.nextId();
        blobs.put(fid, c.up);
        c.up = null;
        c.replies.add(pairs("result", "0", "fid", fid));
    }

    void startDownload(Conn c, byte[] bytes) {
        c.down = bytes;
        c.downPos = 0;
    }

    /** Queues a push package for the user: type 2 (message) with the given pairs. */
    void push(String uid, String... kv) {
        String[] p = new String[kv.length + 4];
        p[1] = "2";
        p[2] = "msgframeid";
        System.arraycopy(kv, 0, p, 4, kv.length);
        pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(p);
    }

    private String[] recv(String session, long keep) {
        long end = System.currentTimeMillis() + keep;
        while (true) {
            synchronized (this) {
                List<String[]> q = pushes.get(sessions.get(session));
                if (q != null && !q.isEmpty()) {
                    // numbered as it goes out, so that the ids a phone gets only rise, whoever logs in on it
                    if (q.get(0)[0] == null) q.get(0)[0] = q.get(0)[3] = String.valueOf(++frames);
                    return Arrays.copyOfRange(q.get(0), 1, q.get(0).length);
                }
            }
            if (System.currentTimeMillis() > end) return new String[0];
            try { Thread.sleep(50); } catch (InterruptedException e) { return new String[0]; }
        }
    }

    /* ------------------------------------------------------------ helpers */

    State.User user(String code, String div) {
        for (State.User u : state.users) if (u.code.equals(code) && (div == null || div.isEmpty() || div.equals(div(u)))) return u;
        return null;
    }

    State.User uid(String id) {
        return state.user(id);
    }

    String div(State.User u) {
        State.Org o = state.org(u.orgId);
        return o == null ? "" : o.div;
    }

    String divName(State.User u) {
        State.Org o = state.org(u.orgId);
        return o == null ? "" : o.name;
    }

    String nextId() {
        return state.nextId();
    }

    State state() {
        return state;
    }

    static Map<String, String> kv(String[] a, int from) {
        Map<String, String> m = new HashMap<>();
        for (int i = from; i + 1 < a.length; i += 2) m.put(a[i].toLowerCase(), a[i + 1] == null ? "" : a[i + 1]);
        return m;
    }

    static String[] pairs(String... kv) {
        return kv;
    }

    /** A 1:1 text frame: [0][1][GB2312 text]. */
    static String textFrame(String text) {
        return hex(ByteBuffer.allocate(2 + text.getBytes(GB).length).put((byte) 0).put((byte) 1).put(text.getBytes(GB)).array());
    }

    /** A 1:1 file frame: [0][2][0][2][sid][file message id][name length][GB2312 name]. */
    static String fileFrame(String fileMsgId, String name) {
        byte[] n = name.getBytes(GB);
        return hex(ByteBuffer.allocate(16 + n.length).put(new byte[]{0, 2, 0, 2}).putInt(Integer.parseInt(SID))
                .putInt(Integer.parseInt(fileMsgId)).putInt(n.length).put(n).array());
    }

    /** A group notice frame: [0][1][0][subtype][0 0 0 0][length][GB2312 text]. */
    static String noticeFrame(int subtype, String text) {
        byte[] t = text.getBytes(GB);
        return hex(ByteBuffer.allocate(12 + t.length).put(new byte[]{0, 1, 0, (byte) subtype}).putInt(0).putInt(t.length).put(t).array());
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
