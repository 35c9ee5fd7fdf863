package cn.belsavan.mobileoffice_cn.ui.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.DeskActivity;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** The pending list, handling a document, sending it on, returning, ending, read-rounds. */
public class WorkflowTest extends AppTest {
    static final String TITLE = "关于开展年度预算编制工作的通知";

    /** Taps the row of a RecyclerView (on the screen) whose texts contain the text. */
    static Activity clickItem(Activity screen, int listId, String text) {
        RecyclerView list = find(screen.getWindow().getDecorView(), listId, text);
        if (list == null) throw new AssertionError(text + " not in " + texts(screen));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.texts(row).contains(text)) {
                row.performClick();
                return settle();
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    private static RecyclerView find(View v, int id, String text) {
        if (v.getId() == id && v instanceof RecyclerView && Host.texts(v).contains(text)) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i), id, text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Opens the pending document with the title from the desk (past the help pages shown once). */
    static Activity open(Activity desk, String title) {
        Activity edit = clickItem(desk, R.id.recycleList, title);
        if (edit instanceof ExplainActivity) edit = back();
        assertEquals(OaEditActivity.class, edit.getClass());
        return edit;
    }

    /** The attachment (the tag of its view) shown with the name. */
    static Object attachment(Activity screen, String name) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) if (v.getTag() instanceof cn.belsavan.mobileoffice_cn.entity.Attachment) return v.getTag();
        throw new AssertionError(name + " not an attachment on screen");
    }

    static Activity press(Activity screen, String optCode) {
        screen.getWindow().getDecorView().findViewWithTag(optCode).performClick();
        return settle();
    }

    static State.Task task(String billId, String userId, int state) {
        for (State.Task t : StubServer.state().bill(billId).tasks) if (t.userId.equals(userId) && t.state == state) return t;
        return null;
    }

    /** A opens a pending document, reads its form, writes an opinion and sends it to B at the next node; no receiver is refused. */
    @Test
    public void sendsAPendingDocumentToTheNextNode() throws Exception {
        Activity desk = loggedIn("zhangsan");
        Activity edit = open(desk, TITLE);
        List<String> shown = texts(edit);
        assertTrue(shown.toString(), shown.contains("各部门") && shown.contains("预算表.txt"));
        ((View) edit.getWindow().getDecorView().findViewWithTag(attachment(edit, "预算表.txt"))).performClick();
        settle();
        confirm(); // not on Wi-Fi: download anyway
        State.StoredFile stored = StubServer.state().file(((cn.belsavan.mobileoffice_cn.entity.Attachment) attachment(edit, "预算表.txt")).getFileid());
        java.io.File local = new java.io.File(cn.belsavan.mobileoffice_cn.utils.FileUtil.getDiskFileDir(edit), stored.id + "预算表.txt");
        assertTrue(local + " downloaded", local.isFile() && local.length() == stored.content.length);
        type(edit, R.id.opinion, "请领导签发");
        Activity opt = press(edit, "OPT_NEXT");
        assertEquals(OaOptActivity.class, opt.getClass());
        assertTrue(texts(opt).contains("领导签发"));
        click(opt, R.id.bt_ok);
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
        assertEquals(OaOptActivity.class, Host.current().getClass());
        clickItem(opt, R.id.bottomList, "李四");
        Activity back = click(opt, R.id.bt_ok);
        assertFalse(texts(back).contains(TITLE));
        assertEquals("请领导签发", task("5001", "1001", 1).opinion);
        State.Task next = task("5001", "1002", 0);
        assertEquals("3", next.nodeId);
        assertEquals("领导签发", next.nodeName);
    }

    /** The document 5001 as zhangsan would have sent it on to wangwu at the node 领导签发. */
    static void sentToWangwu() {
        State st = StubServer.state();
        synchronized (st) {
            State.Task t = task("5001", "1001", 0);
            t.state = 1;
            t.udate = State.now();
            t.opinion = "请领导签发";
            State.Task n = new State.Task();
            n.taskId = "7100";
            n.userId = "1003";
            n.deptId = "103";
            n.nodeId = "3";
            n.nodeName = "领导签发";
            n.cdate = State.now();
            st.bill("5001").tasks.add(n);
        }
    }

    /** B finds the document pending, sees its trace, and returns it to A, in whose list it comes back. */
    @Test
    public void returnsTheDocumentAndTheTraceShowsEachStep() {
        sentToWangwu();
        Activity edit = open(loggedIn("wangwu"), TITLE);
        Activity trace = click(edit, R.id.set);
        assertEquals(OaProcessDetailActivity.class, trace.getClass());
        List<String> steps = texts(trace);
        assertTrue(steps.toString(), steps.containsAll(java.util.Arrays.asList("拟稿", "办公室审核", "领导签发", "张三", "请领导签发")));
        back();
        type(edit, R.id.opinion, "请补充预算表");
        Activity opt = press(edit, "OPT_BACK");
        assertTrue(texts(opt).toString(), texts(opt).contains("办公室审核") && texts(opt).contains("张三"));
        Activity desk = click(opt, R.id.bt_ok);
        assertFalse(texts(desk).contains(TITLE));
        State.Task back = task("5001", "1001", 0);
        assertEquals("2", back.nodeId);
        assertEquals("OPT_BACK", back.pOptCode);
        assertEquals("请补充预算表", StubServer.state().bill("5001").tasks.stream().filter(t -> t.taskId.equals("7100")).findFirst().get().opinion);
    }

    /** B ends the flow: the document is finished and nobody has it pending. */
    @Test
    public void endsTheFlow() {
        sentToWangwu();
        Activity edit = open(loggedIn("wangwu"), TITLE);
        type(edit, R.id.opinion, "同意");
        Activity end = press(edit, "OPT_END");
        assertEquals(OaOptEndActivity.class, end.getClass());
        Activity desk = click(end, R.id.bt_ok);
        assertFalse(texts(desk).contains(TITLE));
        State.Bill bill = StubServer.state().bill("5001");
        assertEquals(1, bill.bend);
        assertTrue(bill.tasks.stream().noneMatch(t -> t.state == 0));
    }

    /** The texts of the desk's pending list (not of the done list beside it). */
    static List<String> pending(Activity main) {
        for (Fragment desk : ((MainTabActivity) main).getSupportFragmentManager().getFragments()) {
            if (!(desk instanceof DeskActivity)) continue;
            for (Fragment f : desk.getChildFragmentManager().getFragments()) if (f instanceof WaitActivity) return Host.texts(f.getView());
        }
        throw new AssertionError("no pending list on " + main);
    }

    /** A has the document countersigned by lisi and wangwu; it is A's to do again at his node only once both have finished. */
    @Test
    public void aCountersignedDocumentComesBackToItsSender() {
        Activity opt = press(open(loggedIn("zhangsan"), TITLE), "OPT_HQ");
        clickItem(opt, R.id.bottomList, "李四");
        clickItem(opt, R.id.bottomList, "王五");
        assertFalse(pending(click(opt, R.id.bt_ok)).contains(TITLE));
        for (String user : new String[]{"lisi", "wangwu"}) {
            assertNull(task("5001", "1001", 0)); // not back before the last countersigner has finished
            Activity edit = open(passedTo(user), TITLE);
            assertFalse(pending(press(edit, "OPT_HQWC")).contains(TITLE));
        }
        State.Task back = task("5001", "1001", 0);
        assertEquals("2", back.nodeId);
        assertEquals("OPT_HQWC", back.pOptCode);
    }

    /** A sends the document round for reading to wangwu (none chosen is refused), and its read status lists him as not read yet. */
    @Test
    public void readRoundAndItsStatus() {
        Activity edit = open(loggedIn("zhangsan"), TITLE);
        Activity nbyb = press(edit, "OPT_NBYB");
        assertEquals(OaNbybStepActivity.class, nbyb.getClass());
        click(nbyb, R.id.btn_nbyb);
        assertEquals(OaNbybStepActivity.class, Host.current().getClass());
        Activity choose = click(nbyb, R.id.lay_yb_people);
        android.widget.ListView users = choose.findViewById(R.id.lv_user);
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View row = users.getAdapter().getView(i, null, users);
            if (Host.texts(row).stream().anyMatch(t -> t.contains("王五"))) row.findViewById(R.id.checkbox).performClick();
        }
        assertEquals(nbyb, click(choose, R.id.set));
        assertEquals(edit, click(nbyb, R.id.btn_nbyb));
        State.Task read = task("5001", "1003", 0);
        assertEquals(-3, stub.server.WorkflowProcs.data(StubServer.state()).info(read).ntype);
        assertEquals(0, task("5001", "1001", 0).state); // A still holds the document
        Activity status = press(edit, "OPT_YBQK");
        assertTrue(texts(status).toString(), texts(status).contains("王五") && texts(status).contains("未阅"));
    }

    /** The reply (落实情况) of a supervision item is edited in its dialog and shown anew. */
    @Test
    public void editsTheReplyOfASupervisionItem() {
        Activity edit = open(loggedIn("zhangsan"), "关于落实节能降耗措施的督办");
        assertTrue(texts(edit).contains("尚未落实"));
        press(edit, "OPT_REPLY");
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        java.util.ArrayList<View> fields = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(fields, "尚未落实", View.FIND_VIEWS_WITH_TEXT);
        ((android.widget.EditText) fields.get(0)).setText("已更换节能灯具");
        confirm();
        assertEquals("已更换节能灯具", StubServer.state().bill("5101").fields.get("REPLY"));
        assertTrue(texts(edit).toString(), texts(edit).contains("已更换节能灯具"));
    }

    /** A document handled meanwhile elsewhere is not opened for handling again. */
    @Test
    public void aDocumentHandledMeanwhileIsNotOpened() {
        Activity desk = loggedIn("zhangsan");
        State st = StubServer.state();
        synchronized (st) {
            task("5001", "1001", 0).state = 1;
        }
        Activity screen = clickItem(desk, R.id.recycleList, TITLE); // the desk, or the help pages shown once over it
        assertTrue(ShadowToast.showedToast("当前业务已经被办理"));
        assertFalse(screen instanceof OaEditActivity);
    }
}
