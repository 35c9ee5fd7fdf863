/*
 * Describes one pending work item, identified by bill, task and user ids, with a title, flow code
 * and date. HeartBeat delivers a list of these. All fields are read-only once set.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import java.io.Serializable;

public class HBUndoWork implements Serializable {
    private String billId;
    private String title;
    private String flowCode;
    private String cdate;
    private String taskId;
    private String userId;

    public String getBillId() {
        return billId;
    }

    public String getTitle() {
        return title;
    }

    public String getFlowCode() {
        return flowCode;
    }

    public String getCdate() {
        return cdate;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Leaves every field null. With no setters, the fields can then be filled only through
     * reflection.
     */
    public HBUndoWork() {
    }

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles and
     * silently stores values in the wrong fields. The order is billId, title, flowCode, cdate,
     * taskId, userId.
     */
    public HBUndoWork(String billId, String title, String flowCode, String cdate, String taskId, String userId) {
        this.billId = billId;
        this.title = title;
        this.flowCode = flowCode;
        this.cdate = cdate;
        this.taskId = taskId;
        this.userId = userId;
    }
}
