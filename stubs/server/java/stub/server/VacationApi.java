// Stand-in server for the app's OA back end: leave and business trips (types, holidays, form views, day counts,
// the start of the approval flow (its nodes: WorkflowProcs' data) and its receivers, the bills with their status).
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.MboApi.Call;
import stub.server.MboApi.Enc;
import stub.server.MboApi.Reply;
import stub.server.Procs.Cursor;

public final class VacationApi {
    /** Leave and trip types: element code, id, code, name ("001…" annual leave, "…_0" counted in calendar days). */
    static final String[][] TYPES = {
            {"DOC_VACATION_TYPE", "901", "001", "年休假"}, {"DOC_VACATION_TYPE", "902", "003", "事假"},
            {"DOC_TRAVEL_TYPE", "911", "101", "公务出差"}};
    /** Form fields per flow: sfd_code, name, input_type. */
    static final String[][] VIEWS = {
            {"WOA_VACATION", "TYPE_ID", "请假类型", "COMBOBOX"}, {"WOA_VACATION", "S_DATE", "请假时间", "DATE"},
            {"WOA_VACATION", "REASON", "请假事由", "EDIT"},
            {"WOA_TRAVEL", "TYPE_ID", "出差类型", "COMBOBOX"}, {"WOA_TRAVEL", "S_DATE", "出差时间", "DATE"},
            {"WOA_TRAVEL", "REASON", "出差事由", "EDIT"}};
    static final long HALF_DAY = 12 * 3600L, ANNUAL_DAYS = 10;
    /** Hint letters (getTshContent) of the types that have one. */
    static final Map<String, String> HINTS = Map.of("901", "<p>年休假须提前三个工作日申请，休假期间保持通讯畅通。</p>");
    /** Types with a filing form (备案表): linked from their rules, fetched from a request's detail (getBbbFileId). */
    static final List<String> FORMS = List.of("901", "911");

    static void register(Procs p, State st) {
        for (String[] f : new String[][]{{"WOA_VACATION", "请假"}, {"WOA_TRAVEL", "出差"}}) {
            State.InfoType t = new State.InfoType();
            t.id = f[0];
            t.code = f[0];
            t.name = f[1];
            t.rcid = "desk_vacation";
            t.remark = "";
            t.table_name = f[0];
            t.idx = 90 + st.infoTypes.size();
            st.infoTypes.add(t);
        }
        String[][] more = {{"请假补录", "cn.belsavan.vacation.InputVacationActivity", "1;WOA_VACATION", "1", "16", "WOA_FLOW_GL"},
                {"出差查询", "cn.belsavan.vacation.VacationActivity", "0;WOA_TRAVEL", "0", "17", null},
                {"请假管理", "cn.belsavan.vacation.VacationActivity", "1;WOA_VACATION", "0", "18", "WOA_FLOW_GL"}};
        for (String[] m : more) {
            State.MoreItem i = new State.MoreItem();
            i.text = m[0];
            i.clsname = m[1];
            i.param = m[2];
            i.rptType = m[3];
            i.mr_id = i.idx = m[4];
            i.menu = m[5];
            i.imgname = "desk_vacation";
            i.parentId = "leave";
            i.parentName = "请假出差";
            st.more.add(i);
        }
        p.proc("PKG_PL", "LOADTRAVELDETAIL", VacationApi::travelDetail);
        p.proc("PKG_PL", "LOADTRAVELOPINION", VacationApi::opinion);
        p.proc("PKG_DOC", "LOADBILLINFO", VacationApi::concerns, VacationApi::billList);
        p.proc("PKG_PL", "LOADPLBILLBYTIME", VacationApi::billList);
        p.proc("PKG_MNG", "LOADVIEW", VacationApi::concerns, VacationApi::views);
        p.proc("PKG_DOC", "LOADBILLINFOBYID", VacationApi::concerns, VacationApi::billById);
        p.proc("PKG_DOC", "LOADBILLFILES", VacationApi::concerns, (c, in, out) -> out.page(new Cursor().text("id", "fileid"), 0));
        p.proc("PKG_PL", "DOCANCEL", (c, in, out) -> setStatus(c, in, out, "1"));
        p.proc("PKG_PL", "DOUPDATESTATUS", VacationApi::updateStatus);
        p.proc("PKG_PL", "DOCLOSE", (c, in, out) -> setStatus(c, in, out, "5"));
        p.proc("PKG_MNG", "LOADELEINFO", VacationApi::concerns, VacationApi::types);
        p.proc("PKG_MNG", "LOADVIEWBYMBO", VacationApi::views);
        p.proc("PKG_MNG", "LOADAPPENDVIEWBYTYPEID", VacationApi::addViews);
        p.func("PKG_SYS", "GETCONFD", (c, in, out) -> out.str(in.getOrDefault("in_def", "0")));
        p.func("PKG_PL", "GETDAYSSEC", (c, in, out) -> out.str(String.valueOf(
                secs(c.state, in.get("in_btime"), in.get("in_etime"), "1".equals(in.get("in_bwork"))))));
        p.func("PKG_PL", "GETHSECS", (c, in, out) -> out.str(String.valueOf(annualLeft(c.state, in.get("in_user_id")))));
        p.func("PKG_PL", "GETBVALID", VacationApi::valid);
        p.proc("PKG_WORKFLOW", "LOADWFBEGIN", VacationApi::concerns, VacationApi::wfBegin);
        p.proc("PKG_WORKFLOW", "LOADRECVS", VacationApi::concerns, VacationApi::recvs);
    }

    /** Whether a request of a procedure name that the OA flows share is about a leave or a trip. */
    static boolean concerns(Call c, Map<String, String> in) {
        String flow = in.get("in_flow_code");
        if (flow != null && !flow.isEmpty()) return flow.equals("WOA_VACATION") || flow.equals("WOA_TRAVEL");
        State.Bill b = in.get("in_bill_id") == null ? null : c.state.bill(in.get("in_bill_id"));
        if (b != null) return b.fields.containsKey("S_DATE");
        for (String[] t : TYPES) if (t[0].equals(in.get("in_ele_code"))) return true;
        String code = in.getOrDefault("in_code", "");
        if (code.equals("WOA_VACATION") || code.equals("WOA_TRAVEL")) return true;
        if (!in.getOrDefault("in_bill_id", "").isEmpty()) return false;
        for (String f : new String[]{"WOA_VACATION", "WOA_TRAVEL"}) { // a step of a new leave or trip
            for (WorkflowProcs.Node n : flow(c.state, f).nodes) if (n.id.equals(in.get("in_node_id"))) return true;
        }
        return false;
    }

    /** The flow of leaves or of trips (seed-workflow.json). */
    static WorkflowProcs.Flow flow(State st, String flowCode) {
        for (WorkflowProcs.Flow f : WorkflowProcs.data(st).flows) if (f.sfvId.equals("SFV_" + flowCode)) return f;
        return null;
    }

    static void mount(MboApi api) {
        api.register("getTshContent", Enc.AES, c -> Reply.ok(map("ret", HINTS.containsKey(c.p("typeId")) ? "1" : "0",
                "tshContent", HINTS.getOrDefault(c.p("typeId"), ""))));
        api.register("getBbbFileId", Enc.AES, c -> {
            State.Bill b = c.state.bill(c.p("billId"));
            if (b == null || !b.orgId.equals(c.p("orgId"))) return Reply.fail("500", "单据不存在");
            State.StoredFile f = form(c.state, b.typeId);
            return Reply.ok(map("fileId", f == null ? "" : f.id));
        });
        api.register("procedureLoadNextNodes", Enc.AES, VacationApi::nextNodes);
        api.register("travelOrVacationInput", Enc.AES, VacationApi::input);
        api.register("travelOrVacationPatch", Enc.AES, VacationApi::patch);
        api.register("addTravelOpinion", Enc.AES, VacationApi::addOpinion);
        api.register("drawTravelImg", Enc.AES, VacationApi::drawImg);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The type's filing form, stored on first use; null for a type without one. */
    static State.StoredFile form(State st, String typeId) {
        String[] t = type(typeId);
        if (t == null || !FORMS.contains(typeId)) return null;
        for (State.StoredFile f : st.files) if ("vacation_form".equals(f.type) && f.name.startsWith(t[3])) return f;
        return st.addFile(t[3] + "备案表.docx", "vacation_form", "", (t[3] + "备案表\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String[] type(String id) {
        for (String[] t : TYPES) if (t[1].equals(id)) return t;
        return null;
    }

    private static void types(Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "code", "name", "remark", "pid").num("level_num", "idx", "is_leaf");
        for (String[] t : TYPES) {
            if (!t[0].equals(in.get("in_ele_code"))) continue;
            Map<String, Object> r = cur.row();
            r.put("id", t[1]);
            r.put("code", t[2]);
            r.put("name", t[3]);
            State.StoredFile f = form(c.state, t[1]);
            r.put("remark", "<p>" + t[3] + "规定" + (f == null ? "" : "，请填写<a id=\"" + f.id + "\" href=\"" + f.id + "\">" + f.name + "</a>") + "</p>");
            r.put("pid", "0");
            r.put("level_num", 1);
            r.put("idx", cur.size());
            r.put("is_leaf", 1);
        }
        out.page(cur, cur.size());
    }

    /** A type's extra fields (LOADAPPENDVIEWBYTYPEID): type id, sfd_code, name, input_type. */
    static final String[][] ADD_VIEWS = {{"901", "DEST", "休假去向", "EDIT"}};

    private static void addViews(Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "code", "sfd_code", "sfd_scode", "name", "detail_name", "input_type", "input_from", "mbo_ico")
                .num("row_num", "col_num", "len", "bempty", "mbo_show");
        for (String[] v : ADD_VIEWS) {
            if (v[0].equals(in.get("type_id"))) view(cur, v[1], v[0], v, "row_num", "col_num", 1, 1);
        }
        out.page(cur, cur.size());
    }

    private static void views(Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "code", "sfd_code", "sfd_scode", "name", "detail_name", "input_type", "input_from", "mbo_ico")
                .num("brow", "bcol", "len", "bempty", "mbo_show");
        for (String[] v : VIEWS) {
            if (v[0].equals(in.get("in_flow_code"))) {
                view(cur, String.valueOf(cur.size() + 1), in.get("in_code"), v, "brow", "bcol", 4, "REASON".equals(v[1]) ? 1 : 0);
            }
        }
        out.page(cur, cur.size());
    }

    /** A view row of the field v[1] named v[2] with input type v[3]; its row number is its place. */
    private static void view(Cursor cur, String id, String code, String[] v, String rowKey, String colKey, int len, int empty) {
        Map<String, Object> r = cur.row();
        r.put("id", id);
        r.put("code", code);
        r.put("sfd_code", v[1]);
        r.put("sfd_scode", v[1]);
        r.put("name", v[2]);
        r.put("detail_name", v[2]);
        r.put("input_type", v[3]);
        r.put("input_from", "");
        r.put("mbo_ico", "");
        r.put(rowKey, cur.size());
        r.put(colKey, 1);
        r.put("len", len);
        r.put("bempty", empty);
        r.put("mbo_show", 1);
    }

    static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** The server's one holiday calendar (PKG_PL.LOADHOLIDAY, BizProcs). */
    static boolean holiday(State st, Calendar d) {
        return BizProcs.of(st).holidays.contains(LocalDate.of(d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, d.get(Calendar.DAY_OF_MONTH)));
    }

    /** Seconds of the half days from b to e: every half day, or only those of working days (no weekend, no holiday). */
    static long secs(State st, String b, String e, boolean calendarDays) {
        Date from = date(b), to = date(e);
        if (from == null || to == null || to.before(from)) return 0;
        Calendar h = Calendar.getInstance();
        h.setTime(from);
        long n = 0;
        while (!h.getTime().after(to)) {
            int wd = h.get(Calendar.DAY_OF_WEEK);
            if (calendarDays || (wd != Calendar.SATURDAY && wd != Calendar.SUNDAY && !holiday(st, h))) n++;
            h.add(Calendar.HOUR_OF_DAY, 12);
        }
        return n * HALF_DAY;
    }

    static List<State.Bill> leaves(State st, String userId, String flow) {
        List<State.Bill> list = new ArrayList<>();
        for (State.Bill b : st.bills) {
            String s = b.fields.get("STATUS");
            if (b.bdel == 0 && flow.equals(b.flowCode) && userId.equals(b.fields.get("U_ID")) && ("2".equals(s) || "3".equals(s))) list.add(b);
        }
        return list;
    }

    static long annualLeft(State st, String userId) {
        long left = ANNUAL_DAYS * 2 * HALF_DAY;
        for (State.Bill b : leaves(st, userId, "WOA_VACATION")) {
            if (b.typeCode != null && b.typeCode.startsWith("001")) left -= Long.parseLong(b.fields.getOrDefault("SECS", "0"));
        }
        return left;
    }

    /** The seconds of a wanted leave or trip, or 0 bad dates, -1 overlaps another leave or trip, -3 too few annual days left, -4 unknown type. */
    private static void valid(Call c, Map<String, String> in, Procs.Out out) {
        String[] t = type(in.get("in_type_id"));
        if (t == null) {
            out.str("-4");
            return;
        }
        String user = in.get("in_user_id");
        long s = secs(c.state, in.get("in_btime"), in.get("in_etime"), t[2].endsWith("_0"));
        List<State.Bill> taken = leaves(c.state, user, "WOA_VACATION");
        taken.addAll(leaves(c.state, user, "WOA_TRAVEL"));
        for (State.Bill b : taken) {
            if (b.fields.get("S_DATE").compareTo(in.get("in_etime")) <= 0 && b.fields.get("E_DATE").compareTo(in.get("in_btime")) >= 0) s = -1;
        }
        if (s > 0 && t[2].startsWith("001") && s > annualLeft(c.state, user)) s = -3;
        out.str(String.valueOf(s));
    }

    static final String[] LIST_COLS = {"zh", "id", "type_id", "type_code", "type_name", "title", "cu_id", "cu_code", "cu_name",
            "dept_id", "dept_code", "dept_name", "secret_id", "secret_code", "secret_name", "exigence_id", "exigence_code",
            "exigence_name", "cdate", "cur_node_sname", "cur_todo_user", "hold9", "u_name", "org_id", "s_date", "e_date", "r_date",
            "duration", "r_duration", "remark"};

    /** Leave or trip rows: LOADBILLINFO (one flow; in_bright 1 the organisation's, else the user's own) and
     * LOADPLBILLBYTIME (both flows of the organisation from in_btime to in_etime). */
    private static void billList(Call c, Map<String, String> in, Procs.Out out) {
        State st = c.state;
        Cursor cur = new Cursor().text(LIST_COLS).num("bend", "cur_node_id", "bold", "status", "flag");
        Where where = new Where(in.get("in_wsql"));
        String flow = in.get("in_flow_code"), b0 = in.get("in_btime"), e0 = in.get("in_etime");
        for (State.Bill b : st.bills) {
            if (b.bdel != 0 || !b.orgId.equals(c.session.orgId) || !b.fields.containsKey("S_DATE")) continue;
            if (flow != null && !flow.equals(b.flowCode)) continue;
            if (flow != null && !"1".equals(in.get("in_bright")) && !b.cuId.equals(c.session.userId)) continue;
            if (b0 != null && (b.fields.get("S_DATE").compareTo(e0) > 0 || b.fields.get("E_DATE").compareTo(b0) < 0)) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            OaBaseProcs.billColumns(st, b, r);
            State.User u = st.user(b.cuId);
            r.put("id", b.billId);
            r.put("u_id", b.cuId);
            r.put("u_name", u.name);
            r.put("org_id", b.orgId);
            r.put("secret_id", "");
            r.put("secret_code", "");
            r.put("secret_name", "");
            State.Task open = OaBaseProcs.openTask(b);
            r.put("cur_todo_user", open == null ? "" : st.user(open.userId).name);
            r.put("s_date", b.fields.get("S_DATE"));
            r.put("e_date", b.fields.get("E_DATE"));
            r.put("r_date", b.fields.getOrDefault("R_DATE", ""));
            r.put("duration", b.fields.get("DURATION"));
            r.put("r_duration", b.fields.getOrDefault("R_DURATION", b.fields.get("DURATION")));
            r.put("remark", b.fields.getOrDefault("REASON", ""));
            r.put("bold", 0);
            r.put("status", Procs.parse(b.fields.get("STATUS"), 0));
            r.put("flag", b.cuId.equals(c.session.userId) ? 1 : 0);
            if (where.test(r)) cur.rows.add(r);
        }
        cur.rows.sort((x, y) -> ((String) y.get("cdate")).compareTo((String) x.get("cdate")));
        int total = cur.paginate(in.get("in_page_num"), in.get("in_page_size"));
        out.page(cur, total);
    }

    /** One bill's fields (upper-case columns) as the detail shows them; TYPE_ID shows the type's name. */
    private static void billById(Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null) {
            out.fail("单据不存在");
            return;
        }
        Cursor cur = new Cursor();
        Map<String, Object> r = cur.row();
        for (Map.Entry<String, String> e : b.fields.entrySet()) {
            if (e.getKey().equals(e.getKey().toUpperCase())) {
                cur.text(e.getKey());
                r.put(e.getKey(), e.getValue());
            }
        }
        r.put("TYPE_ID", b.typeName);
        cur.text("TYPE_CODE");
        r.put("TYPE_CODE", b.typeCode);
        out.ok().cursor(cur);
    }

    /** Recall (to 1: in approval, or approved and not begun) or end early (to 5: approved and begun) the user's own bill. */
    private static void setStatus(Call c, Map<String, String> in, Procs.Out out, String to) {
        synchronized (c.state) {
            State.Bill b = c.state.bill(in.get("in_bill_id"));
            if (b == null || !b.cuId.equals(in.get("in_user_id"))) {
                out.fail("单据不存在");
                return;
            }
            String s = b.fields.get("STATUS"), now = State.now();
            boolean begun = b.fields.get("S_DATE").compareTo(now) <= 0;
            if ("1".equals(to) && !("2".equals(s) || ("3".equals(s) && !begun))) {
                out.fail("当前状态不可撤销");
                return;
            }
            if ("5".equals(to) && !("3".equals(s) && begun)) {
                out.fail("当前状态不可销假");
                return;
            }
            b.fields.put("STATUS", to);
            for (State.Task t : b.tasks) {
                if (t.state == 0) {
                    t.state = 1;
                    t.udate = now;
                }
            }
            if ("5".equals(to)) {
                b.fields.put("R_DATE", now);
                long done = secs(c.state, b.fields.get("S_DATE"), now, b.typeCode.endsWith("_0"));
                b.fields.put("R_DURATION", String.valueOf(done / (2.0 * HALF_DAY)));
                b.fields.put("SECS", String.valueOf(done));
            }
            b.bend = 1;
            out.ok();
        }
    }

    /** The end of an approval: the bill becomes approved (3) or refused (4). */
    private static void updateStatus(Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        if (b == null || !("3".equals(in.get("in_status")) || "4".equals(in.get("in_status")))) {
            out.fail("单据不存在");
            return;
        }
        b.fields.put("STATUS", in.get("in_status"));
        out.ok();
    }

    /** The trip's itinerary: the rows of detailArrayStr ([{splace:"A",eplace:"B"},…]). */
    private static void travelDetail(Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        Cursor cur = new Cursor().text("id", "bill_id", "splace", "eplace");
        if (b != null && b.fields.containsKey("detailArrayStr")) {
            com.google.gson.stream.JsonReader r = new com.google.gson.stream.JsonReader(new java.io.StringReader(b.fields.get("detailArrayStr")));
            r.setLenient(true);
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseReader(r).getAsJsonArray()) {
                Map<String, Object> row = cur.row();
                row.put("id", String.valueOf(cur.size()));
                row.put("bill_id", b.billId);
                row.put("splace", e.getAsJsonObject().get("splace").getAsString());
                row.put("eplace", e.getAsJsonObject().get("eplace").getAsString());
            }
        }
        out.page(cur, cur.size());
    }

    static final String[] OPINION = {"kz", "fjz", "jz"};

    /** The section chief's, deputy's and director's opinions of a trip, then an OUT int: 1 once recorded. */
    private static void opinion(Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        Cursor cur = new Cursor();
        Map<String, Object> r = cur.row();
        for (String o : OPINION) {
            for (String f : new String[]{"yj", "user", "code", "name", "date"}) {
                cur.text(o + "_" + f);
                r.put(o + "_" + f, b == null ? "" : b.fields.getOrDefault(o + "_" + f, ""));
            }
        }
        out.page(cur, 1).num(b != null && b.fields.containsKey("kz_yj") ? 1 : 0);
    }

    private static Reply addOpinion(Call c) {
        State.Bill b = c.state.bill(c.p("travelId"));
        if (b == null || !"WOA_TRAVEL".equals(b.flowCode)) return Reply.fail("500", "出差单不存在");
        synchronized (c.state) {
            for (String o : OPINION) {
                b.fields.put(o + "_yj", c.p(o + "Yj"));
                b.fields.put(o + "_date", c.p(o + "Date"));
                State.User u = c.state.user(c.p(o + "User"));
                b.fields.put(o + "_user", u == null ? "" : u.id);
                b.fields.put(o + "_code", u == null ? "" : u.code);
                b.fields.put(o + "_name", u == null ? "" : u.name);
            }
        }
        return Reply.ok("保存成功", null);
    }

    /** Draws the trip's approval form (person, dates, reason, itinerary, opinions) as a PNG file; data = its file id. */
    private static Reply drawImg(Call c) throws Exception {
        State.Bill b = c.state.bill(c.p("billId"));
        if (b == null || !"WOA_TRAVEL".equals(b.flowCode) || !b.orgId.equals(c.p("orgId"))) return Reply.fail("500", "出差单不存在");
        List<String> lines = new ArrayList<>();
        lines.add("出差审批单");
        lines.add("姓名: " + c.state.user(b.cuId).name + "    部门: " + c.state.dept(b.deptId).name);
        lines.add("时间: " + b.fields.get("S_DATE") + " 至 " + b.fields.get("E_DATE"));
        lines.add("事由: " + b.fields.getOrDefault("REASON", ""));
        for (String o : OPINION) lines.add(o + ": " + b.fields.getOrDefault(o + "_yj", "") + " " + b.fields.getOrDefault(o + "_name", ""));
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(600, 40 + 30 * lines.size(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < lines.size(); i++) g.drawString(lines.get(i), 20, 40 + 30 * i);
        g.drawRect(10, 10, img.getWidth() - 20, img.getHeight() - 20);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        State.StoredFile f;
        synchronized (c.state) {
            f = c.state.addFile(b.billId + ".png", "travelPrint", c.session.userId, png.toByteArray());
        }
        return Reply.ok(f.id);
    }

    /** The first step of the flow of in_code. */
    private static void wfBegin(Call c, Map<String, String> in, Procs.Out out) {
        WorkflowProcs.Flow f = flow(c.state, in.get("in_code"));
        if (f == null) {
            out.fail("流程不存在");
            return;
        }
        Cursor cur = new Cursor().text("sfv_id", "node_name").num("node_id", "node_code");
        Map<String, Object> r = cur.row();
        r.put("sfv_id", f.sfvId);
        r.put("node_name", f.nodes.get(0).name);
        r.put("node_id", Procs.parse(f.nodes.get(0).id, 0));
        r.put("node_code", 1);
        out.page(cur, 1);
    }

    /** Receivers of a step: the other people of the organisation, in their first department. */
    private static void recvs(Call c, Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("id", "user_id", "user_code", "user_name", "dept_id", "dept_code", "dept_name");
        for (State.User u : c.state.users) {
            if (!u.orgId.equals(c.session.orgId) || u.id.equals(c.session.userId)) continue;
            State.Dept d = c.state.dept(u.depts.get(0).deptId);
            Map<String, Object> r = cur.row();
            r.put("id", u.id);
            r.put("user_id", u.id);
            r.put("user_code", u.code);
            r.put("user_name", u.name);
            r.put("dept_id", d.id);
            r.put("dept_code", d.code);
            r.put("dept_name", d.name);
        }
        out.page(cur, cur.size());
    }

    private static Reply nextNodes(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (WorkflowProcs.Node n : WorkflowProcs.next(c.state, c.p("flow_id"), c.p("node_id"))) list.add(map("id", n.id, "name", n.name));
        return Reply.ok(list);
    }

    /** A new leave or trip in approval (STATUS 2): the applicant's first step done, a to-do for each receiver of "dept|user,…". */
    private static Reply input(Call c) {
        if (type(c.p("TYPE_ID")) == null) return Reply.fail("500", "类型不存在");
        if (c.p("users").isEmpty()) return Reply.fail("500", "请选择人员");
        synchronized (c.state) {
            bill(c.state, c.session.userId, c.session.deptId, c.params);
        }
        return Reply.ok("提交成功", null);
    }

    /** A leave or trip recorded afterwards for another person (U_ID, U_DEPT_ID): approved at once (STATUS 3), its files attached. */
    private static Reply patch(Call c) {
        State.User u = c.state.user(c.p("U_ID"));
        if (type(c.p("TYPE_ID")) == null || u == null) return Reply.fail("500", "类型或人员不存在");
        if (c.p("fjids").isEmpty()) return Reply.fail("500", "补录须上传附件");
        synchronized (c.state) {
            State.Bill b = bill(c.state, u.id, c.p("U_DEPT_ID"), c.params);
            b.fields.put("STATUS", "3");
            b.fields.put("PATCH_BY", c.session.userId);
        }
        return Reply.ok("补录成功", null);
    }

    static State.Bill bill(State st, String userId, String deptId, Map<String, String> p) {
        String[] t = type(p.get("TYPE_ID"));
        State.Bill b = new State.Bill();
        b.billId = st.nextId();
        b.orgId = st.user(userId).orgId;
        b.flowCode = p.get("FLOW_CODE");
        b.flowName = "WOA_TRAVEL".equals(b.flowCode) ? "出差" : "请假";
        b.typeId = t[1];
        b.typeCode = t[2];
        b.typeName = t[3];
        b.title = p.get("TITLE");
        b.cuId = userId;
        b.deptId = deptId;
        b.cdate = State.now();
        b.sfvId = p.getOrDefault("FLOW_ID", "SFV_" + b.flowCode);
        b.fields.putAll(p);
        b.fields.put("U_ID", userId);
        b.fields.put("U_DEPT_ID", deptId);
        b.fields.put("STATUS", "2");
        b.fields.put("SECS", String.valueOf(secs(st, p.get("S_DATE"), p.get("E_DATE"), t[2].endsWith("_0"))));
        WorkflowProcs.Node first = flow(st, b.flowCode).nodes.get(0);
        WorkflowProcs.newTask(st, b, userId, deptId, first, first.id, 1).udate = b.cdate;
        String node = p.getOrDefault("per_node_id", "");
        if (node.isEmpty()) node = first.next.get(0);
        for (String u : p.getOrDefault("users", "").split(",")) {
            if (u.isEmpty()) continue;
            String[] du = u.split("\\|");
            State.Task k = WorkflowProcs.newTask(st, b, du[1], du[0], WorkflowProcs.node(st, b, node), node, 0);
            k.nodeSname = k.nodeName;
        }
        st.bills.add(b);
        return b;
    }

    /** For tests: the user has sent a leave or trip of the type from s to e (yyyy-MM-dd HH:mm:ss) to the approver. */
    public static synchronized State.Bill sent(State st, String userCode, String typeId, String s, String e, String approverCode) {
        State.User u = st.userByCode(null, userCode), a = st.userByCode(null, approverCode);
        String[] t = type(typeId);
        Map<String, String> p = new LinkedHashMap<>();
        p.put("FLOW_CODE", t[0].equals("DOC_TRAVEL_TYPE") ? "WOA_TRAVEL" : "WOA_VACATION");
        p.put("TYPE_ID", typeId);
        p.put("TITLE", u.name + "的" + t[3] + "申请");
        p.put("S_DATE", s);
        p.put("E_DATE", e);
        p.put("DURATION", String.valueOf(secs(st, s, e, t[2].endsWith("_0")) / (2.0 * HALF_DAY)));
        p.put("REASON", t[3]);
        p.put("users", a.depts.get(0).deptId + "|" + a.id);
        if (p.get("FLOW_CODE").equals("WOA_TRAVEL")) p.put("detailArrayStr", "[{splace:\"本市\",eplace:\"北京\"}]");
        return bill(st, u.id, u.depts.get(0).deptId, p);
    }

    /** For tests: the approver has agreed (status 3, the to-dos done). */
    public static synchronized State.Bill approved(State.Bill b) {
        b.fields.put("STATUS", "3");
        for (State.Task t : b.tasks) {
            t.state = 1;
            t.udate = State.now();
        }
        return b;
    }
}
