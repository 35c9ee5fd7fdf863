/*
 * Reads and updates salary data through HttpDBHelper, running procedures with loadOracleYWProc and
 * single-value calls with loadOracleYWFun. Every call starts from SharedLibHelper.putDefaultDBInfo
 * and adds yw_year 0000 plus a package and yw_type_code. The newer calls use PKG_SALARY_YTH with
 * GZCX, and the Old ones use PKG_MBO with GZCX_OLD. List loaders check results with
 * OANetHelper.checkOaResult, read the cursor with OANetHelper.checkRowAndCursor and keep only
 * elements of the expected entity type. The session user's id, code and name come from
 * NetWorkStatic, and all other identifiers are passed in by the caller.
 */
package cn.belsavan.mobileoffice_cn.utils.sharelib;

import android.os.Handler;

import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WWSalCol;
import cn.belsavan.mobileoffice_cn.entity.WWSalDetail;
import cn.belsavan.mobileoffice_cn.entity.YTHSalCol;
import cn.belsavan.mobileoffice_cn.entity.YTHSalDetail;
import cn.belsavan.mobileoffice_cn.entity.YTHSalaryUser;
import cn.belsavan.mobileoffice_cn.entity.YTHSalaryUserBind;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户个人薪资查询
 */

public class SalaryNetHelper {

    /**
     * 用户绑定信息获取
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @return 用户绑定列表
     * @throws Exception 异常
     */
    public static List<YTHSalaryUserBind> loadUserBind(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler)
            throws Exception {
        // The bind lookup is keyed by the logged-in user's id and code from NetWorkStatic, not by
        // method parameters.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //用户ID
        okhttpParas.put("in_user_id", NetWorkStatic.getUserId());
        //用户OA工号ID
        okhttpParas.put("in_user_code", NetWorkStatic.getUserCode());
        //公共包
        okhttpParas.put("pkg_name", "PKG_SALARY_YTH");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADUSERBIND", okhttpParas);

        // There are three outcomes: null when a check fails, an empty list for status -2, and
        // otherwise the parsed bindings.
        if(OANetHelper.checkOaResult(handler, resultList)) {
            // Once checkOaResult has accepted the result, a status of -2 at index 0 returns an
            // empty list without reading any cursor.
            if(-2 == resultList.get(0).getIntResult()){
                return new ArrayList<>();
            }
            // There is no count entry, so the bindings cursor is taken from index 2.
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, YTHSalaryUserBind.class, false);
            if(objArr==null) return null;

            List<YTHSalaryUserBind> result = new ArrayList<>();
            for (Object o : objArr) {
                // instanceof drops elements of other types instead of throwing ClassCastException.
                if (o instanceof YTHSalaryUserBind) {
                    result.add((YTHSalaryUserBind) o);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 用户信息获取
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @return 用户信息列表
     * @throws Exception 异常
     */
    public static List<YTHSalaryUser> loadUserInfo(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler,String perId,String perName)
            throws Exception {
        // Unlike loadUserBind, the person is chosen by the caller's perId and perName rather than
        // by the session user.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //人员ID
        okhttpParas.put("in_user_id", perId);
        //人员姓名
        okhttpParas.put("in_user_name", perName);
        //公共包
        okhttpParas.put("pkg_name", "PKG_SALARY_YTH");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADUSERINFO", okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            // Same -2 handling as loadUserBind: the caller gets an empty list, not null.
            if(-2 == resultList.get(0).getIntResult()){
                return new ArrayList<>();
            }
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, YTHSalaryUser.class, false);
            if(objArr==null) return null;

            List<YTHSalaryUser> result = new ArrayList<>();
            for (Object o : objArr) {
                if (o instanceof YTHSalaryUser) {
                    result.add((YTHSalaryUser) o);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 获取数据库中信息
     * @param httpAT http线程
     * @param httpHP http线程工具
     * @return 最大年份
     */
    public static String getMaxYear(AsyOkHttpThread httpAT, OkHttpUtils httpHP){
        // "0" is the fallback. Any exception while building or running the GETMAXYEAR call is
        // printed and swallowed, so the caller sees "0" and never an exception.
        String maxYear = "0";
        try{
            HashMap<String, String> maxYearMap = SharedLibHelper.putDefaultDBInfo(null);
            //pkg_name
            maxYearMap.put("pkg_name", "PKG_SALARY_YTH");
            //部分id
            maxYearMap.put("yw_type_code", "GZCX");
            //without YEAR
            maxYearMap.put("yw_year", "0000");

            // The string returned by loadOracleYWFun replaces the fallback only if the call
            // completes.
            maxYear = HttpDBHelper.loadOracleYWFun(httpAT,httpHP,"GETMAXYEAR",maxYearMap);
        }catch (Exception e){
            e.printStackTrace();
        }
        return maxYear;
    }

    /**
     * Same as getMaxYear but calls GETMAXMONTH. The local named maxYear holds the month, and "0"
     * is returned on any exception.
     */
    public static String getMaxMonth(AsyOkHttpThread httpAT, OkHttpUtils httpHP){
        String maxYear = "0";
        try{
            HashMap<String, String> maxYearMap = SharedLibHelper.putDefaultDBInfo(null);
            //pkg_name
            maxYearMap.put("pkg_name", "PKG_SALARY_YTH");
            //部分id
            maxYearMap.put("yw_type_code", "GZCX");
            //without YEAR
            maxYearMap.put("yw_year", "0000");

            maxYear = HttpDBHelper.loadOracleYWFun(httpAT,httpHP,"GETMAXMONTH",maxYearMap);
        }catch (Exception e){
            e.printStackTrace();
        }
        return maxYear;
    }

    /**
     * 用户绑定执行
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @param salId 工资卡号
     * @param salCard 工资卡行
     * @param salName 工资所户名
     * @return true-SUCCESS
     * @throws Exception 异常
     */
    public static boolean doUserBind(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler,
                                     String salId, String salCard, String salName) throws Exception {
        // Binding sends the session user's id, code and name together with the three card fields
        // given by the caller.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //用户ID
        okhttpParas.put("in_user_id", NetWorkStatic.getUserId());
        //用户OA工号ID
        okhttpParas.put("in_user_code", NetWorkStatic.getUserCode());
        //用户名
        okhttpParas.put("in_user_name", NetWorkStatic.getUserName());
        //工资卡号
        okhttpParas.put("in_sal_id", salId);
        //工资卡行
        okhttpParas.put("in_sal_card", salCard);
        //工资卡户名
        okhttpParas.put("in_sal_name", salName);
        //公共包
        okhttpParas.put("pkg_name", "PKG_SALARY_YTH");
        //内容类型
        okhttpParas.put("yw_type_code", "GZCX");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "DOUSERBIND", okhttpParas);

        // Only the checkOaResult verdict is returned; no cursor is read.
        return OANetHelper.checkOaResult(handler, resultList);
    }

    /**
     * 用户绑定信息取消
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @return true-SUCCESS
     * @throws Exception 异常
     */
    public static boolean undoUserBind(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler) throws Exception {
        // Cancelling needs only the session user id; no card fields are sent.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //用户ID
        okhttpParas.put("in_user_id", NetWorkStatic.getUserId());
        //公共包
        okhttpParas.put("pkg_name", "PKG_SALARY_YTH");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "UNDOUSERBIND", okhttpParas);

        return OANetHelper.checkOaResult(handler, resultList);
    }

    /**
     * 加载工资项目
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @param year 具体年份
     * @return 工资项目
     * @throws Exception 异常
     */
    public static List<YTHSalCol> loadSalCol(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler, String year)
            throws Exception {
        // Columns are requested by year alone; no person or month is sent.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //年份
        okhttpParas.put("in_year", year);
        //公共包
        okhttpParas.put("pkg_name", "PKG_SALARY_YTH");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADSALARYCOL", okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            // The cursor is at index 2, and no count is checked.
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, YTHSalCol.class, false);
            if(objArr==null) return null;

            List<YTHSalCol> result = new ArrayList<>();
            for (Object o : objArr) {
                if (o instanceof YTHSalCol) {
                    result.add((YTHSalCol) o);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 加载工资明细
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @param year 具体年份
     * @param month 具体月份
     * @return 工资明细
     * @throws Exception 异常
     */
    public static List<YTHSalDetail> loadSalData(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler,
                                                 String perId, String year, String month)
            throws Exception {
        // Detail rows are keyed by the caller's perId, year and month, each passed through as
        // given.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //人员ID
        okhttpParas.put("in_per_id", perId);
        //年份
        okhttpParas.put("in_year", year);
        //月份
        okhttpParas.put("in_month", month);
        //公共包
        okhttpParas.put("pkg_name", "PKG_SALARY_YTH");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        // LOADSALARYDETAIL is also the name loadSalDataOld calls. The two requests differ in the
        // package, yw_type_code and input keys in the map.
        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADSALARYDETAIL", okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, YTHSalDetail.class, false);
            if(objArr==null) return null;

            List<YTHSalDetail> result = new ArrayList<>();
            for (Object o : objArr) {
                if (o instanceof YTHSalDetail) {
                    result.add((YTHSalDetail) o);
                }
            }
            return result;
        }
        return null;
    }

    /*
     * 以上为一系列新函数
     * 以下是旧函数
     */
    /**
     * 获取数据库中信息
     * @param httpAT http线程
     * @param httpHP http线程工具
     * @return 最大年份
     */
    public static String getMaxYearOld(AsyOkHttpThread httpAT, OkHttpUtils httpHP){
        // The Old lookups differ from the new ones only in package PKG_MBO and yw_type_code
        // GZCX_OLD. The "0" fallback and the swallowing of exceptions are the same.
        String maxYear = "0";
        try{
            HashMap<String, String> maxYearMap = SharedLibHelper.putDefaultDBInfo(null);
            //pkg_name
            maxYearMap.put("pkg_name", "PKG_MBO");
            //部分id
            maxYearMap.put("yw_type_code", "GZCX_OLD");
            //without YEAR
            maxYearMap.put("yw_year", "0000");

            maxYear = HttpDBHelper.loadOracleYWFun(httpAT,httpHP,"GETMAXYEAR",maxYearMap);
        }catch (Exception e){
            e.printStackTrace();
        }
        return maxYear;
    }

    /**
     * Old month lookup: GETMAXMONTH under PKG_MBO and GZCX_OLD, returning "0" on any exception.
     */
    public static String getMaxMonthOld(AsyOkHttpThread httpAT, OkHttpUtils httpHP){
        String maxYear = "0";
        try{
            HashMap<String, String> maxYearMap = SharedLibHelper.putDefaultDBInfo(null);
            //pkg_name
            maxYearMap.put("pkg_name", "PKG_MBO");
            //部分id
            maxYearMap.put("yw_type_code", "GZCX_OLD");
            //without YEAR
            maxYearMap.put("yw_year", "0000");

            maxYear = HttpDBHelper.loadOracleYWFun(httpAT,httpHP,"GETMAXMONTH",maxYearMap);
        }catch (Exception e){
            e.printStackTrace();
        }
        return maxYear;
    }
    /**
     * 加载工资项目
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @param icId 身份证号
     * @param gzkh 工资卡号
     * @param year 具体年份
     * @param month 具体月份
     * @return 工资项目
     * @throws Exception 异常
     */
    public static List<WWSalCol> loadSalColOld(AsyOkHttpThread httpAT, OkHttpUtils httpHP, Handler handler,
                                               String icId, String gzkh, String year, String month)
            throws Exception {
        // The old column query needs icId, gzkh, year and month, whereas loadSalCol sends only the
        // year.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //人员icId
        okhttpParas.put("in_ic_id", icId);
        //工资卡号
        okhttpParas.put("in_gzkh", gzkh);
        //年份
        okhttpParas.put("in_year", year);
        //月份
        okhttpParas.put("in_month", month);
        //公共包
        okhttpParas.put("pkg_name", "PKG_MBO");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX_OLD");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        // LOADSALARYCOL is shared with loadSalCol; only the package, yw_type_code and input keys
        // in the map differ.
        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADSALARYCOL",okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, WWSalCol.class, false);
            if(objArr==null) return null;

            List<WWSalCol> result = new ArrayList<>();
            for (Object o : objArr) {
                if (o instanceof WWSalCol) {
                    result.add((WWSalCol) o);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 加载工资明细
     * @param httpAT 线程
     * @param httpHP appWallet公用请求工具
     * @param pSql 查询语句
     * @param icId 身份证号
     * @param gzkh 工资卡号
     * @param year 具体年份
     * @param month 具体月份
     * @return 工资明细
     * @throws Exception 异常
     */
    public static List<WWSalDetail> loadSalDataOld(AsyOkHttpThread httpAT,
                                                   OkHttpUtils httpHP, Handler handler,
                                                   String pSql, String icId, String gzkh,
                                                   String year, String month)
            throws Exception {
        // pSql is forwarded unchanged as in_p_sql, alongside the person, card and period keys.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //查询语句
        okhttpParas.put("in_p_sql", pSql);
        //人员icId
        okhttpParas.put("in_ic_id", icId);
        //工资卡号
        okhttpParas.put("in_gzkh", gzkh);
        //年份
        okhttpParas.put("in_year", year);
        //月份
        okhttpParas.put("in_month", month);
        //公共包
        okhttpParas.put("pkg_name", "PKG_MBO");
        //部分id
        okhttpParas.put("yw_type_code", "GZCX_OLD");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADSALARYDETAIL", okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            // The result is parsed into WWSalDetail from index 2, and null is returned on failure,
            // as in the other loaders.
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, WWSalDetail.class, false);
            if(objArr==null) return null;

            List<WWSalDetail> result = new ArrayList<>();
            for (Object o : objArr) {
                if (o instanceof WWSalDetail) {
                    result.add((WWSalDetail) o);
                }
            }
            return result;
        }
        return null;
    }
}
