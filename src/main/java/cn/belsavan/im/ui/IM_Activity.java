/*
 * Hosts the chat screen, which is a ViewPager holding a single IM_ListActivity; that class is
 * added to a Fragment list, so it is a fragment despite its name. From onStart until onDestroy the
 * activity keeps IM_Static.CHAT_TOP true, so other code can read that flag to tell the chat screen
 * exists. The flag stays true after onStop.
 */
package cn.belsavan.im.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.im.entity.IM_Static;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

/**
 * 即时通讯 主界面
 */
public class IM_Activity extends FragmentActivity {

    public static String CHAT_ID = "";

    private ViewPager mVp_process;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView, because Android rejects window
        // features that are requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.process_details_all_layout);
        initView();
        initData();
    }

    private void initView() {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.im_chat));

        mVp_process = (ViewPager) findViewById(R.id.vp_process);
    }

    private void initData() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new IM_ListActivity());
        mVp_process.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onStart() {
        IM_Static.CHAT_TOP = true;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        IM_Static.CHAT_TOP = false;
        super.onDestroy();
    }
}
