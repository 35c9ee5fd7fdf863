/*
 * Holds the id, code and name of a login user's department, with no accessors of its own.
 */
package cn.belsavan.capital.entity;

/**
 * 资金系统登录用户的部门(login 返回的 dept)
 */
public class CapitalDept {
    private String id;
    private String code;
    private String name;
}
