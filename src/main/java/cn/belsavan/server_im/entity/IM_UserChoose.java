/*
 * Holds one picked chat target as type, id and name strings. The no-argument constructor leaves
 * all three null until the setters fill them. Nothing here checks type against its two expected
 * values.
 */
package cn.belsavan.server_im.entity;

import java.io.Serializable;

/**
 * A single pick of IM_UserChooseActivity: type is "user" or "group".
 */
public class IM_UserChoose implements Serializable {
    private String type;
    private String id;
    private String name;

    public IM_UserChoose() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
