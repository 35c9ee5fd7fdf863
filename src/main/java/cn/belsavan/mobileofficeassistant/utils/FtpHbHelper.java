/*
 * Handles messages posted by the FTP heartbeat side of the app and routes each one to a handler by
 * its what code. Codes 10, 11 and 13 only log the VPN state and the working flag. Code 15 logs the
 * user out when the rejected session is the current one. Code 16 turns a pushed chat payload into
 * a stored message, a vibration and possibly a system notification. Payloads arrive as string maps
 * in msg.obj, and the MoaApplication passed to the constructor supplies the context, the open chat
 * id and the working flag.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.ActivityManager;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.NotifyChannelUtil;
import cn.belsavan.mobileoffice_cn.utils.SoundCtrl;
import cn.belsavan.mobileofficeassistant.IM_ChatActivity;
import cn.belsavan.mobileofficeassistant.database.ChatGroupDBUtils;
import cn.belsavan.mobileofficeassistant.database.DBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.vpn.util;

import java.util.HashMap;

public class FtpHbHelper {
    private MoaApplication mApp;
    public FtpHbHelper(MoaApplication app) {
        mApp = app;
    }
    /**
     * Codes not listed are ignored. For 15 and 16, msg.obj must be a HashMap, or the cast throws.
     */
    public void ftpHbRec(Message msg) {
        switch (msg.what) {
            case 13:
                onGetHeartbeat();
                break;
            case 15:
                onHbReject((HashMap<String, String>)msg.obj);
                break;
            case 16:
                onGetMessage((HashMap<String, String>)msg.obj);
                break;
            case 10:
                onThreadRun();
                break;
            case 11:
                onThreadStop();
                break;
        }
    }
    void onThreadRun() {
        Log.i("FTP_HB", "onThreadRun VpnState = "+ util.getInstance().getVpnState()+" isWorking = "+mApp.isWorking());
    }
    
    void onThreadStop() {
        Log.i("FTP_HB", "onThreadStop VpnState = "+ util.getInstance().getVpnState()+" isWorking = "+mApp.isWorking());
    }
    
    void onGetHeartbeat() {

        Log.i("FTP_HB", "onGetHeartbeat VpnState = "+ util.getInstance().getVpnState()+" isWorking = "+mApp.isWorking());
    }

    void onHbReject(HashMap<String, String> data) {
        String rej_sess = data.get("session");
        String session = SharedLib.getSession();
        Log.i("FTP_HB", "onHbReject VpnState = "+ util.getInstance().getVpnState()+" isWorking = "+mApp.isWorking()
                +" rej_sess = "+rej_sess +" session = "+session);
        // Only a reject naming the current session ends it; a reject for any other session is
        // logged and ignored.
        if(session.equals(rej_sess)) {
            Toast.makeText(mApp, R.string.disconnect_server_relogin, Toast.LENGTH_LONG).show();
            MoaApplication.getInstance().logout();
        }
    }

    void onGetMessage(HashMap<String, String> data) {
        try {
            Log.i("FTP_HB",
                    "onGetMessage VpnState = " + util.getInstance().getVpnState() + " isWorking = " + mApp.isWorking());

            String typeString = data.get("type");
            // A missing or empty type drops the message; a non-numeric type throws and is caught
            // at the end.
            if (typeString == null || typeString.isEmpty())
                return;

            int type = Integer.parseInt(typeString);
            String message = "您有新的群聊消息";
            String title = "您有新的群聊消息";

            Intent intent = null;

            switch (type) {
                case 6:
                    if (!FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly))
                        return;

                    // Joins the server, division and user ids with no separator, so sid 1, div 02
                    // and uid 3 give 1023, then compares the result with the app's open chat id.
                    String chatId = data.get("other_sid") + data.get("other_div") + data.get("other_uid");

                    // A message for a chat other than the open one gets the 200 vibration, and the
                    // open chat gets 100.
                    if (!mApp.chat_id.equals(chatId))
                        SoundCtrl.playVibration(mApp, 200);
                    else
                        SoundCtrl.playVibration(mApp, 100);

                    intent = new Intent(mApp, IM_ChatActivity.class);

                    IM_MessageLine msg = new IM_MessageLine();

                    // A missing or non-numeric msgid, time or parsed file id throws here, and the
                    // catch drops the message before it is stored.
                    msg.setMsg_id(Integer.parseInt(data.get("msgid")));
                    msg.setState(IM_MessageLine.MessageState.OTHER);

                    msg.setType(DataFormater.chatMsgTypeParse(data.get("msg")));
                    msg.setSend_time(Long.parseLong(data.get("time")));
                    msg.setContent(DataFormater.chatMsgParse(data.get("msg")));
                    msg.setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(data.get("msg"))));
                    msg.setFileSid(Integer.parseInt(DataFormater.chatSidParse(data.get("msg"))));

                    File_Friend fri = new File_Friend();
                    fri.setFriend_div_id(data.get("other_div"));
                    fri.setFriend_server_id(data.get("other_sid"));
                    fri.setFriend_user_id(data.get("other_uid"));
                    fri.setFriend_user_name("");
                    if (!StaticData.getFriendList().isEmpty()) {
                        // Use the first matching friend from the cached friend list
                        friendSearch:
                        for (File_FriendGroup f_fg : StaticData.getFriendList()) {
                            for (File_Friend f : f_fg.getChild()) {
                                String f_user_id = f.getFriend_user_id();
                                // A cached friend matches only when its user, server and division
                                // ids all equal the payload's; the labeled break leaves both loops
                                // at the first match, otherwise the placeholder with an empty name
                                // is kept.
                                if (f_user_id.equals(data.get("other_uid")) && f.getFriend_server_id().equals(data.get("other_sid")) && f.getFriend_div_id().equals(data.get("other_div"))) {
                                    fri = f;
                                    break friendSearch;
                                }
                            }
                        }
                    }
                    DBUtils dbUtils = new DBUtils();
                    dbUtils.addMsg_checkName(fri, msg);

                    title = "您有一条文件传输聊天消息";
                    message = "您有一条新的聊天消息";

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("friend", fri);
                    intent.putExtra("notify", bundle);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    break;
                case 8:
                    if (!FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithGroup))
                        return;

                    ChatGroupDBUtils chatGroupDBUtils = new ChatGroupDBUtils();
                    // Group messages are recorded in the chat queue by id and time and announced
                    // through ChatGroupMessageQueue with the default group text, so this path
                    // returns before the notification code below.
                    chatGroupDBUtils.changeChatQueue(data.get("msgid"), data.get("time"), 0);

                    ChatGroupMessageQueue.start(title, message, "点击查看", "woa.belsavan.cn/channel/chatNotify");
                    return;
                default:
                    return;
            }

            final ComponentName componentInfo =
                    ActivityManager.getInstance().getTopActivity().getComponentName();
            // No system notification is posted while a chat screen or the main tab screen is in
            // front; the message is still stored and the vibration has already played.
            if (componentInfo.getClassName().contains("IM_Chat") ||
                    componentInfo.getClassName().contains("MainTabActivity"))
                return;

            NotifyChannelUtil.sendNotify(mApp, NotifyChannelUtil.buildNotify(mApp, "woa.belsavan.cn/channel/chatNotify", title, message, "点击查看", intent));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(e.toString());
        }
    }
}
