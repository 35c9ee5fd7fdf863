/*
 * Shows the shift rules of one AttendanceGroup. gotoThisPage serializes the group under the key
 * "group" inside a Bundle stored as the "data" extra, and initData reads it back with the same
 * keys. If the intent, bundle or group is missing, initData calls initDataError(true) and returns
 * false. getData fills mLay_class_detail with one inflated row per AttendanceClass, showing its
 * name, its clock-in time ranges and eight rule texts.
 */
package cn.belsavan.attendance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.attendance.entity.AttendanceClass;
import cn.belsavan.attendance.entity.AttendanceGroup;
import cn.belsavan.attendance.entity.ClockInTime;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.List;

public class AttendanceGroupActivity extends BaseActivity {

    private LinearLayout mLay_class_detail;
    private AttendanceGroup mGroup;


    /**
     * @param gActivity 上一个页面
     * @param group     考勤组
     */
    public static void gotoThisPage(Activity gActivity, AttendanceGroup group) {
        Intent intent = new Intent(gActivity, AttendanceGroupActivity.class);
        Bundle bundle = new Bundle();
        // The keys "group" and "data" must match those that initData reads back.
        bundle.putSerializable("group", group);
        intent.putExtra("data", bundle);
        gActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attend_group_detail;
    }

    @Override
    protected boolean initData() {
        Intent gIntent = getIntent();
        if (gIntent == null) {
            initDataError(true);
            return false;
        }
        Bundle gBundle = gIntent.getBundleExtra("data");
        if (gBundle == null) {
            initDataError(true);
            return false;
        }
        // The cast relies on the sender having stored an AttendanceGroup under this key, as
        // gotoThisPage does.
        mGroup = (AttendanceGroup) gBundle.getSerializable("group");
        if (mGroup == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.attendance_detail));

        mLay_class_detail = (LinearLayout) findViewById(R.id.lay_class_detail);

    }

    @Override
    public void getData() {
        List<AttendanceClass> data = mGroup.getClassesRules();
        // Clearing first means a repeated call replaces the rows instead of stacking duplicates.
        mLay_class_detail.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        AttendanceClass tmpClass;
        TextView tv_class_name;
        TextView tv_clock_in_times;
        TextView tv_sbtq;
        TextView tv_sbwd;
        TextView tv_wdqq;
        TextView tv_xbyc;
        TextView tv_xbtq;
        TextView tv_xbqq;
        TextView tv_xbjb;
        TextView tv_yxjb;
        for (int i = 0; i < data.size(); i++) {
            tmpClass = data.get(i);
            // Inflated with attachToRoot false so the parent's layout params apply; the row is
            // added explicitly at the end of the loop.
            View view = layoutInflater.inflate(R.layout.item_attend_class_detail, mLay_class_detail, false);
            tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
            tv_clock_in_times = (TextView) view.findViewById(R.id.tv_clock_in_times);
            tv_sbtq = (TextView) view.findViewById(R.id.tv_sbtq);
            tv_sbwd = (TextView) view.findViewById(R.id.tv_sbwd);
            tv_wdqq = (TextView) view.findViewById(R.id.tv_wdqq);
            tv_xbyc = (TextView) view.findViewById(R.id.tv_xbyc);
            tv_xbtq = (TextView) view.findViewById(R.id.tv_xbtq);
            tv_xbqq = (TextView) view.findViewById(R.id.tv_xbqq);
            tv_xbjb = (TextView) view.findViewById(R.id.tv_xbjb);
            tv_yxjb = (TextView) view.findViewById(R.id.tv_yxjb);

            tv_class_name.setText("班次:" + tmpClass.getName());

            StringBuilder sb = new StringBuilder();
            ClockInTime timeObj;
            // Builds one range per line from the ordered time entries. A name containing "上班"
            // appends its time, and a name containing "下班" appends " - " and its time, followed by
            // a newline unless it is the last entry. For example, the entries 上班 09:00, 下班 12:00,
            // 上班 13:00 and 下班 18:00 give "09:00 - 12:00\n13:00 - 18:00".
            for (int j = 0; j < tmpClass.getTimeObj().size(); j++) {
                timeObj = tmpClass.getTimeObj().get(j);
                if (timeObj.getTime_name().contains("上班")) {
                    sb.append(timeObj.getShowTime());
                }
                if (timeObj.getTime_name().contains("下班")) {
                    sb.append(" - ").append(timeObj.getShowTime());
                    if (j + 1 < tmpClass.getTimeObj().size()) {
                        sb.append("\n");
                    }
                }
            }
            tv_clock_in_times.setText(sb.toString());
            // The remaining eight texts are copied as they are from the class's rule getters, one
            // per TextView.
            tv_sbtq.setText(tmpClass.getSbtq());
            tv_sbwd.setText(tmpClass.getSbwd());
            tv_wdqq.setText(tmpClass.getSbqq());
            tv_xbyc.setText(tmpClass.getXbyc());
            tv_xbtq.setText(tmpClass.getXbtq());
            tv_xbqq.setText(tmpClass.getXbqq());
            tv_xbjb.setText(tmpClass.getXbjb());
            tv_yxjb.setText(tmpClass.getXbyxjb());
            mLay_class_detail.addView(view);
        }


    }

}
