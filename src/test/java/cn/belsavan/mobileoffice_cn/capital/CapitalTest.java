/*
 * Drives the capital approval screens against the stub server, each helper starting from the
 * screen the previous one returns: capitalMenu signs in and taps the More tile, works opens the
 * work list, and tab, row, swipe and detail act on one pager page. Pages are found by their
 * ViewPager fragment tag and rows by the text they show, and every wait goes through until so the
 * app's background loads can finish. Each test acts through the UI, then reads the server's record
 * of the work (received, node, fields, returned, deleted) through CapitalApi to check the effect.
 */
package cn.belsavan.mobileoffice_cn.capital;

import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.openTab;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.rows;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.signedIn;
import static cn.belsavan.mobileoffice_cn.ui.ContactsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.capital.CapitalActivity;
import cn.belsavan.capital.CapitalDetailActivity;
import cn.belsavan.capital.CapitalEleListActivity;
import cn.belsavan.capital.CapitalFileActivity;
import cn.belsavan.capital.CapitalMenuActivity;
import cn.belsavan.capital.CapitalProcessActivity;
import cn.belsavan.capital.CapitalSearchActivity;
import cn.belsavan.capital.CapitalSearchInfoActivity;
import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.MoreActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import stub.host.Host;
import stub.server.CapitalApi;
import stub.server.State;
import stub.server.StubServer;

/** Capital approval, reached from the More grid as a platform user. */
public class CapitalTest extends AppTest {

    @Override
    protected Map<String, String> options() {
        Map<String, String> m = new HashMap<>();
        m.put("usePt", "true");
        return m;
    }

    /** The grid in the view that shows the text. */
    static AdapterView<?> grid(View root, String text) {
        // The root must be a ViewGroup of sections, each searched for its own gv_more; the first
        // section whose rows include the text wins.
        ViewGroup sections = (ViewGroup) root;
        for (int i = 0; i < sections.getChildCount(); i++) {
            AdapterView<?> g = sections.getChildAt(i).findViewById(R.id.gv_more);
            if (g != null && rows(g).contains(text)) return g;
        }
        throw new AssertionError(text + " not in " + Host.texts(root));
    }

    /** More grid → 资金审批: signs in to the gateway (password from the OA) and shows its menu. */
    static Activity capitalMenu() {
        MainTabActivity main = signedIn("zhangsan");
        View more = openTab(main, MoreActivity.class);
        until(() -> Host.texts(more).contains("资金审批"));
        tapRow(grid(more.findViewById(R.id.ll_more), "资金审批"), "资金审批");
        // Waiting for 承办件审核 inside ll_capital, not only for the activity, covers the gateway
        // sign-in finishing and the menu tiles being drawn.
        Activity menu = until(() -> Host.current() instanceof CapitalMenuActivity
                && Host.texts(Host.current().findViewById(R.id.ll_capital)).contains("承办件审核"));
        assertTrue(texts(menu).containsAll(List.of("资金审批", "承办件", "承办件审核", "承办件查询")));
        return menu;
    }

    /** The work list of the menu tile, on its 待接收 tab. */
    static Activity works() {
        Activity menu = capitalMenu();
        tapRow(grid(menu.findViewById(R.id.ll_capital), "承办件审核"), "承办件审核");
        // Ready once tab 0's page lists the work w1; the tests below rely on that row being
        // present.
        return until(() -> Host.current() instanceof CapitalActivity && page(Host.current(), 0).contains("城区道路维修资金"));
    }

    /** The texts of a tab's page. */
    static List<String> page(Activity works, int tab) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // tab is the ViewPager position, 0 for 待接收 through 4 for 已撤销.
        Fragment f = ((FragmentActivity) works).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_capital + ":" + tab);
        // An empty list while the page is not yet created or has no view lets until keep polling
        // instead of failing.
        return f == null || f.getView() == null ? List.of() : Host.texts(f.getView());
    }

    static Activity tab(Activity works, String label, int tab, String shows) {
        clickText(works, label);
        return until(() -> page(works, tab).contains(shows));
    }

    static SwipeMenuLayout row(Activity works, int tab, String text) {
        // Unlike page, there is no null check: call this only after tab or until has shown that
        // the page exists.
        Fragment f = ((FragmentActivity) works).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_capital + ":" + tab);
        RecyclerView list = f.getView().findViewById(R.id.lv_capital);
        // Only rows the RecyclerView has laid out are searched, so the wanted row must be on
        // screen; each child is a SwipeMenuLayout row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) return (SwipeMenuLayout) list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    /** Swipes the row open and taps the menu item. */
    static void swipe(Activity works, int tab, String text, String item) {
        // Opening the right-hand swipe menu first puts the item's label where clickText can reach
        // it.
        row(works, tab, text).smoothOpenMenu(SwipeMenuRecyclerView.RIGHT_DIRECTION);
        clickText(works, item);
    }

    /** Taps the row: its detail. */
    static Activity detail(Activity works, int tab, String text) {
        // The detail's tv_aprove accepts on tab 0, approves on tab 1 and cancels the approval on
        // tab 2, as the tests below show.
        row(works, tab, text).performClick();
        return until(() -> Host.current() instanceof CapitalDetailActivity);
    }

    /** Types into the one opinion box the work's node may fill (CBJ node_003: the fourth). */
    static void opinion(Activity detail, String text) {
        // Child 3 of ll_capital is the fourth opinion section; the isEnabled check fails the test
        // if the work's node lets another box be filled.
        EditText box = ((ViewGroup) detail.findViewById(R.id.ll_capital)).getChildAt(3).findViewById(R.id.et_opin);
        assertTrue(box.isEnabled());
        box.setText(text);
    }

    static CapitalApi.Work work(String id) {
        return CapitalApi.get().work(id);
    }

    /** Sign-in and menu; the works of each state; accept, cancel an approval and delete by swiping a row. */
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
        // The deleted returned work is not gone: it reappears under 已撤销, pager position 4.
        tab(works, "已撤销", 4, "乡村道路建设资金");
    }

    /** From the lists: accept a received work, approve one with an opinion, read its history, open its attachment,
     * cancel the approval, and return it to a chosen earlier node. */
    @Test
    public void detailActionsHistoryAndAttachment() throws Exception {
        Activity works = works();
        // On a 待接收 detail, tv_aprove accepts the work and the detail closes back to the list, with
        // the same server result as the swipe action.
        click(detail(works, 0, "城区道路维修资金"), R.id.tv_aprove);
        until(() -> Host.current() == works && !page(works, 0).contains("城区道路维修资金"));
        assertTrue(work("w1").received);

        tab(works, "待审核", 1, "学校校舍改造资金");
        Activity detail = detail(works, 1, "学校校舍改造资金");
        assertTrue(texts(detail).containsAll(List.of("学校校舍改造资金", "市教育局", "科教文处")));
        // w2 is at node_003 here, so the fourth box takes the opinion; approving moves it to
        // node_004 and stores the text as audit_desc4.
        opinion(detail, "同意拨付");
        click(detail, R.id.tv_aprove);
        until(() -> Host.current() == works);
        assertEquals("node_004", work("w2").node);
        assertEquals("同意拨付", work("w2").fields.get("audit_desc4"));

        tab(works, "已通过", 2, "学校校舍改造资金");
        Activity passed = detail(works, 2, "学校校舍改造资金");
        assertTrue(texts(passed).contains("同意拨付"));
        // On a passed detail R.id.set opens the approval history, which lists the approver and the
        // opinion just given.
        Activity history = click(passed, R.id.set);
        assertEquals(CapitalProcessActivity.class, history.getClass());
        assertTrue(texts(history).toString(), texts(history).containsAll(List.of("张三", "同意拨付")));
        back();
        Activity files = click(passed, R.id.tv_file);
        assertEquals(CapitalFileActivity.class, files.getClass());
        ViewGroup lists = files.findViewById(R.id.ll_file);
        tapRow(lists.getChildAt(1).findViewById(R.id.lv_more), "中标通知书.txt");
        // The download lands under the app's disk file dir in capital/, named as the attachment;
        // waiting for a non-zero length lets the download finish before the UTF-8 content is
        // compared.
        java.io.File got = new java.io.File(FileUtil.getDiskFileDir(files) + "capital/中标通知书.txt");
        until(() -> got.length() > 0);
        assertEquals("学校校舍改造项目中标通知书", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
        back();
        click(passed, R.id.tv_aprove); // 取消审核
        until(() -> Host.current() == works);
        assertEquals("node_003", work("w2").node);

        tab(works, "待审核", 1, "学校校舍改造资金");
        detail = detail(works, 1, "学校校舍改造资金");
        opinion(detail, "请补充材料");
        // tv_save on a pending detail returns the work: it opens a list of the earlier nodes to
        // send it back to.
        click(detail, R.id.tv_save);
        AlertDialog nodes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("经办处室录入", "处室负责人审核"), List.of(shadowOf(nodes).getItems()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        // Choosing the second item, 处室负责人审核, leaves w2 at node_002 with returned set.
        shadowOf(nodes).clickOnItem(1);
        until(() -> Host.current() == works);
        assertEquals("node_002", work("w2").node);
        assertTrue(work("w2").returned);
    }

    /** Ticks the tree row that shows the name and confirms: back on the filters. */
    static Activity pick(Activity filters, String field, String name) {
        clickText(filters, field);
        // The tree screen loads its elements first; an adapter on lv_elelist marks the list as
        // filled.
        Activity tree = until(() -> Host.current() instanceof CapitalEleListActivity
                && ((ListView) Host.current().findViewById(R.id.lv_elelist)).getAdapter() != null);
        ListView list = tree.findViewById(R.id.lv_elelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, so rows off screen are checked too; every row whose
            // texts contain the name as a substring is ticked, so one name can tick several rows.
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).toString().contains(name)) row.findViewById(R.id.checkbox).performClick();
        }
        // R.id.set confirms the ticked rows and closes the tree, returning to the filter screen.
        click(tree, R.id.set);
        return until(() -> Host.current() == filters);
    }

    /** The search tile lists handled works; filters by department and unit picked from the trees narrow it. */
    @Test
    public void searchByDepartmentAndUnitThroughTheTrees() {
        Activity menu = capitalMenu();
        tapRow(grid(menu.findViewById(R.id.ll_capital), "承办件查询"), "承办件查询");
        Activity search = until(() -> Host.current() instanceof CapitalSearchActivity && texts(Host.current()).contains("学校校舍改造资金"));
        assertTrue(texts(search).containsAll(List.of("城区道路维修资金", "污水处理厂运营补助", "乡村道路建设资金")));
        Activity filters = click(search, R.id.set);
        assertEquals(CapitalSearchInfoActivity.class, filters.getClass());
        pick(filters, "业务处室", "经济建设处");
        pick(filters, "预算单位", "市交通局");
        assertTrue(texts(filters).toString(), texts(filters).toString().contains("市交通局"));
        clickText(filters, "提交");
        // Losing 学校校舍改造资金 (科教文处, 市教育局) shows the filtered result has arrived, as it matches
        // neither pick.
        until(() -> Host.current() == search && !texts(search).contains("学校校舍改造资金"));
        assertTrue(texts(search).containsAll(List.of("城区道路维修资金", "乡村道路建设资金")));
        assertTrue(!texts(search).contains("污水处理厂运营补助")); // 经济建设处, but another unit

        clickText(search, "乡村道路建设资金");
        Activity detail = until(() -> Host.current() instanceof CapitalDetailActivity);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_aprove).getVisibility()); // read only
        assertEquals(View.GONE, detail.findViewById(R.id.tv_save).getVisibility());

        // a project name with a plus sign is searched as typed
        back();
        Activity byName = click(search, R.id.set);
        type(byName, R.id.et_text, "一期+二期");
        clickText(byName, "提交");
        // Waits for 城区道路维修资金 to drop out, the sign that the name search replaced the earlier
        // result.
        until(() -> Host.current() == search && !texts(search).contains("城区道路维修资金"));
        assertTrue(texts(search).toString(), texts(search).contains("供水管网改造(一期+二期)资金"));
    }

    /** The gateway password is the one the OA gives (GETCONF mbo_lszb_pwd); when it no longer fits, the sign-in is refused. */
    @Test
    public void signInRefusedWhenTheOaGivesAnotherPassword() {
        State st = StubServer.state();
        // The server state is shared with the threads serving the app's requests, so it is changed
        // under its lock, like the other helpers in these tests.
        synchronized (st) {
            // The OA configuration under key 1 is created if absent, and its mbo_lszb_pwd is
            // replaced so the gateway password no longer matches.
            st.conf.computeIfAbsent("1", k -> new LinkedHashMap<>()).put("mbo_lszb_pwd", "changed");
        }
        MainTabActivity main = signedIn("zhangsan");
        View more = openTab(main, MoreActivity.class);
        until(() -> Host.texts(more).contains("资金审批"));
        tapRow(grid(more.findViewById(R.id.ll_more), "资金审批"), "资金审批");
        until(() -> Host.current() == main);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
