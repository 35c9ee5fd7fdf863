/*
 * Serializable holder of process variables: a boolean audit result plus the assignee's user name,
 * role code, and department name and id, exposed only through getters.
 */
package cn.belsavan.capital.entity;

import java.io.Serializable;

public class CapitalProcessVar implements Serializable {
    /**
     * Stays false when no value is set.
     */
    private boolean cond_auditResult;
    private String taskAssigneeUserName;
    private String role_code;
    private String taskAssigneeDeptName;
    private String taskAssigneeDept;

    public boolean isCond_auditResult() {
        return cond_auditResult;
    }

    public String getTaskAssigneeUserName() {
        return taskAssigneeUserName;
    }

    public String getRole_code() {
        return role_code;
    }

    public String getTaskAssigneeDeptName() {
        return taskAssigneeDeptName;
    }

    public String getTaskAssigneeDept() {
        return taskAssigneeDept;
    }
}
