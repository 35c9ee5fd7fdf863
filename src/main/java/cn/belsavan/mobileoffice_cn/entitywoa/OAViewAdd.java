/*
 * Describes one configurable item as a mix of text settings and integer layout and input settings,
 * all exposed through getters only. The int fields default to 0 and the String fields to null when
 * unset. A caller therefore cannot tell an absent integer from an explicit 0, while an absent
 * string shows up as null.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import java.io.Serializable;

public class OAViewAdd implements Serializable{
    private String id,code,sfd_code,name;
    /**
     * row_num, col_num, bcol and len are plain ints. Any position or size logic built on them
     * receives 0 when the value was never set.
     */
    private int row_num,col_num,bcol,len;
    private String detail_name;
    /**
     * bempty is an int, not a boolean. Callers compare numbers, and an unset value reads as 0.
     */
    private int bempty;
    private String input_type,input_from;
    /**
     * input_len and bsel are ints and default to 0, unlike input_type and input_from just above,
     * which default to null.
     */
    private int input_len,bsel;
    private String sfd_scode;
    private int high;
    private String value_type;
    /**
     * sfd_type, value_len1, value_len2 and mbo_show are ints sharing one declaration. Like the
     * other numeric fields, each is 0 when absent.
     */
    private int sfd_type,value_len1,value_len2,mbo_show;
    private String remark;
    private String mbo_ico;//图标

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getSfd_code() {
        return sfd_code;
    }

    public String getName() {
        return name;
    }

    public int getRow_num() {
        return row_num;
    }

    public int getCol_num() {
        return col_num;
    }

    public int getBcol() {
        return bcol;
    }

    public int getLen() {
        return len;
    }

    public String getDetail_name() {
        return detail_name;
    }

    public int getBempty() {
        return bempty;
    }

    public String getInput_type() {
        return input_type;
    }

    public String getInput_from() {
        return input_from;
    }

    public int getInput_len() {
        return input_len;
    }

    public int getBsel() {
        return bsel;
    }

    public String getSfd_scode() {
        return sfd_scode;
    }

    public int getHigh() {
        return high;
    }

    public String getValue_type() {
        return value_type;
    }

    public int getValue_len1() {
        return value_len1;
    }

    public int getValue_len2() {
        return value_len2;
    }

    public String getRemark() {
        return remark;
    }

    public int getSfd_type() {
        return sfd_type;
    }

    public int getMbo_show() {
        return mbo_show;
    }

    public String getMbo_ico() {
        return mbo_ico;
    }
}
