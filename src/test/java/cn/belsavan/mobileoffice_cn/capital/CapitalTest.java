package cn.belsavan.mobileoffice_cn.capital;

import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.openTab;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.rows;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.signedIn;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.tapRow;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import cn.belsavan.capital.CapitalActivity;
import cn.belsavan.capital.CapitalMenuActivity;
import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.MoreActivity;
import stub.host.Host;
import stub.server.CapitalApi;

/** J46-J49: capital approval, reached from the More grid as a platform user. */
public class CapitalTest extends AppTest {

    @Override
    protected Map<String, String> options() {
        Map<String, String> m = new HashMap<>();
        m.put("usePt", "true");
        return m;
    }

    /** The grid in the view that shows the text. */
    static AdapterView<?> grid(View root, String text) {
        ViewGroup sections = (ViewGroup) root;
        for (int i = 0; i < sections.getChildCount(); i++) {
            AdapterView<?> g = sections.getChildAt(i).findViewById(R.id.gv_more);
            if (g != null && rows(g).contains(text)) return g;
        }
        throw new AssertionError(text + " not in " + Host.texts(root));
    }

    /** J46: More grid → 资金审批: signs in to the gateway (password from the OA) and shows its menu. */
    static Activity capitalMenu() {
        MainTabActivity main = signedIn("zhangsan");
        View more = openTab(main, MoreActivity.class);
        until(() -> Host.texts(more).contains("资金审批"));
        tapRow(grid(more.findViewById(R.id.ll_more), "资金审批"), "资金审批");
        Activity menu = until(() -> Host.current() instanceof CapitalMenuActivity
                && Host.texts(Host.current().findViewById(R.id.ll_capital)).contains("承办件审核"));
        assertTrue(texts(menu).containsAll(List.of("资金审批", "承办件", "承办件审核", "承办件查询")));
        return menu;
    }

    /** J47: the work list of the menu tile, on its 待接收 tab. */
    static Activity works() {
        Activity menu = capitalMenu();
        tapRow(grid(menu.findViewById(R.id.ll_capital), "承办件审核"), "承办件审核");
        return until(() -> Host.current() instanceof CapitalActivity && page(Host.current(), 0).contains("城区道路维修资金"));
    }

    /** The texts of a tab's page. */
    static List<String> page(Activity works, int tab) {
        Fragment f = ((FragmentActivity) works).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_capital + ":" + tab);
        return f == null || f.getView() == null ? List.of() : Host.texts(f.getView());
    }

    static Activity tab(Activity works, String label, int tab, String shows) {
        clickText(works, label);
        return until(() -> page(works, tab).contains(shows));
    }

    /** Swipes the row open and taps the menu item. */
    static void swipe(Activity works, int tab, String row, String item) {
        Fragment f = ((FragmentActivity) works).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_capital + ":" + tab);
        RecyclerView list = f.getView().findViewById(R.id.lv_capital);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(row)) {
                SwipeMenuLayout layout = (SwipeMenuLayout) list.getChildAt(i);
                layout.smoothOpenMenu(SwipeMenuRecyclerView.RIGHT_DIRECTION);
                clickText(works, item);
                return;
            }
        }
        throw new AssertionError(row + " not in " + Host.texts(list));
    }

    static CapitalApi.Work work(String id) {
        return CapitalApi.get().work(id);
    }

    /** J46, J47: sign-in and menu; the works of each state; accept, cancel an approval and delete by swiping a row. */
    @Test
    public void worksByStateAndSwipeActions() {
        Activity works = works();
        assertEquals("承办件审核", ((TextView) works.findViewById(R.id.title_text)).getText().toString());
        swipe(works, 0, "城区道路维修资金", "接收");
        assertEquals("是否接收?", confirm());
        until(() -> !page(works, 0).contains("城区道路维修资金"));
        assertTrue(work("w1").received);

        tab(works, "待审核", 1, "城区道路维修资金");
        assertTrue(page(works, 1).contains("学校校舍改造资金"));
        tab(works, "已通过", 2, "污水处理厂运营补助");
        swipe(works, 2, "污水处理厂运营补助", "取消审核");
        assertEquals("是否取消审核?", confirm());
        until(() -> !page(works, 2).contains("污水处理厂运营补助"));
        assertEquals("node_003", work("w3").node);

        tab(works, "已退回", 3, "乡村道路建设资金");
        swipe(works, 3, "乡村道路建设资金", "删除");
        assertEquals("是否删除?", confirm());
        until(() -> !page(works, 3).contains("乡村道路建设资金"));
        assertTrue(work("w4").deleted);
        tab(works, "已撤销", 4, "乡村道路建设资金");
    }
}
