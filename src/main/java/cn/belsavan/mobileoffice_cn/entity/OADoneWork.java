/*
 * Carries one finished workflow item with its files, form and view definitions, and travel legs,
 * and turns server query results into display rows. compareDetail reads the first row of a
 * ProcResult, pairs each view's detail_name with the matching column value, and stores the pairs
 * in detail for getDetail to return. getFileByType converts stored OAFile entries of one type into
 * Attachment objects. getTravelDetails formats the travel legs into one labelled row, and
 * getDeskIconRes maps flow_code to a drawable through OANetHelper. views must be non-null before
 * compareDetail runs.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entitywoa.OAViewAdd;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OADoneWork implements Serializable {
	private List<OAFile> files;
	private List<OAForm> forms;
	private List<OAViewAdd> viewAdds;
	private List<OAView> views;
	private List<OATravelDetailInfo> travelDetails;
	private String bill_id;
	private String sfv_id;
	private String flow_id;
	private String flow_code;
	private String flow_name;
	private String type_id;
	private String type_code;
	private String type_name;
	private String exigence_id;
	private String exigence_code;
	private String exigence_name;
	private String secret_id;
	private String secret_code;
	private String secret_name;
	private String title;
	private String zh;
	private String cu_id;
	private String cu_code;
	private String cu_name;
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String cdate;
	private String udate;
	private int cur_node_id;
	private int bend;
	private int bdel;
	private int limit_time;
	private int alert_time;
	private int barchived;
	private int breadonly;
	private String sft_id;
	private String sft_code;
	private String sft_name;
	private String table_name;
	private String cur_node_name;
	private String cur_node_sname;
	private String cudate;
	private int rn;

	/**
	 * Each element is a two-item array holding a display name and a value, built by compareDetail;
	 * null until that method stores a list.
	 */
	private List<String[]> detail;

	public String getBill_id() {
		return bill_id;
	}

	public String getSfv_id() {
		return sfv_id;
	}

	public String getFlow_id() {
		return flow_id;
	}

	public String getFlow_code() {
		return flow_code;
	}

	public String getFlow_name() {
		return flow_name;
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

	public String getExigence_id() {
		return exigence_id;
	}

	public String getExigence_code() {
		return exigence_code;
	}

	public String getExigence_name() {
		return exigence_name;
	}

	public String getSecret_id() {
		return secret_id;
	}

	public String getSecret_code() {
		return secret_code;
	}

	public String getSecret_name() {
		return secret_name;
	}

	public String getTitle() {
		return title;
	}

	public String getZh() {
		return zh;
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

	public String getCdate() {
		return cdate;
	}

	public String getUdate() {
		return udate;
	}

	public int getCur_node_id() {
		return cur_node_id;
	}

	public int getBend() {
		return bend;
	}

	public int getBdel() {
		return bdel;
	}

	public int getLimit_time() {
		return limit_time;
	}

	public int getAlert_time() {
		return alert_time;
	}

	public int getBarchived() {
		return barchived;
	}

	public int getBreadonly() {
		return breadonly;
	}

	public String getSft_id() {
		return sft_id;
	}

	public String getSft_code() {
		return sft_code;
	}

	public String getSft_name() {
		return sft_name;
	}

	public String getTable_name() {
		return table_name;
	}

	public String getCur_node_name() {
		return cur_node_name;
	}

	public String getCur_node_sname() {
		return cur_node_sname;
	}

	public String getCudate() {
		return cudate;
	}

	public int getRn() {
		return rn;
	}

	public List<OAFile> getFiles() {
		return files;
	}

	public void setFiles(List<OAFile> files) {
		this.files = files;
	}

	/**
	 * Appends only when a list is already set; while files is null the call has no effect, so
	 * setFiles must come first.
	 */
	public void addFiles(List<OAFile> files) {
		if (this.files != null) {
			this.files.addAll(files);
		}
	}

	public List<OAForm> getForms() {
		return forms;
	}

	public void setForms(List<OAForm> forms) {
		this.forms = forms;
	}

	public List<OAView> getViews() {
		return views;
	}

	public void setViews(List<OAView> views) {
		this.views = views;
	}

	public List<OAViewAdd> getViewAdds() {
		return viewAdds;
	}

	public void setViewAdds(List<OAViewAdd> viewAdds) {
		this.viewAdds = viewAdds;
	}

	public List<String[]> getDetail() {
		return detail;
	}

	public int getDeskIconRes() {
		// -1 means there is no flow code at all, which is different from the unknown icon returned
		// when the code names no known work type.
		if (flow_code == null) {
			return -1;
		}
		WorkType type = OANetHelper.getWorkTypeByName(flow_code);
		if (type == null) {
			return R.mipmap.desk_unknown;
		}
		return type.getDeskResId();
	}

	/*
	 * 字段名与值以 String [] 形式一一对应
	 */
	public void compareDetail(ProcResult result) {
		// A null or empty result returns early and leaves any earlier detail list in place rather
		// than clearing it.
		if (result == null || result.getRow() == 0) {
			return;
		}
		int col = result.getCol();
		List<String[]> list = new ArrayList<String[]>();
		// 一般情况 表单 配置属性 通过 OAView 可以直接找到
		for (OAView oaView : views) {
			// Only row 0 is read. For each view, the first column whose name equals its sfd_scode
			// (case-sensitive) is taken and the scan stops, and a view with no matching column
			// adds nothing. Example: views with codes A then B and columns B, A give rows for A
			// then B, in view order.
			for (int i = 0; i < col; i++) {
				String name = result.getColName(i);
				if (oaView.getSfd_scode().equals(name)) {
					list.add(new String[] { oaView.getDetail_name(),
							result.getData(0, i) });
					break;
				}
			}
		}

		/**
		 * 展示字段
		 */
		if (null != viewAdds) {
			// Extra display fields are matched the same way and appended after all view rows; a
			// null viewAdds list is skipped.
			for (OAViewAdd oaViewAdd : viewAdds) {
				for (int i = 0; i < col; i++) {
					String name = result.getColName(i);
					if (oaViewAdd.getSfd_scode().equals(name)) {
						list.add(new String[] { oaViewAdd.getDetail_name(),
								result.getData(0, i) });
						break;
					}
				}
			}
		}

		// The new list replaces the old one entirely; rows are not merged with those from earlier
		// calls.
		this.detail = list;
	}

	/**
	 * Returns the row-0 value of the first column named exactly CHECK_ITEM_ID, or an empty string
	 * when the result is null, has no rows or lacks that column.
	 */
	public String getCheckBillIDFromDetail(ProcResult result) {
		String resultStr = "";

		if (result == null || result.getRow() == 0) {
			return resultStr;
		}
		int col = result.getCol();
		List<String[]> list = new ArrayList<String[]>();

		/** 考勤审批 查询 checkBillID */

		for (int i = 0; i < col; i++) {
			String name = result.getColName(i);
			if (name.equals("CHECK_ITEM_ID")) {
				resultStr = result.getData(0, i);
				return resultStr;
			}
		}
		return resultStr;
	}

	/**
	 * Returns null, never an empty array, both when files is null and when no file has the given
	 * type, so callers must check for null.
	 */
	public Attachment[] getFileByType(int type) {
		if (files == null) {
			return null;
		}
		List<Attachment> list = new ArrayList<Attachment>();
		for (int i = 0; i < files.size(); i++) {
			OAFile oaFile = files.get(i);
			if (oaFile.getType() == type) {
				Attachment attachment = new Attachment();
				attachment.setFileid(oaFile.getFile_id());
				attachment.setFiletitle(oaFile.getFile_name());
				attachment.setFiletype(oaFile.getType());
				// The path is set to the file name, the same value as the title; file_url is not
				// used here.
				attachment.setFilepath(oaFile.getFile_name());
				list.add(attachment);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		// Copies the matches into an array in the same order as they appear in files.
		Attachment[] attachments = new Attachment[list.size()];
		for (int i = 0; i < list.size(); i++) {
			attachments[i] = list.get(i);
		}
		return attachments;
	}

	/**
	 * 出差范围
	 */
	public List<String[]> getTravelDetails() {
		// Always returns a list: empty when travelDetails is null or empty, otherwise one entry. Legs are
		// joined with "\r\n" with no trailing break, so legs A to B and C to D give "A 至 B\r\nC 至
		// D".
		List<String[]> list = new ArrayList<String[]>();
		if (travelDetails != null && !travelDetails.isEmpty()) {
			StringBuilder travelDetailStr = new StringBuilder();
			for (int index = 0; index < travelDetails.size(); index++) {
				OATravelDetailInfo travelInfo = travelDetails.get(index);
				travelDetailStr.append(travelInfo.getSplace()).append(" 至 ")
						.append(travelInfo.getEplace());
				if (index < travelDetails.size() - 1) {
					travelDetailStr.append("\r\n");
				}
			}
			list.add(new String[] { "出差地址", travelDetailStr.toString() });
		}

		return list;
	}

	public void setTravelDetails(List<OATravelDetailInfo> travelDetails) {
		this.travelDetails = travelDetails;
	}
}
