package cn.belsavan.server_im.entity;

/**
 * Send state of a message as stored in the status column. UNSEND is 0 and SENDED 1: the chat
 * screens write these raw values while a file downloads and when it is done.
 */
public enum MessageStatus {
    UNSEND(0, "未发送"),
    SENDED(1, "已发送"),
    SENDFAIL(2, "发送失败"),
    ;

    private final Integer code;
    private final String desc;

    MessageStatus(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer code() {
        return code;
    }
}
