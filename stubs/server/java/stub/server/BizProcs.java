// Stand-in server for the app's OA back end: salary (new and old systems, salary-person binding), meetings with parts
// and agenda files, the holiday calendar and the treasury report figures (stock daily, budget revenue).
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.Procs.Cursor;

public final class BizProcs {

    public static final class SalPerson {
        public String icId, perId, name, card, agency;
    }

    public static final class SalBind {
        public String userId, icId;
    }

    /** One month's pay of a person: new system keyed by per_id, old system by ID number. */
    static final class Pay {
        String who;
        int year, month;
        boolean old;
        String[] values;
    }

    static final String[][] NEW_COLS = {{"basic_wage", "基本工资"}, {"basic_performance_wage", "基础绩效"}, {"gzce", "应发合计"}, {"bill_id", "单号"}};
    static final String[][] OLD_COLS = {{"jbgzhj", "基本工资合计"}, {"jcgz", "奖励工资"}, {"sfgz", "实发工资"}, {"qt", "其他"}};

    public final List<SalPerson> persons = new ArrayList<>();
    public final List<SalBind> binds = new ArrayList<>();
    final List<Pay> pays = new ArrayList<>();
    public final List<String[]> meetings = new ArrayList<>();
    public final List<LocalDate> holidays = new ArrayList<>();

    private static final Map<State, BizProcs> OF = new WeakHashMap<>();

    /** The salary, meeting and report data the server holds beside its State. */
    public static synchronized BizProcs of(State st) {
        return OF.computeIfAbsent(st, BizProcs::new);
    }

    private BizProcs(State st) {
        person("110101198001011234", "P001", "张三", "6222020200112233445", "示例单位办公室");
        person("110101198502022345", "P002", "李四", "6222020200998877665", "示例单位财务科");
        for (int m = 1; m <= 6; m++) pay("P001", 2025, m, false, 5000 + m * 10, 1200, 6200 + m * 10, 0);
        for (int m = 1; m <= 12; m++) pay("110101198001011234", 2024, m, true, 4800, 900, 5700, 0);
        for (int m = 1; m <= 6; m++) pay("P002", 2025, m, false, 4600, 1000, 5600, 0);
        LocalDate d = LocalDate.now().minusDays(1);
        // a holiday on the last weekday before today, so the reports fall on the working day before it
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.minusDays(1);
        holidays.add(d);
        for (int y = 0; y <= 1; y++) holidays.add(LocalDate.of(LocalDate.now().getYear() + y, 1, 1)); // 元旦
        for (LocalDate w = LocalDate.now().minusDays(40); w.isBefore(LocalDate.now().plusDays(40)); w = w.plusDays(1)) {
            if (w.getDayOfWeek() == DayOfWeek.SATURDAY || w.getDayOfWeek() == DayOfWeek.SUNDAY) holidays.add(w);
        }
        // today's meeting for users 1001 and 1002: id, name, addr, participants
        meetings.add(new String[]{"m1", "季度工作会议", "三楼会议室", "1001 1002", State.now()});
        String agenda = st.addFile("会议议程.txt", "meeting", "1001", "一、开幕\n二、工作报告\n".getBytes(StandardCharsets.UTF_8)).id;
        String report = st.addFile("工作报告.txt", "meeting", "1001", "本季度工作报告".getBytes(StandardCharsets.UTF_8)).id;
        meetings.add(new String[]{"f", "a1", "m1", agenda, "会议议程.txt"});
        meetings.add(new String[]{"f", "f1", "p1", report, "工作报告.txt"});
    }

    private void person(String ic, String per, String name, String card, String agency) {
        SalPerson p = new SalPerson();
        p.icId = ic;
        p.perId = per;
        p.name = name;
        p.card = card;
        p.agency = agency;
        persons.add(p);
    }

    private void pay(String who, int y, int m, boolean old, int a, int b, int c, int e) {
        Pay p = new Pay();
        p.who = who;
        p.year = y;
        p.month = m;
        p.old = old;
        p.values = new String[]{String.valueOf(a), String.valueOf(b), String.valueOf(c), String.valueOf(e)};
        pays.add(p);
    }

    /** The doc pages (GET /doc/...) on the OA port, and the More items that show them. */
    static void docs(HttpServer hs, State st) {
        hs.createContext("/doc/", ex -> {
            try (InputStream in = BizProcs.class.getResourceAsStream("/stub/server" + ex.getRequestURI().getPath())) {
                if (in == null || ex.getRequestURI().getPath().contains("..")) {
                    MboApi.send(ex, 404, "text/plain", new byte[0]);
                } else {
                    MboApi.send(ex, 200, "text/html;charset=utf-8", MboApi.readAll(in));
                }
            }
        });
        String[][] items = {{"出差须知", "WOA_TRAVEL", "41"}, {"请假须知", "WOA_VACATION", "42"}};
        for (String[] i : items) {
            State.MoreItem m = new State.MoreItem();
            m.text = i[0];
            m.clsname = "cn.belsavan.mobileoffice_cn.ui.WebActivity";
            m.param = "0;" + i[1];
            m.rptType = "1";
            m.mr_id = i[2];
            m.idx = i[2];
            m.parentId = "leave";
            m.parentName = "请假出差";
            st.more.add(m);
        }
    }

    static void register(Procs p) {
        p.proc("PKG_SALARY_YTH", "LOADUSERBIND", (c, in, out) -> of(c.state).loadBind(in, out));
        p.proc("PKG_SALARY_YTH", "DOUSERBIND", (c, in, out) -> of(c.state).doBind(in, out));
        p.proc("PKG_SALARY_YTH", "UNDOUSERBIND", (c, in, out) -> {
            of(c.state).binds.removeIf(b -> b.userId.equals(in.get("in_user_id")));
            out.ok();
        });
        p.proc("PKG_SALARY_YTH", "LOADUSERINFO", (c, in, out) -> of(c.state).userInfo(in, out));
        p.func("PKG_SALARY_YTH", "GETMAXYEAR", (c, in, out) -> out.str(of(c.state).max(false, true)));
        p.func("PKG_SALARY_YTH", "GETMAXMONTH", (c, in, out) -> out.str(of(c.state).max(false, false)));
        p.func("PKG_MBO", "GETMAXYEAR", (c, in, out) -> out.str(of(c.state).max(true, true)));
        p.func("PKG_MBO", "GETMAXMONTH", (c, in, out) -> out.str(of(c.state).max(true, false)));
        p.proc("PKG_SALARY_YTH", "LOADSALARYCOL", (c, in, out) -> {
            Cursor cur = new Cursor().text("field_code", "field_disptype", "field_name").num("idx", "visible");
            for (int i = 0; i < NEW_COLS.length; i++) {
                Map<String, Object> r = cur.row();
                r.put("field_code", NEW_COLS[i][0]);
                r.put("field_disptype", "1");
                r.put("field_name", NEW_COLS[i][1]);
                r.put("idx", NEW_COLS.length - i); // listed in reverse, shown by idx
                r.put("visible", "bill_id".equals(NEW_COLS[i][0]) ? 0 : 1);
            }
            out.ok().cursor(cur);
        });
        p.proc("PKG_SALARY_YTH", "LOADSALARYDETAIL", (c, in, out) -> of(c.state).detail(false, in.get("in_per_id"), in, out));
        p.proc("PKG_MBO", "LOADSALARYCOL", (c, in, out) -> {
            Cursor cur = new Cursor().text("field_name", "field_cname").num("is_show");
            for (String[] col : OLD_COLS) {
                Map<String, Object> r = cur.row();
                r.put("field_name", col[0]);
                r.put("field_cname", col[1]);
                r.put("is_show", "qt".equals(col[0]) ? 0 : 1);
            }
            out.ok().cursor(cur);
        });
        p.proc("PKG_MBO", "LOADSALARYDETAIL", (c, in, out) -> of(c.state).detail(true, in.get("in_ic_id"), in, out));
        p.proc("PKG_MEETOL_BILL", "LOADCURBILLBYUSER", (c, in, out) -> of(c.state).meeting(c, in, out));
        p.proc("PKG_PL", "LOADHOLIDAY", (c, in, out) -> {
            Cursor cur = new Cursor().text("year", "month", "day", "remark").num("state");
            for (LocalDate d : of(c.state).holidays) {
                Map<String, Object> r = cur.row();
                r.put("year", String.valueOf(d.getYear()));
                r.put("month", String.valueOf(d.getMonthValue()));
                r.put("day", String.valueOf(d.getDayOfMonth()));
                r.put("remark", "节假日");
                r.put("state", 1);
            }
            out.ok().count(cur.size()).cursor(cur);
        });
        p.proc("PKG_MBO", "LOADTIPSKCRB", (c, in, out) -> report(c, in, out, false));
        p.proc("PKG_MBO", "LOADTIPSYSSR", (c, in, out) -> report(c, in, out, true));
    }

    private void loadBind(Map<String, String> in, Procs.Out out) {
        Cursor cur = new Cursor().text("sal_id", "sal_name", "sal_card");
        for (SalBind b : binds) {
            if (!b.userId.equals(in.get("in_user_id"))) continue;
            SalPerson p = person(b.icId);
            Map<String, Object> r = cur.row();
            r.put("sal_id", p.icId);
            r.put("sal_name", p.name);
            r.put("sal_card", p.card);
        }
        out.ok().cursor(cur);
    }

    /** Binds the user to the salary person whose ID number, card and name all match. */
    private void doBind(Map<String, String> in, Procs.Out out) {
        SalPerson p = person(in.get("in_sal_id"));
        if (p == null || !p.card.equals(in.get("in_sal_card")) || !p.name.equals(in.get("in_sal_name"))) {
            out.fail("身份证号、银行卡号与姓名不符");
            return;
        }
        binds.removeIf(b -> b.userId.equals(in.get("in_user_id")));
        SalBind b = new SalBind();
        b.userId = in.get("in_user_id");
        b.icId = p.icId;
        binds.add(b);
        out.ok();
    }

    private SalPerson person(String icId) {
        for (SalPerson p : persons) if (p.icId.equals(icId)) return p;
        return null;
    }

    /** in_user_id: the full ID number, or its last 6 digits (advanced query); in_user_name must match too. */
    private void userInfo(Map<String, String> in, Procs.Out out) {
        String id = in.getOrDefault("in_user_id", "");
        Cursor cur = new Cursor().text("sal_ic_id", "sal_per_id", "sal_card", "sal_agency_name");
        for (SalPerson p : persons) {
            if (id.length() < 6 || !p.icId.endsWith(id) || !p.name.equals(in.get("in_user_name"))) continue;
            Map<String, Object> r = cur.row();
            r.put("sal_ic_id", p.icId);
            r.put("sal_per_id", p.perId);
            r.put("sal_card", p.card);
            r.put("sal_agency_name", p.agency);
        }
        out.ok().cursor(cur);
    }

    private String max(boolean old, boolean year) {
        int best = 0;
        for (Pay p : pays) if (p.old == old) best = Math.max(best, p.year * 100 + p.month);
        return String.valueOf(year ? best / 100 : best % 100);
    }

    private void detail(boolean old, String who, Map<String, String> in, Procs.Out out) {
        String[][] cols = old ? OLD_COLS : NEW_COLS;
        Cursor cur = new Cursor();
        for (String[] col : cols) {
            if (old) cur.num(col[0]);
            else cur.text(col[0]);
        }
        int y = Procs.parse(in.getOrDefault("in_year", ""), 0), m = Procs.parse(in.getOrDefault("in_month", ""), 0);
        for (Pay p : pays) {
            if (p.old != old || !p.who.equals(who) || p.year != y || p.month != m) continue;
            if (old && !person(who).card.equals(in.get("in_gzkh"))) continue;
            Map<String, Object> r = cur.row();
            for (int i = 0; i < cols.length; i++) r.put(cols[i][0], p.values[i]);
        }
        out.ok().cursor(cur);
    }

    /** [2] count, [3..6] unused, [7] meeting, [8] parts, [9] agenda files, [10] part files. */
    private void meeting(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        String user = in.get("in_user_id");
        String[] m = null;
        for (String[] x : meetings) if (!"f".equals(x[0]) && (" " + x[3] + " ").contains(" " + user + " ")) m = x;
        out.ok().count(m == null ? 0 : 1);
        for (int i = 3; i < 7; i++) out.num(0);
        if (m == null) return;
        Cursor meet = new Cursor().text("id", "name", "mt_id", "mt_code", "mt_name", "sdate", "addr", "per_name", "cdate").num("status", "bdel");
        Map<String, Object> r = meet.row();
        StringBuilder names = new StringBuilder();
        for (String id : m[3].split(" ")) names.append(names.length() > 0 ? " " : "").append(c.state.user(id).name);
        r.put("id", m[0]);
        r.put("name", m[1]);
        r.put("mt_id", "1");
        r.put("mt_code", "GZHY");
        r.put("mt_name", "工作会议");
        r.put("sdate", m[4]);
        r.put("addr", m[2]);
        r.put("per_name", names.toString());
        r.put("cdate", m[4]);
        r.put("status", 1);
        r.put("bdel", 0);
        Cursor parts = new Cursor().text("id", "name", "per_name", "pid").num("idx", "level_num", "is_leaf");
        Map<String, Object> p = parts.row();
        p.put("id", "p1");
        p.put("name", "工作报告");
        p.put("per_name", c.state.user(m[3].split(" ")[0]).name);
        p.put("pid", m[0]);
        p.put("idx", 1);
        p.put("level_num", 0);
        p.put("is_leaf", 1);
        out.cursor(meet).cursor(parts).cursor(files(c, m[0])).cursor(files(c, "p1"));
    }

    private Cursor files(MboApi.Call c, String billId) {
        Cursor cur = new Cursor().text("id", "bill_id", "file_id", "file_name", "md5sum", "file_url", "cdate").num("idx", "filesize", "linknum");
        for (String[] f : meetings) {
            if (!"f".equals(f[0]) || !f[2].equals(billId)) continue;
            State.StoredFile sf = c.state.file(f[3]);
            Map<String, Object> r = cur.row();
            r.put("id", f[1]);
            r.put("bill_id", billId);
            r.put("file_id", sf.id);
            r.put("file_name", sf.name);
            r.put("md5sum", sf.md5);
            r.put("file_url", "");
            r.put("cdate", sf.cdate);
            r.put("idx", 1);
            r.put("filesize", sf.content.length);
            r.put("linknum", 0);
        }
        return cur;
    }

    /** Figures of the user's division for a working day; none for a holiday or weekend. Amounts are in 元. */
    private static void report(MboApi.Call c, Map<String, String> in, Procs.Out out, boolean yssr) {
        LocalDate d;
        try {
            d = LocalDate.parse(in.getOrDefault("in_date", ""));
        } catch (Exception e) {
            out.fail("日期格式错误");
            return;
        }
        boolean work = d.getDayOfWeek().getValue() < 6 && !of(c.state).holidays.contains(d);
        int k = d.getDayOfMonth();
        Cursor cur;
        if (yssr) {
            cur = new Cursor().text("bs_code", "bs_name", "m_day", "m_halfmonth", "m_month", "m_quarter", "m_year").num("idx");
            String[][] rows = {{"101", "税收收入"}, {"103", "非税收入"}};
            for (int i = 0; work && i < rows.length; i++) {
                Map<String, Object> r = cur.row();
                int day = (i + 1) * 10000 + k * 100;
                r.put("bs_code", rows[i][0]);
                r.put("bs_name", rows[i][1]);
                r.put("m_day", day);
                r.put("m_halfmonth", day * 7);
                r.put("m_month", day * 15);
                r.put("m_quarter", day * 45);
                r.put("m_year", day * 180);
                r.put("idx", i + 1);
            }
        } else {
            cur = new Cursor().text("acc_code", "acc_name", "pre_amt", "now_inc", "now_pay", "now_amt", "div_code", "day").num("idx");
            String[][] rows = {{"1001", "国库存款"}, {"1002", "财政专户"}};
            for (int i = 0; work && i < rows.length; i++) {
                Map<String, Object> r = cur.row();
                long pre = (i + 1) * 5_000_000L, inc = k * 10_000L, pay = k * 4_000L;
                r.put("acc_code", rows[i][0]);
                r.put("acc_name", rows[i][1]);
                r.put("pre_amt", pre);
                r.put("now_inc", inc);
                r.put("now_pay", pay);
                r.put("now_amt", pre + inc - pay);
                r.put("div_code", in.get("in_div_code"));
                r.put("day", d.toString());
                r.put("idx", i + 1);
            }
        }
        out.ok().cursor(cur);
    }
}
