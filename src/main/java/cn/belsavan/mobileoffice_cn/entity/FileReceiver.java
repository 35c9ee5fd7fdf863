/*
 * Bean for one received-file entry, made of string fields with plain getters and setters. The one
 * exception is time: setTime takes seconds since the epoch and stores formatted text, and getTime
 * returns that text. A value read back cannot be passed straight to setTime again.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.utils.DateTime;

import java.util.Date;

public class FileReceiver {

    private String friend_remark; //好友备注
    private String send_div; //发送方
    private String time;
    private String file_state; //0-未保存到云中心  1-下载中 2-已下载到盘中 3-已下载到合同管理 4-已下载出现异常 异常消息文字描述
    private String del_id;
    private String state_code; //本人当前状态  0-正在接收/未来得及点击接收/准备接收  1-同意接收  2-拒绝接收
    private String tuid; //目标用户id
    private String tsid; //目标规则id
    private String tdiv; //目标中台

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getTsid() {
        return tsid;
    }

    public void setTsid(String tsid) {
        this.tsid = tsid;
    }

    public String getTdiv() {
        return tdiv;
    }

    public void setTdiv(String tdiv) {
        this.tdiv = tdiv;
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

    public String getTime() {
        return time;
    }

    /**
     * Multiplies by 1000 because Date takes milliseconds; for example, 1 becomes 1000 ms past the
     * epoch and is then formatted by DateTime.fmtDateTime as "yyyy-MM-dd HH:mm:ss". The product is
     * computed as a long, so seconds values beyond the int range are not truncated.
     */
    public void setTime(long time) {
        this.time = DateTime.fmtDateTime(new Date(time * 1000), "yyyy-MM-dd HH:mm:ss");
    }

    public String getFile_state() {
        return file_state;
    }

    public void setFile_state(String file_state) {
        this.file_state = file_state;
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
}
