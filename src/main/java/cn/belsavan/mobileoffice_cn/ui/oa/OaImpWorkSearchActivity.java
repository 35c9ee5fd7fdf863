/*
 * Collects search criteria for important work (a start and end date, a title and a "zh" value) and
 * hands them back to the screen that started it as a result. Tapping either date field opens a
 * date picker bound to that field. The search button packs the four values into a HashMap extra
 * named "params", sets RESULT_OK and closes the screen.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.HashMap;

/**
 * <pre>
 *     desc   : 重要工作查询页面
 * </pre>
 */

public class OaImpWorkSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The date views keep their query value in the view tag, which search() reads, rather than in
     * their displayed text.
     */
    private TextView mDate_start, mDate_end;
    private EditText mWork_title, mWork_zh;
    private Button mSearch_btn;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.search));
        mDate_start = (TextView) findViewById(R.id.date_start);
        mDate_end = (TextView) findViewById(R.id.date_end);
        mWork_title = (EditText) findViewById(R.id.work_title);
        mWork_zh = (EditText) findViewById(R.id.work_zh);
        mSearch_btn = (Button) findViewById(R.id.search_btn);
    }

    @Override
    public void initListener() {
        mDate_start.setOnClickListener(this);
        mDate_end.setOnClickListener(this);
        mSearch_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two date fields and the search button are registered in
        // initListener, so clicks with any other id do nothing here.
        switch (v.getId()) {
            case R.id.date_start: {
                AppUtil.ShowDatePickerDialog(this, mDate_start);
                break;
            }
            case R.id.date_end: {
                AppUtil.ShowDatePickerDialog(this, mDate_end);
                break;
            }
            case R.id.search_btn: {
                search();
                break;
            }
        }
    }

    /**
     * Builds the result map, with keys bdate, edate, title and zh, that the caller forwards
     * unchanged to its list fragments; empty text fields go in as empty strings rather than being
     * left out.
     */
    private void search() {
        Intent intent = new Intent();
        HashMap<String, String> params = new HashMap<>();
        // Both date values come from each view's tag via toString(), not from the text shown to
        // the user.
        params.put("bdate", mDate_start.getTag().toString());
        params.put("edate", mDate_end.getTag().toString());
        params.put("title", mWork_title.getText().toString());
        params.put("zh", mWork_zh.getText().toString());
        intent.putExtra("params", params);
        setResult(RESULT_OK, intent);
        // Finishing right after setResult sends the map back through the caller's
        // onActivityResult.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_important_work_search;
    }

    @Override
    protected boolean initData() {
        return true;
    }
}
