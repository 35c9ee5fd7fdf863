/*
 * Activity that binds the back button, sets the reminder title and shows a ViewPager holding a
 * single RemindActivity page through MyFragmentPagerAdapter.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class RemindArrayActivity extends FragmentActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindarray);
		UiUtil.bindBack(this, R.id.back);
		initView();
	}

	private void initView(){
		TextView title =findViewById(R.id.title_text);
		title.setText(R.string.remind);

		// The list passed to the pager adapter has one element, so the pager holds exactly one
		// page.
		List<Fragment> fragments = new ArrayList<>();
		RemindActivity first = new RemindActivity();
		fragments.add(first);

		ViewPager rlReamind = (ViewPager) findViewById(R.id.ll_remind);
		rlReamind.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
	}
}
