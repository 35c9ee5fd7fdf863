/*
 * Read-only approval-flow node record: it exposes getters for sfv_id and the node's id, name and
 * code, with no setters or logic.
 */
package cn.belsavan.vacation.askele;

import java.io.Serializable;

/**
 * 请假审批流程实体
 */

public class VacationFlow implements Serializable {

    private String sfv_id;
    private int node_id;
    private String node_name;
    private int node_code;


    public String getSfv_id() {
        return sfv_id;
    }

    public int getNode_id() {
        return node_id;
    }

    public String getNode_name() {
        return node_name;
    }

    public int getNode_code() {
        return node_code;
    }
}
