/*
 * Serializable record of one chat group, passed whole between screens inside a Bundle and read
 * back only through getters, since the class declares no setters and no constructor. Besides the
 * group's own name, bulletin, dates and cu_ fields, it carries a second set of sender fields with
 * a msg_ prefix, together with msg, msg_cdate and unreadnum.
 */
package cn.belsavan.im.entity;

import java.io.Serializable;

public class IM_Group implements Serializable {

    private String id;
    private String name;
    private String bulletin;
    private String cu_id;
    private String cdate;
    private String udate;
    private int bdel;
    private String cu_code;
    private String cu_name;
    private String cu_login_code;

    /**
     * These msg_ fields mirror the four cu_ fields above under a separate prefix, so the two sets
     * can hold different users.
     */
    private String msg_cu_id;
    private String msg_cu_code;
    private String msg_cu_login_code;
    private String msg_cu_name;

    private String msg;
    private String msg_cdate;
    private int unreadnum;// 未读消息数量

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBulletin() {
        return bulletin;
    }

    public String getCu_id() {
        return cu_id;
    }

    public String getCdate() {
        return cdate;
    }

    public int getBdel() {
        return bdel;
    }

    public String getUdate() {
        return udate;
    }

    public String getCu_code() {
        return cu_code;
    }

    public String getCu_name() {
        return cu_name;
    }

    public String getCu_login_code() {
        return cu_login_code;
    }

    public String getMsg_cu_id() {
        return msg_cu_id;
    }

    public String getMsg_cu_code() {
        return msg_cu_code;
    }

    public String getMsg_cu_login_code() {
        return msg_cu_login_code;
    }

    public String getMsg_cu_name() {
        return msg_cu_name;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg_cdate() {
        return msg_cdate;
    }

    public int getUnreadnum() {
        return unreadnum;
    }
}
