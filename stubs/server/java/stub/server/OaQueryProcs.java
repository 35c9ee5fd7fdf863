// Stand-in server for the app's OA back end: document detail, done-list undo, queries and deletion by type, process
// tracking (urge, node control), important work, net calls and history documents. Own data in seed-oaquery.json.
package stub.server;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.Procs.Cursor;

public final class OaQueryProcs {

    public static final class Recv {
        public String userId, deptId, rdate;
        public int read;
    }

    /** A net call (寻呼) or an urge; urges carry the bill they are about. */
    public static final class Call {
        public String id, userId, deptId, cdate, content, remark = "", flowCode = "WOA_CALL", billId = "", files = "";
        public int sms;
        public List<Recv> recvs = new ArrayList<>();
        /** The receivers who also get an SMS (in_sms_recvs, when in_bsms is 1). */
        public List<String> smsUsers = new ArrayList<>();
    }

    public static final class Ele {
        public String ele, id, code, name;
    }

    public static final class ImpDept {
        public String id, user, dept, reply, state, udate;
    }

    public static final class ImpDetail {
        public String id, title, aDept, aUser, deadline, reply;
        public List<ImpDept> depts = new ArrayList<>();
    }

    public static final class ImpItem {
        public String id, title, deadline, mDept, mUser, aLeader, mLeader;
        public int score;
        public List<ImpDetail> details = new ArrayList<>();
    }

    public static final class Impt {
        public String id, orgId, typeCode, typeName, smallTypeName, fromTime, title, zh, cuId, deptId, cdate;
        public int bend;
        public List<ImpItem> items = new ArrayList<>();
    }

    public static final class HisFile {
        public String name, url, dir;
    }

    public static final class HisStep {
        public String node, uname, dept, opinion, cdate, udate;
        public int state;
    }

    /** A document of the old system (history): IOA_Send, IOA_Accept, IOA_Ask or an info flow. */
    public static final class History {
        public String id, flowCode, orgId, title, zh, cuName, deptName, cdate, topic = "", fromDept = "", toDate = "";
        public List<HisFile> files = new ArrayList<>();
        public List<HisStep> trace = new ArrayList<>();
    }

    public static final class Data {
        public List<State.MoreItem> more = new ArrayList<>();
        public List<State.Bill> bills = new ArrayList<>();
        public List<Ele> eles = new ArrayList<>();
        public List<Call> calls = new ArrayList<>();
        public List<Impt> impts = new ArrayList<>();
        public List<History> history = new ArrayList<>();
        public List<State.InfoType> infoTypes = new ArrayList<>();
        public List<State.HistoryInfoType> historyInfoTypes = new ArrayList<>();
        public List<State.UserConf> userConf = new ArrayList<>();
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();

    /** This area's data of a server's state (tests read it while holding the state's monitor). */
    public static synchronized Data data(State st) {
        return DATA.get(st);
    }

    static void register(Procs p, State st) {
        Data d = State.seed("seed-oaquery.json", Data.class);
        for (Call c : d.calls) c.cdate = State.relative(c.cdate);
        for (Impt i : d.impts) {
            i.cdate = State.relative(i.cdate);
            i.fromTime = State.relative(i.fromTime);
        }
        for (State.Bill b : d.bills) {
            b.cdate = State.relative(b.cdate);
            b.udate = State.relative(b.udate);
            for (State.Task t : b.tasks) {
                t.cdate = State.relative(t.cdate);
                t.udate = State.relative(t.udate);
            }
        }
        synchronized (OaQueryProcs.class) {
            DATA.put(st, d);
        }
        st.more.addAll(d.more);
        st.bills.addAll(d.bills);
        st.infoTypes.addAll(d.infoTypes);
        st.historyInfoTypes.addAll(d.historyInfoTypes);
        st.userConf.addAll(d.userConf);
        // document detail
        p.proc("PKG_MNG", "LOADVIEW", OaQueryProcs::view);
        p.proc("PKG_MNG", "LOADAPPENDVIEWBYTYPEID", (c, in, out) -> out.page(new Cursor().text("id"), 0));
        p.proc("PKG_DOC", "LOADBILLINFOBYID", OaQueryProcs::billInfo);
        p.proc("PKG_DOC", "LOADBILLFILES", OaQueryProcs::billFiles);
        // done list, process tracking, undo, delete, node control
        p.func("PKG_WORKFLOW", "GETTASKUNDO", (c, in, out) -> out.str(undoable(c.state.bill(in.get("in_bill_id")), in.get("in_user_id")) == null ? "0" : "1"));
        p.proc("PKG_OPT", "UNDOBILL", OaQueryProcs::undoBill);
        p.proc("PKG_OPT", "DELBILL", OaQueryProcs::delBill);
        p.proc("PKG_OPT", "UNDOEND", OaQueryProcs::undoEnd);
        p.proc("PKG_OPT", "UNDOBILLBYTASKID", OaQueryProcs::undoByTask);
        p.proc("PKG_WORKFLOW", "LOADTASKINFO", OaQueryProcs::taskInfo);
        p.proc("PKG_WORKFLOW", "LOADWFTRACE", OaQueryProcs::trace);
        p.proc("PKG_WORKFLOW", "LOADCURTASKINFOBYBILLID", OaQueryProcs::curTasks);
        p.proc("PKG_NOTIF", "CREATECALLBYBILLID", OaQueryProcs::urge);
        // queries by type
        p.proc("PKG_DOC", "LOADBILLINFO", OaQueryProcs::bills);
        p.proc("PKG_MNG", "LOADELEINFO", OaQueryProcs::eles);
        p.proc("PKG_INFO", "LOADINFO", OaQueryProcs::infos);
        p.proc("PKG_OLD", "LOADELEINFO", OaQueryProcs::eles);
        // net calls
        p.proc("PKG_NOTIF", "LOADCALL", OaQueryProcs::loadCall);
        p.proc("PKG_NOTIF", "DOCALLREAD", OaQueryProcs::callRead);
        p.proc("PKG_NOTIF", "CREATECALL", OaQueryProcs::createCall);
        // important work
        p.proc("PKG_IMPT", "LOADIMPTBILL", OaQueryProcs::impts);
        p.proc("PKG_IMPT", "LOADIMPTDETAIL", OaQueryProcs::imptDetail);
        // history
        p.proc("PKG_OLD", "LOADSENDINFO", (c, in, out) -> history(c, in, out, "IOA_Send"));
        p.proc("PKG_OLD", "LOADACCEPTINFO", (c, in, out) -> history(c, in, out, "IOA_Accept"));
        p.proc("PKG_OLD", "LOADASKINFO", (c, in, out) -> history(c, in, out, "IOA_Ask"));
        p.proc("PKG_OLD", "LOADMESSAGEINFO", (c, in, out) -> history(c, in, out, in.get("in_flow_code")));
        p.proc("PKG_OLD", "LOADBILLINFO", OaQueryProcs::historyInfo);
        p.proc("PKG_OLD", "LOADBILLFILES", OaQueryProcs::historyFiles);
        p.proc("PKG_OLD", "LOADWFTRACE", OaQueryProcs::historyTrace);
    }

    private static Cursor cursor(String text, String nums) {
        Cursor c = new Cursor().text(text.split(","));
        return nums.isEmpty() ? c : c.num(nums.split(","));
    }

    /** Keeps the rows the where-fragment admits, sorts them by column desc, answers one page. */
    private static void page(Cursor cur, List<Map<String, Object>> rows, Map<String, String> in, String sortDesc, Procs.Out out) {
        Where w = new Where(in.get("in_wsql"));
        for (Map<String, Object> r : rows) if (w.test(r)) cur.rows.add(r);
        cur.rows.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get(sortDesc))).reversed());
        int total = cur.paginate(in.get("in_page_num"), in.get("in_page_size"));
        out.page(cur, total);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String userName(State st, String id) {
        State.User u = st.user(id);
        return u == null ? "" : u.name;
    }

    private static String deptName(State st, String id) {
        State.Dept d = st.dept(id);
        return d == null ? "" : d.name;
    }

    // ---- document detail ----

    private static final String[][] VIEW = {{"TITLE", "标题"}, {"ZH", "文号"}, {"CU_NAME", "拟稿人"}, {"DEPT_NAME", "拟稿部门"},
            {"EXIGENCE_NAME", "缓急"}, {"CDATE", "日期"}};

    private static void view(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = cursor("id,code,sfd_code,sfd_scode,name,detail_name,input_type,input_from,mbo_ico", "brow,bcol,len,bempty,mbo_show");
        for (int i = 0; i < VIEW.length; i++) {
            Map<String, Object> r = cur.row();
            r.put("id", String.valueOf(i + 1));
            r.put("code", "VIEW");
            r.put("sfd_code", VIEW[i][0]);
            r.put("sfd_scode", VIEW[i][0]);
            r.put("name", VIEW[i][1]);
            r.put("detail_name", VIEW[i][1]);
            r.put("brow", i + 1);
            r.put("mbo_show", 1);
        }
        out.page(cur, cur.size());
    }

    private static void billInfo(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null || b.bdel != 0) {
            out.fail("文件不存在或已删除");
            return;
        }
        Map<String, Object> r = new HashMap<>();
        OaBaseProcs.billColumns(c.state, b, r);
        Cursor cur = cursor("TITLE,ZH,CU_NAME,DEPT_NAME,EXIGENCE_NAME,CDATE,TYPE_CODE,TMPL_BOPINION,REPLY,CHECK_ITEM_ID", "");
        Map<String, Object> row = cur.row();
        for (String[] col : cur.cols) row.put(col[0], r.get(col[0].toLowerCase()));
        row.put("TMPL_BOPINION", "0");
        row.put("REPLY", nz(b.fields.get("REPLY")));
        row.put("CHECK_ITEM_ID", "");
        for (Map.Entry<String, String> e : b.fields.entrySet()) {
            if (!row.containsKey(e.getKey())) {
                cur.text(e.getKey());
                row.put(e.getKey(), e.getValue());
            }
        }
        out.ok().cursor(cur);
    }

    /** A bill's files are the stored files of type "bill:<id>"; a bill that has none gets its main text made from its title. */
    private static void billFiles(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        Cursor cur = cursor("id,file_id,file_name,md5sum,cdate,file_url,dir_id,dir_name", "type,filesize");
        if (b == null) {
            out.page(cur, 0);
            return;
        }
        String type = "bill:" + b.billId;
        if (st.files.stream().noneMatch(f -> type.equals(f.type))) {
            st.addFile("正文.doc", type, b.cuId, b.title.getBytes(StandardCharsets.UTF_8));
        }
        for (State.StoredFile f : st.files) {
            if (!type.equals(f.type)) continue;
            Map<String, Object> r = cur.row();
            r.put("id", f.id);
            r.put("type", cur.size() == 1 ? 1 : 2);
            r.put("file_id", f.id);
            r.put("file_name", f.name);
            r.put("filesize", f.content.length);
            r.put("md5sum", f.md5);
            r.put("cdate", f.cdate);
        }
        out.page(cur, cur.size());
    }

    // ---- undo, delete, node control ----

    /** The user's done task that is the bill's last handled step while the steps after it are still untouched; null if none. */
    static State.Task undoable(State.Bill b, String userId) {
        if (b == null || b.bend != 0 || b.bdel != 0) return null;
        State.Task last = null;
        for (State.Task t : b.tasks) if (t.state == 1) last = t;
        if (last == null || !last.userId.equals(userId)) return null;
        for (State.Task t : b.tasks.subList(b.tasks.indexOf(last) + 1, b.tasks.size())) if (t.state != 0) return null;
        return last;
    }

    /** Reopens the task and drops every task after it. */
    private static void reopen(State.Bill b, State.Task t) {
        b.tasks.subList(b.tasks.indexOf(t) + 1, b.tasks.size()).clear();
        t.state = 0;
        t.udate = null;
        t.opinion = null;
        b.bend = 0;
        b.udate = State.now();
    }

    private static void undoBill(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        State.Task t = undoable(b, in.get("in_user_id"));
        if (t == null) {
            out.fail("后续环节已办理，不能撤销");
            return;
        }
        reopen(b, t);
        out.ok();
    }

    private static void delBill(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null || b.bdel != 0) {
            out.fail("文件不存在");
        } else if (b.bend == 1) {
            out.fail("流程已结束，不能删除");
        } else {
            b.bdel = 1;
            out.ok();
        }
    }

    private static void undoEnd(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null || b.bend != 1 || b.tasks.isEmpty()) {
            out.fail("流程未结束");
            return;
        }
        reopen(b, b.tasks.get(b.tasks.size() - 1));
        out.ok();
    }

    /** Node control: the bill goes back to the chosen handled tasks (one node, or the parallel ones of one node). */
    private static void undoByTask(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        List<String> ids = List.of(nz(in.get("in_task_id")).split(","));
        State.Bill bill = null;
        for (State.Bill b : c.state.bills) for (State.Task t : b.tasks) if (ids.contains(t.taskId)) bill = b;
        if (bill == null || bill.bdel != 0 || ids.size() != Procs.parse(in.get("in_task_num"), -1)) {
            out.fail("环节不存在");
            return;
        }
        State.Task first = null;
        for (State.Task t : bill.tasks) {
            if (!ids.contains(t.taskId)) continue;
            if (t.state != 1) {
                out.fail("只能撤回到已办理的环节");
                return;
            }
            if (first == null) first = t;
        }
        List<State.Task> keep = new ArrayList<>(bill.tasks.subList(0, bill.tasks.indexOf(first)));
        for (State.Task t : bill.tasks) {
            if (ids.contains(t.taskId)) {
                t.state = 0;
                t.udate = null;
                keep.add(t);
            }
        }
        bill.tasks.clear();
        bill.tasks.addAll(keep);
        bill.bend = 0;
        bill.udate = State.now();
        out.ok();
    }

    /** Process tracking: flag 0 the user's own flows (started or handled), 1 and 2 all flows of the organisation for menu holders. */
    private static void taskInfo(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String user = in.get("in_user_id");
        String menu = nz(in.get("in_menu_scode"));
        if (!menu.isEmpty() && !st.user(user).menus.contains(menu)) {
            out.fail("没有流程管理权限");
            return;
        }
        Cursor cur = cursor("bill_id,sfv_id,flow_id,flow_code,flow_name,type_id,type_code,type_name,exigence_id,exigence_code,"
                + "exigence_name,secret_name,title,zh,cu_id,cu_code,cu_name,dept_id,dept_code,dept_name,cdate,udate,cur_todo_user,"
                + "cur_node_name,cur_node_sname", "cur_node_id,bend,bdel");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Bill b : st.bills) {
            if (b.bdel != 0 || !b.orgId.equals(OaBaseProcs.orgOf(c, in))) continue;
            if (menu.isEmpty() && !b.cuId.equals(user) && b.tasks.stream().noneMatch(t -> t.userId.equals(user))) continue;
            Map<String, Object> r = new HashMap<>();
            OaBaseProcs.billColumns(st, b, r);
            r.put("flow_id", b.sfvId);
            r.put("secret_name", b.secretName);
            StringBuilder todo = new StringBuilder();
            for (State.Task t : b.tasks) if (t.state == 0) todo.append(todo.length() > 0 ? "," : "").append(userName(st, t.userId));
            r.put("cur_todo_user", todo.toString());
            rows.add(r);
        }
        page(cur, rows, in, "cdate", out);
    }

    private static void trace(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        State.Bill b = st.bill(in.get("in_bill_id"));
        Cursor cur = cursor("node_name,cdate,udate,dept_id,dept_code,dept_name,done_uid,done_ucode,done_uname,state_name,tip,opinion",
                "id,pid,opid,node_id,state,cur_node_ntype,mult");
        if (b != null) {
            String pid = "0";
            for (State.Task t : b.tasks) {
                State.User u = st.user(t.userId);
                State.Dept d = st.dept(t.deptId);
                Map<String, Object> r = cur.row();
                r.put("id", Procs.parse(t.taskId, 0));
                r.put("pid", Procs.parse(pid, 0));
                r.put("node_id", Procs.parse(t.nodeId, 0));
                r.put("node_name", t.nodeName);
                r.put("cdate", t.cdate);
                r.put("udate", nz(t.udate));
                r.put("dept_id", t.deptId);
                r.put("dept_code", d == null ? "" : d.code);
                r.put("dept_name", d == null ? "" : d.name);
                r.put("done_uid", t.userId);
                r.put("done_ucode", u == null ? "" : u.code);
                r.put("done_uname", u == null ? "" : u.name);
                r.put("state", t.state == 1 ? 0 : 1);
                r.put("state_name", t.state == 1 ? "已办" : "待办");
                r.put("tip", "");
                r.put("opinion", nz(t.opinion));
                pid = t.taskId;
            }
        }
        out.page(cur, cur.size());
    }

    private static void curTasks(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        Cursor cur = cursor("bill_title,cur_node_sname,recv_uname", "");
        if (b != null && b.bdel == 0) {
            for (State.Task t : b.tasks) {
                if (t.state != 0) continue;
                Map<String, Object> r = cur.row();
                r.put("bill_title", b.title);
                r.put("cur_node_sname", t.nodeName);
                r.put("recv_uname", userName(c.state, t.userId));
            }
        }
        out.page(cur, cur.size());
    }

    /** Urge: a call about the bill to each of its current handlers. */
    private static void urge(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null || OaBaseProcs.openTask(b) == null) {
            out.fail("该文件当前没有待办人，不能催办");
            return;
        }
        Call call = newCall(c, in);
        call.billId = b.billId;
        call.flowCode = nz(in.get("in_flow_code"));
        call.remark = nz(in.get("in_title"));
        for (State.Task t : b.tasks) {
            if (t.state != 0) continue;
            Recv r = new Recv();
            r.userId = t.userId;
            r.deptId = t.deptId;
            call.recvs.add(r);
        }
        out.ok();
    }

    // ---- queries by type ----

    private static void bills(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String user = in.get("in_user_id");
        boolean manage = "1".equals(in.get("in_bright"));
        Cursor cur = cursor("id,bill_id,title,zh,cu_id,cu_code,cu_name,dept_id,dept_code,dept_name,type_id,type_code,type_name,"
                + "secret_id,secret_code,secret_name,exigence_id,exigence_code,exigence_name,cdate,cur_node_sname,cur_todo_user,hold9,"
                + "flow_code,flow_name,to_zh,to_date,from_dept,from_zh,topic", "bend,cur_node_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Bill b : st.bills) {
            if (b.bdel != 0 || !b.orgId.equals(OaBaseProcs.orgOf(c, in)) || !b.flowCode.equals(in.get("in_flow_code"))) continue;
            if (!manage && !b.cuId.equals(user) && b.tasks.stream().noneMatch(t -> t.userId.equals(user))) continue;
            Map<String, Object> r = new HashMap<>();
            OaBaseProcs.billColumns(st, b, r);
            r.put("id", b.billId);
            r.put("secret_name", b.secretName);
            State.Task open = OaBaseProcs.openTask(b);
            r.put("cur_node_sname", open == null ? "" : open.nodeName);
            r.put("cur_todo_user", open == null ? "" : userName(st, open.userId));
            rows.add(r);
        }
        page(cur, rows, in, "cdate", out);
    }

    /** Info documents of one flow; with in_bold 1 also the old system's ones of in_old_flow_code (bold 1). */
    private static void infos(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String user = in.get("in_user_id");
        Cursor cur = cursor("id,type_id,type_code,type_name,title,cu_id,cu_code,cu_name,dept_id,dept_code,dept_name,secret_id,secret_code,"
                + "secret_name,exigence_id,exigence_code,exigence_name,cdate,cur_node_sname,cur_todo_user,hold9", "bend,cur_node_id,bold,rn");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Bill b : st.bills) {
            if (b.bdel != 0 || !b.orgId.equals(OaBaseProcs.orgOf(c, in)) || !b.flowCode.equals(in.get("in_flow_code"))) continue;
            if (!"1".equals(in.get("in_bright")) && !b.cuId.equals(user) && b.tasks.stream().noneMatch(t -> t.userId.equals(user))) continue;
            Map<String, Object> r = new HashMap<>();
            OaBaseProcs.billColumns(st, b, r);
            r.put("id", b.billId);
            r.put("secret_name", b.secretName);
            State.Task open = OaBaseProcs.openTask(b);
            r.put("cur_todo_user", open == null ? "" : userName(st, open.userId));
            r.put("bold", 0);
            rows.add(r);
        }
        if ("1".equals(in.get("in_bold"))) {
            for (History h : data(st).history) {
                if (!h.flowCode.equals(in.get("in_old_flow_code")) || !h.orgId.equals(OaBaseProcs.orgOf(c, in))) continue;
                Map<String, Object> r = histColumns(h);
                r.put("bold", 1);
                r.put("bend", 1);
                rows.add(r);
            }
        }
        page(cur, rows, in, "cdate", out);
    }

    private static void eles(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = cursor("id,code,name,remark,pid", "level_num,idx,is_leaf");
        for (Ele e : data(c.state).eles) {
            if (!e.ele.equals(in.get("in_ele_code"))) continue;
            Map<String, Object> r = cur.row();
            r.put("id", e.id);
            r.put("code", e.code);
            r.put("name", e.name);
            r.put("pid", "0");
            r.put("level_num", 1);
            r.put("idx", cur.size());
            r.put("is_leaf", 1);
        }
        out.page(cur, cur.size());
    }

    // ---- net calls ----

    private static Call newCall(MboApi.Call c, Map<String, String> in) {
        Call call = new Call();
        call.id = c.state.nextId();
        call.userId = in.get("in_user_id");
        call.deptId = in.get("in_dept_id");
        call.cdate = State.now();
        call.content = nz(in.get("in_content"));
        call.sms = Procs.parse(in.get("in_bsms"), 0);
        data(c.state).calls.add(call);
        return call;
    }

    /** Calls the user received (in_brecv 1) or sent, unread (in_bread 0) or read. */
    private static void loadCall(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String user = in.get("in_user_id");
        boolean recv = !"0".equals(in.get("in_brecv"));
        int read = Procs.parse(in.get("in_bread"), 0);
        Cursor cur = cursor("id,user_id,user_name,dept_id,dept_name,cdate,content,file_id_all,file_name_all", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Call call : data(st).calls) {
            Recv mine = null;
            for (Recv r : call.recvs) if (r.userId.equals(user)) mine = r;
            if (recv ? mine == null || mine.read != read : !call.userId.equals(user)) continue;
            Map<String, Object> r = new HashMap<>();
            r.put("id", call.id);
            r.put("user_id", call.userId);
            r.put("user_name", userName(st, call.userId));
            r.put("dept_id", call.deptId);
            r.put("dept_name", deptName(st, call.deptId));
            r.put("cdate", call.cdate);
            r.put("content", call.content);
            StringBuilder names = new StringBuilder();
            for (String id : call.files.split(",")) {
                State.StoredFile f = st.file(id);
                if (f != null) names.append(names.length() > 0 ? "," : "").append(f.name);
            }
            r.put("file_id_all", call.files);
            r.put("file_name_all", names.toString());
            rows.add(r);
        }
        page(cur, rows, in, "cdate", out);
    }

    private static void callRead(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        for (Call call : data(c.state).calls) {
            if (!call.id.equals(in.get("in_id"))) continue;
            for (Recv r : call.recvs) {
                if (r.userId.equals(in.get("in_user_id"))) {
                    r.read = 1;
                    r.rdate = State.now();
                    out.ok();
                    return;
                }
            }
        }
        out.fail("寻呼不存在");
    }

    private static void createCall(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        List<Recv> recvs = new ArrayList<>();
        for (String s : nz(in.get("in_recvs")).split(",")) {
            String[] du = s.split("\\|", -1);
            if (du.length != 2 || c.state.user(du[1]) == null) continue;
            Recv r = new Recv();
            r.deptId = du[0];
            r.userId = du[1];
            recvs.add(r);
        }
        if (recvs.isEmpty()) {
            out.fail("请选择接收人");
            return;
        }
        if (nz(in.get("in_content")).trim().isEmpty()) {
            out.fail("寻呼内容不能为空");
            return;
        }
        for (String id : nz(in.get("in_files")).split(",")) {
            if (!id.isEmpty() && c.state.file(id) == null) {
                out.fail("附件不存在");
                return;
            }
        }
        Call call = newCall(c, in);
        call.remark = nz(in.get("in_remark"));
        call.files = nz(in.get("in_files"));
        call.recvs.addAll(recvs);
        for (String s : nz(in.get("in_sms_recvs")).split(",")) {
            String user = s.substring(s.indexOf('|') + 1);
            if (call.sms == 1 && recvs.stream().anyMatch(r -> r.userId.equals(user))) call.smsUsers.add(user);
        }
        out.ok();
    }

    // ---- important work ----

    private static void impts(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        Cursor cur = cursor("id,cdate,title,zh,from_time,cu_id,cu_code,cu_name,dept_id,dept_code,dept_name,type_id,type_code,type_name,"
                + "small_type_name", "bend");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Impt i : data(st).impts) {
            if (!i.orgId.equals(OaBaseProcs.orgOf(c, in))) continue;
            Map<String, Object> r = new HashMap<>();
            r.put("id", i.id);
            r.put("cdate", i.cdate);
            r.put("title", i.title);
            r.put("zh", i.zh);
            r.put("cu_id", i.cuId);
            r.put("cu_name", userName(st, i.cuId));
            r.put("dept_id", i.deptId);
            r.put("dept_name", deptName(st, i.deptId));
            r.put("type_code", i.typeCode);
            r.put("type_name", i.typeName);
            r.put("small_type_name", i.smallTypeName);
            r.put("from_time", i.fromTime);
            r.put("bend", i.bend);
            rows.add(r);
        }
        page(cur, rows, in, "cdate", out);
    }

    /** 14 OUT values: code, message, six counts, six cursors (items, -, details, detail depts, files, -). */
    private static void imptDetail(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Impt imp = null;
        for (Impt i : data(c.state).impts) if (i.id.equals(in.get("in_bill_id"))) imp = i;
        if (imp == null) {
            out.fail("重点工作不存在");
            return;
        }
        Cursor items = cursor("id,title,remark,deadline,cdate,m_dept_id,m_dept_code,a_leader,m_leader,zh,m_user_id,m_user_code,"
                + "m_user_name,m_dept_name", "score,idx,cycle_task,cycle_task_end");
        Cursor details = cursor("id,item_id,a_dept,a_user,deadline,reply,cdate,title", "");
        Cursor depts = cursor("id,item_detail_id,d_user_id,d_user_code,d_user_name,d_dept_name,d_dept_id,d_dept_code,reply,udate,"
                + "reply_bill,reply_state", "idx");
        Cursor files = cursor("id,doc_id,doc_type,file_id,file_name,md5sum,cdate,file_url,dir_id,dir_name",
                "type,idx,bsign,file_size,linknum,dir_enable");
        for (ImpItem it : imp.items) {
            Map<String, Object> r = items.row();
            r.put("id", it.id);
            r.put("title", it.title);
            r.put("score", it.score);
            r.put("deadline", it.deadline);
            r.put("cdate", imp.cdate);
            r.put("idx", items.size());
            r.put("zh", imp.zh);
            r.put("m_dept_name", it.mDept);
            r.put("m_user_name", it.mUser);
            r.put("a_leader", it.aLeader);
            r.put("m_leader", it.mLeader);
            for (ImpDetail d : it.details) {
                Map<String, Object> dr = details.row();
                dr.put("id", d.id);
                dr.put("item_id", it.id);
                dr.put("title", d.title);
                dr.put("a_dept", d.aDept);
                dr.put("a_user", d.aUser);
                dr.put("deadline", d.deadline);
                dr.put("reply", d.reply);
                for (ImpDept p : d.depts) {
                    Map<String, Object> pr = depts.row();
                    pr.put("id", p.id);
                    pr.put("item_detail_id", d.id);
                    pr.put("d_user_name", p.user);
                    pr.put("d_dept_name", p.dept);
                    pr.put("reply", p.reply);
                    pr.put("reply_state", p.state);
                    pr.put("udate", State.relative(p.udate));
                    pr.put("idx", depts.size());
                }
            }
        }
        Cursor none = cursor("id", "");
        out.ok().count(items.size()).count(0).count(details.size()).count(depts.size()).count(files.size()).count(0)
                .cursor(items).cursor(none).cursor(details).cursor(depts).cursor(files).cursor(none);
    }

    // ---- history ----

    private static History hist(State st, String id) {
        for (History h : data(st).history) if (h.id.equals(id)) return h;
        return null;
    }

    private static Map<String, Object> histColumns(History h) {
        Map<String, Object> r = new HashMap<>();
        r.put("id", h.id);
        r.put("title", h.title);
        r.put("zh", h.zh);
        r.put("cu_name", h.cuName);
        r.put("dept_name", h.deptName);
        r.put("cdate", h.cdate);
        r.put("topic", h.topic);
        r.put("from_dept", h.fromDept);
        r.put("to_date", h.toDate);
        r.put("exigence_name", "");
        return r;
    }

    private static void history(MboApi.Call c, Map<String, String> in, Procs.Out out, String flow) {
        Cursor cur = cursor("id,zh,type_id,type_code,type_name,title,cu_id,cu_code,cu_name,dept_id,dept_code,dept_name,secret_id,"
                + "secret_code,secret_name,exigence_id,exigence_code,exigence_name,cdate,topic,to_zh,from_dept,from_zh,to_date", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (History h : data(c.state).history) {
            if (h.flowCode.equals(flow) && h.orgId.equals(c.session.orgId)) rows.add(histColumns(h));
        }
        page(cur, rows, in, "IOA_Accept".equals(flow) ? "to_date" : "cdate", out);
    }

    private static void historyInfo(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        History h = hist(c.state, in.get("in_bill_id"));
        if (h == null) {
            out.fail("文件不存在");
            return;
        }
        Map<String, Object> cols = histColumns(h);
        Cursor cur = cursor("TITLE,ZH,CU_NAME,DEPT_NAME,EXIGENCE_NAME,CDATE,TYPE_CODE,ARCHIVESID", "");
        Map<String, Object> r = cur.row();
        for (String[] col : cur.cols) r.put(col[0], cols.get(col[0].toLowerCase()));
        r.put("TYPE_CODE", h.flowCode);
        r.put("ARCHIVESID", h.id);
        out.ok().cursor(cur);
    }

    private static void historyFiles(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        History h = hist(c.state, in.get("in_bill_id"));
        Cursor cur = cursor("id,file_id,file_name,md5sum,cdate,file_url,dir_id,dir_name", "type,filesize");
        if (h != null) {
            for (HisFile f : h.files) {
                Map<String, Object> r = cur.row();
                r.put("id", h.id + "-" + cur.size());
                r.put("type", cur.size() == 1 ? 1 : 2);
                r.put("file_name", f.name);
                r.put("file_url", f.url);
                r.put("dir_name", f.dir);
                r.put("cdate", h.cdate);
            }
        }
        out.page(cur, cur.size());
    }

    private static HisFile hisFile(State st, Map<String, String> p) {
        for (History h : data(st).history) {
            for (HisFile f : h.files) if (f.url.equals(p.get("fileUrl")) && f.dir.equals(p.get("fileDir"))) return f;
        }
        return null;
    }

    /** An old system's file: its bytes are made from its path (the old file store is not kept). */
    private static byte[] hisBytes(HisFile f) {
        return ("old:" + f.dir + "/" + f.url).getBytes(StandardCharsets.UTF_8);
    }

    static void mount(MboApi api) {
        api.register("checkHistoryFiles", MboApi.Enc.AES, c -> {
            HisFile f = hisFile(c.state, c.params);
            if (f == null) return MboApi.Reply.fail("500", "文件不存在");
            Map<String, String> m = new HashMap<>();
            m.put("fileName", f.name);
            m.put("size", String.valueOf(hisBytes(f).length));
            m.put("md5", Crypto.md5Hex(hisBytes(f)));
            m.put("maxCache", "4096");
            return MboApi.Reply.ok(m);
        });
        api.register("downloadHistoryFile", MboApi.Enc.AES, c -> {
            HisFile f = hisFile(c.state, c.params);
            if (f == null) return MboApi.Reply.status(404);
            boolean enc = "1".equals(c.state.conf(c.session.orgId, "mbo_file_encrypt"));
            return MboApi.Reply.raw(enc ? Crypto.aes(javax.crypto.Cipher.ENCRYPT_MODE, c.session.aesKey, hisBytes(f)) : hisBytes(f));
        });
    }

    private static void historyTrace(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        History h = hist(c.state, in.get("in_bill_id"));
        Cursor cur = cursor("cur_node_name,done_uname,opinion,udate,cdate,recv_dept_name", "state");
        if (h != null) {
            for (HisStep s : h.trace) {
                Map<String, Object> r = cur.row();
                r.put("cur_node_name", s.node);
                r.put("done_uname", s.uname);
                r.put("opinion", s.opinion);
                r.put("udate", s.udate);
                r.put("cdate", s.cdate);
                r.put("recv_dept_name", s.dept);
                r.put("state", s.state);
            }
        }
        out.page(cur, cur.size());
    }
}
