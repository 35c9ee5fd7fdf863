package cn.belsavan.mobileoffice_cn.entitywoa;

/**
 * Read-only holder of a session, user, department and organization identity, together with a key
 * and login codes. With no constructor arguments and no setters, every field stays null unless
 * filled through reflection.
 */
public class LoginFromPT {
    /**
     * All nine fields are Strings declared in one statement. Getters exist for each, though not in
     * declaration order.
     */
    private String div,sessionId,userId,deptId,orgId,key,userName,userLoginCode,userCode;

    public String getDiv() {
        return div;
    }

    public String getUserLoginCode() {
        return userLoginCode;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getKey() {
        return key;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserCode() {
        return userCode;
    }
}
