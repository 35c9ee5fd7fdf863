/*
 * Serializable holder of eight string values, among them task and process instance ids; there are
 * no setters, so values only arrive through deserialization or reflection.
 */
package cn.belsavan.capital.entity;

import java.io.Serializable;

public class CapitalProcessCom implements Serializable {
    /**
     * time and removalTime are plain strings, so any date parsing is left to callers.
     */
    private String id,userId,time,taskId,rootProcessInstanceId,processInstanceId,fullMessage,removalTime;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTime() {
        return time;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getRootProcessInstanceId() {
        return rootProcessInstanceId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getFullMessage() {
        return fullMessage;
    }

    public String getRemovalTime() {
        return removalTime;
    }
}
