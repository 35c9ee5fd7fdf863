/*
 * Screen that shows the reminder time stored as whole minutes under config key "remind_budget",
 * where -1 means no time set. setBudgetTime writes the value back and renders it as HH:MM.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.Config;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.Locale;

public class RemindSetActivity extends BaseActivity {
	TextView mBudgetTime;
	int mBudgetMin = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_remind_set;
	}

	@Override
	protected boolean initData() {
		return true;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		UiUtil.bindBack(this, R.id.back);

		TextView title = this.findViewById(R.id.title_text);
		title.setText(R.string.remind_set);

		mBudgetTime = findViewById(R.id.time_tv);
		// The stored string goes through Integer.parseInt, which throws NumberFormatException if
		// it is not an integer.
		setBudgetTime(Integer.parseInt(new Config.SharedConfig().getConfig("remind_budget", "-1")));
	}

	void setBudgetTime(int budgetMin) {
		mBudgetMin = budgetMin;
		new Config.SharedConfig().putConfig("remind_budget", String.valueOf(mBudgetMin));

		String time;
		if (mBudgetMin == -1) {
			time = "";
		} else {
			// Hours are not wrapped at 24: 90 gives 01:30, and 1500 gives 25:00.
			int hour = mBudgetMin / 60;
			int min = mBudgetMin % 60;
			time = String.format(Locale.getDefault(), "%02d:%02d", hour, min);
		}
		mBudgetTime.setText(time);
	}
}
