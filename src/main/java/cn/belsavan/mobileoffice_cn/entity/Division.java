/*
 * Serializable, getter-only id and name of a unit; no member of the class assigns either field.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 单位
 */
public class Division implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
