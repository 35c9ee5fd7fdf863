/*
 * Describes one payslip column: its field name, display name and show flag. data is the only
 * settable field and holds the value queried for that column.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 工资条的一列（LOADSALARYCOL）：字段名、显示名、是否显示；data为查询到的值
 */
public class WWSalCol implements Serializable {

    private String field_name;
    private String field_cname;
    private int is_show;
    private String data;

    public String getField_name() {
        return field_name;
    }

    public String getField_cname() {
        return field_cname;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
