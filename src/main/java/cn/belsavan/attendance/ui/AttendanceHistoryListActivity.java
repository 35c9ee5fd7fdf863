/*
 * Lists a set of ClockInHistory records as a vertical stack of rows under a given title.
 * gotoThisPage packs the list and the title into a Bundle under the "data" extra. initData unpacks
 * them and fails through initDataError(true) if either one is missing. initViews then calls
 * initReport, which inflates one row per record through addProcessLayout. setBackGroundForLayout
 * picks each row's background drawable from its position in the stack.
 */
package cn.belsavan.attendance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.attendance.entity.ClockInHistory;
import cn.belsavan.attendance.entity.ClockInRecord;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人报表，签到列表
 */
public class AttendanceHistoryListActivity extends BaseActivity {

    /**
     * Log tag used when a row fails to build.
     */
    private static final String TAG = "AttendanceHistoryListActivity";
    private String mTitle; //页面标题

    private List<ClockInHistory> mData = new ArrayList<>();
    private LinearLayout mLay_report;

    public static void gotoThisPage(Activity gActivity, List<ClockInHistory> mHistories, String title) {
        Intent intent = new Intent(gActivity, AttendanceHistoryListActivity.class);
        Bundle bundle = new Bundle();
        // A null list becomes an empty one, because initData rejects a null list; the page still
        // opens and simply shows no rows.
        if (mHistories == null) {
            mHistories = new ArrayList<>();
        }
        // The cast needs a List that is also Serializable, as ArrayList is; any other List
        // implementation throws ClassCastException here.
        bundle.putSerializable("histories", (Serializable) mHistories);
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        gActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_history;
    }

    @Override
    protected boolean initData() {
        Intent gIntent = getIntent();
        if (gIntent == null) {
            initDataError(true);
            return false;
        }
        Bundle mBundle = gIntent.getBundleExtra("data");
        if (mBundle == null) {
            initDataError(true);
            return false;
        }
        // Unchecked cast back from the Serializable that gotoThisPage stored.
        mData = (List<ClockInHistory>) mBundle.getSerializable("histories");
        mTitle = mBundle.getString("title");
        // A missing title fails the page just as a missing list does, while an empty list passes.
        if (mData == null || mTitle == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mTitle);
        mLay_report = (LinearLayout) findViewById(R.id.lay_report);
        initReport();
    }


    /**
     * 初始化报表
     */
    private void initReport() {
        mLay_report.removeAllViews();
        // An empty list has nothing to draw, and the container has already been cleared above.
        if (mData == null || mData.isEmpty()) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean first, last;
        for (int i = 0; i < mData.size(); i++) {
            // The first and last flags drive the background choice; a single record is both first
            // and last.
            first = i == 0;
            last = i == mData.size() - 1;
            addProcessLayout(layoutInflater, mData.get(i), first, last);
        }
    }


    /**
     * 添加一条打卡记录布局
     */
    private void addProcessLayout(LayoutInflater layoutInflater, ClockInHistory report, boolean isFirst, boolean isLast) {
        try {
            LinearLayout mViewLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_attendance_history, mLay_report, false);
            TextView tv_clock_in_time = (TextView) mViewLayout.findViewById(R.id.tv_clock_in_time);
            TextView tv_clock_in_class = (TextView) mViewLayout.findViewById(R.id.tv_clock_in_class);
            TextView tv_clockin_time_hint = (TextView) mViewLayout.findViewById(R.id.tv_clockin_time_hint);
            TextView tv_clock_in_dktime = (TextView) mViewLayout.findViewById(R.id.tv_clock_in_dktime);
            TextView tv_clock_in_status = (TextView) mViewLayout.findViewById(R.id.tv_clock_in_status);
            TextView tv_clock_in_location = (TextView) mViewLayout.findViewById(R.id.tv_clock_in_location);
            TextView tv_clock_in_wifi = (TextView) mViewLayout.findViewById(R.id.tv_clock_in_wifi);
            Date mDate;
            if (TextUtils.isEmpty(report.getTime())) {
                tv_clock_in_time.setText("");
            } else {
                // Parses the full timestamp and keeps only its yyyy-MM-dd part for the date
                // column.
                mDate = DateUtils.string2Date(report.getTime(), "yyyy-MM-dd HH:mm:ss");
                String date = DateUtils.data2String(mDate, "yyyy-MM-dd");
                tv_clock_in_time.setText(date);
            }

            // Index parity picks the label: dkIdx 0 gives (0+1)%2 = 1 and shows "上班", while dkIdx
            // 1 gives 0 and shows "下班". A negative index never yields 1, so it always shows "下班".
            tv_clock_in_class.setText((report.getDkIdx() + 1) % 2 == 1 ? "上班" : "下班");
            tv_clock_in_dktime.setText(TextUtils.isEmpty(report.getDkTime()) ? "" : report.getDkTime());
            ClockInRecord.showState(mActivity, tv_clock_in_status, "", report.getDkStatus());
            String hintWord;
            // Status 0 takes the attendance_his_time hint, and any other status takes
            // attendance_his_dktime.
            if (report.getDkStatus() == 0) {
                hintWord = getString(R.string.attendance_his_time);
            } else {
                hintWord = getString(R.string.attendance_his_dktime);
            }
            tv_clockin_time_hint.setText(hintWord);
            tv_clock_in_location.setText(TextUtils.isEmpty(report.getPlaceDesc()) ? "" : report.getPlaceDesc());
            tv_clock_in_wifi.setText(TextUtils.isEmpty(report.getWifiName()) ? "" : report.getWifiName());

            setBackGroundForLayout(mViewLayout, isFirst, isLast);
            mLay_report.addView(mViewLayout);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * 给布局设置背景，
     */
    private void setBackGroundForLayout(View view, boolean isFirst, boolean isLast) {
        // Each of the four positions gets its own drawable: a lone row, the top row, the bottom
        // row and a middle row. The lone-row check must come first, because a lone row is also
        // both first and last.
        if (isFirst && isLast) {
            view.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
        } else if (isFirst) {
            view.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
        } else if (isLast) {
            view.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
        } else {
            view.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
        }
    }
}
