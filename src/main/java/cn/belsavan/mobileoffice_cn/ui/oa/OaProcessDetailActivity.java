/*
 * Hosts the approval-flow view: a ViewPager holding a single OaProcessDetailFragment in Detailcase
 * state, under a title bar with a back button.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

/***
 * 流程详情
 *
 */
public class OaProcessDetailActivity extends FragmentActivity {


    private ViewPager mVp_process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-less window must be requested before setContentView, and initView must run
        // before initData because initData uses the pager that initView finds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.process_details_all_layout);
        initView();
        initData();
    }

    private void initView(){
        UiUtil.bindBack(this,R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.process));
        mVp_process = (ViewPager) findViewById( R.id.vp_process);
    }

    private void initData(){
        ArrayList<Fragment> fragments=new ArrayList<>();
        // The fragment reads the "detailcase" extra from this activity's intent, so callers must
        // put the step list there.
        fragments.add(new OaProcessDetailFragment().setmPageState(OaProcessDetailFragment.PageState.Detailcase));
        mVp_process.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
    }
}
