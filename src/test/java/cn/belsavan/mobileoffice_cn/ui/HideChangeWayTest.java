/*
 * Opens the hidden server-address screen with a long upward swipe on the binding screen. It then
 * checks three things: OK is refused until the manual-setting box is ticked, a changed octet is
 * saved as server_ip in the app database, and the restore button writes the default address back
 * to both the database and the four fields. octets() reads the address from the screen's four
 * fields.
 */
package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;

/** The hidden screen reached by a long swipe up on the binding screen changes and restores the server address. */
public class HideChangeWayTest extends AppTest {

    static String octets(Activity hide) {
        int[] ids = {R.id.et_setserver1, R.id.et_setserver2, R.id.et_setserver3, R.id.et_setserver4};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : ".").append(((EditText) hide.findViewById(id)).getText());
        return sb.toString();
    }

    @Test
    public void changesAndRestoresTheServerAddress() {
        Activity binding = click(launch(), R.id.lay_bundling_phone_login);
        int h = binding.getResources().getDisplayMetrics().heightPixels;
        long t = SystemClock.uptimeMillis();
        // The swipe starts 5 px above the bottom edge and ends at y = 5 after 300 ms, covering
        // almost the whole screen height.
        binding.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 5, 0));
        binding.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 5, 0));
        Activity hide = settle();
        assertEquals(HideChangeWayActivity.class, hide.getClass());
        assertEquals("127.0.0.1", octets(hide));

        click(hide, R.id.bt_ok);
        // Without the manual-setting box ticked, OK only shows this toast and saves nothing.
        assertEquals("请至少手动设置一个IP", ShadowToast.getTextOfLatestToast());

        click(hide, R.id.cb_issetserver);
        type(hide, R.id.et_setserver4, "9");
        click(hide, R.id.bt_ok);
        confirm();
        assertEquals("服务地址设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.9", new DBUtils().selectGradle("server_ip"));

        click(hide, R.id.bt_default);
        confirm();
        assertEquals("网络设置恢复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("10.9.0.179", new DBUtils().selectGradle("server_ip"));
        assertEquals("10.9.0.179", octets(hide));
    }
}
