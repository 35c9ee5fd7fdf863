package cn.belsavan.mobileoffice_cn.ui.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.view.ConflictDealViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 接到通知
 */
public class OaNetCallActivity extends BaseActivity implements View.OnClickListener {
    private TextView mWaitTV; //未读公共部件
    private TextView mRemindTV; //已出来公共部件
    private View mWaitLine;//下划线
    private View mRemindLine; //下划线
    private ConflictDealViewPager mPager; //滑动视图

    /**
     * Order matters: index 0 is unread and index 1 is read. This matches the vpListener indices
     * and the "flag" values.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    OaNetCallListFragment mUnRead;
    OaNetCallListFragment mRead;

    public static final int REQUEST_DETAIL = 2; //请求详情

    @Override
    protected int getLayoutId() {
        return R.layout.activity_netcall;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.netcall)); //标题
        ImageView set = (ImageView) findViewById(R.id.set); //查询按钮
        set.setClickable(true);
        set.setVisibility(View.VISIBLE);
        set.setImageResource(R.mipmap.tit_search);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OaNetCallActivity.this, OaNetCallSearchActivity.class), REQUEST_SEARCH);
            }
        });

        mWaitTV = (TextView) findViewById(R.id.tv_label_one);
        mWaitTV.setText(R.string.unreadmsg_unread);
        mRemindTV = (TextView) findViewById(R.id.tv_label_two);
        mRemindTV.setText(R.string.unreadmsg_read);
        mWaitLine = findViewById(R.id.line_label_one);
        mRemindLine = findViewById(R.id.line_label_two);

        LinearLayout ll_one = (LinearLayout) findViewById(R.id.ll_label_one);
        LinearLayout ll_two = (LinearLayout) findViewById(R.id.ll_label_two);
        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        mPager = (ConflictDealViewPager) findViewById(R.id.pager);
        pagerWork();
    }


    /*基本数据工作*/
    private void pagerWork() {
        //初始化每一个Fragmnet
        mUnRead = new OaNetCallListFragment();
        Bundle data = new Bundle(); //参数到数据
        // Same meaning as the "flag" extra on the detail page: 0 unread, 1 read.
        data.putInt("flag", 0); //0 未阅
        mUnRead.setArguments(data);
        mFragmentList.add(mUnRead);
        mRead = new OaNetCallListFragment();
        data = new Bundle(); //参数到数据
        data.putInt("flag", 1); //1已阅
        mRead.setArguments(data);
        mFragmentList.add(mRead);

        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(mAdapter); //给ViewPager设置适配器
        // With only two pages, both fragments stay alive. onActivityResult calls methods on both
        // of them.
        mPager.setOffscreenPageLimit(2); //限制页面左右保存的页面数
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { //页面变化时的监听器
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) { //页面变化时调用viewPagerListener方法
                vpListener(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager already starts at item 0, so this does not fire onPageSelected. vpListener(0)
        // is called directly so the first tab gets highlighted.
        mPager.setCurrentItem(0);
        vpListener(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_label_one:
                vpListener(0); //调用方法处理点击微 未阅 处理事件
                break;
            case R.id.ll_label_two:
                vpListener(1); //调用方法处理点击微 已阅 处理事件
                break;
            default:
                // Only the two tab layouts use this listener. The search icon has its own
                // listener.
                Toast.makeText(OaNetCallActivity.this, R.string.unreadmsg_page_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Clears both tabs first, then highlights one. Calling it from onPageSelected with the current
     * index does not trigger onPageSelected again.
     */
    private void vpListener(int index) {
        resetTextView();
        switch (index) {
            case 0:
                mPager.setCurrentItem(0);
                mWaitTV.setTextColor(getResources().getColor(R.color.main_title));
                UiUtil.setViewBg(mWaitLine, R.color.bg_blue);
                break;
            case 1:
                mPager.setCurrentItem(1);
                mRemindTV.setTextColor(getResources().getColor(R.color.main_title));
                UiUtil.setViewBg(mRemindLine, R.color.bg_blue);
                break;
            default:
                Toast.makeText(OaNetCallActivity.this, R.string.unkown_err, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    private void resetTextView() { //重置页面
        mWaitTV.setTextColor(getResources().getColor(R.color.dark_text));
        UiUtil.setViewBg(mWaitLine, R.color.bg_gray);
        mRemindTV.setTextColor(getResources().getColor(R.color.dark_text));
        UiUtil.setViewBg(mRemindLine, R.color.bg_gray);
    }


    /**
     * Must differ from REQUEST_DETAIL (2), because onActivityResult tells the results apart by
     * code.
     */
    private static final int REQUEST_SEARCH = 1; //查询页面请求

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DETAIL:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The item's read state may have changed, so both lists reload.
                mUnRead.getData();
                mRead.getData();
                break;
            case REQUEST_SEARCH:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Expects data with a "params" map whenever the result is RESULT_OK. The same
                // filter is applied to both lists.
                HashMap<String, String> params = (HashMap<String, String>) data.getSerializableExtra("params");
                mUnRead.searchByParams(params);
                mRead.searchByParams(params);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
