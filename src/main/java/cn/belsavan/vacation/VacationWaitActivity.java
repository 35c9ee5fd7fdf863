/*
 * Hosts a single VacationWaitFragment in a ViewPager, titled with the launching item's text and
 * created for the page type read from parameter index 1 of that item. The view is built only when
 * the "item" extra and its page type are both present. Otherwise a toast is shown and the activity
 * finishes.
 */
package cn.belsavan.vacation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class VacationWaitActivity extends FragmentActivity {

    private MoreGridItem mMoreGridItem;
    private String PAGE_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before validation. initView runs only after initData succeeds, because
        // it reads mMoreGridItem and PAGE_TYPE.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remindarray);
        if (initData()) {
            initView();
        }
    }

    /**
     * 初始化数据
     */
    private boolean initData() {
        // Returns false after initError for a missing intent, a missing "item" extra, or a missing
        // page type.
        Intent intent = getIntent();
        if (null == intent) {
            initError();
            return false;
        }
        mMoreGridItem = (MoreGridItem) intent.getSerializableExtra("item");
        if (null == mMoreGridItem) {
            initError();
            return false;
        }
        PAGE_TYPE = mMoreGridItem.getParamByList(1);
        if (null == PAGE_TYPE) {
            initError();
            return false;
        }
        return true;
    }

    private void initView() {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, mMoreGridItem.getText());
        // The page type is passed straight to the fragment's constructor.
        VacationWaitFragment fragment = new VacationWaitFragment(PAGE_TYPE);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment);
        ViewPager ll_remind = (ViewPager) findViewById(R.id.ll_remind);
        // The pager adapter is given a list with one fragment, so there is a single page.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        ll_remind.setAdapter(adapter);
    }

    private void initError() {
        // Reports the failure and closes the activity, since nothing else is set up on this path.
        Toast.makeText(this, R.string.askele_init_error, Toast.LENGTH_SHORT).show();
        finish();
    }
}
