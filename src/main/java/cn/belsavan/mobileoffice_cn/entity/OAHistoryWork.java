/*
 * Holds one workflow item: plain fields and lists of files, forms, views and flow actions, some
 * set through setters and some by two loaders. compareDetail turns the first row of a server
 * result table into label/value pairs matched against the views list. getWorkConfig reads
 * key/value rows into opinion and permission settings. getFileByType and getDefOpinion turn the
 * stored lists into arrays for display, and the two icon getters map flow_code to image resources.
 * views must be set before compareDetail runs, and getDefOpinion returns nothing until
 * getWorkConfig has run.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing fields makes earlier serialized copies unreadable. The lists and taskInfo are written
 * along with the rest, so their types must be serializable for writing to succeed.
 */
public class OAHistoryWork implements Serializable {
	private String bill_id;
	
	private int task_id;//节点id
	
	private String typeCode;
	
	private String title;
	
	private String cu_id;
	private String cu_code;
	private String cu_name;
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String exigence_id;
	private String exigence_code;
	private String exigence_name;
	
	//上一环节审批意见
	private String opinion;
	
	private int limit_time;//期限
	private int left_time;//剩余
	
	private int bovertime;//超期标志
	
	private String bdate;
	private String edate;
	
	private int cur_node_id;
	private String cur_node_name;
	
	/**
	 * Null until compareDetail fills it with pairs of {view detail name, value from row 0}.
	 */
	private List<String[]> detail;
	
	private String flow_code;
	private String flow_name;
	private String p_opt_code;//传递上一动作

	private List<OAFile> files;
	
	private List<OAForm> forms;
	
	private List<OAView> views;
	
	private OATaskInfo taskInfo;
	private List<OAFlowOpt> opts;
	
	//附加参数>>>>>
	//静态配置
	private int mustOpinion = 0;
	private boolean canSendSMS = false;
	private boolean canSendCall = false;
	private boolean canEditContent = false;
	/**
	 * Stays "0" unless compareDetail finds an ARCHIVESID column.
	 */
	private String archivesid = "0";
	/**
	 * Null until getWorkConfig, which replaces it with a fresh list of every OPINION value on each
	 * call.
	 */
	private List<String> defOpns;
	/**
	 * Changed only through setDefOpinion; neither loader touches it.
	 */
	private boolean isDefOpinion = false;
	
	//附加参数<<<<<
	
	private String newContentId = null;
	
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
	
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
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

	public int getLimit_time() {
		return limit_time;
	}

	public String getBdate() {
		return bdate;
	}

	public String getEdate() {
		return edate;
	}

	public int getLeft_time() {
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

	public String getArchivesid() {
		return archivesid;
	}

	public String getTypeCode() {
		return typeCode;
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

	public void setDefOpinion(boolean isDefOpinion) {
		this.isDefOpinion = isDefOpinion;
	}
	
	

	public String getNewContentId() {
		return newContentId;
	}

	public void setNewContentId(String newContentId) {
		this.newContentId = newContentId;
	}

	/**
	 * Returns -1 when flow_code is null, and the unknown-desk mipmap when the lookup by flow_code
	 * finds no work type; otherwise it returns that type's desk resource.
	 */
	public int getDeskIconRes(){
		if(flow_code==null)
			return -1;
		WorkType workType=OANetHelper.getWorkTypeByNameHistory(flow_code);
		if(workType==null){
			return R.mipmap.desk_unknown;
		}
		return workType.getDeskResId();
	}
	
	/**
	 * Uses the same lookup as getDeskIconRes but returns the type's file resource, with the same
	 * -1 and unknown-desk results for the two failure cases.
	 */
	public int getFileIconRes(){
		if(flow_code==null)
			return -1;
		WorkType workType=OANetHelper.getWorkTypeByNameHistory(flow_code);
		if(workType==null){
			return R.mipmap.desk_unknown;
		}
		return workType.getFileResId();
	}
	
	
	/**
	 * Only row 0 of procResult is read, and a null or empty result leaves every field untouched.
	 * For each view in order, columns are scanned until one is named like the view's sfd_scode,
	 * which adds {detail name, value}. A view with no matching column adds nothing, so views coded
	 * TITLE and DEPT against a table with only a TITLE column give one pair.
	 */
	public void compareDetail(ProcResult procResult){
		if(procResult==null||procResult.getRow()==0){
			return;
		}
		int colCount=procResult.getCol();
		String colname;
		List<String[]> temp=new ArrayList<String[]>();
		for(OAView view:views){
			for(int j=0;j<colCount;j++){
				colname=procResult.getColName(j);
				// TYPE_CODE is taken once, and only while typeCode is still null, while ARCHIVESID
				// is rewritten each time it is seen. Both are read only while scanning for a view,
				// so with an empty views list neither is read, and columns after a view's match
				// are not checked for that view.
				if(typeCode==null&&colname.equals("TYPE_CODE")){
					typeCode=procResult.getData(0, j);
				}
				if(colname.equals("ARCHIVESID")){
					archivesid=procResult.getData(0, j);
				}
				if(view.getSfd_scode().equals(
						colname)) {
					temp.add(new String[]{view
							.getDetail_name(),procResult.getData(0, j)});
					break;
				}
			}
		}
		// detail is replaced as a whole, so a second call drops the earlier pairs.
		detail=temp;
	}
	//获取公文附件
	public Attachment[] getFileByType(int bGwFj){
		// Returns null, not an empty array, both when files is null and when no file has the given
		// type, so callers must check for null. For example, three files of types 1, 2 and 1 with
		// bGwFj 1 give a two-element array in list order.
		if(files==null){
			return null;
		}
		List<Attachment> temp=new ArrayList<Attachment>();
		for(int i=0;i<files.size();i++){
			OAFile oaFile=files.get(i);
			if(oaFile.getType()==bGwFj){
				Attachment at=new Attachment();
				at.setFileid(oaFile.getFile_id());
				at.setFiletitle(
						oaFile.getFile_name());
				at.setFiletype(oaFile.getType());
				at.setFilepath(oaFile.getFile_url());
				at.setFiledir(oaFile.getDir_name());
				temp.add(at);
			}
		}
		if(temp.isEmpty()){
			return null;
		}
		Attachment[] arr=new Attachment[temp.size()];
		for(int i=0;i<temp.size();i++){
			arr[i]=temp.get(i);
		}
		return arr;
	}
	
	public void getWorkConfig(ProcResult procResult){
		// A null result or one of type -1 is ignored. Otherwise each row becomes a {K, V2} pair,
		// using "" for a missing column, and the pairs are then applied in row order.
		if(procResult==null||procResult.getType()==-1){
			return;
		}
		List<String[]> temp=new ArrayList<String[]>();
		String code;
		String value;
		for(int i=0;i<procResult.getRow();i++){
			code="";
			value="";
			for(int j=0;j<procResult.getCol();j++){
				if(procResult.getColName(j).equals("K")){
					code=procResult.getData(i, j);
					continue;
				}
				if(procResult.getColName(j).equals("V2")){
					value=procResult.getData(i, j);
				}
			}
			temp.add(new String[]{code,value});
		}
		// The list is recreated on every call, so default opinions do not pile up across calls.
		// The boolean flags, by contrast, are only ever set to true here and never cleared.
		defOpns=new ArrayList<String>();
		for(String[] graet:temp){
			if(graet[0].equals("OPINION_MUST")){
				// Integer.parseInt throws NumberFormatException when V2 is not a number, including
				// the "" used when a row has no V2 column. With several OPINION_MUST rows, the
				// last one wins.
				mustOpinion=Integer.parseInt(graet[1]);
			}
			if(graet[0].equals("OPINION")){
				defOpns.add(graet[1]);
			}
			if(graet[0].equals("CALL_SEND")){
				canSendCall=true;
			}
			if(graet[0].equals("SMS_SEND")){
				canSendSMS=true;
			}
			if(graet[0].equals("FIELD_EDIT")){
				// Content editing is enabled only when FIELD_EDIT carries the value DOC.
				if(graet[1].equals("DOC")){
					canEditContent=true;
				}
			}
		}
	}
	
	
	/**
	 * Returns an empty array, never null, when no default opinions were loaded. Every node gets id
	 * 1, so nodes differ only by their name text.
	 */
	public ChooseNode[] getDefOpinion(){
		if(defOpns==null||defOpns.isEmpty()){
			return new ChooseNode[0];
		}
		ChooseNode[] temp=new ChooseNode[defOpns.size()];
		for(int i=0;i<defOpns.size();i++){
			String conetnt=defOpns.get(i);
			ChooseNode cn=new ChooseNode();
			cn.setId(1);
			cn.setName(conetnt);
			temp[i]=cn;
		}
		return temp;
	}
	
}
