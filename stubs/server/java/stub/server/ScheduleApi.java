// Stand-in server for the app's OA back end: each user's schedules (日程) with their times, done status and version.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.MboApi.Call;
import stub.server.MboApi.Enc;
import stub.server.MboApi.Reply;

/** Schedules per user. Every change raises ver; a change that names an older ver is refused with "202". */
public final class ScheduleApi {

    public static final class Sub {
        public String id, billId, subTime, lastTime = "", nextTime = "";
        public int ctype;
    }

    public static final class Schedule {
        public String id, uid, title, content, cdate;
        public int bsms, status, ver;
        public List<Sub> subs = new ArrayList<>();
    }

    /** What the server holds for one State: the schedules of every user. */
    public static final class Data {
        public final List<Schedule> schedules = new ArrayList<>();
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();
    private static final String FMT = "yyyy-MM-dd HH:mm:ss";

    /** The schedules held beside this state (tests hold the state's monitor while reading them). */
    public static synchronized Data of(State st) {
        return DATA.computeIfAbsent(st, k -> new Data());
    }

    static void mount(MboApi api) {
        api.register("getScheduleByPeriod", Enc.AES, ScheduleApi::byPeriod);
        api.register("getSingleSchedule", Enc.AES, ScheduleApi::single);
        api.register("addOrEditSchedule", Enc.AES, ScheduleApi::addOrEdit);
        api.register("changeScheduleStatus", Enc.AES, ScheduleApi::changeStatus);
        api.register("changeScheduleBdel", Enc.AES, ScheduleApi::delete);
    }

    private static Schedule find(Call c) {
        for (Schedule s : of(c.state).schedules) {
            if (s.id.equals(c.p("id")) && s.uid.equals(c.session.userId)) return s;
        }
        return null;
    }

    /** Items of the user whose next (or first) time is on or after sdate; status "0" keeps the undone ones. */
    private static Reply byPeriod(Call c) throws Exception {
        String from = c.p("sdate");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Schedule> mine = new ArrayList<>();
        for (Schedule s : of(c.state).schedules) if (s.uid.equals(c.session.userId)) mine.add(s);
        for (Schedule s : mine) {
            if (!c.p("status").isEmpty() && !String.valueOf(s.status).equals(c.p("status"))) continue;
            for (Sub sub : s.subs) {
                times(sub);
                String day = sub.nextTime.isEmpty() ? sub.subTime : sub.nextTime;
                if (!from.isEmpty() && day.compareTo(from) < 0) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("subId", sub.id);
                r.put("billId", s.id);
                r.put("status", s.status);
                r.put("subTime", sub.subTime);
                r.put("ctype", sub.ctype);
                r.put("lastTime", sub.lastTime);
                r.put("nextTime", sub.nextTime);
                r.put("title", s.title);
                r.put("content", s.content);
                r.put("ver", s.ver);
                rows.add(r);
            }
        }
        rows.sort((a, b) -> day(a).compareTo(day(b)));
        return Reply.ok(rows);
    }

    private static String day(Map<String, Object> r) {
        String n = (String) r.get("nextTime");
        return n.isEmpty() ? (String) r.get("subTime") : n;
    }

    private static Reply single(Call c) throws Exception {
        Schedule s = find(c);
        if (s == null) return Reply.fail("500", "日程不存在");
        for (Sub sub : s.subs) times(sub);
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("id", s.id);
        bill.put("title", s.title);
        bill.put("content", s.content);
        bill.put("bsms", s.bsms);
        bill.put("status", s.status);
        bill.put("ver", s.ver);
        bill.put("cdate", s.cdate);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("schedBill", bill);
        data.put("schedSubList", s.subs);
        return Reply.ok(data);
    }

    /** New without id; with id an edit of the user's schedule at the version named. Answers the schedule's id. */
    private static Reply addOrEdit(Call c) throws Exception {
        if (c.p("title").trim().isEmpty()) return Reply.fail("500", "标题不能为空");
        Schedule s;
        if (c.p("id").isEmpty()) {
            s = new Schedule();
            s.id = c.state.nextId();
            s.uid = c.session.userId;
            s.cdate = new SimpleDateFormat(FMT).format(new Date());
            of(c.state).schedules.add(s);
        } else {
            s = find(c);
            if (s == null) return Reply.fail("500", "日程不存在");
            if (!String.valueOf(s.ver).equals(c.p("ver"))) return Reply.fail("202", "日程已被修改");
        }
        for (int i = 0; c.params.containsKey("sub_time" + i); i++) {
            new SimpleDateFormat(FMT).parse(c.p("sub_time" + i));
            Sub sub = null;
            for (Sub x : s.subs) if (x.id.equals(c.p("time_id" + i))) sub = x;
            if (sub == null && i < s.subs.size() && c.p("time_id" + i).isEmpty()) sub = s.subs.get(i);
            if (sub == null) {
                sub = new Sub();
                sub.id = c.state.nextId();
                sub.billId = s.id;
                s.subs.add(sub);
            }
            sub.subTime = c.p("sub_time" + i);
            sub.ctype = Procs.parse(c.p("ctype" + i), 0);
        }
        s.title = c.p("title");
        s.content = c.p("content");
        s.bsms = "1".equals(c.p("bsms")) ? 1 : 0;
        s.ver++;
        return Reply.ok(s.id);
    }

    private static Reply changeStatus(Call c) {
        Schedule s = find(c);
        if (s == null) return Reply.fail("500", "日程不存在");
        if (!String.valueOf(s.ver).equals(c.p("ver"))) return Reply.fail("202", "日程已被修改");
        s.status = "1".equals(c.p("status")) ? 1 : 0;
        s.ver++;
        return Reply.ok(s.ver);
    }

    private static Reply delete(Call c) {
        Schedule s = find(c);
        if (s == null) return Reply.fail("500", "日程不存在");
        of(c.state).schedules.remove(s);
        return Reply.ok(null);
    }

    /** lastTime/nextTime from subTime and the cycle (0 once, 1 daily, 2 weekly, 3 monthly) as of now. */
    private static void times(Sub sub) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat(FMT);
        Calendar t = Calendar.getInstance();
        t.setTime(f.parse(sub.subTime));
        Date now = new Date();
        int[] field = {0, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};
        Date last = null;
        if (sub.ctype > 0 && sub.ctype < 4) {
            while (t.getTime().before(now)) {
                last = t.getTime();
                t.add(field[sub.ctype], 1);
            }
        }
        sub.lastTime = last == null ? "" : f.format(last);
        sub.nextTime = f.format(t.getTime());
    }
}
