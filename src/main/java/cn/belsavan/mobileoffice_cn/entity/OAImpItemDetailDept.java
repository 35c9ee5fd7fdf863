/*
 * Read-only record that pairs a reply with the replying user and department, points upward through
 * item_detail_id, and also holds reply bill and state text and an int idx. With no setters, its
 * fields stay null or zero unless filled reflectively.
 */
package cn.belsavan.mobileoffice_cn.entity;

//反馈意见主体
public class OAImpItemDetailDept{
	private String id;
	private String item_detail_id;
	private String d_user_id;
	private String d_user_code;
	private String d_user_name;
	private String d_dept_name;
	private String d_dept_id;
	private String d_dept_code;
	private String reply;
	private String udate;
	private int idx;
	public String getId() {
		return id;
	}
	public String getItem_detail_id() {
		return item_detail_id;
	}
	public String getD_user_id() {
		return d_user_id;
	}
	public String getD_user_code() {
		return d_user_code;
	}
	public String getD_user_name() {
		return d_user_name;
	}
	public String getD_dept_name() {
		return d_dept_name;
	}
	public String getD_dept_id() {
		return d_dept_id;
	}
	public String getD_dept_code() {
		return d_dept_code;
	}
	public String getReply() {
		return reply;
	}
	public String getUdate() {
		return udate;
	}
	public int getIdx() {
		return idx;
	}
	public String getReply_bill() {
		return reply_bill;
	}
	public String getReply_state() {
		return reply_state;
	}
	/**
	 * These two fields are declared after the getters, which Java allows without any change in
	 * behavior.
	 */
	private String reply_bill;
	private String reply_state;
}
