/*
 * Holds the code and message shared by server responses. There are no setters, and toString prints
 * both fields, writing null as "null".
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

/**
 * 服务器返回值的公共部分：code为"200"时成功，否则msg为错误信息
 */
public class ResultBase {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "code=" + code + " msg=" + msg;
    }
}
