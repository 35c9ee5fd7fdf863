/*
 * Builds parameter maps for server-side database procedures and functions and turns their results
 * into entity lists or config strings. Most list loaders run on a caller's AsyOkHttpThread: each
 * starts from SharedLibHelper.putDefaultDBInfo(null), adds pkg_name PKG_CHAT and its own inputs,
 * and calls HttpDBHelper.loadOracleProc. They return null when checkOaResult fails or
 * checkRowAndCursor gives null. sendMessage and sendReadMsg start their own AsyOkHttpThread, post
 * what code 253 to the handler on success, and turn the handled code into a listener call. The
 * four config readers call GETCONFD with a plain HashMap, a chat_config key, a default and the
 * user's organization id.
 */
package cn.belsavan.im.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.im.entity.IM_Message;
import cn.belsavan.im.entity.IM_Read;
import cn.belsavan.im.entity.IM_User;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.SharedLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群聊相关网络请求
 */

public class IMNetHelper {

    /**
     * 获得当前用户所在的组list
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @param handler       回调
     * @return 组列表
     * @throws Exception 捕获异常
     */
    public static List<IM_Group> getGroup(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler) throws Exception {
        HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
        //请求参数入key
        map.put("pkg_name", "PKG_CHAT");
        map.put("in_user_id", OANetHelper.getUserID());
        // Groups are looked up for the logged-in user id from OANetHelper, not for a passed-in
        // user.
        List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "LOADUSERGROUP", map);

        // The caller's handler goes to both result checks. A failed check or null rows returns
        // null, which callers must tell apart from an empty list.
        if (OANetHelper.checkOaResult(handler, procResult)) {
            Object[] rows = OANetHelper.checkRowAndCursor(handler, procResult, IM_Group.class, true);
            if (null == rows) {
                return null;
            }
            //处理结果List,Object强转为List<IM_Group>
            List<IM_Group> imGroup = new ArrayList<>();
            // Only IM_Group rows are kept. Rows of other classes and null rows fail instanceof and
            // are dropped, so the list can be shorter than rows, or empty.
            for (Object row : rows) {
                if (row instanceof IM_Group) {
                    IM_Group entity = (IM_Group) row;
                    imGroup.add(entity);
                }
            }
            return imGroup;
        }
        return null;
    }

    /**
     * 获得群聊中成员
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @param handler       回调
     * @param groupId       群id
     * @return 成员列表
     * @throws Exception 捕获异常
     */
    public static List<IM_User> getGroupUser(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler, String groupId) throws Exception {
        HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
        //请求参数入key
        map.put("pkg_name", "PKG_CHAT");
        // Unlike getGroup, membership is looked up by group id alone, without the user id.
        map.put("in_cg_id", groupId);
        List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "LOADGROUPUSER", map);
        if (OANetHelper.checkOaResult(handler, procResult)) {
            Object[] rows = OANetHelper.checkRowAndCursor(handler, procResult, IM_User.class, true);
            if (null == rows) {
                return null;
            }
            //处理结果List,Object强转为List<IM_User>
            List<IM_User> imGroup = new ArrayList<>();
            // Same filtering as getGroup: rows that are not IM_User, including nulls, are skipped.
            for (Object row : rows) {
                if (row instanceof IM_User) {
                    IM_User entity = (IM_User) row;
                    imGroup.add(entity);
                }
            }
            return imGroup;
        }
        return null;
    }

    /**
     * 获得群聊消息
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @param handler       回调
     * @param groupId       群id
     * @param msgId         消息id
     * @return 消息列表
     * @throws Exception 捕获异常
     */
    public static List<IM_Message> getGroupMsg(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler, String groupId, int msgId) throws Exception {
        HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
        //请求参数入key
        map.put("pkg_name", "PKG_CHAT");
        map.put("in_cg_id", groupId);
        map.put("in_user_id", OANetHelper.getUserID());
        // Fixed page size of 30. msgId is sent as decimal text, so 120 becomes "120".
        map.put("in_page_size", "30");
        map.put("in_msg_id", String.valueOf(msgId));
        List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "LOADUSERGROUPMSG", map);
        if (OANetHelper.checkOaResult(handler, procResult)) {
            Object[] rows = OANetHelper.checkRowAndCursor(handler, procResult, IM_Message.class, true);
            if (null == rows) {
                return null;
            }
            //处理结果List,Object强转为Bean
            List<IM_Message> msgList = new ArrayList<>();
            for (Object row : rows) {
                if (row instanceof IM_Message) {
                    IM_Message entity = (IM_Message) row;
                    msgList.add(entity);
                }
            }
            return msgList;
        }
        return null;
    }

    /**
     * 发送信息给后台
     *
     * @param activity 当前activity
     * @param message  消息内容
     */
    public static void sendMessage(Activity activity, final IM_Message message, final OANetHelper.DoOptListener listener) {
        // The call only builds and starts the thread and then returns; the outcome reaches the
        // caller only through listener.
        new AsyOkHttpThread(activity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler) throws Exception {
                HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
                //请求参数入key
                map.put("pkg_name", "PKG_CHAT");
                map.put("in_cg_id", message.getCg_id());
                map.put("in_user_id", OANetHelper.getUserID());
                map.put("in_msg", message.getText());
                map.put("in_msg_type", String.valueOf(message.getMsg_type()));
                // A null file id is sent as an empty string, so the key is always present in the
                // map.
                map.put("in_file_id", message.getFile_id() == null ? "" : message.getFile_id());
                List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "ADDGROUPMSG", map);
                if (OANetHelper.checkOaResult(handler, procResult)) {
                    //253:请求成功
                    handler.sendEmptyMessage(253);
                }

            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result;
                // Codes 249–252 and 254 call onFailed and fall through to default, which returns
                // false. Only 253 returns true and calls onSuccess, and any other code returns
                // false with no listener call.
                switch (msg.what) {
                    case 253:
                        result = true;
                        listener.onSuccess();
                        break;
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        listener.onFailed();
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }).start();
    }

    /**
     * 消息已读
     *
     * @param activity 当前activity
     * @param message  消息内容
     */
    public static void sendReadMsg(Activity activity, final IM_Message message, final OANetHelper.DoOptListener listener) {
        new AsyOkHttpThread(activity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler) throws Exception {
                HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
                //请求参数入key
                map.put("pkg_name", "PKG_CHAT");
                map.put("in_cg_id", message.getCg_id());
                map.put("in_user_id", OANetHelper.getUserID());
                // Sends the message's getMsgId as the read message, together with its group id and
                // the current user id.
                map.put("in_cgm_id", message.getMsgId());
                List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "USERREADGROUPMSG", map);
                if (OANetHelper.checkOaResult(handler, procResult)) {
                    //253:请求成功
                    handler.sendEmptyMessage(253);
                }

            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result;
                // Unlike sendMessage, every code other than 253 calls onFailed, so the listener
                // hears a failure for any non-success message handled here.
                if (253 == msg.what) {
                    result = true;
                    listener.onSuccess();
                } else {
                    result = false;
                    listener.onFailed();
                }
                return result;
            }
        }).start();
    }

    /**
     * 获得聊天历史消息
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @param handler       回调
     * @param cg_id         群id
     * @return 消息列表
     * @throws Exception 捕获异常
     */
    public static List<IM_Message> getGroupMsgHis(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler, String cg_id) throws Exception {
        HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
        //请求参数入key
        map.put("pkg_name", "PKG_CHAT");
        map.put("in_cg_id", cg_id);
        // Only page 1 with a size of 2000 is asked for, and in_wsql and in_osql are sent as empty
        // strings.
        map.put("in_page_size", "2000");
        map.put("in_page_num", "1");
        map.put("in_wsql", "");
        map.put("in_osql", "");
        List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "LOADGROUPMSGHIS", map);
        if (OANetHelper.checkOaResult(handler, procResult)) {
            Object[] rows = OANetHelper.checkRowAndCursor(handler, procResult, IM_Message.class, true);
            if (null == rows) {
                return null;
            }
            //处理结果List,Object强转为List<IM_Message>
            List<IM_Message> msgList = new ArrayList<>();
            // Same instanceof filtering as the other loaders; non-IM_Message and null rows are
            // dropped.
            for (Object row : rows) {
                if (row instanceof IM_Message) {
                    IM_Message entity = (IM_Message) row;
                    msgList.add(entity);
                }
            }
            return msgList;
        }
        return null;
    }

    /**
     * 获得消息已读成员
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @param handler       回调
     * @param cgm_id        消息id
     * @return 已读成员列表
     * @throws Exception 捕获异常
     */
    public static List<IM_Read> getMsgRead(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler, String cgm_id) throws Exception {
        HashMap<String, String> map = SharedLibHelper.putDefaultDBInfo(null);
        //请求参数入key
        map.put("pkg_name", "PKG_CHAT");
        // Sends the current user id along with the message id passed in.
        map.put("in_user_id", OANetHelper.getUserID());
        map.put("in_cgm_id", cgm_id);
        List<ProcResult> procResult = HttpDBHelper.loadOracleProc(threadContext, okHttp, "LOADGROUPMSGREAD", map);
        if (OANetHelper.checkOaResult(handler, procResult)) {
            Object[] rows = OANetHelper.checkRowAndCursor(handler, procResult, IM_Read.class, true);
            if (null == rows) {
                return null;
            }
            //处理结果List,Object强转为List<IM_Read>
            List<IM_Read> msgList = new ArrayList<>();
            // Keeps only IM_Read rows, so nulls and other classes never reach the caller.
            for (Object row : rows) {
                if (row instanceof IM_Read) {
                    IM_Read entity = (IM_Read) row;
                    msgList.add(entity);
                }
            }
            return msgList;
        }
        return null;
    }

    /**
     * 获得新消息,目前始终返回null
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @return null
     * @throws Exception 捕获异常
     */
    public static List<IM_Message> getGroupMsgNew(AsyOkHttpThread threadContext, OkHttpUtils okHttp, Handler handler, String cgm_id, int isRead) throws Exception {
        // Every argument is ignored, so callers get the same null they get from a failed load.
        return null;
    }

    /**
     * 获取发送文件至群的大小限制,未配置时返回"0"
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @return 结果string
     * @throws Exception 捕获异常
     */
    public static String checkUpSizeLimitSize(AsyOkHttpThread threadContext, OkHttpUtils okHttp) throws Exception {
        // Plain HashMap rather than the putDefaultDBInfo map used by the procedure calls; the
        // result comes back as a single string from loadOracleFun.
        HashMap<String, String> map = new HashMap<>();
        //请求参数入key
        map.put("pkg_name", "PKG_SYS");
        map.put("in_sc_k", "chat_config");
        map.put("in_k", "group_upload_file_size");
        // "200" is handed to GETCONFD as its default. This method falls back to "0" only when the
        // returned string is null or empty, and it never parses the number.
        map.put("in_def", "200");
        map.put("in_org_id", NetWorkStatic.getUserOrgId());
        String obj = HttpDBHelper.loadOracleFun(threadContext, okHttp, "GETCONFD", map);
        if (!TextUtils.isEmpty(obj)) {
            return obj;
        }
        return "0";
    }

    /**
     * 检查发送文件至群是否需要加密
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @return 结果bool
     * @throws Exception 捕获异常
     */
    public static boolean checkCrypto(AsyOkHttpThread threadContext, OkHttpUtils okHttp) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        //请求参数入key
        map.put("pkg_name", "PKG_SYS");
        map.put("in_sc_k", "chat_config");
        map.put("in_k", "group_file_upload_bcrypt");
        // "0" is the default given to the function for this key.
        map.put("in_def", "0");
        map.put("in_org_id", NetWorkStatic.getUserOrgId());
        String str = HttpDBHelper.loadOracleFun(threadContext, okHttp, "GETCONFD", map);
        //str为1需要加密
        if ("1".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 检查所允许上传至群的文件后缀
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @return 结果string
     * @throws Exception 捕获异常
     */
    public static String checkAllowType(AsyOkHttpThread threadContext, OkHttpUtils okHttp) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        //请求参数入key
        map.put("pkg_name", "PKG_SYS");
        map.put("in_sc_k", "chat_config");
        map.put("in_k", "group_file_allow_type");
        // "noLimit" is the default sent to the function, while a null or empty result becomes "".
        // Callers can therefore receive "", "noLimit" or a configured list.
        map.put("in_def", "noLimit");
        map.put("in_org_id", NetWorkStatic.getUserOrgId());
        String obj = HttpDBHelper.loadOracleFun(threadContext, okHttp, "GETCONFD", map);
        if (!TextUtils.isEmpty(obj)) {
            return obj;
        }
        return "";
    }

    /**
     * 检查所不允许上传至群的文件后缀
     *
     * @param threadContext 当前请求组件
     * @param okHttp        网络请求工具
     * @return 结果string
     * @throws Exception 捕获异常
     */
    public static String checkNotAllowType(AsyOkHttpThread threadContext, OkHttpUtils okHttp) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        //请求参数入key
        map.put("pkg_name", "PKG_SYS");
        map.put("in_sc_k", "chat_config");
        map.put("in_k", "group_file_dis_allow_type");
        // The default sent is a comma-separated suffix list without dots. As in checkAllowType, a
        // null or empty result becomes "".
        map.put("in_def", "html,java,class,bat,exe,sql");
        map.put("in_org_id", NetWorkStatic.getUserOrgId());
        String obj = HttpDBHelper.loadOracleFun(threadContext, okHttp, "GETCONFD", map);
        if (!TextUtils.isEmpty(obj)) {
            return obj;
        }
        return "";
    }

}
