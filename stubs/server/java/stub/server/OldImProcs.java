// Stand-in server for the app's OA back end: the old group chat (im=5, package PKG_CHAT): groups and their members,
// messages, who has read them. Own data in seed-oldim.json.
package stub.server;


import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.Procs.Cursor;

/** A member has read every message of a group up to the id in {@link Data#read} (key "groupId/userId"). */
public final class OldImProcs {

    public static final class Group {
        public String id, name, bulletin = "", cuId, cdate, udate;
        public int bdel;
        public List<String> members = new ArrayList<>();
    }

    /** msgType: 0 text, 1 picture, 2 file. */
    public static final class Msg {
        public int id, msgType;
        public String cgId, cuId, msg, fileId = "", filesize = "", cdate;
    }

    public static final class Read {
        public int upTo;
        public String udate;
    }

    public static final class Data {
        public List<Group> groups = new ArrayList<>();
        public List<Msg> messages = new ArrayList<>();
        public Map<String, Read> read = new LinkedHashMap<>();

        public Group group(String id) {
            for (Group g : groups) if (g.id.equals(id) && g.bdel == 0) return g;
            return null;
        }

        /** A new message, as ADDGROUPMSG stores it (tests use it for another member's message). */
        public Msg add(String cgId, String userId, String text, int type, String fileId) {
            Msg m = new Msg();
            for (Msg o : messages) m.id = Math.max(m.id, o.id);
            m.id++;
            m.cgId = cgId;
            m.cuId = userId;
            m.msg = text;
            m.msgType = type;
            m.fileId = fileId == null ? "" : fileId;
            m.cdate = State.now();
            messages.add(m);
            markRead(cgId, userId, m.id);
            return m;
        }

        void markRead(String cgId, String userId, int upTo) {
            Read r = read.computeIfAbsent(cgId + "/" + userId, k -> new Read());
            if (upTo > r.upTo) {
                r.upTo = upTo;
                r.udate = State.now();
            }
        }

        public boolean hasRead(Msg m, String userId) {
            Read r = read.get(m.cgId + "/" + userId);
            return m.cuId.equals(userId) || r != null && r.upTo >= m.id;
        }

        /** Members other than the sender who have not read the message. */
        int unread(Msg m) {
            int n = 0;
            for (String u : group(m.cgId).members) if (!hasRead(m, u)) n++;
            return n;
        }

        List<Msg> of(String cgId) {
            List<Msg> list = new ArrayList<>();
            for (Msg m : messages) if (m.cgId.equals(cgId)) list.add(m);
            list.sort(Comparator.comparingInt(m -> m.id));
            return list;
        }
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();

    public static synchronized Data data(State st) {
        return DATA.get(st);
    }

    static void register(Procs p, State st) {
        Data d = State.seed("seed-oldim.json", Data.class);
        for (Group g : d.groups) g.cdate = g.udate = State.relative(g.cdate);
        for (Msg m : d.messages) m.cdate = State.relative(m.cdate);
        for (Read x : d.read.values()) x.udate = State.relative(x.udate);
        synchronized (OldImProcs.class) {
            DATA.put(st, d);
        }
        p.proc("PKG_CHAT", "LOADUSERGROUP", OldImProcs::groups);
        p.proc("PKG_CHAT", "LOADGROUPUSER", OldImProcs::members);
        p.proc("PKG_CHAT", "LOADUSERGROUPMSG", OldImProcs::page);
        p.proc("PKG_CHAT", "LOADUSERGROUPNEWMSG", OldImProcs::news);
        p.proc("PKG_CHAT", "ADDGROUPMSG", OldImProcs::send);
        p.proc("PKG_CHAT", "USERREADGROUPMSG", OldImProcs::read);
        p.proc("PKG_CHAT", "LOADGROUPMSGHIS", OldImProcs::history);
        p.proc("PKG_CHAT", "LOADGROUPMSGREAD", OldImProcs::readers);
    }

    /** The group of in_cg_id when the caller is a member of it; else answers a failure and gives null. */
    private static Group memberOf(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = data(c.state).group(in.get("in_cg_id"));
        if (g == null || !g.members.contains(c.session.userId)) {
            out.fail("您不在该群聊中");
            return null;
        }
        return g;
    }

    private static void user(State st, String id, String prefix, Map<String, Object> r) {
        State.User u = st.user(id);
        r.put(prefix + "id", id);
        r.put(prefix + "code", u == null ? "" : u.code);
        r.put(prefix + "login_code", u == null ? "" : u.code);
        r.put(prefix + "name", u == null ? "" : u.name);
    }

    private static void groups(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Data d = data(c.state);
        String me = in.get("in_user_id");
        Cursor cur = new Cursor().text("id", "name", "bulletin", "cu_id", "cu_code", "cu_login_code", "cu_name", "cdate", "udate",
                "msg_cu_id", "msg_cu_code", "msg_cu_login_code", "msg_cu_name", "msg", "msg_cdate").num("bdel", "unreadnum");
        for (Group g : d.groups) {
            if (g.bdel != 0 || !g.members.contains(me)) continue;
            Map<String, Object> r = cur.row();
            r.put("id", g.id);
            r.put("name", g.name);
            r.put("bulletin", g.bulletin);
            user(c.state, g.cuId, "cu_", r);
            r.put("cdate", g.cdate);
            r.put("udate", g.udate);
            r.put("bdel", g.bdel);
            List<Msg> msgs = d.of(g.id);
            int unread = 0;
            for (Msg m : msgs) if (!d.hasRead(m, me)) unread++;
            r.put("unreadnum", unread);
            Msg last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
            if (last != null) {
                user(c.state, last.cuId, "msg_cu_", r);
                r.put("msg", last.msg);
                r.put("msg_cdate", last.cdate);
            }
        }
        cur.rows.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.getOrDefault("msg_cdate", r.get("cdate")))).reversed());
        out.page(cur, cur.size());
    }

    private static void members(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = memberOf(c, in, out);
        if (g == null) return;
        Cursor cur = new Cursor().text("id", "user_id", "user_code", "user_login_code", "user_name", "cu_id", "cu_code", "cu_login_code",
                "cu_name", "avatar", "cdate");
        for (String u : g.members) {
            Map<String, Object> r = cur.row();
            user(c.state, u, "user_", r);
            user(c.state, g.cuId, "cu_", r);
            r.put("id", g.id + "/" + u);
            r.put("avatar", "");
            r.put("cdate", g.cdate);
        }
        out.page(cur, cur.size());
    }

    private static Cursor messages() {
        return new Cursor().text("cg_id", "cu_id", "cu_code", "cu_login_code", "cu_name", "msg", "file_id", "filesize", "cdate")
                .num("id", "msg_type", "unreadnum");
    }

    private static void row(State st, Data d, Cursor cur, Msg m) {
        Map<String, Object> r = cur.row();
        r.put("cg_id", m.cgId);
        user(st, m.cuId, "cu_", r);
        r.put("id", m.id);
        r.put("msg", m.msg);
        r.put("msg_type", m.msgType);
        r.put("file_id", m.fileId);
        r.put("filesize", m.filesize);
        r.put("cdate", m.cdate);
        r.put("unreadnum", d.unread(m));
    }

    /** in_msg_id -1: the newest page; else the page older than that message. Newest first. */
    private static void page(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = memberOf(c, in, out);
        if (g == null) return;
        Data d = data(c.state);
        int before = Procs.parse(in.get("in_msg_id"), -1), size = Procs.parse(in.get("in_page_size"), 30);
        List<Msg> list = d.of(g.id);
        Cursor cur = messages();
        for (int i = list.size() - 1; i >= 0 && cur.size() < size; i--) {
            if (before == -1 || list.get(i).id < before) row(c.state, d, cur, list.get(i));
        }
        out.page(cur, cur.size());
    }

    /** The poll: messages after in_msg_id_max (oldest first), and how many have not read each loaded one. */
    private static void news(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = memberOf(c, in, out);
        if (g == null) return;
        Data d = data(c.state);
        int max = Procs.parse(in.get("in_msg_id_max"), 0), min = Procs.parse(in.get("in_msg_id_min"), 0);
        Cursor fresh = messages();
        Cursor reads = new Cursor().num("id", "unreadnum");
        for (Msg m : d.of(g.id)) {
            if (m.id > max) {
                row(c.state, d, fresh, m);
            } else if (m.id >= min) {
                Map<String, Object> r = reads.row();
                r.put("id", m.id);
                r.put("unreadnum", d.unread(m));
            }
        }
        out.page(fresh, fresh.size()).count(reads.size()).cursor(reads);
    }

    private static void send(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = memberOf(c, in, out);
        if (g == null) return;
        int type = Procs.parse(in.get("in_msg_type"), -1);
        String text = in.getOrDefault("in_msg", "");
        if (text.trim().isEmpty() || type < 0 || type > 2 || type > 0 && c.state.file(in.get("in_file_id")) == null) {
            out.fail("消息内容不完整");
            return;
        }
        Msg m = data(c.state).add(g.id, c.session.userId, text, type, in.get("in_file_id"));
        if (type > 0) m.filesize = String.valueOf(c.state.file(m.fileId).content.length);
        out.ok();
    }

    private static void read(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = memberOf(c, in, out);
        if (g == null) return;
        data(c.state).markRead(g.id, c.session.userId, Procs.parse(in.get("in_cgm_id"), 0));
        out.ok();
    }

    private static void history(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Group g = memberOf(c, in, out);
        if (g == null) return;
        Data d = data(c.state);
        List<Msg> list = d.of(g.id);
        Cursor cur = messages();
        for (int i = list.size() - 1; i >= 0; i--) row(c.state, d, cur, list.get(i));
        int total = cur.paginate(in.get("in_page_num"), in.get("in_page_size"));
        out.page(cur, total);
    }

    /** One row per member other than the sender: bread 1 with the time read, or 0. */
    private static void readers(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Data d = data(c.state);
        Msg m = null;
        for (Msg x : d.messages) if (String.valueOf(x.id).equals(in.get("in_cgm_id"))) m = x;
        Group g = m == null ? null : d.group(m.cgId);
        if (g == null || !g.members.contains(c.session.userId)) {
            out.fail("消息不存在");
            return;
        }
        Cursor cur = new Cursor().text("id", "cg_id", "user_id", "user_code", "user_login_code", "user_name", "cdate", "udate")
                .num("cgm_id", "bread");
        for (String u : g.members) {
            if (u.equals(m.cuId)) continue;
            Map<String, Object> r = cur.row();
            user(c.state, u, "user_", r);
            boolean read = d.hasRead(m, u);
            r.put("id", m.id + "/" + u);
            r.put("cg_id", g.id);
            r.put("cgm_id", m.id);
            r.put("bread", read ? 1 : 0);
            r.put("cdate", m.cdate);
            r.put("udate", read ? d.read.get(g.id + "/" + u).udate : "");
        }
        out.page(cur, cur.size());
    }
}
