/*
 * Builds the server endpoint URLs as static strings, each computed once when the class is first
 * loaded. A static block reads host and port settings through DBUtils and rebuilds the two base
 * addresses, BaseUrl and BaseUrl_PT. Every endpoint constant then appends a path to one of them.
 * Java runs static initializers in textual order, so the block must stay above every constant that
 * reads a base address.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;

public class UrlAddress {
    /**
     * The static block replaces this before any constant reads it, so editing this literal alone
     * changes no endpoint.
     */
    public static String BaseUrl = "http://10.1.6.41:8080/mboApi/";

    static {
        // A static block may assign a field declared later in the class, though it may not read
        // that field by simple name.
        BaseUrl_PT = "http://10.1.6.47:8048/mboApi/";
        DBUtils utils = new DBUtils();
        BaseUrl = "http://" + (String) utils.selectGradle("server_ip") + ":" + ((Integer) utils.selectGradle("server_port")).intValue() + "/mboApi/";
        // Built from separate _pt keys, so BaseUrl_PT can name a different host and port than
        // BaseUrl.
        BaseUrl_PT = "http://" + (String) utils.selectGradle("server_ip_pt") + ":" + ((Integer) utils.selectGradle("server_port_pt")).intValue() + "/mboApi/";
    }

    /**
     * Concatenated once at class load. Reassigning the public BaseUrl later leaves this and the
     * other BaseUrl constants on the old address.
     */
    public static final String OA_ORG_LIST = BaseUrl + "getOrgList";//OA登录获取单位信息
    public static final String OA_DEPT_LIST = BaseUrl + "getCurUserDeptList";//OA登录获取部门信息
    public static final String OA_LOGIN = BaseUrl + "login";//OA登录
    public static final String OA_LOGIN_AUTO = BaseUrl + "autoLogin";//OA自动登录
    /**
     * Appends to BaseUrl, not BaseUrl_PT, so it targets the BaseUrl server despite the PT in its
     * name.
     */
    public static final String OA_LOGIN_AUTO_PT = BaseUrl + "loginByWWPT";//OA自动登录
    public static final String OA_LOGOUT = BaseUrl + "logOut";//OA退出登录
    public static final String OA_CHANGE_PWD = BaseUrl + "updateUserPwd";//OA修改密码
    public static final String OA_QR_LOGIN = BaseUrl + "ewmLoginPC";//扫码登录PC
    public static final String OA_QR_LOGIN_READY = BaseUrl + "ewmHasUsed";//二维码取消/登录

    public static final String OA_QR_QD_INFO = BaseUrl + "getQDInfoById";  //获取签到签退信息
    public static final String OA_QR_DO_QD = BaseUrl + "signInQD";//签到签退

    public static final String OA_BIND = BaseUrl + "bind";//申请绑定
    public static final String OA_BIND_LIST = BaseUrl + "auditBindList";//绑定审核列表查询
    public static final String OA_BIND_DO = BaseUrl + "auditBind";//绑定申请处理
    public static final String OA_BIND_USER_LIST = BaseUrl + "getUserBindList";//已经绑定手机列表
    public static final String OA_BIND_USER_LAST_LOGIN = BaseUrl + "getUserLastLoginList";//最近登录列表

    public static final String OA_DB_PROC = BaseUrl + "execProc";//移动OA 存储过程
    public static final String OA_DB_FUNC = BaseUrl + "execFunc";//移动OA 函数

    public static final String OA_FILE_DOWNLOAD_CHECK = BaseUrl + "checkFiles";
    public static final String OA_FILE_DOWNLOAD = BaseUrl + "downloadFile";

    public static final String OA_FILE_DOWNLOAD_CHECK_HIS = BaseUrl + "checkHistoryFiles";
    public static final String OA_FILE_DOWNLOAD_HIS = BaseUrl + "downloadHistoryFile";

    public static final String OA_FILE_UPLOAD = BaseUrl + "uploadFile";
    public static final String OA_FILE_REPLACE_BOOKMARK = BaseUrl + "replaceDoc";

    public static final String OA_REPORT_MORE = BaseUrl + "moreReportByUserId";//更多报表

    public static final String OA_VERSION_LAST = BaseUrl + "getLastVersion";//最后一个版本
    public static final String OA_VERSION_LIST = BaseUrl + "getVersionList";//版本列表

    public static final String OA_HEART_BEAT = BaseUrl + "heartBeat";//发送心跳包
    public static final String OA_LOG_UPLOAD = BaseUrl + "uploadLog";//上传日志

    //请假的接口
    public static final String VACATION_IMG_DOWN = BaseUrl + "drawTravelImg";//请假申请图片预览下载
    public static final String VACATION_NEXT_NODE = BaseUrl + "procedureLoadNextNodes";//后续节点列表
    public static final String VACATION_INPUT = BaseUrl + "travelOrVacationInput";//请假申请上传
    public static final String VACATION_PATCH = BaseUrl + "travelOrVacationPatch";//销假/出差补报
    public static final String VACATION_TSH = BaseUrl + "getTshContent";//获取请假内容
    public static final String VACATION_BBB = BaseUrl + "getBbbFileId";//获取请假补报单
    public static final String VACATION_SAVE_OPINION = BaseUrl + "addTravelOpinion";//保存审核意见

    //考勤
    public static final String ATTENDANCE_GET_RULEGROUP=BaseUrl+"getDkRules";//获取考勤规则组
    public static final String ATTENDANCE_CLOCKIN_CHECK=BaseUrl+"dkCheck";//考勤检查
    public static final String ATTENDANCE_CLOCKIN=BaseUrl+"kqDk";//考勤打卡
    public static final String ATTENDANCE_CLOCKIN_DETAIL=BaseUrl+"getDkDetail";//获取从开始时间到结束时间的打卡历史
    public static final String ATTENDANCE_CLOCKIN_STATISTIC=BaseUrl+"getDkCount";//获取从开始时间到结束时间的迟到早退次数以及月打卡天数

    //通用存储过程和函数的接口
    public static final String YW_PROC = BaseUrl + "ywExecProc";//存储过程
    public static final String YW_FUNC = BaseUrl + "ywExecFunc";//函数

    //单据地址
    public static final String DOC_VACATION = BaseUrl.replace("/mboApi", "") + "doc/vacation/vacation.htm";
    public static final String DOC_TRAVEL = BaseUrl.replace("/mboApi", "") + "doc/travel/travel.htm";

    //日程的接口
    public static final String SCHED_EDIT=BaseUrl+"addOrEditSchedule";//编辑或者新增
    public static final String SCHED_CHANGE_STATUS=BaseUrl+"changeScheduleStatus";//改变状态
    public static final String SCHED_DEL=BaseUrl+"changeScheduleBdel";//删除
    public static final String SCHED_GET_SINGEL=BaseUrl+"getSingleSchedule";//获取单条数据
    public static final String SCHED_GET=BaseUrl+"getScheduleByPeriod";//按时间段获取

    //平台 OA
   public static String BaseUrl_PT;

    /**
     * Reads BaseUrl_PT as set from the _pt keys, so the PT_ endpoints use that host and port.
     */
    public static final String PT_BIND = BaseUrl_PT + "bind";//申请绑定
    public static final String PT_BIND_LIST = BaseUrl_PT + "auditBindList";//绑定审核列表查询
    public static final String PT_BIND_DO = BaseUrl_PT + "auditBind";//绑定申请处理
    public static final String PT_BIND_USER_LIST = BaseUrl_PT + "getUserBindList";//已经绑定手机列表
    public static final String PT_BIND_USER_LAST_LOGIN = BaseUrl_PT + "getUserLastLoginList";//最近登录列表

    public static final String PT_LOGIN = BaseUrl_PT + "login";//OA登录
    public static final String PT_LOGIN_AUTO = BaseUrl_PT + "autoLogin";//OA自动登录
    public static final String PT_USER_RELATION = BaseUrl_PT + "getUserRelation";//获取OA绑定的关系
    public static final String PT_CHANGE_PWD = BaseUrl_PT + "updateUserPwd";//OA修改密码

    public static final String PT_QR_LOGIN_READY = BaseUrl_PT + "ewmHasUsed";//二维码登录/取消登录
    public static final String PT_QR_LOGIN = BaseUrl_PT + "ewmLoginPC";//扫码登录PC


}
