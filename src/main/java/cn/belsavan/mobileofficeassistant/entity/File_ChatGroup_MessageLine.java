/*
 * Serializable record of one group chat message: group and message ids, sender identity fields,
 * text, time, a MessageState flag and a sync int. The flag can be read and written in two forms.
 * getIntFlag turns the enum into an integer code. setIntFlag turns the code back into the enum,
 * comparing the line's user_id with the user_id saved in Config.SharedConfig to tell the local
 * user's lines (SELF) from others' (OTHER). Because of that comparison, user_id has to be set
 * before setIntFlag is called.
 */
package cn.belsavan.mobileofficeassistant.entity;

import cn.belsavan.mobileoffice_cn.utils.Config;

import java.io.Serializable;
import java.util.Date;

public class File_ChatGroup_MessageLine implements Serializable {
    private String group_id;
    private String msg_id;
    private String user_sid;
    private String user_dcode;
    private String user_dname;
    private String user_id;
    private String user_code;
    private String user_name;
    private String msg;
    private Date time;
    /**
     * Set directly or through setIntFlag; getIntFlag gives SELF and OTHER the same code.
     */
    private MessageState flag;
    private int sync;


    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getUser_sid() {
        return user_sid;
    }

    public void setUser_sid(String user_sid) {
        this.user_sid = user_sid;
    }

    public String getUser_dcode() {
        return user_dcode;
    }

    public void setUser_dcode(String user_dcode) {
        this.user_dcode = user_dcode;
    }

    public String getUser_dname() {
        return user_dname;
    }

    public void setUser_dname(String user_dname) {
        this.user_dname = user_dname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public MessageState getFlag() {
        return flag;
    }

    /**
     * Example: SELF or OTHER gives 1 and GROUP gives 2, so the SELF/OTHER split is lost here and
     * rebuilt by setIntFlag. The switch has no default, so the compiler needs the trailing return
     * 0.
     */
    public int getIntFlag() {
        switch (flag) {
            case SELF:
            case OTHER:
                return 1;
            case GROUP:
                return 2;
        }
        return 0;
    }

    public void setFlag(MessageState flag) {
        this.flag = flag;
    }

    /**
     * Inverse of getIntFlag: 1 becomes SELF when user_id equals the stored own id and OTHER
     * otherwise, 2 becomes GROUP, and any other number leaves flag as it was.
     */
    public void setIntFlag(int flag) {
        Config.SharedConfig sp = new Config.SharedConfig();
        // With no stored id this is null; String.equals(null) is false, so every code 1 line then
        // becomes OTHER.
        String ownUserId = sp.getConfig("user_id", null);
        switch (flag) {
            case 1:
                // Reads this line's user_id, so setUser_id must run before this method.
                if (user_id.equals(ownUserId))
                    this.flag = MessageState.SELF;
                else
                    this.flag = MessageState.OTHER;
                break;
            case 2:
                this.flag = MessageState.GROUP;
                break;
        }
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        return "File_ChatGroup_MessageLine{" +
                "group_id='" + group_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", user_sid='" + user_sid + '\'' +
                ", user_dcode='" + user_dcode + '\'' +
                ", user_dname='" + user_dname + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_code='" + user_code + '\'' +
                ", user_name='" + user_name + '\'' +
                ", msg='" + msg + '\'' +
                ", time=" + time +
                ", flag=" + flag +
                ", sync=" + sync +
                '}';
    }

    /**
     * SELF and OTHER share int code 1 and GROUP uses 2.
     */
    public enum MessageState {
        SELF, OTHER, GROUP

    }

}
