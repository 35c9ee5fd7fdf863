/*
 * Serializable, getter-only row of a historical document's process track: creation and update
 * times, receiving department, handler, and a numeric state that getStrState turns into a label.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 历史公文流程跟踪（PKG_OLD.LOADWFTRACE 的行）
 */
public class OAHistoryProcessTrack implements Serializable {

    private String cdate;
    private String udate;
    private String recv_dept_name;
    private String done_uname;
    /**
     * Kept as the raw number; getStrState gives its text.
     */
    private int state;

    public String getCdate() {
        return cdate;
    }

    public String getUdate() {
        return udate;
    }

    public String getRecv_dept_name() {
        return recv_dept_name;
    }

    public String getDone_uname() {
        return done_uname;
    }

    public int getState() {
        return state;
    }

    //办理状态：1 待办，2 暂存，3 忽略，4 排队，其余为已办
    public String getStrState() {
        // Any state other than 1 to 4, including 0 when unset, falls through to 已办.
        switch (state) {
            case 1:
                return "待办";
            case 2:
                return "暂存";
            case 3:
                return "忽略";
            case 4:
                return "排队";
            default:
                return "已办";
        }
    }
}
