/*
 * Checks the security screen's device list, where the user releases another of their phones and
 * sees this phone's login history. It also checks the bind review reached from the More grid,
 * where a reviewer approves another user's waiting request. otherPhone writes a binding straight
 * into the server state. Each test then drives the screens and polls that same Binding object
 * until the server changes its status and checkUserId. In these tests status "0" is a waiting
 * request, "1" a bound phone and "2" a released one. moreItem and all search the view tree for the
 * views to tap.
 */
package cn.belsavan.mobileoffice_cn.ui;

import static cn.belsavan.mobileoffice_cn.ui.SettingsTest.more;
import static cn.belsavan.mobileoffice_cn.ui.SettingsTest.moreView;
import static cn.belsavan.mobileoffice_cn.ui.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** Own devices and login history; the review of other users' bind requests. */
public class DevicesTest extends AppTest {

    /** Another phone of the user, bound as the binding screen would have done it there. */
    static State.Binding otherPhone(String userId, String status) {
        State st = StubServer.state();
        synchronized (st) {
            // The returned Binding is the object the tests later poll. The device string is passed
            // as it stands, and status and telVersion are set afterwards under the same lock.
            State.Binding b = st.bindPhone(userId, "860000000000042", "", false);
            b.status = status;
            b.telVersion = "其他手机";
            return b;
        }
    }

    /** Taps the item of the More grid that shows the text. */
    static Activity moreItem(View more, String text) {
        // If the text is absent from the whole view, the loop runs over an empty list and goes
        // straight to the AssertionError.
        for (View v : Host.texts(more).contains(text) ? all(more) : java.util.List.<View>of()) {
            if (!(v instanceof AdapterView)) continue;
            AdapterView<?> grid = (AdapterView<?>) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (Host.texts(cell).contains(text)) {
                    // The position is passed as both the position and the item id.
                    grid.performItemClick(cell, i, i);
                    return settle();
                }
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(more));
    }

    /**
     * Depth-first walk that lists the root first and then each child's subtree in child order.
     */
    static java.util.List<View> all(View v) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** This phone is marked and shows its login history; another bound phone is released on the server. */
    @Test
    public void releasesAnotherPhoneAndShowsTheLoginHistory() {
        Activity set = settings("wangwu");
        State.Binding other = otherPhone("1003", "1");
        Activity safe = click(set, R.id.set_safe);
        // Two rows are expected: this phone and the one added by otherPhone.
        until(() -> ((ViewGroup) Host.current().findViewById(R.id.lay_login_history)).getChildCount() == 2);
        ViewGroup rows = safe.findViewById(R.id.lay_login_history);
        // The test does not rely on the row order; the row containing "(当前设备)" is taken as this
        // phone.
        View mine = Host.texts(rows.getChildAt(0)).toString().contains("(当前设备)") ? rows.getChildAt(0) : rows.getChildAt(1);
        View theOther = mine == rows.getChildAt(0) ? rows.getChildAt(1) : rows.getChildAt(0);

        mine.findViewById(R.id.lay_bind_list).performClick();
        // Opening this phone's row loads its login history, whose entries show the login address
        // 127.0.0.1.
        until(() -> Host.texts(mine).toString().contains("127.0.0.1"));

        theOther.findViewById(R.id.tv_device_delete).performClick();
        settle();
        // Accepts the confirmation dialog that the delete tap opens.
        confirm();
        until(() -> "2".equals(other.status));
        // checkUserId 1003 is wangwu himself, the user who released the phone.
        assertEquals("1003", other.checkUserId);
    }

    /** A reviewer sees another user's waiting bind request in the More grid's review and approves it. */
    @Test
    public void approvesAWaitingBindRequest() {
        State.Binding request = otherPhone("1002", "0");
        View more = moreView(more("zhangsan"));
        Activity govern = moreItem(more, "绑定审核");
        assertEquals(GovernActivity.class, govern.getClass());
        until(() -> texts(Host.current()).contains("李四"));
        RecyclerView list = null;
        for (View v : all(govern.getWindow().getDecorView())) {
            // The loop keeps the last RecyclerView in tree order whose texts contain 李四; that is
            // taken as the page of waiting requests.
            if (v instanceof RecyclerView && Host.texts(v).contains("李四")) list = (RecyclerView) v; // the waiting page
        }
        list.getChildAt(0).performClick();
        Activity detail = settle();
        assertEquals(GovernCheckDetailActivity.class, detail.getClass());
        click(detail, R.id.tv_allowBind);
        until(() -> "1".equals(request.status));
        // 1001 is zhangsan, the reviewer who approved the request.
        assertEquals("1001", request.checkUserId);
    }
}
