/*
 * Read-only row whose four amount strings (pre_amt, now_inc, now_pay, now_amt) are given a "0"
 * default, alongside code, name, day and date strings returned as stored.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.text.TextUtils;

public class TipsKcrb {

    private String id;
    private int idx;
    private String acc_code;
    private String acc_name;
    private String acc_day;
    private String pre_amt;
    private String now_inc;
    private String now_pay;
    private String now_amt;
    private String div_code;
    private String day;
    private String cdate;

    public String getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    public String getAcc_code() {
        return acc_code;
    }

    public String getAcc_name() {
        return acc_name;
    }

    public String getAcc_day() {
        return acc_day;
    }

    public String getPre_amt() {
        // TextUtils.isEmpty is true for both null and "", so either yields "0"; a missing pre_amt
        // reads as "0", while "12.50" is returned unchanged.
        return TextUtils.isEmpty(pre_amt) ? "0" : pre_amt;
    }

    public String getNow_inc() {
        return TextUtils.isEmpty(now_inc) ? "0" : now_inc;
    }

    public String getNow_pay() {
        return TextUtils.isEmpty(now_pay) ? "0" : now_pay;
    }

    public String getNow_amt() {
        return TextUtils.isEmpty(now_amt) ? "0" : now_amt;
    }

    public String getDiv_code() {
        return div_code;
    }

    public String getDay() {
        return day;
    }

    public String getCdate() {
        return cdate;
    }
}
