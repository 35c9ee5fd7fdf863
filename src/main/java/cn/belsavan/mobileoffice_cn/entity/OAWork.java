/*
 * Holds one workflow item as the client sees it: identity, unit and department, urgency, timing,
 * current node, attached files, form and view metadata, and flags that decide which handling
 * options the screen offers. Basic fields are filled through setters, for example by
 * OAWorkProcess.parse2Work, and the view lists through setViews and setViewAdds. compareDetail,
 * getWorkConfig and getBackConfig then read ProcResult tables by column name and derive the detail
 * rows, the default opinions and the control flags from them; these methods only ever switch the
 * flags from false to true. Static helpers read id, creation date and end state from the listed
 * info types, checking each type in turn.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entitywoa.OAViewAdd;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  个人办公流程对象
 */
public class OAWork implements Serializable {

    /*办公流程对象*/

    //业务基单ID 与 流程实例对应 如[div_id]
    private String bill_id;

    //业务基单对应流式事物ID 与流程实例对应（如 task_id）
    private int task_id;

    //标题
    private String title;
    //所属单位ID
    private String cu_id;
    //所属单位代码
    private String cu_code;
    //所属单位名称
    private String cu_name;
    //所属部门ID
    private String dept_id;
    //所属部门代码
    private String dept_code;
    //所属部门名称
    private String dept_name;
    //紧急程度ID
    private String exigence_id;
    //紧急程度代码（定义编码）
    private String exigence_code;
    //紧急程度名称
    private String exigence_name;
    //办理时限（小时）
    private String limit_time;
    //开始时间
    private String bdate;
    //办结时间
    private String edate;
    //到期标识 0:未到期 1:剩余n小时 2:超时n小时
    private String left_time;
    //是否超时 1:是 0:否
    private int bovertime;
    //当前节点ID
    private int cur_node_id;
    //当前节点名称
    private String cur_node_name;
    //流程编码 与业务对应（WOA_ASK）
    private String flow_code;
    //流程对应的文件类型名称
    private String flow_name;
    //流式事物步骤编码
    private String p_opt_code;
    //文件列表（WOA_ATTACH）
    private List<OAFile> files;
    //表单数据列表（人员、申请数据等）
    private List<OAForm> forms;
    //模版字段数据（详细显示）
    private List<OAView> views;
    //办文查看补充数据单集
    private List<OAViewAdd> viewAdds;
    //所有明细数据（合并）
    private List<String[]> detail;
    //流式任务信息，与流式事物（task_id）相对应（[PROC_TASK]）
    private OATaskInfo taskInfo;
    //合法的流程选项
    private List<OAFlowOpt> opts;
    //业务基单类型ID
    private String type_id;
    /*流程控制*/
    //是否需要填写办结意见 0 不需要 >0 需要及字数
    private int mustOpinion = 0;
    //默认意见
    private List<String> defShort;
    //默认意见
    private String defOpns = "";
    //是否显示短信通知
    private boolean canSendSMS = false;
    //是否可以电话通知
    private boolean canSendCall = false;
    //是否可以编辑正文内容
    private boolean canEditContent = false;
    //是否可以编辑回文内容
    private boolean canEditReply = false;
    //是否显示范本数据
    private boolean hasOptBookMarks = false;
    //防退回功能
    private boolean backDel = false;
    //是否填写意见
    private boolean endOpinion = false;

    //填写的意见
    private String opinion;

    //类型代码
    private String type_code;
    //类型名称
    private String type_name;

    /**
     * Flag read and written only through isDefOpinion and setDefOpinion; nothing else in this
     * class consults it.
     */
    private boolean isDefOpinion = false;

    /**
     * Stays null until setNewContentId is called.
     */
    private String newContentId = null;

    private String hold9;

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    public void setCu_code(String cu_code) {
        this.cu_code = cu_code;
    }

    public void setCu_name(String cu_name) {
        this.cu_name = cu_name;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    public void setType_code(String type_code) {
        this.type_code = type_code;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_id() {
        return type_id;
    }

    public String getBill_id() {
        return bill_id;
    }

    public int getTask_id() {
        return task_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCu_id() {
        return cu_id;
    }

    public String getCu_code() {
        return cu_code;
    }

    public String getCu_name() {
        return cu_name;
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

    public String getExigence_id() {
        return exigence_id;
    }

    public String getExigence_code() {
        return exigence_code;
    }

    public String getExigence_name() {
        return exigence_name;
    }

    public String getLimit_time() {
        return limit_time;
    }

    public String getBdate() {
        return bdate;
    }

    public String getEdate() {
        return edate;
    }

    public String getLeft_time() {
        return left_time;
    }

    public int getBovertime() {
        return bovertime;
    }

    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getCur_node_name() {
        return cur_node_name;
    }

    public String getFlow_code() {
        return flow_code;
    }

    public void setFlow_code(String flow_code) {
        this.flow_code = flow_code;
    }

    public String getFlow_name() {
        return flow_name;
    }

    public void setFlow_name(String flow_name) {
        this.flow_name = flow_name;
    }

    public String getP_opt_code() {
        return p_opt_code;
    }

    public List<OAFile> getFiles() {
        return files;
    }

    public void setFiles(List<OAFile> files) {
        this.files = files;
    }

    /**
     * Appends into the list already held, so the list given to setFiles is modified in place. When
     * no list has been set the call does nothing and the given files are dropped.
     */
    public void addFiles(List<OAFile> files) {
        if (this.files != null)
            this.files.addAll(files);
    }

    public List<OAForm> getForms() {
        return forms;
    }

    public void setForms(List<OAForm> forms) {
        this.forms = forms;
    }

    public List<OAView> getViews() {
        return views;
    }

    public void setViews(List<OAView> views) {
        this.views = views;
    }

    public List<OAViewAdd> getViewAdds() {
        return viewAdds;
    }

    public void setViewAdds(List<OAViewAdd> viewAdds) {
        this.viewAdds = viewAdds;
    }

    public List<String[]> getDetail() {
        return detail;
    }

    public OATaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(OATaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public List<OAFlowOpt> getOpts() {
        return opts;
    }

    public void setOpts(List<OAFlowOpt> opts) {
        this.opts = opts;
    }

    public boolean isCanSendSMS() {
        return canSendSMS;
    }

    public boolean isCanSendCall() {
        return canSendCall;
    }

    public boolean isCanEditContent() {
        return canEditContent;
    }

    public boolean isCanEditReply() {
        return canEditReply;
    }

    public boolean isHasOptBookMarks() {
        return hasOptBookMarks;
    }

    public boolean isBackDel() {
        return backDel;
    }

    public boolean isEndOpinion() {
        return endOpinion;
    }

    public String getTypeCode() {
        return type_code;
    }

    public String getType_name() {
        return type_name;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public int getMustOpinion() {
        return mustOpinion;
    }

    public boolean isDefOpinion() {
        return isDefOpinion;
    }

    public void setDefOpinion(boolean defOpinion) {
        isDefOpinion = defOpinion;
    }

    public String getNewContentId() {
        return newContentId;
    }

    public void setNewContentId(String newContentId) {
        this.newContentId = newContentId;
    }

    public String getHold9() {
        return hold9;
    }

    /**
     * Returns -1 when no flow code is known, the unknown-desk icon when OANetHelper has no
     * WorkType for the code, and otherwise that type's desk resource id.
     */
    public int getDeskIconRes(){
        if(flow_code == null)
            return -1;
        WorkType type = OANetHelper.getWorkTypeByName(flow_code);
        if(type == null)
            return R.mipmap.desk_unknown;
        return type.getDeskResId();
    }

    /**
     * Same lookup as getDeskIconRes but returns the type's file icon resource; the fallbacks are
     * the same, so -1 and the unknown-desk icon are possible results.
     */
    public int getFileIconRes(){
        if(flow_code == null)
            return -1;
        WorkType type = OANetHelper.getWorkTypeByName(flow_code);
        if(type == null)
            return R.mipmap.desk_unknown;
        return type.getFileResId();
    }

    //比较详细信息数据
    public void compareDetail(ProcResult detail){
        // Only the first row of the result is read; a null or empty result leaves detail,
        // type_code and hasOptBookMarks untouched.
        if(detail == null || detail.getRow() == 0)
            return;
        int colCount = detail.getCol();
        List<String[]> t = new ArrayList<>();
        // First pass over the columns takes TYPE_CODE only when no type code is set yet, so a
        // value already copied in by parse2Work wins. It switches hasOptBookMarks on when
        // TMPL_BOPINION is "1" and never switches it back off.
        for(int i = 0; i < colCount;i++){
            String colName = detail.getColName(i);
            if(type_code == null && colName.equals("TYPE_CODE")){
                type_code = detail.getData(0,i);
                continue;
            }
            if(colName.equals("TMPL_BOPINION") && detail.getData(0,i).equals("1")){
                hasOptBookMarks = true;
            }
        }

        // views must already be set here. For each view the first column whose name equals its
        // sfd_scode yields one row {detail name, cell value}, and views with no matching column
        // add nothing. Example: columns TYPE_CODE and TITLE, one view with sfd_scode "TITLE" and
        // detail name "Subject", gives the single row {"Subject", value at row 0 column 1}.
        for(OAView view:views){
            for(int i = 0; i < colCount;i++){
                String colName = detail.getColName(i);
                if(view.getSfd_scode().equals(colName)){
                    t.add(new String[]{view.getDetail_name(),detail.getData(0,i)});
                    break;
                }
            }
        }
        // Rows from viewAdds follow the rows from views in the same format, so the final order is
        // views first, then additions, each in list order.
        if(viewAdds != null){
            for(OAViewAdd add:viewAdds){
                for(int i = 0; i < colCount;i++){
                    String colName = detail.getColName(i);
                    if(add.getSfd_scode().equals(colName)){
                        t.add(new String[]{add.getDetail_name(),detail.getData(0,i)});
                        break;
                    }
                }
            }
        }
        // Replaces any earlier detail list rather than merging into it.
        this.detail = t;
    }

    //比较对应issue记录数据
    public String getCheckBillIDFromDetail(ProcResult detail){
        // Returns the CHECK_ITEM_ID cell of the first row, or an empty string when the result is
        // null, has no rows or lacks that column.
        if(detail == null || detail.getRow() == 0)
            return "";
        int colCount = detail.getCol();
        for(int i = 0; i < colCount;i++){
            String colName = detail.getColName(i);
            if(colName.equals("CHECK_ITEM_ID")) {
                return detail.getData(0,i);
            }
        }
        return "";
    }

    //根据类型获取列表
    public Attachment[] getFileByType(int type) {
        // Converts each file of the requested type into an Attachment, using the file name as both
        // title and path. Returns null, not an empty array, when no files are set or none match,
        // so callers must check for null.
        if(files == null)
            return null;
        List<Attachment> tmpFiles = new ArrayList<>();
        for (int i = 0;i < files.size();i++){
            OAFile file = files.get(i);
            if(file.getType() == type){
                Attachment att = new Attachment();
                att.setFileid(file.getFile_id());
                att.setFiletitle(file.getFile_name());
                att.setFiletype(file.getType());
                att.setFilepath(file.getFile_name());
                tmpFiles.add(att);
            }
        }
        if(tmpFiles.isEmpty())
            return null;
        // Copies into an array of exactly the matched count, keeping the files' order.
        Attachment[] mFileList = new Attachment[tmpFiles.size()];
        for (int i = 0; i < tmpFiles.size(); i++) {
            mFileList[i] = tmpFiles.get(i);
        }
        return mFileList;
    }


    /**
     * A result of type -1 is ignored. Each row becomes a {K, V2} pair; a missing column leaves
     * that half as an empty string.
     */
    public void getWorkConfig(ProcResult result){
        if(result == null || result.getType() == -1) {
            return;
        }
        List<String[]> keys = new ArrayList<>();
        for(int i=0;i<result.getRow();i++){
            String key = "";
            String value = "";
            for(int j=0;j<result.getCol();j++){
                if(result.getColName(j).equals("K"))
                    key = result.getData(i, j);
                else if(result.getColName(j).equals("V2"))
                    value = result.getData(i, j);
            }
            keys.add(new String[]{key,value});
        }
        // defShort is rebuilt on every call, but the boolean flags and mustOpinion keep values
        // from earlier calls unless a row sets them again.
        defShort = new ArrayList<>();
        for(String[] obj:keys){
            // Example: a row K=OPINION_MUST, V2=10 sets mustOpinion to 10; a non-numeric V2 makes
            // parseInt throw NumberFormatException out of this method.
            if(obj[0].equals("OPINION_MUST"))
                mustOpinion = Integer.parseInt(obj[1]);
            if(obj[0].equals("OPINION"))
                defShort.add(obj[1]);
            // With several OPINION_DEF rows the last one wins, whereas OPINION rows accumulate in
            // defShort.
            if(obj[0].equals("OPINION_DEF")){
                defOpns = obj[1];
            }
            // CALL_SEND and SMS_SEND enable their option by presence alone, whatever V2 holds;
            // FIELD_EDIT needs V2 of DOC or REPLY, and END_OPINION needs "1".
            if(obj[0].equals("CALL_SEND"))
                canSendCall = true;
            if(obj[0].equals("SMS_SEND"))
                canSendSMS = true;
            if(obj[0].equals("FIELD_EDIT") && obj[1].equals("DOC"))
                canEditContent = true;
            if(obj[0].equals("FIELD_EDIT") && obj[1].equals("REPLY"))
                canEditReply = true;
            if(obj[0].equals("END_OPINION") && obj[1].equals("1"))
                endOpinion = true;
        }
    }

    /**
     * Parses the same K/V2 layout as getWorkConfig but only looks for BACK_DEL; its presence
     * enables backDel regardless of value, and the flag is never cleared.
     */
    public void getBackConfig(ProcResult result){
        if(result == null || result.getType() == -1)
            return;
        List<String[]> keys = new ArrayList<>();
        for(int i=0;i<result.getRow();i++){
            String key = "";
            String value = "";
            for(int j=0;j<result.getCol();j++){
                if(result.getColName(j).equals("K"))
                    key = result.getData(i, j);
                else if(result.getColName(j).equals("V2"))
                    value = result.getData(i, j);
            }
            keys.add(new String[]{key,value});
        }

        for(String[] obj:keys){
            if(obj[0].equals("BACK_DEL")){
                backDel = true;
            }
        }
    }

    /**
     * Wraps each default opinion in a ChooseNode with id 1 and the opinion as name. Before
     * getWorkConfig has run, or when it found no OPINION rows, an empty array is returned rather
     * than null.
     */
    public ChooseNode[] getDefShort(){
        if(defShort == null || defShort.isEmpty()){
            return new ChooseNode[0];
        }else{
            ChooseNode[] ret = new ChooseNode[defShort.size()];
            for(int i=0;i<defShort.size();i++)
            {
                String name = defShort.get(i);
                ChooseNode cn = new ChooseNode();
                cn.setId(1);
                cn.setName(name);
                ret[i] = cn;
            }
            return ret;
        }
    }

    /**
     * Empty string until getWorkConfig meets an OPINION_DEF row.
     */
    public String getDefOpns(){
        return defOpns;
    }

    //根据类型获取
    public static String getWorkBillId(OAWork work){
        // Checks the listed info types one after another, so if an object matched several, the
        // last match's id is used. When none match, or the matching id is null, it falls back to
        // bill_id.
        String billId = null;
        if(work instanceof OAAcceptInfo){
            billId = ((OAAcceptInfo) work).getId();
        }
        if(work instanceof OASendInfo){
            billId = ((OASendInfo) work).getId();
        }
        if(work instanceof OAAskInfo){
            billId = ((OAAskInfo) work).getId();
        }
        if(work instanceof OALimitInfo){
            billId = ((OALimitInfo) work).getId();
        }
        if(work instanceof OANoteInfo){
            billId = ((OANoteInfo) work).getId();
        }
        if(work instanceof OAInfoInfo){
            billId = ((OAInfoInfo) work).getId();
        }
        if(work instanceof OACheckInfo){
            billId = ((OACheckInfo) work).getId();
        }
        if(work instanceof OAVacationInfo){
            billId = ((OAVacationInfo) work).getId();
        }
        if(work instanceof OATravelInfo){
            billId = ((OATravelInfo) work).getId();
        }
        if(work instanceof OAZjzjInfo){
            billId = ((OAZjzjInfo) work).getId();
        }
        return billId == null?work.getBill_id():billId;
    }

    public static String getWorkCDate(OAWork work){
        // Empty string when the object is none of the listed types; otherwise the matching type's
        // creation date.
        String date = "";
        if(work instanceof OAAcceptInfo){
            date = ((OAAcceptInfo) work).getCdate();
        }
        if(work instanceof OASendInfo){
            date = ((OASendInfo) work).getCdate();
        }
        if(work instanceof OAAskInfo){
            date = ((OAAskInfo) work).getCdate();
        }
        if(work instanceof OALimitInfo){
            date = ((OALimitInfo) work).getCdate();
        }
        if(work instanceof OANoteInfo){
            date = ((OANoteInfo) work).getCdate();
        }
        if(work instanceof OAInfoInfo){
            date = ((OAInfoInfo) work).getCdate();
        }
        if(work instanceof OACheckInfo){
            date = ((OACheckInfo) work).getCdate();
        }
        if(work instanceof OAVacationInfo){
            date = ((OAVacationInfo) work).getCdate();
        }
        if(work instanceof OATravelInfo){
            date = ((OATravelInfo) work).getCdate();
        }
        if(work instanceof OAZjzjInfo){
            date = ((OAZjzjInfo) work).getCdate();
        }
        return date;
    }

    public static boolean getWorkEnd(OAWork work){
        // True only when the object is one of the listed types and its getBend() equals 1; any
        // other value, or any other type, gives false.
        if(work instanceof OAAcceptInfo && 1 == ((OAAcceptInfo) work).getBend()){
            return true;
        }
        if(work instanceof OASendInfo && 1 == ((OASendInfo) work).getBend()){
            return true;
        }
        if(work instanceof OAAskInfo && 1 == ((OAAskInfo) work).getBend()){
            return true;
        }
        if(work instanceof OALimitInfo && 1 == ((OALimitInfo) work).getBend()){
            return true;
        }
        if(work instanceof OANoteInfo && 1 == ((OANoteInfo) work).getBend()){
            return true;
        }
        if(work instanceof OAInfoInfo && 1 == ((OAInfoInfo) work).getBend()){
            return true;
        }
        if(work instanceof OACheckInfo && 1 == ((OACheckInfo) work).getBend()){
            return true;
        }
        if(work instanceof OAVacationInfo && 1 == ((OAVacationInfo) work).getBend()){
            return true;
        }
        if(work instanceof OATravelInfo && 1 == ((OATravelInfo) work).getBend()){
            return true;
        }
        if(work instanceof OAZjzjInfo && 1 == ((OAZjzjInfo) work).getBend()){
            return true;
        }
        return false;
    }

}
