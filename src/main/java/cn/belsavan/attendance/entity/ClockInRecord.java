/*
 * Holds one recorded clock-in for a shift and shows its time and status in a TextView.
 * setRecordShow parses the stored time, reformats it to HH:mm, and passes it with the status to
 * showState. showState picks a bracketed label and a color resource, writes "time label" as the
 * text, then hands UiUtil the label and color for coloring.
 */
package cn.belsavan.attendance.entity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockInRecord {

	private String id;
	private String billId;
	private String classesId;
	private String classesVersion;
	private String placeAddr;
	private String placeDesc;
	private String wifiName;
	private String time;
	private int idx;
	private int status;

	public String getId() {
		return id;
	}

	public String getBillId() {
		return billId;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public int getIdx() {
		return idx;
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

	public void setRecordShow(Activity context, TextView rulerView) {
		try {
			// A null or empty time leaves the view untouched, so any earlier text stays.
			if (!TextUtils.isEmpty(time))
				showState(context, rulerView, DateTime.fmtDateTime(DateTime.parseDate(time), "HH:mm"), status);
		} catch (Exception e) {
			// Any parse or format failure is rethrown unchecked, so a malformed time crashes the
			// caller.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Statuses 0 to 6 map to labels and any other value shows "[未知]".
	 */
	public static void showState(Context context, TextView tv, String time, int status) {
		String state;
		// Yellow stays in effect for statuses 2 and 3, which set only the label.
		int color = R.color.bg_yellow;
		switch (status) {
			case 0: {
				state = "[未打卡]";
				color = R.color.dark_text;
				break;
			}
			case 1: {
				state = "[正常]";
				color = R.color.bg_green;
				break;
			}
			case 2: {
				state = "[迟到]";
				break;
			}
			case 3: {
				state = "[早退]";
				break;
			}
			case 4: {
				state = "[缺勤]";
				color = R.color.bg_red;
				break;
			}
			case 5: {
				state = "[加班]";
				color = R.color.bg_blue;
				break;
			}
			case 6: {
				state = "[补卡]";
				color = R.color.bg_green;
				break;
			}
			default: {
				state = "[未知]";
				color = R.color.dark_text;
				break;
			}
		}

		// For example, time "09:05" with status 2 gives the text "09:05 [迟到]", paired with yellow
		// for the label.
		String signTime = time + " " + state;
		tv.setText(signTime);
		List textIndexWithColors = new ArrayList<>();
		textIndexWithColors.add(UiUtil.getTextIndexWithColor(signTime, state, color));
		UiUtil.setColorText(context, signTime, tv, textIndexWithColors);
	}

}
