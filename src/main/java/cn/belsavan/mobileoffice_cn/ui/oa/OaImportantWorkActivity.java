/*
 * Shows important work as two pages in a swipeable pager, each a list fragment given the same
 * "type" with flag 0 (undone) or flag 1 (done). Two tab labels above the pager stay in step with
 * it through vpListener, which both label taps and page swipes call. The search icon opens
 * OaImpWorkSearchActivity for a result, and the returned criteria are applied to both fragments. A
 * RESULT_OK coming back under REQUEST_DETAIL makes both fragments reload. Setup depends on
 * initData having read a non-empty type from the "item" extra, because pagerWork passes that type
 * to both fragments.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.view.ConflictDealViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 *     desc   : 重要工作页面
 * </pre>
 */

public class OaImportantWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The first list parameter of the MoreGridItem extra, given to both fragments as "type".
     */
    private String mType;
    private TextView mWaitTV, mRemindTV;
    private View mWaitLine, mRemindLine;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ConflictDealViewPager mPager;

    /**
     * Request codes tell the two kinds of result apart in onActivityResult; REQUEST_DETAIL is
     * public, so code outside this class can start screens with it.
     */
    private static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_DETAIL = 2;

    /**
     * Kept as fields so onActivityResult can send searches and reloads straight to each page's
     * fragment.
     */
    OaImportantWorkListFragment wait, remind;

    private MoreGridItem mMoreGridItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_important_work;
    }

    /**
     * Fails (initDataError(true), then false) when any of three things is missing: the intent, the
     * serialized "item" extra, or a non-empty first parameter of that item.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        mMoreGridItem = (MoreGridItem) intent.getSerializableExtra("item");
        if (mMoreGridItem == null) {
            initDataError(true);
            return false;
        }
        this.mType = mMoreGridItem.getParamByList(0);

        if (TextUtils.isEmpty(mType)) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.importantWork));
        // Reuses the title bar's "set" image as the search button by making it visible, clickable
        // and giving it the search icon.
        ImageView search = (ImageView) findViewById(R.id.set);
        search.setClickable(true);
        search.setVisibility(View.VISIBLE);
        search.setImageResource(R.mipmap.tit_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OaImportantWorkActivity.this, OaImpWorkSearchActivity.class);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });

        mWaitTV = (TextView) findViewById(R.id.tv_label_one);
        mWaitTV.setText(R.string.work_undo);
        mRemindTV = (TextView) findViewById(R.id.tv_label_two);
        mRemindTV.setText(R.string.work_done);
        mWaitLine = findViewById(R.id.line_label_one);
        mRemindLine = findViewById(R.id.line_label_two);
        LinearLayout waitLayout = (LinearLayout) findViewById(R.id.ll_label_one);
        LinearLayout remindLayout = (LinearLayout) findViewById(R.id.ll_label_two);
        waitLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);

        mPager = (ConflictDealViewPager) findViewById(R.id.pager);
        pagerWork();
    }

    /**
     * The order of mFragmentList sets the page indices: 0 is the undone list (flag 0) and 1 the
     * done list (flag 1), matching the cases in vpListener and in onClick.
     */
    private void pagerWork() {
        wait = new OaImportantWorkListFragment();
        Bundle waitBundle = new Bundle();
        waitBundle.putInt("flag", 0);
        waitBundle.putString("type", mType);
        wait.setArguments(waitBundle);
        mFragmentList.add(wait);

        remind = new OaImportantWorkListFragment();
        Bundle remindBundle = new Bundle();
        remindBundle.putInt("flag", 1);
        remindBundle.putString("type", mType);
        remind.setArguments(remindBundle);
        mFragmentList.add(remind);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so each keeps its loaded
        // list while the other page shows.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                vpListener(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting the page that is already current does not fire onPageSelected, so
        // vpListener(0) is called directly to paint the first tab as active.
        mPager.setCurrentItem(0);
        vpListener(0);
    }

    @Override
    public void onClick(View v) {
        // Label taps map to page indices; the default case is reached only if another view gets
        // this listener.
        switch (v.getId()) {
            case R.id.ll_label_one:
                vpListener(0);
                break;
            case R.id.ll_label_two:
                vpListener(1);
                break;
            default:
                Toast.makeText(this, R.string.unreadmsg_page_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Greys out both tabs, then highlights the one at position and moves the pager there. Trace:
     * tapping the second label calls vpListener(1), which calls setCurrentItem(1), which fires
     * onPageSelected(1) and so vpListener(1) again. That second call repaints the same state, and
     * setCurrentItem(1) on the current page does not fire again, so the calls do not loop.
     */
    private void vpListener(int position) {
        resetTextView();
        switch (position) {
            case 0: {
                mPager.setCurrentItem(0);
                mWaitTV.setTextColor(getColor(R.color.main_title));
                UiUtil.setViewBg(mWaitLine, R.color.bg_blue);
                break;
            }

            case 1: {
                mPager.setCurrentItem(1);
                mRemindTV.setTextColor(getColor(R.color.main_title));
                UiUtil.setViewBg(mRemindLine, R.color.bg_blue);
                break;
            }
            default: {
                Toast.makeText(this, R.string.unkown_err, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Puts both tabs back to their unselected colours so that exactly one ends up highlighted once
     * vpListener applies its case.
     */
    private void resetTextView() {
        mWaitTV.setTextColor(getColor(R.color.dark_text));
        UiUtil.setViewBg(mWaitLine, R.color.bg_gray);
        mRemindTV.setTextColor(getColor(R.color.dark_text));
        UiUtil.setViewBg(mRemindLine, R.color.bg_gray);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result that is not RESULT_OK in either known case returns before
        // super.onActivityResult is reached.
        switch (requestCode) {
            case REQUEST_SEARCH: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The map built by OaImpWorkSearchActivity (bdate, edate, title, zh); the same
                // instance goes to both fragments, so both lists filter by identical criteria.
                HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra("params");
                wait.searchByParams(params);
                remind.searchByParams(params);
                break;
            }

            case REQUEST_DETAIL: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // After a RESULT_OK from a screen started with REQUEST_DETAIL, both lists fetch
                // their data again so each page shows current entries.
                wait.getData();
                remind.getData();
                break;
            }
        }
        // Request codes other than the two handled above go straight to the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
