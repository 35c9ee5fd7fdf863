/*
 * Help viewer that pages through image resources, one ExplainPicFragment per image, with a row of
 * dots under the pager. Callers start it through gotoExplainPage, using one of the static
 * resource-array getters. initData reads the array back, initViews builds the pager and the dots,
 * and initListener selects page 0. Back must be pressed twice within two seconds to leave.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**图片说明Activity*/
public class ExplainActivity extends BaseActivity {
    private List<Fragment>  mFragmentList           = new ArrayList<>();    // 滑动的Fragment
    private ViewPager       mPager;                                         // 滑动控件
    private List<LinearLayout> mLinearList          = new ArrayList<>();    // 切换时下面显示的点点
    /**
     * Both lists are built from this array in the same order, so index n of each refers to image
     * n.
     */
    private int[] mResArr;                                                  // 图片资源数组

    /** 外部使用该Activity的时候，必须调用该方法进行传参 */
    public static void gotoExplainPage(Activity activity, int[] resArr)
    {
        // The array travels in a nested Bundle under "params", the only place initData looks.
        Intent intent = new Intent(activity, ExplainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putIntArray("resArr", resArr);
        intent.putExtra("params", bundle);
        activity.startActivity(intent);
    }

    /** 获取传送文件帮助说明图片资源 **/
    public static int[] getTransFileHelpRes() {
        return new int[]{
                R.mipmap.explain_transfile01, R.mipmap.explain_transfile02
        };
    }

    /** 获取全部帮助说明图片资源 **/
    public static int[] getAllHelpRes() {
        return new int[]{R.mipmap.explain_desk, R.mipmap.explain_oa_edit, R.mipmap.explain_oa_process,
                R.mipmap.explain_transfile01, R.mipmap.explain_transfile02};
    }

    /** 获取wps操作系列图片资源 **/
    public static int[] getWpsSerialRes() {
    return new int[] {
            R.mipmap.explain_wps_step1, R.mipmap.explain_wps_step2, R.mipmap.explain_wps_step3
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_explain;
    }

    @Override
    protected boolean initData() {
        Bundle bundle = getIntent().getBundleExtra("params");
        // Without the params bundle or its resArr, the page reports an init error and returns
        // false before any fragment is built.
        if(bundle == null) {
            initDataError(true);
            return false;
        }

        mResArr = bundle.getIntArray("resArr");
        if(mResArr == null) {
            initDataError(true);
            return false;
        }

        mFragmentList.clear();

        for(int picRes: mResArr) {
            mFragmentList.add(ExplainPicFragment.getPicFgObj(picRes));
        }

        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mPager = findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(adapter);
        // A limit of 2 keeps pages up to two away alive, so with the five images of getAllHelpRes
        // all five stay loaded while page 2 is shown.
        mPager.setOffscreenPageLimit(2);

        LinearLayout layout_all = findViewById(R.id.lay_point);
        layout_all.removeAllViewsInLayout();
        mLinearList.clear();

        LayoutInflater inflater = LayoutInflater.from(mActivity);

        LinearLayout llytItem;
        for(int i = 0; i < mResArr.length; i++) {
            // One dot per image. The row is emptied first so the dot count matches the array
            // length.
            llytItem = (LinearLayout)inflater.inflate(R.layout.item_explain_point, layout_all, false).findViewById(R.id.lay_point);
            mLinearList.add(llytItem);
            layout_all.addView(llytItem);
        }
    }

    @Override
    public void initListener() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                vpListener(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });

        mPager.setCurrentItem(0);
        vpListener(0);
    }

    private void vpListener(int position) {
        // The index must exist in both lists. Every dot is greyed, then the chosen dot turns
        // white.
        if (position < mFragmentList.size() && position < mLinearList.size()) {
            resetColor(position);
            mPager.setCurrentItem(position);
            mLinearList.get(position).setBackgroundResource(R.drawable.shape_circle_white);
        }
    }

    /**
     * 把底部的点切换颜色
     * @param position 要变的点的下标
     */
    private void resetColor(int position) {
        // On the last page all dots are hidden; on any other page they are shown. With three
        // images, page 2 hides the row and pages 0 and 1 show it.
        for (int n = 0; n < mLinearList.size(); n++) {
            mLinearList.get(n).setBackgroundResource(R.drawable.shape_circle_gray);

            if(position + 1 == mLinearList.size()){
                mLinearList.get(n).setVisibility(View.GONE);
            }else{
                mLinearList.get(n).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        catchBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through catchBack and is consumed; other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            catchBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;
    /**
     * A press more than 2000 ms after the last recorded one shows the toast and records the time;
     * a press within 2000 ms finishes. Because exitTime starts at 0, the first press always gets
     * the toast.
     */
    private void catchBack(){
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出帮助页面", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**首页帮助图片数据*/
    public static int[] getDeskHelpRes() {
        return new int[]{
                R.mipmap.explain_desk
        };
    }

    /**Oa编辑帮助图片数据*/
    public static int[] getOaEditHelpRes() {
        return new int[]{
                R.mipmap.explain_oa_edit
        };
    }

    /**Oa处理帮助图片数据*/
    public static int[] getOaProcessHelpRes() {
        return new int[]{
                R.mipmap.explain_oa_process
        };
    }
}
