/*
 * Describes one past clock-in entry: organisation, shift id, version and enabled flag, place and
 * Wi-Fi details, user, time, status code and index. The no-argument constructor leaves every field
 * at its default. The six-argument constructor fills only time, dkStatus, dkIdx, dkTime, wifiName
 * and placeDesc, so the ids, names, place address and uid stay null and classesEnabled stays zero.
 */
package cn.belsavan.attendance.entity;

import java.io.Serializable;

/**
 * 打卡历史
 */
public class ClockInHistory implements Serializable {

	private String id;
	private String orgId;
	private String classesId;
	private String classesVersion;
	private int classesEnabled;
	private String placeAddr;
	private String placeDesc;
	private String wifiName;
	private String uid;
	private String time;
	private int dkStatus;
	private String classesName;
	private int dkIdx;
	private String dkTime;

	public ClockInHistory() {

	}

	public ClockInHistory(String time, int dkStatus, int dkIdx, String dkTime, String wifiName, String placeDesc) {
		this.time = time;
		this.dkStatus = dkStatus;
		this.dkIdx = dkIdx;
		this.dkTime = dkTime;
		this.wifiName = wifiName;
		this.placeDesc = placeDesc;
	}

	public String getId() {
		return id;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getTime() {
		return time;
	}

	public String getClassesName() {
		return classesName;
	}

	public int getDkStatus() {
		return dkStatus;
	}

	public int getDkIdx() {
		return dkIdx;
	}

	public String getDkTime() {
		return dkTime;
	}

	public String getWifiName() {
		return wifiName;
	}

	public String getPlaceAddr() {
		return placeAddr;
	}

	public String getPlaceDesc() {
		return placeDesc;
	}

	public String getClassesId() {
		return classesId;
	}

	public String getClassesVersion() {
		return classesVersion;
	}

	public int getClassesEnabled() {
		return classesEnabled;
	}

	public String getUid() {
		return uid;
	}
}
