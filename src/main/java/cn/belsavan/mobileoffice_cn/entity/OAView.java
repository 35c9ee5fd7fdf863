/*
 * Holds one form-template field definition as read-only data: codes and names, the ints brow,
 * bcol, len, bempty and mbo_show, and the strings input_type, input_from and mbo_ico.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 办文模版字段（显示/录入）
 */
public class OAView implements Serializable {

    private String id;
    private String code;
    private String sfd_code;
    private String sfd_scode;
    private String name;
    private String detail_name;
    /**
     * These ints have no setters here and read 0 when unset, so a 0 cannot be told apart from a
     * missing value.
     */
    private int brow;
    private int bcol;
    private int len;
    private int bempty;
    /**
     * input_type and input_from are raw strings, and nothing here checks them against a fixed set.
     */
    private String input_type;
    private String input_from;
    private int mbo_show;
    private String mbo_ico;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getSfd_code() {
        return sfd_code;
    }

    public String getSfd_scode() {
        return sfd_scode;
    }

    public String getName() {
        return name;
    }

    public String getDetail_name() {
        return detail_name;
    }

    public int getBrow() {
        return brow;
    }

    public int getBcol() {
        return bcol;
    }

    public int getLen() {
        return len;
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

    public int getMbo_show() {
        return mbo_show;
    }

    public String getMbo_ico() {
        return mbo_ico;
    }
}
