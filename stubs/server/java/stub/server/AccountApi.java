// Stand-in server for the app's OA back end: organisations, phone binding and its review, login, sessions, password,
// version check, heartbeat, the More menu and log reports (OA service and its platform twin).
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.MboApi.Call;
import stub.server.MboApi.Enc;
import stub.server.MboApi.Reply;

final class AccountApi {
    /** Phones one user may have bound at a time (the app's PHONE_LIMIT). */
    static final int PHONE_LIMIT = 10;

    static void mount(MboApi api) {
        boolean pt = api.isPlatform();
        if (!pt) {
            api.register("getOrgList", Enc.PLAIN, AccountApi::orgList);
            api.register("getCurUserDeptList", Enc.RSA, AccountApi::deptList);
            api.register("loginByWWPT", Enc.RSA, AccountApi::loginByPlatform);
            api.register("moreReportByUserId", Enc.AES, AccountApi::more);
            api.register("heartBeat", Enc.AES, AccountApi::heartBeat);
            api.register("getLastVersion", Enc.AES, AccountApi::lastVersion);
            api.register("getVersionList", Enc.AES, AccountApi::versionList);
            api.register("uploadLog", Enc.AES, AccountApi::uploadLog);
        } else {
            api.register("getUserRelation", Enc.AES, AccountApi::relation);
        }
        api.register("bind", Enc.RSA, AccountApi::bind);
        api.register("login", Enc.RSA, AccountApi::login);
        api.register("autoLogin", Enc.RSA, AccountApi::autoLogin);
        api.register("logOut", Enc.AES, AccountApi::logOut);
        api.register("updateUserPwd", Enc.AES, AccountApi::changePwd);
        api.register("auditBindList", Enc.AES, AccountApi::auditList);
        api.register("auditBind", Enc.AES, AccountApi::audit);
        api.register("getUserBindList", Enc.AES, AccountApi::userBindList);
        api.register("getUserLastLoginList", Enc.AES, AccountApi::lastLogins);
    }

    private static Reply orgList(Call c) {
        List<State.Org> list = new ArrayList<>();
        for (State.Org o : c.state.orgs) if (!"1".equals(o.bdel)) list.add(o);
        list.sort(Comparator.comparingInt(o -> Procs.parse(o.idx, 0)));
        return Reply.ok(list);
    }

    private static Reply bind(Call c) {
        State st = c.state;
        String pk = c.p("pk");
        if (pk.isEmpty()) return Reply.status(400);
        State.User u = st.userByCode(c.platform ? null : c.p("orgId"), c.p("userCode"));
        if (u == null || !u.pwd.equals(c.p("userPwd"))) return Reply.fail("500", "用户名或密码错误").to(pk);
        String imei = c.p("imei");
        State.Binding b = null;
        int bound = 0;
        for (State.Binding x : st.bindings) {
            if (!x.userId.equals(u.id) || x.platform != c.platform) continue;
            if ("1".equals(x.status)) bound++;
            if (State.eq(x.imei, imei) && ("0".equals(x.status) || "1".equals(x.status))) b = x;
        }
        if (b == null) {
            if (bound >= PHONE_LIMIT) return Reply.fail("500", "绑定的手机数量已达上限").to(pk);
            b = new State.Binding();
            b.id = st.nextId();
            b.userId = u.id;
            b.imei = imei;
            b.platform = c.platform;
            b.cdate = State.now();
            b.status = st.bindAutoFirst && bound == 0 ? "1" : "0";
            st.bindings.add(b);
        }
        b.pk = pk;
        b.imsi = c.p("imsi");
        b.telNum = c.p("telNum");
        b.telModel = c.p("telModel");
        b.telAndroid = c.p("telAndroid");
        b.telBrand = c.p("telBrand");
        b.telManufacturer = c.p("telManufacturer");
        b.telVersion = c.p("telVersion");
        b.udate = State.now();
        Map<String, String> info = new LinkedHashMap<>();
        info.put("userId", u.id);
        info.put("userLoginCode", u.code);
        info.put("userName", u.name);
        info.put("userCode", c.platform ? u.code : u.realCode); // the platform knows the user by the login code
        info.put("orgId", u.orgId);
        if ("1".equals(b.status)) return Reply.ok("绑定成功", info).to(pk);
        Reply r = Reply.ok("绑定申请已提交，请等待管理员审核", info).to(pk);
        r.code = "201";
        return r;
    }

    /** The bound phone of a login-family request, or the reply to send when there is none. */
    private static Object boundPhone(Call c, State.User u) {
        if (u == null) return Reply.status(999);
        State.Binding b = c.state.binding(u.id, c.p("imei"), c.platform, "1");
        if (b != null) return b;
        State.Binding waiting = c.state.binding(u.id, c.p("imei"), c.platform, "0");
        if (waiting != null) return Reply.fail("500", "设备绑定申请正在审核中，请等待管理员审核").to(waiting.pk);
        return Reply.status(999);
    }

    private static Reply deptList(Call c) {
        State st = c.state;
        State.User u = st.user(c.p("userId"));
        if (u != null && !u.code.equals(c.p("code"))) u = null;
        Object bp = boundPhone(c, u);
        if (bp instanceof Reply) return (Reply) bp;
        State.Binding b = (State.Binding) bp;
        List<Map<String, String>> list = new ArrayList<>();
        List<Map<String, String>> select = new ArrayList<>();
        List<State.UserDept> uds = new ArrayList<>(u.depts);
        uds.sort(Comparator.comparingInt(x -> x.idx));
        for (State.UserDept ud : uds) {
            State.Dept d = st.dept(ud.deptId);
            if (d == null) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("USER_DEPT_IDX", String.valueOf(ud.idx));
            m.put("DEPT_SEL_DEF", ud.def);
            m.put("USER_ID", u.id);
            m.put("DEPT_IDX", String.valueOf(d.idx));
            m.put("POS_ID", nz(ud.posId));
            m.put("POS_CODE", nz(ud.posCode));
            m.put("POS_NAME", nz(ud.posName));
            m.put("USER_CODE", u.code);
            m.put("USER_NAME", u.name);
            m.put("EMAIL", nz(u.email));
            m.put("OFFICE_TEL", nz(u.officeTel));
            m.put("OTHER_TEL", nz(u.otherTel));
            m.put("TEL", nz(u.tel));
            m.put("TYPE_ID", nz(u.typeId));
            m.put("IS_LEAF", String.valueOf(d.isLeaf));
            m.put("LEVEL_NUM", String.valueOf(d.levelNum));
            m.put("LEADER", String.valueOf(u.leader));
            m.put("FLAG", String.valueOf(u.flag));
            m.put("DEPT_CODE", d.code);
            m.put("DEPT_NAME", d.name);
            m.put("PID", nz(d.pid));
            m.put("DEPT_NAME_ALL", nz(d.nameAll));
            m.put("DEPT_ID", d.id);
            list.add(m);
            Map<String, String> s = new LinkedHashMap<>();
            s.put("id", d.id);
            s.put("text", d.name);
            s.put("selected", "1".equals(ud.def) ? "true" : "false");
            s.put("dept_sel_def", ud.def);
            s.put("flag", "1");
            select.add(s);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("select", select);
        return Reply.ok(data).to(b.pk);
    }

    private static Map<String, String> loginData(State.Session s, String prefix8) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sessionId", s.id);
        m.put("key", s.aesKey.substring(prefix8.length()));
        return m;
    }

    private static String defaultDept(State.User u) {
        for (State.UserDept ud : u.depts) if ("1".equals(ud.def)) return ud.deptId;
        return u.depts.isEmpty() ? "" : u.depts.get(0).deptId;
    }

    private static Reply login(Call c) {
        State st = c.state;
        State.User u = st.userByCode(c.platform ? null : c.p("orgId"), c.p("userCode"));
        Object bp = boundPhone(c, u);
        if (bp instanceof Reply) return (Reply) bp;
        State.Binding b = (State.Binding) bp;
        if (!u.pwd.equals(c.p("userPwd"))) return Reply.fail("500", "密码错误，请重新输入").to(b.pk);
        String dept = c.platform ? defaultDept(u) : c.p("deptId");
        if (st.userDept(u, dept) == null) return Reply.fail("500", "用户不属于所选部门").to(b.pk);
        String prefix8 = c.p("prefix8");
        State.Session s = st.openSession(u.id, dept, c.p("imei"), prefix8, b.pk, c.platform);
        return Reply.ok("登录成功", loginData(s, prefix8)).to(b.pk);
    }

    private static Reply autoLogin(Call c) {
        State st = c.state;
        State.User u = st.user(c.p("userId"));
        if (u != null && !u.code.equals(c.p("userCode"))) u = null;
        Object bp = boundPhone(c, u);
        if (bp instanceof Reply) return (Reply) bp;
        State.Binding b = (State.Binding) bp;
        State.Session old = st.session(c.sessionHeader);
        // a session that this phone closed by logging out may be taken up again (fingerprint login)
        boolean resumable = old != null && (old.active || old.loggedOut && old.imei.equals(c.p("imei")));
        if (!resumable || !old.userId.equals(u.id) || old.platform != c.platform) {
            return Reply.fail("401", "登录已失效，请重新登录").to(b.pk);
        }
        String dept = c.platform ? old.deptId : c.p("deptId");
        if (st.userDept(u, dept) == null) dept = old.deptId;
        String prefix8 = c.p("prefix8");
        State.Session s = st.openSession(u.id, dept, c.p("imei"), prefix8, b.pk, c.platform);
        return Reply.ok("登录成功", loginData(s, prefix8)).to(b.pk);
    }

    /** OA login for a user who logged in on the platform: binds the phone key for the OA side and opens a session. */
    private static Reply loginByPlatform(Call c) {
        State st = c.state;
        String pk = c.p("pk");
        State.User u = st.user(c.p("userId"));
        if (pk.isEmpty()) return Reply.status(400);
        if (u == null) return Reply.fail("500", "未找到平台关联的OA用户").to(pk);
        State.Binding pt = st.binding(u.id, c.p("imei"), true, "1");
        if (pt == null) return Reply.status(999);
        State.Binding b = st.binding(u.id, c.p("imei"), false, "1");
        String code = "200";
        if (b == null) {
            b = st.bindPhone(u.id, c.p("imei"), pk, false);
            code = "201";
        }
        b.pk = pk;
        String prefix8 = c.p("prefix8");
        String dept = defaultDept(u);
        State.Session s = st.openSession(u.id, dept, c.p("imei"), prefix8, pk, false);
        State.Org org = st.org(u.orgId);
        Map<String, String> m = new LinkedHashMap<>(loginData(s, prefix8));
        m.put("div", org == null ? "" : org.div);
        m.put("userId", u.id);
        m.put("deptId", dept);
        m.put("orgId", u.orgId);
        m.put("userName", u.name);
        m.put("userLoginCode", u.code);
        m.put("userCode", u.realCode);
        Reply r = Reply.ok("登录成功", m).to(pk);
        r.code = code;
        return r;
    }

    /** Platform: which back-end accounts belong to the platform user (each a JSON text of UserPT). */
    private static Reply relation(Call c) {
        State.User u = c.state.user(c.p("userId"));
        if (u == null || !u.id.equals(c.session.userId)) return Reply.fail("500", "用户信息不符");
        State.Org org = c.state.org(u.orgId);
        Map<String, String> oa = new LinkedHashMap<>();
        oa.put("userId", u.id);
        oa.put("userCode", u.code);
        oa.put("userType", "1");
        oa.put("userDiv", org == null ? "" : org.div);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("OA", MboApi.GSON.toJson(oa));
        m.put("FTP", MboApi.GSON.toJson(oa)); // the file transfer account is the OA one
        m.put("LSZB", CapitalApi.relation(u));
        return Reply.ok(m);
    }

    private static Reply logOut(Call c) {
        c.session.active = false;
        c.session.loggedOut = true;
        return Reply.ok("退出成功", null);
    }

    private static Reply changePwd(Call c) {
        State.User u = c.user();
        if (!u.pwd.equals(c.p("oldPwd"))) return Reply.fail("500", "原密码错误");
        if (c.p("newPwd").isEmpty()) return Reply.fail("500", "新密码不能为空");
        u.pwd = c.p("newPwd");
        return Reply.ok("密码修改成功", null);
    }

    private static Map<String, Object> bindRow(State st, State.Binding b) {
        State.User u = st.user(b.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("userId", b.userId);
        m.put("userName", u == null ? "" : u.name);
        m.put("imei", b.imei);
        m.put("imsi", nz(b.imsi));
        m.put("telNum", nz(b.telNum));
        m.put("telAndroid", nz(b.telAndroid));
        m.put("telBrand", nz(b.telBrand));
        m.put("telManufacturer", nz(b.telManufacturer));
        m.put("telModel", nz(b.telModel));
        m.put("telVersion", nz(b.telVersion));
        m.put("cdate", b.cdate);
        m.put("pk", b.pk);
        m.put("udate", b.udate);
        m.put("status", b.status);
        m.put("flag", b.platform ? "1" : "0");
        m.put("checkUserId", nz(b.checkUserId));
        m.put("checkUserName", nz(b.checkUserName));
        m.put("lastLoginTime", nz(b.lastLoginTime));
        m.put("utype", b.platform ? "PT" : "OA");
        return m;
    }

    /** Review list: phones of the reviewer's organisation in the asked status ("0" waiting, "1" bound). */
    private static Reply auditList(Call c) {
        State st = c.state;
        State.User me = c.user();
        if (!me.menus.contains("MBO_BIND_AUDIT")) return Reply.fail("500", "没有审核绑定的权限");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Binding b : st.bindings) {
            State.User u = st.user(b.userId);
            if (b.platform != c.platform || u == null || !u.orgId.equals(me.orgId) || !b.status.equals(c.p("status"))) continue;
            rows.add(bindRow(st, b));
        }
        return Reply.ok(rows);
    }

    /** status: "1" allow, "2" release, "3" refuse / ignore / delete. A user may release or delete his own phones. */
    private static Reply audit(Call c) {
        State st = c.state;
        State.User me = c.user();
        State.Binding b = st.bindingById(c.p("id"));
        if (b == null) return Reply.fail("500", "绑定记录不存在");
        String status = c.p("status");
        boolean own = b.userId.equals(me.id) && !"1".equals(status);
        if (!own && !me.menus.contains("MBO_BIND_AUDIT")) return Reply.fail("500", "没有审核绑定的权限");
        if (!status.equals("1") && !status.equals("2") && !status.equals("3")) return Reply.fail("500", "状态错误");
        b.status = status;
        b.checkUserId = me.id;
        b.checkUserName = me.name;
        b.udate = State.now();
        if (!"1".equals(status)) {
            for (State.Session s : st.sessions) {
                if (s.userId.equals(b.userId) && s.platform == b.platform && State.eq(b.imei, s.imei)) s.active = false;
            }
        }
        return Reply.ok("操作成功", null);
    }

    private static Reply userBindList(Call c) {
        State st = c.state;
        if (!c.p("userId").equals(c.session.userId)) return Reply.fail("500", "用户信息不符");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Binding b : st.bindings) {
            if (b.userId.equals(c.session.userId) && b.platform == c.platform) rows.add(bindRow(st, b));
        }
        return Reply.ok(rows);
    }

    private static Reply lastLogins(Call c) {
        List<Map<String, String>> rows = new ArrayList<>();
        List<State.LoginRecord> all = c.state.logins;
        for (int i = all.size() - 1; i >= 0 && rows.size() < 10; i--) {
            State.LoginRecord r = all.get(i);
            if (!r.userId.equals(c.p("userId")) || !State.eq(r.imei, c.p("imei"))) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("ID", r.id);
            m.put("IP", r.ip);
            m.put("LOGIN_TIME", r.time);
            rows.add(m);
        }
        return Reply.ok(rows);
    }

    private static Reply more(Call c) {
        State st = c.state;
        State.User u = st.user(c.p("userId"));
        if (u == null || !u.id.equals(c.session.userId)) return Reply.fail("500", "用户信息不符");
        List<State.MoreItem> items = new ArrayList<>();
        for (State.MoreItem m : st.more) {
            if (m.orgId != null && !m.orgId.equals(u.orgId)) continue;
            if (m.menu != null && !u.menus.contains(m.menu)) continue;
            items.add(m);
        }
        items.sort(Comparator.comparingInt(m -> Procs.parse(m.idx, 0)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.MoreItem m : items) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("text", m.text);
            r.put("type", 0);
            r.put("imgname", m.imgname);
            r.put("clsname", m.clsname);
            r.put("param", m.param);
            r.put("rptType", m.rptType);
            r.put("mr_id", m.mr_id);
            r.put("flag", m.flag);
            r.put("parentId", nz(m.parentId));
            r.put("parentName", nz(m.parentName));
            r.put("idx", m.idx);
            r.put("has_new", false);
            rows.add(r);
        }
        return Reply.ok(rows);
    }

    /** New to-dos since the last beat ("1" with the list), nothing new ("0"), or a session that was replaced ("-1"). */
    private static Reply heartBeat(Call c) {
        State st = c.state;
        State.Session s = c.session;
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, String>> undo = new ArrayList<>();
        if (!s.active) {
            data.put("flag", "-1");
        } else {
            for (State.Bill b : st.bills) {
                if (b.bdel == 1) continue;
                for (State.Task t : b.tasks) {
                    if (t.state != 0 || !t.userId.equals(s.userId) || s.reported.contains(t.taskId)) continue;
                    s.reported.add(t.taskId);
                    Map<String, String> w = new LinkedHashMap<>();
                    w.put("billId", b.billId);
                    w.put("title", b.title);
                    w.put("flowCode", b.flowCode);
                    w.put("cdate", t.cdate);
                    w.put("taskId", t.taskId);
                    w.put("userId", t.userId);
                    undo.add(w);
                }
            }
            data.put("flag", undo.isEmpty() ? "0" : "1");
        }
        data.put("undoWork", undo);
        return Reply.ok(data);
    }

    private static List<State.Version> versionsNewestFirst(State st) {
        List<State.Version> v = new ArrayList<>(st.versions);
        v.sort(Comparator.comparingInt((State.Version x) -> Procs.parse(x.curVersion, 0)).reversed());
        return v;
    }

    private static Reply lastVersion(Call c) {
        List<State.Version> v = versionsNewestFirst(c.state);
        if (v.isEmpty()) return Reply.fail("500", "没有版本信息");
        return Reply.ok(v.get(0));
    }

    private static Reply versionList(Call c) {
        List<State.Version> v = versionsNewestFirst(c.state);
        int size = Procs.parse(c.p("size"), 0);
        if (size > 0 && v.size() > size) v = v.subList(0, size);
        return Reply.ok(v);
    }

    private static Reply uploadLog(Call c) {
        State.StoredFile f = c.state.file(c.p("fileId"));
        if (f == null) return Reply.fail("500", "日志文件不存在");
        State.LogEntry e = new State.LogEntry();
        e.userId = c.session.userId;
        e.code = "1".equals(c.p("type")) ? "app_log_error" : "app_log_info";
        e.content = c.p("remark");
        e.params = new LinkedHashMap<>(c.params);
        c.state.log.add(e);
        return Reply.ok("上传成功", null);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
