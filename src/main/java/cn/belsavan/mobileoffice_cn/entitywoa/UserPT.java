/*
 * Read-only holder for a user's id, code, type and division strings; with no setters, values come
 * only from reflection or stay null.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class UserPT {

    private String userId;
    private String userCode;
    private String userType;
    private String userDiv;

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserDiv() {
        return userDiv;
    }
}
