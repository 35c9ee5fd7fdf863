/*
 * Serializable record of one chat line: content, a long send_time, a SELF/OTHER state, a
 * TEXT/PIC/FILE type and an int msg_id. It also carries two send-status flags and two file fields,
 * all behind plain accessors. By default a new line is not sending and counts as sent
 * successfully, and both file fields start at -1.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class IM_MessageLine implements Serializable {


    private String content;
    private long send_time;
    private MessageState state;
    private MessageType type;
    private int msg_id;
    /**
     * Starts false while sendSuccess starts true, so a line built without setters counts as sent
     * without error.
     */
    private boolean isSending = false;
    private boolean sendSuccess = true;
    /**
     * Both file fields are plain ints and stay -1 until their setters run.
     */
    private int fileMsgId = -1;
    private int fileSid = -1;

    public boolean isSending() {
        return isSending;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public MessageState getState() {

        return state;
    }

    public void setState(MessageState state) {
        this.state = state;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public int getFileMsgId() {
        return fileMsgId;
    }

    public void setFileMsgId(int fileMsgId) {
        this.fileMsgId = fileMsgId;
    }

    public int getFileSid() {
        return fileSid;
    }

    public void setFileSid(int fileSid) {
        this.fileSid = fileSid;
    }

    /**
     * Has only SELF and OTHER; unlike the group chat line's enum, there is no GROUP value.
     */
    public enum MessageState {
        SELF, OTHER

    }

    public enum MessageType {

        TEXT, PIC, FILE
    }
}
