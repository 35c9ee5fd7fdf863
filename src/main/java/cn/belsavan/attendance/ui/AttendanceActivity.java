/*
 * Hosts the attendance screen as a two-page ViewPager, clock-in first and statistics second, with
 * two tab TextViews below it. onCreate leaves at once when the attendance flag is off; otherwise
 * it binds the views, builds the pages and then wires the listeners. A page change from either a
 * swipe or a tab tap ends in onPageSelected, which hides the keyboard and restyles the tabs
 * through setBgImg.
 */
package cn.belsavan.attendance.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

public class AttendanceActivity extends FragmentActivity {

    private ViewPager mVp_attendance;
    private TextView mTv_clockin;
    private TextView mTv_statistics;
    /**
     * Filled once in initData and handed to the pager adapter; list position equals page index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.attendance));
        // When attendance is off, a toast is shown and the activity finishes; the return keeps
        // initView and the later steps from running on a closing screen.
        if (!FlagHelper.hasAttendance()) {//关闭考勤
            Toast.makeText(this, R.string.attendance_closed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Order matters: initData uses the views found by initView, and initListen attaches to the
        // pager after initData has given it an adapter.
        initView();
        initData();
        initListen();
    }


    private void initView() {
        mVp_attendance = (ViewPager) findViewById(R.id.vp_attendance);
        mTv_clockin = (TextView) findViewById(R.id.tv_clockin);
        mTv_statistics = (TextView) findViewById(R.id.tv_statistics);
        // The tab bar stays hidden until initData has labelled the tabs and shows it again.
        findViewById(R.id.ll_attendance).setVisibility(View.GONE);
    }


    private void initData() {
        mTv_clockin.setText(R.string.attendance_clockin);
        mTv_statistics.setText(R.string.attendance_statiustics);
        findViewById(R.id.ll_attendance).setVisibility(View.VISIBLE);
        // Insertion order fixes the page indices: 0 is clock-in and 1 is statistics, matching the
        // tab clicks and the cases in setBgImg.
        mFragments.add(new ClockInFragment());
        mFragments.add(new AttendanceStatisticsFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mVp_attendance.setAdapter(adapter);
        // A limit of 3 is more than the two pages, so neither fragment is torn down when the user
        // switches pages.
        mVp_attendance.setOffscreenPageLimit(3);
        // Marks the clock-in tab as selected to match the pager's starting page 0.
        setBgImg(0);
    }

    private void initListen() {
        mVp_attendance.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                KeyBoard.hideSystemKeyBoard(AttendanceActivity.this, mVp_attendance);
                setBgImg(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTv_clockin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No restyling is needed here, because setCurrentItem fires onPageSelected when
                // the page changes, and that calls setBgImg.
                mVp_attendance.setCurrentItem(0);
            }
        });
        mTv_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVp_attendance.setCurrentItem(1);
            }
        });
    }

    /**
     * 设置底部选中后的背景
     *
     * @param currentItem 当前选中项
     */
    private void setBgImg(int currentItem) {
        // Both tabs are reset to the unselected icon and color first, then only the current one is
        // highlighted; any index other than 0 or 1 leaves both unselected.
        setBgDrawable(mTv_clockin, R.mipmap.attendance_clockin_ico02, R.color.bottom_menu_noselect);
        setBgDrawable(mTv_statistics, R.mipmap.attendance_statistics_ico02, R.color.bottom_menu_noselect);

        switch (currentItem) {
            case 0:
                setBgDrawable(mTv_clockin, R.mipmap.attendance_clockin_ico, R.color.bottom_menu_select);
                break;
            case 1:
                setBgDrawable(mTv_statistics, R.mipmap.attendance_statistics_ico, R.color.bottom_menu_select);
                break;
        }
    }


    private void setBgDrawable(TextView textView, @DrawableRes int drawRes, @ColorRes int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(this, drawRes);
        // Bounds must be set because setCompoundDrawables draws with them; the icon becomes a
        // square with dip24 on each side.
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dip24), (int) getResources().getDimension(R.dimen.dip24));
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setTextColor(getColor(colorRes));
    }
}
