/*
 * Wraps the file-transfer, friend, chat and group-chat server calls in static methods. Each method
 * builds a string-keyed request map, opens a connection through AsyncProcess.connectServer(), and
 * then either runs a named query with SharedLibHelper.loadData or loadDataByCmd, or sends a
 * command with SharedLibHelper.doCommand. Query methods turn the returned MoaResult into entity
 * objects row by row, reading fixed column positions, so any change to a server query's column
 * order must be matched by the index reads here. Command methods return the reply map as they get
 * it, and several return null without contacting the server when given an unsupported action or
 * type code. Failures come back as null, sometimes after a numeric message code is posted through
 * AsyncProcess.sendEmptyMessage.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.FileReceiver;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroupFile;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_Member;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageRecord;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.InOutFile;
import cn.belsavan.mobileofficeassistant.entity.MoaResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件传输网络操作辅助类
 */
public class FileTransNetHelper {

    /**
     * 好友操作组
     */
    public enum FriendActionCode {
        /**
         * ctrlFriend accepts only the first four constants, and ctrlFriendGroup accepts only the
         * last three. Passing a constant from the other half makes that method return null without
         * sending any request.
         */
        CreateFriend,//创建好友
        DeleteFriend,//删除好友
        mMoveFriend,//移动好友
        mRemarkFriend,//备注好友
        mCreateGroup,//创建好友组
        mDeleteGroup,//删除好友组
        mRenameGroup//重命名好友组
    }

    /**
     * 文件状态
     */
    public enum FileTransFileState {
        /**
         * changeFileState sends DOWNLOADFILE as state type 2 and DELETEFILE as state type 5.
         */
        DOWNLOADFILE,//下载文件
        DELETEFILE//删除文件
    }

    /**
     * 文件下载完成接口
     */
    public interface DownloadFileListener {
        /**
         * Called by downloadInOutBoxCloudFile only for INBOX files, after the download handler has
         * processed message code 255. It receives the same InOutFile that was passed to the
         * download call.
         */
        void onSuccess(InOutFile inOutFile);
    }

    /**
     * 获取收文箱列表
     *
     * @param AsyncProcess 异步执行类
     * @return 收文箱列表
     */
    public static List<InOutFile> loadRecvFile(AsyncProcess AsyncProcess) {
        // The request carries the default database info plus the current user's division and id,
        // stored under the keys division and user_id.
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "division");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "user_id");
        // A null result means the query failed and is returned as null. A successful query with no
        // rows gives an empty list, so callers can tell the two cases apart.
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_loadRecvFile", hashMap, true);
        if (result != null) {
            List<InOutFile> inOutFiles = new ArrayList<>();
            // Columns are read by fixed position: 0 name, 1 size, 2 time, 3 sender remark, 4
            // sender division, 5 message, 6 state text, 7 file id, 8 MD5, 9 file server id, 10
            // message id, 11 state code, 12 file type.
            for (int i = 0; i < result.getRow(); i++) {
                InOutFile inOutFile = new InOutFile();
                inOutFile.setType(InOutFile.BoxType.INBOX);
                inOutFile.setFile_name(result.getVal(i, 0));
                // Size and time go through Long.parseLong, so an empty, null or non-numeric cell
                // throws NumberFormatException and aborts the whole list. The file type is read
                // with getValInt, which is given 0 as its default.
                inOutFile.setFile_size(Long.parseLong(result.getVal(i, 1)));
                inOutFile.setTime(Long.parseLong(result.getVal(i, 2)));
                inOutFile.setFriend_remark(result.getVal(i, 3));
                inOutFile.setSend_div(result.getVal(i, 4));
                inOutFile.setMsg(result.getVal(i, 5));
                inOutFile.setFile_state(result.getVal(i, 6));
                inOutFile.setFile_id(result.getVal(i, 7));
                inOutFile.setFile_md5(result.getVal(i, 8));
                inOutFile.setFile_server_id(result.getVal(i, 9));
                inOutFile.setDel_id(result.getVal(i, 10));
                inOutFile.setState_code(result.getVal(i, 11));
                // downloadInOutBoxCloudFile treats file type 1 separately and shows a dialog
                // instead of downloading.
                inOutFile.setFile_type(result.getValInt(i, 12, 0));
                inOutFiles.add(inOutFile);
            }
            return inOutFiles;
        } else {
            // The stored message id (del_id) is what delFileTransFile, loadSendDetail and
            // addSendReceiver later send as the message key.
            return null;
        }
    }

    /**
     * 获取发文箱列表
     *
     * @param AsyncProcess 异步执行类
     * @return 发文箱列表
     */
    public static List<InOutFile> loadSendFile(AsyncProcess AsyncProcess) {
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "division");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "user_id");
        // Sends the same user request as loadRecvFile, but to ftp_loadSendFile. Outbox rows have
        // eight columns: 0 name, 1 size, 2 time, 3 message, 4 file id, 5 MD5, 6 message id, 7 file
        // type.
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_loadSendFile", hashMap, true);
        if (result != null) {
            List<InOutFile> inOutFiles = new ArrayList<>();
            for (int i = 0; i < result.getRow(); i++) {
                InOutFile inOutFile = new InOutFile();
                // Outbox entries are given no file server id, and downloadInOutBoxCloudFile passes
                // -1 in that place for OUTBOX files.
                inOutFile.setType(InOutFile.BoxType.OUTBOX);
                inOutFile.setFile_name(result.getVal(i, 0));
                inOutFile.setFile_size(Long.parseLong(result.getVal(i, 1)));
                inOutFile.setTime(Long.parseLong(result.getVal(i, 2)));
                inOutFile.setMsg(result.getVal(i, 3));
                inOutFile.setFile_id(result.getVal(i, 4));
                inOutFile.setFile_md5(result.getVal(i, 5));
                inOutFile.setDel_id(result.getVal(i, 6));
                inOutFile.setFile_type(result.getValInt(i, 7, 0));
                inOutFiles.add(inOutFile);
            }
            return inOutFiles;
        } else {
            return null;
        }
    }


    /**
     * 获取某个文件的发送详情
     *
     * @param AsyncProcess 异步执行类
     * @return 文件发送详情类
     */
    public static List<FileReceiver> loadSendDetail(AsyncProcess AsyncProcess, InOutFile inOutFile) {
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "division");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "user_id");
        // The lookup is keyed on the outbox message id. Without one, the method posts message code
        // 247 and returns null before any connection is opened.
        if (inOutFile.getDel_id() == null) {
            AsyncProcess.sendEmptyMessage(247);
            return null;
        }
        hashMap.put("mid", inOutFile.getDel_id());
        // The message id is sent under the key mid, and each returned row describes one recipient
        // of that file.
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_loadSendFileUser", hashMap, true);
        // The list is created before the result check, so a failed query returns an empty list
        // rather than null. Only a missing message id returns null.
        List<FileReceiver> receivers = new ArrayList<>();
        if (result != null) {
            int rows = result.getRow();
            for (int i = 0; i < rows; i++) {
                FileReceiver fileReceiver = new FileReceiver();
                fileReceiver.setFriend_remark(result.getVal(i, 0));
                fileReceiver.setSend_div(result.getVal(i, 1));
                // Columns: 0 recipient remark, 1 division, 2 time (parsed with Long.parseLong), 3
                // state text, 4 message id, 5 state code, 6 tuid, 7 tsid, 8 tdiv.
                fileReceiver.setTime(Long.parseLong(result.getVal(i, 2)));
                fileReceiver.setFile_state(result.getVal(i, 3));
                fileReceiver.setDel_id(result.getVal(i, 4));
                fileReceiver.setState_code(result.getVal(i, 5));
                fileReceiver.setTuid(result.getVal(i, 6));
                fileReceiver.setTsid(result.getVal(i, 7));
                fileReceiver.setTdiv(result.getVal(i, 8));
                receivers.add(fileReceiver);
            }
        }
        return receivers;
    }

    /**
     * 为某个文件添加一个好友
     *
     * @param AsyncProcess 异步执行类
     * @param inOutFile 文件信息
     * @param friend    好友信息
     * @return 执行结果
     */
    public static HashMap<String, String> addSendReceiver(AsyncProcess AsyncProcess, InOutFile inOutFile, File_Friend friend) {
        HashMap<String, String> data = new HashMap<>();
        // Reuses the stored metadata of an already uploaded file, so nothing is read from disk.
        // The recipient keys carry the suffix 1, which matches tnum = 1, the number of recipients
        // in this request.
        data.put("fid", inOutFile.getFile_id());
        data.put("fsize", String.valueOf(inOutFile.getFile_size()));
        data.put("fmd5", inOutFile.getFile_md5());
        data.put("fname", inOutFile.getFile_name());
        data.put("ftype", "0");
        data.put("msg", inOutFile.getMsg());
        // sendFileSuccessToFriend sends -1 here; this method sends the outbox entry's existing
        // message id as msgid instead.
        data.put("msgid", inOutFile.getDel_id());
        data.put("tnum", "1");
        data.put("tsid1", friend.getFriend_server_id());
        data.put("tuid1", friend.getFriend_user_id());
        data.put("tdiv1", friend.getFriend_div_id());
        data.put("tuname1", friend.getFriend_user_name());
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_FILETRANSSUCC, data, true);
    }

    /**
     * 向好友发送文件
     *
     * @param AsyncProcess 异步执行类
     * @param fileid    文件id
     * @param msg       建议
     * @param file      文件
     * @param friend    好友
     * @return 执行结果
     */
    public static HashMap<String, String> sendFileSuccessToFriend(AsyncProcess AsyncProcess, String fileid, String msg, File file,
                                                                  File_Friend friend) {
        // Builds the same CMD_MOA_FTP_FILETRANSSUCC payload as addSendReceiver. Here the size, MD5
        // and name come from the local file, and msgid is fixed at -1.
        HashMap<String, String> data = new HashMap<>();
        data.put("fid", fileid);
        // File.length() returns 0 for a file that does not exist, so the reported size is
        // meaningful only while the local file is still present.
        data.put("fsize", String.valueOf(file.length()));
        data.put("fmd5", FileUtil.md5(file));
        data.put("fname", file.getName());
        data.put("ftype", "0");
        data.put("msg", msg);
        data.put("msgid", "-1");
        data.put("tnum", "1");
        data.put("tsid1", friend.getFriend_server_id());
        data.put("tuid1", friend.getFriend_user_id());
        data.put("tdiv1", friend.getFriend_div_id());
        data.put("tuname1", friend.getFriend_user_name());
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_FILETRANSSUCC, data, true);
    }

    /**
     * 删除某个文件
     *
     * @param AsyncProcess 异步执行类
     * @param inOutFile 要删除的文件
     * @return 执行结果
     */
    public static HashMap<String, String> delFileTransFile(AsyncProcess AsyncProcess, InOutFile inOutFile) {
        HashMap<String, String> data = new HashMap<>();
        // OUTBOX maps to type 0 and INBOX to type 1. For any other box type, such as CLOUD_DISK,
        // no type entry is added and the request goes out with msgid alone.
        switch (inOutFile.getType()) {
            case OUTBOX:
                data.put("type", "0");
                break;
            case INBOX:
                data.put("type", "1");
                break;
        }
        // The entry to remove is identified by its message id, not by its file id.
        data.put("msgid", inOutFile.getDel_id());
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_DELFILEMSG, data, true);
    }

    /**
     * 更改某个文件的状态
     *
     * @param AsyncProcess 异步执行类
     * @param msg_id       文件的id
     * @param mFileState   新的文件状态
     * @return 执行结果
     */
    public static HashMap<String, String> changeFileState(AsyncProcess AsyncProcess, String msg_id, FileTransFileState mFileState) {
        HashMap<String, String> data = new HashMap<>();
        // DOWNLOADFILE is sent as type 2 and DELETEFILE as type 5. msg_id is the message id of the
        // entry whose state changes.
        switch (mFileState) {
            case DOWNLOADFILE:
                data.put("type", "2");
                break;
            case DELETEFILE:
                data.put("type", "5");
                break;
        }
        data.put("msgid", msg_id);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_UPDATEFILESTATE, data, true);
    }

    /**
     * 获取好友列表
     *
     * @param AsyncProcess 异步执行类
     * @param context   上下文
     * @return 好友列表
     */
    public static List<File_FriendGroup> loadFriendList(AsyncProcess AsyncProcess, Context context) {
        // On success the list starts with the fixed group 0 (my friends), then the server-defined
        // groups in row order, and ends with the fixed group -1 (strangers).
        List<File_FriendGroup> friendGroups = new ArrayList<>();
        HashMap<String, String> data = SharedLibHelper.putDefaultDBInfo(null);
        data = SharedLibHelper.putUserInfoByType(data, SharedLibHelper.UserInfoType.User_Div, "division");
        data = SharedLibHelper.putUserInfoByType(data, SharedLibHelper.UserInfoType.User_id, "user_id");
        SharedLib sharedLib = AsyncProcess.connectServer();
        // Both queries use the same connection. If either returns null, the method posts message
        // code 240 and returns null, discarding the other result.
        MoaResult moaResult = SharedLibHelper.loadData(sharedLib, "ftp_loadUserGroup", data, false);
        MoaResult moaResult2 = SharedLibHelper.loadData(sharedLib, "ftp_loadUserFriend", data, true);
        if (moaResult != null && moaResult2 != null) {
            // Group id 0 is a local bucket named from R.string.myfriend. Server friends whose
            // group id is 0 are placed in it.
            File_FriendGroup elseFriend = new File_FriendGroup();
            elseFriend.setType(File_FriendGroup.FriendGroupType.Friend);
            elseFriend.setFriend_group_id("0");
            elseFriend.setFriend_group_name(context.getString(R.string.myfriend));
            elseFriend.setChild(new ArrayList<File_Friend>());
            friendGroups.add(elseFriend);
            if (moaResult.getRow() != 0) {
                for (int i = 0; i < moaResult.getRow(); i++) {
                    File_FriendGroup friendGroup = new File_FriendGroup();
                    friendGroup.setType(File_FriendGroup.FriendGroupType.Friend);
                    friendGroup.setFriend_group_id(moaResult.getVal(i, 0));
                    friendGroup.setFriend_group_name(moaResult.getVal(i, 1));
                    friendGroup.setChild(new ArrayList<File_Friend>());
                    friendGroups.add(friendGroup);
                }
            }
            // The stranger bucket uses id -1, the same id the merge below looks for in the cached
            // StaticData list.
            elseFriend = new File_FriendGroup();
            elseFriend.setType(File_FriendGroup.FriendGroupType.Friend);
            elseFriend.setFriend_group_id("-1");
            elseFriend.setFriend_group_name(context.getString(R.string.stranger));
            elseFriend.setChild(new ArrayList<File_Friend>());
            friendGroups.add(elseFriend);
            // Friend columns: 0 server id, 1 division id, 2 user id, 3 user name, 4 group id, 5
            // remark.
            int rows2 = moaResult2.getRow();
            List<File_Friend> friends = new ArrayList<>();
            if (rows2 != 0) {
                for (int i = 0; i < rows2; i++) {
                    File_Friend friend = new File_Friend();
                    friend.setFriend_server_id(moaResult2.getVal(i, 0));
                    friend.setFriend_div_id(moaResult2.getVal(i, 1));
                    friend.setFriend_user_id(moaResult2.getVal(i, 2));
                    friend.setFriend_user_name(moaResult2.getVal(i, 3));
                    friend.setFriend_group_id(moaResult2.getVal(i, 4));
                    friend.setFriend_remark(moaResult2.getVal(i, 5));
                    friends.add(friend);
                }
            }
            // Each friend is attached to the group whose id string equals its group id. For
            // example, a friend with group id 7 joins server group 7, and one with 0 joins my
            // friends. A friend whose group id matches none of the listed groups appears in no
            // group of the result.
            for (File_FriendGroup friendGroup : friendGroups) {
                String group_id = friendGroup.getFriend_group_id();
                for (int i = 0; i < friends.size(); i++) {
                    File_Friend friend = friends.get(i);
                    if (friend.getFriend_group_id().equals(group_id)) {
                        friendGroup.getChild().add(friend);
                    }
                }
            }
            // 保留本地陌生人中尚未成为好友的人
            List<File_Friend> mStrangerList = new ArrayList<>();
            // Strangers kept locally under group -1 in StaticData.getFriendList() are carried
            // over, except those the server now returns as friends. Example: with cached strangers
            // A and B, and B returned by ftp_loadUserFriend, only A is appended to the new
            // stranger group.
            for (File_FriendGroup fg : StaticData.getFriendList()) {
                if (fg.getFriend_group_id().equals("-1")) {
                    mStrangerList.addAll(fg.getChild());
                    for (int i = 0; i < mStrangerList.size(); i++) {
                        File_Friend newFriend = mStrangerList.get(i);
                        for (int ii = 0; ii < friends.size(); ii++) {
                            // A cached stranger counts as a server friend only when user id,
                            // division id and server id are all equal. This is the same triple
                            // that identifies a friend in ctrlFriend requests.
                            if (friends.get(ii).getFriend_user_id().equals(newFriend.getFriend_user_id())
                                    && friends.get(ii).getFriend_div_id().equals(newFriend.getFriend_div_id())
                                    && friends.get(ii).getFriend_server_id().equals(newFriend.getFriend_server_id())) {
                                // Decrementing i after the removal makes the loop revisit the
                                // index that now holds the next element. The break stops comparing
                                // the removed entry against the remaining friends.
                                mStrangerList.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    // The surviving strangers are appended after any server friends already placed
                    // in the new stranger group.
                    for (File_FriendGroup fg2 : friendGroups) {
                        if (fg2.getFriend_group_id().equals("-1")) {
                            fg2.getChild().addAll(mStrangerList);
                        }
                    }
                }
            }
            return friendGroups;
        } else {
            // Posts message code 240 before returning null, the same code the failure paths of
            // loadGroupList and loadGroupMember post.
            AsyncProcess.sendEmptyMessage(240);
            return null;
        }
    }

    /**
     * 操作一个好友组
     *
     * @param AsyncProcess 异步执行类
     * @param code      操作代码
     * @param group     好友组信息
     * @param edit      附加数据
     * @return 执行结果
     */
    public static HashMap<String, String> ctrlFriendGroup(AsyncProcess AsyncProcess, FriendActionCode code,
                                                          File_FriendGroup group, String edit) {
        HashMap<String, String> data = new HashMap<>();
        // opt 1 creates a group named by edit, opt 2 deletes the given group, and opt 3 renames it
        // to edit. group is not read when creating, so it may be null in that case, and edit is
        // ignored when deleting.
        switch (code) {
            case mCreateGroup:
                data.put("opt", "1");
                data.put("group_name", edit);
                break;
            case mDeleteGroup:
                data.put("opt", "2");
                data.put("group_id", group.getFriend_group_id());
                break;
            case mRenameGroup:
                data.put("opt", "3");
                data.put("group_id", group.getFriend_group_id());
                data.put("group_name", edit);
                break;
            // Friend action codes end up here and return null without opening a connection.
            default:
                return null;
        }
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_FRIENDGROUP, data, true);
    }

    /**
     * 好友操作
     *
     * @param AsyncProcess 异步执行类
     * @param code      操作代码
     * @param friend    好友信息
     * @param edit      附加数据
     * @return 执行结果
     */
    public static HashMap<String, String> ctrlFriend(AsyncProcess AsyncProcess, FriendActionCode code,
                                                     File_Friend friend, String edit) {
        HashMap<String, String> data = new HashMap<>();
        // opt 1 adds the friend to its current group id with edit as the remark, opt 2 deletes the
        // friend, opt 3 sets the remark to edit, and opt 4 moves the friend. Every case identifies
        // the friend by server id, division and user id.
        switch (code) {
            case CreateFriend:
                data.put("opt", "1");
                data.put("group_id", friend.getFriend_group_id());
                data.put("friend_sid", friend.getFriend_server_id());
                data.put("friend_division", friend.getFriend_div_id());
                data.put("friend_uid", friend.getFriend_user_id());
                data.put("friend_uname", friend.getFriend_user_name());
                data.put("friend_remark", edit);
                break;
            case DeleteFriend:
                data.put("opt", "2");
                data.put("friend_sid", friend.getFriend_server_id());
                data.put("friend_division", friend.getFriend_div_id());
                data.put("friend_uid", friend.getFriend_user_id());
                break;
            // For a move, edit carries the target group id, not a remark. For example, moving to
            // server group 7 passes "7".
            case mMoveFriend:
                data.put("opt", "4");
                data.put("group_id", edit);
                data.put("friend_sid", friend.getFriend_server_id());
                data.put("friend_division", friend.getFriend_div_id());
                data.put("friend_uid", friend.getFriend_user_id());
                break;
            case mRemarkFriend:
                data.put("opt", "3");
                data.put("friend_sid", friend.getFriend_server_id());
                data.put("friend_division", friend.getFriend_div_id());
                data.put("friend_uid", friend.getFriend_user_id());
                data.put("friend_remark", edit);
                break;
            // Group action codes end up here and return null with no request sent.
            default:
                return null;
        }
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_FRIEND, data, true);
    }

    /**
     * 获取某个好友信息
     *
     * @param AsyncProcess 异步执行类
     * @param friend    要加载的好友资料
     */
    public static File_Friend loadFriendInfo(AsyncProcess AsyncProcess, File_Friend friend) {
        // The friend is identified by server id, division and user id, sent under keys prefixed
        // with user_.
        HashMap<String, String> data = new HashMap<>();
        data.put("user_sid", friend.getFriend_server_id());
        data.put("user_division", friend.getFriend_div_id());
        data.put("user_uid", friend.getFriend_user_id());
        HashMap<String, String> result = SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_FRIENDINFO, data, true);
        if (result == null) {
            return null;
        }
        // The details are filled in only when the reply's result entry is "0"; any other value, or
        // a failed command, gives null. The passed friend object itself is updated and returned,
        // so anyone holding that object sees the new fields.
        if (result.get("result").equals("0")) {
            friend.setPos(result.get("pos"));
            friend.setCode(result.get("code"));
            friend.setdCode(result.get("dcode"));
            friend.setType(result.get("type"));
            friend.setTel(result.get("tel"));
            friend.setStatu(result.get("statu"));
            friend.setName(result.get("name"));
            friend.setdName(result.get("dname"));
            friend.setDivName(result.get("divname"));
            return friend;
        } else {
            return null;
        }
    }

    /**
     * 加载历史聊天信息
     *
     * @param AsyncProcess 异步执行类
     * @param friend    好友信息
     * @return 历史聊天信息
     */
    public static List<IM_MessageLine> loadChatHistory(AsyncProcess AsyncProcess, File_Friend friend) {
        // Identifies the friend by server id, division and user id. The request includes the
        // default database info but no explicit current-user fields.
        HashMap<String, String> data = SharedLibHelper.putDefaultDBInfo(null);
        data.put("friend_sid", friend.getFriend_server_id());
        data.put("friend_div", friend.getFriend_div_id());
        data.put("friend_uid", friend.getFriend_user_id());
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_chatmsghis", data, true);
        if (result == null) {
            return null;
        }
        List<IM_MessageLine> messageLines = new ArrayList<>();
        int rows = result.getRow();
        for (int i = 0; i < rows; i++) {
            IM_MessageLine line = new IM_MessageLine();
            // getValInt is given -1 as the default for the message id and 0 for the send time.
            line.setMsg_id(result.getValInt(i, 0, -1));
            line.setSend_time(result.getValInt(i, 1, 0));
            int send_state = result.getValInt(i, 2, 0);
            // Send state 0 maps to OTHER and 1 to SELF. Any other value leaves setState uncalled
            // for that line.
            switch (send_state) {
                case 0:
                    line.setState(IM_MessageLine.MessageState.OTHER);
                    break;
                case 1:
                    line.setState(IM_MessageLine.MessageState.SELF);
                    break;
            }
            // Column 3 holds the raw message text and is parsed four times by DataFormater: for
            // the message type, the display content, the file message id and the file server id.
            line.setType(DataFormater.chatMsgTypeParse(result.getVal(i, 3)));
            line.setContent(DataFormater.chatMsgParse(result.getVal(i, 3)));
            // Both ids go through Integer.parseInt, so DataFormater must produce numeric text for
            // every row, or the whole history fails with NumberFormatException. loadFileIdByMsg
            // rejects a file message id of -1.
            line.setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(result.getVal(i, 3))));
            line.setFileSid(Integer.parseInt(DataFormater.chatSidParse(result.getVal(i, 3))));
            messageLines.add(line);
        }
        return messageLines;
    }

    /**
     * 发送聊天信息给好友
     *
     * @param msg 消息内容
     */
    public static HashMap<String, String> sendChatMsg(AsyncProcess AsyncProcess, File_Friend friend, String msg) {
        // The recipient is addressed by tsid, tdiv and tuid. These are the key names
        // addSendReceiver uses for file recipients, but without the numeric suffix.
        HashMap<String, String> data = new HashMap<>();
        data.put("tsid", friend.getFriend_server_id());
        data.put("tdiv", friend.getFriend_div_id());
        data.put("tuid", friend.getFriend_user_id());
        data.put("msg", msg);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_CHAT, data, true);
    }

    /**
     * 加载聊天信息的内容
     *
     * @param AsyncProcess 异步执行类
     * @param line      聊天信息
     * @return 服务器执行结果
     */
    public static HashMap<String, String> loadMsgContent(AsyncProcess AsyncProcess, IM_MessageLine line) {
        HashMap<String, String> data = new HashMap<>();
        data.put("msgid", String.valueOf(line.getMsg_id()));
        int isSend;
        // OTHER is sent as type 0 and SELF as type 1, matching the send_state codes read in
        // loadChatHistory. Any other state returns null with no request sent.
        switch (line.getState()) {
            case OTHER:
                isSend = 0;
                break;
            case SELF:
                isSend = 1;
                break;
            default:
                return null;
        }
        data.put("type", String.valueOf(isSend));
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_FTP_GETCHATMSG, data, true);
    }

    /**
     * 通过消息id获取文件id
     *
     * @param AsyncProcess 异步执行类
     * @param line      聊天信息
     * @return 执行后的结果
     */
    public static MoaResult loadFileIdByMsg(AsyncProcess AsyncProcess, IM_MessageLine line) {
        // A file message id of -1 is rejected with an unchecked RuntimeException before any
        // request is built, so callers must check for it or catch the exception.
        if (line.getFileMsgId() == -1) {
            throw new RuntimeException("load failed");
        }
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        hashMap.put("msgid", String.valueOf(line.getFileMsgId()));
        hashMap.put("sid", String.valueOf(line.getFileSid()));
        // Lines the user sent are resolved through ftp_loadFileBySendMsg, and received lines
        // through ftp_loadFileByMsg. A line with neither state returns null.
        if (line.getState() == IM_MessageLine.MessageState.SELF) {
            return SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_loadFileBySendMsg", hashMap, true);
        } else if (line.getState() == IM_MessageLine.MessageState.OTHER) {
            return SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_loadFileByMsg", hashMap, true);
        } else {
            return null;
        }
    }

    /**
     * 创建群组
     *
     * @param AsyncProcess 异步执行类
     * @param group_name 群组名称
     * @return 执行结果
     */
    public static HashMap<String, String> createGroup(AsyncProcess AsyncProcess, String group_name) {
        HashMap<String, String> data = new HashMap<>();
        data.put("group_name", group_name);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_CREATEGROUP, data, true);
    }

    /**
     * 加载包含群组的聊天列表
     *
     * @param AsyncProcess 异步执行类
     * @param context   上下文
     * @return 结果列表
     */
    public static List<File_FriendGroup> loadGroupList(AsyncProcess AsyncProcess, Context context) {
        List<File_FriendGroup> friendGroups = new ArrayList<>();
        // The user is identified here by user_sid, user_id and user_dcode. The file-transfer
        // queries use division and user_id instead.
        HashMap<String, String> hashMap = SharedLibHelper.putUserInfoByType(null, SharedLibHelper.UserInfoType.User_sid, "user_sid");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "user_id");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "user_dcode");
        SharedLib sharedLib = AsyncProcess.connectServer();
        // The connection is opened once. release() is called on it only after every group and its
        // members have loaded.
        MoaResult result = SharedLibHelper.loadDataByCmd(sharedLib, "oa_loadGroupInfo", SharedLib.CMD_MOA_GRP_LOADDATA, hashMap, false);
        if (result == null) {
            AsyncProcess.sendEmptyMessage(240);
            return null;
        }
        File_FriendGroup myGroup = new File_FriendGroup();
        myGroup.setType(File_FriendGroup.FriendGroupType.Group);
        // All chat groups go into one bucket with id -2, named from R.string.chat_group_my, so the
        // result holds exactly one entry on success.
        myGroup.setFriend_group_id("-2");
        myGroup.setFriend_group_name(context.getString(R.string.chat_group_my));
        List<File_ChatGroup> chatGroups = new ArrayList<>();
        int rows = result.getRow();
        for (int i = 0; i < rows; i++) {
            File_ChatGroup chatGroup = new File_ChatGroup();
            chatGroup.setId(result.getVal(i, 0));
            chatGroup.setName(result.getVal(i, 1));
            chatGroup.setNotice(result.getVal(i, 2));
            // Column 3 is a date string parsed by DateTime.parseDate, and column 4 is stored as
            // the group's identity value.
            chatGroup.setCtime(DateTime.parseDate(result.getVal(i, 3)));
            chatGroup.setIdentity(result.getVal(i, 4));
            // Members are loaded with one extra request per group, each making its own
            // connectServer() call. If any member load fails, the groups built so far are dropped
            // and null is returned; for example, with three groups and the second member query
            // failing, no list is returned at all.
            List<File_ChatGroup_Member> members = loadGroupMember(AsyncProcess, chatGroup.getId());
            if (members == null) {
                AsyncProcess.sendEmptyMessage(240);
                return null;
            } else {
                chatGroup.setMembers(members);
            }
            chatGroups.add(chatGroup);
        }
        sharedLib.release();
        myGroup.setChatGroups(chatGroups);
        friendGroups.add(myGroup);
        return friendGroups;
    }

    /**
     * 发送讨论组信息
     *
     * @param AsyncProcess 异步执行类
     * @param groupid   群组id
     * @param content   消息内容
     * @return 执行结果
     */
    public static HashMap<String, String> sendGroupChat(AsyncProcess AsyncProcess, String groupid, String content) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("group_id", groupid);
        hashMap.put("group_msg", content);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_SENDGROUPMSG, hashMap, true);
    }

    /**
     * 加载群组成员
     *
     * @param AsyncProcess 异步执行类
     * @param groupId   群组id
     * @return 群组成员列表
     */
    public static List<File_ChatGroup_Member> loadGroupMember(AsyncProcess AsyncProcess, String groupId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("group_id", groupId);
        // This uses the same command CMD_MOA_GRP_LOADDATA as the other group queries. The query name selects
        // which data comes back.
        MoaResult result = SharedLibHelper.loadDataByCmd(AsyncProcess.connectServer(), "loadGroupUser", SharedLib.CMD_MOA_GRP_LOADDATA, hashMap, true);
        if (result == null) {
            AsyncProcess.sendEmptyMessage(240);
            return null;
        }
        // Member columns: 0 sid, 1 did, 2 dname, 3 uid, 4 ucode, 5 uname, 6 identity.
        // changeGroupMember sends the first six of these back in the same order, after the group
        // id.
        List<File_ChatGroup_Member> chatGroup_members = new ArrayList<>();
        int rows = result.getRow();
        for (int i = 0; i < rows; i++) {
            File_ChatGroup_Member chatGroup_member = new File_ChatGroup_Member();
            chatGroup_member.setSid(result.getVal(i, 0));
            chatGroup_member.setDid(result.getVal(i, 1));
            chatGroup_member.setDname(result.getVal(i, 2));
            chatGroup_member.setUid(result.getVal(i, 3));
            chatGroup_member.setUcode(result.getVal(i, 4));
            chatGroup_member.setUname(result.getVal(i, 5));
            chatGroup_member.setIdentity(result.getVal(i, 6));
            chatGroup_members.add(chatGroup_member);
        }
        return chatGroup_members;
    }

    /**
     * Returns the raw MoaResult for one group without mapping any columns. It uses the same user
     * keys as loadGroupList plus group_id, and a null result is passed straight through.
     */
    public static MoaResult loadGroupInfoById(AsyncProcess AsyncProcess, String id) {
        HashMap<String, String> hashMap = SharedLibHelper.putUserInfoByType(null, SharedLibHelper.UserInfoType.User_sid, "user_sid");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "user_dcode");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "user_id");
        hashMap.put("group_id", id);
        return SharedLibHelper.loadDataByCmd(AsyncProcess.connectServer(), "oa_loadGroupInfoById", SharedLib.CMD_MOA_GRP_LOADDATA, hashMap, true);
    }

    /**
     * 更改群组信息
     *
     * @param AsyncProcess     执行实体
     * @param chatGroup 群组信息
     * @param item      更改子项值
     * @param type      更改类型
     * @return 执行结果
     */
    public static HashMap<String, String> changeGroupInfo(AsyncProcess AsyncProcess,
                                                          File_ChatGroup chatGroup, String item, int type) {
        // All three fields are always sent. The current name and notice are filled in first, then
        // type 0 overwrites the name with item and type 1 overwrites the bulletin. Example: type 1
        // with item "Meeting at nine" sends the unchanged name plus the new bulletin; any other
        // type resends the current values unchanged.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("group_id", chatGroup.getId());
        hashMap.put("group_name", chatGroup.getName());
        hashMap.put("group_bulletin", chatGroup.getNotice());
        switch (type) {
            case 0:
                hashMap.put("group_name", item);
                break;
            case 1:
                hashMap.put("group_bulletin", item);
                break;
        }
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_MODGROUP, hashMap, true);
    }

    /**
     * 更改群组成员
     *
     * @param AsyncProcess               异步执行类
     * @param chatGroup           群组
     * @param chatGroup_newMember 成员
     * @param type                操作类型
     * @return 执行结果
     */
    public static HashMap<String, String> changeGroupMember(AsyncProcess AsyncProcess,
                                                            File_ChatGroup chatGroup, File_ChatGroup_Member chatGroup_newMember, int type) {
        // The command takes a positional array: slot 0 holds the group id, and slots 1 to 6 hold
        // the member's sid, did, dname, uid, ucode and uname. The order must not change.
        String[] dataGroup = new String[7];
        dataGroup[0] = chatGroup.getId();
        dataGroup[1] = chatGroup_newMember.getSid();
        dataGroup[2] = chatGroup_newMember.getDid();
        dataGroup[3] = chatGroup_newMember.getDname();
        dataGroup[4] = chatGroup_newMember.getUid();
        dataGroup[5] = chatGroup_newMember.getUcode();
        dataGroup[6] = chatGroup_newMember.getUname();
        // Type 0 adds the member and type 1 removes it. Any other type returns null before a
        // connection is opened.
        switch (type) {
            case 0:
                return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_ADDGROUPUSER, dataGroup, true);
            case 1:
                return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_RMGROUPUSER, dataGroup, true);
            default:
                return null;
        }
    }

    /**
     * 退出群组
     *
     * @param AsyncProcess 异步执行类
     * @param groupid   群组id
     * @return 结果
     */
    public static HashMap<String, String> quitGroup(AsyncProcess AsyncProcess, String groupid) {
        // Leaving sends only the group id. dissolutionGroup builds the same map but uses
        // CMD_MOA_GRP_DISMISSGROUP.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("group_id", groupid);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_QUITGROUP, hashMap, true);
    }

    /**
     * 解散群组
     *
     * @param AsyncProcess 执行类
     * @param groupid   群组id
     * @return 结果
     */
    public static HashMap<String, String> dissolutionGroup(AsyncProcess AsyncProcess, String groupid) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("group_id", groupid);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_DISMISSGROUP, hashMap, true);
    }

    /**
     * 上传文件到群组
     *
     * @param AsyncProcess 执行类
     * @param groupid   群组id
     * @param fileid    云文件id
     * @param file      本地文件
     * @return 执行结果
     */
    public static HashMap<String, String> upLoadGroupFile(AsyncProcess AsyncProcess, String groupid, String fileid, File file) {
        // The current user's sid is sent as file_sid. The other entries describe the local file,
        // with file_type fixed at "0".
        HashMap<String, String> data = SharedLibHelper.putUserInfoByType(null, SharedLibHelper.UserInfoType.User_sid, "file_sid");
        data.put("group_id", groupid);
        data.put("file_id", fileid);
        data.put("file_name", file.getName());
        data.put("file_size", String.valueOf(file.length()));
        data.put("file_type", "0");
        // Size and MD5 are taken from the local file at call time. A file that no longer exists
        // reports a size of 0.
        data.put("file_md5", FileUtil.md5(file));
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_UPLOADGROUPFILE, data, true);
    }

    /**
     * 获取群组云文件列表
     *
     * @param AsyncProcess 执行类
     * @param groupid   群组id
     * @return 群组文件列表
     */
    public static List<File_ChatGroupFile> loadGroupFileList(AsyncProcess AsyncProcess, String groupid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("group_id", groupid);
        // Shares CMD_MOA_GRP_LOADDATA with the other group loads. A failure here posts message
        // code 247, not the 240 used by the member and group-list loads.
        MoaResult result = SharedLibHelper.loadDataByCmd(AsyncProcess.connectServer(), "loadGroupFile", SharedLib.CMD_MOA_GRP_LOADDATA, data, true);
        if (result == null) {
            AsyncProcess.sendEmptyMessage(247);
            return null;
        }
        List<File_ChatGroupFile> list = new ArrayList<>();
        int rows = result.getRow();
        for (int i = 0; i < rows; i++) {
            File_ChatGroupFile chatGroupFile = new File_ChatGroupFile();
            // Columns 0 to 13: record id, file sid, file id, name, size, type, MD5, then the
            // uploader's sid, dcode, dname, id, code and name, and last a creation date parsed by
            // DateTime.parseDate. Size and type are kept as strings here.
            chatGroupFile.setId(result.getVal(i, 0));
            chatGroupFile.setFile_sid(result.getVal(i, 1));
            chatGroupFile.setFile_id(result.getVal(i, 2));
            chatGroupFile.setFile_name(result.getVal(i, 3));
            chatGroupFile.setFile_size(result.getVal(i, 4));
            chatGroupFile.setFile_type(result.getVal(i, 5));
            chatGroupFile.setFile_md5(result.getVal(i, 6));
            chatGroupFile.setUser_sid(result.getVal(i, 7));
            chatGroupFile.setUser_dcode(result.getVal(i, 8));
            chatGroupFile.setUser_dname(result.getVal(i, 9));
            chatGroupFile.setUser_id(result.getVal(i, 10));
            chatGroupFile.setUser_code(result.getVal(i, 11));
            chatGroupFile.setUser_name(result.getVal(i, 12));
            chatGroupFile.setCtime(DateTime.parseDate(result.getVal(i, 13)));
            list.add(chatGroupFile);
        }
        return list;
    }

    /**
     * 下载群组文件成功
     *
     * @param AsyncProcess 执行类
     * @param groupfileid 群组文件id
     * @return 执行结果
     */
    public static HashMap<String, String> downloadGroupFileSuccess(AsyncProcess AsyncProcess, String groupfileid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("groupfile_id", groupfileid);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_DOWNLOADGROUPFILE, data, true);
    }

    /**
     * 删除组云文件
     *
     * @param AsyncProcess 执行类
     * @param groupid   组id
     * @param waitid    云文件 id
     * @param cloudid   原云文件id
     * @return 执行结果
     */
    public static HashMap<String, String> deleteGroupFile(AsyncProcess AsyncProcess, String groupid, String waitid, String cloudid) {
        // The command takes a positional array in the order group id, wait id, original cloud id.
        String[] strings = {groupid, waitid, cloudid};
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_DELGROUPFILE, strings, true);
    }

    /**
     * 获取群组历史聊天纪录
     *
     * @param AsyncProcess 执行类
     * @param groupid   组id
     * @return 返回纪录
     */
    public static List<File_ChatGroup_MessageRecord> loadGroupChatHistory(AsyncProcess AsyncProcess, String groupid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("group_id", groupid);
        // Unlike the other group loads, a failed history query returns null without posting any
        // message code.
        MoaResult result = SharedLibHelper.loadDataByCmd(AsyncProcess.connectServer(), "oa_loadGroupMsgHis", SharedLib.CMD_MOA_GRP_LOADDATA, data, true);
        if (result == null) {
            return null;
        }
        List<File_ChatGroup_MessageRecord> records = new ArrayList<>();
        int rows = result.getRow();
        for (int i = 0; i < rows; i++) {
            File_ChatGroup_MessageRecord record = new File_ChatGroup_MessageRecord();
            // Columns: 0 message id, 1 to 6 the sender's sid, dcode, dname, id, code and name, 7
            // raw message, 8 date, 9 flag, 10 need-load flag. Column 7 is read last, after the
            // flags are set, and its parser is chosen by getFlag().
            record.setMsg_id(result.getVal(i, 0));
            record.setUser_sid(result.getVal(i, 1));
            record.setUser_dcode(result.getVal(i, 2));
            record.setUser_dname(result.getVal(i, 3));
            record.setUser_id(result.getVal(i, 4));
            record.setUser_code(result.getVal(i, 5));
            record.setUser_name(result.getVal(i, 6));
            record.setTime(DateTime.parseDate(result.getVal(i, 8)));
            record.setIntFlag(result.getValInt(i, 9, 0));
            record.setNeedLoadFlag(result.getValInt(i, 10, 0));
            // The group id comes from the argument rather than a column, and every record is given
            // sync value 1.
            record.setGroup_id(groupid);
            record.setSync(1);
            // GROUP records are parsed with chatGroupMsgParse. Every other flag uses chatMsgParse,
            // the same parser as one-to-one chat.
            switch (record.getFlag()) {
                case GROUP:
                    record.setMsg(DataFormater.chatGroupMsgParse(result.getVal(i, 7)));
                    break;
                default:
                    record.setMsg(DataFormater.chatMsgParse(result.getVal(i, 7)));
            }
            records.add(record);
        }
        return records;
    }

    /**
     * 获取消息详情
     *
     * @param AsyncProcess 执行类
     * @param msgId     消息id
     * @return 结果
     */
    public static HashMap<String, String> getGroupMsgDetail(AsyncProcess AsyncProcess, String msgId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("msgid", msgId);
        return SharedLibHelper.doCommand(AsyncProcess.connectServer(), SharedLib.CMD_MOA_GRP_GETCHATMSG, data, true);
    }

    /**
     * 下载云文件
     *
     * @param context     上下文
     * @param inOutBoxCloudFile    要下载的文件
     * @param listener 下载完成时接口
     */
    public static void downloadInOutBoxCloudFile(Context context, final InOutFile inOutBoxCloudFile, final DownloadFileListener listener) {
        // For file type 1, the method shows an is_dir reminder dialog and returns. Nothing is
        // downloaded and the listener is not called.
        if (inOutBoxCloudFile.getFile_type() == 1) {
            new AlertDialog.Builder(context).setTitle(R.string.remind).setMessage(R.string.is_dir).setPositiveButton(R.string.ok, null)
                    .create().show();
            return;
        }
        // The context is cast to Activity for DownLoadHelper, so it must be an Activity whenever a
        // download starts. The cast is not reached for type 1 files or for unknown box types.
        switch (inOutBoxCloudFile.getType()) {
            case OUTBOX:
            case CLOUD_DISK:
                // Outbox and cloud disk entries are loaded without a file server id, so -1 fills
                // that place in the FTP parameters. No listener is called for them.
                DownLoadHelper helper2 = new DownLoadHelper((Activity) context, DownLoadHelper.DownType.FTP,
                        DownLoadHelper.makeFTPParams(inOutBoxCloudFile.getFile_id(), "-1"), inOutBoxCloudFile.getFile_name(), "");
                // Both branches set the same three flags: setIsOpenFile true, setIsDownForever
                // false and setIsReqPer true.
                helper2.setIsOpenFile(true);
                helper2.setIsDownForever(false);
                helper2.setIsReqPer(true);
                helper2.start();
                break;
            case INBOX:
                // Inbox files use their stored file server id and an anonymous subclass that
                // overrides handle(), so the listener fires only for inbox downloads.
                DownLoadHelper helper = new DownLoadHelper((Activity) context, DownLoadHelper.DownType.FTP,
                        DownLoadHelper.makeFTPParams(inOutBoxCloudFile.getFile_id(), inOutBoxCloudFile.getFile_server_id()),
                        inOutBoxCloudFile.getFile_name(), "") {
                    @Override
                    public boolean handle(Context context, Message msg) {
                        // super.handle runs first, so the helper finishes its own handling before
                        // the listener is called. Its return value is passed back unchanged, and a
                        // null listener is allowed.
                        boolean result = super.handle(context, msg);
                        // 下载成功
                        if (msg.what == 255) {
                            if (listener != null)
                                listener.onSuccess(inOutBoxCloudFile);
                        }
                        return result;
                    }
                };
                helper.setIsOpenFile(true);
                helper.setIsDownForever(false);
                helper.setIsReqPer(true);
                helper.start();
                break;
            // Any other box type shows a short R.string.unknow_do toast and starts no download.
            default:
                Toast.makeText(context, R.string.unknow_do, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the user's cloud disk entries and tags each row CLOUD_DISK. Columns: 0 cloud id, 1
     * file id, 2 date string, 3 name, 4 size, 5 MD5, 6 file type. A null result means the query
     * failed.
     */
    public static List<InOutFile> loadCloudDisk(AsyncProcess AsyncProcess) {
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        // This query takes the user under the keys div and uid, not division and user_id as the
        // inbox and outbox queries do.
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "div");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "uid");
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_loadUserCloud", hashMap, true);
        if (result != null) {
            List<InOutFile> inOutFiles = new ArrayList<>();
            for (int i = 0; i < result.getRow(); i++) {
                InOutFile inOutBoxCloudFile = new InOutFile();
                inOutBoxCloudFile.setType(InOutFile.BoxType.CLOUD_DISK);
                inOutBoxCloudFile.setCloud_id(result.getVal(i, 0));
                inOutBoxCloudFile.setFile_id(result.getVal(i, 1));
                // The parsed Date is turned into whole seconds by integer division of its
                // milliseconds; for example, 12,345 ms becomes 12.
                inOutBoxCloudFile.setTime(DateTime.parseDate(result.getVal(i, 2)).getTime() / 1000);
                inOutBoxCloudFile.setFile_name(result.getVal(i, 3));
                inOutBoxCloudFile.setFile_size(Long.parseLong(result.getVal(i, 4)));
                inOutBoxCloudFile.setFile_md5(result.getVal(i, 5));
                inOutBoxCloudFile.setFile_type(result.getValInt(i, 6, 0));
                inOutFiles.add(inOutBoxCloudFile);
            }
            return inOutFiles;
        } else
            return null;
    }

    /**
     * Adds file fid to the user's cloud disk. Returns the first cell of the first row as an int,
     * with -1 given to getValInt as the default; a failed query also returns -1.
     */
    public static int addCloudFile(AsyncProcess AsyncProcess, String fid) {
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_id, "uid");
        hashMap = SharedLibHelper.putUserInfoByType(hashMap, SharedLibHelper.UserInfoType.User_Div, "div");
        hashMap.put("fid", fid);
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_addUserCloud", hashMap, true);
        if (result != null) {
            return result.getValInt(0, 0, -1);
        } else {
            return -1;
        }
    }

    /**
     * Removes cloud entry ucid, the cloud id read from column 0 in loadCloudDisk. Returns the
     * first cell as an int, or -1 when the query fails.
     */
    public static int deleteCloudFile(AsyncProcess AsyncProcess, String ucid) {
        HashMap<String, String> hashMap = SharedLibHelper.putDefaultDBInfo(null);
        hashMap.put("ucid", ucid);
        MoaResult result = SharedLibHelper.loadData(AsyncProcess.connectServer(), "ftp_delUserCloud", hashMap, true);
        if (result != null) {
            return result.getValInt(0, 0, -1);
        }
        return -1;
    }
}
