/*
 * Hosts the waiting-approval list as a standalone screen. gotoThisPage puts the page type into a
 * nested bundle. onCreate sets the layout and the title, and initView reads the type back and
 * shows a single WaitActivity fragment in a ViewPager through MyFragmentPagerAdapter. A missing
 * intent or bundle ends the screen with a toast through initDataError.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/** OA-待审批单页 */
public class WaitSingleActivity extends FragmentActivity {
    /*待审批页面启动方式*/
    public static void gotoThisPage(Activity mActivity, int pageType){
        Intent mIntent = new Intent(mActivity, WaitSingleActivity.class);
        Bundle mB = new Bundle();
        // Put inside the data bundle, which initView reads back; if the key is absent there, the
        // type is 0.
        mB.putInt("pageType", pageType);
        mIntent.putExtra("data", mB);
        mActivity.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remindarray);
        UiUtil.bindBack(this, R.id.back);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.wait);
        initView();
    }

    /** 初始化页面数据 */
    private void initView(){
        Intent mI = getIntent();
        if(mI == null){
            initDataError(true);
            return;
        }
        Bundle mB = mI.getBundleExtra("data");
        if(mB == null){
            initDataError(true);
            return;
        }
        int pageType = mB.getInt("pageType", 0);
        // WaitActivity extends BaseFragment, so it becomes the only pager page; setPageParams
        // passes the type on to its initData.
        Fragment mWait = new WaitActivity();
        mWait.setArguments(WaitActivity.setPageParams(pageType));
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mWait);

        ViewPager mRemind = findViewById(R.id.ll_remind);
        mRemind.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    /** 页面初始化异常处理 */
    public void initDataError(boolean zKill) {
        // The toast is shown whatever zKill is; only a true zKill also finishes the screen.
        Toast.makeText(this, R.string.load_busi_data_failed_retry, Toast.LENGTH_SHORT).show();
        try {
            Log.i(this.getClass().getSimpleName(), "页面初始化失败");
        }catch (Exception e1){
            e1.printStackTrace();
        }
        if (zKill)
            finish();
    }
}
