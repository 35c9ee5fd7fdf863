/*
 * Shows a finished document's details as two swipeable pages: the handling details first, then the
 * process track. Each page is an OaHistoryProcessDetailFragment, and two label tabs sit above the
 * ViewPager. The order in onCreate matters: the views are looked up first, then the adapter is
 * built on the ViewPager, then the listeners are attached. Tapping a tab only changes the
 * ViewPager's page. The page-change listener then calls setCurrentPosition, so the tab highlight
 * always follows the page shown.
 */
package cn.belsavan.mobileoffice_cn.ui.oahistory;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.AnimationsUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

/**
 * 同步办公模块已办件详情
 */
public class OaHistoryProcessDetailActivity extends FragmentActivity {

	/**
	 * Each label has an underline view: page 0 (details) uses mTv_detailcase and mLine_detailcase,
	 * page 1 (track) uses mTv_processtrack and mLine_processtrack. setCurrentPosition restyles
	 * both pairs at once.
	 */
	private TextView mTv_detailcase;
	private TextView mTv_processtrack;
	private View mLine_detailcase;
	private View mLine_processtrack;
	private ViewPager mVp_process;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//窗口设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.process_details_layout);

		//初始化view
		initView();

		//初始化数据
		initData();

		//初始化监听
		initListen();


	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.process);
		mTv_detailcase = (TextView) findViewById(R.id.tv_label_one);
		mTv_processtrack = (TextView) findViewById(R.id.tv_label_two);

		mTv_detailcase.setText(R.string.detailcase);
		mTv_processtrack.setText(R.string.find_process);

		mLine_detailcase = findViewById(R.id.line_label_one);
		mLine_processtrack = findViewById(R.id.line_label_two);

		mVp_process = (ViewPager) findViewById(R.id.vp_process);
	}


	private void initData() {
		ArrayList<Fragment> list = new ArrayList<>();
		// List order sets the page positions: index 0 shows details and index 1 shows the track,
		// matching the 0 and 1 used by the tab clicks and setCurrentPosition. setmPageState
		// returns the fragment itself, so it can be created and configured in one expression.
		list.add(new OaHistoryProcessDetailFragment().setmPageState(OaHistoryProcessDetailFragment.PageState.Detailcase));
		list.add(new OaHistoryProcessDetailFragment().setmPageState(OaHistoryProcessDetailFragment.PageState.ProcessTrack));

		mVp_process.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list));

		//位置设置
		setCurrentPosition(0);

	}

	private void initListen() {
		UiUtil.bindBack(this, R.id.back);
		mTv_detailcase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only moves the pager; the tab restyling happens in onPageSelected.
				mVp_process.setCurrentItem(0);
			}
		});

		mTv_processtrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVp_process.setCurrentItem(1);
			}
		});

		mVp_process.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setCurrentPosition(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setCurrentPosition(int position) {
		// Position 0 enlarges and colours the details tab and shows its underline. Any other value
		// does the same for the track tab. Background resource 0 removes the other underline.
		if (position==0) {
			AnimationsUtils.setBigAnim(mTv_detailcase);
			mTv_detailcase.setTextColor(getResources().getColor(R.color.main_title));
			mLine_detailcase.setBackgroundResource(R.color.main_title);

			AnimationsUtils.setSmallAnim(mTv_processtrack);
			mTv_processtrack.setTextColor(getResources().getColor(R.color.black_text));
			mLine_processtrack.setBackgroundResource(0);

		}else {
			AnimationsUtils.setBigAnim(mTv_processtrack);
			mTv_processtrack.setTextColor(getResources().getColor(R.color.main_title));
			mLine_processtrack.setBackgroundResource(R.color.main_title);

			AnimationsUtils.setSmallAnim(mTv_detailcase);
			mTv_detailcase.setTextColor(getResources().getColor(R.color.black_text));
			mLine_detailcase.setBackgroundResource(0);
		}
	}
}
