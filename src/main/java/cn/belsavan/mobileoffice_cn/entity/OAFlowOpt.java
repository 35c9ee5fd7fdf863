/*
 * Serializable flow-operation button holding an id, code and name, which can turn its code into an
 * operation-log code. The no-argument constructor leaves every field null.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 流程操作（按钮）
 */
public class OAFlowOpt implements Serializable {

    private String id;
    private String code;
    private String name;

    public OAFlowOpt() {
    }

    public OAFlowOpt(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    //操作日志编码
    public String getLogCode() {
        // Switching on a null String throws NullPointerException, so null is handled first and
        // gets the fallback 002000.
        if (code == null)
            return "002000";
        // The eleven known codes map in order to 002001 through 002011, for example OPT_HQ gives
        // 002003; matching is exact and case-sensitive, and any other code gets 002000.
        switch (code) {
            case "OPT_NEXT":
                return "002001";
            case "OPT_BACK":
                return "002002";
            case "OPT_HQ":
                return "002003";
            case "OPT_OTHER":
                return "002004";
            case "OPT_NBYB":
                return "002005";
            case "OPT_BLWC":
                return "002006";
            case "OPT_HQWC":
                return "002007";
            case "OPT_YBWC":
                return "002008";
            case "OPT_DELAY":
                return "002009";
            case "OPT_END":
                return "002010";
            case "OPT_DEL":
                return "002011";
            default:
                return "002000";
        }
    }
}
