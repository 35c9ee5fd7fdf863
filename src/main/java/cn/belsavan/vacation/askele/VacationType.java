/*
 * Serializable leave type holding id, code, name, an HTML description and HTML hint text, plus two
 * int flags that isWorkDay and setAnnual handle as given by the data.
 */
package cn.belsavan.vacation.askele;

import java.io.Serializable;

/**
 * 假期类型
 */

public class VacationType implements Serializable {

    private String id;
    private String code;
    private String name;
    private String detail;      //类型说明(html)
    private int annual;         //0:年假 1:其他
    private int workDay;        //0:非工作日 1:工作日
    private String hintStr;     //提示函(html)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setAnnual(int annual) {
        this.annual = annual;
    }

    /**
     * Only the value 1 counts as a work day; 0 and every other value give false.
     */
    public boolean isWorkDay() {
        return workDay == 1;
    }

    public void setWorkDay(int workDay) {
        this.workDay = workDay;
    }

    public String getHintStr() {
        return hintStr;
    }

    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
    }
}
