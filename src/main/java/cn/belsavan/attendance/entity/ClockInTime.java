package cn.belsavan.attendance.entity;

import java.io.Serializable;

/**
 * One time slot of a class rule ("上班"/"下班" at a time of day). The rule data holds no
 * clock-in of its own: records are shown on the slot's card later (ClockInRecord.setRecordShow).
 */
public class ClockInTime implements Serializable {

    private String time;
    private String time_name;

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime_name() {
        return time_name == null ? "" : time_name;
    }

    public void setTime_name(String time_name) {
        this.time_name = time_name;
    }

    /**
     * Slot time as "HH:mm" ("09:00:00" and "2020-01-01 09:00:00" both give "09:00").
     */
    public String getShowTime() {
        if (time == null) return "";
        String t = time.trim();
        int space = t.lastIndexOf(' ');
        if (space >= 0) t = t.substring(space + 1);
        int first = t.indexOf(':');
        int second = first < 0 ? -1 : t.indexOf(':', first + 1);
        return second > 0 ? t.substring(0, second) : t;
    }

    public String getShowClockInTime() {
        return "未打卡";
    }

    public boolean hasClockIn() {
        return false;
    }
}
