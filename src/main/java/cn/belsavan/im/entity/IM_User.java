/*
 * User model implementing the jiguang IMUI IUser interface, so the chat list takes its id, name
 * and avatar text from user_id and user_name.
 */
package cn.belsavan.im.entity;

import cn.jiguang.imui.commons.models.IUser;

import java.io.Serializable;

public class IM_User implements IUser, Serializable {

    private String id;
    private String cu_id;
    private String user_code;
    private String user_name;
    private String cu_name;
    private String cu_code;
    private String user_login_code;
    private String cu_login_code;
    private String avatar;
    private String cdate;
    private String user_id;
    private int position; // 列表中位置

    public IM_User() {

    }

    /**
     * Only user_id, user_code and user_name are set here, and IM_Message.getFromUser builds its
     * sender through this constructor.
     */
    public IM_User(String user_id, String user_code, String user_name) {
        this.user_id = user_id;
        this.user_code = user_code;
        this.user_name = user_name;
    }

    @Override
    public String getId() {
        return user_id;
    }

    @Override
    public String getDisplayName() {
        return user_name;
    }

    /**
     * Returns the last two characters of user_name, or all of it when it has two or fewer, so
     * "abcde" gives "de".
     */
    @Override
    public String getAvatarFilePath() {
        String temp = "";
        if (user_name.length() <= 2) {
            temp = user_name;
        } else {
            temp = user_name.substring(user_name.length() - 2);
        }
        return temp;
    }

    public String getUser_code() {
        return user_code;
    }
}
