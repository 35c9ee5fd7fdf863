/*
 * Read-only entity that extends OAWork with its own private copies of the common fields and adds
 * supervision detail: leaders, assigned and handling users and departments, a deadline, a reply, a
 * score and ten hold slots. Every field has a getter and none has a setter. The @Override getters
 * return this class's fields rather than anything held in OAWork, so code holding an OAWork
 * reference sees these values.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 督办关注实体类
 */
public class OAImptInfo extends OAWork implements Serializable {

	/**
	 * Private fields are never shared with a superclass, so these are separate from any same-named
	 * fields in OAWork. A value stored only in the parent is not returned by the overriding
	 * getters here.
	 */
	private String id;
	private String type_id;
	private String type_code;
	private String type_name;
	private int type_idx;
	private String exigence_id;
	private String exigence_code;
	private String exigence_name;
	private int exigence_idx;
	private String secret_id;
	private String secret_code;
	private String secret_name;
	private int secret_idx;
	private String bill_id;
	private String cu_id;
	private String cu_code;
	private String cu_name;
	private int cur_node_id;
	private String cur_node_sname;
	private String title;
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String cur_todo_user;
	private String bill_title;
	private int bend;
	private String detail_title;
	private String zh;
	private int bdel;
	private String hold0;
	private String hold1;
	private String hold2;
	private String hold3;
	private String hold4;
	private String hold5;
	private String hold6;
	private String hold7;
	private String hold8;
	private String hold9;
	private String remark;
	private String cdate;
	private String udate;
	private String flow_code;
	private String flow_name;
	private String flow_table_name;
	private String cur_node_name;
	/**
	 * Both are kept as raw ints, and no range is enforced on them here.
	 */
	private int breadonly;
	private int barchived;

	public String getId() {
		return id;
	}

	@Override
	public String getType_id() {
		return type_id;
	}

	@Override
	public String getExigence_id() {
		return exigence_id;
	}

	public String getSecret_id() {
		return secret_id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getZh() {
		return zh;
	}

	public String getBill_title() {
		return bill_title;
	}

	/**
	 * These fields are declared after the first getters, which Java allows without any change in
	 * behavior; like the rest, they are read-only.
	 */
	private String check_item_id;
	private String from_time;
	private String fj_name;

	private String reply;
	/**
	 * Both are plain ints and read as 0 when never filled.
	 */
	private int rn;
	private int score;

	private String deadline;
	private String a_user;
	private String a_dept;
	private String m_dept;
	private String m_user;
	private String d_user;
	private String d_dept;
	private String a_leader;
	private String m_leader;

	public String getM_leader() {
		return m_leader;
	}

	public String getA_leader() {
		return a_leader;
	}

	public String getM_user() {
		return m_user;
	}

	public String getM_dept() {
		return m_dept;
	}

	public int getScore() {
		return score;
	}

	public String getRemark() {
		return remark;
	}

	public String getDetail_title() {
		return detail_title;
	}

	public String getD_dept() {
		return d_dept;
	}

	public String getD_user() {
		return d_user;
	}

	public String getA_dept() {
		return a_dept;
	}

	public String getA_user() {
		return a_user;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getReply() {
		return reply;
	}

	@Override
	public String getCu_id() {
		return cu_id;
	}

	@Override
	public String getDept_id() {
		return dept_id;
	}

	public String getCdate() {
		return cdate;
	}

	public int getBend() {
		return bend;
	}

	public int getBdel() {
		return bdel;
	}

	public String getHold0() {
		return hold0;
	}

	public String getHold1() {
		return hold1;
	}

	public String getHold2() {
		return hold2;
	}

	public String getHold3() {
		return hold3;
	}

	public String getHold4() {
		return hold4;
	}

	public String getHold5() {
		return hold5;
	}

	public String getHold6() {
		return hold6;
	}

	public String getHold7() {
		return hold7;
	}

	public String getHold8() {
		return hold8;
	}

	@Override
	public String getHold9() {
		return hold9;
	}

	/**
	 * flow_code is returned from this class's field, even when the call comes through an OAWork
	 * reference.
	 */
	@Override
	public String getFlow_code() {
		return flow_code;
	}

	public String getUdate() {
		return udate;
	}

	@Override
	public int getCur_node_id() {
		return cur_node_id;
	}

	public String getCur_todo_user() {
		return cur_todo_user;
	}

	public int getBreadonly() {
		return breadonly;
	}

	public String getFj_name() {
		return fj_name;
	}

	public int getBarchived() {
		return barchived;
	}

	@Override
	public String getBill_id() {
		return bill_id;
	}

	public String getFrom_time() {
		return from_time;
	}

	public String getType_code() {
		return type_code;
	}

	@Override
	public String getType_name() {
		return type_name;
	}

	public int getType_idx() {
		return type_idx;
	}

	@Override
	public String getExigence_code() {
		return exigence_code;
	}

	@Override
	public String getExigence_name() {
		return exigence_name;
	}

	public int getExigence_idx() {
		return exigence_idx;
	}

	public String getSecret_code() {
		return secret_code;
	}

	public String getSecret_name() {
		return secret_name;
	}

	public int getSecret_idx() {
		return secret_idx;
	}

	@Override
	public String getCu_code() {
		return cu_code;
	}

	@Override
	public String getCu_name() {
		return cu_name;
	}

	@Override
	public String getDept_code() {
		return dept_code;
	}

	@Override
	public String getDept_name() {
		return dept_name;
	}

	@Override
	public String getFlow_name() {
		return flow_name;
	}

	/**
	 * flow_table_name has no setter and no override marker, so it can only be read as filled.
	 */
	public String getFlow_table_name() {
		return flow_table_name;
	}

	@Override
	public String getCur_node_name() {
		return cur_node_name;
	}

	/**
	 * Two node name fields are kept: cur_node_sname, returned here, and cur_node_name, whose
	 * getter is the overriding one.
	 */
	public String getCur_node_sname() {
		return cur_node_sname;
	}

	public String getCheck_item_id() {
		return check_item_id;
	}

	/**
	 * rn reads as 0 when it was never filled.
	 */
	public int getRn() {
		return rn;
	}
}
