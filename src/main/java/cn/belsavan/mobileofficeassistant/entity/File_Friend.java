/*
 * Serializable contact record with string fields for identity, grouping, a remark and personal
 * details, nearly all behind plain accessors. Two getters derive values. getFriend_remark falls
 * back to the user name when no remark is stored. getFriendChatID joins the server, div and user
 * ids into a single key string.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class File_Friend implements Serializable {
    /**
     * friend_server_id, friend_div_id and friend_user_id, in that order, make up the key returned
     * by getFriendChatID.
     */
    private String friend_server_id;
    private String friend_div_id;
    private String friend_user_id;
    private String friend_user_name;
    private String friend_group_id;
    private String friend_remark;
    private String pos;
    private String divName;
    private String dCode;
    private String statu;
    private String tel;
    private String dName;
    private String name;
    private String type;
    private String code;
    private String remark;

    public String getFriend_server_id() {
        return friend_server_id;
    }

    public void setFriend_server_id(String friend_server_id) {
        this.friend_server_id = friend_server_id;
    }

    public String getFriend_div_id() {
        return friend_div_id;
    }

    public void setFriend_div_id(String friend_div_id) {
        this.friend_div_id = friend_div_id;
    }

    public String getFriend_user_id() {
        return friend_user_id;
    }

    public void setFriend_user_id(String friend_user_id) {
        this.friend_user_id = friend_user_id;
    }

    public String getFriend_user_name() {
        return friend_user_name;
    }

    public void setFriend_user_name(String friend_user_name) {
        this.friend_user_name = friend_user_name;
    }

    public String getFriend_group_id() {
        return friend_group_id;
    }

    public void setFriend_group_id(String friend_group_id) {
        this.friend_group_id = friend_group_id;
    }

    /**
     * Gives callers a display string without a check of their own. Example: remark "" and user
     * name "u1" returns "u1". A remark of only spaces is not empty, so it is returned as it is.
     */
    public String getFriend_remark() {
        if (friend_remark == null || friend_remark.isEmpty())
            return friend_user_name;
        else
            return friend_remark;
    }

    /**
     * Stores the raw value; the fallback only happens on read, so an empty string set here still
     * reads back as the user name.
     */
    public void setFriend_remark(String friend_remark) {
        this.friend_remark = friend_remark;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getDivName() {
        return divName;
    }

    public void setDivName(String divName) {
        this.divName = divName;
    }

    public String getdCode() {
        return dCode;
    }

    public void setdCode(String dCode) {
        this.dCode = dCode;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Plain concatenation with no separator. Example: ids "1", "02" and "7" give "1027". A null
     * part appears as the text "null" in the key.
     */
    public String getFriendChatID() {
        return friend_server_id + friend_div_id + friend_user_id;
    }
}
