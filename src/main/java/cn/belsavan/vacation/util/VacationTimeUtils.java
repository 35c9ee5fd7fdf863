/*
 * Works out leave durations in half-day steps, removes listed public holidays from them, and moves
 * a date forward or back by a number of leave days. calcDuration snaps its start and end arguments
 * in place to half-day bounds, and calcWorkDay then reads those snapped values to decide whether
 * each holiday counts as a half or a whole day. Holiday dates come from
 * VacationStatic.getHOLIDAYS(). They are compared per calendar day through dayKey.
 * getDurationInMonth clips one leave record to a month and then uses either the stored duration or
 * one of the two counters.
 */
package cn.belsavan.vacation.util;

import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.vacation.askele.Holiday;
import cn.belsavan.vacation.askele.VacationStatic;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 计算请假时长及节假日
 * <p/>
 * 工具精度为 半天，计算结果为半天的倍数
 *
 */
public class VacationTimeUtils {

    /**
     * Milliseconds in one day, used for the day and half-day division of a duration.
     */
    private static final long singleDayMs = 24L * 3600L * 1000L;
    /**
     * Seconds in one day (86400), the unit sec2Day divides by.
     */
    public static final long singleDayM = 24L * 3600L;
    public static final long singleHour = 3600L;

    /**
     * 获取年假的起止时间
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 假的开始结束时间
     */
    public static boolean initYearSETime(Date start, Date end) {
        // Both arguments are overwritten in place with the first and last second of the current
        // year. If the second parse throws, start may already have been changed when false is
        // returned.
        try {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            start.setTime(DateUtils.string2Date(DateUtils.getTime(currentYear, 1, 1, 0, 0, 0),
                    "yyyy-MM-dd HH:mm:ss").getTime());
            end.setTime(DateUtils.string2Date(DateUtils.getTime(currentYear, 12, 31, 23, 59, 59),
                    "yyyy-MM-dd HH:mm:ss").getTime());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 计算两个时间之间的请假天数
     * <p/>
     * 开始和结束时间会被调整到所在的半天边界
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 计算结果 天 数
     */
    public static double calcDuration(Date start, Date end) {
        // A start before noon snaps back to 00:00:00 that day, otherwise to 12:00:00. The Date
        // passed in is changed, so callers see the snapped time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            calendar.setTime(DateUtils.string2Date(DateUtils.getTime(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0), "yyyy-MM-dd HH:mm:ss"));
        } else {
            calendar.setTime(DateUtils.string2Date(DateUtils.getTime(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 12, 0, 0), "yyyy-MM-dd HH:mm:ss"));
        }
        start.setTime(calendar.getTime().getTime());

        calendar = Calendar.getInstance();
        calendar.setTime(end);
        // An end before noon snaps forward to 11:59:59, otherwise to 23:59:59, so a snapped range
        // always covers whole half-days less one second.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            calendar.setTime(DateUtils.string2Date(DateUtils.getTime(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 11, 59, 59), "yyyy-MM-dd HH:mm:ss"));
        } else {
            calendar.setTime(DateUtils.string2Date(DateUtils.getTime(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59), "yyyy-MM-dd HH:mm:ss"));
        }
        end.setTime(calendar.getTime().getTime());

        // The extra second restores the second dropped at 11:59:59 or 23:59:59. For example, start
        // 09:30 day 1 and end 14:00 day 2 become 00:00:00 and 23:59:59, which gives exactly 2
        // days.
        long ms = end.getTime() + 1000L - start.getTime();
        if (ms <= 0) {
            return 0;
        }

        // Long division gives whole days, and the remainder divided by half a day is 0 or 1, worth
        // 0.5. For example, start 13:00 day 1 and end 10:00 day 2 snap to 12:00 and 11:59:59,
        // which is 24 h and gives 1.0.
        return doubleFormat(ms / singleDayMs + (ms % singleDayMs) / (singleDayMs / 2) * 0.5);
    }

    /**
     * 计算两个时间之间的工作日
     * <p/>
     * 即减去节假日
     */
    public static double calcWorkDay(Date start, Date end) {
        // calcDuration also snaps start and end here, so the hour checks below only ever see 00,
        // 11, 12 or 23.
        double total = calcDuration(start, end);

        if (total <= 0) {
            return 0;
        }

        // 节假日天数
        double jiejiaTime = 0d;
        // 法定节假日
        List<Holiday> jiejiaDates = VacationStatic.getHOLIDAYS();

        // 统计区间内的节假日天数
        Calendar startc = Calendar.getInstance();
        startc.setTime(start);
        Calendar endc = Calendar.getInstance();
        endc.setTime(end);
        for (Holiday holiday : jiejiaDates) {
            Calendar holiC = Calendar.getInstance();
            holiC.setTime(holiday.getHoliday());
            // Year and day-of-year are compared together. Every list entry that passes is
            // counted, so a date listed twice is subtracted twice.
            if (dayKey(startc) <= dayKey(holiC)
                    && dayKey(endc) >= dayKey(holiC)) {
                // A holiday counts as only half a day when the range starts on it in the afternoon
                // or ends on it in the morning. Otherwise it takes a full day off the total.
                if ((startc.get(Calendar.DAY_OF_YEAR) == holiC.get(Calendar.DAY_OF_YEAR)
                        && startc.get(Calendar.HOUR_OF_DAY) >= 12)
                        || (endc.get(Calendar.DAY_OF_YEAR) == holiC.get(Calendar.DAY_OF_YEAR)
                        && endc.get(Calendar.HOUR_OF_DAY) < 12)) {
                    jiejiaTime += 0.5D;
                } else {
                    jiejiaTime += 1D;
                }
            }
        }

        total = total - jiejiaTime;
        // Clamped at zero so that a range covered by holidays never gives a negative result.
        return doubleFormat(total < 0 ? 0 : total);
    }

    /**
     * 计算日期限度
     * <p/>
     * 正向计算 加上请假天数得到 <br/>
     * 若之间包含了节假日，则需要再进一步 <br/>
     * 逆向计算 减去请假天数得到 <br/>
     * 若之间包含了节假日，则需要再进一步 <br/>
     * 同时需要减去相应的节假日天数
     *
     * @param date      基准日期
     * @param limitType 0 正向计算，1 逆向计算
     * @param day       请假天数
     * @return 计算得到的日期，类型无效时为 null
     */
    public static Date calcDurationLimit(Date date, int limitType, double day) {
        // The cast drops fractions of a millisecond, for example 1.5 days is 129600000 ms.
        long timeMS = (long) (day * 24D * 60D * 60D * 1000D);// 毫秒
        List<Holiday> jiejiaDates = VacationStatic.getHOLIDAYS();
        Date va;
        Calendar daty = Calendar.getInstance();
        daty.setTime(date);
        switch (limitType) {
            case 0:
                // One millisecond is taken off so that a whole number of days ends on the last
                // instant of the final day, not at the start of the next.
                va = new Date(date.getTime() + timeMS - 1);// 最后一秒
                Calendar c1 = Calendar.getInstance();
                c1.setTime(va);
                for (int i = 0; i < jiejiaDates.size(); i++) {
                    Holiday holiday = jiejiaDates.get(i);
                    Calendar holiC = Calendar.getInstance();
                    holiC.setTime(holiday.getHoliday());
                    // 判断是否处于节假日期间
                    if (dayKey(daty) <= dayKey(holiC)
                            && dayKey(c1) >= dayKey(holiC)) {// 在节假日期间
                        // Each holiday between the base day and the current end pushes the end one
                        // more day. The holiday is removed from the list so it cannot match again,
                        // and i = -1 restarts the scan because the longer range may now hold
                        // holidays that were checked earlier.
                        va = new Date(va.getTime() + singleDayMs);
                        c1.setTime(va);
                        jiejiaDates.remove(holiday);
                        // 从头重新检查
                        i = -1;
                    }

                    // 不判断是否处于工作日期间
                }
                return va;
            case 1:
                // Mirror of the forward case: the start is moved back by the leave time, plus one
                // second so it stays on the first second of the range.
                va = new Date(date.getTime() - timeMS + 1000);// 第一秒
                Calendar c2 = Calendar.getInstance();
                c2.setTime(va);
                for (int i = 0; i < jiejiaDates.size(); i++) {
                    Holiday holiday = jiejiaDates.get(i);
                    Calendar holiC = Calendar.getInstance();
                    holiC.setTime(holiday.getHoliday());
                    // 判断是否处于节假日期间
                    if (dayKey(c2) <= dayKey(holiC)
                            && dayKey(daty) >= dayKey(holiC)) {
                        // Each holiday between the new start and the base day moves the start back
                        // one more day, with the same removal and restart as the forward case.
                        va = new Date(va.getTime() - singleDayMs);
                        c2.setTime(va);
                        jiejiaDates.remove(holiday);
                        // 从头重新检查
                        i = -1;
                    }
                }
                return va;
        }
        // Reached only for a limitType other than 0 or 1.
        return null;
    }

    /**
     * 解析传入的时间为半天 准确时间 上 下午
     *
     * @param date 日期
     * @return 上下午某年某月某日
     */
    public static String parseDate2Halfday(Date date) {
        if (date == null) {
            return null;
        }
        String half;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hours 0 to 11 count as morning and 12 to 23 as afternoon, the same split used by
        // calcDuration.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            half = "上午";
        } else {
            half = "下午";
        }
        return DateUtils.data2String(date, "yyyy-MM-dd") + "\b" + half;
    }

    /**
     * 小时转化为天
     */
    public static double hourToDays(double hour) {
        // For example, 36 hours gives 1.5 days.
        return doubleFormat(hour / 24d);
    }

    /**
     * 格式化一位小数
     */
    public static double doubleFormat(double a) {
        // Rounds half up to one decimal place, so 2.25 gives 2.3.
        BigDecimal bDecimal = new BigDecimal(a);
        bDecimal = bDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bDecimal.doubleValue();
    }

    /**
     * 格式化忽略小数位
     */
    public static double doubleIgnore(double a) {
        BigDecimal bDecimal = new BigDecimal(a);
        // Same rounding to a whole number, so 2.5 gives 3.0.
        bDecimal = bDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bDecimal.doubleValue();
    }

    /**
     * Gives the part of one leave record that falls in the month containing end. A leave entirely
     * outside that month ends up with a reversed range, which calcDuration turns into 0.
     */
    public static double getDurationInMonth(OAVacationInfo leaveInfo, Date end,
                                            OAEleInfo eleInfo) {
        //获取月份的开始和结束时间
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        c.setTime(DateUtils.string2Date(DateUtils.getTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1, 0, 0, 0), "yyyy-MM-dd HH:mm:ss"));
        Date start = c.getTime();
        c = Calendar.getInstance();
        c.setTime(end);
        c.setTime(DateUtils.string2Date(DateUtils.getTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59), "yyyy-MM-dd HH:mm:ss"));
        Date end0 = c.getTime();
        //获取请假起始时间
        Date lstart = DateUtils.string2Date(leaveInfo.getS_date(), "yyyy-MM-dd HH:mm:ss");
        Date lend = DateUtils.string2Date(leaveInfo.getE_date(), "yyyy-MM-dd HH:mm:ss");
        // An r_date earlier than the planned end cuts the leave short at r_date.
        if (leaveInfo.getR_date() != null && DateUtils.string2Date(leaveInfo.getR_date(), "yyyy-MM-dd HH:mm:ss").getTime() < lend.getTime()) {
            lend = DateUtils.string2Date(leaveInfo.getR_date(), "yyyy-MM-dd HH:mm:ss");
        }

        if (lstart.getTime() > lend.getTime()) {
            return 0;
        }


        if (start.getTime() <= lstart.getTime()
                && end0.getTime() >= lend.getTime()) {//请假完全在本月内
            // A leave inside the month keeps its recorded duration instead of being recomputed.
            return Double.parseDouble(leaveInfo.getDuration());
        }
        if (start.getTime() <= lstart.getTime()) {
            start = lstart;
        }

        if (end0.getTime() >= lend.getTime()) {
            end0 = lend;
        }

        //按假期类型区分是否扣除节假日
        if (eleInfo.getCode().endsWith("_0")) {
            return calcWorkDay(start, end0);
        } else {
            return calcDuration(start, end0);
        }
    }

    /**
     * 秒转化为天
     *
     * @param sec 秒
     * @return 天
     */
    public static double sec2Day(Long sec) {
        double out;
        // Whole days plus 0.5 when the leftover is at least half a day. For example, 129600 s
        // gives 1.5, while 100000 s gives 1.0 because its 13600 s remainder is under 43200.
        out = sec / singleDayM + (sec % singleDayM) / (singleDayM / 2) * 0.5;
        return out;
    }

    /**
     * 天数转化为小时
     *
     * @param day 天
     * @return 小时
     */
    public static double daysToHour(double day) {
        return day * 24d;
    }

    private static int dayKey(Calendar c) {
        // Day of year is at most 366, so year*1000 + day keeps keys in date order across years,
        // for example day 2 of year Y is Y*1000+2.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }
}
