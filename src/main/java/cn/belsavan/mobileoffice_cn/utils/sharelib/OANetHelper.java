/*
 * Builds parameter maps for stored procedures and functions in server-side packages, sends them
 * through HttpDBHelper on an AsyOkHttpThread worker, and turns the ordered ProcResult list into
 * entity lists, single cursors or plain strings. Errors go to the caller's Handler as Message
 * codes: 252 carries error text and 247 means no rows. Write operations signal success with 253,
 * and each callback's handleMessage maps that code to DoOptListener.onSuccess and every other code
 * to onFailed. Static state holds the cached workflow type lists and two switches (content
 * editing, history display), which getUserInfo fills and later list queries read. Most write
 * operations also record an audit entry through addOaLog.
 */
package cn.belsavan.mobileoffice_cn.utils.sharelib;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entity.ChooseNode;
import cn.belsavan.mobileoffice_cn.entity.NBYBInfoEntity;
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryInfoWorkType;
import cn.belsavan.mobileoffice_cn.entity.OAInfoWorkType;
import cn.belsavan.mobileoffice_cn.entity.OAPhrase;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.OATaskInfo;
import cn.belsavan.mobileoffice_cn.entity.OAUrge;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.entity.OAUserConfig;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.OAWFUser;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.OAWorkCtrl;
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.OSUtils;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultReplace;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class OANetHelper {

    //flow_code基本数类型
    public static final String SEND = "WOA_SEND";
    /**
     * Flow codes are matched by exact string against WorkType.getmName() in getWorkTypeByName and
     * getWorkTypeByNameHistory, so any change here must match the codes the server sends back.
     */
    public static final String ACCEPT = "WOA_ACCEPT";
    public static final String ASK = "WOA_ASK";
    public static final String CHECK = "WOA_CHECK";
    public static final String NOTE = "WOA_NOTE";

    //几个附加类型
    public static final String ZJZJ = "WOA_ZJZJ";
    public static final String IMPT = "WOA_IMPT";
    public static final String LIMIT = "WOA_LIMIT";

    //几个流程类型
    public static final String VACATION = "WOA_VACATION";
    public static final String TRAVEL = "WOA_TRAVEL";

    //操作按钮类型
    public static final String BTNTYPE_NEXT = "OPT_NEXT";
    public static final String BTNTYPE_YBWC = "OPT_YBWC";
    public static final String BTNTYPE_BACK = "OPT_BACK";
    /**
     * doOpt never sends OPT_END_OK or OPT_END_REJECT to the server; both are rewritten to OPT_END,
     * and only the default opinion text differs between them.
     */
    public static final String BTNTYPE_END_OK = "OPT_END_OK";
    public static final String BTNTYPE_END_REJECT = "OPT_END_REJECT";
    /**
     * OPT_END is the one operation whose success message doOpt holds back until the optional
     * follow-up notification has also been created.
     */
    public static final String BTNTYPE_END = "OPT_END";
    public static final String BTNTYPE_DELAY = "OPT_DELAY";
    public static final String BTNTYPE_SENDOTHERS = "OPT_OTHER";
    public static final String BTNTYPE_BLWC = "OPT_BLWC";
    public static final String BTNTYPE_HQ = "OPT_HQ";
    public static final String BTNTYPE_REPLY = "OPT_REPLY";
    public static final String BTNTYPE_HQWC = "OPT_HQWC";
    public static final String BTNTYPE_NBYB = "OPT_NBYB";
    public static final String BTNTYPE_YBQK = "OPT_YBQK";
    public static final String BTNTYPE_DEL = "OPT_DEL";



    //以下为历史流程定义
    public final static String History_SEND = "IOA_Send";
    /**
     * These three codes are the fixed switch cases in getHistoryWork; any other history code must
     * be found through getWorkTypeByNameHistory before it can be queried.
     */
    public final static String History_ACCEPT = "IOA_Accept";
    public final static String History_ASK = "IOA_Ask";


    /**
     * 服务器配置的流程类型列表
     */
    private static List<WorkType> gWorkTypes = new ArrayList<WorkType>();
    /**
     * Filled only by getInfoWorkType from the server's info flow rows, and appended to gWorkTypes
     * whenever that cache is rebuilt.
     */
    private static List<WorkType> gInfoWorkTypes = new ArrayList<WorkType>();
    /**
     * Lazy cache built by getHistoryWorkTypes; getHistoryInfoWorkType clears it so the next read
     * rebuilds it with fresh server types.
     */
    private static List<WorkType> gHistoryWorkTypes = new ArrayList<WorkType>();
    /**
     * Server-defined history types, each tagged with the fixed icon name jntz_ico and an empty
     * remark.
     */
    private static List<WorkType> gHistoryInfoWorkTypes = new ArrayList<WorkType>();


    //可编辑公文内容
    private static boolean EDIT_ABLE = false;
    /**
     * 查询历史流程权限
     */
    private static boolean SHOW_HISTORY = false;

    /**
     * The cache is rebuilt only when it is empty: four built-in types with flag 0, then every
     * server info type. The live static list is returned rather than a copy, so a caller that adds
     * or removes items changes what every later lookup sees.
     */
    public static List<WorkType> getWorkTypes() {
        if (gWorkTypes.isEmpty()) {
            WorkType worktype = new WorkType(SEND, "发文", "", "desk_send", 0, "");
            gWorkTypes.add(worktype);
            worktype = new WorkType(ACCEPT, "收文", "", "desk_accept", 0, "");
            gWorkTypes.add(worktype);
            worktype = new WorkType(ASK, "请示", "", "desk_internal", 0, "");
            gWorkTypes.add(worktype);
            worktype = new WorkType(CHECK, "督办", "", "desk_check", 0, "");
            gWorkTypes.add(worktype);
            // Server types go after the built-ins, so a server code equal to a built-in one is
            // never reached by the first-match scan in getWorkTypeByName.
            gWorkTypes.addAll(gInfoWorkTypes);
        }
        return gWorkTypes;
    }


    /**
     * Linear scan that returns the first type whose getmName equals flow_code, or null when none
     * matches. Because equals is called on flow_code, a null argument throws NullPointerException
     * instead of returning null.
     */
    public static WorkType getWorkTypeByName(String flow_code) {
        List<WorkType> mWorkTypes = getWorkTypes();
        WorkType type=null;
        for (int i = 0; i < mWorkTypes.size(); i++) {
             type = mWorkTypes.get(i);
            if (flow_code.equals(type.getmName())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Loads the organisation's info flow types from LOADFLOWINFO in PKG_INFO. On success it
     * replaces gInfoWorkTypes and empties gWorkTypes, so the next getWorkTypes call rebuilds the
     * combined list. Returns false, with both caches left unchanged, when the call fails or
     * returns zero rows; the handler has already received 252 or 247 by then.
     */
    private static boolean getInfoWorkType(AsyOkHttpThread lt, OkHttpUtils ou, Handler error) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_INFO");
        inParam.put("in_org_id", getOrgId());

        // Result layout relied on by the helpers below: index 0 is the return code (0 means
        // success), index 1 the error text, index 2 the row count and index 3 the row cursor.
        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADFLOWINFO", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAInfoWorkType.class, true);
            if (objArr == null) {
                return false;
            }
            List<OAInfoWorkType> list = new ArrayList<>();
            // The instanceof filter drops any element that getObjArr did not produce as
            // OAInfoWorkType, so the list may be shorter than the reported row count.
            for (Object cur : objArr) {
                if (cur instanceof OAInfoWorkType)
                    list.add((OAInfoWorkType) cur);
            }
            // Both caches are cleared only after a successful parse, so a failed refresh keeps the
            // previously loaded types.
            gInfoWorkTypes.clear();
            gWorkTypes.clear();
            for (OAInfoWorkType infoWorkType : list) {
                // Each row's rcid fills the slot that the built-in types fill with desk_* names.
                // The flag is 1 to mark a server type, and the remark is kept because
                // getAllMsgWork later sends it as in_old_flow_code.
                WorkType worktype = new WorkType(infoWorkType.getCode(), infoWorkType.getName(), "",
                        infoWorkType.getRcid(), 1, infoWorkType.getRemark());
                gInfoWorkTypes.add(worktype);
            }
            return true;
        }
        return false;
    }

    /*以下为历史流程相关定义*/

    //获取所有的历史流程配置
    private static List<WorkType> getHistoryWorkTypes() {
        // Same lazy pattern as getWorkTypes: three built-in history types, then the server ones.
        // The returned list is the live cache.
        if (gHistoryWorkTypes.isEmpty()) {
            WorkType worktype = new WorkType(History_SEND, "发文", "", "desk_send", 0, "");
            gHistoryWorkTypes.add(worktype);

            worktype = new WorkType(History_ACCEPT, "收文", "", "desk_accept", 0, "");
            gHistoryWorkTypes.add(worktype);
            worktype = new WorkType(History_ASK, "请示", "", "desk_internal", 0, "");
            gHistoryWorkTypes.add(worktype);

            gHistoryWorkTypes.addAll(gHistoryInfoWorkTypes);
        }

        return gHistoryWorkTypes;
    }

    /**
     * Copies the current types into a new list before appending history types, so the gWorkTypes
     * cache is never extended. Current types come first, so a code present in both sets resolves
     * to the current one. Null is returned when nothing matches; a null flow_code throws
     * NullPointerException.
     */
    public static WorkType getWorkTypeByNameHistory(String flow_code) {
        List<WorkType> mWorkTypes = new ArrayList<>(getWorkTypes());

        mWorkTypes.addAll(getHistoryWorkTypes());

        WorkType type=null;
        for (int i = 0; i < mWorkTypes.size(); i++) {
             type = mWorkTypes.get(i);
            if (flow_code.equals(type.getmName())) {
                return type;
            }
        }

        return null;
    }


    /**
     * History counterpart of getInfoWorkType. It queries LOADFLOWINFO in PKG_OLD without an
     * organisation id and, on success, replaces gHistoryInfoWorkTypes and empties
     * gHistoryWorkTypes for the next rebuild.
     */
    private static boolean getHistoryInfoWorkType(AsyOkHttpThread lt, OkHttpUtils ou, Handler error) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OLD");

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADFLOWINFO", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAHistoryInfoWorkType.class, true);
            if (objArr == null) {
                return false;
            }
            List<OAHistoryInfoWorkType> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAHistoryInfoWorkType)
                    list.add((OAHistoryInfoWorkType) cur);
            }
            gHistoryInfoWorkTypes.clear();
            gHistoryWorkTypes.clear();
            for (OAHistoryInfoWorkType infoWorkType : list) {
                // History rows supply flow_code and flow_name; the icon name is fixed and the
                // remark stays empty because nothing downstream reads it for history types.
                WorkType worktype = new WorkType(infoWorkType.getFlow_code(), infoWorkType.getFlow_name(), "",
                        "jntz_ico", 1, "");
                gHistoryInfoWorkTypes.add(worktype);
            }
            return true;
        }
        return false;
    }


    /***************************************************************************
     * 以下为相关帮助函数
     **************************************************************************/

    // 252: 结果解析失败或存储过程返回错误
    public static boolean checkOaResult(Handler error, List<ProcResult> results) {
        // The Message is taken from the pool once and sent at most once. It is sent with what 252
        // when SharedLibHelper.checkProcResultParse reports a parse problem, or when the return
        // code at index 0 is non-zero; in that case the text comes from index 1. For example,
        // results [5, "denied", ...] send 252 with "denied" and return false, while a code of 0
        // returns true and sends nothing.
        Message message = Message.obtain();
        String errorMsg = SharedLibHelper.checkProcResultParse(results);
        if (errorMsg != null) {
            message.what = 252;
            message.obj = errorMsg;
            error.sendMessage(message);
            return false;
        }
        // Index 0 is read only after checkProcResultParse has returned null, so the parse check
        // must stay first.
        if (results.get(0).getIntResult() != 0) {
            message.what = 252;
            message.obj = results.get(1).getStrResult();
            error.sendMessage(message);
            return false;
        }
        return true;
    }

    /**
     * @param error
     * @param results
     * @return -1 代表出错
     */
    public static int checkTotalRow(Handler error, List<ProcResult> results) {
        // Returns the row count from index 2, or -1 after posting a message. A missing entry or
        // one whose type is not 3 posts 252 "getRow Error"; a count of 0 or below posts 247 with
        // no text. For example, a count of 12 returns 12, while 0 returns -1 and the handler sees
        // 247, so callers can tell the two -1 cases apart only by the message code.
        Message message = Message.obtain();
        ProcResult rowRs = results.get(2);
        if (rowRs == null || rowRs.getType() != 3) {
            message.what = 252;
            message.obj = "getRow Error";
            error.sendMessage(message);
            return -1;
        }
        if (rowRs.getIntResult() <= 0) {
            // 247: 无数据
            message.what = 247;
            error.sendMessage(message);
            return -1;
        }
        return results.get(2).getIntResult();
    }

    /**
     * Returns the rows converted to clazz, or null after posting exactly one message. With
     * isHasRow true, index 2 must be a type-3 count above zero and the rows come from index 3;
     * with false, the rows are read from index 2 and no count is checked. Zero rows therefore
     * reach the caller as null plus a 247 message, not as an empty array.
     */
    public static Object[] checkRowAndCursor(Handler error, List<ProcResult> results, @SuppressWarnings("rawtypes") Class clazz, boolean isHasRow) {
        Message message = Message.obtain();
        if (isHasRow) {
            ProcResult rowRs =results.get(2);
            if (rowRs == null || rowRs.getType() != 3) {
                message.what = 252;
                message.obj = "getRow Error";
                error.sendMessage(message);
                return null;
            }
            if (rowRs.getIntResult() <= 0) {
                message.what = 247;
                error.sendMessage(message);
                return null;
            }
        }
        ProcResult data;
        // The cursor index moves with isHasRow: for example, [code, text, count 4, cursor] with
        // isHasRow true reads index 3, while [code, text, cursor] with false reads index 2.
        ProcResult dataRs =results.get(isHasRow ? 3 : 2);
        if (dataRs == null) {
            message.what = 252;
            message.obj = "dataRs == null";
            error.sendMessage(message);
            return null;
        } else {
            data = dataRs;
        }
        // ProcResult.getObjArr does the actual mapping; a null from it is reported as 252 "objArr
        // == null".
        Object[] objArr = data.getObjArr(clazz);
        if (objArr == null) {
            message.what = 252;
            message.obj = "objArr == null";
            error.sendMessage(message);
            return null;
        }
        return objArr;
    }


    /**
     * Same two checks as checkOaResult but without a Handler. It returns a {code, message} pair
     * for audit logging: a parse failure gives {"-1", parse text}, a non-zero code such as 3 gives
     * {"3", text at index 1}, and success gives {"0", ""}.
     */
    public static String[] getOaResultCode(List<ProcResult> results) {
        String errorMsg = SharedLibHelper.checkProcResultParse(results);
        if (errorMsg != null) {
            return new String[]{"-1", errorMsg};
        }
        if (results.get(0).getIntResult() != 0) {
            return new String[]{
                    String.valueOf(results.get(0).getIntResult()),
                    results.get(1).getStrResult()
            };
        }
        return new String[]{"0", ""};
    }

    /************************************************************************************************
     * 用户相关Code
     ***********************************************************************************************/

    public static String getDiv() {
        // The user getters read NetWorkStatic on each call, so every request built here carries
        // the session values current at the moment the map is filled.
        return NetWorkStatic.getUserDiv();
    }


    /**
     * 获取当前用户ID
     *
     * @return user_id
     */
    public static String getUserID() {
        return NetWorkStatic.getUserId();
    }

    /**
     * 获取当前用户姓名
     * @return 姓名
     */
    public static String getUserName(){
        return NetWorkStatic.getUserName();

    }

    /**
     * 获取当前用户部门DeptID
     * @return dept_id
     */
    public static String getDeptID() {
        return NetWorkStatic.getDeptId();
    }


    /**
     * 可编辑公文内容
     * @return 是否可编辑
     */
    public static boolean isCanEditContent(){
        // Returns the flag that getUserInfo stored; it stays false until getUserInfo has run and
        // whenever the server setting could not be read.
        return EDIT_ABLE;
    }

    /**
     * 获取当前用户所在机构
     * @return org_id
     */
    public static String getOrgId() {
        return NetWorkStatic.getUserOrgId();
    }

    /**
     * 查询信息编码类型、历史信息类型、可编辑公文内容开关及历史流程开关
     * @param lt
     * @param ou
     * @param error
     * @return
     * @throws Exception
     */
    public static boolean getUserInfo(AsyOkHttpThread lt, OkHttpUtils ou, Handler error) throws Exception {
        // Order matters only for the shared state: the two type loaders refresh the caches, and
        // the flags are overwritten on every call. The boolean results of the loaders are ignored,
        // and their failures reach the handler as 252 or 247. The method always returns true
        // unless one of the first two calls throws.
        getInfoWorkType(lt, ou, error);
        getHistoryInfoWorkType(lt, ou, error);
        EDIT_ABLE = getEditContent(lt, ou, error);
        SHOW_HISTORY = getShowHistory(lt,ou,error);
        return true;
    }

    /*
    获取所有的常用语
     */
    public static List<OAPhrase> getPhrase(AsyOkHttpThread lt, OkHttpUtils ou, Handler error) throws Exception{
        // Reads the current user's configuration rows for key phrase through LOADUSERCONFIGBYK.
        // Returns null both on a procedure error and when there are no rows (247 already sent), so
        // callers cannot tell the two apart from the return value.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_USER");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_k", "phrase");

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADUSERCONFIGBYK", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAPhrase.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAPhrase> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAPhrase)
                    list.add((OAPhrase) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * 是否可编辑公文内容
     */
    public static boolean getEditContent(AsyOkHttpThread lt, OkHttpUtils ou, Handler error){

        // Reads the user's mbo_mod_content setting with the same procedure as getPhrase and parses
        // the rows as OAPhrase. Any exception, including a null value from getV, is logged and
        // turns into false, so a read failure disables editing.
        try {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_USER");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_k", "mbo_mod_content");

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADUSERCONFIGBYK", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAPhrase.class, true);
            if (objArr == null) {
                return false;
            }
            List<OAPhrase> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAPhrase)
                    list.add((OAPhrase) cur);
            }

                // Exactly one row is required: a single row with value "1" gives true, and two or
                // more rows give false even if one of them holds "1".
                if(list.size()==1){
                    if (list.get(0).getV().equals("1")){
                        return true;
                    }
                    else{
                        return false;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            Log.i("OANetHelper", e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 查询历史流程接口
     * @return boolean
     */
    private static boolean getShowHistory(AsyOkHttpThread lt, OkHttpUtils ou, Handler error){
        // Reads the organisation switch info_show_history through the GETCONF function. "1".equals
        // tolerates a null reply, so null, any other text or an exception all give false.
        try {
            HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_SYS");
            inParam.put("in_k", "info_show_history");
            inParam.put("in_org_id", getOrgId());

            return "1".equals(HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam));
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /*可编辑公文内容   end*/

    /**
     * 上传日志开关
     */
    public static boolean getUpLog(AsyOkHttpThread lt, OkHttpUtils ou, Handler error, boolean update) {
        // Two gates must both pass. The organisation switch mbo_uplog must equal "1", and then the
        // user's mbo_uplog rows are scanned for the first OAUserConfig whose value is empty. That
        // row makes the method return true, and when update is set updateUpLog is called first
        // with the row's id. Rows with a non-empty value are skipped; if none qualifies, or on any
        // exception, the result is false.
        try {
            HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_SYS");
            inParam.put("in_k", "mbo_uplog");
            inParam.put("in_org_id", getOrgId());

            if (!"1".equals(HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam))) {
                return false;
            }

            // A fresh map is built instead of reusing the first one, so the system query's
            // in_org_id does not travel with the per-user request.
            inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_USER");
            inParam.put("in_user_id", getUserID());
            inParam.put("in_k", "mbo_uplog");

            List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADUSERCONFIGBYK", inParam);
            if (OANetHelper.checkOaResult(error, results)) {
                Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAUserConfig.class, true);
                if (objArr == null) {
                    return false;
                }
                for (Object cur : objArr) {
                    if (!(cur instanceof OAUserConfig)) {
                        continue;
                    }
                    OAUserConfig config = (OAUserConfig) cur;
                    // A row is selected only when its value is empty; a row that already holds any
                    // value is passed over.
                    if (!TextUtils.isEmpty(config.getV())) {
                        continue;
                    }
                    if (update) {
                        updateUpLog(lt, ou, config.getId());
                    }
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新上传日志记录
     *
     * @param lt
     * @param ou
     * @param id
     */
    private static void updateUpLog(AsyOkHttpThread lt, OkHttpUtils ou, String id) {
        // Sends UPDATEUPLOG with the row id, the current user and the current formatted time as
        // in_v. The result list is not inspected and exceptions are only printed, so the caller of
        // getUpLog is never told whether this update failed.
        try {
            HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_SYS");
            inParam.put("in_id", id);
            inParam.put("in_user_id", getUserID());
            inParam.put("in_v", DateTime.getFmtDateTime());
            inParam.put("in_remark", "");

            HttpDBHelper.loadOracleProc(lt, ou, "UPDATEUPLOG", inParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String loadDbConfig(AsyOkHttpThread lt, String key){
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("key", key);

        return null;
    }

    /*用户相关End*/


    /**
     * 调用添加日志函数
     *
     * @return 是否成功
     */
    public static boolean addOaLog(AsyOkHttpThread lt, OkHttpUtils ou, String operate_cde, String cont1, String cont2, String cont3,
                                   String ret, String ret_str, HashMap<String, String> inParam1) {
        // Writes one audit row through ADDLOG in PKG_LOG with the user, department, host IP,
        // device text and type "2". Success requires exactly two results with return code 0. Every
        // exception, including the NullPointerException a null inParam1 would raise, is swallowed
        // and reported as false, so logging never interrupts the operation being logged.
        boolean b = false;

        List<ProcResult> results = null;
        try {
            HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_LOG");
            inParam.put("in_code", operate_cde);
            inParam.put("in_user_id", getUserID());
            inParam.put("in_dept_id", getDeptID());
            inParam.put("in_ip", AppUtil.getHostIp());
            inParam.put("in_device", getLogDevice());
            inParam.put("in_type", "2");
            inParam.put("in_cont1", cont1);
            inParam.put("in_cont2", cont2);
            inParam.put("in_cont3", cont3);
            inParam.put("in_ret", ret);
            inParam.put("in_ret_str", ret_str);
            // The logged operation's whole request map is stored through HashMap.toString, in the
            // form {key=value, key2=value2} with entries in hash order; an empty map is stored as
            // an empty string.
            inParam.put("in_param", inParam1.isEmpty() ? "" : inParam1.toString());
            results = HttpDBHelper.loadOracleProc(lt, ou, "ADDLOG", inParam);
            // Any result list that does not have exactly two entries counts as failure, even when
            // its first entry holds 0.
            if (results != null && 2 == results.size()) {
                if (results.get(0).getIntResult() == 0) {
                    b = true;
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    //设备型号Android版本：日志in_device参数
    private static String getLogDevice() {
        // Builds the model and Android release text and adds the ROM version only when OSUtils
        // detects a type other than OTHER.
        StringBuilder device = new StringBuilder();
        device.append("设备型号：").append(Build.MODEL).append(" Android版本：").append(Build.VERSION.RELEASE);
        OSUtils.ROM_TYPE romType = OSUtils.getSystem();
        if (romType != OSUtils.ROM_TYPE.OTHER) {
            device.append(" 系统类型：").append(OSUtils.getVersionByType(romType));
        }
        return device.toString();
    }

    //流程相关日志cont1参数
    public static String getProcessLogCont1(String flow_name, String title, String optName) {
        // Each of the three parts is appended only when non-empty. For example, flow "收文", title
        // "A" and operation "催办" give "对收文:《A》执行了催办操作"; with all three empty the result is an
        // empty string.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(flow_name)) sb.append("对").append(flow_name).append(":");
        if (!TextUtils.isEmpty(title)) sb.append("《").append(title).append("》");
        if (!TextUtils.isEmpty(optName)) sb.append("执行了").append(optName).append("操作");
        return sb.toString();
    }
    /*日志相关End*/

    /*进行中的工作*/

    /**
     * 获取待办工作
     *
     * @param lt
     * @param ou
     * @param pageNo
     * @param pageSize
     * @return ProcResult列表
     * @throws Exception
     */
    public static List<ProcResult> getUnDoWork(AsyOkHttpThread lt, OkHttpUtils ou, int pageNo, int pageSize) throws Exception {
        // Returns the raw result list without checking it, so callers must run checkOaResult and
        // checkRowAndCursor themselves. The order and where clauses are sent empty.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("pkg_name", "PKG_DOC");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_page_num", String.valueOf(pageNo));
        inParam.put("in_page_size", String.valueOf(pageSize));
        inParam.put("in_osql", "");
        inParam.put("in_wsql", "");
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADUNDOWORK", inParam);
    }

    /**
     * 获取待办工作By查询语句
     *
     * @param lt
     * @param ou
     * @param pageNo
     * @param pageSize
     * @return ProcResult列表
     * @throws Exception
     */
    public static List<ProcResult> getUnDoWorkByWhereSql(AsyOkHttpThread lt, OkHttpUtils ou, String mWhereSql, int pageNo, int pageSize) throws Exception {
        // Same as getUnDoWork except that mWhereSql is passed through unchanged as in_wsql.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("pkg_name", "PKG_DOC");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_page_num", String.valueOf(pageNo));
        inParam.put("in_page_size", String.valueOf(pageSize));
        inParam.put("in_osql", "");
        inParam.put("in_wsql", mWhereSql);
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADUNDOWORK", inParam);
    }


    /**
     * 获取已办工作
     *
     * @param lt
     * @param ou
     * @param pageNo
     * @param pageSize
     * @return ProcResult列表
     * @throws Exception
     */
    public static List<ProcResult> getDoneWork(AsyOkHttpThread lt, OkHttpUtils ou, int pageNo, int pageSize) throws Exception {
        // Restricts done work to a window that starts on day 1 of the month N months back, where N
        // comes from getDoneWorkMonth, and ends now. For example, with N = 3 in month 5, the
        // window starts on day 1 of month 2; Calendar.add rolls back across a year boundary, so
        // month 2 with N = 3 gives month 11 of the previous year.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("pkg_name", "PKG_DOC");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_page_num", String.valueOf(pageNo));
        inParam.put("in_page_size", String.valueOf(pageSize));
        inParam.put("in_osql", "");


        //设置时间范围为从配置的月数之前那个月的1号到现在
// 获取当前日期
        Calendar a = Calendar.getInstance();
// 往前推配置的月数
        a.add(Calendar.MONTH, -getDoneWorkMonth(lt, ou));
// 设置为该月1号
        a.set(Calendar.DATE, 1);

        // The begin string is formatted as yyyy-MM-dd only, so these zeroed time fields do not
        // appear in it; only the end bound carries a time of day.
        a.set(Calendar.HOUR_OF_DAY, 0);
        a.set(Calendar.MINUTE, 0);
        a.set(Calendar.SECOND, 0);
        String cudate_begin = DateUtils.data2String(a.getTime(), "yyyy-MM-dd");
        String cudate_end = DateUtils.data2String(new Date(), "yyyy-MM-dd HH:mm:ss");

        // The clause starts with " and " and compares t.cudate with the two formatted strings. It
        // is sent as in_wsql in place of a caller-supplied condition.
        String donework_wsql = " and t.cudate >= '" + cudate_begin + "' and t.cudate <= '" + cudate_end + "' ";
        inParam.put("in_wsql", donework_wsql);
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADDONEWORK", inParam);
    }

    //已办工作月份
    private static int getDoneWorkMonth(AsyOkHttpThread lt, OkHttpUtils ou) {


        // Reads donework_query_month through GETCONF and parses it with Integer.parseInt. A
        // request failure, a null reply or non-numeric text throws inside the try, so the method
        // falls back to 3 months.
        try {
            HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_SYS");
            inParam.put("in_k", "donework_query_month");
            inParam.put("in_org_id", getOrgId());
            return Integer.parseInt(HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3;
    }

    /**
     * 通用获取流程By类型
     *
     * @param lt
     * @param ou
     * @param pageNo
     * @param letter 1为侧边栏列表 2为首页未接收的列表 0为普通
     * @param f_code
     * @return
     * @throws Exception
     */
    public static List<ProcResult> getWork(AsyOkHttpThread lt, OkHttpUtils ou, int pageNo, int letter, String f_code, String wsql) throws Exception {
        // Unlike the fixed-size queries, the page size comes from the local PAGE_SIZE setting in
        // DBUtils, cast to String. The letter value is sent as in_bright with the meanings listed
        // in the Javadoc above, and the raw results are returned unchecked.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_DOC");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_page_num", String.valueOf(pageNo));
        String size = (String) new DBUtils().selectGradle("PAGE_SIZE");

        inParam.put("in_page_size", size);
        inParam.put("in_osql", "");
        inParam.put("in_wsql", wsql);
        inParam.put("in_flow_code", f_code);
        inParam.put("in_bright", String.valueOf(letter));
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADBILLINFO", inParam);
    }

    /**
     * 获取专项工作的工作流程
     *
     * @param lt
     * @param ou
     * @param begin_time
     * @param end_time
     * @param wsql
     * @return
     * @throws Exception
     */
    public static List<ProcResult> getPLWorkByTime(AsyOkHttpThread lt, OkHttpUtils ou, String begin_time, String end_time, String wsql) throws Exception {
        // Always requests page 1 with 1000 rows, so one call returns at most 1000 items in the
        // time range.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("pkg_name", "PKG_PL");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_btime", begin_time);
        inParam.put("in_etime", end_time);
        inParam.put("in_page_num", String.valueOf(1));
        inParam.put("in_page_size", String.valueOf(1000));
        inParam.put("in_osql", "");
        inParam.put("in_wsql", wsql);
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADPLBILLBYTIME", inParam);
    }


    /*
     * 获取信息公告By类型
     *
     * @param lt
     * @param type 流程类型
     * @return
     * @throws Exception
     */
    public static List<ProcResult> getAllMsgWork(AsyOkHttpThread lt, OkHttpUtils ou, int page_no, int info, WorkType type) throws Exception {
        // Delegates with an empty where clause.
        return getAllMsgWork(lt, ou, page_no, info, type, "");
    }

    public static List<ProcResult> getAllMsgWork(AsyOkHttpThread lt, OkHttpUtils ou, int page_no, int info,
                                                 WorkType type, String wsql) throws Exception {
        // in_bnew is always "1", while in_bold follows SHOW_HISTORY, so older entries are
        // requested only after getUserInfo has enabled the switch. in_old_flow_code carries the
        // type's remark, which is empty for the built-in types and the server remark for info
        // types.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_INFO");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_page_num", String.valueOf(page_no));
        String size = (String) new DBUtils().selectGradle("PAGE_SIZE");
        inParam.put("in_page_size", size);
        inParam.put("in_osql", "");
        inParam.put("in_wsql", wsql);
        inParam.put("in_bright", String.valueOf(info));
        inParam.put("in_bnew", "1");
        inParam.put("in_flow_code", type.getmName());
        inParam.put("in_bold", SHOW_HISTORY?"1":"0");
        inParam.put("in_old_flow_code", type.getRemark());
        inParam.put("in_div", getDiv());
        // The menu scope code is sent only for side-list requests (info == 1); every other mode
        // sends an empty code.
        if (1 == info) {  //1为侧边栏列表 2为首页未接收的列表 0为普通
            inParam.put("in_menu_scode", type.getWorkSMenuCode());
        } else {
            inParam.put("in_menu_scode", "");
        }
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADINFO", inParam);
    }

    /*进行中的工作 End*/

    /*
     * 具体流程 操作处理相关
     */

    /**
     * 获取可见表单字段
     *
     * @param lt
     * @param ou
     * @param error
     * @return
     * @throws Exception
     */

    public static List<OAView> getView(AsyOkHttpThread lt, OkHttpUtils ou, String flow_code, final Handler error) throws Exception {
        // Loads the fields marked VIEW for the flow through LOADVIEW. It returns null on a
        // procedure error or on zero rows, after the handler has been told which.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_MNG");
        inParam.put("in_flow_code", flow_code);
        inParam.put("in_code", "VIEW");
        inParam.put("in_org_id", getOrgId());

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADVIEW", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAView.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAView> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAView)
                    list.add((OAView) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * 获取可输入表单字段
     *
     * @param lt
     * @param ou
     * @param error
     * @return
     * @throws Exception
     */

    public static List<OAView> getInputView(AsyOkHttpThread lt, OkHttpUtils ou, String flow_code, final Handler error) throws Exception {
        // Loads the fields marked INPUT through LOADVIEWBYMBO, which differs from getView in both
        // the code sent and the procedure called.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_MNG");
        inParam.put("in_flow_code", flow_code);
        inParam.put("in_code", "INPUT");
        inParam.put("in_org_id", getOrgId());
        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADVIEWBYMBO", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAView.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAView> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAView)
                    list.add((OAView) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * 获取工作详情
     *
     * @param lt
     * @param ou
     * @param entry
     * @param error
     * @return
     * @throws Exception
     */
    public static ProcResult getBillInfo(AsyOkHttpThread lt, OkHttpUtils ou, String entry, String flow_code, final Handler error) throws Exception {
        // Returns the first entry of type 2 (cursor) anywhere in the result list rather than at a
        // fixed index. A failed return-code check returns null right away, since 252 was already
        // sent; a successful call without any cursor sends 252 with its own text and also returns
        // null.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_DOC");
        inParam.put("in_bill_id", entry);
        inParam.put("in_flow_code", flow_code);
        inParam.put("in_org_id", getOrgId());

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADBILLINFOBYID", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            for (ProcResult dataRs : results) {
                // 2: 游标类型
                if (dataRs.getType() == 2) {
                    return dataRs;
                }
            }
        } else {
            return null;
        }
        Message message = Message.obtain();
        message.what = 252;
        message.obj = "未找到游标对象";
        error.sendMessage(message);
        return null;
    }

    /**
     * 获取流程附件
     *
     * @param lt
     * @param ou
     * @param entry
     * @param error
     * @return
     * @throws Exception
     */
    public static List<OAFile> getBillFile(AsyOkHttpThread lt, OkHttpUtils ou, String entry, final Handler error) throws Exception {
        // Loads the bill's attachments from LOADBILLFILES and keeps only elements that map to
        // OAFile; null means an error or no attachments, with 252 or 247 telling which.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_DOC");
        inParam.put("in_bill_id", entry);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADBILLFILES", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAFile.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAFile> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAFile)
                    list.add((OAFile) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * 获取操作
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param gate
     * @return
     * @throws Exception
     */
    public static List<OAFlowOpt> getFlowOpt(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork, final Handler gate) throws Exception {
        // Loads the operations available at the task's current node for this user and department.
        // mWork.getTaskInfo() must be set, because its current node id is read before any request
        // is made.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");

        inParam.put("in_node_id", String.valueOf(mWork.getTaskInfo().getCur_node_id()));
        inParam.put("in_task_id", String.valueOf(mWork.getTask_id()));
        inParam.put("in_user_id", getUserID());
        inParam.put("in_dept_id", getDeptID());

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADWFOPT", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAFlowOpt.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAFlowOpt> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAFlowOpt)
                    list.add((OAFlowOpt) cur);
            }
            return list;
        }
        return null;
    }

    /**
     * 获取任务信息
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param gate
     * @return
     * @throws Exception
     */
    public static OATaskInfo getTaskInfoById(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork, final Handler gate) throws Exception {

        // Loads the task by id and expects exactly one OATaskInfo row. Two or more rows, or a row
        // of another type, post 252 "loadTaskInfoById 数据异常" and return null.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_task_id", String.valueOf(mWork.getTask_id()));

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADTASKINFOBYID", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OATaskInfo.class, true);
            if (objArr == null) {
                return null;
            }
            if (objArr.length == 1 && objArr[0] instanceof OATaskInfo) {
                return (OATaskInfo) objArr[0];
            }
            Message message = Message.obtain();
            message.what = 252;
            message.obj = "loadTaskInfoById 数据异常";
            gate.sendMessage(message);
            return null;
        }
        return null;
    }

    /**
     * 获取下一个流程节点
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param gate
     * @return
     * @throws Exception
     */
    public static ProcResult getNextFlow(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork, final Handler gate) throws Exception {
        // Sends two procedures in one batch through loadOracleProcNum. Every key carries the index
        // of its procedure as a suffix: INSERTBILLTOTEMP is entry 0 and LOADNEXTNODES is entry 1,
        // and proc_num states the count. The first cursor found in the combined results is
        // returned.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());

        // String concatenation with the index gives keys such as in_bill_id0 and in_flow_id1.
        inParam.put("in_bill_id" + 0, mWork.getBill_id());
        inParam.put("in_flow_code" + 0, mWork.getFlow_code());
        inParam.put("pkg_name" + 0, "PKG_WORKFLOW");
        inParam.put("proc_name" + 0, "INSERTBILLTOTEMP");

        inParam.put("in_type_code" + 1, mWork.getTypeCode());
        inParam.put("in_flow_id" + 1, mWork.getTaskInfo().getSfv_id());
        inParam.put("in_node_id" + 1, String.valueOf(mWork.getTaskInfo().getCur_node_id()));
        inParam.put("in_user_id" + 1, getUserID());
        inParam.put("pkg_name" + 1, "PKG_WORKFLOW");
        inParam.put("proc_name" + 1, "LOADNEXTNODES");

        inParam.put("proc_num", String.valueOf(2));

        List<ProcResult> results = HttpDBHelper.loadOracleProcNum(lt, ou, inParam);
        if (OANetHelper.checkOaResult(gate, results)) {

            for (ProcResult dataRs : results) {
                if (dataRs.getType() == 2) {
                    return dataRs;
                }
            }
            Message message = Message.obtain();
            message.what = 252;
            message.obj = "未找到游标";
            gate.sendMessage(message);
            return null;
        }
        return null;
    }

    /**
     * 获取可退回的节点
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param gate
     * @return
     * @throws Exception
     */
    public static ProcResult getBackFlow(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork, final Handler gate) throws Exception {

        // Asks LOADBACKNODES for the nodes this task may be returned to and hands back the first
        // cursor, or null after a 252 message.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", mWork.getBill_id());
        inParam.put("in_task_id", String.valueOf(mWork.getTask_id()));
        inParam.put("in_node_id", String.valueOf(mWork.getTaskInfo().getCur_node_id()));

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADBACKNODES", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            for (ProcResult dataRs : results) {
                if (dataRs.getType() == 2) {
                    return dataRs;
                }
            }

            Message message = Message.obtain();
            message.what = 252;
            message.obj = "未找到游标";
            gate.sendMessage(message);
            return null;
        }
        return null;
    }

    /**
     * 获取可接收的人员
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param chooseNode
     * @param opt
     * @param gate
     * @return
     * @throws Exception
     */
    public static List<OARecver> getRecvs(AsyOkHttpThread  lt, OkHttpUtils ou, OAWork mWork,
                                          ChooseNode chooseNode, OAFlowOpt opt, final Handler gate) throws Exception {
        // Convenience overload that sends the chosen node's numeric id as text.
        return getRecvs(lt, ou, mWork, String.valueOf(chooseNode.getId()), opt, gate);
    }

    /**
     * Loads possible recipients for one node and operation code, with in_bfirst fixed to "0" as
     * the inline note explains. An empty list is returned when there are no rows or the cursor
     * cannot be read, while null means the procedure itself failed, so callers can tell "nobody
     * eligible" from an error.
     */
    public static List<OARecver> getRecvs(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork,
                                          String node_id, OAFlowOpt opt, final Handler gate) throws Exception {

        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", mWork.getBill_id());
        inParam.put("in_node_id", node_id);
        inParam.put("in_user_id", getUserID());
        inParam.put("in_dept_id", getDeptID());
        inParam.put("in_opt_code", opt.getCode());
        inParam.put("in_bfirst", "0");//是否取起草节点处理人

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADRECVS", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OARecver.class, true);
            if (objArr == null) {
                return new ArrayList<>();
            }
            List<OARecver> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OARecver)
                    list.add((OARecver) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * 获取可退回的人
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param node
     * @return
     * @throws Exception
     */
    public static List<ProcResult> getBackRecvs(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork, ChooseNode node) throws Exception {

        // Returns raw results for LOADBACKRECVS; the caller must check them.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", mWork.getBill_id());
        inParam.put("in_node_id", String.valueOf(node.getId()));

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADBACKRECVS", inParam);
    }

    /**
     * 获取节点操作配置
     *
     * @param lt
     * @param ou
     * @param nodeId
     * @param node_oper_cde
     * @param gate
     * @return
     * @throws Exception
     */
    public static ProcResult getStepConfig(AsyOkHttpThread lt, OkHttpUtils ou, String nodeId, String node_oper_cde, final Handler gate) throws Exception {
        // Loads the configuration for one node and operation code and returns its first cursor.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_node_id", nodeId);
        inParam.put("in_opt_code", node_oper_cde);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADWFNODECONFIG", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            for (ProcResult dataRs : results) {
                if (dataRs.getType() == 2) {
                    return dataRs;
                }
            }

            Message message = Message.obtain();
            message.what = 252;
            message.obj = "未找到游标";
            gate.sendMessage(message);
            return null;
        }
        return null;
    }

    /**
     * 阅办情况
     *
     * @param lt
     * @param ou
     * @param mWork
     * @param gate
     * @return
     * @throws Exception
     */
    public static List<NBYBInfoEntity> getYBQK(AsyOkHttpThread lt, OkHttpUtils ou, OAWork mWork, final Handler gate) throws Exception {
        // Loads the reading status rows for the task through LOADYBQK in PKG_OPT as NBYBInfoEntity
        // items.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OPT");
        inParam.put("in_task_id", String.valueOf(mWork.getTask_id()));

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADYBQK", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, NBYBInfoEntity.class, true);
            if (objArr == null) {
                return null;
            }
            List<NBYBInfoEntity> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof NBYBInfoEntity)
                    list.add((NBYBInfoEntity) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * 通讯录人员列表
     *
     * @param lt
     * @param ou
     * @param gate
     * @return
     * @throws Exception
     */
    public static List<OAUser> getAllUser(AsyOkHttpThread lt, OkHttpUtils ou, final Handler gate) throws Exception {
        // Besides returning the organisation's address book, this stores the telephone number of
        // the first entry whose id matches the signed-in user into NetWorkStatic. Later code that
        // reads NetWorkStatic's telephone number depends on this call having run.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_USER");
        inParam.put("in_org_id", getOrgId());

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADDEPTUSERWSQL", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAUser.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAUser> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAUser)
                    list.add((OAUser) cur);
            }
            for (OAUser user : list) {
                if (user.getUser_id().equals(NetWorkStatic.getUserId())) {
                    NetWorkStatic.setUserTel(user.getTel());
                    break;
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Same entity mapping as getAllUser but filtered on the server by menu scope code and current
     * user, and without the telephone side effect.
     */
    public static List<OAUser> getMenuUser(AsyOkHttpThread lt, OkHttpUtils ou, final Handler gate, String in_menu_scode) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_USER");
        inParam.put("in_org_id", getOrgId());
        inParam.put("in_user_id", getUserID());
        inParam.put("in_menu_scode", in_menu_scode);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADDEPTUSERWSQLBYMENUSCODE", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAUser.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAUser> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAUser)
                    list.add((OAUser) cur);
            }
            return list;
        }
        return null;
    }

    /**
     *  拉取当前元素信息
     * @param lt
     * @param ou
     * @param ele_code
     * @param error
     * @return
     * @throws Exception
     */
    public static Object[] getEleInfo(AsyOkHttpThread lt, OkHttpUtils ou, String ele_code , final Handler error) throws Exception {
        // Returns the converted array from checkRowAndCursor unfiltered, so its elements are
        // whatever getObjArr produced for OAEleInfo; null means an error or no rows.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_MNG");
        inParam.put("in_ele_code", ele_code);
        inParam.put("in_org_id", getOrgId());

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADELEINFO", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            return OANetHelper.checkRowAndCursor(error, results, OAEleInfo.class, true) ;
        }
        return null;
    }


    /*办理中的工作 End*/


    /*
     * 消息提醒
     */
    public static List<ProcResult> getUnReadMsg(AsyOkHttpThread lt, OkHttpUtils ou, int pageNo, int pageSize, int letter) throws Exception {
        // Here the letter argument becomes in_bread, not in_bright as in the other list queries.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_NOTIF");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_wsql", "");
        inParam.put("in_osql", "");
        inParam.put("in_page_num", String.valueOf(pageNo));
        inParam.put("in_page_size", String.valueOf(pageSize));
        inParam.put("in_bread", String.valueOf(letter));

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADFLOWMSG", inParam);
    }

    /**
     * start_num is sent as the page number. letter becomes in_bright and also picks the menu
     * scope: 1 gives WOA_FLOW_GL, 2 gives WOA_FLOW_KZ, and any other value an empty code.
     */
    public static List<ProcResult> getTaskInfo(AsyOkHttpThread lt, OkHttpUtils ou, String mWhereSql,
                                               int start_num, int pageSize, int letter) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_wsql", mWhereSql);
        inParam.put("in_osql", "");
        inParam.put("in_page_num", String.valueOf(start_num));
        inParam.put("in_page_size", String.valueOf(pageSize));
        inParam.put("in_bright", String.valueOf(letter));

        switch (letter) {
            case 1:
                inParam.put("in_menu_scode", "WOA_FLOW_GL");
                break;
            case 2:
                inParam.put("in_menu_scode", "WOA_FLOW_KZ");
                break;
            default:
                inParam.put("in_menu_scode", "");
                break;
        }
        inParam.put("in_org_id", getOrgId());

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADTASKINFO", inParam);
    }

    /**
     * Loads the bill's current task entries as OAUrge rows.
     */
    public static List<OAUrge> getUrgeInfo(AsyOkHttpThread lt, OkHttpUtils ou, String mBillId, final Handler gate) throws Exception {

        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", mBillId);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADCURTASKINFOBYBILLID", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAUrge.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAUrge> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAUrge)
                    list.add((OAUrge) cur);
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the raw GETTASKUNDO reply for this bill and user; the caller interprets the text and
     * handles null.
     */
    public static String getCanUndo(AsyOkHttpThread lt, OkHttpUtils ou, String bill_id) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("in_bill_id", bill_id);
        inParam.put("in_user_id", getUserID());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        return HttpDBHelper.loadOracleFun(lt, ou, "GETTASKUNDO", inParam);
    }

    /**
     * bnbyb is sent as its decimal text in in_bnbyb; the rows become OAWorkCtrl trace entries.
     */
    public static List<OAWorkCtrl> getWFTrace(AsyOkHttpThread lt, OkHttpUtils ou, String billId, int bnbyb, final Handler gate) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", billId);
        inParam.put("in_bnbyb", String.valueOf(bnbyb));

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADWFTRACE", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAWorkCtrl.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAWorkCtrl> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAWorkCtrl) {
                    list.add((OAWorkCtrl) cur);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Same row type as getWFTrace but read from LOADCREATETRACE in PKG_CHECK.
     */
    public static List<OAWorkCtrl> getCheckCreateTrace(AsyOkHttpThread lt, OkHttpUtils ou, String billId, final Handler gate) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_CHECK");
        inParam.put("in_bill_id", billId);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADCREATETRACE", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAWorkCtrl.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAWorkCtrl> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAWorkCtrl) {
                    list.add((OAWorkCtrl) cur);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Loads every user involved in the bill's workflow as OAWFUser rows.
     */
    public static List<OAWFUser> getWFAllUser(AsyOkHttpThread lt, OkHttpUtils ou, String billId, final Handler gate) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", billId);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADWFALLUSER", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAWFUser.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAWFUser> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAWFUser)
                    list.add((OAWFUser) cur);
            }
            return list;
        }
        return null;
    }


    /*
     * 语音系列
     */
    public static List<ProcResult> getNetCall(AsyOkHttpThread mTask, OkHttpUtils ou, String mWhereSql,
                                              String mOrderby, int pageNo, int pageSize, int letter, int type, int read) throws Exception {
        // Three integer flags map to separate keys: letter to in_bright, type to in_brecv and read
        // to in_bread. The where and order clauses are passed through unchanged.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_NOTIF");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_wsql", mWhereSql);
        inParam.put("in_osql", mOrderby);
        inParam.put("in_page_num", String.valueOf(pageNo));
        inParam.put("in_page_size", String.valueOf(pageSize));
        inParam.put("in_bright", String.valueOf(letter));
        inParam.put("in_brecv", String.valueOf(type));
        inParam.put("in_bread", String.valueOf(read));
        inParam.put("in_menu_scode", "");

        return HttpDBHelper.loadOracleProc(mTask, ou, "LOADCALL", inParam);
    }

    /**
     * Returns the raw GETCURTASKID reply for this bill and the current user.
     */
    public static String getTaskIdByBillId(AsyOkHttpThread lt, OkHttpUtils ou, String billId) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_bill_id", billId);
        inParam.put("in_user_id", getUserID());

        return HttpDBHelper.loadOracleFun(lt, ou, "GETCURTASKID", inParam);
    }

    /**
     * Returns the raw results of the same per-user configuration query that getPhrase and
     * getEditContent parse, for any key K.
     */
    public static List<ProcResult> getUserConfigByK(AsyOkHttpThread lt, OkHttpUtils ou, String K) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_USER");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_k", K);

        return HttpDBHelper.loadOracleProc(lt, ou, "LOADUSERCONFIGBYK", inParam);
    }

    /*
  语音系列 end
 */

    /*************************************************************************************************
     * 附件相关
     *************************************************************************************************/

    /**
     * 获取需要上传的文件ID
     *
     * @param gate
     * @param lt
     * @param ou
     * @param fileName
     * @return
     * @throws Exception
     */
    public static String getFidByRemark(AsyOkHttpThread lt, OkHttpUtils ou, String fileName, final Handler gate) throws Exception {
        // This procedure has no row-count entry, so after the return-code check the value is read
        // directly from index 2.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_TOOLS");
        inParam.put("in_remark", fileName);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADFIDBYREMARK", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            return results.get(2).getStrResult();
        }
        return null;
    }

    /**
     * 获取WPS激活码
     * @param lt
     * @param ou
     * @param imei
     * @param gate
     * @return
     * @throws Exception
     */
    public static String getWpsKey(AsyOkHttpThread lt, OkHttpUtils ou, String imei, final Handler gate) throws Exception {
        // The attempt is logged with code 004001 before the return code is checked, so failures
        // are recorded too, with the {code, message} pair from getOaResultCode. The value itself
        // comes from index 2 after a successful check; otherwise null is returned and 252 has been
        // sent.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_KEY");
        inParam.put("in_user_id", getUserID());
        inParam.put("in_imei", imei);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADKEY", inParam);
        String[] resultCode = OANetHelper.getOaResultCode(results);
        OANetHelper.addOaLog(lt, ou, "004001", OANetHelper.getUserName()+"获取了WPS的激活码", "", "",
                resultCode[0], resultCode[1], inParam);
        if(OANetHelper.checkOaResult(gate,results)){
            return results.get(2).getStrResult();
        }
        return null;
    }

    /**
     * 获取当前TaskId 的 state
     * @param lt
     * @param ou
     * @param task_id
     * @return
     * @throws Exception
     */
    public static String getTaskState(AsyOkHttpThread lt, OkHttpUtils ou, String task_id) throws Exception {
        // A null or empty GETTASKSTATE reply becomes "-1", so callers always get text back.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_WORKFLOW");
        inParam.put("in_task_id", task_id);
        inParam.put("in_user_id", getUserID());
        String result = HttpDBHelper.loadOracleFun(lt, ou, "GETTASKSTATE", inParam);
        if (TextUtils.isEmpty(result)) {
            result = "-1";
        }
        return result;
    }

    /**
     * 获取领取文件所有的领导
     *
     * @param lt
     * @param ou
     * @param task_id
     * @param gate
     * @return
     * @throws Exception
     */
    public static List<OAAcceptInfo> loadCheckAccept(AsyOkHttpThread lt, OkHttpUtils ou, String task_id, Handler gate) throws Exception {
        // The task_id argument is sent under the key in_bill_id to LOADCHECKACCEPT.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_CHECK");
        inParam.put("in_bill_id", task_id);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADCHECKACCEPT", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(gate, results, OAAcceptInfo.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAAcceptInfo> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAAcceptInfo)
                    list.add((OAAcceptInfo) cur);
            }
            return list;
        }
        return null;
    }

    /**
     * 是否加密文件
     *
     * @param lt
     * @param ou
     * @return
     * @throws Exception
     */
    public static boolean checkCrypto(AsyOkHttpThread lt, OkHttpUtils ou) throws Exception {
        // Builds a bare map without putDefaultDBInfo or the load_* keys and returns true only for
        // the reply "1".
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("pkg_name", "PKG_SYS");
        inParam.put("in_k", "mbo_file_encrypt");
        inParam.put("in_org_id", NetWorkStatic.getUserOrgId());
        return "1".equals(HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam));
    }

    /**
     * 获取服务器配置的文件最大缓存
     * @param lt
     * @param ou
     * @return
     * @throws Exception
     */
    public static String checkFileCache(AsyOkHttpThread lt, OkHttpUtils ou) throws Exception {
        // Falls back to "4096" when the server returns null or an empty string; the value is
        // passed on as text without parsing.
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("pkg_name", "PKG_SYS");
        inParam.put("in_k", "mbo_file_cache");
        inParam.put("in_org_id", NetWorkStatic.getUserOrgId());
        String result = HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam);
        if (TextUtils.isEmpty(result)) {
            result = "4096";
        }
        return result;
    }

    /**
     * 获取保密文件解码密码
     * @param lt
     * @param ou
     * @return
     * @throws Exception
     */
    public static String getCapitalPwd(AsyOkHttpThread lt, OkHttpUtils ou) throws Exception {
        // A missing value becomes an empty string, so callers never receive null.
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("pkg_name", "PKG_SYS");
        inParam.put("in_k", "mbo_lszb_pwd");
        inParam.put("in_org_id", NetWorkStatic.getUserOrgId());
        String result = HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam);
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    /**
     * 获取是否启用意见标签的功能开关
     * @param lt
     * @param ou
     * @return
     * @throws Exception
     */
    public static boolean getBookMarkFlag(AsyOkHttpThread lt, OkHttpUtils ou) throws Exception {
        // True only when the organisation switch mbo_replace_opinion reads "1"; replaceBookMark
        // consults it when no opinion has been typed.
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("pkg_name", "PKG_SYS");
        inParam.put("in_k", "mbo_replace_opinion");
        inParam.put("in_org_id", NetWorkStatic.getUserOrgId());
        return "1".equals(HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam));
    }


    /**
     * Keeps the built-in fallback markup unless GETCONF returns non-empty text; any exception is
     * swallowed and the fallback is returned.
     */
    public static String getSupport(AsyOkHttpThread lt, OkHttpUtils ou){
        String result = "<a>未获取支持信息</a>";
        try{
            HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
            inParam.put("load_bcode", getBCode());
            inParam.put("load_div", getDiv());
            inParam.put("pkg_name", "PKG_SYS");
            inParam.put("in_k", "technical_support");
            inParam.put("in_org_id", getOrgId());

            String s = HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam);
            if (!TextUtils.isEmpty(s)) {
                result = s;
            }
        }catch(Exception e){

        }

        return result;
    }



    /**
     * Returns null when the work has no replacement content id; doOpt reads that as "one procedure
     * only". Otherwise it builds batch entry 0, which calls UPTCONTENT to swap the first type-1
     * file for the new one, so the work must hold at least one type-1 file.
     */
    private static HashMap<String, String> getUpContentParams(OAWork work) {
        if (work.getNewContentId() == null) {
            return null;
        }

        // 正文文件类型为1
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("in_flow_code" + 0, work.getFlow_code());
        inParam.put("in_bill_id" + 0, work.getBill_id());
        inParam.put("in_old_file_id" + 0, work.getFileByType(1)[0].getFileid());
        inParam.put("in_new_file_id" + 0, work.getNewContentId());
        inParam.put("in_file_type" + 0, "1");
        inParam.put("in_task_id" + 0, String.valueOf(work.getTask_id()));
        inParam.put("proc_name" + 0, "UPTCONTENT");
        inParam.put("pkg_name" + 0, "PKG_DOC");

        return inParam;
    }

    /**
     * Returns "0" when nothing needs replacing, "-1" after a failure that has already been
     * reported, or the new file id from the server. Nothing is done unless there is exactly one
     * type-1 file and the work has operation bookmarks. An empty opinion is replaced by the
     * default opinion only when getBookMarkFlag is on; otherwise "0" is returned.
     */
    private static String replaceBookMark(AsyOkHttpThread lt, OkHttpUtils ou, OAWork work, OAFlowOpt opt, final Handler gate) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);

        if (!(work.getFileByType(1) != null && work.getFileByType(1).length == 1)) {
            // 没有正文文件
            return "0";
        }

        if (!work.isHasOptBookMarks()) {
            return "0";
        }
        // The extra GETCONF request is made only when the user typed no opinion.
        if (TextUtils.isEmpty(work.getOpinion())) {
            if (!getBookMarkFlag(lt, ou)) {
                return "0";
            } else {
                inParam.put("opinion", work.getDefOpns());
            }
        } else {
            inParam.put("opinion", work.getOpinion());
        }

        // Once the content has been replaced earlier, the new file is edited in place
        // (is_copy_file "0"); otherwise the original file is named and is_copy_file is "1".
        boolean isChangedContent = false;
        isChangedContent = !TextUtils.isEmpty(work.getNewContentId());


        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("file_id", isChangedContent ? work.getNewContentId() : work.getFileByType(1)[0].getFileid());
        inParam.put("node_id", String.valueOf(work.getTaskInfo().getCur_node_id()));
        inParam.put("bill_id", work.getBill_id());
        inParam.put("opt_code", opt.getCode());
        inParam.put("task_id", String.valueOf(work.getTask_id()));
        inParam.put("woa_user_name", getUserName());
        inParam.put("is_copy_file", isChangedContent ? "0" : "1");
        // The bookmark name joins a prefix and the current node code with two underscores. For
        // example, node code N1 with OPT_NEXT gives OPT_NONE__N1, and OPT_OTHER at N1 gives
        // OPT_OTHER__N1.
        if ("OPT_OTHER".equals(opt.getCode())) {
            inParam.put("bookmark", "OPT_OTHER__" + work.getTaskInfo().getCur_node_code());
        } else {
            inParam.put("bookmark", "OPT_NONE__" + work.getTaskInfo().getCur_node_code());
        }


        // Sent through OkHttpUtils.postAESRequest to the bookmark replacement endpoint. When
        // lt.dealResponse returns true the method stops with "-1" without sending a message here.
        Response response = ou.postAESRequest(UrlAddress.OA_FILE_REPLACE_BOOKMARK, inParam);

        if (lt.dealResponse(response)) {
            return "-1";
        }

        // The body is read once and must be non-null; Objects.requireNonNull throws otherwise, and
        // the exception leaves run. The text is passed through lt.dealAESResult before Gson parses
        // it.
        String resultAES = Objects.requireNonNull(response.body()).string();
        String json = lt.dealAESResult(resultAES);
        Gson gson = new Gson();
        ResultReplace mResult = gson.fromJson(json, ResultReplace.class);
        Message message = Message.obtain();
        // A reply that Gson cannot map to an object is reported as 249; a parsed reply whose code
        // is not the string "200" passes the server's own message on as 252.
        if (mResult == null) {
            message.what = 249;
            message.obj = "返回结果异常";
            gate.sendMessage(message);
            return "-1";
        } else {
            if ("200".equals(mResult.getCode())) {
                return mResult.getData().getFileId();

            } else {
                message.what = 252;
                message.obj = mResult.getMsg();
                gate.sendMessage(message);
                return "-1";
            }
        }
    }


    /************************************************************************************************
     * 流程Db操作
     *
     ************************************************************************************************/

    /**
     * 常用语管理
     * @param lt
     * @param ou
     * @param opt
     * @param gate
     * @throws Exception
     */
    public static void doChangeMng(AsyOkHttpThread lt, OkHttpUtils ou, String id, String name, String idx, String remark, int opt, final Handler gate) throws Exception{
        // Null strings are sent as empty strings so every key is present. The opt integer is sent
        // as text, and 253 is sent only when the procedure's return code is 0.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("in_user_id", getUserID());
        inParam.put("in_id", id == null ? "" : id);
        inParam.put("in_name", name == null ? "" : name);
        inParam.put("in_idx", idx == null ? "" : idx);
        inParam.put("in_remark", remark == null ? "" : remark);
        inParam.put("in_opt", String.valueOf(opt));

        inParam.put("pkg_name", "PKG_USER");
        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "PHRASEMNG", inParam);
        if (checkOaResult(gate, results)) {
            gate.sendEmptyMessage(253);
        }
    }

    //设置督办的当前回复信息
    public static void doChangeReply(Activity activity, final OAWork work, final String reply, final DoOptListener listener){

        // run executes on the worker with the thread's own Handler; handleMessage then turns 253
        // into onSuccess plus a toast, and any other code (252, 247 and so on) into onFailed. Only
        // 253 is reported as handled.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_CHECK");
                inParam.put("in_bill_id", work.getBill_id());
                inParam.put("in_reply", reply);
                //执行操作
                List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "SAVEREPLY", inParam);

                //检测执行结果
                if(OANetHelper.checkOaResult(gate,results)){

                    gate.sendEmptyMessage(253);  //操作成功标志
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what){
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        // The hint text is set before start so the progress display can show it from the
        // beginning.
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * Convenience overload with no follow-up notification: tofid is empty, so an end operation
     * reports success right after the procedure.
     */
    public static void doOpt(
            Activity activity,
            OAWork work, OAFlowOpt opt, ChooseNode node,
            String tips, String maxnum, String mutisign, boolean backMode,
            String recvs_list,
            String toOpinion,
            boolean backToHost,
            boolean bcall,
            boolean bsms,
            final DoOptListener listener
    ) {
        doOpt(
                activity,
                work, opt, node,
                tips, maxnum, mutisign, backMode,
                recvs_list,
                toOpinion,
                backToHost,
                bcall, bsms,
                "", "", false,
                listener);
    }

    /**
     * Runs on a worker thread in a fixed order: the bookmark replacement, an optional content
     * swap, the DOOPT batch, the audit log, and for end operations an optional notification.
     * Success reaches the listener through 253 and every failure through onFailed.
     */
    public static void doOpt(
            Activity activity,
            OAWork work, OAFlowOpt opt, ChooseNode node,
            String tips, String maxnum, String mutisign, boolean backMode,
            String recvs_list,
            String toOpinion,
            boolean backToHost,
            boolean bcall,
            boolean bsms,
            final String tofid,
            final String tocall,
            final boolean bissuesms,
            final DoOptListener listener
    ) {


        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                //更新文件，如果需要的话
                String fileId = replaceBookMark(lt, ou, work, opt, gate);
                // "-1" means replaceBookMark has already reported its error (or dealResponse
                // handled the response), so nothing else is sent and no log entry is written.
                if (fileId.equals("-1")) {
                    return;
                }
                if (!fileId.equals("0")) {
                    // This changes the caller's OAWork, so a later call on the same object sees
                    // the new content id and getUpContentParams will include the swap again.
                    work.setNewContentId(fileId);
                }

                HashMap<String, String> opinionParam = getUpContentParams(work);

                // The DOOPT entry takes index 1 when the content swap occupies index 0. For
                // example, with a new content id the batch is UPTCONTENT at 0 and DOOPT at 1 with
                // proc_num 2; without one, DOOPT is at 0 with proc_num 1.
                int index = 0;
                if (opinionParam != null) {
                    index = 1;
                }
                final HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(opinionParam);
                inParam.put("load_bcode", getBCode());
                inParam.put("load_div", getDiv());
                inParam.put("proc_num", String.valueOf(index + 1));

                OAFlowOpt loginOpt = opt;
                // Both end variants are sent as OPT_END with the name 结束. An empty opinion is
                // filled with 同意 for OPT_END_OK or 不同意 for OPT_END_REJECT, and a typed opinion is
                // sent unchanged.
                if (opt.getCode().equals(BTNTYPE_END_OK) || opt.getCode().equals(BTNTYPE_END_REJECT)) {

                    loginOpt = new OAFlowOpt(opt.getId(), "OPT_END", "结束");
                    if (work.getOpinion().isEmpty()) {
                        String end_opinion = opt.getCode().equals(BTNTYPE_END_OK) ? "同意" : "不同意";
                        inParam.put("in_opinion" + index, end_opinion);
                    } else {
                        inParam.put("in_opinion" + index, work.getOpinion());
                    }
                } else {
                    inParam.put("in_opinion" + index, work.getOpinion());
                }
                inParam.put("in_opt" + index, loginOpt.getCode());
                inParam.put("in_task_id" + index, String.valueOf(work.getTask_id()));
                inParam.put("in_title" + index, work.getTaskInfo().getTitle());
                inParam.put("in_user_id" + index, getUserID());
                inParam.put("in_dept_id" + index, getDeptID());
                // Without a chosen node the key is still sent, with an empty value.
                if (node != null) {
                    inParam.put("in_node_id" + index, String.valueOf(node.getId()));
                } else {
                    inParam.put("in_node_id" + index, "");
                }
                inParam.put("in_tip" + index, tips);
                inParam.put("in_maxnum" + index, maxnum);
                inParam.put("in_mult" + index, mutisign);
                // Boolean inputs are sent as "1" or "0": backMode goes to in_del and backToHost to
                // in_breadonly, as well as the default-opinion, call and SMS flags.
                inParam.put("in_del" + index, backMode ? "1" : "0");
                inParam.put("in_recvs" + index, recvs_list);
                inParam.put("in_bdef" + index, work.isDefOpinion() ? "1" : "0");
                inParam.put("in_content" + index, toOpinion);
                inParam.put("in_breadonly" + index, backToHost ? "1" : "0");
                inParam.put("in_bcall" + index, bcall ? "1" : "0");
                inParam.put("in_bsms" + index, bsms ? "1" : "0");
                inParam.put("pkg_name" + index, "PKG_OPT");
                inParam.put("proc_name" + index, "DOOPT");

                List<ProcResult> results = HttpDBHelper.loadOracleProcNum(lt, ou, inParam);
                // For every operation except OPT_END, 253 is sent as soon as the batch succeeds,
                // before the audit entry is written.
                if (!loginOpt.getCode().equals(BTNTYPE_END)) {
                    // 结束操作的成功与否由后续消息发送决定，这里不处理
                    if (OANetHelper.checkOaResult(gate, results)) {
                        gate.sendEmptyMessage(253);  //操作成功标志
                    }
                }

                // The audit entry is written whatever the outcome, using the rewritten operation's
                // log code and name and the {code, message} pair from the batch.
                String[] resultCode = OANetHelper.getOaResultCode(results);
                OANetHelper.addOaLog(lt, ou, loginOpt.getLogCode(), OANetHelper.getProcessLogCont1(work.getFlow_name(), work.getTitle(), loginOpt.getName()), work.getFlow_code(), work.getBill_id(),
                        resultCode[0], resultCode[1], inParam);

                // For OPT_END, success is reported after the log. With no tofid, 253 is sent at
                // once; otherwise CREATEFLOWMSG sends tocall to the recipients in tofid, and 253
                // is sent only if that also succeeds. A failure there reaches the listener as
                // onFailed.
                if (loginOpt.getCode().equals(BTNTYPE_END)) {
                    // 结束发送消息
                    if (OANetHelper.checkOaResult(gate, results)) {
                        if (TextUtils.isEmpty(tofid)) {
                            gate.sendEmptyMessage(253);  //操作成功标志
                            return;
                        }
                        HashMap<String, String> requestParams = SharedLibHelper.putDefaultDBInfo(null);

                        requestParams.put("load_bcode", getBCode());
                        requestParams.put("load_div", getDiv());
                        requestParams.put("pkg_name", "PKG_NOTIF");
                        requestParams.put("in_flow_code", work.getFlow_code());
                        requestParams.put("in_title", work.getTitle());
                        requestParams.put("in_content", tocall);
                        requestParams.put("in_user_id", getUserID());
                        requestParams.put("in_dept_id", getDeptID());
                        requestParams.put("in_bill_id", work.getBill_id());
                        requestParams.put("in_recvs", tofid);
                        requestParams.put("in_brecvs", "0");
                        requestParams.put("in_bsms", bissuesms ? "1" : "0");

                        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(lt, ou, "CREATEFLOWMSG", requestParams);
                        if (OANetHelper.checkOaResult(gate, resultList)) {
                            gate.sendEmptyMessage(253);  //操作成功标志
                        }
                    }
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;

                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }


    /**
     * 标记已读完请求
     *
     * @param msg_id
     */
    public static void doRead(Activity activity,
                              final String msg_id,
                              final DoOptListener listener) {

        // Marks one notification as read through DOFLOWMSGREAD; no audit entry is written.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);

                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_NOTIF");

                inParam.put("in_id", msg_id);

                List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "DOFLOWMSGREAD", inParam);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);  //操作成功标志
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }


    /**
     * 发送催办请求
     *
     * @param
     * @param workProcess 流程实体
     * @param urgemsg     催办内容
     */
    public static void doUrge(
            final Activity activity,
            final List<OAWorkProcess> workProcess,
            final String urgemsg,
            final boolean bsms,
            final DoOptListener listener
    ) {
        // Sends one CREATECALLBYBILLID request per process and logs each with code 002016. The
        // loop stops at the first failed item, whose 252 makes the listener report failure, while
        // earlier items stay sent. 253 is sent only after every item succeeded, so an empty list
        // reports success without any request.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                for (OAWorkProcess mWorkProcess : workProcess) {
                    HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);

                    inParam.put("load_bcode", OANetHelper.getBCode());
                    inParam.put("load_div", OANetHelper.getDiv());
                    inParam.put("pkg_name", "PKG_NOTIF");
                    inParam.put("in_flow_code", mWorkProcess.getFlow_code());
                    inParam.put("in_user_id", OANetHelper.getUserID());
                    inParam.put("in_dept_id", OANetHelper.getDeptID());
                    inParam.put("in_bill_id", mWorkProcess.getBill_id());
                    inParam.put("in_title", mWorkProcess.getTitle());
                    inParam.put("in_content", urgemsg);
                    inParam.put("in_bsms", bsms ? "1" : "0");//是否发送短信

                    List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "CREATECALLBYBILLID", inParam);

                    boolean result = true;

                    String[] resultCode = OANetHelper.getOaResultCode(results);
                    OANetHelper.addOaLog(lt, ou, "002016", OANetHelper.getProcessLogCont1(mWorkProcess.getFlow_name(), mWorkProcess.getTitle(), "催办"), mWorkProcess.getFlow_code(), mWorkProcess.getBill_id(),
                            resultCode[0], resultCode[1], inParam);

                    if (!OANetHelper.checkOaResult(gate, results)) {
                        result = false;
                    }

                    if (!result) {
                        return;
                    }
                }

                gate.sendEmptyMessage(253);  //操作成功标志
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * 请求撤回
     *
     * @param activity
     * @param bill_id
     * @param mWorkProcess
     * @param listener
     */
    public static void doProcessUndo(Activity activity, String bill_id, OAWorkProcess mWorkProcess, final DoOptListener listener) {
        // Convenience overload that takes the names for the log from the process object.
        doProcessUndo(
                activity,
                bill_id,
                mWorkProcess.getFlow_name(),
                mWorkProcess.getTitle(),
                mWorkProcess.getFlow_code(),
                listener
        );
    }

    /**
     * 撤回工作请求
     *
     * @param bill_id
     */
    public static void doProcessUndo(
            Activity activity,
            final String bill_id,
            final String flow_code_name,
            final String title,
            final String flow_code,
            final DoOptListener listener) {


        // Calls UNDOBILL for the bill and current user. 253 is sent before the audit entry (code
        // 002012) is written, so the listener may react while the log request is still running.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {

                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_OPT");
                inParam.put("in_bill_id", bill_id);
                inParam.put("in_user_id", OANetHelper.getUserID());

                List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "UNDOBILL", inParam);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);  //操作成功标志
                }

                String[] resultCode = OANetHelper.getOaResultCode(results);
                OANetHelper.addOaLog(lt, ou, "002012", OANetHelper.getProcessLogCont1(flow_code_name, title, "流程撤回"), flow_code, bill_id,
                        resultCode[0], resultCode[1], inParam);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    public static void doProcessUndoByTaskId(
            Activity activity,
            final String task_id,
            final String task_num,
            final OAWorkProcess mWorkProcess,
            final DoOptListener listener) {
        // Undoes by task id and task number through UNDOBILLBYTASKID. The log reuses code 002012
        // but names the operation 流程控制, with the other details taken from mWorkProcess.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);

                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_OPT");
                inParam.put("in_task_id", task_id);
                inParam.put("in_task_num", task_num);

                List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "UNDOBILLBYTASKID", inParam);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);
                }

                String[] resultCode = OANetHelper.getOaResultCode(results);
                OANetHelper.addOaLog(lt, ou, "002012", OANetHelper.getProcessLogCont1(mWorkProcess.getFlow_name(), mWorkProcess.getTitle(), "流程控制"), mWorkProcess.getFlow_code(), mWorkProcess.getBill_id(),
                        resultCode[0], resultCode[1], inParam);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * 删除工作请求
     *
     * @param activity
     * @param bill_id
     * @param work
     * @param listener
     */
    public static void doWorkDel(Activity activity, final String bill_id, final OAWork work, final DoOptListener listener) {
        // Deletes the bill through DELBILL and logs code 002013 with the flow name and title from
        // work, whether or not the delete succeeded.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_OPT");
                inParam.put("in_bill_id", bill_id);

                List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "DELBILL", inParam);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);  //操作成功标志
                }

                String[] resultCode = OANetHelper.getOaResultCode(results);
                OANetHelper.addOaLog(lt, ou, "002013", OANetHelper.getProcessLogCont1(work.getFlow_name(), work.getTitle(), "流程删除"), work.getFlow_code(), bill_id,
                        resultCode[0], resultCode[1], inParam);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * 撤销结束流程
     *
     * @param activity
     * @param bill_id
     * @param work
     * @param listener
     */
    public static void doWorkUndoEnd(Activity activity, final String bill_id, final OAWorkProcess work, final DoOptListener listener) {
        // Calls UNDOEND for the bill and logs code 002020, again regardless of the outcome.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread lt, OkHttpUtils ou, Handler gate) throws Exception {
                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_OPT");
                inParam.put("in_bill_id", bill_id);

                List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "UNDOEND", inParam);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);  //操作成功标志
                }

                String[] resultCode = OANetHelper.getOaResultCode(results);
                OANetHelper.addOaLog(lt, ou, "002020", OANetHelper.getProcessLogCont1(work.getFlow_name(), work.getTitle(), "流程结束撤回"), work.getFlow_code(), bill_id,
                        resultCode[0], resultCode[1], inParam);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                }
                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * 语音系列
     */

    //执行接听已读
    public static void doCallRead(Activity activity, final String call_id, final DoOptListener listener){

        // Marks a call as read for the current user and department; no audit entry is written.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callback = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread mSchoolThread, OkHttpUtils okHttpUtils, Handler gate) throws Exception {
                HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
                inParam.put("load_bcode", OANetHelper.getBCode());
                inParam.put("load_div", OANetHelper.getDiv());
                inParam.put("pkg_name", "PKG_NOTIF");
                inParam.put("in_id", call_id);
                inParam.put("in_user_id", getUserID());
                inParam.put("in_dept_id", getDeptID());
                List<ProcResult> results = HttpDBHelper.loadOracleProc(mSchoolThread, okHttpUtils, "DOCALLREAD", inParam);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);  //操作成功标志
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what){
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                        break;
                }

                return result;
            }
        };
        new AsyOkHttpThread(activity, callback)
                .setHintMsg(activity.getString(R.string.dealing)).start();
    }

    //发起新语音
    public static void doNewCall(
            Activity activity, final String content, final String strSender, final String remark,
            final boolean isSendSms, final String smsSender,
            final String fids, final DoOptListener listener){


        // Creates a call under the fixed flow code WOA_CALL with an empty bill id and type "2".
        // SMS is requested only when isSendSms is set and smsSender is non-empty, and the
        // attachment ids in fids are passed through as in_files.
        AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callBack = new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread mSchoolThread, OkHttpUtils okHttpUtils, Handler gate) throws Exception {

                HashMap<String, String> inParamCall = SharedLibHelper.putDefaultDBInfo(null);
                inParamCall.put("load_bcode", OANetHelper.getBCode());
                inParamCall.put("load_div", OANetHelper.getDiv());
                inParamCall.put("pkg_name", "PKG_NOTIF");
                inParamCall.put("in_flow_code", "WOA_CALL");
                inParamCall.put("in_content", content);
                inParamCall.put("in_user_id", getUserID());
                inParamCall.put("in_dept_id", getDeptID());
                inParamCall.put("in_bill_id", "");
                inParamCall.put("in_remark", remark);
                inParamCall.put("in_type", "2");
                inParamCall.put("in_recvs", strSender);
                inParamCall.put("in_brecvs", "0");
                inParamCall.put("in_bsms", isSendSms && !TextUtils.isEmpty(smsSender) ? "1" : "0");
                inParamCall.put("in_sms_recvs", smsSender);
                inParamCall.put("in_files", fids);

                List<ProcResult> results = HttpDBHelper.loadOracleProc(mSchoolThread, okHttpUtils, "CREATECALL", inParamCall);
                if (OANetHelper.checkOaResult(gate, results)) {
                    gate.sendEmptyMessage(253);  //操作成功标志
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what){
                    case 253:
                        listener.onSuccess();
                        Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                        result = true;
                        break;
                    default:
                        listener.onFailed();
                        break;
                }

                return result;
            }
        };

        new AsyOkHttpThread(activity, callBack).setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /*
    OA相关数据库操作 end
     */

    /* 查询历史流程*/


    public static String checkHisOrg(AsyOkHttpThread lt, OkHttpUtils ou) throws Exception {
        // Returns the raw org_view_history setting, which the history queries compare with the
        // user's organisation.
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("pkg_name", "PKG_SYS");
        inParam.put("in_k", "org_view_history");
        inParam.put("in_org_id", NetWorkStatic.getUserOrgId());
        return HttpDBHelper.loadOracleFun(lt, ou, "GETCONF", inParam);
    }

    // 获取历史流程信息
    public static List<ProcResult> getHistoryWork(AsyOkHttpThread lt, OkHttpUtils ou, int pageNo, int letter,
                                                  String f_code) throws Exception {
        // Delegates with an empty where clause.
        return getHistoryWork(lt, ou, pageNo, letter, f_code, "");
    }

    /**
     * The three fixed history codes each choose their own procedure, menu scope and sort order.
     * Any other code must be found by getWorkTypeByNameHistory: an unknown code returns null
     * without a request or handler message, and a known one uses LOADMESSAGEINFO with letter
     * forced to 2, so no menu scope is sent. A null f_code throws NullPointerException at the
     * String switch.
     */
    public static List<ProcResult> getHistoryWork(AsyOkHttpThread lt, OkHttpUtils ou, int pageNo, int letter,
                                                  String f_code, String wsql) throws Exception {
        String menu_scode = null;
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OLD");

        String orderby = "t.cdate desc";
        String procName;
        switch (f_code) {
            case History_ASK:
                procName = "LOADASKINFO";
                menu_scode = "IOA_Ask_GL";
                break;
            case History_ACCEPT:
                procName = "LOADACCEPTINFO";
                orderby = "t.to_date desc";
                menu_scode = "IOA_Accept_GL";
                break;
            case History_SEND:
                procName = "LOADSENDINFO";
                menu_scode = "IOA_Send_GL";
                break;
            default:
                // 其他历史信息类型
                WorkType workType = getWorkTypeByNameHistory(f_code);
                if (workType == null) {
                    return null;
                }
                inParam.put("in_flow_code", workType.getmName());
                procName = "LOADMESSAGEINFO";
                letter = 2;
                break;
        }

        inParam.put("in_user_id", getUserID());
        inParam.put("in_page_num", String.valueOf(pageNo));
        String size = (String) new DBUtils().selectGradle("PAGE_SIZE");
        inParam.put("in_page_size", size);
        inParam.put("in_osql", orderby);
        inParam.put("in_wsql", wsql);
        inParam.put("in_bright", String.valueOf(letter));
        // menu_scode is sent only for side-list requests; for the generic branch it stays empty
        // because letter was forced to 2.
        if (1 == letter) {
            inParam.put("in_menu_scode", menu_scode);
        } else {
            inParam.put("in_menu_scode", "");
        }

        String hisOrg = checkHisOrg(lt, ou);
        // The user's division is sent only when the user has a non-empty organisation equal to the
        // configured history organisation. For example, organisation X with setting X sends the
        // division, while setting Y sends an empty in_div.
        if (!"".equals(NetWorkStatic.getUserOrgId()) && hisOrg.equals(NetWorkStatic.getUserOrgId())) {
            inParam.put("in_div", getDiv());
        } else {
            inParam.put("in_div", "");
        }

        return HttpDBHelper.loadOracleProc(lt, ou, procName, inParam);
    }

    /**
     * History counterpart of getBillInfo, with the same division rule as getHistoryWork. The
     * fallback 252 "未找到游标对象" is sent whenever no cursor is returned, including after checkOaResult
     * has already posted its own 252.
     */
    public static ProcResult getHistoryBillInfo(AsyOkHttpThread lt, OkHttpUtils ou, String entry, String flow_code,
                                                final Handler error) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OLD");
        inParam.put("in_bill_id", entry);
        inParam.put("in_flow_code", flow_code);

        String hisOrg = checkHisOrg(lt, ou);
        if (!"".equals(NetWorkStatic.getUserOrgId()) && hisOrg.equals(NetWorkStatic.getUserOrgId())) {
            inParam.put("in_div", getDiv());
        } else {
            inParam.put("in_div", "");
        }

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADBILLINFO", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            for (ProcResult dataRs : results) {
                if (dataRs.getType() == 2) {
                    return dataRs;
                }
            }
        }
        Message message = Message.obtain();
        message.what = 252;
        message.obj = "未找到游标对象";
        error.sendMessage(message);
        return null;
    }

    /**
     * Same as getBillFile but from PKG_OLD, with the history division rule and the archive id sent
     * as in_archivesid.
     */
    public static List<OAFile> getHistoryBillFile(AsyOkHttpThread lt, OkHttpUtils ou, String entry, String flow_code, String archivesId,
                                                  final Handler error) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OLD");
        inParam.put("in_bill_id", entry);
        inParam.put("in_flow_code", flow_code);

        String hisOrg = checkHisOrg(lt, ou);
        if (!"".equals(NetWorkStatic.getUserOrgId()) && hisOrg.equals(NetWorkStatic.getUserOrgId())) {
            inParam.put("in_div", getDiv());
        } else {
            inParam.put("in_div", "");
        }

        inParam.put("in_archivesid", archivesId);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADBILLFILES", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(error, results, OAFile.class, true);
            if (objArr == null) {
                return null;
            }
            List<OAFile> list = new ArrayList<>();
            for (Object cur : objArr) {
                if (cur instanceof OAFile)
                    list.add((OAFile) cur);
            }

            return list;
        }
        return null;
    }

    /**
     * String.valueOf on the already-string bill_id sends a null argument as the text "null". The
     * first cursor of the PKG_OLD trace is returned, or null after 252.
     */
    public static ProcResult getHistoryPrcTrace(AsyOkHttpThread lt, OkHttpUtils ou, String bill_id,
                                                String flow_code, final Handler gate) throws Exception {
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OLD");
        inParam.put("in_bill_id", String.valueOf(bill_id));
        inParam.put("in_flow_code", flow_code);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADWFTRACE", inParam);
        if (OANetHelper.checkOaResult(gate, results)) {
            for (ProcResult dataRs : results) {
                if (dataRs.getType() == 2) {
                    return dataRs;
                }
            }

            Message message = Message.obtain();
            message.what = 252;
            message.obj = "未找到游标";
            gate.sendMessage(message);
            return null;
        }
        return null;
    }

    /*
     * 拉取元素信息
      */

    public static Object[] getHistoryEleInfo(AsyOkHttpThread lt, OkHttpUtils ou, String ele_code ,final Handler error) throws Exception {
        // History counterpart of getEleInfo from PKG_OLD, sent without an organisation id.
        HashMap<String, String> inParam = SharedLibHelper.putDefaultDBInfo(null);
        inParam.put("load_bcode", getBCode());
        inParam.put("load_div", getDiv());
        inParam.put("pkg_name", "PKG_OLD");
        inParam.put("in_ele_code", ele_code);

        List<ProcResult> results = HttpDBHelper.loadOracleProc(lt, ou, "LOADELEINFO", inParam);
        if (OANetHelper.checkOaResult(error, results)) {
            return OANetHelper.checkRowAndCursor(error, results, OAEleInfo.class, true) ;
        }
        return null;
    }

    /**
     * Fixed value sent as load_bcode by nearly every request here; changing it affects all of them
     * at once.
     */
    private static String getBCode() {
        return "026";
    }

    /**
     * Implemented by callers of the do* methods. onSuccess runs for message 253, and onFailed runs
     * for any other message the worker posts, including 247 and 249.
     */
    public interface DoOptListener {
        void onFailed();

        void onSuccess();
    }

}
