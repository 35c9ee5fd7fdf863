/*
 * Serializable record of one step in a document's handling track: who handled it, in which
 * department, when, the node type and a state code.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

//流程办理轨迹
public class ProcessTrack implements Serializable {
    private String done_uid;
    private String done_ucode;
    private String done_uname;
    private String cdate;
    private int cur_node_ntype;
    private String udate;
    private String dept_id;
    private String dept_code;
    private String dept_name;
    private int state;

    public String getDone_uid() {
        return done_uid;
    }

    public String getDone_ucode() {
        return done_ucode;
    }

    public String getDone_uname() {
        return done_uname;
    }

    public String getCdate() {
        return cdate;
    }

    public String getUdate() {
        return udate;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public int getCur_node_ntype() {
        return cur_node_ntype;
    }

    public int getState() {
        return state;
    }

    /**
     * Maps state to a display label: 1 pending, 2 saved, 3 ignored, 4 queued; every other value,
     * including the default 0, reads as done.
     */
    public String getStrState() {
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
