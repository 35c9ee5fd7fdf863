/*
 * Holds one schedule entry as a serializable value object; all fields are exposed read-only except
 * ver.
 */
package cn.belsavan.schedule.entity;

import java.io.Serializable;

public class ScheduleList implements Serializable {
    private String subId;
    private String billId;
    private int status;
    private String subTime;
    private int ctype;
    private String lastTime;
    private String nextTime;
    private String title;
    private String content;
    /**
     * ver is the only field with a setter, so it is the one value callers can change in place; no
     * constructor or method here assigns the others.
     */
    private int ver;

    public String getSubId() {
        return subId;
    }

    public String getBillId() {
        return billId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubTime() {
        return subTime;
    }

    public int getCtype() {
        return ctype;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getNextTime() {
        return nextTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
