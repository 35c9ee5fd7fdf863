/*
 * Carries the group-level rule lists wifi_name, place_addr, enable_place, enable_wifi and classes,
 * each made of AttendanceRule entries. Every getter returns a new empty list for a null field, so
 * callers can iterate without null checks. Items added to that substitute list are discarded
 * because it is never stored.
 */
package cn.belsavan.attendance.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendanceGroupRules implements Serializable {

    private List<AttendanceRule> wifi_name;
    private List<AttendanceRule> place_addr;
    private List<AttendanceRule> enable_place;
    private List<AttendanceRule> enable_wifi;
    private List<AttendanceRule> classes;

    public List<AttendanceRule> getWifi_name() {
        return wifi_name == null ? new ArrayList<AttendanceRule>() : wifi_name;
    }

    public List<AttendanceRule> getPlace_addr() {
        return place_addr == null ? new ArrayList<AttendanceRule>() : place_addr;
    }

    public List<AttendanceRule> getEnable_place() {
        return enable_place == null ? new ArrayList<AttendanceRule>() : enable_place;
    }

    public List<AttendanceRule> getEnable_wifi() {
        return enable_wifi == null ? new ArrayList<AttendanceRule>() : enable_wifi;
    }

    public List<AttendanceRule> getClasses() {
        return classes == null ? new ArrayList<AttendanceRule>() : classes;
    }

}
