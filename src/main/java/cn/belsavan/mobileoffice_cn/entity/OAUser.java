/*
 * Holds one user-in-department row as a mutable bean. Every field has a plain getter and setter
 * pair with no validation, so nulls and any int value are accepted. OARecver.setFromOAUser copies
 * the user and department id, code and name fields from it, so those six getters feed receiver
 * lists and their equality checks.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * A user in a department: a row of LOADDEPTUSERWSQL and of the local table wwkj_oa_contacts.
 */
public class OAUser implements Serializable {

    /**
     * Once copied, dept_id and user_id together form the key OARecver uses in equals and hashCode.
     * Changing either here afterwards does not update receivers already built from this user.
     */
    private String dept_id;
    private String dept_code;
    private String dept_name;
    private String remark;
    /**
     * pid is stored as given; nothing in this class links it to dept_id or checks a hierarchy.
     */
    private String pid;
    private String type_id;
    private String type_name;
    private String pos_id;
    private String pos_code;
    private String pos_name;
    private String user_id;
    private String user_code;
    private String user_name;
    private String tel;
    private String pwd;
    /**
     * dept_name_all is kept separately from dept_name and is not derived from it here, so setting
     * one leaves the other unchanged.
     */
    private String dept_name_all;
    private String email;
    private String office_tel;
    private String other_tel;
    private String last_ip;
    /**
     * The int fields default to 0, so a row that never set level_num, is_leaf, dept_idx, flag,
     * user_dept_idx or leader reads 0 for each.
     */
    private int level_num;
    /**
     * is_leaf is an int, not a boolean, so callers compare numbers, and the setter stores any
     * value it receives.
     */
    private int is_leaf;
    private int dept_idx;
    private int flag;
    private int user_dept_idx;
    private int leader;

    public String getDept_id() {
        return dept_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    /**
     * Once copied through setFromOAUser, dept_name becomes the receiver's fallback display name
     * when its user_name is empty.
     */
    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getPos_id() {
        return pos_id;
    }

    public void setPos_id(String pos_id) {
        this.pos_id = pos_id;
    }

    public String getPos_code() {
        return pos_code;
    }

    public void setPos_code(String pos_code) {
        this.pos_code = pos_code;
    }

    public String getPos_name() {
        return pos_name;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * Once copied through setFromOAUser, user_name becomes the receiver's display name and its
     * @-mention text.
     */
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDept_name_all() {
        return dept_name_all;
    }

    public void setDept_name_all(String dept_name_all) {
        this.dept_name_all = dept_name_all;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOffice_tel() {
        return office_tel;
    }

    public void setOffice_tel(String office_tel) {
        this.office_tel = office_tel;
    }

    public String getOther_tel() {
        return other_tel;
    }

    public void setOther_tel(String other_tel) {
        this.other_tel = other_tel;
    }

    public String getLast_ip() {
        return last_ip;
    }

    public void setLast_ip(String last_ip) {
        this.last_ip = last_ip;
    }

    public int getLevel_num() {
        return level_num;
    }

    public void setLevel_num(int level_num) {
        this.level_num = level_num;
    }

    public int getIs_leaf() {
        return is_leaf;
    }

    public void setIs_leaf(int is_leaf) {
        this.is_leaf = is_leaf;
    }

    public int getDept_idx() {
        return dept_idx;
    }

    public void setDept_idx(int dept_idx) {
        this.dept_idx = dept_idx;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getUser_dept_idx() {
        return user_dept_idx;
    }

    /**
     * user_dept_idx and dept_idx are separate ints, and the setters keep no order between them.
     */
    public void setUser_dept_idx(int user_dept_idx) {
        this.user_dept_idx = user_dept_idx;
    }

    public int getLeader() {
        return leader;
    }

    public void setLeader(int leader) {
        this.leader = leader;
    }
}
