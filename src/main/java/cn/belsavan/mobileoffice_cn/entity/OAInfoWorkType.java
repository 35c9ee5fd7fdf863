/*
 * Serializable work-type record. id, name, idx, code and remark are public and can be written
 * directly. rcid and table_name are private with getters only, so they stay null unless filled
 * reflectively.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class OAInfoWorkType implements Serializable {
	public String id;
	public String name;
	public int idx;
	public String code;
	private String rcid;
	public String remark;
	private String table_name;
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getIdx() {
		return idx;
	}

	public String getCode() {
		return code;
	}

	public String getTable_name() {
		return table_name;
	}
	public String getRcid() {
		return rcid;
	}

	public String getRemark() {
		return remark;
	}
	
}
