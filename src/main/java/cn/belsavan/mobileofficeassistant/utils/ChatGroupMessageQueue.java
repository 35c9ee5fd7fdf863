/*
 * Polls the local group-chat queue on a background worker, fetches each queued message from the
 * server, stores it locally and posts handler messages that the handle callback turns into
 * broadcasts, vibration and a notification. The run callback makes ten passes half a second apart,
 * opening one server connection per pass that has work and releasing it after that pass.
 * Membership events (message types 1, 2 and 4) also post a group-change message. The static
 * threadRuning flag lets only one run start; only handle's default branch clears it.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.NotifyChannelUtil;
import cn.belsavan.mobileoffice_cn.utils.SoundCtrl;
import cn.belsavan.mobileofficeassistant.IM_ChatGroupActivity;
import cn.belsavan.mobileofficeassistant.database.ChatGroupDBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MsgUnread;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;
import cn.belsavan.mobileofficeassistant.entity.MoaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMessageQueue
{
    /**
     * Handler code for a group membership change; arg1 0 means the group changed (type 1) and 1
     * means it was left (types 2 and 4).
     */
    private static final int CHATGROUPCHANGE = 100;//通知主程序更新群

    /**
     * Set true by start and cleared only in handle's default branch, so calls to start return at
     * once until a message with an unknown code reaches handle.
     */
    private static boolean threadRuning = false;

    /**
     * tick, title, txt and channelID are used only to build the notification in handle, so every
     * notification from one run shows the same text.
     */
    public static void start(final String tick, final String title, final String txt, final String channelID)
    {
        if (threadRuning) return;

        threadRuning = true;

        final ChatGroupDBUtils dbUtils = new ChatGroupDBUtils();

        AsyncProcess asyncProcess = new AsyncProcess(MoaApplication.getInstance(), new AsyncProcess.AsyncCallback()
        {
            @Override
            public void run(final AsyncProcess asyncProcess, final Context context)
            {
                List<File_ChatGroup_MsgUnread> queue = new ArrayList<>();

                // Ten passes, each after a 500 ms sleep, so the queue is watched for about five
                // seconds; an interrupted sleep skips that pass.
                for(int i=0; i<10; i++)
                {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ignored)
                    {
                        continue;
                    }

                    // The queue is read again from the database on each pass.
                    queue.clear();
                    queue.addAll(dbUtils.getChatQueue());
                    if(queue.isEmpty()) continue;
                    // A pass is skipped while StaticData's friend list is empty; handle searches
                    // that list to find the group for a notification.
                    if (StaticData.getFriendList().isEmpty()) continue;

                    // One connection serves every item in this pass and is released once the loop
                    // below ends.
                    SharedLib sharedLib = asyncProcess.connectServer();

                    for(File_ChatGroup_MsgUnread item : queue)
                    {
                        HashMap<String, String> splitArr = new HashMap<>();
                        splitArr.put("groupmsg_id", item.getId());

                        // Only a result with exactly one row is handled; zero or several rows
                        // leave the item untouched in the queue. Column 7 holds the raw body,
                        // which is parsed below according to the flag.
                        MoaResult result=sharedLib.loadDataByCmd("oa_loadGroupMsgById", SharedLib.CMD_MOA_GRP_LOADDATA, splitArr);
                        if (result.getRow() == 1)
                        {
                            File_ChatGroup_MessageLine line = new File_ChatGroup_MessageLine();
                            line.setMsg_id(result.getVal(0, 0));
                            line.setUser_sid(result.getVal(0, 1));
                            line.setUser_dcode(result.getVal(0, 2));
                            line.setUser_dname(result.getVal(0, 3));
                            line.setUser_id(result.getVal(0, 4));
                            line.setUser_code(result.getVal(0, 5));
                            line.setUser_name(result.getVal(0, 6));
                            line.setTime(DateTime.parseDate(result.getVal(0, 8)));
                            // A missing or non-numeric flag column falls back to 0.
                            line.setIntFlag(result.getValInt(0, 9, 0));
                            line.setGroup_id(result.getVal(0, 10));
                            line.setSync(1);

                            switch (line.getFlag())
                            {
                                //群聊
                                case GROUP:
                                    line.setMsg(DataFormater.chatGroupMsgParse(result.getVal(0, 7)));

                                    // Type codes 1, 2 and 4 are membership events; each posts a
                                    // CHATGROUPCHANGE message carrying the group id.
                                    if (DataFormater.chatGroupMsgTypeParse(result.getVal(0, 7)) == 1
                                            || DataFormater.chatGroupMsgTypeParse(result.getVal(0, 7)) == 2
                                            || DataFormater.chatGroupMsgTypeParse(result.getVal(0, 7)) == 4)
                                    {
                                        // The user_id and user_sid read here are used only in case
                                        // 2, to compare against the sender of the line.
                                        Map user_1 = SharedLibHelper.putUserInfoByType(null, SharedLibHelper.UserInfoType.User_id, "user_id");
                                        Map user_2 = SharedLibHelper.putUserInfoByType(null, SharedLibHelper.UserInfoType.User_sid, "user_sid");
                                        String user_id = (String) user_1.get("user_id");
                                        String user_sid = (String) user_2.get("user_sid");
                                        Message m_1 = asyncProcess.newMsg();
                                        m_1.obj = line.getGroup_id(); //群ID

                                        // Type 1 posts arg1 0. Type 4 posts arg1 1 and removes the
                                        // group through quitGroupChat. Type 2 does the same only
                                        // when both id and sid match the sender; for example, a
                                        // type 2 event from another member posts nothing and keeps
                                        // the group.
                                        switch (DataFormater.chatGroupMsgTypeParse(result.getVal(0, 7)))
                                        {
                                            case 1:
                                                m_1.what = CHATGROUPCHANGE;
                                                m_1.arg1 = 0;
                                                asyncProcess.sendMessage(m_1);
                                                break;

                                            case 2:
                                                // 仅当消息来自当前用户本人时才退出该群
                                                if (user_id.equals(line.getUser_id()) && user_sid.equals(line.getUser_sid()))
                                                {
                                                    //发送群退出改变列表消息
                                                    m_1.what = CHATGROUPCHANGE;
                                                    m_1.arg1 = 1;
                                                    asyncProcess.sendMessage(m_1);
                                                    //从聊天队列里删除
                                                    dbUtils.quitGroupChat(line.getGroup_id());
                                                }
                                                break;

                                            case 4:
                                                //发送群退出改变列表消息
                                                m_1.what = CHATGROUPCHANGE;
                                                m_1.arg1 = 1;
                                                asyncProcess.sendMessage(m_1);
                                                //从聊天队列里删除
                                                dbUtils.quitGroupChat(line.getGroup_id());
                                                break;
                                        }
                                    }
                                    break;
                                default:
                                    line.setMsg(DataFormater.chatMsgParse(result.getVal(0, 7)));
                                    break;
                            }
                            // An empty body is fetched again by msgid with CMD_MOA_GRP_GETCHATMSG. Result
                            // 1 keeps it empty, 2 stores a placeholder text, and 0 parses the
                            // returned msg.
                            if (line.getMsg() == null || line.getMsg().isEmpty())
                            {
                                HashMap<String,String> mapSend=new HashMap<>();
                                mapSend.put("msgid", line.getMsg_id());
                                Map<String,String> mapRecv=SharedLib.string2map(sharedLib.doCommand(SharedLib.CMD_MOA_GRP_GETCHATMSG,mapSend));
                                switch (mapRecv.get("result"))
                                {
                                    case "1":
                                        line.setMsg("");
                                        break;

                                    case "2":
                                        line.setMsg(context.getString(R.string.msg_toolong));
                                        break;

                                    case "0":
                                        switch (line.getFlag())
                                        {
                                            case GROUP:
                                                line.setMsg(DataFormater.chatGroupMsgParse(mapRecv.get("msg")));
                                                break;
                                            default:
                                                line.setMsg(DataFormater.chatMsgParse(mapRecv.get("msg")));
                                                break;
                                        }
                                        break;

                                    default:
                                        // Any other result skips to the next queue item without
                                        // storing it or changing its queue entry.
                                        continue;
                                }
                            }

                            // 0xFF marks a stored chat line for handle.
                            Message m = asyncProcess.newMsg();
                            m.what = 0xFF;
                            // Existence is checked before putChatRecord writes the line; checking
                            // afterwards would always find it, so no message would count as new
                            // and nothing would vibrate. arg1 1 means the message is new.
                            m.arg1 = (!dbUtils.checkMsgExist(line.getMsg_id())) ? 1 : 0;
                            // The queue entry is updated with its ctime and 1 before the line is
                            // stored.
                            dbUtils.changeChatQueue(item.getId(), item.getCtime(), 1);
                            dbUtils.putChatRecord(line);//添加至聊天记录
                            dbUtils.addGroupHisMsgid(line.getGroup_id());
                            m.obj=line;
                            asyncProcess.sendMessage(m);
                        }
                    }
                    // Reached only on passes that got past the empty checks, since those use
                    // continue before the connection is opened.
                    sharedLib.release();
                }
            }

            @Override
            public boolean handle(Context context, Message m)
            {
                // Returns true for the two known codes. Any other code clears threadRuning and
                // returns false.
                File_ChatGroup group;
                switch (m.what)
                {
                    case CHATGROUPCHANGE:
                        // A null group id sends no broadcast.
                        if(m.obj != null)
                        {
                            Intent intent = new Intent();
                            intent.setAction("cn.belsavan.MSG_CHATGROUPCHANGE");
                            intent.putExtra("group_id", (String) m.obj);
                            // flag carries arg1, so receivers can tell a change (0) from a quit
                            // (1).
                            intent.putExtra("flag", m.arg1);
                            MoaApplication.SendBroadcastByIntent(intent);
                        }
                        break;
                    case 0xFF:
                        // Only new messages vibrate, for 300 ms.
                        if (m.arg1 == 1)
                            SoundCtrl.playVibration(MoaApplication.getInstance(), 300);

                        // The chat broadcast goes out for every stored line, new or not.
                        MoaApplication.SendBroadcastByAction("cn.belsavan.MSG_CHAT");

                        // The notification is built only when the activity callbacks report the
                        // app is not shown.
                        if (!MoaApplication.getInstance().mActivityCallbacks.isShow())
                        {
                            //如果程序NOTIFY在前台。则啥都不做。等待自然更新
                            if (m.obj == null) return true;
                            File_ChatGroup_MessageLine message_line = (File_ChatGroup_MessageLine) m.obj;
                            //得到窗口数据源
                            List<File_FriendGroup> friendGroups = StaticData.getFriendList();
                            group = null;
                            // Scans only Group-type entries for a chat group whose id matches the
                            // line's group id. The inner break stops the group scan and the outer
                            // check stops the list scan.
                            for (File_FriendGroup item_group : friendGroups)
                            {
                                if (item_group.getType() != File_FriendGroup.FriendGroupType.Group)
                                    continue;
                                for (File_ChatGroup item_chatgroup : item_group.getChatGroups())
                                {
                                    if (item_chatgroup.getId().equals(message_line.getGroup_id()))
                                    {
                                        group = item_chatgroup;
                                        break;
                                    }
                                }
                                if (group != null) break;
                            }
                            // If the group is not in the friend list, no notification is sent.
                            if(group == null) return true;

                            // Tapping the notification opens IM_ChatGroupActivity with the group
                            // stored under "group" in a bundle placed in the "notify" extra.
                            Intent intent_tmp = new Intent(MoaApplication.getInstance(), IM_ChatGroupActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("group", group);
                            intent_tmp.putExtra("notify", bundle);

                            NotifyChannelUtil.sendNotify(MoaApplication.getInstance(),
                                    NotifyChannelUtil.buildNotify(MoaApplication.getInstance(), channelID, tick, title, txt, intent_tmp));
                        }
                        break;
                    default:
                        threadRuning=false;
                        return false;
                }
                return true;
            }
        });

        // The callbacks above run only once the process is started here.
        asyncProcess.start();
    }
}
