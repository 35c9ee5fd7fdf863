/*
 * Holds a read-only snapshot of a flow task: its id, the current node's id, code and name, a
 * title, tip text, sfv_id and p_done_uname. No setter or constructor assigns the fields here, and
 * cur_node_id reads 0 when unset.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 流式任务信息
 */
public class OATaskInfo implements Serializable {

    private String id;
    private int cur_node_id;
    private String cur_node_code;
    private String cur_node_name;
    private String sfv_id;
    private String title;
    private String tip;
    private String p_done_uname;

    public String getId() {
        return id;
    }

    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getCur_node_code() {
        return cur_node_code;
    }

    public String getCur_node_name() {
        return cur_node_name;
    }

    public String getSfv_id() {
        return sfv_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }

    public String getP_done_uname() {
        return p_done_uname;
    }
}
