/*
 * Describes one handling record of a workflow step: which node, which department and person
 * handled it, when, in which state and with what opinion. Its three display helpers turn the
 * numeric state and the names into strings for the screen.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class OAWorkCtrl implements Serializable {
    //处理控制编码
    private int id;
    //流式事物ID
    private int pid;
    //流程环节节点ID  [PROC_LINK]ID
    private int opid;
    //节点ID
    private int node_id;
    //节点名称
    private String node_name;
    //创建日期
    private String cdate;
    //更新日期
    private String udate;
    //办理部门ID
    private String dept_id;
    //办理部门标识
    private String dept_code;
    //办理部门名称
    private String dept_name;
    //办理人ID
    private String done_uid;
    //办理人工号
    private String done_ucode;
    //办理人姓名
    private String done_uname;
    //状态 1:待办; 2:暂存; 3:忽略; 4:排队; 0:已办
    private int state;
    //状态名
    private String state_name;
    //信息 处理信息，自动录入
    private String tip;
    //办理意见
    private String opinion;

    private int cur_node_ntype;

    private int mult;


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

    public String getDone_uid() {
        return done_uid;
    }

    public String getDone_ucode() {
        return done_ucode;
    }

    public String getDone_uname() {
        return done_uname;
    }

    public int getNode_id() {
        return node_id;
    }

    public String getNode_name() {
        return node_name;
    }

    public int getState() {
        return state;
    }

    public String getState_name() {
        return state_name;
    }

    public String getOpinion() {
        return opinion;
    }

    public String getTip() {
        return tip;
    }

    public int getId() {
        return id;
    }

    public int getCur_node_ntype() {
        return cur_node_ntype;
    }

    public int getOpid() {
        return opid;
    }

    public int getMult() {
        return mult;
    }

    public int getPid() {
        return pid;
    }

    /**
     * Codes 1 to 4 get their own labels; 0 and any unrecognised code both read as done.
     */
    public String getStrState(){
        switch (this.state){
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

    /**
     * Only state 2 (saved) and state 0 (done) get their own suffix; pending, ignored, queued and
     * unknown states all show as not handled. Example: node name "Review" with state 0 gives
     * "Review(已办理)".
     */
    public String getNodeShowName(){
        String ext;
        switch (this.state){
            case 2:
                ext = "(暂存)";
                break;
            case 0:
                ext = "(已办理)";
                break;
            default:
                ext = "(未办理)";
        }
        return this.node_name + ext;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as empty, so a missing handler name
     * shows the department alone; otherwise the name follows in parentheses, as in
     * "Office(handler)".
     */
    public String getUserShowName(){
        if(TextUtils.isEmpty(done_uname)){
            return this.dept_name;
        }else{
            return this.dept_name + "("+this.done_uname+")";
        }
    }

}
