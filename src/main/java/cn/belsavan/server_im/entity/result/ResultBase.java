package cn.belsavan.server_im.entity.result;

/**
 * Common head of every IM server reply: code "200" is success (the file manager uses "0").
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
}
