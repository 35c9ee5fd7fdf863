/*
 * Holds a login user's id, code and name behind getters only; no member of the class assigns these
 * fields.
 */
package cn.belsavan.capital.entity;

/**
 * 资金系统登录用户(login 返回的 user)
 */
public class CapitalUser {
    private String id;
    private String code;
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
