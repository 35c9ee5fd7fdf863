package cn.belsavan.mobileofficeassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.ContactsTest;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.FriendContactsActivity;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import stub.host.Host;
import stub.server.FileService;
import stub.server.StubServer;

/** File transfer over the file server (settings row im=4). */
public class FileTransferTest extends AppTest {
    static final byte[] REPORT = "季度报表 2026\n".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Map<String, String> options() {
        Map<String, String> o = super.options();
        o.put("im", "4");
        o.put("usePt", "true"); // the file server login goes with the platform login
        return o;
    }

    /** The user picks this file in the phone's file chooser the screen opened. */
    static void chooseFile(Activity screen, String name, byte[] bytes) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    /** Picks the friend in the friend chooser (its groups opened). */
    static Activity chooseFriend(Activity chooser, String name) {
        expandAll(chooser.findViewById(R.id.contacts_list));
        return clickRow(chooser, R.id.contacts_list, name);
    }

    /** Opens every group of the list. */
    static void expandAll(ExpandableListView list) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
    }

    /** From the friends page's menu: a new chat group of the name, opened from the list (its chat). */
    static Activity newGroup(View page, String name) {
        page.findViewById(R.id.set).performClick();
        choose("新建群组");
        answer(name);
        expandAll(page.findViewById(R.id.contacts_list));
        return clickRow(Host.current(), R.id.contacts_list, name);
    }

    /** The file cabinet tab of the main tabs (the second tab). */
    static Activity fileTab(Activity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(1).performClick();
        return pastHelp(settle());
    }

    /** Closes the help pages a screen shows the first time. */
    static Activity pastHelp(Activity screen) {
        while (screen instanceof ExplainActivity) screen = back();
        return screen;
    }

    /** A file sent to a friend from the out-box; the friend finds it in the in-box and opens it. */
    @Test
    public void aFileSentToAFriendIsFoundInTheInBoxAndOpened() throws Exception {
        Activity outbox = pastHelp(clickText(fileTab(loggedIn("zhangsan")), "发件箱"));
        Activity send = click(outbox, R.id.set);
        chooseFriend(click(send, R.id.lay_receiver), "李四");
        click(send, R.id.lay_file);
        chooseFile(send, "report.txt", REPORT);
        type(send, R.id.et_message, "请查收");
        click(send, R.id.btn_sendfile);
        confirm(); // uploading off Wi-Fi
        outbox = Host.current();
        assertEquals(InOutBoxActivity.class, outbox.getClass());
        assertTrue(texts(outbox).toString(), texts(outbox).contains("report.txt"));
        FileService files = StubServer.fileService();
        FileService.Send sent = files.sends.get(0);
        assertEquals("1002", sent.to.get(0).to);
        assertArrayEquals(REPORT, files.blobs.get(sent.fid).bytes);

        MoaApplication.getInstance().logout();
        bind(settle(), "lisi", PASSWORD);
        confirm();
        Activity inbox = pastHelp(clickText(fileTab(logIn(Host.current(), PASSWORD)), "收件箱"));
        assertTrue(texts(inbox).toString(), texts(inbox).contains("report.txt"));
        clickText(inbox, "report.txt");
        confirm(); // downloading off Wi-Fi
        File got = new File(FileUtil.getDiskFileDir(inbox), "report.txt");
        assertArrayEquals(REPORT, Files.readAllBytes(got.toPath()));
        assertEquals("2", sent.to.get(0).state);

        // refused off Wi-Fi for good: a later tap downloads nothing
        refuseDownloadForGood(() -> clickText(inbox, "report.txt"), got);
    }

    /** Files uploaded to the cloud disk are listed; one deleted from its detail is gone from the list and the server. */
    @Test
    public void aFileUploadedToTheCloudDiskIsListedAndDeleted() throws Exception {
        Activity cloud = pastHelp(clickText(fileTab(loggedIn("wangwu")), "云盘"));
        click(cloud, R.id.set);
        chooseFile(cloud, "plan.txt", REPORT);
        assertTrue(confirm().contains("1")); // upload the 1 file?
        confirm(); // off Wi-Fi
        assertTrue(texts(cloud).toString(), texts(cloud).contains("plan.txt"));
        FileService files = StubServer.fileService();
        String fid = files.clouds.get(0).fid;
        assertEquals("1003", files.clouds.get(0).uid);
        assertArrayEquals(REPORT, files.blobs.get(fid).bytes);

        Activity detail = clickText(cloud, "详情");
        click(detail, R.id.set);
        choose("删除");
        confirm();
        assertEquals(cloud, Host.current());
        assertFalse(texts(cloud).contains("plan.txt"));
        assertTrue(files.clouds.isEmpty());
        assertFalse(files.blobs.containsKey(fid));
    }

    /** Taps the entry of the pop-up menu on screen. */
    static Activity choose(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup base = pop.getContentView().findViewById(R.id.lay_base);
        for (int i = 0; i < base.getChildCount(); i++) {
            if (Host.texts(base.getChildAt(i)).contains(text)) base.getChildAt(i).findViewById(R.id.lay_pop_item).performClick();
        }
        return settle();
    }

    /** In the file friends, a new friend group; a friend remarked and moved into it; a user of the tree added as a friend. */
    @Test
    public void friendsAreGroupedRemarkedMovedAndAdded() {
        MainTabActivity main = loggedIn("zhangsan");
        View page = ContactsTest.openTab(main, FriendContactsActivity.class);
        ExpandableListView list = page.findViewById(R.id.contacts_list);
        longPress(list, "我的好友 (2)");
        choose("新建分组");
        answer("同事");
        longPress(list, "李四");
        choose("修改备注");
        answer("小李");
        longPress(list, "小李");
        choose("移动到分组");
        pick("同事");
        FileService files = StubServer.fileService();
        String colleagues = files.friendGroups.keySet().iterator().next();
        assertEquals("同事", files.friendGroups.get(colleagues)[1]);
        FileService.Friend lisi = files.friends.get(0);
        assertEquals("小李", lisi.remark);
        assertEquals(colleagues, lisi.group);

        page.findViewById(R.id.set).performClick();
        Activity tree = choose("添加好友");
        clickRow(tree, R.id.list, "410100 示例二级单位"); // the only file server's divisions
        clickRow(tree, R.id.list, "其他用户");
        assertEquals(java.util.Arrays.asList("sunqi 孙七"), ContactsTest.rows(tree.findViewById(R.id.list)));
        back();
        clickRow(tree, R.id.list, "财政用户");
        assertEquals(java.util.Arrays.asList("zhaoliu 赵六"), ContactsTest.rows(tree.findViewById(R.id.list)));
        clickRow(tree, R.id.list, "zhaoliu 赵六");
        pick("同事");
        answer("");
        assertTrue(ContactsTest.rows(list).toString(), ContactsTest.rows(list).contains("赵六"));
        FileService.Friend zhaoliu = files.friends.get(files.friends.size() - 1);
        assertEquals("2001", zhaoliu.uid);
        assertEquals(colleagues, zhaoliu.group);
    }

    /** A chat opened from a friend's detail sends a line, and the answer arrives by push; the user logs out,
     *  the friend logs in on the same phone and finds his own friends, the line by push and a friend's own details. */
    @Test
    public void aChatLineReachesTheFriendWhoLogsInNextOnThePhone() {
        new DBUtils().changeGradle("int", "hb_interval", -1, "10000"); // a heartbeat each 10 s
        View page = ContactsTest.openTab(loggedIn("wangwu"), FriendContactsActivity.class);
        ExpandableListView list = page.findViewById(R.id.contacts_list);
        list.expandGroup(0);
        Activity chat = click(clickRow(Host.current(), R.id.contacts_list, "张三"), R.id.tv_send_msg);
        type(chat, R.id.et_chat, "下午开会");
        click(chat, R.id.tv_sendChat);
        assertTrue(texts(chat).toString(), texts(chat).contains("下午开会"));
        FileService files = StubServer.fileService();
        FileService.Chat sent = files.chats.get(files.chats.size() - 1);
        assertEquals("1001", sent.to);
        files.say("1001", "1003", "收到"); // from 张三's other phone
        until(() -> texts(chat).contains("收到"));

        back();
        back();
        MainTabActivity next = passedTo("zhangsan");
        until(() -> texts(next).contains("下午开会"));
        list = ContactsTest.openTab(next, FriendContactsActivity.class).findViewById(R.id.contacts_list);
        expandAll(list);
        assertTrue(ContactsTest.rows(list).toString(), ContactsTest.rows(list).contains("李四") && !ContactsTest.rows(list).contains("张三"));
        Activity detail = clickRow(Host.current(), R.id.contacts_list, "王五");
        assertTrue(texts(detail).toString(), texts(detail).containsAll(java.util.Arrays.asList("王五", "其他用户", "在职", "示例单位(410000)科员")));
    }

    /** A new chat group, renamed, gets a member (added twice: refused) and keeps its new title; its chat sends a line and gets the member's by push, and its records list both. */
    @Test
    public void aChatGroupGetsAMemberAndItsMessagesArriveByPush() {
        new DBUtils().changeGradle("int", "hb_interval", -1, "10000"); // a heartbeat each 10 s
        View page = ContactsTest.openTab(loggedIn("zhangsan"), FriendContactsActivity.class);
        Activity chat = newGroup(page, "项目组");
        Activity detail = click(chat, R.id.set);
        click(detail, R.id.lay_group_name);
        answer("项目一组");
        for (int i = 0; i < 2; i++) {
            chooseFriend(click(detail, R.id.set), "李四");
            confirm();
        }
        assertEquals("处理失败错误代码:1", ShadowToast.getTextOfLatestToast());
        FileService files = StubServer.fileService();
        FileService.Group group = files.groups.get(0);
        assertEquals(java.util.Arrays.asList("1001", "1002"), group.members);
        assertTrue(texts(detail).toString(), texts(detail).contains("李四"));

        back();
        assertTrue(texts(chat).toString(), texts(chat).contains("项目一组"));
        type(chat, R.id.et_chat, "大家好");
        click(chat, R.id.tv_sendChat);
        assertTrue(texts(chat).toString(), texts(chat).contains("大家好"));
        files.groupSay(group.id, "1002", "好的");
        until(() -> texts(chat).contains("好的"));
        Activity records = click(click(chat, R.id.set), R.id.lay_group_record);
        assertTrue(texts(records).toString(), texts(records).containsAll(java.util.Arrays.asList("大家好", "好的")));
        searchFor(records, "大家");
        assertTrue(texts(records).toString(), texts(records).contains("大家好") && !texts(records).contains("好的"));
    }

    /** The owner sends a file into the group's chat; it is in the group's files until the owner deletes it. */
    @Test
    public void aFileSentInAChatGroupIsInItsFilesUntilDeleted() throws Exception {
        View page = ContactsTest.openTab(loggedIn("zhangsan"), FriendContactsActivity.class);
        Activity chat = newGroup(page, "项目组");
        click(chat, R.id.iv_add);
        clickText(chat, "发送文件");
        chooseFile(chat, "plan.txt", REPORT);
        confirm(); // send the file?
        confirm(); // off Wi-Fi
        FileService files = StubServer.fileService();
        FileService.GroupFile sent = files.groupFiles.get(0);
        assertArrayEquals(REPORT, files.blobs.get(sent.fid).bytes);

        Activity groupFiles = click(click(chat, R.id.set), R.id.lay_group_file);
        assertTrue(texts(groupFiles).toString(), texts(groupFiles).contains("plan.txt"));
        longPressText(groupFiles, "plan.txt");
        choose("删除");
        confirm();
        assertFalse(texts(groupFiles).contains("plan.txt"));
        assertTrue(files.groupFiles.isEmpty());
        assertFalse(files.blobs.containsKey(sent.fid));
    }

    /** What the file server refuses is told: yourself or a friend added as a friend. */
    @Test
    public void addingYourselfOrAFriendAsAFriendIsRefusedAndTold() {
        View page = ContactsTest.openTab(loggedIn("zhangsan"), FriendContactsActivity.class);
        String[][] refusals = {{"zhangsan 张三", "不能添加自己为好友"}, {"lisi 李四", "对方已是您的好友"}};
        for (String[] refusal : refusals) {
            page.findViewById(R.id.set).performClick();
            Activity tree = choose("添加好友");
            clickRow(tree, R.id.list, "410000 示例单位");
            clickRow(tree, R.id.list, "财政用户");
            clickRow(tree, R.id.list, refusal[0]);
            pick("我的好友");
            answer("");
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
        }
        FileService files = StubServer.fileService();
        assertEquals(4, files.friends.size());
    }

    /** Long-presses the view that shows the text (or the nearest view holding it that takes long presses). */
    public static void longPressText(Activity screen, String text) {
        View view = null;
        for (View v : screen.getWindow().getDecorView().getTouchables()) if (Host.texts(v).contains(text)) view = v;
        if (view == null) throw new AssertionError(text + " not in " + texts(screen));
        view.performLongClick();
        settle();
    }

    /** Long-presses the list row that shows the text (its groups opened). */
    static void longPress(ExpandableListView list, String text) {
        expandAll(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + ContactsTest.rows(list));
    }

    /** Taps the entry of the list dialog on screen. */
    static Activity pick(String text) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < dialog.getItems().length; i++) {
            if (text.equals(String.valueOf(dialog.getItems()[i]))) {
                dialog.clickOnItem(i);
                return settle();
            }
        }
        throw new AssertionError(text + " not in " + java.util.Arrays.toString(dialog.getItems()));
    }
}
