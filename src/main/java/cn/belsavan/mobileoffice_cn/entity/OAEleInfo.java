/*
 * Holds one element row with id, code, name, level, order index and parent id. Two static helpers
 * turn a loosely typed array into an OAEleInfo array sorted by idx, and then into an array of
 * names.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OAEleInfo implements Serializable {
	private String id;
	private String code;
	private String name;
	private int level_num;
	private int idx;
	private int is_leaf;
	private String remark;
	private String pid;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getLevel_num() {
		return level_num;
	}

	public int getIdx() {
		return idx;
	}

	public int getIs_leaf() {
		return is_leaf;
	}

	public String getRemark() {
		return remark;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * Returns null for a null or empty input. Elements that are not OAEleInfo are dropped, so an
	 * array with none of them yields an empty array, not null. The rest are sorted by idx
	 * ascending, and because Collections.sort is stable, equal idx values keep their input order;
	 * for example idx 2, 1, 2 becomes 1, 2, 2.
	 */
	public static OAEleInfo[] getEleArr(Object[] objs) {
		if (objs == null || objs.length == 0) {
			return null;
		}
		List<OAEleInfo> list = new ArrayList<OAEleInfo>();
		for (Object object : objs) {
			if (object instanceof OAEleInfo) {
				list.add((OAEleInfo) object);
			}
		}

		Collections.sort(list, new Comparator<OAEleInfo>() {
			@Override
			public int compare(OAEleInfo lhs, OAEleInfo rhs) {
				if (lhs.getIdx() < rhs.getIdx()) {
					return -1;
				} else if (lhs.getIdx() > rhs.getIdx()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		OAEleInfo[] eles = new OAEleInfo[list.size()];
		for (int i = 0; i < list.size(); i++) {
			eles[i] = list.get(i);
		}
		return eles;
	}

	/**
	 * Null in gives null out; otherwise each name sits at the same position as its element in the
	 * input.
	 */
	public static String[] getNames(OAEleInfo[] eles) {
		String[] arr = null;
		if (eles != null) {
			arr = new String[eles.length];
			for (int i = 0; i < eles.length; i++) {
				arr[i] = eles[i].getName();
			}
		}
		return arr;
	}
}
