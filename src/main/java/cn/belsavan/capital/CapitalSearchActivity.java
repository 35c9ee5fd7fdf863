/*
 * Shows a paged, filterable list of capital work items loaded from the server, for the menu entry
 * passed in by the previous screen. initData reads the menu from the intent and picks its
 * CapitalType; initViews must run after it, because it reads the menu name and builds the refresh
 * layout, the list and its adapter. getData starts a pull-to-refresh, which loads page 1; a push
 * at the bottom loads the next page, and both go through loadData. loadData fetches on a worker
 * thread and hands the rows to a handler, which changes the shared mCapitals list on the UI
 * thread. The search icon opens CapitalSearchInfoActivity, whose result replaces the filter fields
 * and reloads from page 1.
 */
package cn.belsavan.capital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.capital.adapter.CapitalAdapter;
import cn.belsavan.capital.entity.CapitalMenu;
import cn.belsavan.capital.entity.CapitalMenuParam;
import cn.belsavan.capital.entity.CapitalState;
import cn.belsavan.capital.entity.CapitalType;
import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.capital.entity.result.WorkResult;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class CapitalSearchActivity extends BaseActivity {
    /**
     * Only REQ_INFO_CODE results are acted on in onActivityResult; results for REQ_DETAIL_CODE are
     * ignored.
     */
    private static final int REQ_DETAIL_CODE = 100;
    private static final int REQ_INFO_CODE = 101;
    /*------------------ 需要从上个界面获取的参数 ----------------------*/
    private CapitalMenu mCapitalMenu;
    /**
     * Derived from the menu code in initData; it chooses the list URL in loadData and is passed on
     * to the detail page.
     */
    private CapitalType mType;
    /*---------------------------------------------------------------*/
    private CapitalAdapter mCapitalAdapter;
    private SuperSwipeLayoutDraw mLayoutDraw;
    /**
     * Final because the adapter holds this same list: rows are added or cleared in place, never by
     * swapping the list.
     */
    private final ArrayList<CapitalWork> mCapitals = new ArrayList<>();
    private SwipeMenuRecyclerView mRecyclerView;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /*------------------ 查询条件参数 ----------------------*/
    /*--------------------服务器获取数据参数--------------------*/
    private int mCurPage;    // 当前页
    /**
     * Stays 0 until the first successful page, so a push before any load sees mCurPage >= mSumPage
     * and only shows the end hint.
     */
    private int mSumPage;    // 总页数
    private int mPageCount;  // 每页数量
    public String mDepart_Code = "";    //  任务科目单位 ：查询条件筛选参数
    public String mBudgetuint_Code = "";   //  任务预算单位 ：查询条件筛选参数
    public String mProject_Name = "";    //  项目名称 ：查询条件筛选参数
    public String mProject_Code = "";    //  项目编号 ：查询条件筛选参数
    /**
     * The value 2 means no filter: loadData sends is_end or is_item_end only when the state
     * differs from 2.
     */
    public int mFinishState = 2;    //  报表是否完结 ：查询条件筛选参数
    public int mEndState = 2;    //  项目是否结束 ：查询条件筛选参数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected boolean initData() {
        // 获取传入的数据判断是否能够显示该身份下的任务
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        // Without the menu the screen cannot build its title or URL, so initData fails early.
        mCapitalMenu = (CapitalMenu) intent.getSerializableExtra("CapitalGridItem");
        if (mCapitalMenu == null) {
            initDataError(true);
            return false;
        }
        mType = CapitalType.getTypeByMenuCode(mCapitalMenu.getCode());
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, mCapitalMenu.getName());
        ((ImageView) findViewById(R.id.set)).setImageResource(R.mipmap.tit_search);

        // 初始化下拉刷新
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mLayoutDraw = new SuperSwipeLayoutDraw(this, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());

        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.lv_index);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));  // 设置布局管理器
        // The stored PAGE_SIZE setting must be a numeric string, or parseInt throws while the
        // views are being built.
        String pageCount = (String) new DBUtils().selectGradle("PAGE_SIZE");
        mPageCount = Integer.parseInt(pageCount);
        mCapitalAdapter = new CapitalAdapter(this, mCapitals, CapitalState.SEARCH);  // 设置适配器
        mRecyclerView.setAdapter(mCapitalAdapter);
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // A pull always restarts at page 1, and handleMessage then replaces the list
                // instead of appending to it.
                mCurPage = 1;
                loadData();
            }

            @Override
            public void onPullEnable(boolean enable) {
            }

            @Override
            public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);
            }
        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
        mRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mLayoutDraw.setFooterProgressShow();
                // Example: with 25 items at 10 per page, mSumPage is 3, so once page 3 is shown a
                // further push only shows the end hint and sends no request.
                if (mCurPage >= mSumPage) {
                    mLayoutDraw.setHint(R.string.load_end);
                } else {
                    mCurPage++;
                    loadData();
                }
            }

            @Override
            public void onPushEnable(boolean enable) {
            }

            @Override
            public void onPushDistance(int distance) {
                mLayoutDraw.setFooterDragprogress(distance);
            }
        });
        mCapitalAdapter.setOnItemClickListen(new CapitalAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(int position) {
                // Ignores a click whose position is past the current list, for example after the
                // list has been cleared.
                if (position >= mCapitals.size()) return;
                CapitalWork capitalWork = mCapitals.get(position);
                CapitalDetailActivity.gotoThisPage(mActivity, REQ_DETAIL_CODE
                        , mType, CapitalState.SEARCH, capitalWork, new CapitalMenuParam());
            }
        });
        // 查询条件点击事件
        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CapitalSearchActivity.this, CapitalSearchInfoActivity.class);
                startActivityForResult(intent, REQ_INFO_CODE);
            }
        });
    }

    @Override
    public void getData() {
        refresh();
    }

    /**
     * Posted so that it runs once the layout is attached; it calls onRefresh directly so the
     * header progress and the page reset happen just as they do on a user pull.
     */
    private void refresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    private void loadData() {
        // 开启子线程获取数据
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils utils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(mCurPage));
                params.put("limit", String.valueOf(mPageCount));
                params.put("bis_name", mProject_Name);
                params.put("item_no", mProject_Code);
                // Unlike the name and code filters, which are always sent even when empty, the two
                // state flags are left out when they hold 2.
                if (2 != mEndState)
                    params.put("is_item_end", String.valueOf(mEndState));
                if (2 != mFinishState)
                    params.put("is_end", String.valueOf(mFinishState));
                // Multi-value filters go in a separate map of lists. The key ends in a
                // percent-encoded "[]", and a comma-separated code string such as "A,B" becomes
                // the list [A, B].
                HashMap arrayParam = new HashMap<>();
                if (!mBudgetuint_Code.isEmpty()) {
                    arrayParam.put("agency_code%5B%5D", Arrays.asList(mBudgetuint_Code.split(",")));
                }
                if (!mDepart_Code.isEmpty()) {
                    arrayParam.put("mof_dep_code%5B%5D", Arrays.asList(mDepart_Code.split(",")));
                }
                Response response = utils.getCapitalRequestWithArray(CapitalState.SEARCH.getStateListUrl(mType, mCapitalMenu.getParamsObj()), params, arrayParam);
                // When dealResponse returns true the response has already been handled, so nothing
                // is parsed.
                if (asyOkHttpThread.dealResponse(response)) return;
                String json = Objects.requireNonNull(response.body()).string();
                WorkResult workResult = new Gson().fromJson(json, WorkResult.class);
                if ("0".equals(workResult.getCode())) {
                    // A later page that comes back empty reports the end of the data and leaves
                    // mSumPage unchanged.
                    if (mCurPage != 1 && workResult.getData().isEmpty()) {
                        handler.sendEmptyMessage(247);
                        return;
                    }
                    // Ceiling division of the total count by the page size: a count of 25 with 10
                    // per page gives 2 + 1 = 3 pages, 20 gives 2, and 0 gives 0.
                    mSumPage = workResult.getCount() % mPageCount > 0 ? (workResult.getCount() / mPageCount) + 1 : workResult.getCount() / mPageCount;
                    // 获取值，发送刷新显示的消息
                    handler.obtainMessage(253, workResult.getData()).sendToTarget();
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Message 253 carries the rows of the page in mCurPage; mCurPage was set before
                // the request, so page 1 clears the list and later pages append.
                if (msg.what == 253) {
                    // The adapter's list changes on the UI thread, with its notify: page 1 replaces
                    // it, so a refresh or new filter never keeps old rows.
                    if (mCurPage == 1) mCapitals.clear();
                    mCapitals.addAll((List<CapitalWork>) msg.obj);
                    mCapitalAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (msg.what == 247) {
                    mLayoutDraw.setHint(R.string.load_end);
                } else if (msg.what == 252 || msg.what == 254) {
                    // Steps the page back so the next push asks for the same page again: a failure
                    // on page 3 leaves mCurPage at 2, and the next push requests 3.
                    if (mCurPage > 1) mCurPage--;
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                } else {
                    // Codes not listed here are failures too (network, server); they step the page
                    // back and return false, so they are not consumed by this handler.
                    if (mCurPage > 1) mCurPage--;
                    return false;
                }
                return true;
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests and cancelled searches; only a confirmed search
        // replaces the filters.
        if (requestCode != REQ_INFO_CODE) return;   // 结果不是来自该请求回调
        if (resultCode != RESULT_OK) return;   // 请求操作未被响应
        // 这里获取回来的参数
        mProject_Code = data.getStringExtra("code");
        mProject_Name = data.getStringExtra("name");
        mFinishState = data.getIntExtra("finish", 2);
        mEndState = data.getIntExtra("end", 2);
        mBudgetuint_Code = data.getStringExtra("budget");
        mDepart_Code = data.getStringExtra("depart");
        // Reloads from page 1 so that the list shows only rows that match the new filters.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Clears the data held by CapitalSearchInfoActivity when this list screen is destroyed,
        // before the base class does its own cleanup.
        CapitalSearchInfoActivity.clearData();
        super.onDestroy();
    }
}
