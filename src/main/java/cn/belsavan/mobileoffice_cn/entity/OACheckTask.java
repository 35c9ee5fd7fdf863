/*
 * Read-only bean for one task of a check bill, with no setters; OACheckBill holds one of these
 * through setPerTask and getPerTask.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class OACheckTask implements Serializable{
	private String id;
	private String cb_id;
	/**
	 * deadline and cdate are stored as strings, so this class does no date parsing or checking.
	 */
	private String deadline;
	private String content;
	private String remark;
	private String duty_dept;
	private String assist_dept;
	private String cdate;
	private String cu_id;
	private String dept_id;
	private int bdel;
	
	public String getId() {
		return id;
	}
	public String getCb_id() {
		return cb_id;
	}
	public String getDeadline() {
		return deadline;
	}
	public String getContent() {
		return content;
	}
	public String getRemark() {
		return remark;
	}
	public String getDuty_dept() {
		return duty_dept;
	}
	public String getAssist_dept() {
		return assist_dept;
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
	
	
}
