/*
 * Serializable record of one operation: a da_type int, da_value and da_content strings, and
 * AppNextLast. Getters are public but setters are package-private, so only classes in this entity
 * package can fill it.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class Operation implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -4941424193503089610L;
    private int da_type;
    private String da_value;
    private String da_content;
    private String AppNextLast;
    public String getAppNextLast() {
        return AppNextLast;
    }

    void setAppNextLast(String appNextLast) {
        AppNextLast = appNextLast;
    }

    public int getDa_type() {
        return da_type;
    }

    void setDa_type(int da_type) {
        this.da_type = da_type;
    }

    public String getDa_value() {
        return da_value;
    }

    void setDa_value(String da_value) {
        this.da_value = da_value;
    }

    public String getDa_content() {
        return da_content;
    }

    void setDa_content(String da_content) {
        this.da_content = da_content;
    }
}
