/*
 * Validates stored-procedure results and builds the requests for the key-work list and its detail.
 * Each request starts from SharedLibHelper.putDefaultDBInfo, gains the PKG_IMPT package and its
 * input keys, and runs through HttpDBHelper.loadOracleProc. The checkers read the returned
 * ProcResult list by position: status at 0, message at 1, and a row count at 2 followed by a
 * cursor, or a cursor alone at 2. Each checker reports a failure by sending a single Message to
 * the given Handler and returning false, -1 or null, so callers only test the return value.
 */
package cn.belsavan.mobileoffice_cn.utils.sharelib;

import android.os.Handler;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 重点工作相关的请求及结果校验
 */

public class OAImpWorkHelper {
    /**
     * 校验proc执行结果
     *
     * @param pd proc返回的结果集
     * @return 结果是否校验通过
     */
    public static boolean checkOaResult(Handler handler, List<ProcResult> pd) {
        // A pooled Message is taken up front. Each failing branch fills it, sends it and returns
        // at once, so at most one message goes out per call.
        Message paraMsg = Message.obtain();
        //////////////检查执行结果//////////////
        //检查pd中的数值类变量执行结果
        String checkResult = SharedLibHelper.checkProcResultParse(pd);
        // checkProcResultParse returns the text of the first entry typed -1 or -2 that does not
        // contain ORA-24338, or null. Any such text becomes the message object under code 252.
        if (null != checkResult) {//系统错误
            paraMsg.what = 252;
            paraMsg.obj = checkResult;
            handler.sendMessage(paraMsg);
            return false;
        }

        //检查执行的过程是否正确
        if (pd.get(0).getIntResult() != 0) {//过程执行异常
            paraMsg.what = 252;
            paraMsg.obj = pd.get(1).getStrResult();
            handler.sendMessage(paraMsg);
            return false;
        }
        //////////////系统执行结果OK//////////////
        return true;
    }

    /**
     * 获取重点工作
     *
     * @param httpAT   线程
     * @param httpHelp 请求工具
     * @param wSql     主查询sql
     * @param oSql     附加查询sql
     * @param pageNum  当前页
     * @param pageSize 页面记录数
     * @return 重点工作
     */
    public static List<ProcResult> getImpWork(AsyOkHttpThread httpAT, OkHttpUtils httpHelp,
                                              String wSql, String oSql, int pageNum,int pageSize) throws Exception {
        //主要查询信息
        HashMap<String, String> impWork = SharedLibHelper.putDefaultDBInfo(null);
        //数据包
        impWork.put("pkg_name", "PKG_IMPT");
        //用户所属单位Id
        impWork.put("in_org_id", NetWorkStatic.getUserOrgId());
        //wSql
        impWork.put("in_wsql", wSql);
        //oSql
        impWork.put("in_osql", oSql);
        //paging-pageNum
        impWork.put("in_page_num",String.valueOf(pageNum));
        //paging-pageSize
        impWork.put("in_page_size",String.valueOf(pageSize));

        //get info
        return HttpDBHelper.loadOracleProc(httpAT, httpHelp, "LOADIMPTBILL", impWork);
    }

    /**
     * 获取重点工作详情
     *
     * @param httpAT   线程
     * @param httpHelp 请求工具
     * @param billId   单据ID
     * @return 重点工作详情
     */
    public  static List<ProcResult> getImpWorkDetail(AsyOkHttpThread httpAT, OkHttpUtils httpHelp,
                                          String billId) throws Exception {
        // Same request shape as getImpWork, but keyed only by the bill id and calling
        // LOADIMPTDETAIL.
        HashMap<String, String> impWorkDetail = SharedLibHelper.putDefaultDBInfo(null);
        //数据包
        impWorkDetail.put("pkg_name", "PKG_IMPT");
        //billId
        impWorkDetail.put("in_bill_id", billId);

        //get info
        return HttpDBHelper.loadOracleProc(httpAT, httpHelp, "LOADIMPTDETAIL", impWorkDetail);
    }

    /** 通用业务代码
     * 获取记录数、用以分页查询
     * 检查getRowCount实际返回状态码
     * */
    public static int checkTotalRow(Handler handler, List<ProcResult> lpr){
        Message paraMsg = Message.obtain();
        // The count must sit at index 2 and have type 3. A missing entry or any other type is sent
        // as the text getRow Error under code 252.
        ProcResult countProc = lpr.get(2);
        if (null == countProc || countProc.getType() != 3) {//数据记录数,类型必须为int
            paraMsg.what = 252;
            paraMsg.obj = "getRow Error";
            handler.sendMessage(paraMsg);
            return -1;
        }

        // A count of zero or less sends code 247 with no object. For example, a count of 0 returns
        // -1, the same value as a type error, so only the handler message tells the two cases
        // apart.
        if (countProc.getIntResult() <= 0) {//数据返回记录有误
            paraMsg.what = 247;
            handler.sendMessage(paraMsg);
            return -1;
        }
        //返回真实的记录数
        return lpr.get(2).getIntResult();
    }

    /**
     * 通用业务代码
     *  检查cursor实际返回状态码
     * @param hasRow 包含有记录数
     * @return 具体返回的list对象
     */
    public static Object[] checkRowAndCursor(Handler handler, List<ProcResult> lpr, Class<?> eClass, boolean hasRow){
        // objs stays null on every failure path, so each early return yields null after its
        // message has been sent.
        Object[] objs = null;
        Message paraMsg = Message.obtain();
        // With hasRow the count is at 2 and the cursor at 3. Without it the cursor is at 2 and no
        // count is checked.
        if(hasRow){//检查记录数
            ProcResult countProc = lpr.get(2);
            if (null == countProc || countProc.getType() != 3) {//数据记录数,类型必须为int
                paraMsg.what = 252;
                paraMsg.obj = "getRow Error";
                handler.sendMessage(paraMsg);
                return objs;
            }
            if (countProc.getIntResult() <= 0) {//数据返回记录有误
                paraMsg.what = 247;
                handler.sendMessage(paraMsg);
                return objs;
            }
        }
        // Example: hasRow true reads the cursor from index 3, and false reads it from index 2.
        int dataIndex = hasRow? 3:2;
        ProcResult dataProc = lpr.get(dataIndex);
        if (null == dataProc) {//数据集不可为空
            paraMsg.what = 252;
            paraMsg.obj = "dataRs == null";
            handler.sendMessage(paraMsg);
            return objs;
        }
        // getObjArr builds objects of eClass from the cursor entry. A null result is reported as
        // objArr == null.
        objs = dataProc.getObjArr(eClass);
        if (null == objs) {//对象解析为空
            paraMsg.what = 252;
            paraMsg.obj = "objArr == null";
            handler.sendMessage(paraMsg);
            return null;
        }
        return objs;
    }

    /**
     * 通用业务代码
     *  检查cursor实际返回状态码
     * @return 具体返回的list对象
     */
    public static Object[] checkResAndGetData(Handler handler, List<ProcResult> lpr,
                                              int rowIndex, int dataIndex, Class<?> eClass){
        Object[] objs = null;
        Message paraMsg = Message.obtain();

        // The same checks as checkRowAndCursor, but at positions the caller chooses, and the count
        // check is always run. rowIndex 2 with dataIndex 3 behaves like checkRowAndCursor with
        // hasRow true.
        ProcResult countProc = lpr.get(rowIndex);
        if (null == countProc || countProc.getType() != 3) {//数据记录数,类型必须为int
            paraMsg.what = 252;
            paraMsg.obj = "getRow Error";
            handler.sendMessage(paraMsg);
            return objs;
        }
        if (countProc.getIntResult() <= 0) {//数据返回记录有误
            paraMsg.what = 247;
            handler.sendMessage(paraMsg);
            return objs;
        }

        ProcResult dataProc = lpr.get(dataIndex);
        if (null == dataProc) {//数据集不可为空
            paraMsg.what = 252;
            paraMsg.obj = "dataRs == null";
            handler.sendMessage(paraMsg);
            return objs;
        }
        objs = dataProc.getObjArr(eClass);
        if (null == objs) {//对象解析为空
            paraMsg.what = 252;
            paraMsg.obj = "objArr == null";
            handler.sendMessage(paraMsg);
            return null;
        }
        return objs;
    }
}
