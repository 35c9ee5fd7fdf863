package cn.belsavan.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.belsavan.attendance.ui.AttendanceActivity;
import cn.belsavan.attendance.ui.AttendanceGroupActivity;
import cn.belsavan.attendance.ui.AttendanceHistoryListActivity;
import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.MoreGrid;
import cn.belsavan.mobileoffice_cn.R;
import stub.host.Host;
import stub.server.AttendanceApi;
import stub.server.State;
import stub.server.StubServer;

/** Clocking in by location, the group's rules, and the month's statistics with their records. */
public class AttendanceTest extends AppTest {

    @Override
    protected Map<String, String> options() {
        Map<String, String> o = new HashMap<>();
        o.put("attendance", "true");
        return o;
    }

    /** The group's day class starts the given minutes ago and ends at 23:59. */
    private static void classStartedMinutesAgo(int minutes) {
        State st = StubServer.state();
        synchronized (st) {
            AttendanceApi.Klass k = AttendanceApi.of(st).groups.get(0).classesRules.get(0);
            k.time = Arrays.asList(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60_000L)), "23:59");
        }
    }

    /** The phone's position fix (the AMap stand-in reads it from the LocationManager). */
    private static void standAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Lets location fixes (every 5 s) and their checks run until the hint shows. */
    private static TextView checked(Activity screen) {
        TextView hint = screen.findViewById(R.id.tv_clock_hint);
        until(() -> hint.getText().length() > 0);
        return screen.findViewById(R.id.tv_clock);
    }

    private static List<AttendanceApi.Punch> punches() {
        State st = StubServer.state();
        synchronized (st) {
            return new ArrayList<>(AttendanceApi.of(st).punches);
        }
    }

    /** Inside the place's radius on time: 上班打卡 records a normal punch, shown on the slot's card. */
    @Test
    public void clocksInOnTimeInsideThePlace() {
        classStartedMinutesAgo(2);
        Activity att = MoreGrid.open(loggedIn("zhangsan"), "考勤");
        assertEquals(AttendanceActivity.class, att.getClass());
        standAt(34.7470, 113.6255); // ~50 m from the office
        TextView clock = checked(att);
        assertEquals("上班打卡", clock.getText().toString());
        assertTrue(texts(att).contains("已进入定位考勤范围:"));
        click(att, R.id.tv_clock);
        assertEquals("打卡成功", confirm());
        List<AttendanceApi.Punch> p = punches();
        assertEquals(1, p.size());
        assertTrue(texts(att).toString(), texts(att).contains(p.get(0).time.substring(11, 16) + " [正常]"));
        assertTrue(texts(att).contains("已打卡 1/2"));
        assertEquals(0, p.get(0).idx);
        assertEquals(1, p.get(0).status);
        assertEquals("34.747,113.6255", p.get(0).placeAddr);
    }

    /** Outside every place and off the office Wi-Fi the clock-in is refused and nothing is recorded. */
    @Test
    public void clockInOutsideEveryPlaceIsRefused() {
        classStartedMinutesAgo(2);
        Activity att = MoreGrid.open(loggedIn("wangwu"), "考勤");
        standAt(34.7600, 113.6253); // ~1.5 km north
        TextView clock = checked(att);
        assertEquals("不在考勤范围内", ((TextView) att.findViewById(R.id.tv_clock_hint)).getText().toString());
        assertEquals("不可打卡", clock.getText().toString());
        assertFalse(clock.isEnabled());
        assertTrue(punches().isEmpty());
    }

    /** 详情 shows the group's class times and tolerances as the server holds them. */
    @Test
    public void showsTheGroupRules() {
        Activity att = MoreGrid.open(loggedIn("wangwu"), "考勤");
        assertTrue(texts(att).contains("机关考勤组"));
        Activity detail = click(att, R.id.tv_group_name_detail);
        assertEquals(AttendanceGroupActivity.class, detail.getClass());
        List<String> t = texts(detail);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("班次:白班", "09:00 - 18:00", "300秒", "3600秒", "7200秒")));
    }

    /** A late punch counts as 迟到 in the month's statistics, whose list shows it; an empty counter stays shut. */
    @Test
    public void aLatePunchShowsInTheMonthsStatistics() {
        classStartedMinutesAgo(20);
        Activity main = loggedIn("zhangsan");
        Activity att = MoreGrid.open(main, "考勤");
        standAt(34.7466, 113.6253);
        TextView clock = checked(att);
        assertEquals("迟到打卡", clock.getText().toString());
        click(att, R.id.tv_clock);
        assertEquals("当前为迟到打卡, 是否仍要打卡?", confirm());
        assertEquals("打卡成功", confirm());
        assertEquals(2, punches().get(0).status);

        back();
        att = MoreGrid.open(main, "考勤");
        click(att, R.id.tv_statistics);
        assertEquals("1.0", ((TextView) att.findViewById(R.id.tv_cdcs)).getText().toString());
        assertFalse(att.findViewById(R.id.lay_qjts).isEnabled());
        Activity list = click(att, R.id.lay_cdcs);
        assertEquals(AttendanceHistoryListActivity.class, list.getClass());
        List<String> t = texts(list);
        assertTrue(t.toString(), t.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(t.contains("[迟到]"));
        assertTrue(t.contains("上班"));
    }

    /** With attendance on, the main tabs clock in by themselves after login, inside the place on time. */
    @Test
    public void clocksInByItselfAtLogin() {
        classStartedMinutesAgo(2);
        standAt(34.7470, 113.6255);
        loggedIn("zhangsan");
        until(() -> !punches().isEmpty());
        assertEquals("自动打卡成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        List<AttendanceApi.Punch> p = punches();
        assertEquals(1, p.size());
        assertEquals(1, p.get(0).status);
        assertEquals("34.747,113.6255", p.get(0).placeAddr);
    }
}
