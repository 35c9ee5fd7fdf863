/*
 * Serializable file entry tagged with a BoxType of INBOX, OUTBOX or CLOUD_DISK. It holds ids,
 * name, size, MD5 text, state fields, a message and a sender remark. Most fields are plain
 * accessors. time is the exception: it is taken in as a long and stored as a formatted string.
 */
package cn.belsavan.mobileofficeassistant.entity;

import cn.belsavan.mobileoffice_cn.utils.DateTime;

import java.io.Serializable;
import java.util.Date;

public class InOutFile implements Serializable {
    private BoxType type;
    private String cloud_id;
    private String send_div;
    private String del_id;
    private String file_id;
    private String file_name;
    private String file_state;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long file_size;
    private String file_md5;
    /**
     * An int code, unlike the string state fields.
     */
    private int file_type;
    private String msg;
    private String state_code;
    private String file_server_id;
    /**
     * Holds text, not a number: setTime formats on write and getTime returns that string, so the
     * raw long is not kept.
     */
    private String time;
    private String friend_remark;

    public BoxType getType() {
        return type;
    }

    public void setType(BoxType type) {
        this.type = type;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getTime() {
        return time;
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 for the millisecond Date constructor,
     * then formats with DateTime.fmtDateTime using the pattern yyyy-MM-dd HH:mm:ss. Example: 90
     * becomes new Date(90000). The multiplication is done in long arithmetic.
     */
    public void setTime(long time) {
        this.time = DateTime.fmtDateTime(new Date(time * 1000), "yyyy-MM-dd HH:mm:ss");
    }

    public String getFriend_remark() {
        return friend_remark;
    }

    public void setFriend_remark(String friend_remark) {
        this.friend_remark = friend_remark;
    }

    public String getSend_div() {
        return send_div;
    }

    public void setSend_div(String send_div) {
        this.send_div = send_div;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFile_state() {
        return file_state;
    }

    public void setFile_state(String file_state) {
        this.file_state = file_state;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getFile_server_id() {
        return file_server_id;
    }

    public void setFile_server_id(String file_server_id) {
        this.file_server_id = file_server_id;
    }

    public String getDel_id() {
        return del_id;
    }

    public void setDel_id(String del_id) {
        this.del_id = del_id;
    }

    public String getState_code() {
        return state_code;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getCloud_id() {
        return cloud_id;
    }

    public void setCloud_id(String cloud_id) {
        this.cloud_id = cloud_id;
    }

    /**
     * Set through setType; no other field here depends on which box type is chosen.
     */
    public enum BoxType {
        INBOX, OUTBOX,CLOUD_DISK
    }
}
