/*
 * Formats and parses dates with the device's default locale and turns a past moment into a
 * relative label for display. getShowTime and getShowTimeHour follow one decision path (under a
 * minute, under an hour, same calendar day, older) and differ only in how an older date is
 * printed. Both print through fmtDateTime. Each call builds a new SimpleDateFormat, so no
 * formatter instance is shared between calls.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;

import cn.belsavan.mobileoffice_cn.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    /**
     * Patterns passed to fmtDateTime; FMT_DATE_TIME is also the only pattern parseDate accepts.
     */
    public final static String FMT_DATE = "yyyy-MM-dd";
    public final static String FMT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public final static String FMT_DATE_MIN = "yyyy-MM-dd HH:mm";
    public final static String FMT_HOUR_MIN = "HH:mm";
    public final static String FMT_MONTH = "yyyy-MM";

    public static String fmtDateTime(Date date, String f) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
        return sdf.format(date);
    }

    public static Date parseDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat(FMT_DATE_TIME,
                Locale.getDefault());

        // An unparsable string is logged and leaves this null, which getShowTime accepts and turns
        // into an empty string.
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取合理的显示时间
     *
     * @param date
     * @return
     */
    public static String getShowTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        try {
            String result = "";
            Date curDate = new Date();

            // Positive when date lies in the past; an equal or future moment goes to the last
            // branch and prints the date with hours and minutes.
            long time = curDate.getTime() - date.getTime();
            if (time > 0) {
                // 时间差小于1分钟
                if (time / (1000 * 60) < 1) {
                    result = context.getString(R.string.time_so);
                } else if (time / (1000 * 60 * 60) < 1) { // 时间差小于1小时
                    // time / (1000 * 60) is long division, so the value is already whole minutes
                    // rounded down: 150 000 ms gives 2, followed by the resource suffix.
                    result = (int) Math.ceil(time / (1000 * 60))
                            + context.getString(R.string.time_before_min);
                } else {// 获取对比的日历
                    Calendar dayCdr = Calendar.getInstance();
                    dayCdr.setTime(curDate);
                    Calendar valueCdr = Calendar.getInstance();
                    valueCdr.setTime(date);
                    // 判断是否是同年同天
                    if (dayCdr.get(Calendar.YEAR) == valueCdr.get(Calendar.YEAR)
                            && dayCdr.get(Calendar.DAY_OF_YEAR) == valueCdr
                            .get(Calendar.DAY_OF_YEAR)) {
                        result = fmtDateTime(date, FMT_HOUR_MIN);
                    } else {
                        // 不是同一天
                        result = fmtDateTime(date, FMT_DATE);
                    }
                }
            } else { // 当未来时间超过时间
                result = fmtDateTime(date, FMT_DATE_MIN);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in the steps above is logged and gives an empty string.
        return "";
    }

    /**
     * 获取合理的显示时间
     *
     * @param date
     * @return
     */
    public static String getShowTimeHour(Context context, Date date) {
        // Same steps as getShowTime, except that a date on an earlier day keeps its time as
        // yyyy-MM-dd HH:mm.
        if (date == null) {
            return "";
        }
        try {
            String result = "";
            Date curDate = new Date();

            long time = curDate.getTime() - date.getTime();
            if (time > 0) {
                // 时间差小于1分钟
                if (time / (1000 * 60) < 1) {
                    result = context.getString(R.string.time_so);
                } else if (time / (1000 * 60 * 60) < 1) { // 时间差小于1小时
                    result = (int) Math.ceil(time / (1000 * 60))
                            + context.getString(R.string.time_before_min);
                } else {// 获取对比的日历
                    Calendar dayCdr = Calendar.getInstance();
                    dayCdr.setTime(curDate);
                    Calendar valueCdr = Calendar.getInstance();
                    valueCdr.setTime(date);
                    // 判断是否是同年同天
                    if (dayCdr.get(Calendar.YEAR) == valueCdr.get(Calendar.YEAR)
                            && dayCdr.get(Calendar.DAY_OF_YEAR) == valueCdr
                            .get(Calendar.DAY_OF_YEAR)) {
                        result = fmtDateTime(date, FMT_HOUR_MIN);
                    } else {

                        result = fmtDateTime(date, FMT_DATE_MIN);
                    }
                }
            } else { // 当未来时间超过时间
                result = fmtDateTime(date, FMT_DATE_MIN);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFmtDate() {
        return fmtDateTime(new Date(), FMT_DATE);
    }

    public static String getFmtDateTime() {
        return fmtDateTime(new Date(), FMT_DATE_TIME);
    }

    /*** yyyy-MM-dd HH:mm:ss ****/
    public static String getDateByTime(String time) {
        String date = "";
        if (time == null || time.isEmpty() || time.equals("")) {
            return date;
        }
        int lenth = time.length();
        // Keeps the first ten characters, the date part of yyyy-MM-dd HH:mm:ss; a shorter string,
        // say seven characters, is returned whole.
        date = time.substring(0, lenth > 10 ? 10 : lenth);

        return date;
    }

    //获取系统时间
    public static String getSystemTime() {
        Date d = new Date();
        // Uses the default-locale constructor and a tab between date and time, unlike the FMT_
        // patterns.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd\tHH:mm:ss");
        return df.format(d);
    }
}
