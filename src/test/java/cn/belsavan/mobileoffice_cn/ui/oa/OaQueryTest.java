package cn.belsavan.mobileoffice_cn.ui.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import stub.host.Host;
import stub.server.OaQueryProcs;
import stub.server.State;
import stub.server.StubServer;

/** Done list and undo, queries by type, process tracking, important work, net calls, history. */
public class OaQueryTest extends AppTest {

    /** Taps the first list row (list, grid or recycler) whose texts contain the text, else the first view showing it. */
    static Activity tap(Activity screen, String text) {
        View hit = find(screen.getWindow().getDecorView(), text);
        if (hit == null) throw new AssertionError(text + " not in " + texts(screen));
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        hit.performClick();
        return settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (Host.texts(row).contains(text)) {
                    int pos = i;
                    return new View(v.getContext()) {
                        @Override
                        public boolean performClick() {
                            return list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                        }
                    };
                }
            }
            return null;
        }
        if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return v instanceof RecyclerView ? g.getChildAt(i) : found;
            }
        }
        return null;
    }

    private static State.Bill bill(String id) {
        State st = StubServer.state();
        synchronized (st) {
            return st.bill(id);
        }
    }

    /** The main tabs' tab i (0 desk, 1 file cabinet, 2 contacts, 3 more). */
    static Activity tab(Activity main, int i) {
        ((ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(i).performClick();
        return settle();
    }

    /** Ticks the box of the chooser row whose texts contain the text. */
    public static void tick(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).stream().anyMatch(t -> t.endsWith(text))) {
                find(row, CheckBox.class).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A document the user sent is in the done list; undoing it brings the step back to the user. */
    @Test
    public void undoesASentDocumentFromTheDoneList() {
        Activity main = loggedIn("zhangsan");
        click(main, R.id.ll_label_two);
        Activity detail = tap(main, "关于购置办公设备的请示");
        assertEquals(OaDoneEditActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("正 文"));
        click(detail, R.id.btn_undo);
        assertEquals("是否撤销?", confirm());
        assertEquals("已处理", ShadowToast.getTextOfLatestToast());
        State.Bill b = bill("5003");
        assertEquals(1, b.tasks.size());
        assertEquals(0, b.tasks.get(0).state);
        assertNull(b.tasks.get(0).udate);
    }

    /** The drafter tracks a flow and urges its handler; the flow controller withdraws another flow to its first node. */
    @Test
    public void tracksUrgesAndWithdrawsAtANode() {
        Activity main = tab(loggedIn("zhangsan"), 3);
        tap(main, "流程跟踪"); // the help page shown the first time
        Activity list = back();
        assertEquals(OaWorkProcessActivity.class, list.getClass());
        Activity detail = tap(list, "关于购置办公设备的请示");
        Activity urge = click(detail, R.id.btn_urge);
        assertTrue(texts(urge).contains("王五"));
        type(urge, R.id.urge, "请尽快会签");
        assertEquals(OaWorkProcessDetailActivity.class, click(urge, R.id.btn_urge).getClass());
        OaQueryProcs.Call call = last(OaQueryProcs.data(StubServer.state()).calls);
        assertEquals("请尽快会签", call.content);
        assertEquals("1003", call.recvs.get(0).userId);

        back();
        back();
        list = tap(main, "流程控制");
        detail = tap(list, "关于开展年度预算编制工作的通知");
        Activity ctrl = click(detail, R.id.btn_ctrl);
        tap(ctrl, "拟稿(已办理)");
        click(ctrl, R.id.btn_ctrl);
        confirm();
        State.Bill b = bill("5001");
        assertEquals(1, b.tasks.size());
        assertEquals("1002", b.tasks.get(0).userId);
        assertEquals(0, b.tasks.get(0).state);
    }

    /** A net call to two users chosen in the user tree reaches both; one of them, chosen for it, also gets an SMS. */
    @Test
    public void sendsANetCallToTwoUsers() {
        Activity send = tap(tab(loggedIn("zhangsan"), 3), "发寻呼");
        Activity chooser = click(send, R.id.lay_send_people);
        tick(chooser, R.id.lv_user, "李四");
        tick(chooser, R.id.lv_user, "王五");
        click(chooser, R.id.set);
        chooser = click(send, R.id.lay_sms_people);
        tick(chooser, R.id.lv_user, "李四");
        click(chooser, R.id.set);
        type(send, R.id.ed_prompt, "下午三点交材料");
        click(send, R.id.btn_ok);
        assertEquals("已处理", ShadowToast.getTextOfLatestToast());
        OaQueryProcs.Call call = last(OaQueryProcs.data(StubServer.state()).calls);
        assertEquals("下午三点交材料", call.content);
        assertEquals("1001", call.userId);
        assertEquals(2, call.recvs.size());
        assertEquals(java.util.List.of("1002"), call.smsUsers);
    }

    /** A receiver sees the unread call, opens it and marks it read; it moves to the read tab. */
    @Test
    public void readsAReceivedNetCall() {
        Activity calls = tap(tab(loggedIn("wangwu"), 3), "寻呼");
        Activity detail = tap(calls, "李四");
        assertTrue(texts(detail).contains("明天上午九点在三楼会议室开会，请准时参加。"));
        click(detail, R.id.setisread);
        assertEquals(1, OaQueryProcs.data(StubServer.state()).calls.get(0).recvs.get(1).read);
        assertEquals(0, OaQueryProcs.data(StubServer.state()).calls.get(0).recvs.get(0).read);
    }

    /** Picks a date days before today in the date field's picker. */
    static void pickDate(Activity screen, int id, int daysBefore) {
        click(screen, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBefore);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The manager searches sent documents by title and date and deletes a draft. */
    @Test
    public void searchesSentDocumentsAndDeletesADraft() {
        Activity list = tap(tab(loggedIn("zhangsan"), 3), "发文管理");
        assertTrue(texts(list).contains("关于印发年度工作要点的通知"));
        Activity search = click(list, R.id.set);
        pickDate(search, R.id.date_start, 3);
        pickDate(search, R.id.date_end, 0);
        type(search, R.id.sent_tit, "值班");
        Activity result = click(search, R.id.search_btn);
        assertTrue(texts(result).contains("关于调整值班安排的通知（草稿）"));
        assertFalse(texts(result).contains("关于开展年度预算编制工作的通知"));
        Activity detail = tap(result, "关于调整值班安排的通知（草稿）");
        click(detail, R.id.btn_del);
        confirm();
        assertEquals(1, bill("5201").bdel);
    }

    /** Important work lists open and ended works apart, each row with its type; the detail shows the small type, the date
     *  it was given, items, tasks and replies. */
    @Test
    public void readsImportantWork() {
        Activity works = tap(tab(loggedIn("zhangsan"), 3), "重点工作");
        assertTrue(texts(works).toString(), texts(works).containsAll(java.util.List.of("年度重点工作任务分解", "重点工作-改革任务")));
        click(works, R.id.ll_label_two);
        assertTrue(texts(works).containsAll(java.util.List.of("上半年安全检查整改", "重点工作-安全生产")));
        click(works, R.id.ll_label_one);
        Activity detail = tap(works, "年度重点工作任务分解");
        assertEquals(OaImportantWorkDetailActivity.class, detail.getClass());
        String given = OaQueryProcs.data(StubServer.state()).impts.get(0).fromTime;
        assertTrue(texts(detail).toString(), texts(detail).containsAll(java.util.List.of("改革任务", given, "完成办公系统升级", "责任人", "王五", "已完成测试环境搭建")));
    }

    /** A history document opens with its body; the history search finds documents by title. */
    @Test
    public void opensAndSearchesHistoryDocuments() {
        Activity list = tap(tab(loggedIn("zhangsan"), 3), "历史发文");
        Activity detail = tap(list, "关于二〇一九年度考核工作的通知");
        assertTrue(texts(detail).containsAll(java.util.List.of("示发〔2019〕12号", "财务处", "正 文")));
        list = back();
        Activity search = click(list, R.id.set);
        type(search, R.id.sent_tit, "春节");
        Activity result = click(search, R.id.search_btn);
        assertTrue(texts(result).contains("关于做好二〇二〇年春节值班的通知"));
        assertFalse(texts(result).contains("关于二〇一九年度考核工作的通知"));
    }

    /** An ended flow offers no undo, and once the next handler has acted the server refuses it. */
    @Test
    public void undoIsRefusedOnceTheFlowMovedOn() {
        Activity main = loggedIn("zhangsan");
        click(main, R.id.ll_label_two);
        Activity detail = tap(main, "关于印发年度工作要点的通知");
        assertEquals(View.GONE, detail.findViewById(R.id.btn_undo).getVisibility());
        back();
        detail = tap(main, "关于购置办公设备的请示");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_undo).getVisibility());
        State st = StubServer.state();
        synchronized (st) {
            st.bill("5003").tasks.get(1).state = 1; // the next handler acts meanwhile
        }
        click(detail, R.id.btn_undo);
        confirm();
        assertEquals("后续环节已办理，不能撤销", ShadowToast.getTextOfLatestToast());
        assertEquals(2, bill("5003").tasks.size());
    }

    /** The query lists the type's new and old documents; a new one opens its detail, an old one the history
     *  detail, whose main text downloads from the old system's store. */
    @Test
    public void queriesInfoDocumentsOfBothSystems() throws Exception {
        Activity list = tap(tab(loggedIn("zhangsan"), 1), "工作信息查询");
        assertTrue(texts(list).toString(), texts(list).containsAll(java.util.List.of("第三季度工作信息报送", "二〇一九年工作信息汇编")));
        Activity detail = tap(list, "第三季度工作信息报送");
        assertEquals(OaDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).toString(), texts(detail).containsAll(java.util.List.of("工作信息详情", "张三", "正 文")));
        back();
        detail = tap(list, "二〇一九年工作信息汇编");
        assertEquals(cn.belsavan.mobileoffice_cn.ui.oahistory.OaHistoryDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).containsAll(java.util.List.of("示信〔2019〕3号", "信息中心")));
        tap(detail, "正 文");
        confirm(); // download without Wi-Fi
        java.io.File file = new java.io.File(cn.belsavan.mobileoffice_cn.utils.FileUtil.getDiskFileDir(detail), "6101.doc");
        assertEquals("old:old/2019/12/6101.doc", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));

        // refused off Wi-Fi for good: a later tap downloads nothing
        Activity history = detail;
        refuseDownloadForGood(() -> tap(history, "正 文"), file);
    }

    /** Opens a list's search page, gives the text, searches and returns the list screen. */
    private static Activity search(Activity list, View searchIcon, int field, String text) {
        searchIcon.performClick();
        Activity search = settle();
        type(search, field, text);
        return click(search, R.id.search_btn);
    }

    /** Calls by sender, important work by number (both tabs), flows by title; a found trip shows its legs. */
    @Test
    public void searchesCallsImportantWorkAndFlows() {
        Activity main = tab(loggedIn("zhangsan"), 3);
        Activity calls = tap(main, "寻呼");
        assertTrue(texts(calls).contains("李四"));
        search(calls, calls.findViewById(R.id.set), R.id.et_sendcallperson, "王五");
        assertFalse(texts(calls).contains("李四"));
        back();

        Activity works = tap(main, "重点工作");
        search(works, works.findViewById(R.id.set), R.id.work_zh, "2号");
        assertFalse(texts(works).contains("年度重点工作任务分解"));
        click(works, R.id.ll_label_two);
        assertTrue(texts(works).contains("上半年安全检查整改"));
        back();

        tap(main, "流程管理"); // the help page shown the first time
        Activity flows = back();
        Activity found = search(flows, ((ViewGroup) flows.findViewById(R.id.lay_title)).getChildAt(2), R.id.et_tit, "出差");
        assertTrue(texts(found).contains("李四赴北京出差"));
        assertFalse(texts(found).contains("关于购置办公设备的请示"));
        Activity trip = tap(found, "李四赴北京出差");
        assertTrue(texts(trip).toString(), texts(trip).containsAll(java.util.List.of("出差地址", "郑州 至 北京\r\n北京 至 郑州")));
    }

    private static <T> T last(java.util.List<T> list) {
        synchronized (StubServer.state()) {
            return list.get(list.size() - 1);
        }
    }
}
