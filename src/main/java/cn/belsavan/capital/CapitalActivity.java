/*
 * Shows one capital menu as a tabbed screen: a row of status tabs sits over a pager that can't be
 * swiped, with one CapitalFragment per status. The menu arrives as a serializable intent extra.
 * initData builds the fragments from it, adding the NoAccept page only when the params mark a
 * receive node, and wires the pager so each page change recolours the tabs and refreshes that
 * fragment. A tab click records the outgoing state in mLastState, moves the pager and closes every
 * fragment's menu. setCurrentState then clears mLastState's tab and highlights the new one.
 */
package cn.belsavan.capital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.capital.entity.CapitalMenu;
import cn.belsavan.capital.entity.CapitalMenuParam;
import cn.belsavan.capital.entity.CapitalState;
import cn.belsavan.capital.entity.CapitalType;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.AnimationsUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.view.NoScrollViewPager;

import java.util.ArrayList;

public class CapitalActivity extends FragmentActivity {

    private ArrayList<Fragment> mFragments;
    private CapitalMenu mCapitalMenu;
    /**
     * Tab highlighted now. It starts at NoSure, which is the first page when there is no NoAccept
     * page.
     */
    private CapitalState mCurrentState = CapitalState.NoSure;
    /**
     * Tab to clear on the next setCurrentState call. It starts as SEARCH, which has no tab, so the
     * first call only highlights.
     */
    private CapitalState mLastState = CapitalState.SEARCH;

    // View
    private NoScrollViewPager mVp_capital;
    private TextView mTv_noaccept;
    private TextView mTv_nosure;
    private TextView mTv_hassure;
    private TextView mTv_hasreturn;
    private TextView mTv_delete;
    private View mLine_noaccept;
    private View mLine_nosure;
    private View mLine_hassure;
    private View mLine_hasreturn;
    private View mLine_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital);

        // Views must be found before initListen attaches click handlers to them and before
        // initData changes their visibility.
        initView();
        initListen();
        initData();
    }

    private void initView() {
        //返回键
        UiUtil.bindBack(this, R.id.back);

        // viewpager
        mVp_capital = findViewById(R.id.vp_capital);
        mTv_noaccept = findViewById(R.id.tv_noaccept);
        mTv_nosure = findViewById(R.id.tv_nosure);
        mTv_hassure = findViewById(R.id.tv_hassure);
        mTv_hasreturn = findViewById(R.id.tv_hasreturn);
        mTv_delete = findViewById(R.id.tv_delete);
        mLine_noaccept = findViewById(R.id.line_noaccept);
        mLine_nosure = findViewById(R.id.line_nosure);
        mLine_hassure = findViewById(R.id.line_hassure);
        mLine_hasreturn = findViewById(R.id.line_hasreturn);
        mLine_delete = findViewById(R.id.line_delete);
    }

    private void initData() {
        Intent intent = getIntent();
        // Without the intent or the menu extra, nothing is built: a toast is shown and the pager
        // gets no adapter and no fragments.
        if (intent == null) {
            Toast.makeText(this, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        mCapitalMenu = (CapitalMenu) intent.getSerializableExtra("CapitalGridItem");
        if (mCapitalMenu == null) {
            Toast.makeText(this, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        UiUtil.setTextView(this, R.id.title_text, mCapitalMenu.getName());
        CapitalMenuParam paramsObj = mCapitalMenu.getParamsObj();

        // Highlights NoSure. mLastState is still SEARCH here, so no tab is cleared.
        setCurrentState(mCurrentState);
        mFragments = new ArrayList<>();
        // A receive node gets an extra NoAccept page in front, which moves every other page one
        // index right. NoAccept becomes the highlighted tab, and NoSure, highlighted just above,
        // is recorded as the tab to clear.
        if (paramsObj != null && paramsObj.getIsReceiveNode().equals("true")) {
            mFragments.add(new CapitalFragment().setState(CapitalState.NoAccept,
                    CapitalType.getTypeByMenuCode(mCapitalMenu.getCode()), mCapitalMenu.getParamsObj()));
            mTv_noaccept.setVisibility(View.VISIBLE);
            mLine_noaccept.setVisibility(View.VISIBLE);
            mLastState = mCurrentState;
            setCurrentState(CapitalState.NoAccept);
        } else {
            mTv_noaccept.setVisibility(View.GONE);
            mLine_noaccept.setVisibility(View.GONE);
        }
        // After the optional NoAccept, pages are added as NoSure, HasSure, HasReturn, HasDelete.
        // The getIdx and getStateByIdx lookups, given the same params, map between tabs and these
        // positions, so they have to follow this order.
        mFragments.add(new CapitalFragment().setState(CapitalState.NoSure,
                CapitalType.getTypeByMenuCode(mCapitalMenu.getCode()), mCapitalMenu.getParamsObj()));
        mFragments.add(new CapitalFragment().setState(CapitalState.HasSure,
                CapitalType.getTypeByMenuCode(mCapitalMenu.getCode()), mCapitalMenu.getParamsObj()));
        mFragments.add(new CapitalFragment().setState(CapitalState.HasReturn,
                CapitalType.getTypeByMenuCode(mCapitalMenu.getCode()), mCapitalMenu.getParamsObj()));
        mFragments.add(new CapitalFragment().setState(CapitalState.HasDelete,
                CapitalType.getTypeByMenuCode(mCapitalMenu.getCode()), mCapitalMenu.getParamsObj()));

        mVp_capital.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
        mVp_capital.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager index is turned back into a state using the same params that decided
                // whether NoAccept exists. mLastState was already set by the tab click that caused
                // this change.
                setCurrentState(CapitalState.getStateByIdx(i, mCapitalMenu.getParamsObj()));
                ((CapitalFragment) mFragments.get(i)).onRefresh();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Swiping is off, so the pager moves only through the tab clicks below, and that keeps
        // mLastState in step with the page shown.
        mVp_capital.setNoScroll(true);
        // There are at most five pages, so a limit of four keeps every fragment attached, and
        // closeMenu and onRefresh reach pages that are off screen.
        mVp_capital.setOffscreenPageLimit(4);
    }

    private void initListen() {

        mTv_noaccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is saved before moving so setCurrentState can clear this tab
                // afterwards. ViewPager reports no selection when the page already shown is chosen
                // again, so clicking the active tab changes no colours.
                mLastState = mCurrentState;
                mVp_capital.setCurrentItem(CapitalState.NoAccept.getIdx(mCapitalMenu.getParamsObj()));
                closeMenu();
            }
        });
        mTv_nosure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastState = mCurrentState;
                mVp_capital.setCurrentItem(CapitalState.NoSure.getIdx(mCapitalMenu.getParamsObj()));
                closeMenu();
            }
        });
        mTv_hassure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastState = mCurrentState;
                mVp_capital.setCurrentItem(CapitalState.HasSure.getIdx(mCapitalMenu.getParamsObj()));
                closeMenu();
            }
        });
        mTv_hasreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastState = mCurrentState;
                mVp_capital.setCurrentItem(CapitalState.HasReturn.getIdx(mCapitalMenu.getParamsObj()));
                closeMenu();
            }
        });
        mTv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastState = mCurrentState;
                mVp_capital.setCurrentItem(CapitalState.HasDelete.getIdx(mCapitalMenu.getParamsObj()));
                closeMenu();
            }
        });
    }

    /**
     * Every page is asked to close its menu, not only the one on screen.
     */
    public void closeMenu() {
        for (Fragment fragment : mFragments) {
            if (fragment instanceof CapitalFragment) {
                ((CapitalFragment) fragment).closeMenu();
            }
        }
    }

    /**
     * Clears mLastState's tab (child_status_bar text, shrink animation, white underline) and marks
     * the given one (blue text, grow animation, blue underline), then stores the given state as
     * current. A state with no tab or underline view is skipped.
     */
    private void setCurrentState(CapitalState capitalState) {
        TextView tvLast = getTextView(mLastState);
        if (tvLast != null) {
            tvLast.setTextColor(getResources().getColor(R.color.child_status_bar));
            AnimationsUtils.setSmallAnim(tvLast);
        }
        TextView tvCur = getTextView(capitalState);
        if (tvCur != null) {
            tvCur.setTextColor(getResources().getColor(R.color.bg_blue));
            AnimationsUtils.setBigAnim(tvCur);
        }
        View lineLast = getLineView(mLastState);
        if (lineLast != null) {
            lineLast.setBackgroundColor(getResources().getColor(cn.jiguang.imui.R.color.white));
        }
        View lineCur = getLineView(capitalState);
        if (lineCur != null) {
            lineCur.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        }
        mCurrentState = capitalState;
    }

    /**
     * Maps a state to its tab label. Any state outside the five listed cases, such as SEARCH,
     * gives null.
     */
    private TextView getTextView(CapitalState capitalState) {
        TextView tv = null;
        switch (capitalState) {
            case NoAccept:
                tv = mTv_noaccept;
                break;
            case NoSure:
                tv = mTv_nosure;
                break;
            case HasSure:
                tv = mTv_hassure;
                break;
            case HasReturn:
                tv = mTv_hasreturn;
                break;
            case HasDelete:
                tv = mTv_delete;
                break;
        }
        return tv;
    }

    private View getLineView(CapitalState capitalState) {
        View line = null;
        switch (capitalState) {
            case NoAccept:
                line = mLine_noaccept;
                break;
            case NoSure:
                line = mLine_nosure;
                break;
            case HasSure:
                line = mLine_hassure;
                break;
            case HasReturn:
                line = mLine_hasreturn;
                break;
            case HasDelete:
                line = mLine_delete;
                break;
        }
        return line;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started from here that returns RESULT_OK makes every page reload, not only
        // the visible one.
        if (resultCode == RESULT_OK) {
            for (Fragment fragment : mFragments
            ) {
                ((CapitalFragment)fragment).onRefresh();
            }
        }
    }
}
