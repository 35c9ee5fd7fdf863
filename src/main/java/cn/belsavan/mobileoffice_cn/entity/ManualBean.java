/*
 * Serializable line of an instructions page holding a caption, a value and a row type.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 说明页中的一行：rtype为0时显示标题和内容
 */
public class ManualBean implements Serializable {

    private String cap;
    private String value;
    /**
     * Has a getter but no setter; per the class note, 0 means caption and content are shown.
     */
    private int rtype;

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getRtype() {
        return rtype;
    }
}
