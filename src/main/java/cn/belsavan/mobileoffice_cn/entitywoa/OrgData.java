/*
 * Describes one organization node with its id, parent id, level and leaf marker. Every attribute
 * is a String with a getter only. Any tree building, level comparison or ordering must convert the
 * text itself.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import java.io.Serializable;

public class OrgData implements Serializable {

    private String id;
    private String name;
    private String code;
    private String div;
    private String remark;
    /**
     * levelNum and isLeaf are text, not numbers or booleans. Callers must compare strings or parse
     * them, and handle null.
     */
    private String levelNum;
    private String isLeaf;
    private String bdel;
    private String pid;
    /**
     * Because idx is text, comparing it as a string puts "10" before "9". Numeric order requires
     * parsing it first.
     */
    private String idx;//排序

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDiv() {
        return div;
    }

    public String getRemark() {
        return remark;
    }

    public String getLevelNum() {
        return levelNum;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public String getBdel() {
        return bdel;
    }

    public String getPid() {
        return pid;
    }

    public String getIdx() {
        return idx;
    }
}
