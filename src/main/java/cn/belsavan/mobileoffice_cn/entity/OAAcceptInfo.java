/*
 * Bean for one received document, extending OAWork with private fields of its own: title, type,
 * creator, department, secret level, exigence, current node, deadline, sender and hold9. The
 * getters marked @Override replace OAWork's, so calls made through an OAWork reference read this
 * class's fields. Only getters are defined, so every field keeps the value it was filled with.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class OAAcceptInfo extends OAWork implements Serializable {

    private int cur_node_id;
    private String cur_node_sname;
    private String cur_todo_user;//当前节点处理人

    private String cu_id;
    private String cu_code;
    private String cu_name;

    private String dept_id;
    private String dept_code;
    private String dept_name;

    /**
     * Kept as a String, unlike the int ids of DetailCase and NBYBInfoEntity.
     */
    private String id; //id
    private String type_id; //类型id
    private String type_code; //类型code
    private String type_name; //类型name

    private String to_zh;
    private String title; //标题
    private String to_date; //要求办结时间

    private String from_dept; //来文单位
    private String from_zh; //文号

    private String hold9;
    private String topic;

    private String secret_id; //密级id
    private String secret_code; //密级code
    private String secret_name; //密级name

    private String exigence_id; //缓急id
    private String exigence_code; //缓急code
    private String exigence_name; //缓急name

    private String cdate; //创建时间
    private int bend;


    public String getId(){
        return id;
    }

    public String getTo_zh(){
        return to_zh;
    }

    /**
     * Overrides OAWork's getter, so a list typed as OAWork reads this class's type_id.
     */
    @Override
    public String getType_id(){
        return type_id;
    }

    public String getType_code(){
        return type_code;
    }

    @Override
    public String getType_name(){
        return type_name;
    }

    public String getFrom_zh(){
        return from_zh;
    }

    @Override
    public String getTitle(){
        return title;
    }

    public String getTo_date(){
        return to_date;
    }

    public String getFrom_dept(){
        return from_dept;
    }

    /**
     * The creator and department getters also override OAWork's and return the fields declared
     * here.
     */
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

    public String getTopic() {
        return topic;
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

    /**
     * The exigence getters override OAWork's, so code that reads urgency through the base type
     * sees these three fields.
     */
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
