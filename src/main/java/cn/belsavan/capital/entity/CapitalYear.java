/*
 * Holds one year record as four strings (id, year, default flag and enabled flag), exposed by
 * getters only; nothing in the class assigns them.
 */
package cn.belsavan.capital.entity;

/**
 * 承办件年度
 */
public class CapitalYear {
    private String id;           //ID
    private String sysYear;      //年份
    private String bdef;         //是否是默认
    private String enabled;      //是否可用

    public String getId() {
        return id;
    }

    public String getSysYear() {
        return sysYear;
    }

    public String getBdef() {
        return bdef;
    }

    public String getEnabled() {
        return enabled;
    }

}
