// Stand-in server for the app's OA back end: the mboApi HTTP front (form/multipart parsing, RSA and AES envelopes, sessions).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One mboApi service ("/mboApi/<name>"): the OA server, or its platform twin when {@code platform} is true.
 * Endpoints are registered by the modules with the encoding the app uses for them.
 */
public final class MboApi implements HttpHandler {

    public enum Enc { PLAIN, RSA, AES, MULTIPART }

    public interface Endpoint {
        Reply call(Call c) throws Exception;
    }

    /** What a request brings to an endpoint. */
    public static final class Call {
        public final State state;
        public final boolean platform;
        public final Map<String, String> params;
        /** The session named by MBOSESSIONID (AES and multipart calls always have one; RSA calls may). */
        public final State.Session session;
        public final String sessionHeader;
        public byte[] fileBytes;
        public String fileName;

        Call(State state, boolean platform, Map<String, String> params, State.Session session, String sessionHeader) {
            this.state = state;
            this.platform = platform;
            this.params = params;
            this.session = session;
            this.sessionHeader = sessionHeader;
        }

        public String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        public State.User user() {
            return session == null ? null : state.user(session.userId);
        }
    }

    /** An endpoint's answer: the {code,msg,data} envelope, a bare HTTP status, or raw bytes (file downloads). */
    public static final class Reply {
        int http = 200;
        String code = "200";
        String msg = "";
        Object data;
        byte[] raw;
        /** RSA replies: the phone key to encrypt with. */
        String pk;

        public static Reply ok(Object data) {
            Reply r = new Reply();
            r.data = data;
            return r;
        }

        public static Reply ok(String msg, Object data) {
            Reply r = ok(data);
            r.msg = msg;
            return r;
        }

        public static Reply fail(String code, String msg) {
            Reply r = new Reply();
            r.code = code;
            r.msg = msg;
            return r;
        }

        public static Reply status(int http) {
            Reply r = new Reply();
            r.http = http;
            return r;
        }

        public static Reply raw(byte[] bytes) {
            Reply r = new Reply();
            r.raw = bytes;
            return r;
        }

        public Reply to(String pk) {
            this.pk = pk;
            return this;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State state;
    private final Crypto crypto;
    private final boolean platform;
    private final Map<String, Enc> encs = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    MboApi(State state, Crypto crypto, boolean platform) {
        this.state = state;
        this.crypto = crypto;
        this.platform = platform;
    }

    public boolean isPlatform() {
        return platform;
    }

    public void register(String name, Enc enc, Endpoint e) {
        encs.put(name, enc);
        endpoints.put(name, e);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Endpoint e = endpoints.get(name);
            if (e == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", ("no such service: " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String sessionId = ex.getRequestHeaders().getFirst("MBOSESSIONID");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new HashMap<>();
            Call call;
            synchronized (state) {
                State.Session s = state.session(sessionId);
                byte[] fileBytes = null;
                String fileName = null;
                if (type != null && type.startsWith("multipart/form-data")) {
                    Multipart mp = new Multipart(body, type);
                    form.putAll(mp.fields);
                    fileBytes = mp.fileBytes;
                    fileName = mp.fileName;
                } else {
                    form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                Enc enc = encs.get(name);
                Map<String, String> params;
                if (enc == Enc.PLAIN) {
                    params = form;
                } else if (enc == Enc.RSA) {
                    params = jsonToMap(crypto.decryptWithServerKey(form.getOrDefault("data", "")));
                } else {
                    if (s == null) {
                        send(ex, 401, "text/plain", "unknown session".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    String json = Crypto.aesDecrypt(form.getOrDefault("data", ""), s.aesKey);
                    if (!Crypto.clientHashMatches(json, form.getOrDefault("hash", ""), s.pk)) {
                        send(ex, 403, "text/plain", "hash check failed".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    params = jsonToMap(json);
                }
                call = new Call(state, platform, params, s, sessionId);
                call.fileBytes = fileBytes;
                call.fileName = fileName;
                Reply r;
                if ((enc == Enc.AES || enc == Enc.MULTIPART) && !s.active && !"heartBeat".equals(name)) {
                    r = Reply.fail("401", "登录已失效，请重新登录");
                } else {
                    r = e.call(call);
                }
                answer(ex, enc, s, r);
            }
        } catch (Exception err) {
            err.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange ex, Enc enc, State.Session s, Reply r) throws Exception {
        if (r.http != 200) {
            send(ex, r.http, "text/plain", new byte[0]);
            return;
        }
        if (r.raw != null) {
            send(ex, 200, "application/octet-stream", r.raw);
            return;
        }
        String env = envelope(r);
        String out;
        if (enc == Enc.PLAIN) {
            out = env;
        } else if (enc == Enc.RSA) {
            // non-ASCII goes as \\u escapes: the phone turns the decrypted bytes into text with its default charset
            out = Crypto.encryptForClient(asciiJson(env), r.pk);
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("data", Crypto.aesEncrypt(env, s.aesKey));
            o.addProperty("hash", crypto.serverHash(env));
            out = o.toString();
        }
        send(ex, 200, enc == Enc.RSA ? "text/plain;charset=utf-8" : "application/json;charset=utf-8",
                out.getBytes(StandardCharsets.UTF_8));
    }

    static String envelope(Reply r) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", r.code);
        env.put("msg", r.msg);
        if (r.data != null) env.put("data", r.data);
        return GSON.toJson(env);
    }

    static String asciiJson(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            if (ch < 0x80) sb.append(ch);
            else sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }

    static Map<String, String> jsonToMap(String json) {
        Map<String, String> m = new LinkedHashMap<>();
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) return m;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            m.put(e.getKey(), v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            m.put(k, v);
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** multipart/form-data: text parts into fields, the part named "file" into fileBytes/fileName. */
    static final class Multipart {
        final Map<String, String> fields = new HashMap<>();
        byte[] fileBytes;
        String fileName;

        Multipart(byte[] body, String contentType) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (file != null) {
                    fileBytes = content;
                    fileName = file;
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            String k = "; " + key + "=\"";
            int i = head.indexOf(k);
            if (i < 0) return null;
            int e = head.indexOf('"', i + k.length());
            return head.substring(i + k.length(), e);
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = from; i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
