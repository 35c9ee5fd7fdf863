/*
 * Serializable pair of name and source strings; the no-argument constructor leaves both null so
 * setters can fill them, and the two-argument one sets both at once.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class YSZXSource implements Serializable {
    private String ele_name;
    private String ele_source;
    public YSZXSource(){

    }
    public YSZXSource(String ele_name, String ele_source){
        this.ele_name = ele_name;
        this.ele_source = ele_source;
    }
    public String getEle_name() {
        return ele_name;
    }

    public void setEle_name(String ele_name) {
        this.ele_name = ele_name;
    }

    public String getEle_source() {
        return ele_source;
    }

    public void setEle_source(String ele_source) {
        this.ele_source = ele_source;
    }
}
