/*
 * Read-only row holding a code and name, five period amounts (day, half month, month, quarter,
 * year), three level codes, a flag and day/date strings; only the five period amounts get a
 * default, and the rest come back as stored.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.text.TextUtils;

public class TipsYssr {

    private String id;
    private int idx;
    private String bs_code;
    private String bs_name;
    private String m_day;
    private String m_halfmonth;
    private String m_month;
    private String m_quarter;
    private String m_year;
    private String l1_code;
    private String l2_code;
    private String l3_code;
    private String flag;
    private String div_code;
    private String day;
    private String cdate;

    public String getBs_code() {
        return bs_code;
    }

    public String getBs_name() {
        return bs_name;
    }

    public String getM_day() {
        // Null or empty becomes "0", so callers can parse the five period values without a null
        // check; a stored "0.00" is returned as is.
        return TextUtils.isEmpty(m_day) ? "0" : m_day;
    }

    public String getM_halfmonth() {
        return TextUtils.isEmpty(m_halfmonth) ? "0" : m_halfmonth;
    }

    public String getM_month() {
        return TextUtils.isEmpty(m_month) ? "0" : m_month;
    }

    public String getM_quarter() {
        return TextUtils.isEmpty(m_quarter) ? "0" : m_quarter;
    }

    public String getM_year() {
        return TextUtils.isEmpty(m_year) ? "0" : m_year;
    }

    public String getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    /**
     * The level codes have no default and may be null.
     */
    public String getL1_code() {
        return l1_code;
    }

    public String getL2_code() {
        return l2_code;
    }

    public String getL3_code() {
        return l3_code;
    }

    public String getFlag() {
        return flag;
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
