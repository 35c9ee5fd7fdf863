// Stand-in server for the app's OA back end: its whole in-memory state, loaded from the seed file stub/server/seed.json.
package stub.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the server knows. Public fields so that tests can read (and, before a job, arrange) it; every
 * handler runs while holding this object's monitor, so tests should do the same when they change it.
 */
public final class State {

    public static final class Org {
        public String id, name, code, div, remark, levelNum, isLeaf, bdel, pid, idx;
    }

    public static final class Dept {
        public String id, orgId, code, name, nameAll, pid, remark;
        public int levelNum, isLeaf, idx;
    }

    public static final class UserDept {
        public String deptId, posId, posCode, posName;
        public int idx;
        /** "1" = the department offered first when the user logs in. */
        public String def = "0";
    }

    public static final class User {
        public String id, orgId, code, realCode, name, pwd, tel, email, officeTel, otherTel, typeId, typeName;
        public int leader, flag;
        /** On the file server: ftpType 1 财政用户, 3 单位用户, -9 其他用户; ftpStatus 2 在职, 3 离职. */
        public String ftpType, ftpStatus;
        public List<UserDept> depts = new ArrayList<>();
        /** Menu codes this user may manage (e.g. WOA_FLOW_GL, IOA_Send_GL); checked by the procedures that take in_menu_scode. */
        public List<String> menus = new ArrayList<>();
    }

    /** One phone bound (or asking to be bound) to a user. status: 0 waiting, 1 bound, 2 released, 3 refused. */
    public static final class Binding {
        public String id, userId, imei, imsi, telNum, telModel, telAndroid, telBrand, telManufacturer, telVersion, pk;
        public String cdate, udate, status, checkUserId, checkUserName, lastLoginTime;
        public boolean platform;
    }

    public static final class LoginRecord {
        public String id, userId, imei, ip, time;
    }

    public static final class Session {
        public String id, userId, deptId, orgId, imei, aesKey, pk;
        public boolean platform, active = true, loggedOut;
        /** To-do task ids the heartbeat has already reported to this session. */
        public List<String> reported = new ArrayList<>();
    }

    /** A row of the per-user key/value table (phrases, mbo_mod_content, mbo_uplog, sms_inner...). */
    public static final class UserConf {
        public String id, userId, k, v, remark;
        public int idx;
    }

    public static final class InfoType {
        public String id, orgId, name, code, rcid, remark, table_name;
        public int idx;
    }

    public static final class HistoryInfoType {
        public String flow_code, flow_name;
    }

    public static final class Version {
        public String id, curVersion, lastVersion, fileId, remark, idx, cdate;
    }

    public static final class MoreItem {
        public String orgId, text, imgname = "0", clsname, param = "", rptType, mr_id, flag = "0", parentId, parentName, idx;
        /** When set, the item is shown only to users holding this menu code. */
        public String menu;
    }

    /** One step of a document's flow held by one person. state: 0 to do, 1 done. */
    public static final class Task {
        public String taskId, userId, deptId, nodeId, nodeName, nodeSname, pOptCode = "", limitTime = "", cdate, udate, opinion;
        public int state;
    }

    public static final class Bill {
        public String billId, orgId, flowCode, flowName, typeId, typeCode, typeName, title, zh, cuId, deptId,
                exigenceId = "", exigenceCode = "", exigenceName = "", secretName = "", cdate, udate, hold9 = "";
        public int bend, bdel;
        public String sfvId = "";
        public Map<String, String> fields = new LinkedHashMap<>();
        public List<Task> tasks = new ArrayList<>();
    }

    /** A stored file (attachment, body, log zip, installer...). content is the plain bytes. */
    public static final class StoredFile {
        public String id, name, type, md5, userId, cdate;
        public transient byte[] content;
    }

    public static final class LogEntry {
        public String userId, code, content;
        public Map<String, String> params;
    }

    public List<Org> orgs = new ArrayList<>();
    public List<Dept> depts = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Binding> bindings = new ArrayList<>();
    public List<LoginRecord> logins = new ArrayList<>();
    public List<Session> sessions = new ArrayList<>();
    /** GETCONF values: "*" holds the defaults, an org id holds that organisation's own values. */
    public Map<String, Map<String, String>> conf = new LinkedHashMap<>();
    public List<UserConf> userConf = new ArrayList<>();
    public List<InfoType> infoTypes = new ArrayList<>();
    public List<HistoryInfoType> historyInfoTypes = new ArrayList<>();
    public List<Version> versions = new ArrayList<>();
    public List<MoreItem> more = new ArrayList<>();
    public List<Bill> bills = new ArrayList<>();
    public List<StoredFile> files = new ArrayList<>();
    /** Audit log (ADDLOG) and uploaded app logs (uploadLog). */
    public List<LogEntry> log = new ArrayList<>();
    /** "bind_auto_first": a user's first phone is bound at once; later ones wait for review. */
    public boolean bindAutoFirst = true;

    private final transient AtomicLong seq = new AtomicLong(1000);

    static State load() {
        State st = seed("seed.json", State.class);
        for (Bill b : st.bills) {
            b.cdate = relative(b.cdate);
            b.udate = relative(b.udate);
            for (Task t : b.tasks) {
                t.cdate = relative(t.cdate);
                t.udate = relative(t.udate);
            }
        }
        return st;
    }

    /** A seed file stub/server/<name> read as the type. */
    static <T> T seed(String name, Class<T> type) {
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/stub/server/" + name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Seed dates "-Nd HH:mm:ss" mean N days before the day the server starts, so the lists' date windows hold them. */
    static String relative(String date) {
        if (date == null || !date.startsWith("-")) return date;
        int d = date.indexOf('d');
        long day = 24L * 3600 * 1000;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - Long.parseLong(date.substring(1, d)) * day))
                + date.substring(d + 1);
    }

    public String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Org org(String id) {
        for (Org o : orgs) if (o.id.equals(id)) return o;
        return null;
    }

    public Dept dept(String id) {
        for (Dept d : depts) if (d.id.equals(id)) return d;
        return null;
    }

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Login codes are unique within an organisation; orgId null searches all. */
    public User userByCode(String orgId, String code) {
        for (User u : users) {
            if (u.code.equals(code) && (orgId == null || orgId.equals(u.orgId))) return u;
        }
        return null;
    }

    public UserDept userDept(User u, String deptId) {
        for (UserDept ud : u.depts) if (ud.deptId.equals(deptId)) return ud;
        return null;
    }

    /** The binding of this user and phone in the given status (null = any); a binding made without a device id matches any phone. */
    public Binding binding(String userId, String imei, boolean platform, String status) {
        Binding loose = null;
        for (Binding b : bindings) {
            if (!b.userId.equals(userId) || b.platform != platform) continue;
            if (status != null && !status.equals(b.status)) continue;
            if (b.imei != null && b.imei.equals(imei == null ? "" : imei)) return b;
            if (b.imei == null || b.imei.isEmpty()) loose = b;
        }
        return loose;
    }

    public Binding bindingById(String id) {
        for (Binding b : bindings) if (b.id.equals(id)) return b;
        return null;
    }

    public Session session(String id) {
        if (id == null) return null;
        for (Session s : sessions) if (s.id.equals(id)) return s;
        return null;
    }

    public String conf(String orgId, String k) {
        Map<String, String> own = orgId == null ? null : conf.get(orgId);
        if (own != null && own.containsKey(k)) return own.get(k);
        Map<String, String> def = conf.get("*");
        return def == null ? null : def.get(k);
    }

    public Bill bill(String id) {
        for (Bill b : bills) if (b.billId.equals(id)) return b;
        return null;
    }

    public StoredFile file(String id) {
        for (StoredFile f : files) if (f.id.equals(id)) return f;
        return null;
    }

    public StoredFile addFile(String name, String type, String userId, byte[] content) {
        StoredFile f = new StoredFile();
        f.id = nextId();
        f.name = name;
        f.type = type;
        f.userId = userId;
        f.cdate = now();
        f.content = content;
        f.md5 = Crypto.md5Hex(content);
        files.add(f);
        return f;
    }

    // ---- helpers for tests and the start: arrange what a user would otherwise do through the screens ----

    /** Binds a phone for a user at once (status 1), as an approved bind would. */
    public synchronized Binding bindPhone(String userId, String imei, String pk, boolean platform) {
        Binding b = new Binding();
        b.id = nextId();
        b.userId = userId;
        b.imei = imei == null ? "" : imei;
        b.pk = pk;
        b.platform = platform;
        b.cdate = b.udate = now();
        b.status = "1";
        bindings.add(b);
        return b;
    }

    /** Opens a session as a login would; returns it (its id and aesKey are what the phone keeps). */
    public synchronized Session openSession(String userId, String deptId, String imei, String prefix8, String pk, boolean platform) {
        User u = user(userId);
        Session s = new Session();
        s.id = Crypto.randomStr(32);
        s.userId = userId;
        s.deptId = deptId;
        s.orgId = u == null ? null : u.orgId;
        s.imei = imei;
        s.pk = pk;
        s.platform = platform;
        s.aesKey = prefix8 + Crypto.randomStr(8);
        for (Session old : sessions) {
            if (old.userId.equals(userId) && old.platform == platform && eq(old.imei, imei)) old.active = false;
        }
        sessions.add(s);
        LoginRecord r = new LoginRecord();
        r.id = nextId();
        r.userId = userId;
        r.imei = imei;
        r.ip = "127.0.0.1";
        r.time = now();
        logins.add(r);
        Binding b = binding(userId, imei, platform, "1");
        if (b != null) b.lastLoginTime = r.time;
        return s;
    }

    static boolean eq(String a, String b) {
        return a == null ? b == null || b.isEmpty() : a.equals(b == null ? "" : b);
    }
}
