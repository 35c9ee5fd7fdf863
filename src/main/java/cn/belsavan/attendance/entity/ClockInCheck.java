/*
 * Holds three integers, timeNum, type and status, exposed only through getters with no conversion
 * or defaults.
 */
package cn.belsavan.attendance.entity;

import java.io.Serializable;

public class ClockInCheck implements Serializable {

    private int timeNum;
    private int type;
    private int status;

    public int getTimeNum() {
        return timeNum;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
