/*
 * Holds an id and a display name for one entry of a choice list, read through getters only.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 选择列表中的一项
 */
public class SelectItem implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
