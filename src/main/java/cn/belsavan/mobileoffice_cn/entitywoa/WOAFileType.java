/*
 * Lists the file categories, each pairing a code with a directory path and a display name, read
 * back through getCode, getType and getName.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public enum WOAFileType {
    slaves("slaves", "slaves", "正文附件"),
    content("content", "content", "正文"),
    tools("tools", "tools", "工具"),
    message("message", "message", "寻呼"),
    knowledge("knowledge", "knowledge", "知识"),
    /**
     * The only nested directory path, under knowledge.
     */
    img("img", "knowledge/img", "知识图片"),
    temp("temp", "temp", "临时目录"),
    /**
     * Shares its display name with temp, so a name does not identify a single entry.
     */
    zw_paper("zw_paper", "zw_paper", "临时目录"),
    /**
     * Code and directory differ here.
     */
    svg("svg", "floor", "楼层平面图"),
    user_photo("user_photo", "user_photo", "用户头像"),
    app("app", "app", "app应用版本目录"),
    app_log_info("app_log_info", "app_log_info", "app正常日志目录"),
    app_log_error("app_log_error", "app_log_error", "app异常日志目录"),
    chat("chat", "chat", "聊天文件");

    private String code; // 虚拟
    private String type; // 物理
    private String name; // 名称

    WOAFileType(String code, String type, String name) {
        this.code = code;
        this.type = type;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
