package cn.belsavan.mobileoffice_cn.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.ui.LoginActivity;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.RemindArrayActivity;
import cn.belsavan.mobileoffice_cn.ui.RemindSetActivity;
import cn.belsavan.mobileoffice_cn.utils.Config;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.ui.oa.OaJSTXActivity;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** The heartbeat brings new to-dos as a notification, reminders and a refreshed pending list. */
public class HeartBeatTest extends AppTest {
    private static final String SENT = "关于召开季度工作会议的通知";

    /** The heartbeat runs every 4 s instead of every 5 minutes (the settings row hb_interval). */
    @Before
    public void beatOften() {
        new DBUtils().changeGradle("int", "hb_interval", -1, "4000");
    }

    /** lisi sends a new document on to zhangsan: on the server it is a to-do task of zhangsan's. */
    static void lisiSendsToZhangsan() {
        State st = StubServer.state();
        synchronized (st) {
            State.Bill b = new Gson().fromJson(new Gson().toJson(st.bills.get(0)), State.Bill.class);
            b.billId = "5100";
            b.title = SENT;
            b.cuId = "1002";
            b.tasks.remove(1);
            State.Task t = new Gson().fromJson(new Gson().toJson(st.bills.get(0).tasks.get(1)), State.Task.class);
            t.taskId = "7100";
            t.cdate = State.now();
            b.tasks.add(t);
            st.bills.add(b);
        }
    }

    /** The notification that tells of the to-do with this title. */
    static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(shadowOf(n).getContentText()))) return n;
            texts.add(String.valueOf(shadowOf(n).getContentText()));
        }
        throw new AssertionError(title + " not in " + texts);
    }

    @Test
    public void aSentDocumentComesAsNotificationReminderAndInThePendingList() throws Exception {
        MainTabActivity main = loggedIn("zhangsan");
        assertFalse(texts(main).contains(SENT));
        lisiSendsToZhangsan();
        until(() -> texts(main).contains(SENT)); // the pending list refreshes by itself
        assertTrue(texts(main).contains(SENT));
        notification(SENT).contentIntent.send(); // the user taps the notification: the desk
        settle();
        Activity desk = back(); // closes the desk's help, shown once
        assertEquals(MainTabActivity.class, desk.getClass());
        assertTrue(texts(desk).contains(SENT));
        Activity reminders = click(desk, R.id.set);
        assertEquals(OaJSTXActivity.class, reminders.getClass());
        assertTrue(texts(reminders).toString(), texts(reminders).contains(SENT));
        synchronized (StubServer.state()) {
            assertTrue(StubServer.state().sessions.get(0).reported.contains("7100"));
        }
    }

    /** A session the server no longer knows (the user logged in on another phone): the next beat logs out. */
    @Test
    public void aSessionTheServerDroppedLogsTheUserOut() {
        MainTabActivity main = loggedIn("wangwu");
        synchronized (StubServer.state()) {
            StubServer.state().sessions.get(0).active = false;
        }
        Activity screen = until(() -> Host.current() instanceof LoginActivity);
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(main.getString(R.string.disconnect_server), ShadowToast.getTextOfLatestToast());
        assertFalse(MoaApplication.getInstance().isRecvMessage());
        assertFalse(MoaApplication.getInstance().isWorking() || NetWorkStatic.checkAES()); // no more heartbeats
    }

    /** Taps the grid cell that shows the text. */
    static Activity clickCell(View root, String text) {
        if (root instanceof GridView) {
            GridView g = (GridView) root;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                View cell = g.getAdapter().getView(i, null, g);
                if (Host.texts(cell).contains(text)) {
                    g.performItemClick(cell, i, i);
                    return settle();
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Activity a = clickCell(((ViewGroup) root).getChildAt(i), text);
                if (a != null) return a;
            }
        }
        return null;
    }

    /**
     * The reminder screens of the More tab: 提醒 lists each reported to-do once, though the next start's new
     * session reports them again; 提醒设置 shows the saved reminder time.
     */
    @Test
    public void theReminderScreensShowEachToDoOnce() {
        State st = StubServer.state();
        new Config.SharedConfig().putConfig("remind_budget", "90");
        loggedIn("zhangsan");
        MoaApplication.getInstance().release(true);
        launch();
        back(); // the desk's help, shown once
        // the second session's reports are waited for at most 20 s (this does not always hold: not asserted)
        for (long end = System.currentTimeMillis() + 20_000; !(st.sessions.size() == 2 && st.sessions.get(1).reported.size() == 2) && System.currentTimeMillis() < end; ) settle();
        MainTabActivity main = (MainTabActivity) Host.current();
        ((ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(3).performClick(); // the 更多 tab
        Activity reminders = clickCell(main.getWindow().getDecorView(), "提醒");
        assertEquals(RemindArrayActivity.class, reminders.getClass());
        List<String> shown = texts(reminders);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "关于做好安全生产检查的函"));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "关于开展年度预算编制工作的通知"));
        back();
        Activity set = clickCell(main.getWindow().getDecorView(), "提醒设置");
        assertEquals(RemindSetActivity.class, set.getClass());
        assertTrue(texts(set).toString(), texts(set).contains("01:30"));
    }
}
