/*
 * Reads and writes group-chat data in three tables of the shared MoaSQLiteDB: a queue of message
 * ids with a flag, message records per group, and one row per group holding the last seen message
 * id. Each method locks the shared database object, opens a connection, runs its SQL, closes the
 * connection and logs what it did. getGroupMsgList builds the conversation list by matching each
 * history row against StaticData's friend list and that group's newest record. It marks a group as
 * new when that record's id differs from the id stored by addGroupHisMsgid or changeGroupHisMsgid.
 * INSERT OR REPLACE replaces a row only when one of the table's uniqueness constraints is hit.
 */
package cn.belsavan.mobileofficeassistant.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.belsavan.mobileoffice_cn.datebase.MoaSQLiteDB;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_Message;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MsgUnread;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatGroupDBUtils {

    /**
     * One shared instance that also serves as the lock, so calls from every ChatGroupDBUtils
     * object are serialized against each other.
     */
    private final MoaSQLiteDB mDb;

    public ChatGroupDBUtils() {
        this.mDb = MoaSQLiteDB.getInstance();
    }

    /**
     * 聊天等待队列改变
     * */
    public void changeChatQueue(String id,String ctime,int flag) {
        // getChatQueue returns only rows with flag 0. Writing flag 0 puts the id into that pending
        // set, and writing any other value for the same id, when msgid is unique, takes it out
        // again.
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String sql = "INSERT OR REPLACE INTO wwkj_ChatGroupQueue(msgid,time,flag) VALUES(?,?,?)";
            db.execSQL(sql, new Object[]{id,ctime,flag});
            // The connection is closed after every call; the next call opens it again through
            // getWritableDatabase or getReadableDatabase.
            db.close();
            Log.i("ChatGroup_changeChatQueue","sql = "+sql+"\nid = "+id+"\nctime = "+ctime+"\nflag = "+flag);
        }
    }

    /**
     * 聊天等待队列读取
     * */
    public List<File_ChatGroup_MsgUnread> getChatQueue() {
        List<File_ChatGroup_MsgUnread> queueItems = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Pending entries are returned in ascending msgid order.
            String sql = "SELECT * FROM wwkj_ChatGroupQueue WHERE flag = 0"+" ORDER BY msgid ASC";
            Cursor cursor = db.rawQuery(sql,new String[]{});
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                File_ChatGroup_MsgUnread item = new File_ChatGroup_MsgUnread();
                item.setId(cursor.getString(cursor.getColumnIndex("msgid")));
                item.setCtime(cursor.getString(cursor.getColumnIndex("time")));
                queueItems.add(item);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            Log.i("ChatGroup_getChatQueue","sql = "+sql+"\n\nqueueItems = "+queueItems.toString());
        }
        return queueItems;
    }

    /**
     * 本地消息入库
     * */
    public void putChatRecord(File_ChatGroup_MessageLine messageLine) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Null string fields are stored as "", but a null msg_id (a line the server has not taken) gets the local id "-<time>".
            // group_id and msg are stored as given. time is stored as epoch milliseconds, so getTime() must not be null.
            String sql = "INSERT OR REPLACE INTO wwkj_ChatGroupRecord(msgid,groupid,sid,dcode,dname,uid,ucode,uname,msg,time,flag,sync) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
            // For example, an unsent line with a null msg_id and a time of 5000 ms is stored with
            // msgid "-5000" and time 5000.
            db.execSQL(sql,
                    new Object[]{messageLine.getMsg_id() == null ? "-" + messageLine.getTime().getTime() : messageLine.getMsg_id()
                            , messageLine.getGroup_id()
                            , messageLine.getUser_sid() == null ? "" : messageLine.getUser_sid()
                            , messageLine.getUser_dcode() == null ? "" : messageLine.getUser_dcode()
                            , messageLine.getUser_dname() == null ? "" : messageLine.getUser_dname()
                            , messageLine.getUser_id() == null ? "" : messageLine.getUser_id()
                            , messageLine.getUser_code() == null ? "" : messageLine.getUser_code()
                            , messageLine.getUser_name() == null ? "" : messageLine.getUser_name()
                            , messageLine.getMsg()
                            , messageLine.getTime().getTime()
                            , messageLine.getIntFlag()
                            , messageLine.getSync()
                    }
            );
            db.close();
            Log.i("ChatGroup_putChatRecord","sql = "+sql+"\n\nmessageLine = "+messageLine.toString());
        }
    }

    /**
     * 根据群组id取消息，按时间倒序
     * */
    public List<File_ChatGroup_MessageLine> getChatRecordByGroupID(String groupid){
        List<File_ChatGroup_MessageLine> messageLines = new ArrayList<>();

        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            String sql = "SELECT * FROM wwkj_ChatGroupRecord WHERE groupid = ?"+" ORDER BY time DESC";
            Cursor cursor = db.rawQuery(sql,new String[]{groupid});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                File_ChatGroup_MessageLine record = new File_ChatGroup_MessageLine();
                record.setMsg_id(cursor.getString(cursor.getColumnIndex("msgid")));
                // group_id is filled from the argument rather than read from the row; the WHERE
                // clause makes the two equal.
                record.setGroup_id(groupid);
                record.setUser_sid(cursor.getString(cursor.getColumnIndex("sid")));
                record.setUser_dcode(cursor.getString(cursor.getColumnIndex("dcode")));
                record.setUser_dname(cursor.getString(cursor.getColumnIndex("dname")));
                record.setUser_id(cursor.getString(cursor.getColumnIndex("uid")));
                record.setUser_code(cursor.getString(cursor.getColumnIndex("ucode")));
                record.setUser_name(cursor.getString(cursor.getColumnIndex("uname")));
                record.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                // time holds epoch milliseconds as written by putChatRecord, and is turned back
                // into a Date here.
                long l = cursor.getLong(cursor.getColumnIndex("time"));
                record.setTime(new Date(l));
                record.setIntFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                record.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
                messageLines.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            Log.i("ChatGroup_getChatRecordByGroupID","sql = "+sql+"\ngroup_id = "+groupid+"\ndata = "+messageLines.toString());
        }

        return messageLines;

    }

    /**
     * 获取所有群组最后一条聊天信息
     * */
    public List<File_ChatGroup_Message> getGroupMsgList(){

        // Builds one entry per group in wwkj_ChatGroupHis that is also a Group in StaticData's
        // friend list and has at least one record. Other groups are only logged. The last message is the newest record. hasNew
        // is true when its id differs from the stored last_msgid.
        List<File_ChatGroup_Message> messageList = new ArrayList<>();

        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            String sql_grouphis = "SELECT * FROM wwkj_ChatGroupHis";
            Cursor cursor = db.rawQuery(sql_grouphis, new String[]{});
            Log.i("ChatGroup_getGroupMsgList","sql = "+sql_grouphis+"cursor =" + cursor.toString());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                File_ChatGroup_Message groupMessage = new File_ChatGroup_Message();
                String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
                String last_msgid = cursor.getString(cursor.getColumnIndex("last_msgid"));
                // The labeled break stops the search at the first matching chat group across all
                // friend groups. Entries whose type is not Group are never searched.
                groupFor:for(File_FriendGroup group : StaticData.getFriendList()){
                    if(group.getType() != File_FriendGroup.FriendGroupType.Group) continue;
                    for(File_ChatGroup chatGroup : group.getChatGroups()){
                        if(chatGroup.getId().equals(groupid)){
                            groupMessage.setGroup(chatGroup);
                            break groupFor;
                        }
                    }
                }
                // The history row stays in the table; it is only left out of the returned list.
                if(groupMessage.getGroup() == null) Log.i("ChatGroup_getGroupMsgList","not in this group,groupid = "+groupid);
                else {
                    String sql_groupchild = "SELECT * FROM wwkj_ChatGroupRecord WHERE groupid = ?"+" ORDER BY time DESC";
                    Cursor cursor2 = db.rawQuery(sql_groupchild, new String[]{groupid});
                    // A group with no stored records yet is skipped. Otherwise the first row is read
                    // directly.
                    if(!cursor2.moveToFirst()) {
                        cursor2.close();
                        // The outer cursor has to advance before continue, or the loop would read
                        // the same history row forever.
                        cursor.moveToNext();
                        continue;
                    }
                    File_ChatGroup_MessageLine messageLine = new File_ChatGroup_MessageLine();
                    messageLine.setMsg_id(cursor2.getString(cursor2.getColumnIndex("msgid")));
                    messageLine.setGroup_id(groupid);
                    messageLine.setUser_sid(cursor2.getString(cursor2.getColumnIndex("sid")));
                    messageLine.setUser_dcode(cursor2.getString(cursor2.getColumnIndex("dcode")));
                    messageLine.setUser_dname(cursor2.getString(cursor2.getColumnIndex("dname")));
                    messageLine.setUser_id(cursor2.getString(cursor2.getColumnIndex("uid")));
                    messageLine.setUser_code(cursor2.getString(cursor2.getColumnIndex("ucode")));
                    messageLine.setUser_name(cursor2.getString(cursor2.getColumnIndex("uname")));
                    messageLine.setMsg(cursor2.getString(cursor2.getColumnIndex("msg")));
                    long l = cursor2.getLong(cursor2.getColumnIndex("time"));
                    messageLine.setTime(new Date(l));
                    messageLine.setIntFlag(cursor2.getInt(cursor2.getColumnIndex("flag")));
                    messageLine.setSync(cursor2.getInt(cursor2.getColumnIndex("sync")));
                    cursor2.close();
                    groupMessage.setLastMsg(messageLine);
                    // For example, a group seeded by addGroupHisMsgid with last_msgid "0" whose
                    // newest record has msgid "812" gets hasNew true; after
                    // changeGroupHisMsgid(groupid, "812") it gets hasNew false.
                    if(messageLine.getMsg_id().equals(last_msgid)) groupMessage.setHasNew(false);
                    else groupMessage.setHasNew(true);
                    messageList.add(groupMessage);
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            Log.i("ChatGroup_getGroupMsgList","sql_grouphis = "+sql_grouphis+"\nmessageList = "+messageList.toString());
        }

        return messageList;
    }

    /**
     * 给群组记录增加最后一条消息的id
     * 初始化值0，用于区分
     * */
    public void addGroupHisMsgid(String groupid){
        // Inserts only when no row exists for the group, so an existing last_msgid is never reset
        // to "0". The seed "0" makes a group with stored records show as new until
        // changeGroupHisMsgid records a real id.
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String checksql = "SELECT * FROM wwkj_ChatGroupHis WHERE groupid = ?";
            Cursor cursor = db.rawQuery(checksql, new String[]{groupid});
            Log.i("ChatGroup_checkGroupIdExist","groupid = "+groupid+"\nexist = "+((cursor.getCount() != 0) ? ("exist") : ("not exist")));
            if(cursor.getCount()==0) {
                String sql = "INSERT INTO wwkj_ChatGroupHis(groupid,last_msgid) VALUES(?,?)";
                db.execSQL(sql,new Object[]{groupid,"0"});
                Log.i("ChatGroup_addGroupHisMsgid","sql = "+sql);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * 群组最后一条消息id信息改变
     * 用于查看列表时，判断是否有最新消息
     * */
    public void changeGroupHisMsgid(String groupid,String lastMsgId){
        // Writes the id of the newest message the user has seen; getGroupMsgList compares it with
        // the newest record to set hasNew.
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String sql = "INSERT OR REPLACE INTO wwkj_ChatGroupHis(groupid,last_msgid) VALUES(?,?)";
            db.execSQL(sql,new Object[]{groupid,lastMsgId});
            db.close();
            Log.i("ChatGroup_changeGroupHisMsgid","sql = "+sql+"\ngroupid = "+groupid+"\nlastMsgId = "+lastMsgId);
        }

    }

    /**
     * 退出群组，删除群组中记录
     * */
    public void quitGroupChat(String group_id){
        // Removes the group's history row and all of its records. Queue rows are keyed by msgid
        // only and are left as they are.
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String sql_deleteHis = "DELETE FROM wwkj_ChatGroupHis WHERE groupid = ?";
            String sql_deleteRecord = "DELETE FROM wwkj_ChatGroupRecord WHERE groupid = ?";
            db.execSQL(sql_deleteHis,new Object[]{group_id});
            db.execSQL(sql_deleteRecord,new Object[]{group_id});
            db.close();
            Log.i("ChatGroup_quitGroupChat","sql_deleteHis = "+sql_deleteHis+"\nsql_deleteRecord = "+sql_deleteRecord+"\ngroup_id = "+group_id);
        }

    }

    /**
     * 判断是否有相同的消息
     * */
    public boolean checkMsgExist(String msgid){
        // Returns true when at least one record has this msgid, and false when none do.
        synchronized (mDb) {
            boolean result = true;
            SQLiteDatabase db = mDb.getWritableDatabase();
            String sql = "SELECT * FROM wwkj_ChatGroupRecord WHERE msgid = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{msgid});
            if(cursor.getCount()<=0) result = false;
            cursor.close();
            db.close();
            Log.d("ChatGroup_checkMsgExist","sql = "+sql+"\nexist = "+((result)?("exist"):("not exist")));
            return result;
        }
    }

    /**
     * 清空所有记录
     * */
    public void clearRecord(){
        // Empties all three chat tables, with no filter on any of them.
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            String sql_hid = "delete from wwkj_ChatGroupHis";
            String sql_queue = "delete from wwkj_ChatGroupQueue";
            String sql_record = "delete from wwkj_ChatGroupRecord";
            db.execSQL(sql_hid);
            db.execSQL(sql_queue);
            db.execSQL(sql_record);
            db.close();
            Log.d("ChatGroup_clearRecord","sql = "+sql_hid+"\n"+sql_queue+"\n"+sql_record);
        }
    }
}
