/*
 * Division picker: it lists the divisions passed in the "DivData" extra and returns the tapped one
 * to the caller as the "Div" extra with result code 1.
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
import cn.belsavan.mobileoffice_cn.entity.Division;
import cn.belsavan.mobileoffice_cn.ui.adapter.DivAdapter;

import java.io.Serializable;
import java.util.ArrayList;

//部门列表
public class DivActivity extends BaseActivity {
    private ListView mListView;
    private ArrayList<Division> mData = new ArrayList<>();

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        ArrayList<Division> data = (ArrayList<Division>) intent.getSerializableExtra("DivData");
        // A missing or empty list shows the div_hint toast and returns false before anything is
        // copied into mData.
        if(data == null || data.size() <= 0){
            Toast.makeText(this, R.string.div_hint, Toast.LENGTH_LONG).show();
            return false;
        }

        // The entries are copied into the field list, and the adapter built in initViews is backed
        // by that same list.
        mData.clear();
        mData.addAll(data);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView)findViewById(R.id.title_text)).setText(R.string.friend_div);
        mListView = findViewById(R.id.lv_address);
        DivAdapter adapter = new DivAdapter(mData, getBaseContext());
        adapter.setShowImg(true);
        mListView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The incoming intent is reused, so the original DivData extra is sent back along
                // with the chosen Div. The back button finishes without setting any result.
                Intent intent = getIntent();
                intent.putExtra("Div", (Serializable) mData.get(position));
                setResult(1, intent);
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
