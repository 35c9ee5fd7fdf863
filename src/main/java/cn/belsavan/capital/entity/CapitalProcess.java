/*
 * Serializable record of one audit step in a workflow, with getStatusShow turning the numeric
 * audit status into its display label.
 */
package cn.belsavan.capital.entity;

import java.io.Serializable;

public class CapitalProcess implements Serializable {
    private String id;
    private String billId;//业务流ID
    private String taskId;//任务节点ID
    private String taskNode;//节点
    private String taskName;//节点名称
    private String userId;//节点处理人ID

    private String userName;//节点处理人名称
    private int auditStatus;//处理结果      0 已接收  1 通过  2 不通过  3退回  -1 撤销接收
    private String auditDesc;//处理结果说明

    private String auditDate;//处理时间

    public String getId() {
        return id;
    }

    public String getBillId() {
        return billId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskNode() {
        return taskNode;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 when no value was set.
     */
    public Integer getAuditStatus() {
        return auditStatus;
    }

    public String getAuditDesc() {
        return auditDesc;
    }

    public String getAuditDate() {
        return auditDate;
    }

    public String getStatusShow(){
        String status = "";
        // Codes other than 0, 1, 2, 3 and -1 match no case and give the empty string; for example
        // 3 gives 退回, while 5 gives an empty label.
        switch (auditStatus){
            case 0:
                status = "已接收";
                break;
            case 1:
                status = "通过";
                break;
            case 2:
                status = "不通过";
                break;
            case 3:
                status = "退回";
                break;
            case -1:
                status = "撤销接收";
                break;
        }
        return status;
    }
}
