/*
 * Serializable read-only record for a work entry, holding its title, creator, department, and type
 * and sub-type as id/code/name sets, plus timing strings and an int bend. Every field has a getter
 * and none has a setter, so values come from reflective filling or deserialization.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so a computed one is used, and changing the set of fields
 * breaks reading of older serialized copies.
 */
public class OAImpWork implements Serializable {
	private String id;
	private String cdate;
	private String title;
	private String zh;
	private int bend;
	private String from_time;
	private String cu_id;
	private String cu_code;
	private String cu_name;
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String type_id;
	private String type_code;
	private String type_name;
	private String small_type_id;
	private String small_type_name;
	public String getId() {
		return id;
	}
	public String getCdate() {
		return cdate;
	}
	public String getTitle() {
		return title;
	}
	public int getBend() {
		return bend;
	}
	public String getFrom_time() {
		return from_time;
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
	public String getType_id() {
		return type_id;
	}
	public String getType_code() {
		return type_code;
	}
	public String getType_name() {
		return type_name;
	}
	public String getSmall_type_id() {
		return small_type_id;
	}
	public String getSmall_type_name() {
		return small_type_name;
	}
	public String getZh() {
		return zh;
	}
}
