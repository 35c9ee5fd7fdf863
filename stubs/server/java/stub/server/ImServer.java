// Stand-in server for the app's server IM: the HTTP API on 9100 and the WebSocket /im on 9200, over the OA users,
// groups, messages and files held here; each message is pushed to its receivers' sockets, or kept for those
// away until they load it.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Answers follow the app's IM client: {"code":"200","msg","data"} ("0" for the file table), token header OAIm-AccessToken. */
public final class ImServer implements HttpHandler {
    public static final int PORT = 9100, WS_PORT = 9200;
    /** WebSocket commands (the app's IMCmdType). */
    public static final int LOGIN = 0, FORCE_LOGOUT = 2, PRIVATE_MESSAGE = 3, GROUP_MESSAGE = 4, PRIVATE_READ = 5, GROUP_READ = 6;
    private static volatile ImServer current;

    public static final class Group {
        public String id, name;
        public List<String> members = new ArrayList<>();
    }

    /** A private (recvId set) or group (groupId set) message, in the JSON form the app reads. */
    public static final class Msg {
        public long id;
        public int status = 1, contentType;
        public String sendId, recvId, groupId, sendNickName, content, fileId = "", sendTime, deviceType;
        public Integer unreadMembercount;
        public String[] atUserIds;
        public JsonObject contentClob;
        public transient Set<String> readBy = new LinkedHashSet<>();
        /** Receivers who had no socket open when it was sent, until they load it. */
        public transient Set<String> unreceived = new LinkedHashSet<>();
    }

    public static final class StoredFile {
        public String id, name, mime, thumbnailId = "";
        public byte[] data;
    }

    public final List<Group> groups = new ArrayList<>();
    public final List<Msg> messages = new ArrayList<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> parts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<Socket, String> sockets = new LinkedHashMap<>();
    private final State state;
    private final ServerSocket wsServer;
    private long nextId = 1;

    private ImServer(State state) throws IOException {
        this.state = state;
        Group g = new Group();
        g.id = String.valueOf(nextId++);
        g.name = "示例群聊";
        g.members.addAll(Arrays.asList("1001", "1002", "1003"));
        groups.add(g);
        wsServer = new ServerSocket(WS_PORT, 50, InetAddress.getByName("127.0.0.1"));
        StubServer.accept(wsServer, "stub-im-ws", this::serve);
    }

    static void mount(StubServer server, State state) throws Exception {
        current = new ImServer(state);
        server.listen(PORT).createContext("/", current);
    }

    /** The IM server of the running stand-in (for tests). */
    public static ImServer get() {
        StubServer.start();
        return current;
    }

    /** Whether the user has a logged-in socket open. */
    public boolean online(String userId) {
        synchronized (sockets) {
            return sockets.containsValue(userId);
        }
    }

    /** The user's access tokens expire (calls with them get code 401). */
    public synchronized void expireTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    static void stop() {
        if (current != null) current.close();
        current = null;
    }

    private void close() {
        try {
            wsServer.close();
            synchronized (sockets) {
                for (Socket s : sockets.keySet()) s.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    /* ------------------------------------------------------------------ HTTP */

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = MboApi.parseForm(Objects.toString(ex.getRequestURI().getRawQuery(), ""));
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) q.putAll(MboApi.parseForm(new String(body, StandardCharsets.UTF_8)));
            if (path.equals("/file/download/innerDownload")) {
                StoredFile f;
                synchronized (this) {
                    f = files.get(q.get("id"));
                }
                if (f == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.sendResponseHeaders(200, f.data.length);
                    ex.getResponseBody().write(f.data);
                }
                return;
            }
            Object answer;
            synchronized (this) {
                answer = answer(ex, path, q, body, type);
            }
            MboApi.send(ex, 200, "application/json;charset=UTF-8", MboApi.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object answer(HttpExchange ex, String path, Map<String, String> q, byte[] body, String type) {
        if (path.equals("/loginByOldOAToken")) {
            for (State.Session s : state.sessions) {
                if (s.active && s.id.equals(q.get("sessionId")) && s.userId.equals(q.get("userId"))) return login(s.userId);
            }
            return result("401", "OA登录已失效", null);
        }
        if (path.equals("/refreshToken")) {
            String user = refreshTokens.remove(String.valueOf(ex.getRequestHeaders().getFirst("refreshToken")));
            return user == null ? result("401", "登录已失效", null) : login(user);
        }
        String me = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("OAIm-AccessToken")));
        if (me == null) return result("401", "登录已失效", null);
        JsonObject json = type.startsWith("application/json") && body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
        String[] seg = path.split("/");
        String last = seg[seg.length - 1];
        switch (path.startsWith("/group/") ? "/group/" + seg[2] : path) {
            case "/friend/list": {
                List<Object> list = new ArrayList<>();
                for (State.User u : state.users) list.add(user(u.id));
                return ok(list);
            }
            case "/group/list": {
                List<Object> list = new ArrayList<>();
                for (Group g : groups) if (g.members.contains(me)) list.add(Map.of("id", g.id, "name", g.name));
                return ok(list);
            }
            case "/group/members": {
                Group g = group(last, me);
                if (g == null) return result("500", "群聊不存在", null);
                List<Object> list = new ArrayList<>();
                for (String m : g.members) list.add(user(m));
                return ok(list);
            }
            case "/group/create": {
                Group g = new Group();
                g.id = String.valueOf(nextId++);
                g.name = json.get("name").getAsString();
                g.members.add(me);
                for (JsonElement u : json.getAsJsonArray("userIds")) if (!g.members.contains(u.getAsString())) g.members.add(u.getAsString());
                groups.add(g);
                return ok(g.id);
            }
            case "/group/modify": {
                Group g = group(json.get("id").getAsString(), me);
                if (g == null) return result("500", "群聊不存在", null);
                g.name = json.get("name").getAsString();
                return ok(null);
            }
            case "/group/quit": {
                Group g = group(last, me);
                if (g == null) return result("500", "群聊不存在", null);
                g.members.remove(me);
                return ok(null);
            }
            case "/message/private/send":
            case "/message/group/send":
                return send(me, json, path.contains("group"));
            case "/message/private/readed": {
                String friend = q.get("friendId");
                for (Msg m : messages) if (m.recvId != null && m.sendId.equals(friend) && m.recvId.equals(me)) m.readBy.add(me);
                push(List.of(friend), PRIVATE_READ, Map.of("friendId", me));
                return ok(null);
            }
            case "/message/private/maxReadedId": {
                long max = 0;
                for (Msg m : messages) if (me.equals(m.sendId) && q.get("friendId").equals(m.recvId) && m.readBy.contains(m.recvId)) max = m.id;
                return ok(max);
            }
            case "/message/group/readed": {
                Group g = group(q.get("groupId"), me);
                if (g == null) return result("500", "群聊不存在", null);
                long maxId = q.get("maxId") == null ? Long.MAX_VALUE : Long.parseLong(q.get("maxId"));
                Set<String> senders = new LinkedHashSet<>();
                for (Msg m : messages) {
                    if (g.id.equals(m.groupId) && m.id <= maxId && !m.sendId.equals(me) && m.readBy.add(me)) senders.add(m.sendId);
                }
                push(senders, GROUP_READ, Map.of("groupId", g.id));
                return ok(null);
            }
            case "/message/group/loadReadAndUnreadMember": {
                Msg m = find(Long.parseLong(q.get("messageId")));
                Group g = m == null ? null : group(m.groupId, me);
                if (g == null) return result("500", "消息不存在", null);
                List<Object> read = new ArrayList<>(), unread = new ArrayList<>();
                for (String u : g.members) if (!u.equals(m.sendId)) (m.readBy.contains(u) ? read : unread).add(user(u));
                return ok(Map.of("readMember", read, "unreadMember", unread));
            }
            case "/message/private/loadMessage":
            case "/message/group/loadMessage": {
                List<Msg> list = new ArrayList<>();
                for (Msg m : messages) if ((m.groupId != null) == path.contains("group") && m.unreceived.remove(me)) list.add(view(m));
                return ok(list);
            }
            case "/message/private/history":
            case "/message/group/history": {
                String chat = json.get("chatId").getAsString();
                long from = time(json.get("startTime").getAsString()), to = time(json.get("endTime").getAsString());
                List<Msg> list = new ArrayList<>();
                for (Msg m : messages) {
                    long at = Long.parseLong(m.sendTime);
                    if (at < from || at > to) continue;
                    if (path.contains("group") ? chat.equals(m.groupId) && group(chat, me) != null : m.recvId != null && between(m, me, chat)) list.add(view(m));
                }
                return ok(list);
            }
            case "/message/forward/find": {
                Msg m = find(Long.parseLong(q.get("msgId")));
                if (m == null || m.contentClob == null || !visible(m, me)) return result("500", "消息不存在", null);
                List<Msg> list = new ArrayList<>();
                for (JsonElement id : m.contentClob.getAsJsonArray("forwardMessageList")) {
                    Msg f = find(id.getAsLong());
                    if (f != null) list.add(view(f));
                }
                return ok(list);
            }
            case "/file/upload/part":
            case "/file/upload/merge":
                return upload(new MboApi.Multipart(body, type), path.endsWith("merge"));
            case "/file/manage/table":
                return fileTable(me, q);
            default:
                return result("404", "未知接口 " + path, null);
        }
    }

    private Map<String, Object> login(String userId) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return ok(Map.of("accessToken", access, "accessTokenExpiresIn", "7200", "refreshToken", refresh, "refreshTokenExpiresIn", "604800"));
    }

    private Object send(String me, JsonObject json, boolean toGroup) {
        Msg m = new Msg();
        m.id = nextId++;
        m.sendId = me;
        m.content = json.has("content") && !json.get("content").isJsonNull() ? json.get("content").getAsString() : "";
        m.contentType = json.get("contentType").getAsInt();
        if (json.has("fileId") && !json.get("fileId").isJsonNull()) m.fileId = json.get("fileId").getAsString();
        if (json.has("contentClob") && json.get("contentClob").isJsonObject()) m.contentClob = json.getAsJsonObject("contentClob");
        m.sendTime = String.valueOf(System.currentTimeMillis());
        m.sendNickName = user(me).get("name");
        List<String> to;
        if (toGroup) {
            Group g = group(json.get("groupId").getAsString(), me);
            if (g == null) return result("500", "您不在该群聊中", null);
            m.groupId = g.id;
            m.deviceType = "0";
            if (json.has("atUserIds")) {
                List<String> at = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("atUserIds")) at.add(e.getAsString());
                m.atUserIds = at.toArray(new String[0]);
            }
            to = new ArrayList<>(g.members);
            to.remove(me);
        } else {
            m.recvId = json.get("recvId").getAsString();
            if (user(m.recvId) == null) return result("500", "用户不存在", null);
            to = m.recvId.equals(me) ? List.of() : List.of(m.recvId);
        }
        messages.add(m);
        for (String u : to) if (!online(u)) m.unreceived.add(u);
        push(to, toGroup ? GROUP_MESSAGE : PRIVATE_MESSAGE, view(m));
        return ok((int) m.id);
    }

    /** The message as sent out: a group message with its present count of members who have not read it. */
    private Msg view(Msg m) {
        if (m.groupId != null) {
            for (Group g : groups) if (g.id.equals(m.groupId)) m.unreadMembercount = Math.max(0, g.members.size() - 1 - m.readBy.size());
        }
        return m;
    }

    private Object upload(MboApi.Multipart form, boolean merge) {
        String guid = form.fields.get("guid");
        if (!merge) {
            if (guid == null) parts.put(guid = UUID.randomUUID().toString(), new ByteArrayOutputStream());
            ByteArrayOutputStream buf = parts.get(guid);
            if (buf == null) return result("500", "分片不存在", null);
            buf.writeBytes(form.fileBytes);
            return ok(Map.of("id", guid));
        }
        ByteArrayOutputStream buf = guid == null ? new ByteArrayOutputStream() : parts.remove(guid);
        if (buf == null) return result("500", "分片不存在", null);
        StoredFile f = new StoredFile();
        f.id = String.valueOf(nextId++);
        f.name = form.fields.get("fileName");
        f.mime = form.fields.get("fileType");
        f.data = buf.toByteArray();
        files.put(f.id, f);
        if ("3".equals(form.fields.get("messageType"))) f.thumbnailId = f.id; // the picture is its own thumbnail
        return ok(Map.of("id", f.id, "size", f.data.length, "imageThumbnailId", f.thumbnailId));
    }

    private Object fileTable(String me, Map<String, String> q) {
        String kind = q.getOrDefault("contentType", "");
        int limit = Integer.parseInt(q.getOrDefault("limit", "500")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            boolean isFile = m.contentType == 2 || m.contentType == 3 || m.contentType == 5;
            if (!isFile || !visible(m, me) || !kind.isEmpty() && !kind.equals(String.valueOf(m.contentType))) continue;
            StoredFile f = files.get(m.fileId);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("messageId", String.valueOf(m.id));
            r.put("contentClob", m.contentClob == null ? "{}" : m.contentClob.toString());
            r.put("contentType", String.valueOf(m.contentType));
            r.put("fileId", m.fileId);
            r.put("fileName", f == null ? m.content : f.name);
            r.put("fileType", f == null ? "" : f.mime);
            r.put("fileSize", String.valueOf(f == null ? 0 : f.data.length));
            r.put("sendUserId", m.sendId);
            r.put("sendUsername", user(m.sendId).get("name"));
            String chat = m.groupId != null ? m.groupId : m.sendId.equals(me) ? m.recvId : m.sendId;
            r.put("chatUserId", chat);
            r.put("chatUsername", m.groupId != null ? groupName(chat) : user(chat).get("name"));
            r.put("chatType", m.groupId != null ? "2" : "1");
            r.put("sendTime", m.sendTime);
            r.put("self", m.sendId.equals(me) ? "1" : "0");
            rows.add(r);
        }
        int from = Math.min(rows.size(), (page - 1) * limit);
        Map<String, Object> out = result("0", "", rows.subList(from, Math.min(rows.size(), from + limit)));
        out.put("count", rows.size());
        return out;
    }

    private String groupName(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g.name;
        return "";
    }

    private Group group(String id, String member) {
        for (Group g : groups) if (g.id.equals(id) && g.members.contains(member)) return g;
        return null;
    }

    private Msg find(long id) {
        for (Msg m : messages) if (m.id == id) return m;
        return null;
    }

    private static boolean between(Msg m, String a, String b) {
        return a.equals(m.sendId) && b.equals(m.recvId) || b.equals(m.sendId) && a.equals(m.recvId);
    }

    private boolean visible(Msg m, String me) {
        return m.groupId != null ? group(m.groupId, me) != null : me.equals(m.sendId) || me.equals(m.recvId);
    }

    private Map<String, String> user(String id) {
        for (State.User u : state.users) if (u.id.equals(id)) return Map.of("id", u.id, "name", u.name);
        return null;
    }

    /** The app's search times, "yyyy-MM-ddTHH:mm:ss.SSS". */
    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(s);
        }
    }

    private static Map<String, Object> ok(Object data) {
        return result("200", "", data);
    }

    private static Map<String, Object> result(String code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    /* ------------------------------------------------------------------ WebSocket /im */

    /** Sends {"command","code","msg","data"} to every open socket of the users. */
    private void push(Iterable<String> users, int command, Object data) {
        Map<String, Object> frame = result("200", "", data);
        frame.put("command", command);
        byte[] text = MboApi.GSON.toJson(frame).getBytes(StandardCharsets.UTF_8);
        List<Socket> to = new ArrayList<>();
        synchronized (sockets) {
            for (Map.Entry<Socket, String> e : sockets.entrySet()) {
                for (String u : users) if (u.equals(e.getValue())) to.add(e.getKey());
            }
        }
        for (Socket s : to) write(s, 0x1, text);
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String key = null;
            // Only Sec-WebSocket-Key is read from the handshake. The request line and the Upgrade,
            // Connection and Sec-WebSocket-Version headers go unchecked, and 101 is always sent.
            // RFC 6455 has a server refuse a request that lacks these. Here a request with no key
            // still gets a 101, with an accept value worked from the text "null".
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            synchronized (sockets) {
                sockets.put(s, "");
            }
            while (true) {
                // Each frame is handled on its own. The FIN and RSV bits are not read, and
                // continuation frames (opcode 0) are dropped. So a text message that a client
                // splits over several frames is not joined, as RFC 6455 requires. Binary frames
                // and pongs are also dropped without a reply.
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                // A client frame without the mask bit is accepted and read as payload. RFC 6455
                // requires a server to close the connection on any unmasked client frame.
                if ((b1 & 0x80) != 0) in.readFully(mask);
                // The 64-bit length is cast to int. A length above Integer.MAX_VALUE therefore
                // becomes a wrong or negative array size, and a negative one ends the connection
                // through the catch below. The standard allows payload lengths up to 2^63-1.
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int op = b0 & 0x0f;
                if (op == 0x8) {
                    write(s, 0x8, payload);
                    break;
                } else if (op == 0x9) {
                    write(s, 0xA, payload);
                } else if (op == 0x1) {
                    onText(s, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception closed) {
            // the client went away
        } finally {
            synchronized (sockets) {
                sockets.remove(s);
            }
        }
    }

    /** The login frame {"command":0,"data":{"accessToken"}} ties the socket to its user. */
    private void onText(Socket s, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        if (frame.get("command").getAsInt() != LOGIN) return;
        String user;
        synchronized (this) {
            user = tokens.get(frame.getAsJsonObject("data").get("accessToken").getAsString());
        }
        if (user == null) {
            Map<String, Object> out = result("401", "登录已失效", null);
            out.put("command", FORCE_LOGOUT);
            write(s, 0x1, MboApi.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (sockets) {
            sockets.put(s, user);
        }
    }

    private static void write(Socket s, int op, byte[] payload) {
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(0x80 | op);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
                out.write(payload);
                out.flush();
            } catch (IOException gone) {
                // the reader sees the socket close
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }
}
