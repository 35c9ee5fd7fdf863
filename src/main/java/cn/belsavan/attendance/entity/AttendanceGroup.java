/*
 * Groups a named set of shifts with group-level rules. A missing name reads as "默认考勤组" and missing
 * shifts as a new empty list. rules is returned as stored and may be null.
 */
package cn.belsavan.attendance.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendanceGroup implements Serializable {

    private String groupName;
    private List<AttendanceClass> classesRules;
    private AttendanceGroupRules rules;

    public String getGroupName() {
        return TextUtils.isEmpty(groupName) ? "默认考勤组" : groupName;
    }

    public List<AttendanceClass> getClassesRules() {
        return classesRules == null ? new ArrayList<AttendanceClass>() : classesRules;
    }

    public AttendanceGroupRules getRules() {
        return rules;
    }

}
