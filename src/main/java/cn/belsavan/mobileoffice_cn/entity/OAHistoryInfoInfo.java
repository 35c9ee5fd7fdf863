/*
 * Serializable record of a historical information-flow item that extends OAHistoryWork and has
 * both a getter and a setter for every field, so it can be filled field by field. It overrides the
 * parent's title, creator, department and urgency getters, and also the current-node-id getter, to
 * return its own fields. Callers reading through an OAHistoryWork reference therefore see the
 * values put in through these setters. The setters store values as given, with no checks or
 * trimming.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 历史信息流转（也由 OAInfoInfo.changeHis 生成）
 */
public class OAHistoryInfoInfo extends OAHistoryWork implements Serializable {

    private String id;
    private String type_id;
    private String type_code;
    private String type_name;
    private String title;
    /**
     * These private fields are separate from any state in OAHistoryWork; the overriding getters
     * are what expose them through the parent type.
     */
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
    /**
     * The creation date is kept as an unparsed string.
     */
    private String cdate;
    /**
     * An int that is never set reads as 0.
     */
    private int bend;
    /**
     * Stored as an int, unlike the String ids above; the overriding getter hands it to
     * OAHistoryWork callers.
     */
    private int cur_node_id;
    private String cur_node_sname;
    /**
     * A single string; nothing here splits it into separate users.
     */
    private String cur_todo_user;
    /**
     * An int that is never set reads as 0.
     */
    private int rn;

    public String getId() {
        return id;
    }

    /**
     * Each String setter accepts null, and the matching getter returns it unchanged.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_code() {
        return type_code;
    }

    public void setType_code(String type_code) {
        this.type_code = type_code;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    /**
     * Returns this class's field, so a title set through setTitle is what polymorphic callers see.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getCu_id() {
        return cu_id;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    @Override
    public String getCu_code() {
        return cu_code;
    }

    public void setCu_code(String cu_code) {
        this.cu_code = cu_code;
    }

    @Override
    public String getCu_name() {
        return cu_name;
    }

    public void setCu_name(String cu_name) {
        this.cu_name = cu_name;
    }

    @Override
    public String getDept_id() {
        return dept_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    @Override
    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    @Override
    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    /**
     * The secrecy getters do not override anything, so they are reached only through this type.
     */
    public String getSecret_id() {
        return secret_id;
    }

    public void setSecret_id(String secret_id) {
        this.secret_id = secret_id;
    }

    public String getSecret_code() {
        return secret_code;
    }

    public void setSecret_code(String secret_code) {
        this.secret_code = secret_code;
    }

    public String getSecret_name() {
        return secret_name;
    }

    public void setSecret_name(String secret_name) {
        this.secret_name = secret_name;
    }

    @Override
    public String getExigence_id() {
        return exigence_id;
    }

    public void setExigence_id(String exigence_id) {
        this.exigence_id = exigence_id;
    }

    @Override
    public String getExigence_code() {
        return exigence_code;
    }

    public void setExigence_code(String exigence_code) {
        this.exigence_code = exigence_code;
    }

    @Override
    public String getExigence_name() {
        return exigence_name;
    }

    public void setExigence_name(String exigence_name) {
        this.exigence_name = exigence_name;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public int getBend() {
        return bend;
    }

    /**
     * Stores the value as given; no range is enforced.
     */
    public void setBend(int bend) {
        this.bend = bend;
    }

    /**
     * Overrides the parent's getter, so an OAHistoryWork caller reads this int; it is 0 until
     * setCur_node_id is called.
     */
    @Override
    public int getCur_node_id() {
        return cur_node_id;
    }

    public void setCur_node_id(int cur_node_id) {
        this.cur_node_id = cur_node_id;
    }

    /**
     * The current node's name has no override and is reached only through this type.
     */
    public String getCur_node_sname() {
        return cur_node_sname;
    }

    public void setCur_node_sname(String cur_node_sname) {
        this.cur_node_sname = cur_node_sname;
    }

    public String getCur_todo_user() {
        return cur_todo_user;
    }

    public void setCur_todo_user(String cur_todo_user) {
        this.cur_todo_user = cur_todo_user;
    }

    public int getRn() {
        return rn;
    }

    /**
     * Stores the value as given; no range is enforced.
     */
    public void setRn(int rn) {
        this.rn = rn;
    }
}
