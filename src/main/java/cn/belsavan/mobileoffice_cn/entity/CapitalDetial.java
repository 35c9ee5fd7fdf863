/*
 * Plain holder for one budget detail record. It has id, code and name groups for the business
 * item, entry, special category and expenditure project, a budget number and money, and many text
 * fields for remarks and dates. Every field is a String with a matching getter and setter and no
 * logic. Unlike Capital it does not implement Serializable, so Java serialization cannot write it
 * as it stands.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class CapitalDetial {

	/**
	 * The four groups below each follow the same id, code and name pattern. Nothing links the
	 * three values, so keeping a group consistent is up to the caller.
	 */
	private String bis_id;  //业务事项主键
	private String bis_code;   //事项编码
	private String bis_name; //事项名称
	private String en_id; //事项条目主键
	private String en_code;   //条目编码
	private String en_name; //条目名称
	private String mb_id;  //专项分类主键
	private String mb_code; //专项分类编码
	private String mb_name; //专项名称
	private String bl_id; //支出项目主键
	private String bl_code;   //支出项目编码 
	private String bl_name; //支出项目名称
	private String item_no; //预算编号
	/**
	 * Held as text, so any arithmetic must parse it first. A null or malformed value is stored
	 * without complaint.
	 */
	private String badget_money; //预算金额
	private String ccid;
	/**
	 * Stored as given; no hash is computed or checked here.
	 */
	private String md5;
	private String decode;
	private String item_no_year;
	private String lpad;
	/**
	 * Also text, like badget_money, and nothing here relates the two amounts.
	 */
	private String remain_money;
	private String leibie;
	private String operation_remark;
	private String yleibie;
	private String y_file_name;
	private String y_bis_name;
	private String gp_id;
	private String gp_name;
	/**
	 * create_date, qd_date and dq_date are strings with no enforced format. Callers parse them
	 * with whatever pattern the source uses.
	 */
	private String create_date;
	/**
	 * Every field from here down to szfyj is free text with no validation. Each setter simply
	 * replaces the previous value, null included.
	 */
	private String ywkyj;
	private String gkkyj;
	private String ywkfjzyj;
	private String gkkfjzyj;
	private String jzyj;
	private String ywkkzyj;
	private String gkkkzyj;
	private String qd_date;
	private String dq_date;
	/**
	 * A string rather than a boolean, so its flag must be compared as text.
	 */
	private String is_qdxy;
	private String yskyj;
	private String yskkzyj;
	private String yskfjzyj;
	private String sldyj;
	private String szfyj;
	
	/**
	 * Accessors follow the field order, except that the is_qdxy pair comes before the qd_date and
	 * dq_date pairs.
	 */
	public String getBis_id() {
		return bis_id;
	}
	public void setBis_id(String bis_id) {
		this.bis_id = bis_id;
	}
	public String getBis_code() {
		return bis_code;
	}
	public void setBis_code(String bis_code) {
		this.bis_code = bis_code;
	}
	public String getBis_name() {
		return bis_name;
	}
	public void setBis_name(String bis_name) {
		this.bis_name = bis_name;
	}
	public String getEn_id() {
		return en_id;
	}
	public void setEn_id(String en_id) {
		this.en_id = en_id;
	}
	public String getEn_code() {
		return en_code;
	}
	public void setEn_code(String en_code) {
		this.en_code = en_code;
	}
	public String getEn_name() {
		return en_name;
	}
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	public String getMb_id() {
		return mb_id;
	}
	public void setMb_id(String mb_id) {
		this.mb_id = mb_id;
	}
	public String getMb_code() {
		return mb_code;
	}
	public void setMb_code(String mb_code) {
		this.mb_code = mb_code;
	}
	public String getMb_name() {
		return mb_name;
	}
	public void setMb_name(String mb_name) {
		this.mb_name = mb_name;
	}
	public String getBl_id() {
		return bl_id;
	}
	public void setBl_id(String bl_id) {
		this.bl_id = bl_id;
	}
	public String getBl_code() {
		return bl_code;
	}
	public void setBl_code(String bl_code) {
		this.bl_code = bl_code;
	}
	public String getBl_name() {
		return bl_name;
	}
	public void setBl_name(String bl_name) {
		this.bl_name = bl_name;
	}
	public String getItem_no() {
		return item_no;
	}
	public void setItem_no(String item_no) {
		this.item_no = item_no;
	}
	public String getBadget_money() {
		return badget_money;
	}
	public void setBadget_money(String badget_money) {
		this.badget_money = badget_money;
	}
	public String getCcid() {
		return ccid;
	}
	public void setCcid(String ccid) {
		this.ccid = ccid;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getDecode() {
		return decode;
	}
	public void setDecode(String decode) {
		this.decode = decode;
	}
	public String getItem_no_year() {
		return item_no_year;
	}
	public void setItem_no_year(String item_no_year) {
		this.item_no_year = item_no_year;
	}
	public String getLpad() {
		return lpad;
	}
	public void setLpad(String lpad) {
		this.lpad = lpad;
	}
	public String getRemain_money() {
		return remain_money;
	}
	public void setRemain_money(String remain_money) {
		this.remain_money = remain_money;
	}
	public String getLeibie() {
		return leibie;
	}
	public void setLeibie(String leibie) {
		this.leibie = leibie;
	}
	public String getOperation_remark() {
		return operation_remark;
	}
	public void setOperation_remark(String operation_remark) {
		this.operation_remark = operation_remark;
	}
	public String getYleibie() {
		return yleibie;
	}
	public void setYleibie(String yleibie) {
		this.yleibie = yleibie;
	}
	public String getY_file_name() {
		return y_file_name;
	}
	public void setY_file_name(String y_file_name) {
		this.y_file_name = y_file_name;
	}
	public String getY_bis_name() {
		return y_bis_name;
	}
	public void setY_bis_name(String y_bis_name) {
		this.y_bis_name = y_bis_name;
	}
	public String getGp_id() {
		return gp_id;
	}
	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}
	public String getGp_name() {
		return gp_name;
	}
	public void setGp_name(String gp_name) {
		this.gp_name = gp_name;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getYwkyj() {
		return ywkyj;
	}
	public void setYwkyj(String ywkyj) {
		this.ywkyj = ywkyj;
	}
	public String getGkkyj() {
		return gkkyj;
	}
	public void setGkkyj(String gkkyj) {
		this.gkkyj = gkkyj;
	}
	public String getYwkfjzyj() {
		return ywkfjzyj;
	}
	public void setYwkfjzyj(String ywkfjzyj) {
		this.ywkfjzyj = ywkfjzyj;
	}
	public String getGkkfjzyj() {
		return gkkfjzyj;
	}
	public void setGkkfjzyj(String gkkfjzyj) {
		this.gkkfjzyj = gkkfjzyj;
	}
	public String getJzyj() {
		return jzyj;
	}
	public void setJzyj(String jzyj) {
		this.jzyj = jzyj;
	}
	public String getYwkkzyj() {
		return ywkkzyj;
	}
	public void setYwkkzyj(String ywkkzyj) {
		this.ywkkzyj = ywkkzyj;
	}
	public String getGkkkzyj() {
		return gkkkzyj;
	}
	public void setGkkkzyj(String gkkkzyj) {
		this.gkkkzyj = gkkkzyj;
	}
	/**
	 * Returns the raw text, so a null here means the value was never set.
	 */
	public String getIs_qdxy() {
		return is_qdxy;
	}
	public void setIs_qdxy(String is_qdxy) {
		this.is_qdxy = is_qdxy;
	}
	public String getQd_date() {
		return qd_date;
	}
	public void setQd_date(String qd_date) {
		this.qd_date = qd_date;
	}
	public String getDq_date() {
		return dq_date;
	}
	public void setDq_date(String dq_date) {
		this.dq_date = dq_date;
	}
	public String getYskyj() {
		return yskyj;
	}
	public void setYskyj(String yskyj) {
		this.yskyj = yskyj;
	}
	public String getYskkzyj() {
		return yskkzyj;
	}
	public void setYskkzyj(String yskkzyj) {
		this.yskkzyj = yskkzyj;
	}
	public String getYskfjzyj() {
		return yskfjzyj;
	}
	public void setYskfjzyj(String yskfjzyj) {
		this.yskfjzyj = yskfjzyj;
	}
	public String getSldyj() {
		return sldyj;
	}
	public void setSldyj(String sldyj) {
		this.sldyj = sldyj;
	}
	public String getSzfyj() {
		return szfyj;
	}
	/**
	 * The last accessor pair. Every new field needs its getter and setter written by hand.
	 */
	public void setSzfyj(String szfyj) {
		this.szfyj = szfyj;
	}

}
