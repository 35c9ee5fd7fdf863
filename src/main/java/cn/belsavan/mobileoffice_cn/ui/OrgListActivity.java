/*
 * Shows a list of organisations passed in by the caller under the "OrgData" extra and returns the
 * one the user taps. initData copies the extra into mData before initViews binds it to the
 * adapter. The click handler puts the chosen item back into the launching intent and finishes with
 * result code 0x01, while Back finishes without setting a result.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entitywoa.OrgData;
import cn.belsavan.mobileoffice_cn.ui.adapter.OrgListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgListActivity extends BaseActivity {
    /**
     * The extra is copied into this list so the adapter always reads this same instance.
     */
    private ArrayList<OrgData> mData = new ArrayList<>();
    private ListView mListView;

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        ArrayList<OrgData> tmp = (ArrayList<OrgData>) intent.getSerializableExtra("OrgData");
        // A missing or empty list shows a hint and closes the screen.
        if (tmp != null && tmp.size() > 0) {
            mData.clear();
            mData.addAll(tmp);
            return true;
        } else {
            Toast.makeText(this, R.string.oa_org_hint, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(R.string.oa_org_title);
        mListView = (ListView) findViewById(R.id.lv_address);
        OrgListAdapter adapter = new OrgListAdapter(mData, getBaseContext());
        adapter.setShowImg(true);
        mListView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = getIntent();
                // Reuses the incoming intent, so the "OrgData" extra changes from the whole list
                // to the single chosen entry.
                intent.putExtra("OrgData", (Serializable) mData.get(i));
                setResult(0x01, intent);
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }
}
