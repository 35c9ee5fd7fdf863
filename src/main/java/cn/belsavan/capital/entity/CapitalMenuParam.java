/*
 * Parameters parsed from a menu's JSON param string.
 */
package cn.belsavan.capital.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class CapitalMenuParam implements Serializable {
    private String processDefinitionKey;
    private String taskKey;
    private String removeRight;//删除权限
    private String isReceiveNode;//流程是否有接收操作

    public String getTaskKey() {
        return taskKey;
    }

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public String getRemoveRight() {
        // Null and empty both come back as the empty string, so callers can call equals on the
        // result without a null check.
        return TextUtils.isEmpty(removeRight)?"":removeRight;
    }

    public String getIsReceiveNode() {
        return TextUtils.isEmpty(isReceiveNode) ? "" : isReceiveNode;
    }
}
