/*
 * Carries one capital work record: its business fields (years, amounts, units, budget source, ten
 * audit description slots, status flags and attached files) plus a second group of workflow task
 * fields such as process instance, node key, assignee and due date. Each field has a plain getter
 * and setter pair, and amounts and dates are held as strings with no parsing here. The one derived
 * value is getShowState, which turns is_item_end and data_status into a Chinese status label for
 * display. Because the class is Serializable, Java serialization writes the whole object, file
 * list included.
 */
package cn.belsavan.capital.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 包含承办件，项目资金的属性 金融资金有些属性没有
 */
public class CapitalWork implements Serializable {
    /**
     * String id of the business record, separate from id_ in the task group; neither setter
     * touches the other's field.
     */
    private String id;            //id
    /**
     * Int fields like this one start at 0 in a new instance, so an unset year reads as 0 rather
     * than null.
     */
    private int set_year;           //设置年份
    private String budget_money;        //预算金额
    /**
     * Flags such as is_valid, is_end and bdel are plain ints; the class imposes no 0/1 range on
     * them.
     */
    private int is_valid;        //是否有效
    private int is_end;         //是否结束
    /**
     * Dates are plain strings here; no parsing or time zone handling takes place in this class.
     */
    private String create_date;        //创建时间
    private String create_user;    //创建人
    private String latest_op_date;         //最迟操作时间
    private String latest_op_user;        //最迟操作人
    private String remark;            //备注
    /**
     * Only the value 1 counts as ended in getShowState; any other value, including the default 0,
     * defers to data_status.
     */
    private int is_item_end;   //是否项目结束
    private String item_no;                 //项目编码
    private int item_no_year;      //项目保存年
    private String bis_name;        //项目名称
    private String receive_time;        //进入部门时间
    private String agency_id;           //经办机构
    private String agency_code;        //经办机构编码
    private String agency_name;       //经办机构名称
    /**
     * The budget unit is stored as id, code and name in three separate strings, and setting one
     * does not update the others.
     */
    private String mof_dep_id;            //预算单位id
    private String mof_dep_code;          //预算单位code
    private String mof_dep_name;          //预算单位名称
    private String bgt_source_id;               //来源id
    private String bgt_source_code;            //来源code
    private String bgt_source_name;           //来源
    /**
     * Money fields are strings, so no rounding or arithmetic happens here; any parsing is left to
     * readers of the value.
     */
    private String used_amount;     //已用资金额度
    /**
     * Ten numbered audit description slots, 0 through 9, each with its own getter and setter.
     */
    private String audit_desc0;     //审核描述0
    private String audit_desc1;        //审核描述1
    private String audit_desc2;        //审核描述2
    private String audit_desc3;        //审核描述3
    private String audit_desc4;        //审核描述4
    private String audit_desc5;        //审核描述5
    private String audit_desc6;        //审核描述6
    private String audit_desc7;     //审核描述7
    private String audit_desc8;        //审核描述8
    private String audit_desc9;        //审核描述9
    private int bdel;   //删除属性
    /**
     * Values outside 0 to 3 are allowed and show as "未结项" in getShowState.
     */
    private int data_status;     //状态                0-未开始，1-进行中，2-被退回，3-已结束
    private int data_type;       //数据类型
    /**
     * Held as given: the setter stores the caller's list reference and the getter returns it, so
     * edits to that list show through this object.
     */
    private List<CapitalFile> zbFileList;//中标通知书
    /**
     * An int year separate from set_year and item_no_year; each has its own setter and none is
     * derived from another.
     */
    private int sys_year;              //年份

    /**
     * These four start as empty strings instead of null, so their getters return "" until set;
     * passing null to a setter replaces that.
     */
    private String office_no = "";   //公文号
    private String pro_no = "";      //项目编号
    private String file_state = "";//项目状态
    private String audit_money = ""; //审批金额


    // -----------------------待办属性------------------------------

    private String id_;                            //id
    /**
     * rev_ and the other int task fields default to 0 like the business ints.
     */
    private int rev_;                            //版本号
    private String execution_id_;                            //流程执行id
    /**
     * Process and case identifiers are independent strings; the class never checks that they
     * belong to the same instance.
     */
    private String proc_inst_id_;                            //流程实例id
    private String proc_def_id_;                            //流程定义id
    private String case_execution_id_;                //案例执行id
    private String case_inst_id_;                            //案例实例id
    private String case_def_id_;                            //案例定义id
    private String name_;                            //任务名称
    private String parent_task_id_;                    //父任务id
    private String delegation_;                            //委托状态
    private String task_def_key_;                            //当前流程节点
    private String owner_;                            //责任人
    private String assignee_;                            //代理人
    private String description_;                //描述
    /**
     * priority_ is an int, so an unset value reads as 0 rather than absent.
     */
    private int priority_;                            //优先级
    private String create_time_;                            //操作时间
    private String due_date_;                            //到期时间
    private String follow_up_date_;                            //付诸行动日期
    private int suspension_state_;                    //暂停状态
    private String tenant_id_;                            //租约ID
    private int pagination_rownum;                            //分页


    /**
     * Plain accessors follow; none validates or converts, so each getter returns exactly what the
     * matching setter last stored.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSet_year() {
        return set_year;
    }

    public void setSet_year(int set_year) {
        this.set_year = set_year;
    }

    /**
     * Returns the budget amount text unchanged; it may be null since the field has no initializer.
     */
    public String getBudget_money() {
        return budget_money;
    }

    public void setBudget_money(String budget_money) {
        this.budget_money = budget_money;
    }

    /**
     * Returns 0 when never set, which callers cannot tell apart from an explicit 0.
     */
    public int getIs_valid() {
        return is_valid;
    }

    public void setIs_valid(int is_valid) {
        this.is_valid = is_valid;
    }

    public int getIs_end() {
        return is_end;
    }

    public void setIs_end(int is_end) {
        this.is_end = is_end;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getLatest_op_date() {
        return latest_op_date;
    }

    public void setLatest_op_date(String latest_op_date) {
        this.latest_op_date = latest_op_date;
    }

    public String getLatest_op_user() {
        return latest_op_user;
    }

    public void setLatest_op_user(String latest_op_user) {
        this.latest_op_user = latest_op_user;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * getShowState reads this value first, so setting it to 1 hides every data_status label.
     */
    public int getIs_item_end() {
        return is_item_end;
    }

    public void setIs_item_end(int is_item_end) {
        this.is_item_end = is_item_end;
    }

    public String getItem_no() {
        return item_no;
    }

    public void setItem_no(String item_no) {
        this.item_no = item_no;
    }

    public int getItem_no_year() {
        return item_no_year;
    }

    public void setItem_no_year(int item_no_year) {
        this.item_no_year = item_no_year;
    }

    public String getBis_name() {
        return bis_name;
    }

    public void setBis_name(String bis_name) {
        this.bis_name = bis_name;
    }

    public String getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }

    public String getAgency_code() {
        return agency_code;
    }

    public void setAgency_code(String agency_code) {
        this.agency_code = agency_code;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public String getMof_dep_id() {
        return mof_dep_id;
    }

    public void setMof_dep_id(String mof_dep_id) {
        this.mof_dep_id = mof_dep_id;
    }

    public String getMof_dep_code() {
        return mof_dep_code;
    }

    public void setMof_dep_code(String mof_dep_code) {
        this.mof_dep_code = mof_dep_code;
    }

    public String getMof_dep_name() {
        return mof_dep_name;
    }

    public void setMof_dep_name(String mof_dep_name) {
        this.mof_dep_name = mof_dep_name;
    }

    public String getBgt_source_id() {
        return bgt_source_id;
    }

    public void setBgt_source_id(String bgt_source_id) {
        this.bgt_source_id = bgt_source_id;
    }

    public String getBgt_source_code() {
        return bgt_source_code;
    }

    public void setBgt_source_code(String bgt_source_code) {
        this.bgt_source_code = bgt_source_code;
    }

    public String getBgt_source_name() {
        return bgt_source_name;
    }

    public void setBgt_source_name(String bgt_source_name) {
        this.bgt_source_name = bgt_source_name;
    }

    public String getUsed_amount() {
        return used_amount;
    }

    public void setUsed_amount(String used_amount) {
        this.used_amount = used_amount;
    }

    public String getAudit_desc0() {
        return audit_desc0;
    }

    public void setAudit_desc0(String audit_desc0) {
        this.audit_desc0 = audit_desc0;
    }

    public String getAudit_desc1() {
        return audit_desc1;
    }

    public void setAudit_desc1(String audit_desc1) {
        this.audit_desc1 = audit_desc1;
    }

    public String getAudit_desc2() {
        return audit_desc2;
    }

    public void setAudit_desc2(String audit_desc2) {
        this.audit_desc2 = audit_desc2;
    }

    public String getAudit_desc3() {
        return audit_desc3;
    }

    public void setAudit_desc3(String audit_desc3) {
        this.audit_desc3 = audit_desc3;
    }

    public String getAudit_desc4() {
        return audit_desc4;
    }

    public void setAudit_desc4(String audit_desc4) {
        this.audit_desc4 = audit_desc4;
    }

    public String getAudit_desc5() {
        return audit_desc5;
    }

    public void setAudit_desc5(String audit_desc5) {
        this.audit_desc5 = audit_desc5;
    }

    public String getAudit_desc6() {
        return audit_desc6;
    }

    public void setAudit_desc6(String audit_desc6) {
        this.audit_desc6 = audit_desc6;
    }

    public String getAudit_desc7() {
        return audit_desc7;
    }

    public void setAudit_desc7(String audit_desc7) {
        this.audit_desc7 = audit_desc7;
    }

    public String getAudit_desc8() {
        return audit_desc8;
    }

    public void setAudit_desc8(String audit_desc8) {
        this.audit_desc8 = audit_desc8;
    }

    public String getAudit_desc9() {
        return audit_desc9;
    }

    public void setAudit_desc9(String audit_desc9) {
        this.audit_desc9 = audit_desc9;
    }

    public int getBdel() {
        return bdel;
    }

    public void setBdel(int bdel) {
        this.bdel = bdel;
    }

    /**
     * Returns the raw status code; getShowState maps it to text.
     */
    public int getData_status() {
        return data_status;
    }

    /**
     * Changing this alters getShowState only while is_item_end is not 1.
     */
    public void setData_status(int data_status) {
        this.data_status = data_status;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public int getSys_year() {
        return sys_year;
    }

    public void setSys_year(int sys_year) {
        this.sys_year = sys_year;
    }

    /**
     * May return null on a new instance because zbFileList has no initializer.
     */
    public List<CapitalFile> getZbFileList() {
        return zbFileList;
    }

    /**
     * Serializing this object also writes the list held here, so its elements must be serializable
     * for writeObject to succeed.
     */
    public void setZbFileList(List<CapitalFile> zbFileList) {
        this.zbFileList = zbFileList;
    }

    /**
     * Task-group id; getId returns the business id instead.
     */
    public String getId_() {
        return id_;
    }

    public void setId_(String id_) {
        this.id_ = id_;
    }

    public int getRev_() {
        return rev_;
    }

    public void setRev_(int rev_) {
        this.rev_ = rev_;
    }

    public String getExecution_id_() {
        return execution_id_;
    }

    public void setExecution_id_(String execution_id_) {
        this.execution_id_ = execution_id_;
    }

    /**
     * Returns the process instance id as stored; null until set.
     */
    public String getProc_inst_id_() {
        return proc_inst_id_;
    }

    public void setProc_inst_id_(String proc_inst_id_) {
        this.proc_inst_id_ = proc_inst_id_;
    }

    public String getProc_def_id_() {
        return proc_def_id_;
    }

    public void setProc_def_id_(String proc_def_id_) {
        this.proc_def_id_ = proc_def_id_;
    }

    public String getCase_execution_id_() {
        return case_execution_id_;
    }

    public void setCase_execution_id_(String case_execution_id_) {
        this.case_execution_id_ = case_execution_id_;
    }

    public String getCase_inst_id_() {
        return case_inst_id_;
    }

    public void setCase_inst_id_(String case_inst_id_) {
        this.case_inst_id_ = case_inst_id_;
    }

    public String getCase_def_id_() {
        return case_def_id_;
    }

    public void setCase_def_id_(String case_def_id_) {
        this.case_def_id_ = case_def_id_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getParent_task_id_() {
        return parent_task_id_;
    }

    public void setParent_task_id_(String parent_task_id_) {
        this.parent_task_id_ = parent_task_id_;
    }

    public String getDelegation_() {
        return delegation_;
    }

    public void setDelegation_(String delegation_) {
        this.delegation_ = delegation_;
    }

    /**
     * Returns the current process node key as a string; no format is checked here.
     */
    public String getTask_def_key_() {
        return task_def_key_;
    }

    public void setTask_def_key_(String task_def_key_) {
        this.task_def_key_ = task_def_key_;
    }

    public String getOwner_() {
        return owner_;
    }

    public void setOwner_(String owner_) {
        this.owner_ = owner_;
    }

    public String getAssignee_() {
        return assignee_;
    }

    public void setAssignee_(String assignee_) {
        this.assignee_ = assignee_;
    }

    public String getDescription_() {
        return description_;
    }

    public void setDescription_(String description_) {
        this.description_ = description_;
    }

    public int getPriority_() {
        return priority_;
    }

    public void setPriority_(int priority_) {
        this.priority_ = priority_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public void setCreate_time_(String create_time_) {
        this.create_time_ = create_time_;
    }

    public String getDue_date_() {
        return due_date_;
    }

    public void setDue_date_(String due_date_) {
        this.due_date_ = due_date_;
    }

    public String getFollow_up_date_() {
        return follow_up_date_;
    }

    public void setFollow_up_date_(String follow_up_date_) {
        this.follow_up_date_ = follow_up_date_;
    }

    /**
     * Returns 0 until set; this class gives no meaning to other values.
     */
    public int getSuspension_state_() {
        return suspension_state_;
    }

    public void setSuspension_state_(int suspension_state_) {
        this.suspension_state_ = suspension_state_;
    }

    public String getTenant_id_() {
        return tenant_id_;
    }

    public void setTenant_id_(String tenant_id_) {
        this.tenant_id_ = tenant_id_;
    }

    public int getPagination_rownum() {
        return pagination_rownum;
    }

    public void setPagination_rownum(int pagination_rownum) {
        this.pagination_rownum = pagination_rownum;
    }


    /**
     * Returns "" rather than null until a value is set, unlike the business strings above.
     */
    public String getOffice_no() {
        return office_no;
    }

    /**
     * Accepts null, which then replaces the empty-string default.
     */
    public void setOffice_no(String office_no) {
        this.office_no = office_no;
    }

    public String getPro_no() {
        return pro_no;
    }

    public void setPro_no(String pro_no) {
        this.pro_no = pro_no;
    }

    /**
     * file_state is a separate string status; getShowState reads only is_item_end and data_status
     * and ignores it.
     */
    public String getFile_state() {
        return file_state;
    }

    public void setFile_state(String file_state) {
        this.file_state = file_state;
    }


    public String getAudit_money() {
        return audit_money;
    }

    /**
     * Stores the approved amount as text, separate from budget_money and used_amount.
     */
    public void setAudit_money(String audit_money) {
        this.audit_money = audit_money;
    }

    /**
     * Builds the display label from two fields with is_item_end taking priority; every branch
     * assigns, so the result is never the empty starting value.
     */
    public String getShowState() {
        String state = "";
        // Example: is_item_end 1 with data_status 2 gives "已结项", since data_status is not
        // consulted.
        if (is_item_end == 1) {
            state = "已结项";
        } else {
            // Example: is_item_end 0 and data_status 1 gives "进行中", while data_status 3 gives
            // "已结束".
            switch (data_status) {
                case 0:
                    state = "未开始";
                    break;
                case 1:
                    state = "进行中";
                    break;
                case 2:
                    state = "被退回";
                    break;
                case 3:
                    state = "已结束";
                    break;
                // Any other code, such as 4 or -1, lands here and shows "未结项".
                default:
                    state = "未结项";
                    break;
            }
        }
        // Returns one of the five data_status labels or "已结项".
        return state;
    }
}
