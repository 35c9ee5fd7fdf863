/*
 * Read-only serializable entry of the parts list that Meeting holds, with each field exposed
 * through a getter only. pid and is_leaf are stored as given; nothing here links entries to each
 * other.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class MeetingPart implements Serializable {
    private String id;
    private String name;
    private String per_name;
    private int idx;
    private int level_num;
    private int is_leaf;
    private String pid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPer_name() {
        return per_name;
    }

    public int getIdx() {
        return idx;
    }

    public int getLevel_num() {
        return level_num;
    }

    public int getIs_leaf() {
        return is_leaf;
    }

    public String getPid() {
        return pid;
    }
}
