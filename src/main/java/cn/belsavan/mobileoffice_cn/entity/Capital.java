/*
 * Serializable bean for one fund-transfer form and its place in an approval flow. It holds the
 * form fields, a step number and step state, a map of approval opinions, and identifiers saved
 * with the application flow. It has no logic beyond storing and returning values. All amounts and
 * times stay as the strings that were set.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.Map;

public class Capital implements Serializable{

	/**
	 * 实体类 资金流转单
	 */
	private String year;
	private String number;
	/**
	 * The flow position, read together with stepState.
	 */
	private int step;
	private int stepState;//-1流程为退回，需要修改；正数大于1为正常流转，方便比较进入下一流程
	private String budgetname;
	private String budgetunit;//预算单位
	private String depart;//部门
	private String source;//资金来源
	private String projectLib;//预算事项
	private String inputTime;
	private String inputPeople;
	/**
	 * inputMoney, used and hasMoney are plain text, so any sum or comparison must parse them
	 * first.
	 */
	private String inputMoney;
	private String used;
	private String hasMoney;
	
	//审批数据
	public final static String Opinion_Director="opinion_director";
	/**
	 * Fixed string identifiers grouped under approval data. They hold no state, and this class
	 * never compares the opinion map against them.
	 */
	public final static String Opinion_Director_Budge_Section="opinion_director_budge_section";
	public final static String Opinion_Director_Operation_Section="opinion_director_operation_section";
	public final static String Opinion_Director_Goverament_Section="opinion_director_government_section";
	public final static String Opinion_Section="opinion_section";
	public final static String Opinion_Budge_Section="opinion_budge_section";
	public final static String Opinion_Leader="opinion_leader";
	public final static String Opinion_Goverment="opinion_government";
	public final static String Opinion_Goverament_Section="opinion_government_section";
	public final static String Opinion_Chief_Budge_Section="opinion_chief_budge_section";
	public final static String Opinion_Chief_Operation_Section="opinion_chief_operation_section";
	public final static String Opinion_Chief_Goverament_Section="opinion_chief_government_section";
	/**
	 * The map passed in is kept as the same instance, so changes made by the caller or through
	 * getOpinion are shared. It stays null after the no-argument constructor until setOpinion is
	 * called.
	 */
	private Map<String, String> opinion;
	
	//附件保存申请流程信息
	private String finishState;//终审状态
	/**
	 * rcid, ccid and b_vou_id are stored as given with no checks, and no constructor fills them.
	 */
	private String rcid;
	private String b_vou_id;//bizFlow 保存唯一标识代码
	private String ccid;
	/**
	 * Kept as raw text. Nothing in this class parses it.
	 */
	private String endState;//流程结束状态，json
	private String stepName;//流程step name 例如：预编中心
	
	/**
	 * Leaves every object field null and step and stepState at 0 until their setters run.
	 */
	public Capital() {
	}
	
	/**
	 * hasMoney comes before used in this parameter list, although the fields are declared the
	 * other way round. Swapping the two arguments still compiles but mixes up the values.
	 * finishState, rcid, b_vou_id, ccid, endState and stepName are not parameters and stay null.
	 */
	public Capital(String year, String number, String budgetname,
			String budgetunit, String depart, String source,
			String projectLib, String inputTime, String inputPeople,
			String inputMoney, String hasMoney, String used,int step,int stepState,Map<String, String> opinion) {
		super();
		this.year = year;
		this.number = number;
		this.budgetname = budgetname;
		this.budgetunit = budgetunit;
		this.depart = depart;
		this.source = source;
		this.projectLib = projectLib;
		this.inputTime = inputTime;
		this.inputPeople = inputPeople;
		this.inputMoney = inputMoney;
		this.used = used;
		this.hasMoney = hasMoney;
		this.step=step;
		this.stepState=stepState;
		this.opinion=opinion;
	}

	public String getHasMoney() {
		return hasMoney;
	}


	public void setHasMoney(String hasMoney) {
		this.hasMoney = hasMoney;
	}


	public String getInputPeople() {
		return inputPeople;
	}


	public void setInputPeople(String inputPeople) {
		this.inputPeople = inputPeople;
	}


	public String getInputMoney() {
		return inputMoney;
	}


	public void setInputMoney(String inputMoney) {
		this.inputMoney = inputMoney;
	}
	
	


	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * Returns exactly what was set. Neither setter checks the -1 or positive convention, so
	 * callers must keep it themselves.
	 */
	public int getStepState() {
		return stepState;
	}

	public void setStepState(int stepState) {
		this.stepState = stepState;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getInputTime() {
		return inputTime;
	}

	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
	}
	
	public String getBudgetunit() {
		return budgetunit;
	}

	public void setBudgetunit(String budgetunit) {
		this.budgetunit = budgetunit;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}


	public String getProjectLib() {
		return projectLib;
	}

	public void setProjectLib(String projectLib) {
		this.projectLib = projectLib;
	}

	public Map<String, String> getOpinion() {
		return opinion;
	}

	public void setOpinion(Map<String, String> opinion) {
		this.opinion = opinion;
	}
	
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getBudgetname() {
		return budgetname;
	}

	public void setBudgetname(String budgetname) {
		this.budgetname = budgetname;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getB_vou_id() {
		return b_vou_id;
	}

	public void setB_vou_id(String b_vou_id) {
		this.b_vou_id = b_vou_id;
	}

	public String getRcid() {
		return rcid;
	}

	public void setRcid(String rcid) {
		this.rcid = rcid;
	}

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}
	
	/**
	 * Returns the final-approval state as stored. No other field is updated from it.
	 */
	public String getFinishState() {
		return finishState;
	}

	public void setFinishState(String finishState) {
		this.finishState = finishState;
	}

	public String getEndState() {
		return endState;
	}

	/**
	 * Stored unparsed, so callers decode the JSON themselves and must handle null when it was
	 * never set.
	 */
	public void setEndState(String endState) {
		this.endState = endState;
	}

	public String getStepName() {
		return stepName;
	}

	/**
	 * Replaces the step label; step keeps its own value, so keeping the two consistent is up to
	 * the caller.
	 */
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	
	
}
