/*
 * Read-only bean describing one attached file, with no setters. OADoneWork.getFileByType filters
 * these by type and copies file_id, file_name and type into Attachment objects, using file_name as
 * both title and path.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class OAFile implements Serializable {
	private String id;
	private int type;
	private String file_id;
	private String file_name;
	/**
	 * Held as an int, so the size cannot exceed Integer.MAX_VALUE.
	 */
	private int filesize;
	private String md5sum;
	private String cdate;
	private String file_url;
	private String dir_id;
	private String dir_name;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getFile_id() {
		return file_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public int getFilesize() {
		return filesize;
	}

	public String getMd5sum() {
		return md5sum;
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

}
