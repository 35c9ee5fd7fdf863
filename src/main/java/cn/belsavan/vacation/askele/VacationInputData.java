/*
 * Holds the fields of one approval request exchanged with the server as a serializable bean, and
 * builds the JSON body used to submit a new bill. Most members are plain accessors. Free-form form
 * entries go through setUserInput into a map that is created on first use. createBillJson combines
 * the title and type id with the user and department IDs from OANetHelper, then adds those
 * entries.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.util.VacationTimeUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 审批输入数据类：包含交互的接口需要的字段
 */
public class VacationInputData implements Serializable{
    private String flow_code;
    private String flow_id;
    private String type_id;
    private String title;
    private String status;
    /**
     * 流水本地存储ID
     */
    private String no;

    /**
     * 提醒信息
     */
    private String in_tip;
    private String bdef;
    private String isSms;   // 是否短信提醒
    private String isCall;  //是否电话提醒
    private String fjids;   // 多附件时，附件ID间以”;”号分隔
    private String in_mult; // 0表示单选，1表示多选
    private String defOpns; // 默认选项串，多个选项以”;”号隔开
    private String bReadOnly;   // 数据信息中带明细表时，控制明细表是否为只读
    private String fj_name; //附件名称
    private String detailArrayStr; // 以json数组型存储的明细表组数字串

    /**
     * 审批流程中流向编号
     */
    private String per_node_id;

    /**
     * 下一个节点审批 人员信息
     */
    private String users;
    private String bend;
    /**
     * 当前节点编号
     */
    private String node_id;
    /**
     * 审批意见
     */
    private String in_opinion;
    private boolean canSms;
    private boolean canCall;    // 是否可以电话提醒
    /**
     * 是否必填 审批意见
     */
    private int mustOpinion;
    /**
     * Stays null until the first setUserInput call; HashMap is Serializable, so it does not stop
     * the bean from being serialized.
     */
    private HashMap<String, String> userInput;

    /**
     * Returns a new empty map when nothing has been set, so callers can iterate without a null
     * check; entries put into that returned map are not kept, so use setUserInput instead.
     */
    public HashMap<String, String> getUserInput() {
        return userInput==null?new HashMap<String, String>():userInput;
    }

    /**
     * Creates the map on the first call; a repeated key replaces its earlier value.
     */
    public void setUserInput(String key, String value) {
        if(userInput==null){
            userInput=new HashMap<>();
        }
        this.userInput.put(key, value);
    }

    public String getFlow_code() {
        return flow_code;
    }

    public void setFlow_code(String flow_code) {
        this.flow_code = flow_code;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFj_name() {
        return fj_name;
    }

    public void setFj_name(String fj_name) {
        this.fj_name = fj_name;
    }

    public String getDetailArrayStr() {
        return detailArrayStr;
    }

    public void setDetailArrayStr(String detailArrayStr) {
        this.detailArrayStr = detailArrayStr;
    }

    public String getIsSms() {
        return isSms;
    }

    public void setIsSms(String isSms) {
        this.isSms = isSms;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public String getFjids() {
        return fjids;
    }

    public void setFjids(String fjids) {
        this.fjids = fjids;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getPer_node_id() {
        return per_node_id;
    }

    public void setPer_node_id(String per_node_id) {
        this.per_node_id = per_node_id;
    }

    public String getIn_mult() {
        return in_mult;
    }

    public void setIn_mult(String in_mult) {
        this.in_mult = in_mult;
    }

    public String getIn_tip() {
        return in_tip;
    }

    public void setIn_tip(String in_tip) {
        this.in_tip = in_tip;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public boolean isCanSms() {
        return canSms;
    }

    public void setCanSms(boolean canSms) {
        this.canSms = canSms;
    }

    public boolean isCanCall() {
        return canCall;
    }

    public void setCanCall(boolean canCall) {
        this.canCall = canCall;
    }

    public String getDefOpns() {
        return defOpns;
    }

    public void setDefOpns(String defOpns) {
        this.defOpns = defOpns;
    }

    public int getMustOpinion() {
        return mustOpinion;
    }

    public void setMustOpinion(int mustOpinion) {
        this.mustOpinion = mustOpinion;
    }

    /**
     * 将秒数换算为天数的字符串
     *
     * @param day 时长（秒）
     * @return 天数
     */
    public String getDurByDay(long day) {
        // Uses only the argument and no field, so every instance gives the same text for the same
        // seconds.
        return String.valueOf(VacationTimeUtils.sec2Day(day));
    }

    public String createBillJson() {
        HashMap<String, String> billInputData = new HashMap<>();
        billInputData.put("TITLE", title);
        billInputData.put("TYPE_ID", type_id);
        // The user and department IDs come from OANetHelper's static getters, not from fields of
        // this object.
        billInputData.put("U_ID", OANetHelper.getUserID());

        billInputData.put("U_DEPT_ID", OANetHelper.getDeptID());
        // Added after the fixed keys, so a user entry with the same key wins; for example, a user
        // entry TITLE=Annual replaces the title field in the output.
        billInputData.putAll(getUserInput());

        // Gson's default settings leave out map entries whose value is null, so a null title or
        // type id produces no key at all rather than a JSON null.
        return new Gson().toJson(billInputData);
    }
}
