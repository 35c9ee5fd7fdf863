/*
 * Collects search criteria for network calls and returns them to the calling screen as the
 * "params" extra, a HashMap keyed bdate, edate, uname, content and slave. These are the same keys
 * OaNetCallListFragment.searchByParams reads. The date views open a date picker when tapped, the
 * search button builds the map, and the activity finishes with RESULT_OK.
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

public class OaNetCallSearchActivity extends BaseActivity
{

    private TextView mDate_start;
    private TextView mDate_end;
    private EditText mEt_sendcallperson;
    private EditText mEt_callcontent;
    private EditText mEt_callfile;
    private Button mSearch_btn;

    

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_netcallsearch;
    }

    @Override
    protected boolean initData()
    {

        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
    	
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.search));
        mDate_start = (TextView) findViewById(R.id.date_start);
        mDate_end = (TextView) findViewById(R.id.date_end);
        mEt_sendcallperson = (EditText) findViewById(R.id.et_sendcallperson);
        mEt_callcontent = (EditText) findViewById(R.id.et_callcontent);
        mEt_callfile = (EditText) findViewById(R.id.et_callfile);
        
        mSearch_btn = (Button) findViewById(R.id.search_btn);
    }

    /**
     * The activity itself is the click listener for all three views, and onClick dispatches by
     * view id.
     */
    @Override
    public void initListener()
    {
        mDate_start.setOnClickListener(this);
        mDate_end.setOnClickListener(this);
        mSearch_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.date_start:
            AppUtil.ShowDatePickerDialog(this, mDate_start);
            break;
        case R.id.date_end:
            AppUtil.ShowDatePickerDialog(this, mDate_end);
            break;
        case R.id.search_btn:
            search();
            break;
        }
    }

    private void search()
    {
        Intent intent = new Intent();
        HashMap<String, String> params = new HashMap<String, String>();
        // The dates are taken from each view's tag, not its displayed text, so they depend on what
        // the date picker stored there.
        params.put("bdate", mDate_start.getTag().toString());
        params.put("edate", mDate_end.getTag().toString());
        // Text fields are passed even when empty. The receiver skips empty values, so blank fields
        // do not filter.
        params.put("uname", mEt_sendcallperson.getText().toString());
        params.put("content", mEt_callcontent.getText().toString());
        params.put("slave", mEt_callfile.getText().toString());
        intent.putExtra("params", params);
        // The result is set before finish so the caller receives it along with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

}
