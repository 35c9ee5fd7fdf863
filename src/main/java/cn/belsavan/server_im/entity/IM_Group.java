/*
 * Holds a group's id and name as strings. Both are null after the no-argument constructor until
 * the setters fill them.
 */
package cn.belsavan.server_im.entity;

import java.io.Serializable;

public class IM_Group implements Serializable {
    private String id;
    private String name;

    public IM_Group() {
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
