/*
 * Loads two report tip lists by running a procedure through HttpDBHelper.loadOracleYWProc and
 * turning its cursor into typed entities. Both loaders build the same parameter map and then
 * validate with OANetHelper.checkOaResult and OANetHelper.checkRowAndCursor, in that order. Each
 * returns a list, or null when a check fails.
 */
package cn.belsavan.mobileoffice_cn.utils.sharelib;

import android.os.Handler;

import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.TipsKcrb;
import cn.belsavan.mobileoffice_cn.entity.TipsYssr;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图推清单中的操作库
 */

public class ReportNetHelper {
    /**
     * 应收收入部分查询
     *
     * @param httpAT 网络请求线程
     * @param httpHP 网络请求工具
     * @param handler 异步通讯
     * @param div 查询日期
     * @return TipsYssr返回参数
     * @throws Exception not exist Exception
     */
    public static List<TipsYssr> loadTipsYssr(AsyOkHttpThread httpAT, OkHttpUtils httpHP,
                                              Handler handler, String div) throws Exception {
        // The region comes from OANetHelper.getDiv(). The div argument fills in_date, not
        // in_div_code.
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //用户所属区域
        okhttpParas.put("in_div_code", OANetHelper.getDiv());
        //日期
        okhttpParas.put("in_date", div);
        //公共包
        okhttpParas.put("pkg_name", "PKG_MBO");
        //部分id
        okhttpParas.put("yw_type_code", "ZHFX_OLD");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        // Only the procedure name differs from loadTipsKcrb: here it is LOADTIPSYSSR.
        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADTIPSYSSR", okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            // false means there is no row-count entry, so the cursor is read straight from index
            // 2.
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, TipsYssr.class, false);
            if(objArr==null) return null;

            List<TipsYssr> result = new ArrayList<>();
            // Elements that are not TipsYssr are skipped rather than cast, so the list can be
            // shorter than objArr.
            for (Object o : objArr) {
                if (o instanceof TipsYssr) {
                    result.add((TipsYssr) o);
                }
            }
            return result;
        }
        // null means a check failed. An empty list means the cursor held no matching objects.
        return null;
    }

    /**
     *
     * @param httpAT http线程
     * @param httpHP http工具
     * @param handler handler的返回消息
     * @param div 查询日期
     * @return TipsKcrb返回参数
     * @throws Exception not exist Exception
     */
    public static List<TipsKcrb> loadTipsKcrb(AsyOkHttpThread httpAT, OkHttpUtils httpHP,
                                              Handler handler, String div) throws Exception {
        HashMap<String, String> okhttpParas = SharedLibHelper.putDefaultDBInfo(null);
        //用户所属区域
        okhttpParas.put("in_div_code", OANetHelper.getDiv());
        //日期
        okhttpParas.put("in_date", div);
        //公共包
        okhttpParas.put("pkg_name", "PKG_MBO");
        //部分id
        okhttpParas.put("yw_type_code", "ZHFX_OLD");
        //without YEAR
        okhttpParas.put("yw_year", "0000");

        // Same map as loadTipsYssr; only the procedure name LOADTIPSKCRB differs.
        List<ProcResult> resultList = HttpDBHelper.loadOracleYWProc(
                httpAT, httpHP, "LOADTIPSKCRB", okhttpParas);

        if(OANetHelper.checkOaResult(handler, resultList)) {
            Object[] objArr = OANetHelper.checkRowAndCursor(handler, resultList, TipsKcrb.class, false);
            if(objArr==null) return null;

            List<TipsKcrb> result = new ArrayList<>();
            for (Object o : objArr) {
                // The same instanceof filter drops any element that is not a TipsKcrb instead of
                // throwing.
                if (o instanceof TipsKcrb) {
                    result.add((TipsKcrb) o);
                }
            }
            return result;
        }
        return null;
    }
}
