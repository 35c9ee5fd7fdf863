/*
 * Covers the account jobs of the settings page. The helpers build on each other: more binds the
 * phone, confirms the bind dialog, logs in and switches to the fourth tab; moreView finds the More
 * fragment's root view; settings taps its set icon and returns the settings screen. The tests then
 * cover changing the password, logging out, the logout action on the foreground service's
 * notification, and the style, download and clear-cache entries, checking against the stub
 * server's state and FlagHelper.
 */
package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.ForegroundService;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** The account jobs of the settings page (More tab title icon). */
public class SettingsTest extends AppTest {

    /** Bound and logged in as the user, on the More tab. */
    public static MainTabActivity more(String user) {
        // The bind result appears in a dialog that must be confirmed before the login screen takes
        // the password.
        bind(launch(), user, PASSWORD);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        logIn(Host.current(), PASSWORD);
        // The cast is sound because the wait ends only when the current screen is the main tabs.
        MainTabActivity main = (MainTabActivity) until(() -> Host.current() instanceof MainTabActivity);
        ((ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(3).performClick();
        settle();
        return main;
    }

    public static View moreView(MainTabActivity main) {
        // Fails the test when no More fragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreActivity) return f.getView();
        }
        throw new AssertionError("no More tab");
    }

    public static Activity settings(String user) {
        moreView(more(user)).findViewById(R.id.set).performClick();
        Activity set = settle();
        assertEquals(SetActivity.class, set.getClass());
        return set;
    }

    /** A wrong old password is refused; the right one changes it and logs out; then only the new one logs in. */
    @Test
    public void changesThePasswordAndOnlyTheNewOneLogsIn() {
        // click returns the screen that is current after the tap, here the password form.
        Activity pwd = click(settings("wangwu"), R.id.set_psw);
        type(pwd, R.id.load_psd, "Wrong@123");
        type(pwd, R.id.new_psd, "Neu@56789");
        type(pwd, R.id.sure_psd, "Neu@56789");
        // With a wrong old password the form stays the current screen, so pwd still refers to it.
        pwd = click(pwd, R.id.submit);
        // The toast follows the server's reply, so it is awaited rather than read at once.
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ChangePasswordActivity.class, Host.current().getClass());

        type(pwd, R.id.load_psd, PASSWORD);
        click(pwd, R.id.submit);
        Activity login = until(() -> Host.current() instanceof LoginActivity);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The server now holds the new password for this user.
        assertEquals("Neu@56789", StubServer.state().userByCode("1", "wangwu").pwd);

        // The old password is refused from now on.
        logIn(login, PASSWORD);
        until(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        logIn(Host.current(), "Neu@56789");
        // A login lands either on the help pages or straight on the main tabs.
        until(() -> Host.current() instanceof ExplainActivity || Host.current() instanceof MainTabActivity); // the desk's help comes first
        // The newest session, the one just opened with the new password, is active.
        assertTrue(StubServer.state().sessions.get(StubServer.state().sessions.size() - 1).active);
    }

    /** Logging out from the settings ends the server session and shows the login screen. */
    @Test
    public void logsOutFromTheSettings() {
        click(settings("zhangsan"), R.id.quit);
        confirm();
        until(() -> Host.current() instanceof LoginActivity);
        // The last session is the one opened by this test's login, and logging out deactivates it.
        State.Session s = StubServer.state().sessions.get(StubServer.state().sessions.size() - 1);
        assertFalse(s.active);
    }

    /** The keep-alive notification shows after the login; its logout button brings back the login screen. */
    @Test
    public void theKeepAliveNotificationLogsOut() throws Exception {
        more("zhangsan");
        // Pops started services in order, skipping the others, until the foreground service's
        // intent turns up or none are left.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !ForegroundService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the app starts the keep-alive service", started);
        // Robolectric records the start request without running the service, so it is built here
        // with the same intent.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().get(); // as Android would
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The first notification action is the logout button; sending its pending intent should
        // bring back the login screen.
        assertEquals("退出登录", n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        until(() -> Host.current() instanceof LoginActivity);
    }

    /** The file cabinet style is kept, a recommended app opens in the market, and clearing the cache keeps the logs. */
    @Test
    public void styleDownloadsAndClearCache() throws Exception {
        Activity set = settings("zhangsan");
        Activity style = click(set, R.id.set_style);
        // Choosing the horizontal style saves it at once: going back returns to settings, and
        // FlagHelper reads the stored value.
        click(style, R.id.lay_horizontal);
        assertEquals(SetActivity.class, back().getClass());
        assertEquals("horizontal", FlagHelper.getFileDeskStyle());

        Activity download = click(set, R.id.set_download);
        download.findViewById(R.id.wps).performClick();
        // The recommended app's button starts a market intent for that package.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cn.wps.moffice_eng", market.getDataString());
        back();

        // Puts a one-byte file in the temp folder under the external files dir so there is a cache
        // to clear.
        File cached = new File(set.getExternalFilesDir(null), "temp/old.doc");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});
        File log = new File(set.getExternalFilesDir(null), "log");
        assertTrue(log.isDirectory()); // the app's own log of today
        click(set, R.id.set_clearFile);
        // confirm returns the dialog's message and accepts it.
        assertEquals("确定要清除缓存文件吗?", confirm());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // The temp file is deleted while the log folder keeps its files.
        assertFalse(cached.exists());
        assertTrue(log.list().length > 0);
    }
}
