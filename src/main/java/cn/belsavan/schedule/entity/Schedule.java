/*
 * Carries one schedule with its reminder times. Only id, ver and subs have setters, while title,
 * content, bsms and status have only getters. The nested ScheduleSub has only getters as well.
 * Both classes are Serializable, so a schedule with its reminders can be passed as one object.
 */
package cn.belsavan.schedule.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 日程(schedBill); subs come from schedSubList of the same answer.
 */
public class Schedule implements Serializable {
    private String id;
    private String title;
    private String content;
    private int bsms;
    private int status;
    private int ver;
    /**
     * Null until setSubs is called; getSubs returns this same list, so changes to it change the
     * schedule.
     */
    private List<ScheduleSub> subs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getBsms() {
        return bsms;
    }

    public int getStatus() {
        return status;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public List<ScheduleSub> getSubs() {
        return subs;
    }

    public void setSubs(List<ScheduleSub> subs) {
        this.subs = subs;
    }

    /**
     * 日程的提醒时间(schedSubList)
     */
    public static class ScheduleSub implements Serializable {
        /**
         * No field of a reminder has a setter, so this code only reads a ScheduleSub.
         */
        private String id;
        private String subTime;
        private int ctype;
        private String nextTime;

        public String getId() {
            return id;
        }

        public String getSubTime() {
            return subTime;
        }

        public int getCtype() {
            return ctype;
        }

        public String getNextTime() {
            return nextTime;
        }
    }
}
