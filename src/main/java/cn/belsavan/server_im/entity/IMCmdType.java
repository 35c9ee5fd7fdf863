package cn.belsavan.server_im.entity;

/**
 * WebSocket command codes: the "command" field of the login frame and of the frames the server pushes.
 */
public enum IMCmdType {
    LOGIN(0, "登录"),
    HEART_BEAT(1, "心跳"),
    FORCE_LOGOUT(2, "强制下线"),
    PRIVATE_MESSAGE(3, "私聊消息"),
    GROUP_MESSAGE(4, "群聊消息"),
    PRIVATE_READ(5, "私聊已读"),
    GROUP_READ(6, "群聊已读"),
    ;

    private final Integer code;
    private final String desc;

    IMCmdType(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer code() {
        return code;
    }
}
