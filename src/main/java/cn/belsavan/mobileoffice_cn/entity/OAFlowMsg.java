/*
 * Holds one flow message and converts it for desk display: getDeskIconRes picks an icon from
 * flow_code, and parse2Work builds an OAWork from the message's fields.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.Log;

import java.io.Serializable;

public class OAFlowMsg implements Serializable {
	private String id;
	private String flow_code;
	private String flow_name;
	private String sft_id;
	private String sft_code;
	private String sft_name;
	private String content;
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String cdate;
	private String bill_id;
	private String url;
	private String cu_id;
	private String cu_code;
	private String cu_name;

	public String getId() {
		return id;
	}

	public String getFlow_code() {
		return flow_code;
	}

	public String getFlow_name() {
		return flow_name;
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

	public String getContent() {
		return content;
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

	public String getBill_id() {
		return bill_id;
	}

	public String getUrl() {
		return url;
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

	public int getDeskIconRes() {
		// The null check is needed because a switch on a null String throws NullPointerException;
		// -1 tells the caller there is no code at all.
		if (flow_code == null) {
			return -1;
		}

		// Matching is exact and case-sensitive, so any code other than the three listed, including
		// a lowercase form of one, gets the unknown icon.
		switch (flow_code) {
		case "WOA_ASK": // 内部
			return R.mipmap.desk_internal;
		case "WOA_SEND": // 发文
			return R.mipmap.desk_send;
		case "WOA_ACCEPT":// 收文
			return R.mipmap.desk_accept;
		default:
			return R.mipmap.desk_unknown;
		}
	}

	/**
	 * Copies into a new OAWork under new names: content becomes the title, cdate the bdate, and
	 * sft_code the type_code, while id, sft_id, sft_name and url are not carried over. Any
	 * exception is logged and null is returned, so callers must handle null.
	 */
	public OAWork parse2Work() {
		try {
			OAWork temp = new OAWork();
			temp.setBill_id(bill_id);
			temp.setTitle(content);

			temp.setCu_id(cu_id);
			temp.setCu_code(cu_code);
			temp.setCu_name(cu_name);
			temp.setDept_id(dept_id);
			temp.setDept_code(dept_code);
			temp.setDept_name(dept_name);

			temp.setBdate(cdate);
			temp.setType_code(sft_code);
			temp.setFlow_code(flow_code);
			temp.setFlow_name(flow_name);

			return temp;
		} catch (Exception e) {
			Log.e("OAFlowMsg parse Error", e.toString());
		}
		return null;
	}
}
