/*
 * Holds the IM server base addresses and the endpoint URLs built from them. The HTTP and WebSocket
 * bases start with fixed defaults, and a static block then overwrites them with host and port
 * values read through DBUtils. The endpoint constants are final Strings built at class
 * initialisation, so they stay fixed even if BaseUrl is reassigned later.
 */
package cn.belsavan.server_im.utils;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;

public class IMUrlAddress {
    //Url Base
    public static String BaseUrl = "http://10.1.6.47:9100";
    public static String BaseUrl_ws = "ws://10.1.6.47:9200/im";

    static {
        // Static initialisers run in source order, so this block runs after the defaults and
        // before the endpoint constants, which are therefore built only from the database values.
        DBUtils dbUtils = new DBUtils();
        // The host lookup must yield a String and the port an Integer; a null port throws on
        // unboxing, and then this class fails to initialise and none of its constants can be used.
        BaseUrl = "http://" + (String) dbUtils.selectGradle("server_ip_im") + ":" + ((Integer) dbUtils.selectGradle("server_port_im")).intValue();
        // The socket base uses its own host and port keys and adds the /im path.
        BaseUrl_ws = "http://" + (String) dbUtils.selectGradle("server_ip_imws") + ":" + ((Integer) dbUtils.selectGradle("server_port_imws")).intValue() + "/im";
    }

    //app注册
    public final static String IM_REGISTER_POST = BaseUrl + "/register";
    //app登录
    public final static String IM_LOGIN_POST = BaseUrl + "/loginByOldOAToken";
    //刷新Token
    public final static String IM_REFRESH_TOKEN_PUT = BaseUrl + "/refreshToken";
    //个人信息
    public final static String IM_USER_INFO_GET = BaseUrl + "/user/self";
    //好友列表
    public final static String IM_FRIEND_LIST_GET = BaseUrl + "/friend/list";
    //离线消息
    public final static String IM_LOAD_MESSAGE_GET = BaseUrl + "/message/private/loadMessage";
    //单聊历史消息
    public final static String IM_MESSAGE_HIS_POST = BaseUrl + "/message/private/history";
    //设置单聊消息已读
    public final static String IM_MESSAGE_READ_PUT = BaseUrl + "/message/private/readed";
    //发送单聊信息
    public final static String IM_MESSAGE_SEND_POST = BaseUrl + "/message/private/send";
    //单聊信息查询
    public final static String IM_MESSAGE_RECORD_POST = BaseUrl + "/message/private/history";
    //单聊信息已读状态
    public final static String IM_MESSAGE_READ_GET = BaseUrl + "/message/private/maxReadedId";

    //群组离线消息
    public final static String IM_LOAD_GROUP_MESSAGE_GET = BaseUrl + "/message/group/loadMessage";
    //群组列表
    public final static String IM_GROUP_LIST_GET = BaseUrl + "/group/list";
    //查询群组用户
    public final static String IM_GROUP_USER_GET = BaseUrl + "/group/members";
    //群聊消息设置已读
    public final static String IM_GROUP_MESSAGE_READ_PUT = BaseUrl + "/message/group/readed";
    //群聊消息发送
    public final static String IM_GROUP_MESSAGE_SEND_POST = BaseUrl + "/message/group/send";
    //群聊消息历史查询
    public final static String IM_GROUP_MESSAGE_RECORD_POST = BaseUrl + "/message/group/history";
    //群组消息已读未读列表详情
    public final static String IM_GROUP_MESSAGE_READ_RECORD_GET = BaseUrl + "/message/group/loadReadAndUnreadMember";
    //群组创建
    public final static String IM_GROUP_CREATE_POST = BaseUrl + "/group/create";
    //群组退出
    public final static String IM_GROUP_QUIT_GET = BaseUrl + "/group/quit";
    //群组解散
    public final static String IM_GROUP_DELETE_GET = BaseUrl + "/group/delete";
    //群组变更
    public final static String IM_GROUP_CHANGE_PUT = BaseUrl + "/group/modify";
    //消息转发信息
    public final static String IM_FORWARD_GET = BaseUrl + "/message/forward/find";
    //文件下载
    public final static String IM_DOWNLOAD = BaseUrl + "/file/download/innerDownload";
    //文件上传
    public final static String IM_UPLOAD = BaseUrl + "/file/upload/part";
    //文件上传合并
    public final static String IM_UPLOAD_MERGE = BaseUrl + "/file/upload/merge";
    //文件管理列表
    public final static String IM_FILE_MANAGER_POST = BaseUrl + "/file/manage/table";
}
