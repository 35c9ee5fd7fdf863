/*
 * Serializable record pairing a group message (cg_id, cgm_id) with a user, exposed only through
 * getters, plus a helper that builds a short display label from the user's name.
 */
package cn.belsavan.im.entity;

import java.io.Serializable;

public class IM_Read implements Serializable {

    private String id;
    private String cg_id;
    private int cgm_id;
    private String user_id;
    private String user_code;
    private String user_login_code;
    private String user_name;
    private int bread;
    private String cdate;
    private String udate;

    public String getId() {
        return id;
    }

    public String getCg_id() {
        return cg_id;
    }

    public int getCgm_id() {
        return cgm_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public String getUser_login_code() {
        return user_login_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getBread() {
        return bread;
    }

    public String getCdate() {
        return cdate;
    }

    public String getUdate() {
        return udate;
    }

    /**
     * Despite its name, this returns text, not a path: the last two characters of user_name, or
     * the whole name when it has two or fewer, so "abcde" gives "de" and "ab" gives "ab".
     */
    public String getAvatarFilePath() {
        String temp = "";
        if (user_name.length() <= 2) {
            temp = user_name;
        } else {
            temp = user_name.substring(user_name.length() - 2);
        }
        return temp;
    }

}
