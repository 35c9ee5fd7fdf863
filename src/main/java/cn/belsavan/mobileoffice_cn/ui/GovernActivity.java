/*
 * Hosts a two-tab administrative screen in which a ViewPager holds two GovernCheckAcitvity
 * fragments, told apart by the "fragmenttype" argument: 0 for pending items and 1 for checked
 * ones. Tapping a tab header and swiping a page both go through vpListener, which resets both tab
 * styles, highlights the chosen one and moves the pager.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政
 */
public class GovernActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Underline views beneath the two tab labels; they turn blue when selected and gray otherwise.
     */
    private View mWaitLine;
    private View mRemindLine;
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ViewPager mPager;
    private TextView mWaitTV;
    private TextView mRemindTV;
    GovernCheckAcitvity uncheck;
    GovernCheckAcitvity checked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_govern_layout);
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.govern_title));

        mWaitTV = (TextView) findViewById(R.id.tv_label_one);
        mWaitTV.setText(R.string.waitcheck);
        mRemindTV = (TextView) findViewById(R.id.tv_label_two);
        mRemindTV.setText(R.string.checked);

        mWaitLine = findViewById(R.id.line_label_one);
        mRemindLine = findViewById(R.id.line_label_two);

        LinearLayout waitLayout = (LinearLayout) findViewById(R.id.ll_label_one);
        LinearLayout remindLayout= (LinearLayout) findViewById(R.id.ll_label_two);
        waitLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The pager is set up last because vpListener touches the labels and lines found above.
        pagerWork();
    }

    private void pagerWork() {
        uncheck = new GovernCheckAcitvity();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmenttype", 0);
        uncheck.setArguments(bundle);
        mFragmentList.add(uncheck);

        checked = new GovernCheckAcitvity();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("fragmenttype", 1);
        checked.setArguments(bundle1);
        mFragmentList.add(checked);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                mFragmentList);
        mPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments alive while switching.
        mPager.setOffscreenPageLimit(1);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe goes through vpListener too, so the tab styles follow the visible page.
                vpListener(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mPager.setCurrentItem(0);
        // This explicit call sets the initial highlight instead of relying on the page-change
        // listener.
        vpListener(0);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch ( resId ) {
            case R.id.ll_label_one:
                vpListener(0);
                break;
            case R.id.ll_label_two:
                vpListener(1);
                break;
            default:
                // Any other view id shows an error toast.
                Toast.makeText(GovernActivity.this, R.string.unkown_err, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Maps tab index 0 and 1 to a pager page and a highlight; it is also reached from
     * onPageSelected when the page is already current.
     */
    private void vpListener(int index){
        resetTextView();
        switch ( index ) {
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
                Toast.makeText(GovernActivity.this, R.string.unkown_err, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both tabs are set to the unselected colors first, so after vpListener only one tab looks
     * selected.
     */
    private void resetTextView(){
        mWaitTV.setTextColor(getResources().getColor(R.color.dark_text));
        UiUtil.setViewBg(mWaitLine, R.color.bg_gray);
        mRemindTV.setTextColor(getResources().getColor(R.color.dark_text));
        UiUtil.setViewBg(mRemindLine, R.color.bg_gray);
    }
}
