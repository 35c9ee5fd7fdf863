/*
 * Serializable, getter-only record of one step in a flow's detail: the handler, time, amount, the
 * flow, node and step names, and the opinion.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 流程详情中的一步：办理人、时间、金额、流程/节点/步骤名称、意见
 */
public class CapitalProcess implements Serializable {

    private String people;
    private String time;
    /**
     * Amount and time are kept as strings, so a caller must parse them before doing arithmetic or
     * comparing dates.
     */
    private String money;
    private String processName;
    private String nodeName;
    private String stepName;
    private String opinion;

    public String getPeople() {
        return people;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getProcessName() {
        return processName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getStepName() {
        return stepName;
    }

    public String getOpinion() {
        return opinion;
    }
}
