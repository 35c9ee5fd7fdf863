/*
 * Tests the desk's scan button. The scan helper taps the desk fragment's scan image through
 * reflection, then ends the capture screen with a result shaped like zxing's. The tests then check
 * which screen follows, the toasts, and the stub server's records for login codes and events.
 */
package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.view.zxing.CustomCaptureActivity;
import stub.host.Host;
import stub.server.QrApi;
import stub.server.StubServer;

/** The desk's scan button: a PC's login code logs the PC in, an event's code signs the user in (once). */
public class QrTest extends AppTest {

    /** Taps the desk's scan button; the camera (the host's part) reads the given text, as zxing returns it. */
    static Activity scan(MainTabActivity main, String text) throws Exception {
        // Clicks the scan image of each desk fragment attached to the main screen; other fragments
        // are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof DeskActivity)) continue;
            java.lang.reflect.Field scan = DeskActivity.class.getDeclaredField("mImg_scan"); // made in code, without an id
            scan.setAccessible(true);
            ((View) scan.get(f)).performClick();
        }
        // The click must open the capture screen, which stands in for the camera.
        Activity capture = settle();
        assertEquals(CustomCaptureActivity.class, capture.getClass());
        // Extras use zxing's result keys, so the desk reads the given text as a QR code result.
        capture.setResult(Activity.RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        capture.finish();
        // Finishing the capture screen hands the result back; this returns the next current
        // screen, which is the main screen when a code is refused, or a hint screen.
        return until(() -> Host.current() != capture);
    }

    @Test
    public void logsInAPcAndRefusesOtherCodes() throws Exception {
        MainTabActivity main = loggedIn("zhangsan");
        // An arbitrary link matches neither code format, so the user stays on the main screen.
        assertEquals(main, scan(main, "https://example.com/x"));
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());

        String code = QrApi.pcShowsLoginCode(StubServer.state());
        // Keeps only the value of the "id" field: for text containing "id":"abc" the result is
        // abc.
        String id = code.replaceAll(".*\"id\":\"([^\"]*)\".*", "$1");
        Activity hint = scan(main, code);
        assertEquals(LoginQRHintActivity.class, hint.getClass());
        // The server's status changes to "1" once the hint screen has reported the scan; it is
        // awaited because the report arrives asynchronously.
        until(() -> "1".equals(QrApi.loginCode(StubServer.state(), id).status));
        assertTrue(texts(hint).containsAll(java.util.List.of("浏览器:Firefox", "登录地址:127.0.0.1")));
        assertEquals(main, click(hint, R.id.tv_hint_confirm));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Confirming moves the server's status on to "2".
        assertEquals("2", QrApi.loginCode(StubServer.state(), id).status);

        // Scanning the used code again ends in a refusal toast that arrives later, hence the wait.
        scan(main, code); // the used code again
        until(() -> "二维码已失效，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signsInToAnEventOnce() throws Exception {
        MainTabActivity main = loggedIn("zhangsan");
        // An event code is two JSON parts joined by "##".
        String code = "{\"type\":\"2\"}##{\"id\":\"qd1\"}";
        Activity hint = scan(main, code);
        assertEquals(SignQRHintActivity.class, hint.getClass());
        until(() -> texts(hint).contains("活动地点:三楼会议室"));
        assertTrue(texts(hint).contains("年度工作会议"));
        assertEquals(main, click(hint, R.id.tv_hint_confirm));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The event's signed list now holds the logged-in user's id.
        assertEquals(java.util.List.of("1001"), QrApi.event(StubServer.state(), "qd1").signed);

        Activity again = scan(main, code);
        until(() -> texts(again).contains("年度工作会议"));
        click(again, R.id.tv_hint_confirm);
        // The repeat sign-in is refused in a dialog, whose message confirm returns, and the server
        // keeps a single entry.
        assertEquals("您已签到，请勿重复签到", confirm());
        assertEquals(main, Host.current());
        assertEquals(1, QrApi.event(StubServer.state(), "qd1").signed.size());
    }
}
