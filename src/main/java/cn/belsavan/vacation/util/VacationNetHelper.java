/*
 * Wraps the server calls behind leave and travel requests. Most methods fill a parameter map with
 * a package name and inputs, run a named stored procedure or function through HttpDBHelper, and
 * turn the rows into entity lists or the text into a number. The rest post an AES request to a
 * UrlAddress endpoint, decrypt the body through the calling thread and parse it with Gson, where
 * code "200" marks success. The blocking methods take the AsyOkHttpThread, OkHttpUtils and Handler
 * that a worker hands to its run callback, which is where the three do* methods call HttpDBHelper
 * themselves. getImgId sends message codes 253 and 252 that doPrint then reads, so the two work as
 * a pair.
 */
package cn.belsavan.vacation.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.OATravelDetailInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entitywoa.OAViewAdd;
import cn.belsavan.mobileoffice_cn.ui.ImageShowActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationNextNode;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationOpinion;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationPrintDown;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationTsh;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.SharedLibHelper;
import cn.belsavan.vacation.askele.Holiday;
import cn.belsavan.vacation.askele.VacationFlow;
import cn.belsavan.vacation.askele.VacationInputData;
import cn.belsavan.vacation.askele.VacationOptNode;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * Stateless holder of static calls. Nothing is cached between calls, so each call goes back to the
 * server.
 */
public class VacationNetHelper {

    /**
     * Reads a yes/no config value for docType under a fixed section key, using the user's org and
     * a default of "0". It returns true only when the server answers exactly "1". Unlike most
     * methods here it starts from an empty map rather than putDefaultDBInfo.
     */
    public static boolean checkUpFileNece(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, String docType) throws Exception{
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg_name", "PKG_SYS");
        params.put("in_sc_k", "vacation_travel_bxscfj");
        params.put("in_k", docType);
        params.put("in_def", "0");
        params.put("in_org_id", NetWorkStatic.getUserOrgId());
        String result = HttpDBHelper.loadOracleFun(thread,okHttpUtils, "GETCONFD", params);
        // A null or empty answer is turned into "0", so a missing config entry reads as false
        // rather than failing the equals check.
        result = !TextUtils.isEmpty(result) ? result:"0";
        return "1".equals(result);
    }


    /**
     * Loads the holiday rows from LOADHOLIDAY. It returns null both when checkOaResult rejects the
     * result and when no rows are parsed, and a list otherwise. Exceptions from the call pass to
     * the caller.
     */
    public static List<Holiday> getHoliday(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception{
        HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
        params.put("pkg_name", "PKG_PL");
        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(thread,okHttpUtils, "LOADHOLIDAY", params);
        if(OANetHelper.checkOaResult(handler, resultList)){
            Object[] parseObj = OANetHelper.checkRowAndCursor(handler, resultList, Holiday.class, true);
            if(parseObj == null) return null;
            List<Holiday> holidayList = new ArrayList<>();
            for(Object object : parseObj){
                // Parsed objects that are not Holiday are dropped, so the list can be shorter than
                // the row array.
                if(object instanceof Holiday){
                    holidayList.add((Holiday)object);
                }
            }
            return holidayList;
        }else{
            return null;
        }
    }


    /**
     * Asks GETDAYSSEC for the duration between begin and end, with consumeTime sent as in_bwork,
     * and returns the parsed number. Every failure comes back as -1: a null answer, a network
     * error, or text that is not a whole number. For example "3600" gives 3600, while "" or "1.5"
     * makes parseLong throw and gives -1.
     */
    public static Long getRealDuration(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, String begin, String end, String consumeTime){
        Long duration = null;
        try {
            HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
            params.put("pkg_name", "PKG_PL");
            params.put("in_btime", begin);
            params.put("in_etime", end);
            params.put("in_bwork", consumeTime);
            String res = HttpDBHelper.loadOracleFun(thread,okHttpUtils, "GETDAYSSEC", params);

            // A null answer is mapped to the same -1 as an exception, so callers cannot tell the
            // two apart.
            if(res == null){
                duration = -1L;
            }else{
                duration = Long.parseLong(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            duration = -1L;
        }
        return duration;
    }


    /**
     * Same pattern as getRealDuration, but with GETHSECS for one user in the current org. A null
     * uid falls back to the signed-in user id, and any failure gives -1.
     */
    public static Long getHDays(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, String uid) {
        Long duration = null;
        try {
            HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
            params.put("pkg_name", "PKG_PL");
            params.put("in_org_id", OANetHelper.getOrgId());
            params.put("in_user_id", uid==null? OANetHelper.getUserID():uid);
            String res = HttpDBHelper.loadOracleFun(thread,okHttpUtils, "GETHSECS", params);

            if(res == null){
                duration = -1L;
            }else{
                duration = Long.parseLong(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            duration = -1L;
        }
        return duration;
    }

    /**
     * Asks GETBVALID whether the begin/end range is valid for the given type and user, and returns
     * the server's number as is. Failure is reported as -9, not the -1 used by the two duration
     * calls, so callers must test for -9 here. A null uid means the current user.
     */
    public static Long isBValid(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, String begin, String end, String travelId, String uid) {
        Long isBValid = null;
        try {
            HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
            params.put("pkg_name", "PKG_PL");
            params.put("in_org_id", OANetHelper.getOrgId());
            params.put("in_user_id", uid==null? OANetHelper.getUserID():uid);
            params.put("in_btime", begin);
            params.put("in_etime", end);
            params.put("in_type_id", travelId);

            String res = HttpDBHelper.loadOracleFun(thread,okHttpUtils, "GETBVALID", params);

            if(res == null){
                isBValid = -9L;
            }else{
                // Long.valueOf parses the same way as parseLong, so non-numeric text also ends in
                // the -9 branch.
                isBValid = Long.valueOf(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBValid = -9L;
        }
        return isBValid;
    }

    /**
     * Loads the detail rows of one bill through LOADTRAVELDETAIL. It returns null on a rejected
     * result or when no rows are parsed, and skips entries that are not OATravelDetailInfo.
     */
    public static List<OATravelDetailInfo> getTravelDetail(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler, String billId) throws Exception{
        HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
        params.put("pkg_name", "PKG_PL");
        params.put("in_bill_id", billId);
        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(thread, okHttpUtils, "LOADTRAVELDETAIL", params);

        if(OANetHelper.checkOaResult(handler, resultList)){
            Object[] parseObj = OANetHelper.checkRowAndCursor(handler, resultList, OATravelDetailInfo.class, true);
            if(parseObj == null) return null;

            List<OATravelDetailInfo> travelDetails = new ArrayList<>();
            for(Object object : parseObj){
                if(object instanceof OATravelDetailInfo){
                    travelDetails.add((OATravelDetailInfo)object);
                }
            }
            return travelDetails;
        }else{
            return null;
        }
    }

    /**
     * Starts a worker that runs DOCLOSE for the given work item, and reports back through
     * optListener on the handler side. On success it also writes an OA log entry with code
     * "002024" and a fixed action label. The call returns at once, and the result arrives only
     * through the listener.
     */
    public static void doCloseVacation(final Activity activity, final OAWork oaVacationInfo,
                                       final OANetHelper.DoOptListener optListener) {
        AsyOkHttpThread getVacationInfoThread = new AsyOkHttpThread(activity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
                params.put("in_org_id", OANetHelper.getOrgId());
                params.put("in_user_id", OANetHelper.getUserID());
                params.put("in_bill_id", OAWork.getWorkBillId(oaVacationInfo));
                params.put("in_flow_code", oaVacationInfo.getFlow_code());
                params.put("pkg_name", "PKG_PL");

                List<ProcResult> resultList = HttpDBHelper.loadOracleProc(asyOkHttpThread, okHttpUtils, "DOCLOSE", params);

                if(OANetHelper.checkOaResult(handler, resultList)){
                    // 253 is the code this callback's handleMessage treats as success, and it is
                    // posted before the log write starts.
                    handler.sendEmptyMessage(253);

                    // getOaResultCode's first two entries go into the log as the result pair, so
                    // the array must hold at least two values.
                    String[] resultCode = OANetHelper.getOaResultCode(resultList);
                    String processCont1 = OANetHelper.getProcessLogCont1(oaVacationInfo.getFlow_name(), oaVacationInfo.getTitle(), "销假");
                    // The same params map used for DOCLOSE is passed to addOaLog, so the log
                    // receives the org, user, bill and flow values just sent.
                    OANetHelper.addOaLog(asyOkHttpThread, okHttpUtils, "002024", processCont1, oaVacationInfo.getFlow_code(),
                            OAWork.getWorkBillId(oaVacationInfo), resultCode[0], resultCode[1], params);
                }
            }

            // Any code other than 253 calls onFailed and returns false, so a message this worker
            // sends for another reason is also reported as a failure.
            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandle = true;
                if(253 == msg.what){
                    optListener.onSuccess();
                    Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                }else{
                    isHandle = false;
                    optListener.onFailed();
                }
                return isHandle;
            }
        });
        // setHintMsg returns the thread itself, which lets start be chained after setting the
        // dealing text.
        getVacationInfoThread.setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * Same flow as doCloseVacation, but with DOCANCEL and log code "002023". The parameter named
     * OAWork hides the class, so OAWork.getWorkBillId(OAWork) reaches the static method through
     * this instance.
     */
    public static void doCancelVacation(final Activity activity, final OAWork OAWork,
                                        final OANetHelper.DoOptListener optListener) {
        AsyOkHttpThread getVacationInfoThread = new AsyOkHttpThread(activity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
                params.put("in_org_id", OANetHelper.getOrgId());
                params.put("in_user_id", OANetHelper.getUserID());
                params.put("in_bill_id", OAWork.getWorkBillId(OAWork));
                params.put("in_flow_code", OAWork.getFlow_code());
                params.put("pkg_name", "PKG_PL");

                List<ProcResult> resultList = HttpDBHelper.loadOracleProc(asyOkHttpThread, okHttpUtils, "DOCANCEL", params);

                if(OANetHelper.checkOaResult(handler, resultList)){
                    // Success is posted before the log write, the same order as in
                    // doCloseVacation.
                    handler.sendEmptyMessage(253);

                    String[] resultCode = OANetHelper.getOaResultCode(resultList);
                    String processCont1 = OANetHelper.getProcessLogCont1(OAWork.getFlow_name(), OAWork.getTitle(), "取消");
                    OANetHelper.addOaLog(asyOkHttpThread, okHttpUtils, "002023", processCont1, OAWork.getFlow_code(),
                            OAWork.getWorkBillId(OAWork), resultCode[0], resultCode[1], params);
                }
            }

            // Only 253 counts as success; every other code calls onFailed and returns false.
            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandle = true;
                if(253 == msg.what){
                    optListener.onSuccess();
                    Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                }else{
                    isHandle = false;
                    optListener.onFailed();
                }
                return isHandle;
            }
        });
        getVacationInfoThread.setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * Runs DOUPDATESTATUS to set the given status on the work item, then logs it with code
     * "002025". Unlike close and cancel it sends no in_user_id to the procedure, so the logged
     * params carry none either.
     */
    public static void doChangeStatus(final Activity activity, final OAWork OAWork, final String status,
                                      final OANetHelper.DoOptListener optListener) {
        AsyOkHttpThread getVacationInfoThread = new AsyOkHttpThread(activity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
                params.put("in_org_id", OANetHelper.getOrgId());
                params.put("in_bill_id", OAWork.getWorkBillId(OAWork));
                params.put("in_flow_code", OAWork.getFlow_code());
                params.put("in_status", status);
                params.put("pkg_name", "PKG_PL");

                List<ProcResult> resultList = HttpDBHelper.loadOracleProc(asyOkHttpThread, okHttpUtils, "DOUPDATESTATUS", params);

                // Both the success message and the log depend on checkOaResult passing; otherwise
                // nothing is posted from this branch.
                if(OANetHelper.checkOaResult(handler, resultList)){
                    handler.sendEmptyMessage(253);

                    String[] resultCode = OANetHelper.getOaResultCode(resultList);
                    String processCont1 = OANetHelper.getProcessLogCont1(OAWork.getFlow_name(), OAWork.getTitle(), "修改状态");
                    OANetHelper.addOaLog(asyOkHttpThread, okHttpUtils, "002025", processCont1, OAWork.getFlow_code(),
                            OAWork.getWorkBillId(OAWork), resultCode[0], resultCode[1], params);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandle = true;
                if(253 == msg.what){
                    optListener.onSuccess();
                    Toast.makeText(activity, R.string.dealt, Toast.LENGTH_SHORT).show();
                }else{
                    isHandle = false;
                    optListener.onFailed();
                }
                return isHandle;
            }
        });
        getVacationInfoThread.setHintMsg(activity.getString(R.string.dealing)).start();
    }

    /**
     * Loads the possible receivers for node olFlowId and optCode through LOADRECVS, using the
     * current user and dept, an empty bill id and in_bfirst "1".
     */
    public static List<OARecver> getRecvs(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, String olFlowId, String optCode, Handler handler) throws Exception{
        HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
        params.put("pkg_name", "PKG_WORKFLOW");
        params.put("in_bill_id", "");
        params.put("in_node_id", olFlowId);
        params.put("in_user_id", OANetHelper.getUserID());
        params.put("in_dept_id", OANetHelper.getDeptID());
        params.put("in_opt_code", optCode);
        params.put("in_bfirst", "1");
        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(thread, okHttpUtils, "LOADRECVS", params);

        if(OANetHelper.checkOaResult(handler, resultList)){
            Object[] parseObj = OANetHelper.checkRowAndCursor(handler, resultList, OARecver.class, true);
            // Unlike the other loaders, no parsed rows gives an empty list. Null is kept only for
            // a rejected result, so callers can tell "no receivers" from "call failed".
            if(parseObj == null) return new ArrayList<>();
            List<OARecver> recvers = new ArrayList<>();
            for(Object object : parseObj){
                if(object instanceof OARecver){
                    recvers.add((OARecver)object);
                }
            }
            return recvers;
        }else{
            return null;
        }
    }

    /**
     * Loads the start entries of a workflow in the current org through LOADWFBEGIN, passing FlowId
     * as in_code. It returns null on a rejected result or when no rows are parsed.
     */
    public static List<VacationFlow> getWFBegin(AsyOkHttpThread thread, OkHttpUtils okHttpUtils,
                                                Handler handler,String FlowId) throws Exception{

        HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
        params.put("pkg_name", "PKG_WORKFLOW");
        params.put("in_org_id", OANetHelper.getOrgId());
        params.put("in_code", FlowId);
        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(thread, okHttpUtils, "LOADWFBEGIN", params);

        if(OANetHelper.checkOaResult(handler, resultList)){
            Object[] parseObj = OANetHelper.checkRowAndCursor(handler, resultList, VacationFlow.class, true);
            if(parseObj == null) return null;
            List<VacationFlow> lists = new ArrayList<>();
            for(Object object : parseObj){
                if(object instanceof VacationFlow){
                    lists.add((VacationFlow)object);
                }
            }
            return lists;
        }else{
            return null;
        }

    }

    /**
     * Posts the flow code, flow id, node id and the bill JSON from createBillJson to the next-node
     * endpoint, then returns the decoded node list. It returns null when dealResponse takes the
     * response or when the code is not "200".
     */
    public static List<VacationOptNode> getNextFlow(AsyOkHttpThread thread, OkHttpUtils okHttpUtils,
                                                    VacationInputData oaLeaveReqInfo) throws Exception{

        HashMap<String, String> params = new HashMap<>();
        params.put("flow_code",oaLeaveReqInfo.getFlow_code());
        params.put("flow_id",oaLeaveReqInfo.getFlow_id());
        params.put("node_id", oaLeaveReqInfo.getNode_id());
        params.put("formBillJsonStr", oaLeaveReqInfo.createBillJson());

        Response response = okHttpUtils.postAESRequest(UrlAddress.VACATION_NEXT_NODE, params);
        // A true result from dealResponse ends the call before the body is read, so no parsing is
        // tried on a response it has already handled.
        if (thread.dealResponse(response)) return null;

        // A response with no body makes requireNonNull throw, and the exception passes out of this
        // method.
        String result = Objects.requireNonNull(response.body()).string();
        //利用gosn 将解密后的数据转成类
        Gson gson = new Gson();
        String jsonStr = thread.dealAESResult(result);
        //json转对象
        ResultVacationNextNode nextNodeResult = gson.fromJson(jsonStr, ResultVacationNextNode.class);
        // Only the exact string "200" counts as success; any other code, including a null one,
        // gives null.
        if ("200".equals(nextNodeResult.getCode())){
            return nextNodeResult.getData();
        }else {
            return null;
        }
    }

    /**
     * Loads the extra view entries for a type id through LOADAPPENDVIEWBYTYPEID in PKG_MNG. The
     * key is "type_id", not the in_ prefix used by the PKG_PL calls.
     */
    public static List<OAViewAdd> getAddView(AsyOkHttpThread thread, OkHttpUtils okHttpUtils,
                                                Handler handler, String typeId) throws Exception{
        HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
        params.put("pkg_name","PKG_MNG");
        params.put("type_id",typeId);
        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(thread, okHttpUtils, "LOADAPPENDVIEWBYTYPEID", params);

        if(OANetHelper.checkOaResult(handler, resultList)){
            Object[] parseObj = OANetHelper.checkRowAndCursor(handler, resultList, OAViewAdd.class, true);
            if(parseObj == null) return null;
            List<OAViewAdd> lists = new ArrayList<>();
            for(Object object : parseObj){
                if(object instanceof OAViewAdd){
                    lists.add((OAViewAdd)object);
                }
            }
            return lists;
        }else{
            return null;
        }

    }

    /**
     * Fetches hint text for a type id over the AES endpoint and has three outcomes. It returns the
     * content when the code is "200" and ret is "1", an empty string when the code is "200" but
     * ret differs, and null for any other code, a response taken by dealResponse, or any
     * exception.
     */
    public static String getTSH(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, String typeId ){
        try {
            HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
            params.put("typeId",typeId);

            Response response = okHttpUtils.postAESRequest(UrlAddress.VACATION_TSH, params);
            if (thread.dealResponse(response)) return null;

            String result = Objects.requireNonNull(response.body()).string();
            //利用gosn 将解密后的数据转成类
            Gson gson = new Gson();
            String jsonStr = thread.dealAESResult(result);
            //json转对象
            ResultVacationTsh tshResult = gson.fromJson(jsonStr, ResultVacationTsh.class);
            if ("200".equals(tshResult.getCode())){
                // An empty string here means the server answered but has no text to show, which is
                // different from the null returned on failure.
                if (tshResult.getData().getRet().equals("1")){
                    return tshResult.getData().getTshContent();
                }else {
                    return "";
                }
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the server for the attachment id of a bill's print image and posts the outcome to
     * handler rather than returning it. oaWork must be an OATravelInfo, since its org id is read
     * through a cast and any other OAWork type throws ClassCastException.
     */
    public static void getImgId(String oaWorkRequest, OAWork oaWork, OkHttpUtils okHttpUtils,
                                    final AsyOkHttpThread thread, Handler handler) throws Exception{
        HashMap<String, String> params = new HashMap<>();
        params.put("billId",oaWorkRequest);
        params.put("orgId",((OATravelInfo)oaWork).getOrg_id());

        Response response = okHttpUtils.postAESRequest(UrlAddress.VACATION_IMG_DOWN, params);
        // When dealResponse takes the response, no message is posted at all, so a caller waiting
        // for 253 or 252 gets neither.
        if (thread.dealResponse(response)) return;

        String result = Objects.requireNonNull(response.body()).string();
        //利用gosn 将解密后的数据转成类
        Gson gson = new Gson();
        String jsonStr = thread.dealAESResult(result);
        //json转对象
        ResultVacationPrintDown printResult = gson.fromJson(jsonStr, ResultVacationPrintDown.class);
        // Success sends 253 with the attachment id as obj; any other code sends 252 with the
        // server's message. doPrint expects exactly this shape.
        Message msg = Message.obtain();
        if ("200".equals(printResult.getCode())){
            String fujianId = printResult.getData();
            msg.what = 253;
            msg.obj = fujianId;
        }else {
            msg.what = 252;
            msg.obj = printResult.getMsg();
        }
        handler.sendMessage(msg);
    }

    /**
     * Handles the message that getImgId posts. On 253 with a non-null path it starts downloading
     * the image; on 252 it shows a toast. It returns true for 252 and 253, even when obj is null
     * and nothing starts, and false for any other code so the caller can handle it.
     */
    public static boolean doPrint(Activity activity, Message obtain) {
        if (obtain.what == 253) {if (obtain.obj != null) {
                // 获取服务器下载路径成功,开始下载
                final String resultPath = (String) obtain.obj;
                // The local file name is the ellipsized server path plus ".png", and "travelPrint"
                // is passed as the helper's last argument.
                FileDownLoadHelper helper = new FileDownLoadHelper(activity, FileDownLoadHelper.DownType.WOA,
                        FileDownLoadHelper.makeWOAParams(resultPath), FileUtil.getEllipsisFileName(resultPath) + ".png",
                        "travelPrint") {
                    @Override
                    public boolean handleMessage(Message obtain) {
                        // In the download helper's own callback, 253 with a path opens the saved
                        // file in ImageShowActivity, while 251 or 254 shows the failure toast.
                        // Every code is still passed to super.handleMessage.
                        if (obtain.what == 253 && obtain.obj != null) {
                            // 显示下载下来的图片
                            String filePath = (String) obtain.obj;
                            // 显示图片
                            ImageShowActivity.showNormalImage(activity, new File(filePath));
                        } else if (obtain.what == 251 || obtain.what == 254) {
                            // 文件下载失败
                            Toast.makeText(activity, "下载出差打印单失败，请保持网络稳定",Toast.LENGTH_SHORT).show();
                            Log.e("OaDetailActivity", "下载出差打印单失败，请保持网络稳定");
                        }
                        return super.handleMessage(obtain);
                    }
                };
                // All helper flags are set before start, so the download runs with these settings
                // from its first step.
                helper.setIsOpenFile(false);
                helper.setIsReqPer(true);
                helper.setIsCanBackFor(false);
                helper.setIsDownForever(true);
                helper.setIsPubPic(false);
                helper.start();
            }
        } else if (obtain.what == 252) {
            // 获取下载路径失败
            Toast.makeText(activity, "获取出差打印单失败",Toast.LENGTH_SHORT).show();
            Log.e("OaDetailActivity", "获取出差打印单失败");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Loads the opinion record of a bill through LOADTRAVELOPINION and keeps only the first parsed
     * row. Like checkUpFileNece, it starts from an empty map rather than putDefaultDBInfo.
     */
    public static ResultVacationOpinion getTraverOpinion(AsyOkHttpThread thread, OkHttpUtils okHttpUtils,
                                                         Handler handler, String btId) throws Exception{
        HashMap<String, String> params = new HashMap<>();
        params.put("in_bill_id",btId);
        params.put("pkg_name","PKG_PL");
        List<ProcResult> resultList = HttpDBHelper.loadOracleProc(thread, okHttpUtils, "LOADTRAVELOPINION", params);
        if(OANetHelper.checkOaResult(handler, resultList)){
            Object[] parseObj = OANetHelper.checkRowAndCursor(handler, resultList, ResultVacationOpinion.class, true);
            if(parseObj == null) return null;

            // Only parseObj[0] is used; any further rows are ignored.
            ResultVacationOpinion resultVacationOpinion = (ResultVacationOpinion)parseObj[0];
            // The exists flag is read from the fifth ProcResult, at index 4, not from the parsed
            // row, and is copied onto the returned record.
            int exists = resultList.get(4).getIntResult();
            resultVacationOpinion.setExists(exists);

            return resultVacationOpinion;
        }else {
            return null;
        }
    }

    /**
     * Saves three date, opinion and user triples for the travel id btId over the AES endpoint. It
     * returns true only when the decoded code is "200", and false when dealResponse takes the
     * response or the code differs.
     */
    public static boolean addTravelOpinion(AsyOkHttpThread thread, OkHttpUtils okHttpUtils,
                                           ResultVacationOpinion travelOpinion, String btId) throws Exception{
        HashMap<String, String> params = new HashMap<>();
        params.put("kzDate",travelOpinion.getKz_date());
        params.put("fjzDate",travelOpinion.getFjz_date());
        params.put("jzDate",travelOpinion.getJz_date());
        params.put("travelId",btId);
        params.put("kzYj",travelOpinion.getKz_yj());
        params.put("kzUser",travelOpinion.getKz_user());
        params.put("fjzYj",travelOpinion.getFjz_yj());
        params.put("fjzUser",travelOpinion.getFjz_user());
        params.put("jzYj",travelOpinion.getJz_yj());
        params.put("jzUser",travelOpinion.getJz_user());
        Response response = okHttpUtils.postAESRequest(UrlAddress.VACATION_SAVE_OPINION, params);
        if (thread.dealResponse(response)) return false;
        String result = Objects.requireNonNull(response.body()).string();
            //利用gosn 将解密后的数据转成类
            Gson gson = new Gson();
            String jsonStr = thread.dealAESResult(result);
            //json转对象
            ResultVacationNextNode opinionResult = gson.fromJson(jsonStr, ResultVacationNextNode.class);
            if ("200".equals(opinionResult.getCode())){
                return true;
            }else {
                return false;
            }
    }
}
