/*
 * Describes one column by its code, display type, name, order index and visibility flag. Its data
 * value is the only field with a setter, so it can be filled in after the column is defined.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class YTHSalCol {

    private String field_code;
    private String field_disptype;
    private String field_name;
    private int idx;
    private int visible;
    private String data;

    public String getField_code() {
        return field_code;
    }

    public String getField_disptype() {
        return field_disptype;
    }

    public String getField_name() {
        return field_name;
    }

    public int getIdx() {
        return idx;
    }

    public int getVisible() {
        return visible;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
