package cn.belsavan.mobileoffice_cn.ui.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** J23-J26: the pending list, handling a document, sending it on, returning, ending, read-rounds. */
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

    static Activity press(Activity screen, String optCode) {
        screen.getWindow().getDecorView().findViewWithTag(optCode).performClick();
        return settle();
    }

    static State.Task task(String billId, String userId, int state) {
        for (State.Task t : StubServer.state().bill(billId).tasks) if (t.userId.equals(userId) && t.state == state) return t;
        return null;
    }

    /** J23-J25: A opens a pending document, reads its form, writes an opinion and sends it to B at the next node; no receiver is refused. */
    @Test
    public void sendsAPendingDocumentToTheNextNode() {
        Activity desk = loggedIn("zhangsan");
        Activity edit = open(desk, TITLE);
        List<String> shown = texts(edit);
        assertTrue(shown.toString(), shown.contains("各部门") && shown.contains("预算表.txt"));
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
}
