/*
 * Robolectric tests for the user picker (OaUserChooseActivity), run against a stub server. The
 * first test seeds a More-grid entry and an sms setting into the shared server State under its
 * lock, then signs in and opens the net-call screen. It goes through the picker twice for send
 * receivers and once for sms receivers. The helpers build each row fresh from its adapter rather
 * than reading the children on screen, so rows outside the visible area count too. The second test
 * reuses WorkflowTest's helpers on the send screen.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.openTab;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.rows;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.signedIn;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.MoreActivity;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** Receivers are picked from the organisation's user tree and go back to the screen that asked. */
public class UserChooseTest extends AppTest {

    /** Ticks the check box of the tree row with this text. */
    private static void tick(ListView tree, String text) {
        // Only the first row whose texts contain the text gets its box clicked, and the scan stops
        // there.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (Host.texts(row).contains(text)) {
                row.findViewById(R.id.checkbox).performClick();
                return;
            }
        }
        // Reached only when no row matched; the message lists every row of the tree.
        throw new AssertionError(text + " not in " + rows(tree));
    }

    /** The texts of every row of a recycler list. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> recycled(Activity screen, int id) {
        RecyclerView.Adapter adapter = ((RecyclerView) screen.findViewById(id)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position, so each item is read whether or not
            // the RecyclerView has laid it out, and texts are appended in adapter order.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(screen.findViewById(id), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(Host.texts(holder.itemView));
        }
        return out;
    }

    /**
     * Collects the texts of each row whose check box is checked, in adapter order.
     */
    private static List<String> ticked(ListView tree) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (((CheckBox) row.findViewById(R.id.checkbox)).isChecked()) out.addAll(Host.texts(row));
        }
        return out;
    }

    private static ListView openPicker(Activity caller, int button) {
        caller.findViewById(button).performClick();
        // Checking only the activity type could return before the tree has an adapter, and tick or
        // rows would then fail on a null adapter.
        Activity picker = until(() -> Host.current() instanceof OaUserChooseActivity
                && ((ListView) Host.current().findViewById(R.id.lv_user)).getAdapter() != null);
        return picker.findViewById(R.id.lv_user);
    }

    /** From a net call (More grid): a whole department and one user, then a choice limited to those. */
    @Test
    public void picksADepartmentAndAUserAndReturnsThemToTheCaller() {
        State st = StubServer.state();
        // The stub server reads the same State, so the seed is written under its lock before the
        // user signs in.
        synchronized (st) {
            State.MoreItem item = new State.MoreItem();
            item.text = "发寻呼";
            item.clsname = OaNetCallSendActivity.class.getName();
            item.rptType = "1";
            item.mr_id = "90";
            item.idx = "90";
            st.more.add(item);
            State.UserConf sms = new State.UserConf();
            sms.id = st.nextId();
            sms.userId = "1001";
            sms.k = "sms_inner";
            sms.v = "1";
            st.userConf.add(sms);
        }
        MainTabActivity main = signedIn("zhangsan");
        View more = openTab(main, MoreActivity.class);
        AdapterView<?> grid = null;
        ViewGroup sections = more.findViewById(R.id.ll_more);
        // Each section of the More page has its own grid; the last one listing 发寻呼 is kept, and
        // with none, grid stays null.
        for (int i = 0; i < sections.getChildCount(); i++) {
            AdapterView<?> g = sections.getChildAt(i).findViewById(R.id.gv_more);
            if (rows(g).contains("发寻呼")) grid = g;
        }
        tapRow(grid, "发寻呼");
        // The wait also requires the sms-receiver row to be shown, because the third picker is
        // opened from it.
        Activity caller = until(() -> Host.current() instanceof OaNetCallSendActivity
                && Host.current().findViewById(R.id.lay_sms_people).getVisibility() == View.VISIBLE);

        ListView tree = openPicker(caller, R.id.lay_send_people);
        List<String> offered = rows(tree);
        assertTrue(offered.toString(), offered.containsAll(List.of("001001 办公室", "zhangsan 张三", "001002 财务处", "wangwu 王五")));
        assertTrue(!offered.contains("zhaoliu 赵六")); // another organisation
        // Ticking the department brings in its users: 李四 is expected below only through it, and 王五
        // is listed once although also ticked alone.
        tick(tree, "001002 财务处"); // the department: all its users
        tick(tree, "wangwu 王五");
        click(Host.current(), R.id.set);
        until(() -> Host.current() == caller);
        assertTrue(texts(caller).contains("已选择"));
        assertEquals(List.of("李四", "王五"), recycled(caller, R.id.lv_send_choose));

        tree = openPicker(caller, R.id.lay_send_people); // opens with the chosen ones ticked
        // Only user rows are reported as ticked, not the department row that was ticked.
        assertEquals(List.of("lisi 李四", "wangwu 王五"), ticked(tree));
        back();

        tree = openPicker(caller, R.id.lay_sms_people); // only the receivers chosen above
        // The sms tree lists each earlier receiver under its department, department row first.
        assertEquals(List.of("001002 财务处", "lisi 李四", "001003 信息中心", "wangwu 王五"), rows(tree));
        tick(tree, "lisi 李四");
        click(Host.current(), R.id.set);
        until(() -> Host.current() == caller);
        assertEquals(List.of("李四"), recycled(caller, R.id.lv_sms_choose));
    }

    /** The send screen shows both receivers that the next node offers, and the second one is picked. */
    @Test
    public void picksTheSecondOfTwoReceiversOnTheSendScreen() {
        Activity opt = WorkflowTest.press(WorkflowTest.open(loggedIn("zhangsan"), "关于做好安全生产检查的函"), "OPT_NEXT");
        assertEquals(OaOptActivity.class, opt.getClass());
        WorkflowTest.clickItem(opt, R.id.bottomList, "王五"); // a row laid out below 李四's
        click(opt, R.id.bt_ok);
        // After OK, user 1003 has a pending task (state 0) at node 13 and 1002 has none, so only
        // the row below was sent.
        assertEquals("13", WorkflowTest.task("5002", "1003", 0).nodeId);
        assertNull(WorkflowTest.task("5002", "1002", 0));
    }
}
