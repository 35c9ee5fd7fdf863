/*
 * Read-only bean for one department entry, with no setters; OACheckBill keeps entries of this type
 * in its duty and assist lists.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class OACheckBillDept implements Serializable{
	private String id;
	private String cb_id;
	private int type;
	private String cdate;
	private String dept_id;
	
	public String getId() {
		return id;
	}
	public String getCb_id() {
		return cb_id;
	}
	public int getType() {
		return type;
	}
	public String getDept_id() {
		return dept_id;
	}
	public String getCdate() {
		return cdate;
	}
	
	
}
