/*
 * Person record used for both the applicant and the current approver on Vacation, holding
 * identity, department, position, contact and date fields. Position and sex are set from integer
 * codes but read back as enums, and the two date fields accept either a Date or epoch
 * milliseconds.
 */
package cn.belsavan.vacation.askele;

import java.io.Serializable;
import java.util.Date;

/**
 * 人员实体
 * */

public class Personnel implements Serializable {

    private String uid;                             //id
    private String ucode;                           //员工编号
    private Department dept;                        //部门
    private PersonPos pos;                          //职位
    private String name;                            //姓名
    private PersonSex sex;                          //性别
    private String tel;                             //电话
    /**
     * An int flag rather than a boolean; its values are not interpreted in this class.
     */
    private int enableds;                             //是否启用
    private int type;                               //类型
    private int is_leaf;                            //是否子节点
    private Date birDay;                            //生日
    private Date inTime;                            //加入时间

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUcode() {
        return ucode;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public Department getDept() {
        return dept;
    }

    public void setDept(Department dept) {
        this.dept = dept;
    }

    public PersonPos getPos() {
        return pos;
    }

    /**
     * Code 0 gives Staff and 1 gives Manager; any other code leaves pos unchanged, so it stays
     * null if never set.
     */
    public void setPos(int pos) {
        switch (pos){
            case 0:
                this.pos = PersonPos.Staff;
                break;
            case 1:
                this.pos = PersonPos.Manager;
                break;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PersonSex getSex() {
        return sex;
    }

    /**
     * Code 0 gives Man and 1 gives Woman; other codes leave the previous value, initially null.
     */
    public void setSex(int sex) {
        switch (sex){
            case 0:
                this.sex = PersonSex.Man;
                break;
            case 1:
                this.sex = PersonSex.Woman;
                break;
        }
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Date getBirDay() {
        return birDay;
    }

    public void setBirDay(Date birDay) {
        this.birDay = birDay;
    }

    /**
     * Takes milliseconds since the epoch and wraps them in a new Date.
     */
    public void setBirDay(long time){
        this.birDay = new Date(time);
    }

    public Date getInTime() {
        return inTime;
    }

    public void setInTime(Date inTime) {
        this.inTime = inTime;
    }

    /**
     * Same millisecond overload as setBirDay(long).
     */
    public void setInTime(long time) {
        this.inTime = new Date(time);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_leaf() {
        return is_leaf;
    }

    public void setIs_leaf(int is_leaf) {
        this.is_leaf = is_leaf;
    }

    public int getEnableds() {
        return enableds;
    }

    public void setEnableds(int enableds) {
        this.enableds = enableds;
    }

    @Override
    public String toString() {
        // enableds, type and is_leaf are left out of this text.
        return "Personnel{" +
                "uid='" + uid + '\'' +
                ", ucode='" + ucode + '\'' +
                ", dept=" + dept +
                ", pos=" + pos +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", tel='" + tel + '\'' +
                ", birDay=" + birDay +
                ", inTime=" + inTime +
                '}';
    }

    /**
     * Declared order matches the setSex codes, so ordinal() equals the code: Man 0, Woman 1.
     */
    public enum PersonSex{
        //性别
        Man,Woman;
    }

    /**
     * Staff and Manager have ordinals 0 and 1, the same as the codes setPos accepts.
     */
    public enum PersonPos{
        Staff,Manager;
    }
}
