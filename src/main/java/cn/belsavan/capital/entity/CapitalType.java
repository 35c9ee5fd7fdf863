/*
 * Enumerates six capital workflow types, three work types and their query counterparts, each
 * carrying a display name plus the opinion hint and position tables from CapitalStaticData.
 * getTypeByMenuCode and isSearchType turn a menu code into a type or a query flag, and the static
 * URL getters map a type to endpoints in CapitalAddress. Query types share tables with their work
 * type and get a history URL. Only the three work types get save, audit, recall, delete, back-node
 * and accept values, and the query types yield null from those getters.
 */
package cn.belsavan.capital.entity;

import cn.belsavan.capital.utils.CapitalAddress;

import java.io.Serializable;

/**
 * 资金类型
 */

public enum CapitalType implements Serializable {

    /**
     * 项目资金类型
     */
    XMZJ("项目资金", CapitalStaticData.mXMZJOpin, CapitalStaticData.mXMZJOpinIdx),

    /**
     * 项目资金查询类型
     */
    XMZJCX("项目资金查询", CapitalStaticData.mXMZJOpin, CapitalStaticData.mXMZJOpinIdx),

    /**
     * 承办件类型
     */
    CBJ("承办件", CapitalStaticData.mCBJOpin, CapitalStaticData.mCBJOpinIdx),

    /**
     * 承办件查询类型
     */
    CBJCX("承办件查询", CapitalStaticData.mCBJOpin, CapitalStaticData.mCBJOpinIdx),


    /**
     * 金融资金类型
     */
    JRZJ("金融资金", CapitalStaticData.mJRZJOpin, CapitalStaticData.mJRZJOpinIdx),

    /**
     * 金融资金查询类型
     */
    JRZJCX("金融资金查询", CapitalStaticData.mJRZJOpin, CapitalStaticData.mJRZJOpinIdx);

    /**
     * 类型名称
     */
    private String name;

    /**
     * 默认意见
     */
    private Integer[] opinionHint;

    /**
     * 可编辑的意见Idx
     */
    private Integer[] opinionHintIdx;

    /**
     * The arrays are stored, not copied, so XMZJ and XMZJCX hold the same instances and a change
     * made through one getter shows in both.
     */
    CapitalType(String name, Integer[] opinionHint, Integer[] opinionHintIdx) {
        this.name = name;
        this.opinionHint = opinionHint;
        this.opinionHintIdx = opinionHintIdx;
    }

    public String getName() {
        return name;
    }

    public Integer[] getOpinionHint() {
        return opinionHint;
    }

    public Integer[] getOpinionHintIdx() {
        return opinionHintIdx;
    }

    /**
     * Calling with null throws NullPointerException at startsWith. The prefix picks the family and
     * one exact code picks the query type: "012003" gives CBJ, "012009" gives CBJCX, and "014001"
     * gives null.
     */
    public static CapitalType getTypeByMenuCode(String menuCode) {


        if (menuCode.startsWith("012")) {
            return menuCode.equals("012009") ? CBJCX : CBJ;
        }

        if (menuCode.startsWith("013")) {
            return menuCode.equals("013006") ? JRZJCX : JRZJ;
        }

        if (menuCode.startsWith("015")) {
            return menuCode.equals("015009") ? XMZJCX : XMZJ;
        }

        return null;
    }

    /**
     * 查询类型
     */
    public static boolean isSearchType(String menuCode) {

        // Matches the same three codes that getTypeByMenuCode maps to query types; a null menuCode
        // throws NullPointerException.
        return menuCode.equals("012009") || menuCode.equals("013006") || menuCode.equals("015009");
    }

    public static String getProcessUrl(CapitalType capitalType) {

        switch (capitalType) {
        case CBJCX:
        case CBJ:
            return CapitalAddress.PROCESS_CBJ_HISTORY;
        case JRZJ:
        case JRZJCX:
            return CapitalAddress.PROCESS_JRZJ_HISTORY;
        case XMZJ:
        case XMZJCX:
            return CapitalAddress.PROCESS_XMZJ_HISTORY;
        // No current constant reaches this branch, since all six are listed above; it falls back
        // to the project-funds history URL.
        default:
            return CapitalAddress.PROCESS_XMZJ_HISTORY;
        }
    }

    public static String getSaveUrl(CapitalType type) {

        switch (type) {

        case XMZJ:
            return CapitalAddress.OPT_XMZJ_SAVE;
        case CBJ:
            return CapitalAddress.OPT_CBJ_SAVE;
        case JRZJ:
            return CapitalAddress.OPT_JRZJ_SAVE;
        }
        // Query types reach here and get null, so callers must check before using the URL.
        return null;
    }

    public static String getAuditUrl(CapitalType type) {

        switch (type) {
        case XMZJ:
            return CapitalAddress.OPT_XMZJ_AUDIT;
        case CBJ:
            return CapitalAddress.OPT_CBJ_AUDIT;
        case JRZJ:
            return CapitalAddress.OPT_JRZJ_AUDIT;
        }
        return null;
    }

    public static String getRecallUrl(CapitalType type) {

        switch (type) {
        case XMZJ:
            return CapitalAddress.OPT_XMZJ_RECALL;
        case CBJ:
            return CapitalAddress.OPT_CBJ_RECALL;
        case JRZJ:
            return CapitalAddress.OPT_JRZJ_RECALL;
        }
        return null;
    }

    public static String getDeleteUrl(CapitalType type) {

        switch (type) {
        case XMZJ:
            return CapitalAddress.OPT_XMZJ_DELETE;
        case CBJ:
            return CapitalAddress.OPT_CBJ_DELETE;
        case JRZJ:
            return CapitalAddress.OPT_JRZJ_DELETE;
        }
        return null;
    }

    public static String getBackNodeUrl(CapitalType type) {

        switch (type) {
        case XMZJ:
            return CapitalAddress.OPT_XMZJ_BACK_NODE;
        case CBJ:
            return CapitalAddress.OPT_CBJ_BACK_NODE;
        case JRZJ:
            return CapitalAddress.OPT_JRZJ_BACK_NODE;
        }
        return null;
    }

    /**
     * Only CBJ has an accept endpoint. XMZJ and JRZJ get an empty string while query types get
     * null, so a caller that tests for null alone will treat the first two as having a value.
     */
    public static String getAccept(CapitalType type) {

        switch (type) {
        case XMZJ:
            return "";
        case CBJ:
            return CapitalAddress.OPT_CBJ_ACCEPT;
        case JRZJ:
            return "";
        }
        return null;
    }
}
