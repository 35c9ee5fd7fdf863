/*
 * Holiday record holding its date as separate year, month and day strings; getHoliday joins them
 * as year-month-day and parses with yyyy-MM-dd.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.mobileoffice_cn.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 节假日类
 */

public class Holiday implements Serializable {

    private String year;
    private String month;
    private String day;
    private String remark;
    private int state;//节假日的状态

    public Date getHoliday(){
        // Any missing part yields null instead of a Date.
        return year == null
                || month == null
                || day == null
                ? null
                : DateUtils.string2Date(
                        year + "-" + month + "-" + day,
                            "yyyy-MM-dd");
    }
}
