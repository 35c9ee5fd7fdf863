/*
 * Read-only entity that extends OAWork for an information-flow item, holding its own copies of the
 * common work fields behind @Override getters. changeHis builds a separate OAHistoryInfoInfo from
 * these values.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 信息流转
 */
public class OAInfoInfo extends OAWork implements Serializable {

	/**
	 * Private fields are never shared with a superclass, so these are separate from any same-named
	 * fields in OAWork, and the overriding getters return these.
	 */
	private String id;
	private String type_id;
	private String type_code;
	private String type_name;
	
	private String title;
	private String cu_id;
	private String cu_code;
	private String cu_name;
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String secret_id;
	private String secret_code;
	private String secret_name;
	private String exigence_id;
	private String exigence_code;
	private String exigence_name;
	private String cdate;
	private int bend;
	private int cur_node_id;
	private String cur_node_sname;
	private String cur_todo_user;

	private int bold;
	private int rn;
	private String hold9;

	public String getId() {
		return id;
	}

	@Override
	public String getType_id() {
		return type_id;
	}

	public String getType_code() {
		return type_code;
	}
	
	

	@Override
	public String getType_name() {
		return type_name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getCu_id() {
		return cu_id;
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
	public String getDept_id() {
		return dept_id;
	}

	@Override
	public String getDept_code() {
		return dept_code;
	}

	@Override
	public String getDept_name() {
		return dept_name;
	}

	public String getSecret_id() {
		return secret_id;
	}

	public String getSecret_code() {
		return secret_code;
	}

	public String getSecret_name() {
		return secret_name;
	}

	@Override
	public String getExigence_id() {
		return exigence_id;
	}

	@Override
	public String getExigence_code() {
		return exigence_code;
	}

	@Override
	public String getExigence_name() {
		return exigence_name;
	}

	public String getCdate() {
		return cdate;
	}

	public int getBend() {
		return bend;
	}

	@Override
	public int getCur_node_id() {
		return cur_node_id;
	}

	public String getCur_node_sname() {
		return cur_node_sname;
	}

	public String getCur_todo_user() {
		return cur_todo_user;
	}

	public int getBold() {
		return bold;
	}

	public int getRn() {
		return rn;
	}

	@Override
	public String getHold9() {
		return hold9;
	}

	/**
	 * Creates a new OAHistoryInfoInfo on every call and copies the fields through its setters, so
	 * later changes to the copy leave this object untouched. The strings are shared, which is
	 * harmless because strings cannot change. bold and hold9 are not copied.
	 */
	public OAHistoryInfoInfo changeHis() {
		OAHistoryInfoInfo info = new OAHistoryInfoInfo();
		info.setId(id);
		info.setType_id(type_id);
		info.setType_code(type_code);
		info.setType_name(type_name);
		info.setTitle(title);
		info.setCu_id(cu_id);
		info.setCu_code(cu_code);
		info.setCu_name(cu_name);
		info.setDept_id(dept_id);
		info.setDept_code(dept_code);
		info.setDept_name(dept_name);
		info.setSecret_id(secret_id);
		info.setSecret_code(secret_code);
		info.setSecret_name(secret_name);
		info.setExigence_id(exigence_id);
		info.setExigence_code(exigence_code);
		info.setExigence_name(exigence_name);
		info.setCdate(cdate);
		info.setBend(bend);
		info.setCur_node_id(cur_node_id);
		info.setCur_node_sname(cur_node_sname);
		info.setCur_todo_user(cur_todo_user);
		// rn is copied last. Any field added to this class must also get a setter call here, or
		// the copy will not carry it.
		info.setRn(rn);
		return info;
	}
}
