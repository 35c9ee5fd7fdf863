/*
 * Read-only holder of eight strings, one of which, item_id, points to a parent item. With no
 * setters or constructor, all of them stay null unless filled reflectively.
 */
package cn.belsavan.mobileoffice_cn.entity;

//承办意见主体
public class OAImpItemDetail{

	private String id;
	private String item_id;
	private String a_dept;
	private String a_user;
	/**
	 * Kept as text, so no date check or parsing happens here.
	 */
	private String deadline;
	private String reply;
	private String cdate;
	private String title;
	public String getId() {
		return id;
	}
	public String getItem_id() {
		return item_id;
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
	public String getCdate() {
		return cdate;
	}
	public String getTitle() {
		return title;
	}

}
