/*
 * Stand-in for the VPN client library's exception: a VPN step failed; MsgId is the string
 * resource that tells the user why.
 */
package cn.belsavan.vpn;

public class EVpnException extends RuntimeException {

    public int MsgId;

    public EVpnException(int msgId) {
        super("vpn error " + msgId);
        MsgId = msgId;
    }
}
