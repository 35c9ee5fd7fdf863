// Stand-in server for the app's OA back end: the document workflow (a document's form, files, task, operations and the
// sending on to the next node's receivers, returns, countersigns, ends, read-rounds and the trace), with the flows,
// views, form values and files of seed-workflow.json.
package stub.server;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.Procs.Cursor;

public final class WorkflowProcs {

    static final class Node {
        String id, name, code;
        List<String> next = new ArrayList<>(), opts = new ArrayList<>(), users = new ArrayList<>();
        /** [opt code the row belongs to (OPT_NONE, OPT_BACK, OPT_NEXT ...), K, V2]. */
        List<String[]> config = new ArrayList<>();
    }

    static final class Flow {
        String sfvId;
        List<Node> nodes = new ArrayList<>();
    }

    /** What a task carries beside State.Task: its kind (-3 = read-round entry), parent task, tip, sender, operation, mode. */
    public static final class TaskInfo {
        public int ntype, mult;
        public String pid = "", tip = "", pDoneUname = "", optCode = "";
    }

    /** The workflow data of one server state. */
    public static final class Data {
        Map<String, String> optNames;
        List<Flow> flows;
        Map<String, List<Object[]>> views;
        Map<String, Map<String, String>> fields;
        Map<String, List<Object[]>> files;
        /** Documents of flows the main seed has none of (as State.Bill, dates relative as there). */
        List<State.Bill> bills = new ArrayList<>();
        /** Bill id -> its files (OAFile columns). */
        transient Map<String, List<Map<String, Object>>> billFiles = new HashMap<>();
        public transient Map<String, TaskInfo> tasks = new HashMap<>();
        /** Issue notices (CREATEFLOWMSG): in_recvs, in_title, in_content. */
        public transient List<Map<String, String>> notices = new ArrayList<>();

        public TaskInfo info(State.Task t) {
            return tasks.computeIfAbsent(t.taskId, k -> new TaskInfo());
        }
    }

    /** Whether a request of a procedure name that the queries share is about this module's flows or documents. */
    static boolean concerns(MboApi.Call c, Map<String, String> in) {
        Data d = data(c.state);
        String flow = in.get("in_flow_code");
        if (flow != null && !flow.isEmpty()) return d.views.containsKey(flow);
        String bill = in.get("in_bill_id");
        return bill != null && (d.fields.containsKey(bill) || d.files.containsKey(bill) || d.billFiles.containsKey(bill)
                || d.bills.stream().anyMatch(b -> b.billId.equals(bill)));
    }

    private static final Map<State, Data> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    /** The workflow data of a state, loaded on first use (its files go into the state's file store). */
    public static Data data(State st) {
        synchronized (st) {
            return DATA.computeIfAbsent(st, WorkflowProcs::load);
        }
    }

    private static Data load(State st) {
        Data d = State.seed("seed-workflow.json", Data.class);
        d.billFiles = new HashMap<>();
        d.tasks = new HashMap<>();
        d.notices = new ArrayList<>();
        for (State.Bill b : d.bills) {
            b.cdate = State.relative(b.cdate);
            b.udate = State.relative(b.udate);
            for (State.Task t : b.tasks) t.cdate = State.relative(t.cdate);
            st.bills.add(b);
        }
        for (Map.Entry<String, List<Object[]>> e : d.files.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] f : e.getValue()) {
                byte[] content = ((String) f[2]).getBytes(StandardCharsets.UTF_8);
                State.StoredFile sf = st.addFile((String) f[1], "woa", null, content);
                Map<String, Object> row = new HashMap<>();
                row.put("id", st.nextId());
                row.put("type", ((Number) f[0]).intValue());
                row.put("file_id", sf.id);
                row.put("file_name", sf.name);
                row.put("filesize", content.length);
                row.put("md5sum", sf.md5);
                row.put("cdate", sf.cdate);
                row.put("file_url", "");
                row.put("dir_id", "");
                row.put("dir_name", "");
                list.add(row);
            }
            d.billFiles.put(e.getKey(), list);
        }
        return d;
    }

    static void register(Procs p, State st) {
        data(st);
        p.func("PKG_WORKFLOW", "GETCURTASKID", WorkflowProcs::curTaskId);
        p.func("PKG_WORKFLOW", "GETTASKSTATE", WorkflowProcs::taskState);
        p.proc("PKG_MNG", "LOADVIEW", WorkflowProcs::concerns, WorkflowProcs::view);
        p.proc("PKG_MNG", "LOADAPPENDVIEWBYTYPEID", WorkflowProcs::concerns, (c, in, out) -> out.page(new Cursor().text("id", "sfd_scode", "detail_name"), 0));
        p.proc("PKG_DOC", "LOADBILLINFOBYID", WorkflowProcs::concerns, WorkflowProcs::billInfo);
        p.proc("PKG_DOC", "LOADBILLFILES", WorkflowProcs::concerns, WorkflowProcs::billFiles);
        p.proc("PKG_CHECK", "LOADCHECKACCEPT", (c, in, out) -> out.page(new Cursor().text("id", "title"), 0));
        p.proc("PKG_CHECK", "LOADCREATETRACE", (c, in, out) -> out.page(traceCursor(), 0));
        p.proc("PKG_CHECK", "SAVEREPLY", WorkflowProcs::saveReply);
        p.proc("PKG_WORKFLOW", "LOADTASKINFOBYID", WorkflowProcs::taskInfo);
        p.proc("PKG_WORKFLOW", "LOADWFOPT", WorkflowProcs::opts);
        p.proc("PKG_WORKFLOW", "LOADWFNODECONFIG", WorkflowProcs::nodeConfig);
        p.proc("PKG_WORKFLOW", "INSERTBILLTOTEMP", (c, in, out) -> out.ok());
        p.proc("PKG_WORKFLOW", "LOADNEXTNODES", WorkflowProcs::nextNodes);
        p.proc("PKG_WORKFLOW", "LOADBACKNODES", WorkflowProcs::backNodes);
        p.proc("PKG_WORKFLOW", "LOADRECVS", WorkflowProcs::recvs);
        p.proc("PKG_WORKFLOW", "LOADBACKRECVS", WorkflowProcs::backRecvs);
        p.proc("PKG_WORKFLOW", "LOADWFALLUSER", WorkflowProcs::allUsers);
        p.proc("PKG_WORKFLOW", "LOADWFTRACE", WorkflowProcs::concerns, WorkflowProcs::trace);
        p.proc("PKG_OPT", "DOOPT", WorkflowProcs::doOpt);
        p.proc("PKG_OPT", "LOADYBQK", WorkflowProcs::readRound);
        p.proc("PKG_NOTIF", "CREATEFLOWMSG", WorkflowProcs::flowMsg);
        p.proc("PKG_PL", "DOUPDATESTATUS", WorkflowProcs::updateStatus);
    }

    // ---- look-ups ----

    static Object[] taskOf(State st, String taskId) {
        for (State.Bill b : st.bills) for (State.Task t : b.tasks) if (t.taskId.equals(taskId)) return new Object[]{b, t};
        return null;
    }

    static Node node(State st, State.Bill b, String nodeId) {
        for (Flow f : data(st).flows) {
            if (!f.sfvId.equals(b.sfvId)) continue;
            for (Node n : f.nodes) if (n.id.equals(nodeId)) return n;
        }
        return null;
    }

    static Node nodeById(State st, String nodeId) {
        for (Flow f : data(st).flows) for (Node n : f.nodes) if (n.id.equals(nodeId)) return n;
        return null;
    }

    static State.UserDept firstDept(State.User u) {
        for (State.UserDept ud : u.depts) if ("1".equals(ud.def)) return ud;
        return u.depts.isEmpty() ? null : u.depts.get(0);
    }

    private static void recverRow(State st, Cursor cur, State.User u, String deptId) {
        State.Dept d = st.dept(deptId);
        Map<String, Object> r = cur.row();
        r.put("id", u.id);
        r.put("user_id", u.id);
        r.put("user_code", u.code);
        r.put("user_name", u.name);
        r.put("dept_id", deptId);
        r.put("dept_code", d == null ? "" : d.code);
        r.put("dept_name", d == null ? "" : d.name);
    }

    private static Cursor recverCursor() {
        return new Cursor().text("id", "user_id", "user_code", "user_name", "dept_id", "dept_code", "dept_name");
    }

    // ---- procedures ----

    private static void curTaskId(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b != null) {
            for (State.Task t : b.tasks) {
                if (t.state == 0 && t.userId.equals(in.get("in_user_id"))) {
                    out.str(t.taskId);
                    return;
                }
            }
        }
        out.str("-1");
    }

    private static void taskState(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Object[] bt = taskOf(c.state, in.get("in_task_id"));
        State.Task t = bt == null ? null : (State.Task) bt[1];
        out.str(t != null && t.state == 0 && t.userId.equals(in.get("in_user_id")) ? "0" : "1");
    }

    private static void view(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "code", "sfd_code", "sfd_scode", "name", "detail_name", "input_type", "input_from", "mbo_ico")
                .num("brow", "bcol", "len", "bempty", "mbo_show");
        List<Object[]> views = data(c.state).views.get(in.get("in_flow_code"));
        if (views != null) {
            int i = 0;
            for (Object[] v : views) {
                Map<String, Object> r = cur.row();
                r.put("id", String.valueOf(++i));
                r.put("code", in.get("in_code"));
                r.put("sfd_code", v[0]);
                r.put("sfd_scode", v[0]);
                r.put("name", v[1]);
                r.put("detail_name", v[1]);
                r.put("input_type", "TEXT");
                r.put("input_from", "");
                r.put("mbo_ico", "");
                r.put("brow", ((Number) v[2]).intValue());
                r.put("bcol", ((Number) v[3]).intValue());
                r.put("len", 1);
                r.put("bempty", 1);
                r.put("mbo_show", 1);
            }
        }
        out.page(cur, cur.size());
    }

    /** Row 0: the view columns (from the bill's form values, else its own columns), TYPE_CODE, TMPL_BOPINION, REPLY. */
    private static void billInfo(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        if (b == null) {
            out.fail("公文不存在");
            return;
        }
        Map<String, Object> own = new HashMap<>();
        OaBaseProcs.billColumns(st, b, own);
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> seeded = data(st).fields.get(b.billId);
        if (seeded != null) values.putAll(seeded);
        values.putAll(b.fields);
        Cursor cur = new Cursor();
        Map<String, Object> r = cur.row();
        List<Object[]> views = data(st).views.get(b.flowCode);
        if (views != null) {
            for (Object[] v : views) {
                String col = (String) v[0];
                Object val = values.containsKey(col) ? values.get(col) : own.get(col.toLowerCase());
                cur.text(col);
                r.put(col, val);
            }
        }
        for (String col : new String[]{"TYPE_CODE", "TMPL_BOPINION", "REPLY", "CHECK_ITEM_ID"}) {
            if (r.containsKey(col)) continue;
            cur.text(col);
            r.put(col, col.equals("TYPE_CODE") ? AccountApi.nz(b.typeCode) : col.equals("TMPL_BOPINION") ? "0" : values.getOrDefault(col, ""));
        }
        out.ok().count(1).cursor(cur);
    }

    private static void billFiles(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "file_id", "file_name", "md5sum", "cdate", "file_url", "dir_id", "dir_name").num("type", "filesize");
        List<Map<String, Object>> files = data(c.state).billFiles.get(in.get("in_bill_id"));
        if (files != null) cur.rows.addAll(files);
        out.page(cur, cur.size());
    }

    private static void saveReply(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null) {
            out.fail("公文不存在");
            return;
        }
        b.fields.put("REPLY", in.get("in_reply"));
        out.ok();
    }

    private static void taskInfo(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Object[] bt = taskOf(c.state, in.get("in_task_id"));
        if (bt == null) {
            out.fail("任务不存在");
            return;
        }
        State.Bill b = (State.Bill) bt[0];
        State.Task t = (State.Task) bt[1];
        TaskInfo ti = data(c.state).info(t);
        Node n = node(c.state, b, t.nodeId);
        Cursor cur = new Cursor().text("id", "cur_node_code", "cur_node_name", "sfv_id", "title", "tip", "p_done_uname").num("cur_node_id");
        Map<String, Object> r = cur.row();
        r.put("id", t.taskId);
        r.put("cur_node_id", Procs.parse(t.nodeId, 0));
        r.put("cur_node_code", n == null ? "" : n.code);
        r.put("cur_node_name", t.nodeName);
        r.put("sfv_id", b.sfvId);
        r.put("title", b.title);
        r.put("tip", ti.tip);
        r.put("p_done_uname", ti.pDoneUname);
        out.page(cur, 1);
    }

    /** A read-round entry may only finish reading; a countersign task only finish countersigning; others get their node's operations. */
    private static void opts(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Data d = data(c.state);
        Object[] bt = taskOf(c.state, in.get("in_task_id"));
        List<String> codes = new ArrayList<>();
        if (bt != null) {
            State.Task t = (State.Task) bt[1];
            TaskInfo ti = d.info(t);
            if (ti.ntype == -3) codes.add("OPT_YBWC");
            else if ("OPT_HQ".equals(ti.optCode)) codes.add("OPT_HQWC");
            else {
                Node n = node(c.state, (State.Bill) bt[0], t.nodeId);
                if (n != null) codes.addAll(n.opts);
            }
        }
        Cursor cur = new Cursor().text("id", "code", "name");
        for (String code : codes) {
            Map<String, Object> r = cur.row();
            r.put("id", String.valueOf(cur.size()));
            r.put("code", code);
            r.put("name", d.optNames.getOrDefault(code, code));
        }
        out.page(cur, cur.size());
    }

    private static void nodeConfig(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("K", "V2");
        Node n = nodeById(c.state, in.get("in_node_id"));
        if (n != null && n.config != null) {
            for (String[] row : n.config) {
                if (!row[0].equals(in.get("in_opt_code"))) continue;
                Map<String, Object> r = cur.row();
                r.put("K", row[1]);
                r.put("V2", row[2]);
            }
        }
        out.ok().count(cur.size()).cursor(cur);
    }

    /** The nodes that follow the node of the flow. */
    static List<Node> next(State st, String flowId, String nodeId) {
        List<Node> list = new ArrayList<>();
        for (Flow f : data(st).flows) {
            if (!f.sfvId.equals(flowId)) continue;
            for (Node n : f.nodes) {
                if (!n.id.equals(nodeId)) continue;
                for (String next : n.next) for (Node m : f.nodes) if (m.id.equals(next)) list.add(m);
            }
        }
        return list;
    }

    private static void nextNodes(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("ID", "NAME");
        for (Node m : next(c.state, in.get("in_flow_id"), in.get("in_node_id"))) {
            Map<String, Object> r = cur.row();
            r.put("ID", m.id);
            r.put("NAME", m.name);
        }
        if (cur.size() == 0) {
            out.fail("当前节点没有下一步");
            return;
        }
        out.ok().count(cur.size()).cursor(cur);
    }

    /** The nodes this document has passed (handled before, read-rounds aside), the latest first, the current one excluded. */
    private static void backNodes(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        Cursor cur = new Cursor().text("ID", "NAME");
        List<String> seen = new ArrayList<>();
        if (b != null) {
            for (int i = b.tasks.size() - 1; i >= 0; i--) {
                State.Task t = b.tasks.get(i);
                if (t.state != 1 || data(c.state).info(t).ntype == -3 || t.nodeId.equals(in.get("in_node_id")) || seen.contains(t.nodeId)) continue;
                seen.add(t.nodeId);
                Map<String, Object> r = cur.row();
                r.put("ID", t.nodeId);
                r.put("NAME", t.nodeName);
            }
        }
        if (cur.size() == 0) {
            out.fail("没有可退回的节点");
            return;
        }
        out.ok().count(cur.size()).cursor(cur);
    }

    /** Next node: its handlers in the document's organisation; read-round, countersign, send to others: the organisation but me. */
    private static void recvs(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        Cursor cur = recverCursor();
        if (b != null) {
            String opt = in.get("in_opt_code");
            Node n = node(st, b, in.get("in_node_id"));
            for (State.User u : st.users) {
                if (!u.orgId.equals(b.orgId)) continue;
                boolean fits = "OPT_NEXT".equals(opt) ? n != null && n.users.contains(u.id) : !u.id.equals(in.get("in_user_id"));
                State.UserDept ud = firstDept(u);
                if (fits && ud != null) recverRow(st, cur, u, ud.deptId);
            }
        }
        out.page(cur, cur.size());
    }

    /** Who handled the chosen earlier node; the mode is single choice (0). */
    private static void backRecvs(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        Cursor cur = recverCursor();
        List<String> seen = new ArrayList<>();
        if (b != null) {
            for (State.Task t : b.tasks) {
                if (t.state != 1 || !t.nodeId.equals(in.get("in_node_id")) || seen.contains(t.userId)) continue;
                seen.add(t.userId);
                State.User u = st.user(t.userId);
                if (u != null) recverRow(st, cur, u, t.deptId);
            }
        }
        out.ok().num(0).count(cur.size()).cursor(cur);
    }

    private static void allUsers(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        Cursor cur = new Cursor().text("name", "user_id", "user_code", "user_name", "dept_id", "dept_name").num("cur_node_id");
        List<String> seen = new ArrayList<>();
        if (b != null) {
            for (State.Task t : b.tasks) {
                State.User u = st.user(t.userId);
                if (u == null || t.state != 1 || seen.contains(t.nodeId + "/" + t.userId)) continue;
                seen.add(t.nodeId + "/" + t.userId);
                State.Dept d = st.dept(t.deptId);
                Map<String, Object> r = cur.row();
                r.put("cur_node_id", Procs.parse(t.nodeId, 0));
                r.put("name", t.nodeName);
                r.put("user_id", u.id);
                r.put("user_code", u.code);
                r.put("user_name", u.name);
                r.put("dept_id", t.deptId);
                r.put("dept_name", d == null ? "" : d.name);
            }
        }
        out.page(cur, cur.size());
    }

    private static Cursor traceCursor() {
        return new Cursor().num("id", "pid", "opid", "node_id", "state", "cur_node_ntype", "mult")
                .text("node_name", "cdate", "udate", "dept_id", "dept_code", "dept_name", "done_uid", "done_ucode", "done_uname",
                        "state_name", "tip", "opinion");
    }

    private static final String[] STATE_NAMES = {"已办", "待办", "暂存", "已忽略", "排队"};

    /** Every step of the document in order; in_bnbyb 0 leaves out the read-round entries. */
    private static void trace(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        Cursor cur = traceCursor();
        if (b != null) {
            for (State.Task t : b.tasks) {
                TaskInfo ti = data(st).info(t);
                if (ti.ntype == -3 && "0".equals(in.get("in_bnbyb"))) continue;
                State.User u = st.user(t.userId);
                State.Dept d = st.dept(t.deptId);
                // OAWorkCtrl.state: 0 done, 1 to do, 2 saved, 3 ignored, 4 queued
                int state = t.state == 0 ? 1 : t.state == 1 ? 0 : t.state;
                Map<String, Object> r = cur.row();
                r.put("id", Procs.parse(t.taskId, 0));
                r.put("pid", Procs.parse(ti.pid, 0));
                r.put("opid", 0);
                r.put("node_id", Procs.parse(t.nodeId, 0));
                r.put("node_name", t.nodeName);
                r.put("cdate", t.cdate);
                r.put("udate", AccountApi.nz(t.udate));
                r.put("dept_id", t.deptId);
                r.put("dept_code", d == null ? "" : d.code);
                r.put("dept_name", d == null ? "" : d.name);
                r.put("done_uid", t.userId);
                r.put("done_ucode", u == null ? "" : u.code);
                r.put("done_uname", u == null ? "" : u.name);
                r.put("state", state);
                r.put("state_name", STATE_NAMES[Math.min(state, 4)]);
                r.put("tip", ti.tip);
                r.put("opinion", AccountApi.nz(t.opinion));
                r.put("cur_node_ntype", ti.ntype);
                r.put("mult", ti.mult);
            }
        }
        out.page(cur, cur.size());
    }

    static State.Task newTask(State st, State.Bill b, String userId, String deptId, Node n, String nodeId, int state) {
        State.Task t = new State.Task();
        t.taskId = st.nextId();
        t.userId = userId;
        t.deptId = deptId;
        t.nodeId = nodeId;
        t.nodeName = n == null ? "" : n.name;
        t.state = state;
        t.cdate = State.now();
        b.tasks.add(t);
        return t;
    }

    /**
     * Handles the user's open task: sending on (OPT_NEXT to the chosen node, OPT_BACK to an earlier one, OPT_HQ / OPT_OTHER
     * at the same node) gives each receiver a new task (ordered mode 3: one after another) and closes the sender's; once
     * the last countersigner has finished (OPT_HQWC), the sender gets the document back at that node; a read-round
     * (OPT_NBYB) gives each reader a read entry and leaves the sender's task open; OPT_END ends the document.
     */
    private static void doOpt(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        Data d = data(st);
        Object[] bt = taskOf(st, in.get("in_task_id"));
        State.Task t = bt == null ? null : (State.Task) bt[1];
        if (t == null || t.state != 0 || !t.userId.equals(in.get("in_user_id"))) {
            out.fail("当前业务已经被办理");
            return;
        }
        State.Bill b = (State.Bill) bt[0];
        String opt = in.getOrDefault("in_opt", "");
        List<String[]> recvs = new ArrayList<>();
        for (String s : in.getOrDefault("in_recvs", "").split(",")) {
            String[] du = s.split("\\|", -1);
            if (du.length == 2 && st.user(du[1]) != null) recvs.add(du);
        }
        boolean sends = opt.equals("OPT_NEXT") || opt.equals("OPT_BACK") || opt.equals("OPT_HQ") || opt.equals("OPT_OTHER") || opt.equals("OPT_NBYB");
        if (sends && recvs.isEmpty()) {
            out.fail("请选择接收人");
            return;
        }
        String nodeId = in.getOrDefault("in_node_id", "");
        if (nodeId.isEmpty()) nodeId = t.nodeId;
        Node target = node(st, b, nodeId);
        if (sends && target == null) {
            out.fail("节点不存在");
            return;
        }
        State.User me = st.user(t.userId);
        int mult = Procs.parse(in.getOrDefault("in_mult", "0"), 0);
        if (sends) {
            for (int i = 0; i < recvs.size(); i++) {
                boolean read = opt.equals("OPT_NBYB");
                State.Task nt = newTask(st, b, recvs.get(i)[1], recvs.get(i)[0], target, nodeId, mult == 3 && i > 0 ? 4 : 0);
                nt.pOptCode = opt;
                TaskInfo ti = d.info(nt);
                ti.ntype = read ? -3 : 0;
                ti.pid = read || opt.equals("OPT_HQ") ? t.taskId : "";
                ti.tip = in.getOrDefault("in_tip", "");
                ti.pDoneUname = me == null ? "" : me.name;
                ti.optCode = opt;
                ti.mult = mult;
            }
        }
        if (!opt.equals("OPT_NBYB")) {
            t.state = 1;
            t.udate = State.now();
            t.opinion = in.getOrDefault("in_opinion", "");
            // ordered handling: the next one queued at this node comes up
            for (State.Task q : b.tasks) {
                if (q.state == 4 && q.nodeId.equals(t.nodeId) && d.info(q).ntype == d.info(t).ntype) {
                    q.state = 0;
                    break;
                }
            }
        }
        TaskInfo mine = d.info(t); // the last countersigner of the sender's round done: the document goes back to the sender
        if ("OPT_HQ".equals(mine.optCode) && b.tasks.stream().noneMatch(o -> (o.state == 0 || o.state == 4)
                && mine.pid.equals(d.info(o).pid) && "OPT_HQ".equals(d.info(o).optCode))) {
            State.Task from = (State.Task) taskOf(st, mine.pid)[1];
            State.Task back = newTask(st, b, from.userId, from.deptId, node(st, b, from.nodeId), from.nodeId, 0);
            back.pOptCode = opt;
            d.info(back).pDoneUname = me == null ? "" : me.name;
        }
        if (opt.equals("OPT_END")) {
            for (State.Task o : b.tasks) if (o.state == 0 || o.state == 4) o.state = 3;
            b.bend = 1;
        } else if (opt.equals("OPT_DEL")) {
            b.bdel = 1;
        }
        b.udate = State.now();
        out.ok();
    }

    /** Who of a read-round (the read entries sent from this task) has read, when, with what opinion. */
    private static void readRound(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        Cursor cur = new Cursor().num("id").text("user_id", "user_code", "user_name", "udate", "opinion");
        for (State.Bill b : st.bills) {
            for (State.Task t : b.tasks) {
                TaskInfo ti = data(st).info(t);
                if (ti.ntype != -3 || !ti.pid.equals(in.get("in_task_id"))) continue;
                State.User u = st.user(t.userId);
                Map<String, Object> r = cur.row();
                r.put("id", Procs.parse(t.taskId, 0));
                r.put("user_id", t.userId);
                r.put("user_code", u == null ? "" : u.code);
                r.put("user_name", u == null ? "" : u.name);
                r.put("udate", t.state == 1 ? t.udate : "");
                r.put("opinion", t.state == 1 ? AccountApi.nz(t.opinion) : "未阅");
            }
        }
        out.page(cur, cur.size());
    }

    private static void flowMsg(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        if (c.state.bill(in.get("in_bill_id")) == null) {
            out.fail("公文不存在");
            return;
        }
        data(c.state).notices.add(new HashMap<>(in));
        out.ok();
    }

    private static void updateStatus(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null) {
            out.fail("公文不存在");
            return;
        }
        b.fields.put("STATUS", in.get("in_status"));
        out.ok();
    }
}
