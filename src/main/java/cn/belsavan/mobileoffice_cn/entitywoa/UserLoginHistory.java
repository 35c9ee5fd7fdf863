/*
 * One login record holding IP, user id and login time in upper-case fields, read through
 * mixed-case getters; UserBindList holds a list of these.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class UserLoginHistory {

    /**
     * ip
     */
    private String IP;
    /**
     * 用户ID
     */
    private String ID;
    /**
     * 登录时间
     */
    private String LOGIN_TIME;

    public String getId() {
        return ID;
    }

    public String getLogin_time() {
        return LOGIN_TIME;
    }

    public String getIp() {
        return IP;
    }
}
