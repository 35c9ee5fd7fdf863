/*
 * Unchecked exception that carries only a message, raised when connecting to a server fails.
 */
package cn.belsavan.mobileoffice_cn.entity;

/* 连接服务器失败 */
public class EConnectFailed extends RuntimeException {

    public EConnectFailed(String message) {
        super(message);
    }

}
