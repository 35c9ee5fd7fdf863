/*
 * Holds one shift's data: a name, a flat list of time strings, per-slot flags, and eight integer
 * second counts that the getters show with a "秒" suffix. Null or empty fields read back as empty
 * values. getTimeObj builds ClockInTime entries from the time list the first time it is called.
 */
package cn.belsavan.attendance.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendanceClass implements Serializable {

    private List<String> time;
    private String name;
    private List<Integer> isMustDk;
    private int sbtq = 0;
    private int sbwd = 0;
    private int sbqq = 0;
    private int xbyc = 0;
    private int xbtq = 0;
    private int xbqq = 0;
    private int xbjb = 0;
    private int xbyxjb = 0;

    private List<ClockInTime> timeObj;

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public List<String> getTime() {
        // A null list is replaced by a new empty list each call, so anything added to it is lost.
        return time == null ? new ArrayList<String>() : time;
    }

    public List<Integer> getIsMustDk() {
        return isMustDk == null ? new ArrayList<Integer>() : isMustDk;
    }

    public String getSbtq() {
        // For example, sbtq 30 yields "30秒", and the unset default 0 yields "0秒".
        return sbtq + "秒";
    }

    public String getSbwd() {
        return sbwd + "秒";
    }

    public String getSbqq() {
        return sbqq + "秒";
    }

    public String getXbyc() {
        return xbyc + "秒";
    }

    public String getXbtq() {
        return xbtq + "秒";
    }

    public String getXbqq() {
        return xbqq + "秒";
    }

    public String getXbjb() {
        return xbjb + "秒";
    }

    public String getXbyxjb() {
        return xbyxjb + "秒";
    }

    public List<ClockInTime> getTimeObj() {
        // The list is built once and cached, so later changes to time are not reflected.
        if (timeObj == null) {
            timeObj = new ArrayList<>();
            List<String> times = getTime();
            // Times alternate: even index is clock-in, odd index is clock-out
            for (int i = 0; i < times.size(); i++) {
                ClockInTime clockInTime = new ClockInTime();
                clockInTime.setTime(times.get(i));
                // (i+2)%2 equals i%2, so times ["09:00","18:00"] give 上班 09:00 then 下班 18:00, and
                // a third time would be 上班 again.
                if ((i+2) % 2 == 0) {
                    clockInTime.setTime_name("上班");
                } else {
                    clockInTime.setTime_name("下班");
                }
                timeObj.add(clockInTime);
            }
        }
        return timeObj;
    }

}
