/*
 * Reads and writes the IM chat tables through the MoaSQLiteDB instance. Each public method
 * synchronizes on that instance, opens a readable or writable database, runs its SQL and closes
 * the database before leaving the lock, so calls from different threads run one at a time. History
 * queries return at most PAGE_SIZE rows below a given id, newest first. readForward then merges
 * each row with its forward descriptor, found by chat id and message id. Unread counts, @-mentions
 * and hidden flags are rows keyed by chat id, written with insert or replace.
 */
package cn.belsavan.server_im.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.belsavan.mobileoffice_cn.datebase.MoaSQLiteDB;
import cn.belsavan.mobileoffice_cn.datebase.TableBulider;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.entity.ContentClob;
import cn.belsavan.server_im.entity.IMCmdType;
import cn.belsavan.server_im.entity.IM_Ait;
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.server_im.entity.IM_Message;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.entity.IM_User;
import cn.belsavan.server_im.entity.MessageItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local store of the server IM: chat records, unread counts, @-mentions, hidden chats and forward
 * descriptors (tables made by TableBulider). Private chats have no chat column: the peer is sendId,
 * or recvId when the sender is the logged-in user. Called from worker threads.
 */
public class DBUtils {
    /**
     * Rows per history page. The next page is requested by passing the smallest id already loaded
     * as beforeId.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Table names come from TableBulider, so the SQL here and the schema share one name per table.
     */
    private static final String MSG = TableBulider.IM_SERVER_MESSAGE_TABLE;
    private static final String GROUP_MSG = TableBulider.IM_SERVER_GROUP_MESSAGE_TABLE;
    private static final String UNREAD = TableBulider.IM_SERVER_MESSAGE_UNREAD_TABLE;
    private static final String AT = TableBulider.IM_SERVER_MESSAGE_AT_TABLE;
    private static final String HIDE = TableBulider.IM_SERVER_MESSAGE_HIDE_TABLE;
    private static final String FORWARD = TableBulider.IM_SERVER_MESSAGE_FORWARD_TABLE;

    /**
     * Every method synchronizes on this object, so its open, query and close steps never
     * interleave with another method's.
     */
    private final MoaSQLiteDB mDb = MoaSQLiteDB.getInstance();

    //region 会话列表

    /**
     * One item per private peer, filled from the newest message with that peer.
     */
    public List<MessageItem> getMessageList() {
        // Must be non-null: it decides which side of each row is the peer.
        String me = OANetHelper.getUserID();
        // Insertion order is kept. Rows arrive newest first, so the list is ordered by each peer's
        // newest message id.
        Map<String, MessageItem> items = new LinkedHashMap<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Scans every private message. Descending ids make the first row seen for a peer its
            // newest one.
            Cursor cursor = db.rawQuery("select * from " + MSG + " order by id desc", null);
            while (cursor.moveToNext()) {
                IM_Message m = readMessage(cursor);
                String peer = me.equals(m.getSendId()) ? m.getRecvId() : m.getSendId();
                // Later rows for the same peer are older, so they are skipped.
                if (items.containsKey(peer)) continue;
                // An unknown user still gets an item, with an empty name and avatar.
                IM_User user = IM_Static.findUser(peer);
                MessageItem item = new MessageItem();
                item.setItemId(peer);
                item.setItemType(IMCmdType.PRIVATE_MESSAGE);
                item.setItemName(user == null ? "" : user.getDisplayName());
                item.setItemAva(user == null ? "" : user.getAvatarFilePath());
                item.setItemTime(m.getSendTime());
                item.setItemContent(preview(m.getContentType(), cursor.getString(cursor.getColumnIndex("content"))));
                item.setItemMsgId(m.getId());
                items.put(peer, item);
            }
            cursor.close();
            db.close();
        }
        // A new list of the map's values, in the map's order.
        return new ArrayList<>(items.values());
    }

    /**
     * Fills each group item from the newest stored message of that group.
     */
    public void getGroupListMessage(List<MessageItem> items) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            for (MessageItem item : items) {
                // One query per item. Descending id with limit 1 picks that group's newest stored
                // message.
                Cursor cursor = db.rawQuery("select * from " + GROUP_MSG + " where groupId=? order by id desc limit 1", new String[]{item.getItemId()});
                // A group with no stored messages keeps whatever the item already held.
                if (cursor.moveToFirst()) {
                    item.setItemContent(preview(cursor.getInt(cursor.getColumnIndex("contentType")), cursor.getString(cursor.getColumnIndex("content"))));
                    item.setItemContentName(cursor.getString(cursor.getColumnIndex("sendNickName")));
                    item.setItemTime(cursor.getString(cursor.getColumnIndex("sendTime")));
                    item.setItemMsgId(cursor.getLong(cursor.getColumnIndex("id")));
                }
                cursor.close();
            }
            // Closed once, after all items, so one handle serves every per-group query.
            db.close();
        }
    }

    /**
     * Maps a content type code to a list preview, with null content read as empty text. Type 2
     * with content "a.pdf" gives "[文件]a.pdf". Types 3 and 6 drop the content, 100 prefixes 通知:,
     * and any other type shows the content as it is.
     */
    private static String preview(int contentType, String content) {
        String text = content == null ? "" : content;
        switch (contentType) {
            case 2:
            case 4:
            case 5:
                return "[文件]" + text;
            case 3:
                return "[图片]";
            case 6:
                return "[聊天记录]";
            case 100:
                return "通知:" + text;
            default:
                return text;
        }
    }

    //endregion

    //region 私聊记录

    /**
     * The newest page of messages between the logged-in user and the peer, newest first.
     */
    public List<IM_Message> getUserMessage(String peerId) {
        // Long.MAX_VALUE as the bound lets every id pass id<?, so this returns the first page.
        return queryUserMessage(peerId, Long.MAX_VALUE);
    }

    /**
     * The page older than beforeId, newest first; empty when there is no more.
     */
    public List<IM_Message> getUserMessageNext(String peerId, long beforeId) {
        // beforeId is exclusive: pass the smallest id of the page already shown.
        return queryUserMessage(peerId, beforeId);
    }

    private List<IM_Message> queryUserMessage(String peerId, long beforeId) {
        String me = OANetHelper.getUserID();
        List<IM_Message> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Matches both directions of the conversation. The limit is joined into the text
            // because it is a constant.
            Cursor cursor = db.rawQuery("select * from " + MSG + " where ((sendId=? and recvId=?) or (sendId=? and recvId=?)) and id<? order by id desc limit " + PAGE_SIZE,
                    new String[]{peerId, me, me, peerId, String.valueOf(beforeId)});
            while (cursor.moveToNext()) {
                IM_Message m = readMessage(cursor);
                // The read column becomes the unread code that chat rows show: 1 gives -3 and any
                // other value gives -2. addChatRecord maps the code back.
                m.setUnreadnum(cursor.getInt(cursor.getColumnIndex("read")) == 1 ? -3 : -2);
                // Looked up with the peer id as chat id. A descriptor is found only if addForward
                // was given that same id.
                readForward(db, peerId, m.getId(), m.getContentClob());
                list.add(m);
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Copies the columns of a private row into an IM_Message. It looks each column up by name, so
     * the cursor must come from select *.
     */
    private static IM_Message readMessage(Cursor cursor) {
        IM_Message m = new IM_Message();
        m.setId(cursor.getLong(cursor.getColumnIndex("id")));
        m.setSendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
        m.setRecvId(cursor.getString(cursor.getColumnIndex("recvId")));
        m.setSendId(cursor.getString(cursor.getColumnIndex("sendId")));
        m.setContent(cursor.getString(cursor.getColumnIndex("content")));
        m.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
        m.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        m.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
        m.setContentClob(readClob(cursor));
        return m;
    }

    /**
     * Reads only the file fields of the row. readForward adds the forward fields afterwards.
     */
    private static ContentClob readClob(Cursor cursor) {
        ContentClob clob = new ContentClob();
        clob.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        clob.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
        clob.setImageThumbnailId(cursor.getString(cursor.getColumnIndex("imageThumbnailId")));
        return clob;
    }

    /**
     * Saves a private message (insert or replace by id).
     */
    public void addChatRecord(IM_Message m) {
        // The clob must be non-null, since its file fields are saved in the same row.
        ContentClob clob = m.getContentClob();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Saves getText() into the content column. The read flag is 1 only for the unread code
            // -3, so -2 or any other value saves 0.
            db.execSQL("insert or replace into " + MSG + " (id,sendTime,recvId,sendId,content,fileId,status,contentType,fileSize,fileType,imageThumbnailId,read) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{m.getId(), m.getSendTime(), m.getRecvId(), m.getSendId(), m.getText(), m.getFileId(), m.getStatus(), m.getContentType(),
                            clob.getFileSize(), clob.getFileType(), clob.getImageThumbnailId(), m.getUnReadNum() == -3 ? 1 : 0});
            db.close();
        }
    }

    public void changeMessageRead(String msgId) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // An id with no row changes nothing.
            db.execSQL("update " + MSG + " set read=1 where id=?", new Object[]{msgId});
            db.close();
        }
    }

    //endregion

    //region 群聊记录

    /**
     * The newest page of the group's messages, newest first.
     */
    public List<IM_GroupMessage> getGroupMessage(String groupId) {
        // Long.MAX_VALUE lets every id pass, giving the first page.
        return queryGroupMessage(groupId, Long.MAX_VALUE);
    }

    /**
     * beforeId is exclusive: pass the smallest id of the loaded page. An empty list means no older
     * messages are stored.
     */
    public List<IM_GroupMessage> getGroupMessageNext(String groupId, long beforeId) {
        return queryGroupMessage(groupId, beforeId);
    }

    private List<IM_GroupMessage> queryGroupMessage(String groupId, long beforeId) {
        List<IM_GroupMessage> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Only this group's rows below the bound, newest first, at most PAGE_SIZE of them.
            Cursor cursor = db.rawQuery("select * from " + GROUP_MSG + " where groupId=? and id<? order by id desc limit " + PAGE_SIZE,
                    new String[]{groupId, String.valueOf(beforeId)});
            while (cursor.moveToNext()) {
                IM_GroupMessage m = new IM_GroupMessage();
                m.setId(cursor.getLong(cursor.getColumnIndex("id")));
                m.setSendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
                m.setSendId(cursor.getString(cursor.getColumnIndex("sendId")));
                m.setContent(cursor.getString(cursor.getColumnIndex("content")));
                m.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
                m.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                m.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                m.setDeviceType(cursor.getString(cursor.getColumnIndex("deviceType")));
                // The groupId column has numeric affinity (it would drop leading zeros), so the
                // id asked for is kept.
                m.setGroupId(groupId);
                m.setSendNickName(cursor.getString(cursor.getColumnIndex("sendNickName")));
                // The stored member count goes straight into the unread code, so 0 is shown as all
                // read by the file row.
                m.setUnReadNum(cursor.getInt(cursor.getColumnIndex("unreadMembercount")));
                m.setContentClob(readClob(cursor));
                // Group forward descriptors are keyed by the group id.
                readForward(db, groupId, m.getId(), m.getContentClob());
                list.add(m);
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Saves a group message (insert or replace by id).
     */
    public void addChatGroupRecord(IM_GroupMessage m) {
        ContentClob clob = m.getContentClob();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // unreadMembercount keeps the message's unread code as given.
            // changeGroupMessageUnreadNum overwrites it later.
            db.execSQL("insert or replace into " + GROUP_MSG + " (id,sendTime,sendId,content,fileId,status,contentType,deviceType,groupId,sendNickName,unreadMembercount,fileSize,fileType,imageThumbnailId) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{m.getId(), m.getSendTime(), m.getSendId(), m.getText(), m.getFileId(), m.getStatus(), m.getContentType(), m.getDeviceType(),
                            m.getGroupId(), m.getSendNickName(), m.getUnReadNum(), clob.getFileSize(), clob.getFileType(), clob.getImageThumbnailId()});
            db.close();
        }
    }

    public void changeGroupMessageUnreadNum(String msgId, int unread) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Sets the given value rather than subtracting from the old one. An id with no row
            // changes nothing.
            db.execSQL("update " + GROUP_MSG + " set unreadMembercount=? where id=?", new Object[]{unread, msgId});
            db.close();
        }
    }

    //endregion

    //region 转发

    /**
     * Stores the forward descriptor of message msgId, which lives in chat chatId (peer or group id).
     */
    public void addForward(String chatId, long msgId, ContentClob clob) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // The list of forwarded message ids is saved as JSON text, and readForward parses it
            // back as List<Long>.
            db.execSQL("insert or replace into " + FORWARD + " (id,msgId,type,msglist,msgfrom) values (?,?,?,?,?)",
                    new Object[]{chatId, msgId, clob.getForwardMessageOrigin(), new Gson().toJson(clob.getForwardMessageList()), clob.getForwardMessageOriginName()});
            db.close();
        }
    }

    /**
     * Fills clob's forward fields in place when a descriptor exists for this chat and message.
     * Otherwise clob stays as readClob left it. It uses the caller's open db and does not close
     * it, so it must run inside the caller's lock, before db.close().
     */
    private static void readForward(SQLiteDatabase db, String chatId, long msgId, ContentClob clob) {
        Cursor cursor = db.rawQuery("select * from " + FORWARD + " where id=? and msgId=?", new String[]{chatId, String.valueOf(msgId)});
        if (cursor.moveToFirst()) {
            clob.setForwardMessageOrigin(cursor.getInt(cursor.getColumnIndex("type")));
            // The TypeToken carries the element type, so the JSON array is read back as Long
            // values.
            clob.setForwardMessageList(new Gson().<List<Long>>fromJson(cursor.getString(cursor.getColumnIndex("msglist")), new TypeToken<List<Long>>() {
            }.getType()));
            clob.setForwardMessageOriginName(cursor.getString(cursor.getColumnIndex("msgfrom")));
        }
        cursor.close();
    }

    //endregion

    //region 未读、@、隐藏

    public int getUnread(String chatId) {
        // Stays 0 when the chat has no unread row.
        int num = 0;
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            Cursor cursor = db.rawQuery("select unReadNum from " + UNREAD + " where id=?", new String[]{chatId});
            if (cursor.moveToFirst()) num = cursor.getInt(0);
            cursor.close();
            db.close();
        }
        return num;
    }

    public int getUnreadSum() {
        int num = 0;
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Adds up the counts of all chats in one query.
            Cursor cursor = db.rawQuery("select sum(unReadNum) from " + UNREAD, null);
            if (cursor.moveToFirst()) num = cursor.getInt(0);
            cursor.close();
            db.close();
        }
        return num;
    }

    /**
     * Counts one more unread message in the chat (receive side).
     */
    public void addUnread(String chatId) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Reads the current count and writes it plus one in one statement. coalesce turns a
            // missing row into 0, so the first message stores 1 and a third stores 3.
            db.execSQL("insert or replace into " + UNREAD + " (id,unReadNum) values (?,coalesce((select unReadNum from " + UNREAD + " where id=?),0)+1)",
                    new Object[]{chatId, chatId});
            db.close();
        }
    }

    public void clearUnread(String chatId) {
        // Deleting the row resets the count, since getUnread returns 0 for a missing row.
        execute("delete from " + UNREAD + " where id=?", chatId);
    }

    public void clearAllUnread() {
        // Empties the table for every chat at once.
        execute("delete from " + UNREAD);
    }

    public List<IM_Ait> getAits() {
        List<IM_Ait> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Every stored mention, in the order SQLite returns them.
            Cursor cursor = db.rawQuery("select * from " + AT, null);
            while (cursor.moveToNext()) {
                list.add(new IM_Ait(cursor.getString(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("msgId")),
                        cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("content"))));
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Records an @-mention of a group (receive side); a group keeps one, the latest.
     */
    public void addAit(IM_Ait ait) {
        // The arguments follow the column order id, msgId, type, content.
        execute("insert or replace into " + AT + " (id,msgId,type,content) values (?,?,?,?)", ait.getId(), ait.getMsgid(), ait.getType(), ait.getContent());
    }

    public void delAit(String groupId) {
        execute("delete from " + AT + " where id=?", groupId);
    }

    public List<String> getHide() {
        List<String> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Only rows flagged '1' count as hidden. addHide writes that same literal.
            Cursor cursor = db.rawQuery("select id from " + HIDE + " where hide='1'", null);
            while (cursor.moveToNext()) list.add(cursor.getString(0));
            cursor.close();
            db.close();
        }
        return list;
    }

    public void addHide(String id) {
        // Stores the flag as the text '1', which is what getHide filters on.
        execute("insert or replace into " + HIDE + " (id,hide) values (?,'1')", id);
    }

    /**
     * Shows a hidden chat again (receive side, on a new message of that chat).
     */
    public void delHide(String id) {
        // Removing the row unhides the chat, since getHide lists only rows flagged '1'.
        execute("delete from " + HIDE + " where id=?", id);
    }

    //endregion

    /**
     * Wipes every server IM table (unbinding the device).
     */
    public void clearIMServerData() {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Deletes rows, not tables, so the schema stays for later use.
            for (String table : new String[]{MSG, GROUP_MSG, UNREAD, AT, HIDE, FORWARD}) {
                db.execSQL("delete from " + table);
            }
            db.close();
        }
    }

    /**
     * Runs one statement with bound arguments under the same lock and the same open and close
     * steps as the other methods. With no arguments, as in clearAllUnread, args is an empty array.
     */
    private void execute(String sql, Object... args) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.execSQL(sql, args);
            db.close();
        }
    }
}
