/*
 * Hosts the chat list in a title-less screen: onCreate sets the layout, binds the back button and
 * title, then installs a pager adapter holding a single list fragment.
 */
package cn.belsavan.server_im.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

public class IM_Activity extends FragmentActivity {

    private ViewPager mVp_process;//ViewPager
    /**
     * Public mutable static; it starts empty and keeps its value across instances of this activity
     * for the life of the process.
     */
    public static String CHAT_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.process_details_all_layout);
        // initView must come before initData, which uses the pager that initView finds.
        initView();
        initData();
    }

    /**
     * 查找控件
     */
    private void initView() {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.im_chat));
        mVp_process = (ViewPager) findViewById(R.id.vp_process);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        IM_ListActivity im_officeNewFragment = new IM_ListActivity();
        fragments.add(im_officeNewFragment);
        MyFragmentPagerAdapter myViewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mVp_process.setAdapter(myViewPagerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
