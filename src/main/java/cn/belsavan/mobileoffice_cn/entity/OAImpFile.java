/*
 * Read-only record for one attachment: its file identity, URL, size, checksum and directory
 * settings. With no setters or constructor, its fields stay null or zero unless filled
 * reflectively. Unlike the Serializable entities beside it, this class cannot go through Java
 * serialization.
 */
package cn.belsavan.mobileoffice_cn.entity;

//"dir_id": 附件目录
//"dir_enable": 是否可删除
//"doc_id": 关联id
//"doc_type": 关联表
public class OAImpFile{
	private String id;
	private String doc_id;
	private String doc_type;
	private int type;
	private int idx;//排序
	private int bsign;
	private String file_id;
	private String file_name;
	/**
	 * As an int, the size cannot exceed 2147483647.
	 */
	private int file_size;
	private String md5sum;
	private int linknum;
	private String cdate;
	private String file_url;
	
	private String dir_id;
	private String dir_name;
	private int dir_enable;
	
	public String getId() {
		return id;
	}
	public String getDoc_id() {
		return doc_id;
	}
	public String getDoc_type() {
		return doc_type;
	}
	public int getType() {
		return type;
	}
	public int getIdx() {
		return idx;
	}
	public int getBsign() {
		return bsign;
	}
	public String getFile_id() {
		return file_id;
	}
	public String getFile_name() {
		return file_name;
	}
	public int getFile_size() {
		return file_size;
	}
	public String getMd5sum() {
		return md5sum;
	}
	public int getLinknum() {
		return linknum;
	}
	public String getCdate() {
		return cdate;
	}
	public String getFile_url() {
		return file_url;
	}
	public String getDir_id() {
		return dir_id;
	}
	public String getDir_name() {
		return dir_name;
	}
	public int getDir_enable() {
		return dir_enable;
	}
	
	
}
