/*
 * Numeric codes for chat message kinds: content types, recall and read markers, notices and call
 * signalling. Codes are sparse: 0–6, then 10–11, then 100–107.
 */
package cn.belsavan.server_im.entity;

public enum MessageType {
    //自定义
    UNKNOWN(0, "未知消息"),
    TEXT(1, "文字"),
    FILE(2, "文件"),
    IMAGE(3, "图片"),
    AUDIO(4, "音频"),
    VIDEO(5, "视频"),
    FORWARD(6, "转发"),
    RECALL(10, "撤回"),
    READED(11, "已读"),

    //通知消息，通讯录好友申请那种，登录成功的回复那种
    NOTICE(100, "通知消息"),

    //呼叫 :对方发起
    RTC_CALL(101, "呼叫"),
    //接受 :对方接受
    RTC_ACCEPT(102, "接受"),
    //拒绝
    RTC_REJECT(103, "拒绝"),
    //对方取消
    RTC_CANCEL(104, "取消呼叫"),
    //呼叫失败
    RTC_FAILED(105, "呼叫失败"),
    //挂断
    RTC_HANDUP(106, "挂断"),
    RTC_CANDIDATE(107, "同步candidate"),

    ;

    private final Integer code;
    private final String desc;

    MessageType(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns a boxed Integer, so compare codes with equals or after unboxing.
     */
    public Integer code() {
        return code;
    }
}
