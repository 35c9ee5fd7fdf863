/*
 * Shows the remind screen inside a titled activity, hosting a single RemindActivity fragment in a
 * ViewPager through MyFragmentPagerAdapter.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.RemindActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

public class OaJSTXActivity extends FragmentActivity  {

	private ViewPager mVp_process;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.process_details_all_layout);

		// initView must run first because initData sets the adapter on mVp_process, which initView
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		UiUtil.bindBack(this, R.id.back);
		UiUtil.setTextView(this, R.id.title_text, getString(R.string.remind));
		mVp_process = (ViewPager) findViewById(R.id.vp_process);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		ArrayList<Fragment> mList = new ArrayList<Fragment>();
		// The pager holds only this one page, so there is nothing to swipe to.
		mList.add(new RemindActivity());
		mVp_process.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mList));
	}

}
