/*
 * Read-only record for one item, holding its title, score, remark, deadline and the owning
 * department, user and leaders. With no setters or constructor, its values come only from
 * reflective filling. The dates and the deadline are kept as raw strings and are never parsed
 * here, and the class is not Serializable.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class OAImpItem{
	private String id;
	private String title;
	private int score;
	private String remark;
	private String deadline;
	private String cdate;
	private int idx;
	/**
	 * The department and the user are each carried as an id, code and name set, split across this
	 * field and those below it.
	 */
	private String m_dept_id;
	private String m_dept_code;//主办部门
	private String a_leader;//分管领导
	private String m_leader;//主办领导
	private String zh;
	private String m_user_id;
	private String m_user_code;
	private String m_user_name;
	private String m_dept_name;
	private int cycle_task;
	private int cycle_task_end;

	public String getId() {
		return id;
	}
	public String getCdate() {
		return cdate;
	}
	public int getCycle_task() {
		return cycle_task;
	}
	public int getCycle_task_end() {
		return cycle_task_end;
	}
	public int getIdx() {
		return idx;
	}
	public String getM_dept_id() {
		return m_dept_id;
	}
	public String getM_dept_code() {
		return m_dept_code;
	}
	public String getA_leader() {
		return a_leader;
	}
	public String getM_leader() {
		return m_leader;
	}
	public String getZh() {
		return zh;
	}
	public String getM_user_id() {
		return m_user_id;
	}
	public String getM_user_code() {
		return m_user_code;
	}
	public String getM_user_name() {
		return m_user_name;
	}
	public String getM_dept_name() {
		return m_dept_name;
	}
	public String getTitle() {
		return title;
	}
	public int getScore() {
		return score;
	}
	public String getRemark() {
		return remark;
	}
	public String getDeadline() {
		return deadline;
	}
}
