/*
 * Salary-slip record for one person, holding identity, second-level unit and department strings,
 * plus a list of slip items and a list of their data. Both lists start empty, and nothing here
 * ties them together: each one is added to and cleared separately, and each setter swaps in the
 * caller's own list.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SalaryUser {
    /** 人员基本信息*/
    private String user_id; // 人员员工ID
    private String user_name;   // 人员员工姓名
    private String ic_id;   // 人员身份证号
    private String gzkh;    // 人员工资卡号
    /** 人员所在单位信息*/
    private String en_id;
    private String en_code;
    private String en_name; // 人员所在二级单位名称
    /** 人员所在部门信息*/
    private String dept_id; // 人员所在部门ID
    private String dept_code; // 人员所在部门编码
    private String dept_name; // 人员所在部门名称
    /** 人员工资条数据*/
    private List<SalaryItem> userSalaryItem = new ArrayList<>();  // 存储工资条项目信息对象数组
    private List<String> userSalaryData = new ArrayList<>();  // 对应项目的数据


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getIc_id() {
        return ic_id;
    }

    public void setIc_id(String ic_id) {
        this.ic_id = ic_id;
    }

    public String getGzkh() {
        return gzkh;
    }

    public void setGzkh(String gzkh) {
        this.gzkh = gzkh;
    }

    public String getEn_id() {
        return en_id;
    }

    public void setEn_id(String en_id) {
        this.en_id = en_id;
    }

    public String getEn_code() {
        return en_code;
    }

    public void setEn_code(String en_code) {
        this.en_code = en_code;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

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
        // Removes CRLF pairs only, so a lone \n or \r stays; a null dept_name throws
        // NullPointerException.
        return dept_name.replace("\r\n","");
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public List<SalaryItem> getUserSalaryItem() {
        return userSalaryItem;
    }

    public void setUserSalaryItem(List<SalaryItem> userSalaryItem) {
        this.userSalaryItem = userSalaryItem;
    }

    public void addUserSalaryItem(SalaryItem salaryItem){
        this.userSalaryItem.add(salaryItem);
    }

    public void clearUserSalaryItem(){
        this.userSalaryItem.clear();
    }

    public List<String> getUserSalaryData() {
        return userSalaryData;
    }

    public void setUserSalaryData(List<String> userSalaryData) {
        this.userSalaryData = userSalaryData;
    }

    public void addUserSalaryData(String data) {
        this.userSalaryData.add(data);
    }

    public void clearUserSalaryData(){
        this.userSalaryData.clear();
    }

    /**
     * Uses the raw dept_name, without the CRLF removal that getDept_name does. With dept_name
     * "Finance" and en_name "Branch" it returns "Finance(Branch)"; a null or empty en_name returns
     * the department name alone.
     */
    public String getDeptEn(){
        String name = dept_name;
        return TextUtils.isEmpty(en_name) ? name : name + "(" + en_name + ")";
    }
}
