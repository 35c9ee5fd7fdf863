/*
 * Drives the schedule screens opened from the More grid and checks each step twice: once in the
 * texts the activities show, and once in the schedules that ScheduleApi keeps in the StubServer
 * State. held and heldCount read that list while locked on the State object, and the conflict test
 * writes to it under the same lock. row lays out the list so that its rows can be searched, and
 * create performs the create-and-save steps that both tests share.
 */
package cn.belsavan.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.MoreGrid;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.schedule.ui.ScheduleActivity;
import cn.belsavan.schedule.ui.ScheduleListActivity;
import stub.host.Host;
import stub.server.ScheduleApi;
import stub.server.State;
import stub.server.StubServer;

/** The schedule list from the More grid; creating, editing, marking done and deleting schedules. */
public class ScheduleTest extends AppTest {

    /**
     * Returns the first schedule whose title matches exactly, or null when there is none; the
     * deletion check relies on that null.
     */
    private static ScheduleApi.Schedule held(String title) {
        State st = StubServer.state();
        synchronized (st) {
            for (ScheduleApi.Schedule s : ScheduleApi.of(st).schedules) if (s.title.equals(title)) return s;
        }
        return null;
    }

    private static int heldCount() {
        State st = StubServer.state();
        synchronized (st) {
            return ScheduleApi.of(st).schedules.size();
        }
    }

    /** The list row showing the title. */
    private static View row(Activity list, String title) {
        // The list is measured with an exact width of 1080 and a height of at most 4000, then laid
        // out, so the RecyclerView creates its child rows. Only rows that fit in that height are
        // searched.
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Host.texts(rv.getChildAt(i)).contains(title)) return rv.getChildAt(i);
        }
        // The failure message lists all of the screen's texts so a missing row can be diagnosed.
        throw new AssertionError(title + " not in " + texts(list));
    }

    private static Activity create(Activity list, String title) {
        // On the list, R.id.set opens a new ScheduleActivity. The detail is returned still open,
        // so a caller can edit and save it again.
        Activity detail = click(list, R.id.set);
        assertEquals(ScheduleActivity.class, detail.getClass());
        type(detail, R.id.et_title, title);
        type(detail, R.id.et_content, title + "的内容");
        click(detail, R.id.tv_save);
        assertEquals("日程已保存", ShadowToast.getTextOfLatestToast());
        return detail;
    }

    /** Two new schedules (one saved twice stays one), one marked done from the list, one deleted. */
    @Test
    public void createsEditsMarksDoneAndDeletesSchedules() {
        Activity list = MoreGrid.open(loggedIn("zhangsan"), "日程");
        assertEquals(ScheduleListActivity.class, list.getClass());

        Activity detail = create(list, "周例会");
        // Saves the same detail a second time with new content. The checks below expect this to
        // update the held schedule rather than add one: the count stays 2 and ver becomes 2.
        type(detail, R.id.et_content, "周一上午九点");
        click(detail, R.id.tv_save);
        list = back();
        create(list, "提交月报");
        list = back();
        assertEquals(2, heldCount());
        assertEquals(2, held("周例会").ver);
        assertEquals("周一上午九点", held("周例会").content);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("周例会", "提交月报")));

        // Ticking the row's checkbox sets status to 1 on the server. The default list then drops
        // the row, and only rb_all brings it back.
        row(list, "周例会").findViewById(R.id.ckb_enable).performClick();
        settle();
        assertEquals(1, held("周例会").status);
        assertFalse(texts(list).contains("周例会"));
        click(list, R.id.rb_all);
        assertTrue(texts(list).contains("周例会"));

        row(list, "提交月报").findViewById(R.id.tv_title).performClick();
        detail = settle();
        // Focus without typing must not count as an edit, so back() returns straight to the list
        // without a save prompt.
        detail.findViewById(R.id.et_content).requestFocus(); // a tap into the content, nothing typed
        assertEquals(ScheduleListActivity.class, back().getClass()); // leaves with no prompt to save
        row(list, "提交月报").findViewById(R.id.tv_title).performClick();
        detail = settle();
        assertTrue(texts(detail).contains("提交月报的内容"));
        // On an existing schedule, R.id.set asks to delete it. confirm() accepts the dialog, and
        // the app returns to the list.
        click(detail, R.id.set);
        confirm();
        assertEquals("日程已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(ScheduleListActivity.class, Host.current().getClass());
        assertEquals(null, held("提交月报"));
        assertFalse(texts(Host.current()).contains("提交月报"));
    }

    /** An empty schedule is refused on the screen; a save over a version changed elsewhere is a conflict that reloads. */
    @Test
    public void emptyScheduleIsRefusedAndAStaleChangeConflicts() {
        Activity list = MoreGrid.open(loggedIn("wangwu"), "日程");
        Activity detail = click(list, R.id.set);
        // Saving with no title is refused on the screen: the toast appears and nothing reaches the
        // server.
        click(detail, R.id.tv_save);
        assertEquals("请填写日程标题", ShadowToast.getTextOfLatestToast());
        assertEquals(0, heldCount());

        type(detail, R.id.et_title, "安全检查");
        click(detail, R.id.tv_save);
        assertEquals(1, heldCount());
        State st = StubServer.state();
        // Bumping ver and renaming under the lock makes the app's held version stale.
        synchronized (st) { // another phone renames it meanwhile
            held("安全检查").ver++;
            held("安全检查").title = "安全检查(复查)";
        }
        // The status change sent with the old version is rejected. The dialog text is checked,
        // status stays 0, and the detail reloads to show the new title.
        detail.findViewById(R.id.ckb_enable).performClick();
        settle();
        assertEquals("日程已被修改,请重新加载后再操作", confirm());
        assertEquals(0, held("安全检查(复查)").status);
        assertTrue(texts(detail).contains("安全检查(复查)"));
    }
}
