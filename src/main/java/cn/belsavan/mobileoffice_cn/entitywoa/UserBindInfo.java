/*
 * Holds the user identity the server returns after phone binding: user id, login code, name, user
 * code and organisation id, all read-only.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

/**
 * 绑定手机后服务器返回的用户信息
 */
public class UserBindInfo {

    private String userId;
    private String userLoginCode;
    private String userName;
    private String userCode;
    private String orgId;

    public String getUserId() {
        return userId;
    }

    public String getUserLoginCode() {
        return userLoginCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getOrgId() {
        return orgId;
    }
}
