/*
 * Robolectric UI tests for the leave and business-trip screens, run against a stub server. The
 * helpers above the tests launch the app, log in, tap through the More grid, pick dialog and list
 * items, set date pickers and fill the apply form. Most tests first seed bills into StubServer
 * state through VacationApi. They then drive the screens and check two things: what the screens
 * show, and the fields, tasks and files the server state holds afterwards. Each step waits through
 * until for the screen or condition it needs before the next step acts.
 */
package cn.belsavan.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaEditActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaOptEndActivity;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;
import stub.server.VacationApi;

/** Leave and business trips. */
public class VacationTest extends AppTest {

    /**
     * Returns whatever until gives back, not the dialog. Callers reach the dialog afterwards
     * through confirm or ShadowAlertDialog. The null check comes first so isShowing is never
     * called before any dialog exists.
     */
    static Activity untilDialog() {
        return until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    static Activity until(Class<?> screen) {
        // The wait ends on any instance of screen, but the assertion below checks the exact class,
        // so a subclass would end the wait and then fail. The message carries the class, the
        // screen's texts and the latest toast.
        Activity a = until(() -> screen.isInstance(Host.current()));
        assertEquals(a.getClass() + " " + texts(a) + " " + ShadowToast.getTextOfLatestToast(), screen, a.getClass());
        return a;
    }

    /** A new install, bound and logged in as the user: the main tabs. */
    static Activity login(String user) {
        // The order matters. Binding raises a dialog that must be confirmed before the login
        // screen appears. Each until pins the expected screen before the next action, so a wrong
        // screen fails at the step that caused it.
        Activity login = launch();
        bind(login, user, PASSWORD);
        untilDialog();
        confirm();
        login = until(cn.belsavan.mobileoffice_cn.ui.LoginActivity.class);
        logIn(login, PASSWORD);
        return until(cn.belsavan.mobileoffice_cn.ui.MainTabActivity.class);
    }

    /** Taps the More tab and then the grid item with the given text. */
    static Activity more(Activity main, String text) {
        // Does not stop at the first match: every view under id_tab_ll whose texts contain 更多 is
        // clicked.
        for (View v : all(main.findViewById(R.id.id_tab_ll))) {
            if (Host.texts(v).contains("更多")) v.performClick();
        }
        // Each grid item is built fresh through getView with no recycled view, so its texts come
        // from a new item view. The click passes the position as both position and id.
        for (View v : all(main.getWindow().getDecorView())) {
            if (!(v instanceof android.widget.GridView)) continue;
            AdapterView<?> grid = (AdapterView<?>) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (Host.texts(item).contains(text)) {
                    grid.performItemClick(item, i, i);
                    return settle();
                }
            }
        }
        // Reached only when no GridView on screen has an item with the text.
        throw new AssertionError(text + " not in the More grid");
    }

    /**
     * Builds a depth-first, pre-order list: the root first, then each child's subtree in child
     * order. A view that is not a ViewGroup yields only itself. For example, a layout holding two
     * TextViews gives [layout, first, second], so parents always come before their children.
     */
    static java.util.List<View> all(View root) {
        java.util.List<View> list = new java.util.ArrayList<>();
        list.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) list.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return list;
    }

    /** Picks the item of the list dialog on screen. */
    static Activity pick(String text) {
        // Matches by exact equality with each adapter item's String.valueOf, so an item only
        // matches if it stringifies to exactly text. After the click, settle returns the activity
        // now current.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return settle();
            }
        }
        throw new AssertionError(text);
    }

    /** Taps a date field and sets the date (and hour) in the picker dialog. */
    static void date(View field, Calendar day, int hour) {
        // The settle after the click lets the picker dialog appear before it is read. DatePicker
        // takes the same 0-based month that Calendar returns. Only the hour is set, so the minutes
        // keep whatever the picker already held. The final settle lets the form take in the chosen
        // value.
        field.performClick();
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) d.findViewById(R.id.dateAndTimePicker_datePicker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.dateAndTimePicker_timePicker)).setHour(hour);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static View withText(Activity screen, String text) {
        // Because the list is pre-order, a clickable row is found before any clickable child
        // inside it. The match is by substring, so 李四 matches 李四的事假申请.
        for (View v : all(screen.getWindow().getDecorView())) {
            if (v.isClickable() && Host.texts(v).stream().anyMatch(t -> t.contains(text))) return v;
        }
        throw new AssertionError(text + " not in " + texts(screen));
    }

    /**
     * Starts 7 days ahead and walks forward one day at a time until it reaches a Monday that is
     * not January 1 or 2. From a Wednesday, +7 lands on a Wednesday and 5 more steps reach Monday,
     * 12 days out. The time of day stays the current one.
     */
    static Calendar nextMonday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 7);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || (c.get(Calendar.MONTH) == 0 && c.get(Calendar.DAY_OF_MONTH) <= 2)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    /** Fills the apply form: type, two working days from Monday, reason; submits to the approver. */
    static Activity apply(Activity form, String type, String reason, String approver) {
        // A null type keeps the form's preset type. Otherwise the last view in tree order with id
        // lay_ele_ask opens the type list. pick returns the settled activity, and that becomes
        // form.
        if (type != null) {
            View[] asks = all(form.getWindow().getDecorView()).stream().filter(v -> v.getId() == R.id.lay_ele_ask).toArray(View[]::new);
            asks[asks.length - 1].performClick();
            form = pick(type);
        }
        // The clone keeps tue separate from mon. Monday 9:00 to Tuesday 15:00 is the span the
        // assertion expects the form to count as 2.0天.
        Calendar mon = nextMonday(), tue = (Calendar) mon.clone();
        tue.add(Calendar.DAY_OF_MONTH, 1);
        date(form.findViewById(R.id.lay_ask_startTime), mon, 9);
        date(form.findViewById(R.id.lay_ask_endTime), tue, 15);
        assertTrue(texts(form).toString(), texts(form).contains("2.0天"));
        type(form, R.id.et_ask_edit, reason);
        // With no approver the form is returned filled but unsent, so the caller can add fields or
        // send it itself.
        if (approver == null) return form;
        click(form, R.id.sendAsk);
        // Sending leads to the approver screen. There the approver is tapped by substring, and
        // bt_ok returns whatever activity click yields.
        Activity opt = until(VacationOptActivity.class);
        withText(opt, approver).performClick();
        return click(opt, R.id.bt_ok);
    }

    /** Zhangsan applies for two days of leave and submits it to lisi, who now has it to approve. */
    @Test
    public void appliesForLeaveAndSubmitsItToTheApprover() {
        // Login runs before navigation because more works on the main tab screen that login
        // returns.
        Activity main = login("zhangsan");
        Activity form = more(main, "请假申请");
        assertEquals(InputVacationActivity.class, form.getClass());
        Activity back = apply(form, "事假", "家中有事", "李四");
        assertEquals("事假发起成功", ShadowToast.getTextOfLatestToast());
        assertEquals(main, back);
        // The newest bill is the one just submitted. Its tasks list the applicant's step at index
        // 0 and lisi's step at index 1.
        State.Bill b = StubServer.state().bills.get(StubServer.state().bills.size() - 1);
        assertEquals("张三的事假申请", b.title);
        assertEquals("家中有事", b.fields.get("REASON"));
        assertEquals("2", b.fields.get("STATUS"));
        assertEquals("1001", b.tasks.get(0).userId); // his own step, done
        assertEquals("1002", b.tasks.get(1).userId);
    }

    static String day(int offset, String time) {
        // Returns today shifted by offset days, formatted as yyyy-MM-dd in the default time zone,
        // followed by time. For example, day(-1, "00:00:00") is yesterday at midnight.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
    }

    /** In the own list zhangsan recalls a leave in approval and ends an approved one early; the month counts it.
     *  The short leave's detail hides the hint arrow; the long one's shows it, and it scrolls to the bottom and back. */
    @Test
    public void recallsOneLeaveAndEndsAnotherEarly() {
        State st = StubServer.state();
        // Both bills are seeded before login so the list loads them. wait lies 20 to 21 days
        // ahead. on spans yesterday to tomorrow and is approved.
        State.Bill wait = VacationApi.sent(st, "zhangsan", "902", day(20, "00:00:00"), day(21, "23:59:59"), "lisi");
        State.Bill on = VacationApi.approved(VacationApi.sent(st, "zhangsan", "901", day(-1, "00:00:00"), day(1, "23:59:59"), "lisi"));
        // Forty lines of reason make the detail taller than the screen, which is what brings up
        // the hint arrow.
        on.fields.put("REASON", String.join("\n", java.util.Collections.nCopies(40, "探亲")));
        Activity main = login("zhangsan");
        Activity list = more(main, "我的请假");
        assertEquals(VacationActivity.class, list.getClass());
        // The list loads asynchronously, so the test waits for the approved row before tapping
        // either row.
        list = until(() -> texts(Host.current()).toString().contains("张三的年休假申请"));

        withText(list, "张三的事假申请").performClick();
        Activity detail = until(VacationDetailActivity.class);
        detail = until(() -> texts(Host.current()).contains("家中有事") || texts(Host.current()).contains("事假"));
        // The short leave fits on screen, so its arrow stays GONE. settle returns the current
        // activity, which holds the arrow.
        assertEquals(View.GONE, settle().findViewById(R.id.img_hint_arrow).getVisibility());
        assertTrue(texts(detail).toString(), texts(detail).contains("撤销申请"));
        click(detail, R.id.btn_cancel);
        confirm();
        // After the recall is confirmed, the list comes back and the bill's STATUS must be 1.
        until(VacationActivity.class);
        assertEquals("1", wait.fields.get("STATUS"));

        withText(Host.current(), "张三的年休假申请").performClick();
        detail = until(VacationDetailActivity.class);
        until(() -> texts(Host.current()).contains("销假"));
        ImageView arrow = detail.findViewById(R.id.img_hint_arrow);
        ScrollView scroll = detail.findViewById(R.id.scr_detail);
        // The arrow only turns VISIBLE once the long detail has been laid out.
        until(() -> arrow.getVisibility() == View.VISIBLE);
        View screen = detail.getWindow().getDecorView();
        arrow.performClick(); // the smooth scroll moves as the screen draws its frames
        // Each poll draws a frame, which advances the smooth scroll. The bottom is reached when
        // scrollY equals the child's height minus the ScrollView's height. The check for scrollY
        // above 0 makes sure it actually moved.
        until(() -> draw(screen) && scroll.getScrollY() > 0 && scroll.getScrollY() == scroll.getChildAt(0).getHeight() - scroll.getHeight());
        assertEquals(R.drawable.oa_hint_arrow_to_top, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        // The second tap scrolls back to the top, and the arrow's drawable flips back to point
        // down.
        until(() -> draw(screen) && scroll.getScrollY() == 0);
        assertEquals(R.drawable.oa_hint_arrow_to_bottom, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertTrue(ShadowLog.getLogsForTag("UiUtil_ERROR").isEmpty());
        // On an approved leave the same btn_cancel ends it early instead of recalling it, and the
        // check below expects STATUS 5.
        click(detail, R.id.btn_cancel);
        confirm();
        until(VacationActivity.class);
        assertEquals("5", on.fields.get("STATUS"));

        back();
        // back leaves the leave list so that more can work on the main screen again.
        Activity stats = more(Host.current(), "请假统计");
        assertEquals(VacationStatisticsActivity.class, stats.getClass());
        stats = until(() -> texts(Host.current()).toString().contains("年休假"));
        assertTrue(texts(stats).toString(), texts(stats).toString().contains("年休假"));
    }

    /** Draws the screen once, as the phone does on each frame (Robolectric draws none); always true. */
    static boolean draw(View screen) {
        // A Canvas with no bitmap is enough to run the draw pass and its scroll computation.
        screen.draw(new android.graphics.Canvas());
        return true;
    }

    /** Opens the pending leave or trip (past the help shown once) and ends it by the button (同意 or 不同意) with the opinion. */
    static Activity decide(Activity list, String title, String optCode, String opinion) {
        // texts(list).contains needs an entry equal to title, so this waits for the list to load
        // that exact row.
        until(() -> texts(list).contains(title));
        withText(list, title).performClick();
        Activity edit = until(() -> Host.current() instanceof ExplainActivity || Host.current() instanceof OaEditActivity);
        // The help screen appears only once. back dismisses it and returns the handling screen
        // under it.
        Activity handling = edit instanceof ExplainActivity ? back() : edit;
        // The decision buttons carry their opt code as a view tag and appear only after the bill
        // loads.
        until(() -> handling.getWindow().getDecorView().findViewWithTag(optCode) != null);
        type(handling, R.id.opinion, opinion);
        handling.getWindow().getDecorView().findViewWithTag(optCode).performClick();
        click(until(OaOptEndActivity.class), R.id.bt_ok);
        // Ends only when the list itself is current again, so each call to decide starts from the
        // list.
        until(() -> Host.current() == list);
        return handling;
    }

    /** Wangwu agrees to one of lisi's leaves with an opinion and refuses the other from his pending leave approvals,
     *  and agrees to her trip from his desk; lisi's own leave list then shows them approved and refused. */
    @Test
    public void theApproverAgreesToOneLeaveAndRefusesAnother() {
        State st = StubServer.state();
        // Both leaves go to wangwu and are seeded before login so his pending list loads them.
        State.Bill yes = VacationApi.sent(st, "lisi", "902", day(20, "00:00:00"), day(21, "23:59:59"), "wangwu");
        State.Bill no = VacationApi.sent(st, "lisi", "901", day(30, "00:00:00"), day(31, "23:59:59"), "wangwu");
        Activity main = login("wangwu");
        Activity pending = more(main, "请假审批");
        assertEquals(VacationWaitActivity.class, pending.getClass());
        // After the recreate, pending is looked up again, because the old activity object may no
        // longer be current.
        Host.recreate(); // the phone is turned: the same pending leaves come back
        pending = until(() -> texts(Host.current()).contains("李四的事假申请"));
        decide(pending, "李四的事假申请", "OPT_END_OK", "同意，注意安全");
        // The refusal is sent with an empty opinion, yet the check below expects 不同意 stored as the
        // task's opinion.
        decide(pending, "李四的年休假申请", "OPT_END_REJECT", "");
        assertFalse(texts(pending).toString(), texts(pending).contains("李四的年休假申请"));
        assertEquals("3", yes.fields.get("STATUS"));
        assertEquals("同意，注意安全", yes.tasks.get(1).opinion);
        assertEquals("4", no.fields.get("STATUS"));
        assertEquals("不同意", no.tasks.get(1).opinion);
        assertEquals(1, no.bend);

        back();
        // The trip is decided from the main screen's own list. Bill 5203 is read from state
        // without being seeded in this test.
        Activity trip = decide(main, "李四赴北京出差", "OPT_END_OK", "");
        assertTrue(texts(trip).toString(), texts(trip).toString().contains("郑州"));
        assertEquals("3", st.bill("5203").fields.get("STATUS"));

        Activity mine = more(passedTo("lisi"), "我的请假");
        // Each row shows the bill's state in brackets once lisi's list reloads.
        until(() -> texts(mine).contains("李四的事假申请[审核完成]") && texts(mine).contains("李四的年休假申请[被拒绝]"));
    }

    /** Zhangsan records the opinions of his approved trip from its detail; the print preview shows the server's image, saved to the gallery; a tap closes it. */
    @Test
    public void recordsTripOpinionsAndShowsThePrintPreview() {
        State st = StubServer.state();
        // The approved trip lies in the past: 3 to 2 days ago.
        State.Bill trip = VacationApi.approved(VacationApi.sent(st, "zhangsan", "911", day(-3, "00:00:00"), day(-2, "23:59:59"), "lisi"));
        Activity main = login("zhangsan");
        Activity list = more(main, "出差查询");
        until(() -> texts(Host.current()).toString().contains("张三的公务出差申请"));
        withText(list, "张三的公务出差申请").performClick();
        Activity detail = until(VacationDetailActivity.class);
        until(() -> texts(Host.current()).toString().contains("北京"));
        assertTrue(texts(detail) + " " + ShadowToast.getTextOfLatestToast(), texts(detail).toString().contains("北京"));
        ((android.view.ViewGroup) detail.findViewById(R.id.lay_title)).getChildAt(2).performClick();
        Activity opinion = until(VacationOpinionActivity.class);
        type(opinion, R.id.kzyj, "同意出差");
        click(opinion, R.id.btn_ok);
        untilDialog();
        confirm(); // download over the mobile network
        Activity image = until(cn.belsavan.mobileoffice_cn.ui.ImageShowActivity.class);
        assertEquals(cn.belsavan.mobileoffice_cn.ui.ImageShowActivity.class, image.getClass());
        assertEquals("同意出差", trip.fields.get("kz_yj"));
        // The preview comes from the newest stored file, named after the bill id. The shown bitmap
        // must be 600 pixels wide.
        assertEquals(trip.billId + ".png", st.files.get(st.files.size() - 1).name);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());

        click(image, R.id.iv_down); // saved to the gallery, named by its file id
        // substring(5) drops the leading DCIM/, so the file is resolved under the public DCIM
        // directory. The length check proves something was written.
        String saved = "DCIM/WWKJMobileOfficePic/" + st.files.get(st.files.size() - 1).id + ".jpg";
        assertEquals("文件已保存到：" + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM),
                saved.substring(5)).length() > 0);
        // After saving, the download button is hidden.
        assertEquals(View.GONE, image.findViewById(R.id.iv_down).getVisibility());
        click(image, R.id.lay_all); // tapping the picture closes it
        assertEquals(detail, Host.current());
    }

    /** Zhangsan records two days of leave for lisi with a picture of the signed form; it is approved at once. */
    @Test
    public void recordsLeaveForAnotherPerson() throws Exception {
        Activity form = more(login("zhangsan"), "请假补录");
        // Here lay_ele_ask opens the people picker rather than a type list.
        Activity people = click(form, R.id.lay_ele_ask);
        android.widget.ExpandableListView lv = until(PeopleActivity.class).findViewById(R.id.contacts_list);
        // The contacts load asynchronously, so the test waits for at least one group before
        // searching.
        until(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() > 0);
        pickChild(lv, "李四");
        form = until(InputVacationActivity.class);
        // With a null approver the form is filled but unsent, so the picture can be added before
        // sending.
        apply(form, "事假", "补录病假条", null);
        java.io.File pic = new java.io.File(form.getCacheDir(), "form.png");
        // The file holds a PNG signature and a few bytes, which gives the form a non-empty picture
        // file to attach.
        java.nio.file.Files.write(pic.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        withText(form, "添加").performClick();
        settle();
        // If the form started no activity for a result, a plain ACTION_PICK intent is used as the
        // request. Otherwise the started intent is consumed and answered with the file's Uri.
        android.content.Intent gallery = org.robolectric.Shadows.shadowOf(form).peekNextStartedActivityForResult() == null
                ? new android.content.Intent(android.content.Intent.ACTION_PICK) : org.robolectric.Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(pic)));
        click(form, R.id.sendAsk);
        untilDialog();
        confirm(); // upload over the mobile network
        until(MainTabActivity.class);
        // The newest bill is the recorded one. U_ID is lisi's, and fjids must point at the stored
        // form.png.
        State.Bill b = StubServer.state().bills.get(StubServer.state().bills.size() - 1);
        assertEquals("李四的事假申请", b.title);
        assertEquals("1002", b.fields.get("U_ID"));
        assertEquals("3", b.fields.get("STATUS"));
        assertEquals("form.png", StubServer.state().file(b.fields.get("fjids")).name);
    }

    static void pickChild(android.widget.ExpandableListView lv, String text) {
        android.widget.ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Each group is expanded before its children are read, because the flat position below
            // counts only rows that are visible.
            lv.expandGroup(g);
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View v = a.getChildView(g, c, false, null, lv);
                if (Host.texts(v).contains(text)) {
                    // performItemClick takes a flat list position, which counts group rows and
                    // expanded children. The packed child position is converted into one, and the
                    // adapter supplies the id.
                    int flat = lv.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c));
                    lv.performItemClick(v, flat, a.getChildId(g, c));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError(text);
    }

    /** A trip (its one type chosen by itself) is refused while a leave takes the same days, and goes to the approver once that leave is recalled. */
    @Test
    public void appliesForATripOnDaysNotTakenByALeave() {
        Calendar mon = nextMonday();
        String d = new java.text.SimpleDateFormat("yyyy-MM-dd").format(mon.getTime());
        // The leave covers the same Monday morning that apply picks, so the trip overlaps it. The
        // bill count is recorded before the trip is tried.
        State.Bill leave = VacationApi.sent(StubServer.state(), "zhangsan", "902", d + " 00:00:00", d + " 11:59:59", "lisi");
        int bills = StubServer.state().bills.size();
        Activity form = more(login("zhangsan"), "出差申请");
        until(() -> texts(Host.current()).contains("公务出差"));
        // A null type keeps the trip form's preset type, and a null approver leaves the form
        // unsent so the places can be filled in.
        apply(form, null, "调研", null);
        type(form, R.id.et_local_from, "本市");
        type(form, R.id.et_local_to, "上海");
        click(form, R.id.sendAsk);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前选择日期已有假期或出差，请检查后重新选择时间", ShadowToast.getTextOfLatestToast());
        // The refused send adds no bill.
        assertEquals(bills, StubServer.state().bills.size());

        leave.fields.put("STATUS", "1"); // recalled meanwhile
        // With the leave's STATUS set to 1, the same send now reaches the approver screen.
        click(form, R.id.sendAsk);
        Activity opt = until(VacationOptActivity.class);
        withText(opt, "李四").performClick();
        click(opt, R.id.bt_ok);
        until(MainTabActivity.class);
        // The trip is the first bill added after the count recorded above.
        State.Bill trip = StubServer.state().bills.get(bills);
        assertEquals("张三的公务出差申请", trip.title);
        assertEquals("[{splace:\"本市\",eplace:\"上海\"}]", trip.fields.get("detailArrayStr"));
    }

    /** The annual leave's rules page downloads the type's filing form; its hint letter holds the request until the countdown ends. */
    @Test
    public void annualLeaveShowsItsRulesAndHoldsTheRequestForItsHintLetter() throws Exception {
        // The form is filled with 年休假 and left unsent.
        Activity form = apply(more(login("zhangsan"), "请假申请"), "年休假", "探亲", null);
        click(form, R.id.type_detial);
        Activity rules = until(VacationTypeDetailActivity.class);
        android.widget.TextView detail = rules.findViewById(R.id.tv_detail);
        assertTrue(texts(rules).contains("年休假规定"));
        // The newest stored file is captured before the span is tapped, and its id names the
        // downloaded file.
        State.StoredFile file = StubServer.state().files.get(StubServer.state().files.size() - 1);
        ((android.text.Spanned) detail.getText()).getSpans(0, detail.length(), android.text.style.ClickableSpan.class)[0].onClick(detail);
        untilDialog();
        confirm(); // download over the mobile network
        java.io.File got = new java.io.File(cn.belsavan.mobileoffice_cn.utils.FileUtil.getDiskFileDir(rules)
                + "/vacationFile/" + cn.belsavan.mobileoffice_cn.utils.FileUtil.getEllipsisFileName(file.id) + ".pdf");
        until(got::exists);
        assertEquals("年休假备案表\n", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));

        back();
        form.findViewById(R.id.sendAsk).performClick();
        // Loops until the hint screen is current or 90 seconds of real time pass. The assertion
        // below then reports the screen actually reached.
        for (long end = System.currentTimeMillis() + 90_000; !(Host.current() instanceof VacationHintActivity) && System.currentTimeMillis() < end; ) {
            Host.settle(60_000, 300); // stops between the countdown's ticks
        }
        Activity hint = Host.current();
        assertEquals(texts(hint) + " " + ShadowToast.getTextOfLatestToast(), VacationHintActivity.class, hint.getClass());
        assertTrue(texts(hint).contains("年休假须提前三个工作日申请，休假期间保持通讯畅通。"));
        // While the countdown runs, back is refused with a toast and the hint screen stays.
        hint.onBackPressed();
        assertEquals("请先阅读提示函", ShadowToast.getTextOfLatestToast());
        android.widget.TextView ok = hint.findViewById(R.id.tv_hint_confirm);
        // The button text turns into 我知道了 when the countdown ends, and only then does the tap move
        // on to the approver screen.
        until(() -> "我知道了".equals(ok.getText().toString()));
        assertEquals(hint, Host.current());
        ok.performClick();
        until(VacationOptActivity.class);
    }

    /** In the leave management list zhangsan fetches his leave's filing form from its detail, then deletes the leave. */
    @Test
    public void fetchesTheFilingFormAndDeletesALeave() throws Exception {
        State st = StubServer.state();
        State.Bill b = VacationApi.sent(st, "zhangsan", "901", day(20, "00:00:00"), day(21, "23:59:59"), "lisi");
        Activity list = more(login("zhangsan"), "请假管理");
        until(() -> texts(Host.current()).toString().contains("张三的年休假申请"));
        withText(list, "张三的年休假申请").performClick();
        Activity detail = until(VacationDetailActivity.class);
        click(detail, R.id.btn_report);
        untilDialog();
        confirm(); // download over the mobile network
        // The filing form is found by its name in the stored files, and its id names the download.
        State.StoredFile form = st.files.stream().filter(f -> f.name.equals("年休假备案表.docx")).findFirst().get();
        java.io.File got = new java.io.File(cn.belsavan.mobileoffice_cn.utils.FileUtil.getDiskFileDir(detail)
                + "/travelReport/" + cn.belsavan.mobileoffice_cn.utils.FileUtil.getEllipsisFileName(form.id) + ".docx");
        until(got::exists);
        assertEquals("年休假备案表\n", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));

        click(detail, R.id.btn_del);
        // confirm returns the dialog's message, which must be the delete question.
        assertEquals("是否删除此项流程?", confirm());
        Activity back = until(VacationActivity.class);
        // The list reloads asynchronously, so the test waits for the row to disappear. bdel on the
        // bill must then be 1.
        until(() -> !texts(back).toString().contains("张三的年休假申请"));
        assertFalse(texts(back).toString(), texts(back).toString().contains("张三的年休假申请")); // its last row gone
        assertEquals(1, b.bdel);
        assertEquals("已处理", ShadowToast.getTextOfLatestToast());
    }
}
