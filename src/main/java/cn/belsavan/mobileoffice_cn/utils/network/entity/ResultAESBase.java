/*
 * Holds a data string and a hash string with read-only getters, and does not extend ResultBase.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

/**
 * 使用AES加密的返回值
 */
public class ResultAESBase {
    private String data;
    private String hash;

    public String getData() {
        return data;
    }

    public String getHash() {
        return hash;
    }
}
