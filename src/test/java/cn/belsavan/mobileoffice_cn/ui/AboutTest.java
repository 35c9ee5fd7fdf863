/*
 * Drives the About screen of a logged-in user, opened from the settings. The first test checks the
 * contact text, an update check that finds nothing new, and the version history dialog. It then
 * adds a newer version to the server state and follows the download through the mobile-data
 * warning to the saved file. The second test checks that the log upload leaves a log entry on the
 * server that points to a stored zip. until() polls a condition, because the server replies arrive
 * asynchronously.
 */
package cn.belsavan.mobileoffice_cn.ui;

import static cn.belsavan.mobileoffice_cn.ui.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** About: the version history, and the update check that downloads a newer version. */
public class AboutTest extends AppTest {

    @Test
    public void showsTheHistoryAndDownloadsANewerVersion() throws Exception {
        // settings("wangwu") from SettingsTest returns the settings screen of a user who is
        // already logged in.
        Activity about = click(settings("wangwu"), R.id.set_about);
        assertEquals(AboutActivity.class, about.getClass());
        // The phone number comes from a server reply, so the test waits for it rather than
        // asserting right away.
        until(() -> texts(Host.current()).toString().contains("0371-00000000"));

        click(about, R.id.lay_checkupdate);
        // With only the versions the server state starts with, the check reports that the app is
        // up to date.
        until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        click(about, R.id.lay_updateMsg);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String history = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(history, history.contains("版本v4.1.25主要更新") && history.contains("优化待办列表;"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        State st = StubServer.state();
        // The stored file and its version entry are added while holding the state's monitor, so
        // other code that synchronizes on it sees both or neither.
        synchronized (st) {
            State.StoredFile f = st.addFile("mobileoffice_401026.apk", "app", "1", "new installer".getBytes(StandardCharsets.UTF_8));
            State.Version v = new State.Version();
            v.id = "3";
            // curVersion 401026 is one above lastVersion 401025. The id "3" is also the name of
            // the downloaded file, apk/3.apk, checked below.
            v.curVersion = "401026";
            v.lastVersion = "401025";
            v.fileId = f.id;
            v.remark = "新版本";
            st.versions.add(v);
        }
        // The install permission is granted before the second check, so that step cannot interrupt
        // the download path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        click(about, R.id.lay_checkupdate);
        File apk = new File(about.getExternalFilesDir(null), "apk/3.apk");
        // Waits for a showing dialog; the next assertion requires it to be the mobile-data
        // warning, because the test network is not Wi-Fi.
        until(() -> texts(Host.current()).size() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("当前不是WiFi网络，下载会消耗流量，是否继续？"));
        confirm();
        // 13 is the UTF-8 length of "new installer" (3 + 1 + 9 bytes), so the loop ends once the
        // whole file is written.
        until(() -> apk.length() == 13);
        assertEquals("new installer", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** "upload logs" zips the app's logs, uploads the zip and reports it with its remark. */
    @Test
    public void uploadsTheLogs() {
        Activity about = click(settings("wangwu"), R.id.set_about);
        click(about, R.id.lay_sendreport);
        State st = StubServer.state();
        until(() -> st.log.stream().anyMatch(e -> "用户主动上传".equals(e.content)));
        State.LogEntry e = st.log.stream().filter(x -> "用户主动上传".equals(x.content)).findFirst().get();
        // 1003 is wangwu's user id, the same id DevicesTest uses for wangwu's own phones.
        assertEquals("1003", e.userId);
        // The entry's fileId parameter links the report to the uploaded zip in the server state.
        State.StoredFile zip = st.file(e.params.get("fileId"));
        assertTrue(zip.name, zip.name.endsWith(".zip") && zip.content.length > 0);
    }
}
