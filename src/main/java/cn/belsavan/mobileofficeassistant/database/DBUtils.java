/*
 * Stores and reads chat history in two SQLite tables: one summary row per chat in wwkj_chat_record
 * and one row per message in wwkj_chat_record_detail, both keyed by a chat id taken from the
 * friend. An incoming message enters through addMsg_checkName. If the sender is not in the
 * in-memory friend list, the name is first fetched from a server and the friend is added to group
 * "-1". Every database method locks the shared MoaSQLiteDB instance, opens a database and closes
 * it before unlocking. Enums are stored as integers (SELF=0, OTHER=1; TEXT=0, PIC=1, FILE=2) and
 * mapped back when read.
 */
package cn.belsavan.mobileofficeassistant.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.datebase.MoaSQLiteDB;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;
import cn.belsavan.mobileofficeassistant.entity.IM_Message;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBUtils {

	/**
	 * Shared instance that also serves as the lock, so reads and writes from all DBUtils objects
	 * are serialized.
	 */
	private final MoaSQLiteDB mDb;

	public DBUtils() {
		mDb = MoaSQLiteDB.getInstance();
	}

	/**
	 * 添加信息，判断是否已经存在此好友，如不存在，则先查找名字
	 */
	public void addMsg_checkName(final File_Friend friend,
			final IM_MessageLine msgLine) {
		// The task is built up front but started only when the local lookup below finds no match.
		// run sends its result to handle as a message, and handle does the actual write.
		AsyncProcess asyncProcess = new AsyncProcess(
				MoaApplication.getInstance(), new AsyncProcess.AsyncCallback() {

					@Override
					public void run(AsyncProcess asyncProcess, Context context) {
						HashMap<String, String> in = new HashMap<String, String>();
						in.put("user_sid", friend.getFriend_server_id());
						in.put("user_division", friend.getFriend_div_id());
						in.put("user_uid", friend.getFriend_user_id());
						SharedLib connect = asyncProcess.connectServer();
						// Sends the friend's three ids to the server. Only a result of "0" creates
						// a friend; otherwise nothing is sent, so no record is written for this
						// message.
						String[] str = connect.doCommand(SharedLib.CMD_MOA_FTP_FRIENDINFO, in);
						HashMap<String, String> out = SharedLib.string2map(str);
						if ("0".equals(out.get("result"))) {
							File_Friend newFriend = new File_Friend();
							newFriend
									.setFriend_server_id(friend
											.getFriend_server_id());
							newFriend.setFriend_div_id(friend.getFriend_div_id());
							newFriend.setFriend_user_id(friend.getFriend_user_id());
							newFriend.setFriend_user_name(out.get("name"));
							final Message newMsg = asyncProcess.newMsg();
							// 0xff tags the message so handle can recognize it and ignore others.
							newMsg.what = 0xff;
							Bundle data = new Bundle();
							data.putSerializable("friend", newFriend);
							newMsg.setData(data);
							asyncProcess.sendMessage(newMsg);
						}
						// Releases the connection whether or not the lookup succeeded.
						connect.release();
					}

					@Override
					public boolean handle(Context context, Message msg) {
						boolean handled = false;
						if (msg.what == 0xff) {
							handled = true;
							Bundle data = msg.getData();
							File_Friend friend = (File_Friend) data
									.getSerializable("friend");
							// Writes the record using the friend with the fetched name, then adds
							// that friend to group "-1" so later messages from the same chat id
							// match in the loop below and skip the server.
							addChatRecord(friend, msgLine);
							for (File_FriendGroup item : StaticData
									.getFriendList()) {
								// Only the first group whose id is "-1" receives the friend. If no
								// such group exists, the friend is not added anywhere.
								if (item.getFriend_group_id().equals("-1")) {
									item.getChild().add(friend);
									break;
								}
							}
						}
						return handled;
					}
				});
		// The first friend with the same chat id wins. The record uses that stored friend, with
		// its known name, and the method returns without starting the task.
		for (File_FriendGroup item : StaticData.getFriendList()) {
			for (File_Friend file_Friend : item.getChild()) {
				if (file_Friend.getFriendChatID().equals(
						friend.getFriendChatID())) {
					addChatRecord(file_Friend, msgLine);
					return;
				}
			}
		}
		asyncProcess.start();
	}

	/**
	 * 保存聊天记录及其明细，并广播新消息
	 */
	public void addChatRecord(File_Friend friend, IM_MessageLine msgLine) {
		// Null input returns silently, with no write and no broadcast.
		if (friend == null || msgLine == null) {
			return;
		}
		synchronized (mDb) {
			int state;
			// Any state other than SELF or OTHER is stored as -1. Type is mapped the same way
			// below.
			switch (msgLine.getState()) {
			case SELF:
				state = 0;
				break;
			case OTHER:
				state = 1;
				break;
			default:
				state = -1;
				break;
			}
			int msgtype;
			switch (msgLine.getType()) {
			case TEXT:
				msgtype = 0;
				break;
			case PIC:
				msgtype = 1;
				break;
			case FILE:
				msgtype = 2;
				break;
			default:
				msgtype = -1;
				break;
			}

			SQLiteDatabase database = mDb.getWritableDatabase();

			// Insert or replace overwrites a row that conflicts on a unique key instead of
			// failing. has_new takes the state code, so OTHER gives 1 (unread), SELF gives 0, and
			// an unknown state gives -1.
			String sql = "insert or replace into "
					+ "wwkj_chat_record"
					+ "(chat_id,u_id,u_name,u_div,u_sid,last_time,last_type,last_msg,has_new) values(?,?,?,?,?,?,?,?,?)";
			// has_new 取消息状态：对方发来的消息为新消息
			database.execSQL(sql, new Object[] { friend.getFriendChatID(),// 从朋友的类中获取
					friend.getFriend_user_id(), friend.getFriend_user_name(),
					friend.getFriend_div_id(), friend.getFriend_server_id(),
					msgLine.getSend_time(), msgtype, msgLine.getContent(), state });

			sql = "insert or replace into "
					+ "wwkj_chat_record_detail"
					+ "(id,chat_id,time,state,type,msg,file_msgid,file_sid) values(?,?,?,?,?,?,?,?)";

			database.execSQL(sql, new Object[] { msgLine.getMsg_id(),
					friend.getFriendChatID(), msgLine.getSend_time(), state,
					msgtype, msgLine.getContent(), msgLine.getFileMsgId(),
					msgLine.getFileSid() });

			// The database is closed on every call and reopened by the next one.
			database.close();
		}
		// Sent after the lock is released, and only when both rows were written.
		MoaApplication.SendBroadcastByAction("cn.belsavan.MSG_CHAT");
	}

	/**
	 * Writes only detail rows, in one transaction and with one compiled statement reused for every
	 * message. The summary row is not touched and no broadcast is sent. An empty list commits an
	 * empty transaction.
	 */
	public void syncChatRecord(File_Friend friend, List<IM_MessageLine> syncList) {
		synchronized (mDb) {
			SQLiteDatabase database = mDb.getWritableDatabase();
			database.beginTransaction();
			SQLiteStatement stmt = database
					.compileStatement("insert or replace into "
							+ "wwkj_chat_record_detail"
							+ "(id,chat_id,time,state,type,msg,file_msgid,file_sid) values(?,?,?,?,?,?,?,?)");
			for (IM_MessageLine m : syncList) {

				int state;
				switch (m.getState()) {
				case SELF:
					state = 0;
					break;
				case OTHER:
					state = 1;
					break;
				default:
					state = -1;
					break;
				}
				int msgtype;
				switch (m.getType()) {
				case TEXT:
					msgtype = 0;
					break;
				case PIC:
					msgtype = 1;
					break;
				case FILE:
					msgtype = 2;
					break;
				default:
					msgtype = -1;
					break;
				}
				stmt.bindLong(1, m.getMsg_id());
				stmt.bindString(2, friend.getFriendChatID());
				stmt.bindLong(3, m.getSend_time());
				stmt.bindLong(4, state);
				stmt.bindLong(5, msgtype);
				// bindString rejects null, so a message with null content, or a friend with a null
				// chat id, throws here.
				stmt.bindString(6, m.getContent());
				stmt.bindLong(7, m.getFileMsgId());
				stmt.bindLong(8, m.getFileSid());

				stmt.execute();
				// Clears the parameters so no value carries over into the next row.
				stmt.clearBindings();
			}
			// Marking success before endTransaction is what commits. Without it, endTransaction
			// rolls back every row.
			database.setTransactionSuccessful();
			database.endTransaction();
			stmt.close();
			database.close();
		}
	}

	/**
	 * 获取信息列表，从数据库中获取
	 * 
	 * @return List<IM_Message>
	 */
	public List<IM_Message> getMessageList() {
		// Returns one IM_Message per summary row, newest last_time first. An empty table moves the
		// cursor straight past the end and yields an empty list.
		List<IM_Message> list = new ArrayList<IM_Message>();

		synchronized (mDb) {
			// 获取Sqlite数据库
			SQLiteDatabase db = mDb.getReadableDatabase();

			// 顺序
			Cursor cursor = db
					.rawQuery("select * from "
							+ "wwkj_chat_record"
							+ " order by last_time desc", new String[0]);

			Log.i("Chat_getMessageList", "cursor = " + cursor.toString());

			// 移到第一条数据
			cursor.moveToFirst();

			// 游标不再最后，循环
			while (!cursor.isAfterLast()) {

				IM_Message msg = new IM_Message();

				// The friend is rebuilt from the four stored id and name columns.
				File_Friend friend = new File_Friend();
				friend.setFriend_user_id(cursor.getString(cursor
						.getColumnIndexOrThrow("u_id")));
				friend.setFriend_user_name(cursor.getString(cursor
						.getColumnIndexOrThrow("u_name")));
				friend.setFriend_div_id(cursor.getString(cursor
						.getColumnIndexOrThrow("u_div")));
				friend.setFriend_server_id(cursor.getString(cursor
						.getColumnIndexOrThrow("u_sid")));

				// When a friend with the same chat id is in memory, that instance replaces the
				// rebuilt one. The labeled break exits both loops on the first match.
				if (!StaticData.getFriendList().isEmpty()) {
					search: for (File_FriendGroup item : StaticData.getFriendList()) {
						for (File_Friend child : item.getChild()) {
							if (child.getFriendChatID().equals(
									friend.getFriendChatID())) {

								friend = child;
								break search;
							}
						}
					}
				}

				msg.setFreind(friend);

				IM_MessageLine lastMsg = new IM_MessageLine();
				lastMsg.setSend_time(cursor.getInt(cursor
						.getColumnIndexOrThrow("last_time")));

				int type = cursor.getInt(cursor
						.getColumnIndexOrThrow("last_type"));

				switch (type) {
				case 0:
					lastMsg.setType(IM_MessageLine.MessageType.TEXT);
					break;
				case 1:
					lastMsg.setType(IM_MessageLine.MessageType.PIC);
					break;
				case 2:
					lastMsg.setType(IM_MessageLine.MessageType.FILE);
					break;
				default:
					// Unknown codes, including the -1 written for an unmapped type, read back as
					// TEXT.
					lastMsg.setType(IM_MessageLine.MessageType.TEXT);
					break;
				}

				lastMsg.setContent(cursor.getString(cursor
						.getColumnIndexOrThrow("last_msg")));
				msg.setLastMsg(lastMsg);

				int hasNew = cursor.getInt(cursor
						.getColumnIndexOrThrow("has_new"));

				// Only 1 and 0 set the flag. A stored -1 leaves the IM_Message default.
				switch (hasNew) {
				case 1:
					msg.setHasNew(true);
					break;
				case 0:
					msg.setHasNew(false);
					break;
				}

				list.add(msg);

				cursor.moveToNext();
			}

			cursor.close();
			db.close();
		}

		return list;
	}

	/**
	 * 获取聊天细节列表
	 * 
	 * @param friend
	 * @return List<IM_MessageLine>
	 */
	public List<IM_MessageLine> getMessageDetailList(File_Friend friend) {
		// Returns the detail rows of one chat, highest id first. The chat id is built by
		// concatenating the server, division and user ids, in that order.
		List<IM_MessageLine> list = new ArrayList<IM_MessageLine>();

		synchronized (mDb) {
			// 获取Sqlite数据库
			SQLiteDatabase db = mDb.getWritableDatabase();

			// 顺序
			Cursor cursor = db
					.rawQuery("select * from "
							+ "wwkj_chat_record_detail"
							+ " where chat_id=? order by id desc",
							new String[] { friend.getFriend_server_id()
									+ friend.getFriend_div_id()
									+ friend.getFriend_user_id() });

			// 移到第一条数据
			cursor.moveToFirst();

			// 游标不再最后，循环
			while (!cursor.isAfterLast()) {

				IM_MessageLine lastMsg = new IM_MessageLine();
				lastMsg.setSend_time(cursor.getInt(cursor
						.getColumnIndexOrThrow("time")));
				lastMsg.setContent(cursor.getString(cursor
						.getColumnIndexOrThrow("msg")));
				lastMsg.setMsg_id(cursor.getInt(cursor.getColumnIndexOrThrow("id")));

				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

				switch (type) {
				case 0:
					lastMsg.setType(IM_MessageLine.MessageType.TEXT);
					break;
				case 1:
					lastMsg.setType(IM_MessageLine.MessageType.PIC);
					break;
				case 2:
					lastMsg.setType(IM_MessageLine.MessageType.FILE);
					break;
				default:
					lastMsg.setType(IM_MessageLine.MessageType.TEXT);
					break;
				}

				int messageState = cursor.getInt(cursor
						.getColumnIndexOrThrow("state"));

				// Codes other than 0 or 1 leave the message's default state.
				switch (messageState) {
				case 0:
					lastMsg.setState(IM_MessageLine.MessageState.SELF);
					break;
				case 1:
					lastMsg.setState(IM_MessageLine.MessageState.OTHER);
					break;
				}
				
				lastMsg.setFileMsgId(cursor.getInt(cursor.getColumnIndexOrThrow("file_msgid")));
				lastMsg.setFileSid(cursor.getInt(cursor.getColumnIndexOrThrow("file_sid")));

				list.add(lastMsg);

				cursor.moveToNext();
			}

			cursor.close();
			db.close();
		}

		// Reading a chat marks it as read. This runs after the lock is released, and setChatHasNew
		// takes the lock itself.
		setChatHasNew(friend, false);

		return list;
	}

	/**
	 * 设置是否有新消息
	 * 
	 * @param friend
	 * @param hasNew
	 *            boolean
	 */
	public void setChatHasNew(File_Friend friend, boolean hasNew) {
		// Stores the flag as 1 or 0. If the chat has no summary row, nothing is updated.
		synchronized (mDb) {
			SQLiteDatabase db = mDb.getWritableDatabase();
			db.execSQL("update " + "wwkj_chat_record"
					+ " set has_new=? where chat_id=?",
					new Object[] { hasNew ? 1 : 0, friend.getFriendChatID() });
			db.close();
		}
	}

	/**
	 * 清除消息记录
	 */
	public void clearRecord() {
		// Empties both tables as two separate statements, not in a transaction.
		synchronized (mDb) {
			SQLiteDatabase db = mDb.getWritableDatabase();
			db.execSQL("delete from " + "wwkj_chat_record");
			db.execSQL("delete from "
					+ "wwkj_chat_record_detail");
			db.close();
		}
	}

	/**
	 * Deletes the summary and detail rows of one chat, using the same concatenated server,
	 * division and user id as getMessageDetailList.
	 */
	public void clearRecordByChatId(File_Friend friend) {
		synchronized (mDb) {
			SQLiteDatabase db = mDb.getWritableDatabase();
			db.execSQL("delete from " + "wwkj_chat_record"
					+ " where chat_id=?",
					new String[] { friend.getFriend_server_id()
							+ friend.getFriend_div_id()
							+ friend.getFriend_user_id() });
			db.execSQL("delete from "
					+ "wwkj_chat_record_detail"
					+ " where chat_id=?",
					new String[] { friend.getFriend_server_id()
							+ friend.getFriend_div_id()
							+ friend.getFriend_user_id() });
			db.close();
		}
	}
}
