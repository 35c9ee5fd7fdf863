/*
 * Builds every server endpoint URL used here as a static constant by appending a fixed path to one
 * base URL. The base is read from DBUtils once, when the class is first initialised. All constants
 * therefore share one host and port, and later changes to those stored settings are not seen while
 * the class stays loaded. Paths come in parallel families under zb/budget/item, zb/budget/cbj and
 * zb/budget/jrzj, covering lists, audit track, save, audit, recall, delete and back nodes.
 */
package cn.belsavan.capital.utils;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;

public class CapitalAddress {
    /**
     * This starting value is replaced by the static block below before any constant reads BaseUrl,
     * because static initialisers run in source order.
     */
    private static String BaseUrl ="http://10.1.5.167:8046/";

    static {
        DBUtils utils = new DBUtils();
        // The port lookup is cast to Integer and unboxed, so a null there throws during class
        // initialisation and no constant in this class becomes usable. A null host string is
        // appended as the text null.
        BaseUrl = "http://" + ((String) utils.selectGradle("server_ip_lszb")) +
                ":" + ((Integer) utils.selectGradle("server_port_lszb")).intValue() + "/";
    }

    /**
     * Declared after the static block, so this constant and every later one use the base read from
     * DBUtils.
     */
    public static final String DEF_YEAR = BaseUrl + "sysYear/list";

    public static final String LOGIN = BaseUrl + "login";

    public static final String MENU = BaseUrl + "menu/phoneRouter";

    //项目资金 列表
    public static final String LIST_XMZJ_AUDIT = BaseUrl + "zb/budget/item/getAuditList";
    /**
     * Each list family repeats the same path suffixes, so a new family needs the whole set under
     * its own path segment.
     */
    public static final String LIST_XMZJ_BACK = BaseUrl + "zb/budget/item/getBackList";
    public static final String LIST_XMZJ_CAN_BE_CANCEL = BaseUrl + "zb/budget/item/getCanBeCancel";
    public static final String LIST_XMZJ_DELETES = BaseUrl + "zb/budget/item/getDeletes";
    public static final String LIST_XMZJ_SEARCH = BaseUrl + "zb/budget/item/loadDoneWorker";

    //成本金 列表
    public static final String LIST_CBJ_AUDIT = BaseUrl + "zb/budget/cbj/getAuditList";
    public static final String LIST_CBJ_BACK = BaseUrl + "zb/budget/cbj/getBackList";
    public static final String LIST_CBJ_CAN_BE_CANCEL = BaseUrl + "zb/budget/cbj/getCanBeCancel";
    public static final String LIST_CBJ_DELETES = BaseUrl + "zb/budget/cbj/getDeletes";
    public static final String LIST_CBJ_SEARCH = BaseUrl + "zb/budget/cbj/loadDoneWorker";
    /**
     * Only the cbj family has a receive list, and it also has the accept action on doReceive
     * below.
     */
    public static final String LIST_CBJ_RECEIVE = BaseUrl + "zb/budget/cbj/getReceiveList";

    //基建 列表
    public static final String LIST_JRZJ_AUDIT = BaseUrl + "zb/budget/jrzj/getAuditList";
    public static final String LIST_JRZJ_BACK = BaseUrl + "zb/budget/jrzj/getBackList";
    public static final String LIST_JRZJ_CAN_BE_CANCEL = BaseUrl + "zb/budget/jrzj/getCanBeCancel";
    public static final String LIST_JRZJ_DELETES = BaseUrl + "zb/budget/jrzj/getDeletes";
    public static final String LIST_JRZJ_SEARCH = BaseUrl + "zb/budget/jrzj/loadDoneWorker";

    //资金流程
    public static final String PROCESS_XMZJ_HISTORY = BaseUrl + "zb/budget/item/selectAuditTrack";
    public static final String PROCESS_CBJ_HISTORY = BaseUrl + "zb/budget/cbj/selectAuditTrack";
    public static final String PROCESS_JRZJ_HISTORY = BaseUrl + "zb/budget/jrzj/selectAuditTrack";

    //资金保存
    public static final String OPT_XMZJ_SAVE = BaseUrl + "zb/budget/item/saveOrUpdate";
    public static final String OPT_CBJ_SAVE = BaseUrl + "zb/budget/cbj/saveOrUpdate";
    public static final String OPT_JRZJ_SAVE = BaseUrl + "zb/budget/jrzj/saveOrUpdate";

    //资金审核
    public static final String OPT_XMZJ_AUDIT = BaseUrl + "zb/budget/item/doAudit";
    public static final String OPT_CBJ_AUDIT = BaseUrl + "zb/budget/cbj/doAudit";
    public static final String OPT_JRZJ_AUDIT = BaseUrl + "zb/budget/jrzj/doAudit";

    //资金撤回
    public static final String OPT_XMZJ_RECALL = BaseUrl + "zb/budget/item/doRecall";
    public static final String OPT_CBJ_RECALL = BaseUrl + "zb/budget/cbj/doRecall";
    public static final String OPT_JRZJ_RECALL = BaseUrl + "zb/budget/jrzj/doRecall";

    //资金删除
    public static final String OPT_XMZJ_DELETE = BaseUrl + "zb/budget/item/delete";
    public static final String OPT_CBJ_DELETE = BaseUrl + "zb/budget/cbj/delete";
    public static final String OPT_JRZJ_DELETE = BaseUrl + "zb/budget/jrzj/delete";

    //资金退回节点
    public static final String OPT_XMZJ_BACK_NODE = BaseUrl + "zb/budget/item/getBackNodes";
    public static final String OPT_CBJ_BACK_NODE = BaseUrl + "zb/budget/cbj/getBackNodes";
    public static final String OPT_JRZJ_BACK_NODE = BaseUrl + "zb/budget/jrzj/getBackNodes";

    //接受
    public static final String OPT_CBJ_ACCEPT = BaseUrl + "zb/budget/cbj/doReceive";
    
    
    /**
     * 文件下载
     */
    public static final String FILE_DOWN = BaseUrl +"file/download";
    
    
    /**
     * 科目列表
     */
    public static final String ELE_LIST = BaseUrl+ "ythSearch/elementTree";
    
}
