// Stand-in server for the app's OA back end: attendance groups (places, Wi-Fi names, class times and tolerances),
// the judging of each clock-in and the punches it records, and the month's statistics.
package stub.server;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.MboApi.Call;
import stub.server.MboApi.Enc;
import stub.server.MboApi.Reply;

/**
 * Attendance held beside a State (seed: stub/server/seed-attendance.json). Tolerances are seconds: sbtq how early an
 * on-duty punch may be, sbwd how late it is still on time, sbqq up to when a late one is only late (later: 缺勤);
 * xbtq how early an off-duty punch is still normal, xbqq before which an early one counts as 缺勤, xbjb after which
 * it is overtime, xbyc how long after the time it may be made (0: until the next window or the day's end).
 */
public final class AttendanceApi {

    public static final class Rule {
        public String v, v1;
    }

    public static final class Klass {
        public String id, name, version = "1";
        public List<String> time = new ArrayList<>();
        public List<Integer> isMustDk = new ArrayList<>();
        public int sbtq, sbwd, sbqq, xbyc, xbtq, xbqq, xbjb, xbyxjb;
    }

    public static final class Group {
        public String id, orgId, groupName;
        /** Members' user ids; empty = everyone of the organisation. */
        public List<String> users = new ArrayList<>();
        /** Working days as Calendar.DAY_OF_WEEK (2 = Monday). */
        public List<Integer> workdays = new ArrayList<>();
        public List<Klass> classesRules = new ArrayList<>();
        /** wifi_name, place_addr ("lat,lng" and radius in metres), enable_place, enable_wifi, classes. */
        public Map<String, List<Rule>> rules = new LinkedHashMap<>();
    }

    /** One punch: idx is the slot's place among all the group's class times; date "yyyy-MM-dd". */
    public static final class Punch {
        public String id, uid, orgId, billId, classesId, classesName, classesVersion, date, time, placeAddr, placeDesc,
                wifiName;
        public int idx, status;
    }

    public static final class Data {
        public List<Group> groups = new ArrayList<>();
        public List<State.MoreItem> more = new ArrayList<>();
        public final List<Punch> punches = new ArrayList<>();
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();

    public static synchronized Data of(State st) {
        return DATA.computeIfAbsent(st, k -> State.seed("seed-attendance.json", Data.class));
    }

    static void mount(MboApi api, State st) {
        st.more.addAll(of(st).more);
        api.register("getDkRules", Enc.AES, c -> {
            Group g = group(c);
            return g == null ? Reply.fail("201", "未加入考勤组") : Reply.ok(g);
        });
        api.register("dkCheck", Enc.AES, AttendanceApi::check);
        api.register("kqDk", Enc.AES, AttendanceApi::clockIn);
        api.register("getDkDetail", Enc.AES, AttendanceApi::detail);
        api.register("getDkCount", Enc.AES, AttendanceApi::count);
    }

    static Group group(Call c) {
        State.User u = c.user();
        for (Group g : of(c.state).groups) {
            if (g.orgId.equals(u.orgId) && (g.users.isEmpty() || g.users.contains(u.id))) return g;
        }
        return null;
    }

    /** A time slot of the group, flattened over its classes. */
    private static final class Slot {
        Klass k;
        int idx, pos;
        long t;
        boolean on;
    }

    /** The judgement of a punch made now at the coordinate / Wi-Fi: code 200 new, 202 again, 201 refused. */
    private static final class Verdict {
        String code = "201", msg;
        int timeNum = -1, type = -1, status;
        Slot slot;
    }

    private static List<Slot> slots(Group g, Date day) {
        List<Slot> list = new ArrayList<>();
        int idx = 0;
        for (Klass k : g.classesRules) {
            for (int i = 0; i < k.time.size(); i++, idx++) {
                Slot s = new Slot();
                s.k = k;
                s.idx = idx;
                s.pos = i;
                s.on = i % 2 == 0;
                s.t = at(day, k.time.get(i));
                list.add(s);
            }
        }
        return list;
    }

    private static boolean required(Slot s) {
        return s.k.isMustDk.size() <= s.pos || s.k.isMustDk.get(s.pos) != 0;
    }

    private static long at(Date day, String hhmm) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        String[] p = hhmm.trim().split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        c.set(Calendar.SECOND, p.length > 2 ? Integer.parseInt(p[2]) : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Verdict judge(Call c) {
        Verdict v = new Verdict();
        Group g = group(c);
        if (g == null) {
            v.msg = "未加入考勤组";
            return v;
        }
        String wifi = c.p("wifiName");
        if ("1".equals(first(g, "enable_wifi")) && !wifi.isEmpty()) {
            for (Rule r : list(g, "wifi_name")) if (wifi.equals(r.v)) v.type = 0;
        }
        double[] here = latLng(c.p("coordinate"));
        if (v.type < 0 && here != null && "1".equals(first(g, "enable_place"))) {
            for (Rule r : list(g, "place_addr")) {
                double[] p = latLng(r.v);
                if (p != null && distance(here, p) <= Procs.parse(r.v1, 0)) v.type = 1;
            }
        }
        if (v.type < 0) {
            v.msg = here == null && wifi.isEmpty() ? "未获取到位置信息" : "不在考勤范围内";
            return v;
        }
        long now = System.currentTimeMillis();
        List<Slot> slots = slots(g, new Date(now));
        String today = day(new Date(now));
        Slot chosen = null;
        boolean again = false;
        for (int i = 0; i < slots.size(); i++) {
            Slot s = slots.get(i);
            if (!required(s)) continue;
            long next = i + 1 < slots.size() ? slots.get(i + 1).t : endOfDay(now);
            long start = s.on ? s.t - s.k.sbtq * 1000L : (i > 0 ? slots.get(i - 1).t : 0);
            long end = s.on ? next : (s.k.xbyc > 0 ? s.t + s.k.xbyc * 1000L
                    : i + 1 < slots.size() ? next - slots.get(i + 1).k.sbtq * 1000L : endOfDay(now));
            if (now < start || now > end) continue;
            boolean done = punch(c, today, s.idx) != null;
            if (!done) {
                chosen = s;
                again = false;
                break;
            }
            chosen = s;
            again = true;
        }
        if (chosen == null) {
            v.msg = "当前不在打卡时间";
            return v;
        }
        Klass k = chosen.k;
        long t = chosen.t;
        if (chosen.on) {
            v.status = now <= t + k.sbwd * 1000L ? 1 : k.sbqq == 0 || now <= t + k.sbqq * 1000L ? 2 : 4;
        } else {
            v.status = k.xbqq > 0 && now < t - k.xbqq * 1000L ? 4 : now < t - k.xbtq * 1000L ? 3
                    : k.xbjb > 0 && now >= t + k.xbjb * 1000L ? 5 : 1;
        }
        v.code = again ? "202" : "200";
        v.msg = again ? "已打卡" : "";
        v.timeNum = chosen.on ? 0 : 1;
        v.slot = chosen;
        return v;
    }

    private static Reply check(Call c) {
        Verdict v = judge(c);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("timeNum", v.timeNum);
        d.put("type", v.type);
        d.put("status", v.status);
        Reply r = Reply.ok(v.msg, d);
        r.code = v.code;
        return r;
    }

    /** Judged again here (the phone's verdict is not trusted); a second punch of a slot replaces the first. */
    private static Reply clockIn(Call c) {
        Verdict v = judge(c);
        if ("201".equals(v.code)) return Reply.fail("201", v.msg);
        Date now = new Date();
        String today = day(now);
        Punch p = punch(c, today, v.slot.idx);
        if (p == null) {
            p = new Punch();
            p.id = c.state.nextId();
            p.uid = c.session.userId;
            p.orgId = c.user().orgId;
            p.billId = group(c).id;
            p.date = today;
            p.idx = v.slot.idx;
            of(c.state).punches.add(p);
        }
        p.classesId = v.slot.k.id;
        p.classesName = v.slot.k.name;
        p.classesVersion = v.slot.k.version;
        p.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        p.status = v.status;
        p.placeAddr = c.p("coordinate");
        p.placeDesc = c.p("placeDesc");
        p.wifiName = c.p("wifiName");
        return Reply.ok("打卡成功", null);
    }

    private static Punch punch(Call c, String date, int idx) {
        for (Punch p : of(c.state).punches) {
            if (p.uid.equals(c.session.userId) && p.date.equals(date) && p.idx == idx) return p;
        }
        return null;
    }

    private static Reply detail(Call c) {
        List<Punch> list = new ArrayList<>();
        String today = day(new Date());
        for (Punch p : of(c.state).punches) {
            if (p.uid.equals(c.session.userId) && p.date.equals(today)) list.add(p);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("dataList", list);
        return Reply.ok(d);
    }

    /**
     * The month's figures: days with punches, rest days, late / early / 缺勤 punches, and 缺卡 = required slots of
     * past working days (before today) with no punch.
     */
    private static Reply count(Call c) throws Exception {
        Group g = group(c);
        Map<String, Object> d = new LinkedHashMap<>();
        List<Map<String, Object>> detail = new ArrayList<>();
        d.put("dataDetail", detail);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(Procs.parse(c.p("year"), 0), Procs.parse(c.p("month"), 1) - 1, 1);
        Date now = new Date();
        if (g == null || day.getTime().after(now)) return Reply.ok(d);
        String month = new SimpleDateFormat("yyyy-MM").format(day.getTime());
        String today = day(now);
        Map<String, List<Map<String, Object>>> lists = new LinkedHashMap<>();
        for (String k : Arrays.asList("cq", "xx", "cd", "zt", "wdkCs", "qj", "ccTs", "bk", "qk", "kg")) {
            lists.put(k, new ArrayList<>());
        }
        int workDays = 0;
        List<String> attended = new ArrayList<>();
        while (day(day.getTime()).startsWith(month) && day(day.getTime()).compareTo(today) <= 0) {
            String date = day(day.getTime());
            boolean work = g.workdays.contains(day.get(Calendar.DAY_OF_WEEK));
            int punched = 0;
            for (Slot s : slots(g, day.getTime())) {
                Punch p = punch(c, date, s.idx);
                if (p != null) {
                    punched++;
                    String[] keys = {null, null, "cd", "zt", "qk", null, "bk"};
                    if (p.status < keys.length && keys[p.status] != null) lists.get(keys[p.status]).add(history(p, null));
                } else if (work && required(s) && date.compareTo(today) < 0) {
                    Punch miss = new Punch();
                    miss.uid = c.session.userId;
                    miss.orgId = c.user().orgId;
                    miss.date = date;
                    miss.idx = s.idx;
                    miss.classesId = s.k.id;
                    miss.classesName = s.k.name;
                    miss.classesVersion = s.k.version;
                    miss.time = date + " " + s.k.time.get(s.pos) + ":00";
                    lists.get("wdkCs").add(history(miss, s.k.time.get(s.pos)));
                }
            }
            if (punched > 0) {
                attended.add(date);
                for (Punch p : of(c.state).punches) {
                    if (p.uid.equals(c.session.userId) && p.date.equals(date)) lists.get("cq").add(history(p, null));
                }
            }
            if (work) workDays++;
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", c.session.userId);
        row.put("cqTs", attended.size());
        row.put("cqList", lists.get("cq"));
        row.put("xxTs", countDays(month, today) - workDays);
        row.put("xxList", lists.get("xx"));
        for (String k : Arrays.asList("cd", "zt", "bk", "qk")) {
            row.put(k + "Cs", lists.get(k).size());
            row.put(k + "List", lists.get(k));
        }
        row.put("wdkCs", lists.get("wdkCs").size());
        row.put("wdkCsList", lists.get("wdkCs"));
        row.put("qjTs", 0);
        row.put("qjList", lists.get("qj"));
        row.put("ccTs", 0);
        row.put("ccTsList", lists.get("ccTs"));
        row.put("kgTs", 0);
        row.put("kgList", lists.get("kg"));
        row.put("pjGs", 0);
        row.put("jbSc", 0);
        detail.add(row);
        return Reply.ok(d);
    }

    /** Days of the month counted so far (up to today). */
    private static int countDays(String month, String today) throws Exception {
        Calendar d = Calendar.getInstance();
        d.setTime(new SimpleDateFormat("yyyy-MM").parse(month));
        int n = 0;
        while (day(d.getTime()).startsWith(month) && day(d.getTime()).compareTo(today) <= 0) {
            n++;
            d.add(Calendar.DAY_OF_MONTH, 1);
        }
        return n;
    }

    private static Map<String, Object> history(Punch p, String ruleTime) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", p.id);
        h.put("orgId", p.orgId);
        h.put("classesId", p.classesId);
        h.put("classesVersion", p.classesVersion);
        h.put("classesEnabled", 1);
        h.put("placeAddr", p.placeAddr);
        h.put("placeDesc", p.placeDesc);
        h.put("wifiName", p.wifiName);
        h.put("uid", p.uid);
        h.put("time", p.time);
        h.put("dkStatus", p.status);
        h.put("classesName", p.classesName);
        h.put("dkIdx", p.idx);
        h.put("dkTime", ruleTime != null ? ruleTime : p.time.substring(11, 16));
        return h;
    }

    private static String first(Group g, String key) {
        List<Rule> l = list(g, key);
        return l.isEmpty() ? "" : l.get(0).v;
    }

    private static List<Rule> list(Group g, String key) {
        List<Rule> l = g.rules.get(key);
        return l == null ? new ArrayList<>() : l;
    }

    /** "lat,lng", or null when unreadable or the 0,0 of a failed fix. */
    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            double[] r = {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
            return r[0] == 0 && r[1] == 0 ? null : r;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static long endOfDay(long now) {
        return at(new Date(now), "23:59:59");
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
