/*
 * Read-only holder of a session id and a key. It has no setters or constructor arguments.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class LoginData {
    private String sessionId;
    private String key;

    public String getSessionId() {
        return sessionId;
    }

    public String getKey() {
        return key;
    }
}
