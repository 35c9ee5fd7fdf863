// Stand-in server for the capital approval (LSZB) gateway: login, menu, work lists by state, the approval actions,
// audit track, attachments and the element trees, over works that move between nodes and states.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The gateway on {@value #PORT}; JSON answers, success code "0", a Bearer token from login on every other call. */
public final class CapitalApi implements HttpHandler {
    public static final int PORT = 8047;
    private static volatile CapitalApi current;

    public static final class Account {
        public String id, code, name, oaUserId, pwd;
    }

    public static final class Track {
        public String id, billId, taskId, taskNode, taskName, userId, userName, auditDesc, auditDate;
        public int auditStatus;
    }

    /** A work: display fields as sent (fields), where it stands (node, received, returned, deleted, approvedAt) and its track. */
    public static final class Work {
        public String id, task, proc, path, node;
        public boolean received, returned, deleted;
        public String approvedAt;
        public Map<String, Object> fields = new LinkedHashMap<>();
        public List<Map<String, Object>> files = new ArrayList<>();
        public List<Track> track = new ArrayList<>();
    }

    static final class Seed {
        List<Account> accounts;
        List<Object> menu;
        Map<String, String> nodes, descOf;
        List<Work> works;
        Map<String, Object> trees;
        Map<String, String> files;
    }

    private final Seed seed;
    public final List<Work> works;
    private final Map<String, Account> tokens = new HashMap<>();

    private CapitalApi() throws Exception {
        seed = State.seed("seed-capital.json", Seed.class);
        works = seed.works;
        for (Work w : works) {
            int n = num(w.node);
            for (int i = 1; i < n; i++) w.track.add(track(w, "node_00" + i, 1, "同意", null));
        }
    }

    static void mount(StubServer server) throws Exception {
        current = new CapitalApi();
        server.listen(PORT).createContext("/", current);
    }

    /** The gateway of the running stand-in server (for tests). */
    public static CapitalApi get() {
        StubServer.start();
        return current;
    }

    /** The LSZB account of an OA user as the platform's relation gives it (JSON text of UserPT), or "". */
    static String relation(State.User u) {
        if (current == null) return "";
        for (Account a : current.seed.accounts) {
            if (a.oaUserId.equals(u.id)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("userId", a.id);
                m.put("userCode", a.code);
                return MboApi.GSON.toJson(m);
            }
        }
        return "";
    }

    public synchronized Work work(String id) {
        for (Work w : works) if (w.id.equals(id)) return w;
        return null;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, List<String>> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            if (type != null && type.contains("json")) json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            else parse(new String(body, StandardCharsets.UTF_8), p);
            Object reply;
            synchronized (this) {
                if (path.equals("login")) {
                    reply = login(one(p, "username"), one(p, "password"));
                } else {
                    String auth = ex.getRequestHeaders().getFirst("LSZBAuthorization");
                    Account me = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
                    reply = me == null ? res("401", "登录已过期") : call(me, path, p, json);
                }
            }
            byte[] out = reply instanceof byte[] ? (byte[]) reply : MboApi.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            int status = reply == null ? 404 : 200;
            if (reply == null) out = new byte[0];
            ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private Object login(String user, String pwd) {
        for (Account a : seed.accounts) {
            if (!a.id.equals(user)) continue;
            if (!a.pwd.equals(pwd)) return res("1", "用户名或密码错误");
            String token = UUID.randomUUID().toString();
            tokens.put(token, a);
            Map<String, Object> m = res("0", "登录成功");
            m.put("token", token);
            Map<String, String> who = new LinkedHashMap<>();
            who.put("id", a.id);
            who.put("code", a.code);
            who.put("name", a.name);
            m.put("user", who);
            m.put("dept", new HashMap<>());
            m.put("sysYear", 2026);
            return m;
        }
        return res("1", "用户不存在");
    }

    private Object call(Account me, String path, Map<String, List<String>> p, JsonObject json) {
        if (path.equals("menu/phoneRouter")) return data(seed.menu, -1);
        if (path.equals("file/download")) {
            String s = seed.files.get(one(p, "fileId"));
            return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("ythSearch/elementTree")) {
            Object tree = seed.trees.get(json == null ? "" : json.get("tableName").getAsString());
            return tree == null ? res("1", "没有该要素") : data(tree, -1);
        }
        if (!path.startsWith("zb/budget/")) return null;
        String[] parts = path.split("/");
        String kind = parts[2], op = parts[3], key = one(p, "task_key");
        switch (op) {
            case "getAuditList":
            case "getBackList":
            case "getReceiveList":
            case "getCanBeCancel":
            case "getDeletes":
            case "loadDoneWorker": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Work w : works) if (w.path.equals(kind) && listed(w, op, key, p)) rows.add(row(w));
                int page = Math.max(1, Procs.parse(one(p, "page"), 1)), limit = Math.max(1, Procs.parse(one(p, "limit"), 15));
                int from = Math.min(rows.size(), (page - 1) * limit);
                return data(rows.subList(from, Math.min(rows.size(), from + limit)), rows.size());
            }
            case "selectAuditTrack": {
                for (Work w : works) if (w.proc.equals(one(p, "processInstanceId"))) return data(w.track, w.track.size());
                return res("1", "流程不存在");
            }
            case "getBackNodes": {
                List<Map<String, String>> nodes = new ArrayList<>();
                Work w = byProc(one(p, "processInstanceId"));
                for (int i = 1; w != null && i < num(one(p, "curTaskKey")); i++) {
                    Map<String, String> n = new LinkedHashMap<>();
                    n.put("id", "node_00" + i);
                    n.put("text", seed.nodes.get("node_00" + i));
                    nodes.add(n);
                }
                return nodes;
            }
            case "doAudit": {
                Work w = work(one(p, "id"));
                if (w == null || w.deleted || !w.node.equals(one(p, "taskKey")) || !w.task.equals(one(p, "taskId"))) return res("1", "任务已处理");
                boolean ok = "true".equals(one(p, "cond_auditResult"));
                w.track.add(track(w, w.node, ok ? 1 : 3, one(p, "comment"), me));
                String desc = seed.descOf.get(w.node);
                if (desc != null) w.fields.put(desc, one(p, "comment"));
                if (ok) {
                    w.approvedAt = w.node;
                    w.node = "node_00" + (num(w.node) + 1);
                    w.returned = false;
                } else {
                    if (num(one(p, "to_taskKey")) >= num(w.node) || num(one(p, "to_taskKey")) < 1) return res("1", "退回节点不正确");
                    w.approvedAt = null;
                    w.node = one(p, "to_taskKey");
                    w.returned = true;
                }
                w.received = false;
                w.task = UUID.randomUUID().toString();
                return res("0", "成功");
            }
            case "doRecall": {
                for (String ids : one(p, "ids").split(",")) {
                    Work w = work(ids.split("#")[0]);
                    if (w == null || w.approvedAt == null || num(w.node) != num(w.approvedAt) + 1) return res("1", "已被下一环节处理，不能取消");
                    w.track.add(track(w, w.approvedAt, -1, "取消审核", me));
                    w.node = w.approvedAt;
                    w.approvedAt = null;
                    w.received = true;
                    w.task = UUID.randomUUID().toString();
                }
                return res("0", "成功");
            }
            case "delete": {
                for (String ids : one(p, "ids").split(",")) {
                    Work w = work(ids.split("#")[0]);
                    if (w == null || !w.returned) return res("1", "只能删除退回的数据");
                    w.deleted = true;
                }
                return res("0", "成功");
            }
            case "doReceive": {
                Work w = work(one(p, "billId"));
                if (w == null || !w.task.equals(one(p, "taskId"))) return res("1", "任务不存在");
                w.received = "0".equals(one(p, "receive"));
                w.track.add(track(w, w.node, w.received ? 0 : -1, "", me));
                return res("0", "成功");
            }
            default:
                return null;
        }
    }

    private boolean listed(Work w, String op, String key, Map<String, List<String>> p) {
        switch (op) {
            case "getReceiveList":
                return !w.deleted && w.node.equals(key) && !w.received && !w.returned;
            case "getAuditList":
                return !w.deleted && w.node.equals(key) && w.received && !w.returned;
            case "getBackList":
                return !w.deleted && w.node.equals(key) && w.returned;
            case "getCanBeCancel":
                return !w.deleted && key.equals(w.approvedAt);
            case "getDeletes":
                return w.deleted && w.node.equals(key);
            default: // loadDoneWorker: works someone has handled, by name, number, units and departments
                String name = one(p, "bis_name"), no = one(p, "item_no");
                List<String> ag = p.get("agency_code[]"), dep = p.get("mof_dep_code[]");
                return w.track.size() > 0 && flag(p, "is_end", w) && flag(p, "is_item_end", w) && String.valueOf(w.fields.get("bis_name")).contains(name)
                        && String.valueOf(w.fields.get("item_no")).contains(no)
                        && (ag == null || ag.contains(String.valueOf(w.fields.get("agency_code"))))
                        && (dep == null || dep.contains(String.valueOf(w.fields.get("mof_dep_code"))));
        }
    }

    private static boolean flag(Map<String, List<String>> p, String k, Work w) {
        Object f = w.fields.get(k);
        return one(p, k).isEmpty() || one(p, k).equals(String.valueOf(f == null ? 0 : ((Number) f).intValue()));
    }

    private Map<String, Object> row(Work w) {
        Map<String, Object> m = new LinkedHashMap<>(w.fields);
        m.put("id", w.id);
        m.put("id_", w.task);
        m.put("proc_inst_id_", w.proc);
        m.put("task_def_key_", w.node);
        m.put("data_status", w.deleted ? 3 : w.returned ? 2 : 1);
        m.put("zbFileList", w.files);
        return m;
    }

    private Work byProc(String proc) {
        for (Work w : works) if (w.proc.equals(proc)) return w;
        return null;
    }

    private Track track(Work w, String node, int status, String desc, Account by) {
        Track t = new Track();
        t.id = UUID.randomUUID().toString();
        t.billId = w.id;
        t.taskId = w.task;
        t.taskNode = node;
        t.taskName = seed.nodes.get(node);
        t.userId = by == null ? "" : by.id;
        t.userName = by == null ? "经办人" : by.name;
        t.auditStatus = status;
        t.auditDesc = desc;
        t.auditDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return t;
    }

    private static int num(String node) {
        return node == null ? 0 : Procs.parse(node.replace("node_", ""), 0);
    }

    private static Map<String, Object> res(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> data(Object data, int count) {
        Map<String, Object> m = res("0", "成功");
        if (count >= 0) m.put("count", count);
        m.put("data", data);
        return m;
    }

    private static String one(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static void parse(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            // the app puts "%5B%5D" into the key text itself, which the phone's client encodes once more
            if (k.contains("%")) k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
