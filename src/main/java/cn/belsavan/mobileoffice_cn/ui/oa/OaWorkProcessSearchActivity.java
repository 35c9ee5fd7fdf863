/*
 * Collects search criteria for circulated OA work and opens the result page with them. The user
 * picks start and end dates with date pickers, types user, department and title text, and chooses
 * a state that sets bend to -1 for all, 0 for unfinished or 1 for finished. search packs these
 * values, along with the flag from the launching intent, into a string map for
 * OaWorkProcessActivity.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.HashMap;

public class OaWorkProcessSearchActivity extends BaseActivity {
    /*****
     * 跳转
     **********************************************************************************************************************/
    public static void gotoSearchPage(Activity act, int flag) {
        // Opens the page without expecting a result; the flag is passed unchanged to the result
        // page.
        Intent it = new Intent(act, OaWorkProcessSearchActivity.class);
        it.putExtra("flag", flag);
        act.startActivity(it);
    }

    /** 变量集合 */
    private int mFlag;
    private EditText mEt_user, mEt_dept, mEt_tit;
    private TextView date_start, date_end;
    /**
     * State filter sent as text: -1 means all, 0 unfinished and 1 finished; -1 matches the all
     * button that is checked at start.
     */
    private int bend = -1;
    private RadioGroup mRg_state;
    private RadioButton mRb_all;

    @Override
    protected int getLayoutId() {
        // Keeps the soft keyboard hidden when the page opens; this is set just before the layout
        // id is returned.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.activity_workprocess_search;
    }

    @Override
    protected boolean initData() {
        mFlag = getIntent().getIntExtra("flag", -1);

        // -1 is the default for a missing flag extra, so only an absent flag is rejected; any
        // other value is accepted.
        if (mFlag == -1) {
            initDataError(true);
            return false;
        }
        return true;
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.search);
        UiUtil.bindBack(mActivity, R.id.back);
        date_start = (TextView) findViewById(R.id.date_start);
        date_end = (TextView) findViewById(R.id.date_end);
        mEt_user = (EditText) findViewById(R.id.et_user);
        mEt_dept = (EditText) findViewById(R.id.et_dept);
        mEt_tit = (EditText) findViewById(R.id.et_tit);
        mRg_state = (RadioGroup) findViewById(R.id.rg_sreach);
        mRb_all = (RadioButton) findViewById(R.id.state_all);
    }

    @Override
    public void initListener() {
        date_start.setOnClickListener(this);
        date_end.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        mRg_state
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup,
                            int checkedId) {
                        // Ids not listed leave bend unchanged.
                        switch (checkedId) {
                        case R.id.state_all:
                            bend = -1;
                            break;
                        case R.id.state_undo:
                            bend = 0;
                            break;
                        case R.id.state_done:
                            bend = 1;
                            break;
                        default:
                            break;
                        }
                    }
                });
        // Checking the all button after the listener is attached starts the form with no state
        // filter.
        mRb_all.setChecked(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.date_start:
            AppUtil.ShowDatePickerDialog(mActivity, date_start);
            break;
        case R.id.date_end:
            AppUtil.ShowDatePickerDialog(mActivity, date_end);
            break;
        case R.id.search_btn:
            search();
            break;
        default:
            break;
        }
    }

    public void search() {
        HashMap<String, String> situation = new HashMap<String, String>();
        // The dates are read from each view's tag rather than from its displayed text.
        situation.put("dateStart", date_start.getTag().toString());
        situation.put("dateEnd", date_end.getTag().toString());
        situation.put("cur_user_name", mEt_user.getText().toString());
        situation.put("e_dept_name", mEt_dept.getText().toString());
        situation.put("title", mEt_tit.getText().toString());
        // bend is sent as decimal text, so -1 becomes "-1"; empty text fields are sent as empty
        // strings.
        situation.put("bend", bend + "");
        OaWorkProcessActivity.gotoSearchResultPage(mActivity, situation, mFlag);
    }
}
