/*
 * Serializable record of one message item: sender, time, content, read flag and attachment data.
 * The time is kept as the raw string and parsed through DateTime.parseDate on every getCallTime
 * call. setSlaveUrl stores the attachment markup and also pulls each FileID value out of it into
 * the FileID array. The path and name arrays are only ever set directly.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.utils.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 事项
 */
@SuppressWarnings("serial")
public class CallInfo implements Serializable {
	private String callID;// 信息id
	private String callFatherID;//父节点
	private String userName;// 信息发起人
	private String callTime;// 发起的时间
	private String callContent;// 信息
	private String SlaveUrl;// 信息附件
	private String isSee;//是/否
	private String callNoSeeId;//回复未查看id
	private String[] FileID;//ID列表
	private String[] FIlePath;// 路径列表
	private String[] FileName;//文件名列表

	public CallInfo() {
	}

	/**
	 * 信息id
	 * @return
	 */
	public String getCallID() {
		return callID;
	}

	public void setCallID(String callID) {
		this.callID = callID;
	}

	public String getCallFatherID() {
		return callFatherID;
	}

	public void setCallFatherID(String callFatherID) {
		this.callFatherID = callFatherID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCallTime() {
		return DateTime.parseDate(callTime);
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getCallContent() {
		return callContent;
	}

	public void setCallContent(String callContent) {
		this.callContent = callContent;
	}

	public String getSlaveUrl() {
		return SlaveUrl;
	}

	public void setSlaveUrl(String slaveUrl) {
		this.SlaveUrl = slaveUrl;
		// ?id=\"FileID\" value=\"70409057\"><File_Column_Path id=\"FilePath"
		// value="
		// http://files.example/project/Mobile_doc/a.rtf"></File_Column_Path><File_Column_Caption
		// id=\"FileName\" value=\"a.rtf\">
		String[] m = slaveUrl.split("=");
		List<String> lis = new ArrayList<String>();
		for (int i = 0; i + 1 < m.length; i++) {
			String key = m[i].replace("\\", "").replace("\"", "").trim();
			if (m[i].endsWith("FileID") || key.endsWith("FileID value")) {
				// Leading backslashes, quotes and spaces are dropped, then the value is cut at the
				// first backslash or quote, so \"123\"> gives 123.
				String v = m[i + 1].replaceFirst("^[\\\\\"\\s]+", "");
				lis.add(v.split("[\\\\\"]", 2)[0]);
			} 
		}
		// Once this setter has run, FileID is an array, empty when no key matched, and never null.
		if (!lis.isEmpty()) {
			this.FileID = new String[lis.size()];
			for (int j = 0; j < lis.size(); j++) {
				this.FileID[j] = lis.get(j);
			}
		} else {
			this.FileID = new String[0];
		}
	}
	
	public String getIsSee() {
		return isSee;
	}

	public void setIsSee(String isSee) {
		this.isSee = isSee;
	}

	public String getCallNoSeeId() {
		return callNoSeeId;
	}

	public void setCallNoSeeId(String callNoSeeId) {
		this.callNoSeeId = callNoSeeId;
	}
	
	public String[] getFileID() {
		return FileID;
	}

	public String[] getFIlePath() {
		return FIlePath;
	}

	public void setFIlePath(String[] fIlePath) {
		this.FIlePath = fIlePath;
	}

	public String[] getFileName() {
		return FileName;
	}

	public void setFileName(String[] fileName) {
		this.FileName = fileName;
	}
}
