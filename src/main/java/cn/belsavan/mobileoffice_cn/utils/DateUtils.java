/*
 * Converts between Date and strings with caller-supplied patterns, compares times and measures
 * spans between them, builds zero-padded date strings from numbers, and steps back over holidays
 * to find a working day. string2Date and data2String return null instead of throwing on empty
 * input, and the year, month and day getters and getLastWorkDate build on them. No state is kept
 * between calls. The weekday and unit constants feed the two Date-based getTime overloads.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.text.TextUtils;

import cn.belsavan.vacation.askele.Holiday;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Date工具类
 */
public class DateUtils {
    
    // 年-月-日 时:分
    public static final String TIMEFORMAT = "yyyy-MM-dd HH:mm";
    // 年-月-日 时:分
    public static final String TIMEFORMAT_ZH = "yyyy年MM月dd日 HH时mm分";
    // 时:分
    public static final String HMFORMAT= "HH:mm";
    //时：分（中文）
    public static final String HMFORMAT_ZH= "HH时mm分";
    // 年-月-日
    public static final String DATEFORMAT = "yyyy-MM-dd";
    // 年-月-日 时:分:秒
    public static final String ALLFORMAT = "yyyy-MM-dd HH:mm:ss";
    // 年-月-日 时:分:秒 毫秒
    public static final String ALLFORMAT_MIL = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    // 时：分：秒
    public static final String HMSFORMAT = "HH:mm:ss";
    //星期日
    public static final int Sunday = 0;
    //星期一
    public static final int Monday = 1;
    //星期二
    public static final int Tuesday = 2;
    //星期三
    public static final int Wednesday = 3;
    //星期四
    public static final int Thursday = 4;
    //星期五
    public static final int Friday = 5;
    //星期六
    public static final int Saturday = 6;

    /**
     * Unit selectors for the f2 argument of the four-argument getTime; each finer unit adds one
     * more part to the result.
     */
    public static final int MINUTE = 0;

    public static final int HOUR = 1;

    public static final int DAY = 2;

    /**
     * 将日期类型转换为字符类型。
     *
     * @param date date形式的时间
     * @param f    格式化字符串
     * @return
     */
    public static String data2String(Date date, String f) {
        if (TextUtils.isEmpty(f) || null == date) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(f);
        return sdf.format(date);
    }

    /**
     * 将字符时间转换为日期时间。
     *
     * @param date 字符形式的时间
     * @param f    格式化字符串
     * @return
     */
    public static Date string2Date(String date, String f) {
        // Empty input, or a string the pattern can't parse, yields null; SimpleDateFormat is
        // lenient by default, so out-of-range fields roll over instead of failing.
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(f)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(f);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }


    /**
     * 比较两个时间的大小。
     *
     * @param t1 时间1
     * @param t2 时间2
     * @return 返回结果：1-两个时间相等；2-时间1大；3-时间2大；0-出错
     */
    public static int compareTime(Date t1, Date t2) {
        if (null == t1 || null == t2) {
            return 0;
        }
        // Exact millisecond comparison, so times a few milliseconds apart are not equal.
        if (t1.getTime() == t2.getTime()) {
            return 1;
        } else if (t1.getTime() > t2.getTime()) {
            return 2;
        }
        return 3;
    }


    /**
     * 比较两个时间的差值。(精确到分钟)
     *
     * @param t1 时间1
     * @param t2 时间2
     * @return 按f2精度（天/时/分）组成的差值字符串
     */
    public static String getTime(Date t1, Date t2, int f1, int f2) {

        // Whole minutes from t1 to t2, truncated toward zero; if t2 is before t1, every part is
        // negative or zero and nothing is appended.
        Long diff = (t2.getTime() - t1.getTime()) / 1000 / 60;
        Long hours = diff / 60;
        Long days = hours / 24;
        String g = "";

        // Zero parts are omitted. For example, 1 590 minutes is 1 day, 2 hours and 30 minutes,
        // giving "1天2时30分" for MINUTE, "1天2时" for HOUR and "1天" for DAY; 60 minutes gives just
        // "1时".
        switch (f2) {
            case DAY:
                if(days > 0) {
                    g += days + "天";
                }
                break;

            case HOUR:
                if(days > 0) {
                    g += days + "天";
                }
                if(hours %24 > 0) {
                    g += hours %24 + "时";
                }
                break;

            case MINUTE:
                if(days > 0) {
                    g += days + "天";
                }
                if(hours %24 > 0) {
                    g += hours %24 + "时";
                }
                if(diff %60 > 0) {
                    g += diff %60 + "分";
                }
                break;

            default:
                break;
        }
        return g;
    }


    /**
     * 计算两个日期之间（含首尾）的天数，按每周wd个工作日折算。
     *
     * @param t1 时间1
     * @param t2 时间2
     * @param wd 每周工作天数
     * @return 折算后的天数，出错或无效参数时为0
     */
    public static int getTime(Date t1, Date t2, int wd) {
        int days = 0;

        try {
            // Inclusive day count: two times on the same day give 1, and the division truncates
            // any partial day.
            days = (int) ((t2.getTime() - t1.getTime())/(1000*3600*24)) + 1;

            int dd;
            if (days > 0) {
                Calendar date = Calendar.getInstance();
                date.setTime(t1);
                // Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7, so dd is
                // the 1-based position of t1 in a Monday-started week.
                switch (date.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        dd = 7;
                        break;

                    case Calendar.MONDAY:
                        dd = Monday;
                        break;

                    case Calendar.TUESDAY:
                        dd = Tuesday;
                        break;

                    case Calendar.WEDNESDAY:
                        dd = Wednesday;
                        break;

                    case Calendar.THURSDAY:
                        dd = Thursday;
                        break;

                    case Calendar.FRIDAY:
                        dd = Friday;
                        break;

                    case Calendar.SATURDAY:
                        dd = Saturday;
                        break;

                    default:
                        dd = 0;
                        break;
                }
                // A wd outside 1..7, or an unmapped weekday, returns 0.
                if (wd > 7 || wd <=0 || dd<=0) {
                    days= 0;
                }else {
                    // Each full week adds wd days. For the leftover days, mark is the number of
                    // days from t1's weekday through Sunday, and off is the non-working days at
                    // the end of the week, capped at mark. Example: wd 5 from a Friday over 4 days
                    // gives leftover 4 > mark 3, so the result is 4 - off 2 = 2.
                    int ddf  = days%7;
                    int mark = 7-dd+1;
                    int off = Math.min(7-wd, mark);
                    if (ddf>mark) {
                        //超过了一周
                        days = days/7*wd +(days%7)-off;
                    }else {
                        // Example: wd 5 from a Monday over 10 days gives one week worth 5;
                        // leftover 3 is below 7 - 1 + 1 - 2 = 5 and counts in full, so the result
                        // is 8.
                        if ((days%7) >= (7-dd+1 -off)) {
                            days = days/7*wd +(7-dd+1 -off);
                        }else {
                            days = days/7*wd + (days%7);
                        }
                    }
                }
            } else {
                days = 0;
            }
        } catch (Exception e) {
            // Any exception, such as a null date, gives 0.
            days = 0;
        }
        return days;
    }

    /**
     * 比较两个HH:mm时间的差值。(精确到分钟)
     *
     * @param t1 时间1
     * @param t2 时间2
     * @return 时间2减时间1的分钟数
     */
    public static int getTime(String t1, String t2) {
        int h1, m1, h2, m2, s;
        s = 0;
        if (t1 != null && t2 != null) {
            // Splits each H:mm string on the colon and returns t2 minus t1 in minutes: 08:30 to
            // 17:05 gives 515. A null argument gives 0; a string without a colon or with non-digit
            // parts throws.
            String[] n1 = t1.split(":");
            h1 = Integer.parseInt(n1[0]);
            m1 = Integer.parseInt(n1[1]);
            String[] n2 = t2.split(":");
            h2 = Integer.parseInt(n2[0]);
            m2 = Integer.parseInt(n2[1]);
            s = (h2 - h1) * 60 + (m2 - m1);
        }

        return s;
    }


    /**
     * 将date的时分转换为HH:mm格式字符串，format参数未使用。
     *
     * @param date   日期
     * @param format 格式化字符串
     * @return
     */
    public static String date2Time(Date date, String format) {
        String time = "";
        // The Date getters read hour and minute in the default time zone, and each field is padded
        // to two digits, giving values like 09:05.
        int hour = date.getHours();
        int minute = date.getMinutes();

        if (hour < 10) {
            time = "0" + hour + ":";
        } else {
            time = hour + ":";
        }
        if (minute < 10) {
            time = time + "0" + minute;
        } else {
            time = time + minute;
        }
        return time;
    }

    /**
     * Builds yyyy-MM-dd from numbers, padding month and day under 10. The month is used as given,
     * so a 0-based Calendar.MONTH value needs 1 added first.
     */
    public static String getData(int year, int month, int day) {
        String data = "";
        try {
            data = "" + year;
            if (month < 10) {
                data = data + "-0" + month;
            } else {
                data = data + "-" + month;
            }
            if (day < 10) {
                data = data + "-0" + day;
            } else {
                data = data + "-" + day;
            }
        } catch (Exception e) {
        }
        return data;
    }

    public static String getTime(int year, int month, int day, int hour, int min, int sec) {
        // Appends zero-padded hour, minute and second to getData's string: hour 2, minute 3,
        // second 4 give " 02:03:04".
        String data = getData(year, month, day);
        String time = "";
        try {
            if (hour < 10) {
                time = data + " 0" + hour;
            } else {
                time = data + " " + hour;
            }
            if (min < 10) {
                time = time + ":0" + min;
            } else {
                time = time + ":" + min;
            }
            if (sec < 10) {
                time = time + ":0" + sec;
            } else {
                time = time + ":" + sec;
            }
        } catch (Exception e) {
        }
        return time;
    }

    // 获取年份
    public static int getYearByDate(String date) {
        // 1960 is returned when the string can't be parsed, because string2Date gives null,
        // Calendar.setTime then throws, and the exception is caught.
        int year = 1960;
        try {
            Date currentTime = string2Date(date, DateUtils.DATEFORMAT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            year = calendar.get(calendar.YEAR);
        } catch (Exception e) {

        }
        return year;
    }

    // 获取月份
    public static int getMonthByDate(String date) {
        int month = 0;
        try {
            Date currentTime = string2Date(date, DateUtils.DATEFORMAT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // Calendar.MONTH is 0-based, so January gives 0, the same value as the failure
            // default.
            month = calendar.get(calendar.MONTH);
        } catch (Exception e) {
        }
        return month;
    }

    /**
     * 获取当前号数
     *
     * @param date
     * @return
     */
    public static int getDayOfMonthByDate(String date) {
        // Falls back to 1 on unparsable input.
        int dayOfMonth = 1;
        try {
            Date currentTime = string2Date(date, DateUtils.DATEFORMAT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            dayOfMonth = calendar.get(calendar.DAY_OF_MONTH);
        } catch (Exception e) {
        }
        return dayOfMonth;
    }

    /**
     * 获取离当前最近的上一个工作日期
     */
    public static String getLastWorkDate(List<Holiday> ho, String nowDay) {
        try {
            Calendar cal = Calendar.getInstance();
            boolean isHoliday;
            // Steps back one day and repeats while the new date, compared as yyyy-MM-dd, equals
            // any holiday in ho; weekends are skipped only if they are listed. With holidays on
            // the two days before nowDay, the loop runs three times.
            do {
                isHoliday = false;
                cal.setTime(string2Date(nowDay, DateUtils.DATEFORMAT));
                cal.add(Calendar.DAY_OF_MONTH, -1);
                nowDay = DateUtils.data2String(cal.getTime(), DateUtils.DATEFORMAT);
                for (Holiday holiday : ho) {
                    if (nowDay.equals(DateUtils.data2String(holiday.getHoliday(), DateUtils.DATEFORMAT))) {
                        isHoliday = true;
                        break;
                    }
                }
            } while (isHoliday);
        } catch (Exception e) {
            // An unparsable nowDay or a null list lands here and returns today's date.
            nowDay = DateUtils.data2String(new Date(), DateUtils.DATEFORMAT);
        }
        return nowDay;
    }

    /**
     * 检查字符串是否是符合yyyy-MM-dd HH:mm:ss格式的时间
     *
     * @param time
     * @return
     */
    public static boolean isTimeFormat(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        } else {
            // Checks only the digit layout, not value ranges, so 99 as a month still matches.
            return Pattern.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", time);
        }
    }

    /**
     * 检查字符串是否是时间戳
     * @param time
     * @return
     */
    public static boolean isNumericFormat(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        } else {
            // True only for one or more digits, with no sign or length limit.
            return Pattern.matches("\\d+", time);
        }
    }
}
