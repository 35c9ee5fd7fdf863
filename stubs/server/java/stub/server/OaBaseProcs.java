// Stand-in server for the app's OA back end: the procedures that login and the main tabs run (flow types, user
// settings and phrases, system settings, audit log, contacts, to-do and done lists).
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.server.Procs.Cursor;

final class OaBaseProcs {

    static void register(Procs p) {
        p.proc("PKG_INFO", "LOADFLOWINFO", OaBaseProcs::infoTypes);
        p.proc("PKG_OLD", "LOADFLOWINFO", OaBaseProcs::historyInfoTypes);
        p.proc("PKG_USER", "LOADUSERCONFIGBYK", OaBaseProcs::userConfig);
        p.proc("PKG_USER", "PHRASEMNG", OaBaseProcs::phraseMng);
        p.func("PKG_SYS", "GETCONF", OaBaseProcs::getConf);
        p.proc("PKG_SYS", "UPDATEUPLOG", OaBaseProcs::updateUpLog);
        p.proc("PKG_LOG", "ADDLOG", OaBaseProcs::addLog);
        p.proc("PKG_USER", "LOADDEPTUSERWSQL", (c, in, out) -> users(c, in, out, false));
        p.proc("PKG_USER", "LOADDEPTUSERWSQLBYMENUSCODE", (c, in, out) -> users(c, in, out, true));
        p.proc("PKG_DOC", "LOADUNDOWORK", OaBaseProcs::undoWork);
        p.proc("PKG_DOC", "LOADDONEWORK", OaBaseProcs::doneWork);
    }

    static String orgOf(MboApi.Call c, Map<String, String> in) {
        String org = in.get("in_org_id");
        return org == null || org.isEmpty() ? c.session.orgId : org;
    }

    private static void infoTypes(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        String org = orgOf(c, in);
        List<State.InfoType> list = new ArrayList<>();
        for (State.InfoType t : c.state.infoTypes) if (t.orgId == null || t.orgId.equals(org)) list.add(t);
        list.sort(Comparator.comparingInt(t -> t.idx));
        Cursor cur = new Cursor().text("id", "name", "code", "rcid", "remark", "table_name").num("idx");
        for (State.InfoType t : list) {
            Map<String, Object> r = cur.row();
            r.put("id", t.id);
            r.put("name", t.name);
            r.put("code", t.code);
            r.put("rcid", t.rcid);
            r.put("remark", t.remark);
            r.put("table_name", t.table_name);
            r.put("idx", t.idx);
        }
        out.page(cur, cur.size());
    }

    private static void historyInfoTypes(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("flow_code", "flow_name");
        for (State.HistoryInfoType t : c.state.historyInfoTypes) {
            Map<String, Object> r = cur.row();
            r.put("flow_code", t.flow_code);
            r.put("flow_name", t.flow_name);
        }
        out.page(cur, cur.size());
    }

    /** A user's rows for key in_k; keys with no own row fall back to the rows of user "*" (everyone's default). */
    static List<State.UserConf> userConf(State st, String userId, String k) {
        List<State.UserConf> own = new ArrayList<>(), def = new ArrayList<>();
        for (State.UserConf u : st.userConf) {
            if (!u.k.equals(k)) continue;
            if (u.userId.equals(userId)) own.add(u);
            else if ("*".equals(u.userId)) def.add(u);
        }
        List<State.UserConf> list = own.isEmpty() ? def : own;
        list.sort(Comparator.comparingInt(u -> u.idx));
        return list;
    }

    private static void userConfig(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "k", "v", "remark").num("idx");
        for (State.UserConf u : userConf(c.state, in.get("in_user_id"), in.get("in_k"))) {
            Map<String, Object> r = cur.row();
            r.put("id", u.id);
            r.put("k", u.k);
            r.put("v", u.v);
            r.put("remark", u.remark);
            r.put("idx", u.idx);
        }
        out.page(cur, cur.size());
    }

    /** Common phrases: in_opt 1 add, 2 change, 3 delete (only the user's own rows). */
    private static void phraseMng(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String userId = in.get("in_user_id");
        String opt = in.get("in_opt");
        if ("1".equals(opt)) {
            if (in.getOrDefault("in_name", "").trim().isEmpty()) {
                out.fail("常用语不能为空");
                return;
            }
            if (userConf(st, userId, "phrase").stream().noneMatch(u -> u.userId.equals(userId))) {
                // the first own phrase: the defaults become the user's own list
                for (State.UserConf d : userConf(st, userId, "phrase")) {
                    State.UserConf copy = new State.UserConf();
                    copy.id = st.nextId();
                    copy.userId = userId;
                    copy.k = "phrase";
                    copy.v = d.v;
                    copy.idx = d.idx;
                    copy.remark = d.remark;
                    st.userConf.add(copy);
                }
            }
            State.UserConf u = new State.UserConf();
            u.id = st.nextId();
            u.userId = userId;
            u.k = "phrase";
            u.v = in.get("in_name");
            u.idx = Procs.parse(in.getOrDefault("in_idx", "0"), 0);
            u.remark = in.getOrDefault("in_remark", "");
            st.userConf.add(u);
            out.ok();
            return;
        }
        State.UserConf row = null;
        for (State.UserConf u : st.userConf) {
            if (u.id.equals(in.get("in_id")) && u.k.equals("phrase") && u.userId.equals(userId)) row = u;
        }
        if (row == null) {
            out.fail("常用语不存在");
        } else if ("2".equals(opt)) {
            row.v = in.get("in_name");
            row.idx = Procs.parse(in.getOrDefault("in_idx", String.valueOf(row.idx)), row.idx);
            row.remark = in.getOrDefault("in_remark", row.remark);
            out.ok();
        } else if ("3".equals(opt)) {
            st.userConf.remove(row);
            out.ok();
        } else {
            out.fail("操作类型错误");
        }
    }

    private static void getConf(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        String v = c.state.conf(orgOf(c, in), in.get("in_k"));
        out.str(v == null ? "" : v);
    }

    private static void updateUpLog(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        for (State.UserConf u : c.state.userConf) {
            if (u.id.equals(in.get("in_id")) && u.userId.equals(in.get("in_user_id"))) {
                u.v = in.get("in_v");
                out.ok();
                return;
            }
        }
        out.fail("记录不存在");
    }

    private static void addLog(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.LogEntry e = new State.LogEntry();
        e.userId = in.get("in_user_id");
        e.code = in.get("in_code");
        e.content = in.get("in_cont1");
        e.params = in;
        c.state.log.add(e);
        out.ok();
    }

    /** Contacts: one row per user and department of the organisation; by menu code, all of it only for holders of that menu. */
    private static void users(MboApi.Call c, Map<String, String> in, Procs.Out out, boolean byMenu) {
        State st = c.state;
        String org = orgOf(c, in);
        State.User me = st.user(c.session.userId);
        boolean all = !byMenu || me.menus.contains(in.get("in_menu_scode"));
        Cursor cur = new Cursor().text("user_id", "user_code", "user_name", "tel", "pwd", "dept_id", "dept_code", "dept_name",
                "dept_name_all", "remark", "pid", "type_id", "type_name", "pos_id", "pos_code", "pos_name", "email", "office_tel",
                "other_tel", "last_ip").num("level_num", "is_leaf", "dept_idx", "flag", "user_dept_idx", "leader");
        for (State.User u : st.users) {
            if (!u.orgId.equals(org)) continue;
            for (State.UserDept ud : u.depts) {
                State.Dept d = st.dept(ud.deptId);
                if (d == null || (!all && !ud.deptId.equals(c.session.deptId))) continue;
                Map<String, Object> r = cur.row();
                r.put("user_id", u.id);
                r.put("user_code", u.code);
                r.put("user_name", u.name);
                r.put("tel", u.tel);
                r.put("pwd", "");
                r.put("dept_id", d.id);
                r.put("dept_code", d.code);
                r.put("dept_name", d.name);
                r.put("dept_name_all", d.nameAll);
                r.put("remark", d.remark);
                r.put("pid", d.pid);
                r.put("type_id", u.typeId);
                r.put("type_name", u.typeName);
                r.put("pos_id", ud.posId);
                r.put("pos_code", ud.posCode);
                r.put("pos_name", ud.posName);
                r.put("email", u.email);
                r.put("office_tel", u.officeTel);
                r.put("other_tel", u.otherTel);
                r.put("last_ip", "");
                r.put("level_num", d.levelNum);
                r.put("is_leaf", d.isLeaf);
                r.put("dept_idx", d.idx);
                r.put("flag", u.flag);
                r.put("user_dept_idx", ud.idx);
                r.put("leader", u.leader);
            }
        }
        cur.rows.sort(Comparator.comparingInt((Map<String, Object> r) -> (Integer) r.get("dept_idx"))
                .thenComparingInt(r -> (Integer) r.get("user_dept_idx")));
        out.page(cur, cur.size());
    }

    /** The task of a bill that is open now (state 0), the bill's current step; null when none is open. */
    static State.Task openTask(State.Bill b) {
        for (State.Task t : b.tasks) if (t.state == 0) return t;
        return null;
    }

    /** Columns a bill and one of its tasks give to the OA list entities (OAWork, OADoneWork and kin). */
    static void billColumns(State st, State.Bill b, Map<String, Object> r) {
        State.User cu = st.user(b.cuId);
        State.Dept d = st.dept(b.deptId);
        r.put("bill_id", b.billId);
        r.put("title", b.title);
        r.put("zh", AccountApi.nz(b.zh));
        r.put("cu_id", b.cuId);
        r.put("cu_code", cu == null ? "" : cu.code);
        r.put("cu_name", cu == null ? "" : cu.name);
        r.put("dept_id", b.deptId);
        r.put("dept_code", d == null ? "" : d.code);
        r.put("dept_name", d == null ? "" : d.name);
        r.put("exigence_id", b.exigenceId);
        r.put("exigence_code", b.exigenceCode);
        r.put("exigence_name", b.exigenceName);
        r.put("flow_code", b.flowCode);
        r.put("flow_name", b.flowName);
        r.put("type_id", AccountApi.nz(b.typeId));
        r.put("type_code", AccountApi.nz(b.typeCode));
        r.put("type_name", AccountApi.nz(b.typeName));
        r.put("hold9", b.hold9);
        r.put("cdate", b.cdate);
        r.put("udate", AccountApi.nz(b.udate));
        r.put("sfv_id", b.sfvId);
        r.put("bend", b.bend);
        r.put("bdel", b.bdel);
        State.Task open = openTask(b);
        r.put("cur_node_id", open == null ? 0 : Procs.parse(open.nodeId, 0));
        r.put("cur_node_name", open == null ? (b.bend == 1 ? "已办结" : "") : open.nodeName);
        r.put("cur_node_sname", open == null ? "" : AccountApi.nz(open.nodeSname));
    }

    private static boolean inOrg(State.Bill b, String org) {
        return b.bdel == 0 && (org == null || org.equals(b.orgId));
    }

    private static void undoWork(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String user = in.get("in_user_id");
        String org = orgOf(c, in);
        Where where = new Where(in.get("in_wsql"));
        Cursor cur = new Cursor().text("bill_id", "title", "cu_id", "cu_code", "cu_name", "dept_id", "dept_code", "dept_name",
                "exigence_id", "exigence_code", "exigence_name", "limit_time", "bdate", "edate", "left_time", "cur_node_name",
                "flow_code", "flow_name", "p_opt_code", "type_id", "type_code", "type_name", "hold9")
                .num("task_id", "bovertime", "cur_node_id", "mustOpinion");
        for (State.Bill b : st.bills) {
            if (!inOrg(b, org)) continue;
            for (State.Task t : b.tasks) {
                if (t.state != 0 || !t.userId.equals(user)) continue;
                Map<String, Object> r = new java.util.HashMap<>();
                billColumns(st, b, r);
                r.put("task_id", Procs.parse(t.taskId, 0));
                r.put("cur_node_id", Procs.parse(t.nodeId, 0));
                r.put("cur_node_name", t.nodeName);
                r.put("p_opt_code", t.pOptCode);
                r.put("limit_time", t.limitTime);
                r.put("bdate", t.cdate);
                r.put("edate", t.limitTime);
                r.put("left_time", "");
                boolean over = !t.limitTime.isEmpty() && t.limitTime.compareTo(State.now()) < 0;
                r.put("bovertime", over ? 1 : 0);
                r.put("mustOpinion", 0);
                if (where.test(r)) cur.rows.add(r);
            }
        }
        cur.rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("bdate")).reversed());
        int total = cur.paginate(in.get("in_page_num"), in.get("in_page_size"));
        out.page(cur, total);
    }

    private static void doneWork(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        String user = in.get("in_user_id");
        String org = orgOf(c, in);
        Where where = new Where(in.get("in_wsql"));
        Cursor cur = new Cursor().text("bill_id", "sfv_id", "flow_id", "flow_code", "flow_name", "type_id", "type_code", "type_name",
                "exigence_id", "exigence_code", "exigence_name", "title", "zh", "cu_id", "cu_code", "cu_name", "dept_id",
                "dept_code", "dept_name", "cdate", "udate", "cur_node_name", "cur_node_sname", "cudate")
                .num("cur_node_id", "bend", "bdel", "rn");
        for (State.Bill b : st.bills) {
            if (!inOrg(b, org)) continue;
            String last = null;
            for (State.Task t : b.tasks) {
                if (t.state == 1 && t.userId.equals(user) && (last == null || t.udate.compareTo(last) > 0)) last = t.udate;
            }
            if (last == null) continue;
            Map<String, Object> r = new java.util.HashMap<>();
            billColumns(st, b, r);
            r.put("flow_id", b.sfvId);
            r.put("cudate", last);
            if (where.test(r)) cur.rows.add(r);
        }
        cur.rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("cudate")).reversed());
        int total = cur.paginate(in.get("in_page_num"), in.get("in_page_size"));
        for (int i = 0; i < cur.rows.size(); i++) cur.rows.get(i).put("rn", i + 1);
        out.page(cur, total);
    }
}
