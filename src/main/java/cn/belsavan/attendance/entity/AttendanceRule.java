/*
 * Pairs two string values, v and v1, read through getters, and either may be null.
 */
package cn.belsavan.attendance.entity;

import java.io.Serializable;

public class AttendanceRule implements Serializable {
    private String v;
    private String v1;

    public String getV() {
        return v;
    }

    public String getV1() {
        return v1;
    }
}
