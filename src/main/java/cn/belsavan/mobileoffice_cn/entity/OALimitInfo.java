/*
 * Holds one time-limited work item as read-only fields within the OAWork hierarchy. No setter or
 * constructor in this class assigns these fields, so each getter returns the stored value as is:
 * null for an unassigned String and 0 for an unassigned int. The @Override getters replace
 * supertype methods, so code that handles the item as OAWork reads these private fields through
 * dynamic dispatch. OANoteInfo and OASendInfo declare the same field set and getters.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 限时办结
 */
public class OALimitInfo extends OAWork implements Serializable {

    private String zh;
    private String id;
    private String type_id;
    private String type_code;
    private String type_name;
    private String title;
    private String cu_id;
    private String cu_code;
    private String cu_name;
    private String dept_id;
    private String dept_code;
    private String dept_name;
    private String secret_id;
    private String secret_code;
    private String secret_name;
    private String exigence_id;
    private String exigence_code;
    private String exigence_name;
    private String cdate;
    /**
     * bend and cur_node_id are plain ints, so an absent value reads as 0 and cannot be told apart
     * from a real 0.
     */
    private int bend;
    private int cur_node_id;
    private String cur_node_sname;
    private String cur_todo_user;
    private String hold9;

    public String getZh() {
        return zh;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getType_id() {
        return type_id;
    }

    public String getType_code() {
        return type_code;
    }

    @Override
    public String getType_name() {
        return type_name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCu_id() {
        return cu_id;
    }

    @Override
    public String getCu_code() {
        return cu_code;
    }

    @Override
    public String getCu_name() {
        return cu_name;
    }

    @Override
    public String getDept_id() {
        return dept_id;
    }

    @Override
    public String getDept_code() {
        return dept_code;
    }

    @Override
    public String getDept_name() {
        return dept_name;
    }

    public String getSecret_id() {
        return secret_id;
    }

    public String getSecret_code() {
        return secret_code;
    }

    public String getSecret_name() {
        return secret_name;
    }

    @Override
    public String getExigence_id() {
        return exigence_id;
    }

    @Override
    public String getExigence_code() {
        return exigence_code;
    }

    @Override
    public String getExigence_name() {
        return exigence_name;
    }

    public String getCdate() {
        return cdate;
    }

    public int getBend() {
        return bend;
    }

    @Override
    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getCur_node_sname() {
        return cur_node_sname;
    }

    public String getCur_todo_user() {
        return cur_todo_user;
    }

    @Override
    public String getHold9() {
        return hold9;
    }
}
