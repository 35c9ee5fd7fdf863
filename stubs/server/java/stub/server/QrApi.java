// Stand-in server for the app's OA back end: QR codes the PC web OA shows for a login, and QR sign-in events.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.MboApi.Call;
import stub.server.MboApi.Enc;
import stub.server.MboApi.Reply;

public final class QrApi {
    /** A login code shown by a PC browser: "0" shown, "1" scanned, "2" logged in, "3" refused on the phone. */
    public static final class LoginCode {
        public String id, ip, browser, os, status = "0", userId;
    }

    public static final class SignEvent {
        public String id, name, typeName, addr, sdate, edate;
        public final List<String> signed = new ArrayList<>();
    }

    static final class Data {
        final Map<String, LoginCode> codes = new LinkedHashMap<>();
        final Map<String, SignEvent> events = new LinkedHashMap<>();
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();

    static synchronized Data of(State st) {
        return DATA.computeIfAbsent(st, s -> {
            Data d = new Data();
            long h = 3600_000L;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SignEvent e = new SignEvent();
            e.id = "qd1";
            e.name = "年度工作会议";
            e.typeName = "会议签到";
            e.addr = "三楼会议室";
            e.sdate = f.format(new Date(System.currentTimeMillis() - h));
            e.edate = f.format(new Date(System.currentTimeMillis() + 2 * h));
            d.events.put(e.id, e);
            return d;
        });
    }

    /** What the PC web OA does when it shows its login code: the text the code holds. */
    public static String pcShowsLoginCode(State st) {
        synchronized (st) {
            LoginCode c = new LoginCode();
            c.id = st.nextId();
            c.ip = "127.0.0.1";
            c.browser = "Firefox";
            c.os = "Windows";
            of(st).codes.put(c.id, c);
            return "{\"type\":\"1\"}##" + MboApi.GSON.toJson(c);
        }
    }

    public static LoginCode loginCode(State st, String id) {
        return of(st).codes.get(id);
    }

    public static SignEvent event(State st, String id) {
        return of(st).events.get(id);
    }

    static void mount(MboApi api) {
        api.register("ewmHasUsed", Enc.AES, QrApi::scanned);
        api.register("ewmLoginPC", Enc.AES, QrApi::loginPc);
        api.register("getQDInfoById", Enc.AES, QrApi::eventInfo);
        api.register("signInQD", Enc.AES, QrApi::signIn);
    }

    private static Reply scanned(Call c) {
        LoginCode code = of(c.state).codes.get(c.p("id"));
        if (code == null || !"0".equals(code.status)) return Reply.fail("500", "二维码已失效，请刷新后重新扫描");
        code.status = "1";
        code.userId = c.session.userId;
        return Reply.ok(null);
    }

    private static Reply loginPc(Call c) {
        LoginCode code = of(c.state).codes.get(c.p("id"));
        if (code == null || !"1".equals(code.status) || !c.session.userId.equals(code.userId)) {
            return Reply.fail("500", "二维码已失效，请刷新后重新扫描");
        }
        code.status = "1".equals(c.p("status")) ? "2" : "3";
        return Reply.ok(null);
    }

    private static Reply eventInfo(Call c) {
        SignEvent e = of(c.state).events.get(c.p("id"));
        if (e == null) return Reply.fail("500", "签到活动不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("name", e.name);
        m.put("typeName", e.typeName);
        m.put("addr", e.addr);
        m.put("sdate", e.sdate);
        m.put("edate", e.edate);
        m.put("enabled", 1);
        return Reply.ok(m);
    }

    private static Reply signIn(Call c) {
        SignEvent e = of(c.state).events.get(c.p("id"));
        if (e == null) return Reply.fail("500", "签到活动不存在");
        String now = State.now();
        if (now.compareTo(e.sdate) < 0 || now.compareTo(e.edate) > 0) return Reply.fail("500", "不在签到时间内");
        if (e.signed.contains(c.session.userId)) return Reply.fail("500", "您已签到，请勿重复签到");
        e.signed.add(c.session.userId);
        return Reply.ok("签到成功", null);
    }
}
