/*
 * Holds one check bill as a mutable bean: scalar fields, two lists of OACheckBillDept entries and
 * one OACheckTask. Scalars are read and written through plain getters and setters. Both department
 * lists start null and are created on the first add call, so a list getter returns null until a
 * list is set or an entry is added. setDutyDepts and setAssistDepts replace a list outright. The
 * bill and the types it holds all implement Serializable, so the bill can be written out as one
 * unit with Java serialization.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OACheckBill implements Serializable{
	private String id;
	private String bill_id;
	private int type;
	private String title;
	private String zh;
	private String content;
	private String charge_leader;
	private String assist_leader;
	private String charge_dept;
	private String duty_dept;
	private String assist_dept;
	private String charge_user;
	private String duty_user;
	private String deadline;
	private int score;
	private String remark;
	private String cdate;
	private String cu_id;
	private String dept_id;
	private int bdel;
	private int bend;
	
	/**
	 * Filled either all at once by setDutyDepts or one entry at a time by addDutyDepts; stays null
	 * when neither is called.
	 */
	private List<OACheckBillDept> dutyDepts;
	private List<OACheckBillDept> assistDepts;
	/**
	 * The single OACheckTask tied to this bill; only setPerTask assigns it.
	 */
	private OACheckTask perTask;
	
	public String getId() {
		return id;
	}

	public String getBill_id() {
		return bill_id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getZh() {
		return zh;
	}

	public String getContent() {
		return content;
	}

	public String getCharge_leader() {
		return charge_leader;
	}

	public String getAssist_leader() {
		return assist_leader;
	}

	public String getCharge_dept() {
		return charge_dept;
	}

	public String getDuty_dept() {
		return duty_dept;
	}

	public String getAssist_dept() {
		return assist_dept;
	}

	public String getCharge_user() {
		return charge_user;
	}

	public String getDuty_user() {
		return duty_user;
	}

	public String getDeadline() {
		return deadline;
	}

	public int getScore() {
		return score;
	}

	public String getRemark() {
		return remark;
	}

	public String getCdate() {
		return cdate;
	}

	public String getCu_id() {
		return cu_id;
	}

	public String getDept_id() {
		return dept_id;
	}

	public int getBdel() {
		return bdel;
	}

	public int getBend() {
		return bend;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through it are seen by this
	 * bill; may be null.
	 */
	public List<OACheckBillDept> getDutyDepts() {
		return dutyDepts;
	}

	public List<OACheckBillDept> getAssistDepts() {
		return assistDepts;
	}
	
	

	public OACheckTask getPerTask() {
		return perTask;
	}

	/**
	 * Stores the caller's list by reference, so a later addDutyDepts appends into that same list;
	 * passing null makes the next add start a new list.
	 */
	public void setDutyDepts(List<OACheckBillDept> dutyDepts) {
		this.dutyDepts = dutyDepts;
	}
	
	/**
	 * Creates the list on first use, so the first call on a fresh bill gives a one-element list.
	 * Duplicates are not checked, so adding the same entry twice keeps both.
	 */
	public void addDutyDepts(OACheckBillDept dept){
		if(dutyDepts == null){
			dutyDepts = new ArrayList<OACheckBillDept>();
		}
		dutyDepts.add(dept);
	}
	
	public void setAssistDepts(List<OACheckBillDept> assistDepts) {
		this.assistDepts = assistDepts;
	}
	
	/**
	 * Same lazy creation and append as addDutyDepts, applied to the assist list.
	 */
	public void addAssistDepts(OACheckBillDept dept){
		if(assistDepts == null){
			assistDepts = new ArrayList<OACheckBillDept>();
		}
		assistDepts.add(dept);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCharge_leader(String charge_leader) {
		this.charge_leader = charge_leader;
	}

	public void setAssist_leader(String assist_leader) {
		this.assist_leader = assist_leader;
	}

	public void setCharge_dept(String charge_dept) {
		this.charge_dept = charge_dept;
	}

	public void setDuty_dept(String duty_dept) {
		this.duty_dept = duty_dept;
	}

	public void setAssist_dept(String assist_dept) {
		this.assist_dept = assist_dept;
	}

	public void setCharge_user(String charge_user) {
		this.charge_user = charge_user;
	}

	public void setDuty_user(String duty_user) {
		this.duty_user = duty_user;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public void setCu_id(String cu_id) {
		this.cu_id = cu_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public void setBdel(int bdel) {
		this.bdel = bdel;
	}

	public void setBend(int bend) {
		this.bend = bend;
	}
	public void setPerTask(OACheckTask perTask) {
		this.perTask = perTask;
	}

}
