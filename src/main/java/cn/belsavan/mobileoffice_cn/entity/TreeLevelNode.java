/*
 * Serializable node of a flat tree list: each node names its parent through pId, and level_num and
 * is_leaf are kept as strings rather than numbers or booleans.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class TreeLevelNode implements Serializable {
    private String id;
    private String pId;
    private String code;
    private String name;
    private String level_num;
    private String is_leaf;

    /**
     * The chr_ accessors map to the plain fields: getChr_id to id, getChr_name to name,
     * getChr_code to code.
     */
    public String getChr_id() {
        return id;
    }

    public void setChr_id(String chr_id) {
        this.id = chr_id;
    }

    public String getChr_name() {
        return name;
    }

    public void setChr_name(String chr_name) {
        this.name = chr_name;
    }

    public String getChr_code() {
        return code;
    }

    public void setChr_code(String chr_code) {
        this.code = chr_code;
    }

    public String getLevel_num() {
        return level_num;
    }

    public void setLevel_num(String level_num) {
        this.level_num = level_num;
    }

    public String getIs_leaf() {
        return is_leaf;
    }

    public void setIs_leaf(String is_leaf) {
        this.is_leaf = is_leaf;
    }

    /**
     * Reads pId; only the parent link is stored, and children are not kept on the node.
     */
    public String getParent_id() {
        return pId;
    }

    public void setParent_id(String parent_id) {
        this.pId = parent_id;
    }
}
