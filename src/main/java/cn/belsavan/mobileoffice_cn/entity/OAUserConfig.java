/*
 * Holds one user configuration entry. Only id and v have getters, and both return the stored value
 * unchanged.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 用户配置项
 */
public class OAUserConfig implements Serializable {

    private String id;
    private String k;
    private String v;

    public String getId() {
        return id;
    }

    public String getV() {
        return v;
    }
}
