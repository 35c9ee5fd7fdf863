/*
 * Runs the app with the im option set to 7 against ImServer, and uses Client to act as a second IM
 * user over HTTP and a WebSocket. In each test the second user acts through Client.call and
 * Client.upload, and the test waits for the app's screens with until and texts. It waits for what
 * the app sends with Client.next, which reads frames pushed to the Client's socket. Server-side
 * checks read ImServer.get() and StubServer.state() directly, so a test can also change their
 * data, such as adding a user, expiring tokens or renaming a schedule. chatList opens the chat
 * list once the server reports user 1001 online, and every test starts from there.
 */
package cn.belsavan.server_im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.FriendContactsActivity;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaUserChooseActivity;
import cn.belsavan.mobileoffice_cn.ui.ContactsTest;
import cn.belsavan.mobileoffice_cn.ui.oa.OaQueryTest;
import cn.belsavan.mobileofficeassistant.FileTransferTest;
import cn.belsavan.server_im.ui.IM_ChatActivity;
import cn.belsavan.server_im.ui.IM_ChatGroupActivity;
import cn.belsavan.server_im.ui.IM_FileManagerActivity;
import cn.belsavan.mobileoffice_cn.ui.FileActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.server_im.ui.IM_ChatGroupDetailActivity;
import cn.belsavan.server_im.ui.IM_ChatGroupSearchRecordActivity;
import cn.belsavan.server_im.ui.IM_ChatSearchRecordActivity;
import cn.belsavan.server_im.ui.IM_ChatGroupForwardActivity;
import cn.belsavan.server_im.ui.IM_UserChooseActivity;
import cn.belsavan.server_im.ui.IM_ChatGroupSearchRecordDetailActivity;
import cn.jiguang.imui.chatinput.ChatInputView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stub.host.Host;
import stub.server.ImServer;
import stub.server.State;
import stub.server.StubServer;

/** Server IM (im=7) between the app's user zhangsan and lisi, another client of the stand-in. */
public class ImTest extends AppTest {
    @Override
    protected Map<String, String> options() {
        // The only option set is im, in a new map on each call.
        Map<String, String> o = new HashMap<>();
        o.put("im", "7");
        return o;
    }

    /** A second user of the IM server: logs in with an OA session of its own and listens on /im. */
    static final class Client {
        /**
         * One OkHttpClient serves both the REST calls and the WebSocket.
         */
        final OkHttpClient http = new OkHttpClient();
        /**
         * Filled from OkHttp's listener thread and drained by next. The queue is unbounded, so
         * frames that are never read accumulate.
         */
        final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        final String token;

        /**
         * Adds an OA session for the user to the shared State under its lock, logs in with that
         * session's id to get an IM access token, then opens the /im socket.
         */
        Client(String userId) throws Exception {
            State.Session s = new State.Session();
            s.id = "im-test-" + userId;
            s.userId = userId;
            synchronized (StubServer.state()) {
                StubServer.state().sessions.add(s);
            }
            // token is still null while this login call runs, so call sends it without the
            // access-token header.
            token = call("POST", "/loginByOldOAToken?userId=" + userId + "&sessionId=" + s.id, "")
                    .getAsJsonObject("data").get("accessToken").getAsString();
            http.newWebSocket(new Request.Builder().url("http://127.0.0.1:" + ImServer.WS_PORT + "/im").build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, okhttp3.Response r) {
                    // The first frame sent on open carries the access token. Frames pushed by the
                    // server arrive after this.
                    ws.send("{\"command\":0,\"data\":{\"accessToken\":\"" + token + "\"}}");
                }

                @Override
                public void onMessage(WebSocket ws, String text) {
                    // Every text frame is parsed as a JSON object and queued, whatever its
                    // command.
                    frames.add(JsonParser.parseString(text).getAsJsonObject());
                }
            });
        }

        /**
         * Sends to the IM REST port and returns the response body parsed as a JSON object. The
         * access-token header is added once token is set.
         */
        JsonObject call(String method, String path, String json) throws Exception {
            Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + ImServer.PORT + path);
            if (token != null) b.header("OAIm-AccessToken", token);
            // Any method except GET gets a JSON body, even the empty string used for PUT calls.
            if (!method.equals("GET")) b.method(method, RequestBody.create(json, MediaType.get("application/json")));
            try (okhttp3.Response r = http.newCall(b.build()).execute()) {
                return JsonParser.parseString(r.body().string()).getAsJsonObject();
            }
        }

        /** Uploads a file in one part and merges it, as the app's chunked upload does; returns its id. */
        String upload(String name, String text) throws Exception {
            String guid = null;
            // Two requests: chunk 1 to /part carries the bytes, and chunk 2 to /merge carries no
            // bytes plus the guid returned by the first.
            for (int chunk = 1; chunk <= 2; chunk++) {
                MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("fileName", name).addFormDataPart("fileType", "text/plain")
                        .addFormDataPart("messageType", "2").addFormDataPart("chunk", String.valueOf(chunk))
                        .addFormDataPart("allChunk", "0").addFormDataPart("folder", "files")
                        .addFormDataPart("file", name, RequestBody.create(chunk == 1 ? text.getBytes(StandardCharsets.UTF_8) : new byte[0]));
                // guid is null on the first pass, so only the merge request names it.
                if (guid != null) b.addFormDataPart("guid", guid);
                Request request = new Request.Builder().url("http://127.0.0.1:" + ImServer.PORT + "/file/upload/" + (chunk == 1 ? "part" : "merge"))
                        .header("OAIm-AccessToken", token).post(b.build()).build();
                try (okhttp3.Response r = http.newCall(request).execute()) {
                    // Each response's data.id replaces guid, so the method returns the id from the
                    // merge response.
                    guid = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
                }
            }
            return guid;
        }

        /** The next pushed frame of this command (others are skipped), letting the app run meanwhile. */
        JsonObject next(int command) throws InterruptedException {
            // Gives up after 60 s. Each empty 100 ms poll calls settle() so the app's side keeps
            // running.
            long end = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < end) {
                JsonObject f = frames.poll(100, TimeUnit.MILLISECONDS);
                // A frame with another command is consumed and dropped, so a later next for that
                // command cannot see it.
                if (f == null) settle();
                else if (f.get("command").getAsInt() == command) return f;
            }
            throw new AssertionError("no frame " + command);
        }
    }

    private static MainTabActivity chatList(String user) {
        MainTabActivity main = ContactsTest.signedIn(user);
        // Tests send to user 1001 only after this wait, once the server reports that user online.
        until(() -> ImServer.get().online("1001"));
        ContactsTest.openTab(main, FriendContactsActivity.class);
        return main;
    }

    /** Types the text into the chat's input and taps send. */
    static void say(Activity chat, String text) {
        ((ChatInputView) chat.findViewById(R.id.chat_input)).getInputView().setText(text);
        // Sending is done by tapping the button labelled with that text, not by an IME action.
        clickText(chat, "发送");
    }

    /** Picks two pictures in the album: lisi gets both as pictures, the server holds their bytes, and the chat shows them. */
    static void sendPictures(Activity chat, Client lisi, int command) throws Exception {
        // Two PNGs in the chat's cache directory. Their widths are 40 and 80 px (40·index + 40)
        // with a height of 30, so their bytes differ.
        List<File> files = List.of(new File(chat.getCacheDir(), "现场1.png"), new File(chat.getCacheDir(), "现场2.png"));
        Intent picked = new Intent();
        for (File f : files) {
            ImageIO.write(new BufferedImage(40 * files.indexOf(f) + 40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            // The first file creates the ClipData, and the second is added as another item, giving
            // a multi-item pick.
            if (picked.getClipData() == null) picked.setClipData(ClipData.newRawUri("", Uri.fromFile(f)));
            else picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(f)));
        }
        clickText(clickText(chat, "图片"), "相册");
        // Delivers the picked intent as the result of the ACTION_GET_CONTENT chooser that the
        // album item started.
        shadowOf(chat).receiveResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT), ""), Activity.RESULT_OK, picked);
        // Expects one frame per file, in pick order. Each must have contentType 3 and a fileId
        // whose server-held bytes equal that file's bytes.
        for (File f : files) {
            JsonObject sent = lisi.next(command).getAsJsonObject("data");
            assertEquals(3, sent.get("contentType").getAsInt());
            assertArrayEquals(Files.readAllBytes(f.toPath()), ImServer.get().files.get(sent.get("fileId").getAsString()).data);
        }
        // Waits until exactly two photo views are shown with an image loaded.
        until(() -> pictures(chat.getWindow().getDecorView()) == 2);
    }

    /** How many pictures the view shows. */
    static int pictures(View v) {
        // A photo view counts 1 only when it is shown and has a drawable, and its children are not
        // searched.
        if (v.getId() == R.id.imui_iv_msgitem_photo) return v.isShown() && ((ImageView) v).getDrawable() != null ? 1 : 0;
        int n = 0;
        // The instanceof test in the loop condition makes any non-group view count 0.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += pictures(((ViewGroup) v).getChildAt(i));
        return n;
    }

    /** Lisi writes, zhangsan sees it in the chat list, opens it, reads and answers; each sees the other read; two pictures follow. */
    @Test
    public void privateChat() throws Exception {
        // The second client connects before the app user signs in, so it is online when the app
        // opens the chat list.
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"你好张三\",\"contentType\":\"1\"}");
        until(() -> texts(main).contains("你好张三"));
        Activity chat = clickText(main, "李四");
        assertEquals(IM_ChatActivity.class, chat.getClass());
        assertTrue(texts(chat).contains("你好张三"));
        // Opening the chat makes the app mark it read, which the second client sees as a read
        // frame naming 1001.
        assertEquals("1001", lisi.next(ImServer.PRIVATE_READ).getAsJsonObject("data").get("friendId").getAsString());
        say(chat, "你好李四");
        JsonObject reply = lisi.next(ImServer.PRIVATE_MESSAGE).getAsJsonObject("data");
        assertEquals("你好李四", reply.get("content").getAsString());
        assertEquals("1001", reply.get("sendId").getAsString());
        // The reply shows as unread until the second client marks it read through the PUT below.
        assertTrue(texts(chat).contains("未读"));
        lisi.call("PUT", "/message/private/readed?friendId=1001", "");
        until(() -> texts(chat).contains("已读"));
        // The server holds exactly the two text messages at this point, before the pictures are
        // sent.
        assertEquals(2, ImServer.get().messages.size());
        sendPictures(chat, lisi, ImServer.PRIVATE_MESSAGE);
    }

    /** What lisi wrote to zhangsan and to the group while he was logged out shows after his login. */
    @Test
    public void missedMessagesShowAfterLogin() throws Exception {
        // Both messages are sent before the app user logs in, so they must come from what the app
        // loads after login, not from live pushes.
        Client lisi = new Client("1002");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"纪要发你了\",\"contentType\":\"1\"}");
        lisi.call("POST", "/message/group/send", "{\"groupId\":\"1\",\"content\":\"例会改到十点\",\"contentType\":\"1\"}");
        MainTabActivity main = chatList("zhangsan");
        ViewGroup list = chatRows(main.getWindow().getDecorView());
        // The group message is matched as a substring of the joined texts, while the private one
        // must equal a whole text.
        until(() -> Host.texts(list).toString().contains("例会改到十点") && Host.texts(list).contains("纪要发你了"));
        assertTrue(texts(clickText(main, "李四")).contains("纪要发你了"));
        back();
        assertTrue(texts(clickText(main, "示例群聊")).contains("例会改到十点"));
    }

    /** Lisi's @ reaches zhangsan's list; zhangsan writes to the group, sees who has read it, gets lisi's answer, @s lisi and sends two pictures. */
    @Test
    public void groupChat() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        // atUserIds names 1001, so the app user's chat list must show the mention marker, matched
        // as a substring.
        lisi.call("POST", "/message/group/send", "{\"groupId\":\"1\",\"content\":\"@张三 开会\",\"contentType\":\"1\",\"atUserIds\":[\"1001\"]}");
        until(() -> texts(main).toString().contains("[有人@我]"));
        Activity chat = clickText(main, "示例群聊");
        assertEquals(IM_ChatGroupActivity.class, chat.getClass());
        say(chat, "大家好");
        JsonObject sent = lisi.next(ImServer.GROUP_MESSAGE).getAsJsonObject("data");
        assertEquals("大家好", sent.get("content").getAsString());
        // Marks the group read up to this message's id, so one member now counts as having read
        // it.
        lisi.call("PUT", "/message/group/readed?groupId=1&maxId=" + sent.get("id").getAsLong(), "");
        until(() -> texts(chat).contains("1人未读"));
        lisi.call("POST", "/message/group/send", "{\"groupId\":\"1\",\"content\":\"收到\",\"contentType\":\"1\"}");
        until(() -> texts(chat).contains("收到"));
        EditText input = ((ChatInputView) chat.findViewById(R.id.chat_input)).getInputView();
        input.setText("请看 ");
        // Typing "@" opens the user picker. Ticking the second client and confirming inserts the
        // name and adds its id to atUserIds.
        input.append("@"); // opens the picker
        Activity picker = settle();
        assertEquals(OaUserChooseActivity.class, picker.getClass());
        OaQueryTest.tick(picker, R.id.lv_user, "lisi 李四");
        click(picker, R.id.set);
        clickText(chat, "发送");
        JsonObject at = lisi.next(ImServer.GROUP_MESSAGE).getAsJsonObject("data");
        // Shows the exact text sent after the mention is inserted.
        assertEquals("请看 @李四 ", at.get("content").getAsString());
        assertEquals("[\"1002\"]", at.get("atUserIds").toString());
        sendPictures(chat, lisi, ImServer.GROUP_MESSAGE);
        // Tapping one of the app user's own messages opens its read receipt, which lists one
        // unread member, one read member and a third member's name.
        Activity receipt = clickText(chat, "大家好");
        assertEquals(IM_ChatGroupSearchRecordDetailActivity.class, receipt.getClass());
        assertTrue(texts(receipt).toString(), texts(receipt).containsAll(List.of("未读 (1)", "已读 (1)", "王五")));
    }

    /** Zhangsan forwards lisi's message from their chat to the group; lisi gets it, and the record opens. */
    @Test
    public void forward() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"周五交报告\",\"contentType\":\"1\"}");
        until(() -> texts(main).contains("周五交报告"));
        Activity chat = clickText(main, "李四");
        // A long press opens a menu, and settle() returns it so its forward item can be tapped.
        FileTransferTest.longPressText(chat, "周五交报告");
        Activity choose = clickText(settle(), "转发");
        assertEquals(IM_UserChooseActivity.class, choose.getClass());
        // Choosing the group row both forwards the message and opens that group's chat.
        Activity group = clickRow(choose, R.id.lv_user, "示例群聊");
        assertEquals(IM_ChatGroupActivity.class, group.getClass());
        JsonObject sent = lisi.next(ImServer.GROUP_MESSAGE).getAsJsonObject("data");
        // The forwarded message is checked by contentType 6 and by the origin name stored in
        // contentClob.
        assertEquals(6, sent.get("contentType").getAsInt());
        assertEquals("李四", sent.getAsJsonObject("contentClob").get("forwardMessageOriginName").getAsString());
        Activity record = clickText(group, "李四的聊天记录");
        assertEquals(IM_ChatGroupForwardActivity.class, record.getClass());
        until(() -> texts(record).contains("周五交报告"));
    }

    /** Zhangsan searches the records of his chat with lisi (from lisi's card) and of the group (from its details), one sender new to him. */
    @Test
    public void searchRecords() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"周五交报告\",\"contentType\":\"1\"}");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"好的收到\",\"contentType\":\"1\"}");
        lisi.call("POST", "/message/group/send", "{\"groupId\":\"1\",\"content\":\"报告模板在这里\",\"contentType\":\"1\"}");
        until(() -> texts(main).contains("好的收到"));
        ViewGroup rows = chatRows(main.getWindow().getDecorView());
        // Three messages arrive together but make only two rows, one per chat.
        assertEquals(Host.texts(rows).toString(), 2, rows.getChildCount()); // The three arrived together, one row a chat
        Activity card = click(clickText(main, "李四"), R.id.set);
        Activity search = click(card, R.id.tv_record);
        assertEquals(IM_ChatSearchRecordActivity.class, search.getClass());
        until(() -> texts(search).contains("好的收到"));
        searchFor(search, "报告");
        assertTrue(texts(search).contains("周五交报告"));
        assertFalse(texts(search).toString(), texts(search).contains("好的收到"));
        // Goes back to the main screen before opening the group's details.
        for (int i = 0; i < 4; i++) back();
        // This user is added after the app user logged in, so the group search has to show a
        // sender the app did not have at login.
        State.User zhou = new State.User(); // joins after zhangsan logged in: not among his IM users
        zhou.id = "2003";
        zhou.name = "周八";
        synchronized (StubServer.state()) {
            StubServer.state().users.add(zhou);
        }
        // Adds the new user's id to the member list of the first group held by ImServer.
        ImServer.get().groups.get(0).members.add("2003");
        new Client("2003").call("POST", "/message/group/send", "{\"groupId\":\"1\",\"content\":\"新人报到\",\"contentType\":\"1\"}");
        Activity details = click(clickText(main, "示例群聊"), R.id.set);
        Activity groupSearch = click(details, R.id.lay_group_record);
        assertEquals(IM_ChatGroupSearchRecordActivity.class, groupSearch.getClass());
        until(() -> texts(groupSearch).contains("报告模板在这里"));
        // The single character matches both the earlier template message and the new member's
        // message, so both show together with the sender's name.
        searchFor(groupSearch, "报");
        assertTrue(texts(groupSearch).containsAll(List.of("报告模板在这里", "周八", "新人报到")));
        // A term that matches neither message must clear the earlier result.
        searchFor(groupSearch, "会议");
        assertFalse(texts(groupSearch).contains("报告模板在这里"));
    }

    /** Zhangsan creates a group with lisi from the contacts page, sees its members, renames it and leaves it. */
    @Test
    public void groupCreateRenameLeave() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        View contacts = ContactsTest.openTab(main, FriendContactsActivity.class);
        contacts.findViewById(R.id.set).performClick();
        Activity choose = settle();
        OaQueryTest.tick(choose, R.id.lv_user, "lisi 李四");
        click(choose, R.id.set);
        // The entered name becomes the new group, the second one held after the sample group.
        answer("项目组");
        ImServer.Group g = ImServer.get().groups.get(1);
        assertEquals("项目组", g.name);
        // Members are listed with the creator first, followed by the one ticked user.
        assertEquals(List.of("1001", "1002"), g.members);
        until(() -> texts(main).contains("项目组"));
        Activity details = click(clickText(main, "项目组"), R.id.set);
        assertEquals(IM_ChatGroupDetailActivity.class, details.getClass());
        until(() -> texts(details).containsAll(List.of("张三", "李四")));
        click(details, R.id.tv_group_name);
        answer("项目二组");
        assertEquals("项目二组", g.name);
        assertTrue(texts(details).contains("项目二组"));
        // The rename must also reach the other member, as seen in the second client's own group
        // list.
        assertEquals("项目二组", lisi.call("GET", "/group/list", "").getAsJsonArray("data").get(1).getAsJsonObject().get("name").getAsString());
        click(details, R.id.btn_delete);
        assertEquals("是否退出该群聊", confirm());
        // Leaving removes only the app user, and the app returns to the main screen without the
        // group.
        assertEquals(List.of("1002"), g.members);
        until(() -> Host.current() == main && !texts(main).contains("项目二组"));
    }

    /** Zhangsan hides his chat with lisi from the list; lisi's next message brings it back. */
    @Test
    public void hideChat() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"在吗\",\"contentType\":\"1\"}");
        until(() -> texts(main).contains("在吗"));
        ViewGroup list = chatRows(main.getWindow().getDecorView());
        // Picks the second client's row from the first two rows, whichever order they are in.
        list.getChildAt(Host.texts(list.getChildAt(0)).contains("李四") ? 0 : 1).performLongClick();
        // Taps the first item of the row's long-press menu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 不显示该聊天
        until(() -> !Host.texts(list).contains("李四"));
        // The hidden chat is stored in the local database as the other user's id.
        assertEquals(List.of("1002"), new cn.belsavan.server_im.database.DBUtils().getHide());
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"看到请回复\",\"contentType\":\"1\"}");
        until(() -> Host.texts(list).containsAll(List.of("李四", "看到请回复")));
    }

    /** When zhangsan's IM token has expired, the chat list logs in to IM again and shows the chats. */
    @Test
    public void expiredTokenLogsInAgain() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        // Captured so the test can show that the app gets a new token after the server expires it.
        String token = cn.belsavan.server_im.entity.IM_Static.getToken().getAccessToken();
        // Expires the app user's token on the server. The app then has to log in to IM again
        // before it shows the new message and the group.
        ImServer.get().expireTokens("1001");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"还在线吗\",\"contentType\":\"1\"}");
        until(() -> texts(main).containsAll(List.of("还在线吗", "示例群聊")));
        assertNotEquals(token, cn.belsavan.server_im.entity.IM_Static.getToken().getAccessToken());
        assertTrue(ImServer.get().online("1001"));
    }

    /** Lisi and zhangsan send each other a file; zhangsan downloads lisi's and finds both in the chat file manager. */
    @Test
    public void fileAndFileManager() throws Exception {
        Client lisi = new Client("1002");
        MainTabActivity main = chatList("zhangsan");
        // Upload and message are both done by the second client. fileSize 24 is the UTF-8 length
        // of the 8-character text at 3 bytes each.
        String fileId = lisi.upload("周报.txt", "本周完成三项工作");
        lisi.call("POST", "/message/private/send", "{\"recvId\":\"1001\",\"content\":\"周报.txt\",\"contentType\":\"2\",\"fileId\":\"" + fileId
                + "\",\"contentClob\":{\"fileSize\":24,\"fileType\":\"text/plain\"}}");
        until(() -> texts(main).toString().contains("周报.txt"));
        Activity chat = clickText(main, "李四");
        // The row label comes from the name and fileSize, so it reads 24B.
        clickText(chat, "周报.txt (24B)");
        // Accepts the prompt for downloading off Wi-Fi. A finished download then asks whether to
        // open the file.
        confirm(); // download though not on Wi-Fi
        assertEquals("下载完成,是否打开?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Downloads are saved under the public download path, in im/<fileId>/<name>.
        File got = new File(FileUtil.getPublicDownPath() + "/im/" + fileId + "/周报.txt");
        assertEquals("本周完成三项工作", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        File mine = new File(chat.getCacheDir(), "回执.txt");
        Files.write(mine.toPath(), "已收到周报".getBytes(StandardCharsets.UTF_8));
        // The file item is answered with a single-item result through setData rather than
        // ClipData.
        clickText(chat, "文件");
        shadowOf(chat).receiveResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT), ""), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(mine)));
        JsonObject sent = lisi.next(ImServer.PRIVATE_MESSAGE).getAsJsonObject("data");
        assertEquals(2, sent.get("contentType").getAsInt());
        // The file sent back must reach the second client as contentType 2, with the same bytes
        // held on the server.
        assertEquals("已收到周报", new String(ImServer.get().files.get(sent.get("fileId").getAsString()).data, StandardCharsets.UTF_8));
        back();
        ContactsTest.openTab(main, FileActivity.class);
        Activity manager = clickText(main, "聊天文件");
        assertEquals(IM_FileManagerActivity.class, manager.getClass());
        until(() -> texts(manager).contains("周报.txt"));
        assertTrue(texts(manager).toString(), texts(manager).containsAll(List.of("周报.txt", "回执.txt")));
        // The file manager lists each file with its size, sender and receiver. 15B is the
        // 5-character text at 3 UTF-8 bytes each.
        assertTrue(texts(manager).toString(), texts(manager).containsAll(List.of("24B  李四 → 张三", "15B  张三 → 李四")));

        // refused off Wi-Fi for good: a later tap downloads nothing
        refuseDownloadForGood(() -> clickText(manager, "周报.txt"), got);
    }

    /** The chat list (the recycleList that shows the group). */
    static ViewGroup chatRows(View v) {
        // Searches depth-first and returns the first recycleList whose texts include the group
        // name, or null when none does.
        if (v.getId() == R.id.recycleList && Host.texts(v).contains("示例群聊")) return (ViewGroup) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = chatRows(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
