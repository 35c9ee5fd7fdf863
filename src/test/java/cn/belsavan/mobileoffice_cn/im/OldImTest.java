package cn.belsavan.mobileoffice_cn.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.im.entity.IM_Static;
import cn.belsavan.im.ui.IM_Activity;
import cn.belsavan.im.ui.IM_ChatGroupActivity;
import cn.belsavan.im.ui.IM_ChatGroupSearchRecordDetailActivity;
import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import stub.host.Host;
import stub.server.OldImProcs;
import stub.server.State;
import stub.server.StubServer;

/** The old group chat (im=5): group list, chat, details, who read a message, record search. */
public class OldImTest extends AppTest {
    private static String quiet; // the -Dsettle.quiet the user passed

    /** The chat's process-wide flags as a new process has them (the tests share one JVM, and its screens stay open). */
    @org.junit.Before
    public void newProcess() {
        quiet = System.getProperty("settle.quiet");
        IM_Activity.CHAT_ID = "";
        IM_Static.CHAT_TOP = false;
        IM_Static.GMSG_LAST_COUNT = 0;
    }

    /** The user leaves the chat screens (they would go on polling as the next test's user). */
    @org.junit.After
    public void leave() {
        for (int i = 0; i < 8 && !(Host.current() instanceof MainTabActivity) && Host.current() != null; i++) back();
        if (quiet == null) System.clearProperty("settle.quiet");
    }

    @Override
    protected Map<String, String> options() {
        Map<String, String> m = new HashMap<>();
        m.put("im", "5");
        return m;
    }

    static OldImProcs.Data im() {
        return OldImProcs.data(StubServer.state());
    }

    /** Another member writes in the group from their own phone. */
    static void writes(String groupId, String userId, String text) {
        State st = StubServer.state();
        synchronized (st) {
            im().add(groupId, userId, text, 0, null);
        }
    }

    static String last(String groupId) {
        State st = StubServer.state();
        synchronized (st) {
            OldImProcs.Msg last = null;
            for (OldImProcs.Msg m : im().messages) if (m.cgId.equals(groupId)) last = m;
            return last.cuId + ":" + last.msg;
        }
    }

    /** Logged in (the user has unread messages), from the desk's title icon to the group list showing the group. */
    static Activity groups(String user, String name) {
        bind(launch(), user, PASSWORD);
        confirm();
        // with im=5 the group polls tick every 3 s on several threads: a shorter quiet spell lets the screens settle between them
        if (quiet == null) System.setProperty("settle.quiet", "400");
        logIn(Host.current(), PASSWORD);
        Activity main = until(() -> Host.current() instanceof MainTabActivity);
        ImageView icon = main.findViewById(R.id.set); // the desk's title icon tells of unread group messages
        until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.tit_jstx_white02);
        Activity list = click(main, R.id.set);
        assertEquals(IM_Activity.class, list.getClass());
        return until(() -> texts(Host.current()).contains(name));
    }

    static Activity send(Activity chat, String text) {
        type(chat, R.id.imui_et_chat_input, text);
        return click(chat, R.id.imui_btn_send);
    }

    /** From the group list into a group: send, another member's message comes by the poll, details, records, who read. */
    @Test
    public void chatsAndReadsDetailsReceiptsAndRecords() {
        Activity list = groups("zhangsan", "办公室群");
        assertTrue(texts(list).containsAll(Arrays.asList("王五:会议室已经订好了。", "1"))); // one unread
        Activity chat = clickText(list, "办公室群");
        assertEquals(IM_ChatGroupActivity.class, chat.getClass());
        until(() -> texts(chat).contains("会议室已经订好了。"));
        assertEquals(3, im().read.get("5801/1001").upTo);

        send(chat, "材料已发到各位邮箱。");
        assertEquals("1001:材料已发到各位邮箱。", last("5801"));
        writes("5801", "1002", "好的，谢谢。");
        until(() -> texts(chat).contains("好的，谢谢。") && texts(chat).contains("1人未读"));

        Activity details = click(chat, R.id.set);
        until(() -> texts(Host.current()).contains("王五"));
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("办公室群", "本周五下午三点开周例会", "张三", "李四")));

        Activity records = click(details, R.id.lay_group_record);
        until(() -> texts(Host.current()).contains("好的，谢谢。"));
        searchFor(records, "收到");
        until(() -> texts(records).contains("收到，会议材料我来准备。"));
        assertFalse(texts(records).contains("好的，谢谢。"));

        Activity receipts = clickText(records, "收到，会议材料我来准备。");
        assertEquals(IM_ChatGroupSearchRecordDetailActivity.class, receipts.getClass());
        until(() -> texts(receipts).contains("已读 (1)"));
        assertTrue(texts(receipts).contains("王五"));
        clickText(receipts, "已读 (1)");
        assertTrue(texts(receipts).contains("李四"));
        assertFalse(texts(receipts).contains("王五"));
    }

    /** An empty group polls too: the first message is confirmed by the poll and others' come in; a refused send tells why. */
    @Test
    public void anEmptyGroupPollsAndARefusedSendFails() {
        Activity chat = clickText(groups("zhangsan", "项目协调群"), "项目协调群");
        send(chat, "方案初稿今天下班前发出。");
        until(() -> texts(chat).contains("1人未读")); // the server's copy replaced the one being sent
        writes("5802", "1002", "收到。");
        until(() -> texts(chat).contains("收到。"));

        State st = StubServer.state();
        synchronized (st) {
            im().group("5802").members.remove("1001");
        }
        send(chat, "还在吗？");
        until(() -> "您不在该群聊中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1002:收到。", last("5802"));
    }
}
