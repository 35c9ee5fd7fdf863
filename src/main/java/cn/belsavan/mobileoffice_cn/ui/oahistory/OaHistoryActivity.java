/*
 * Shows a paged, pull-to-refresh list of historical documents of one work type, opened through
 * gotoOAHistoryActivity with a work type name and a flag. initData checks the intent extras,
 * initViews binds the list to mData, and getData starts the first refresh, which resets pageNum to
 * 1 and calls getOaList. getOaList fetches one page in its run callback, stores pageSize and
 * totalRow, converts the rows into mTempData and posts 253, and its handleMessage then moves
 * mTempData into mData. Pushing up asks for the next page while pages remain, and tapping an item
 * opens the detail page for result, whose RESULT_OK return reloads page one.
 */
package cn.belsavan.mobileoffice_cn.ui.oahistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAskInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistorySendInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.adapter.HistoryWorkListAdapter;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史公文页面
 */
public class OaHistoryActivity extends BaseActivity {
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * Draws the header and footer drag progress and shows the hint text after each load.
     */
    private SuperSwipeLayoutDraw mLayoutDraw;

    /**
     * Read from the intent; its name selects the server flow and the row class, and its name and
     * title are stamped onto every listed item.
     */
    private WorkType mWorkType;
    /**
     * 1 gives the "管理" title and any other value the "查询" title; -1 means the extra was missing.
     * It is passed on to the search and detail pages.
     */
    private int mFlag;
    HistoryWorkListAdapter mAdapter;

    /**
     * The list the adapter displays; it is changed only in handleMessage, replaced for page 1 and
     * appended to for later pages.
     */
    private List<OAHistoryWork> mData = new ArrayList<>();
    /**
     * Staging list filled in run for each response, then copied into mData once 253 arrives.
     */
    private List<OAHistoryWork> mTempData;

    /**
     * 1-based page being requested; raised before each push load and lowered again after a failed
     * later page.
     */
    private int pageNum = 1;
    /**
     * Re-read from the PAGE_SIZE setting on every request; it stays 0 until the first request
     * reaches that step, and onLoadMore then counts 0 pages.
     */
    private int pageSize = 0;
    /**
     * Total row count from the latest successful response, used with pageSize to work out the page
     * count.
     */
    private int totalRow = 0;
    /**
     * Request code for the detail page, matched in onActivityResult.
     */
    private static final int DETAIL_REQUEST = 1;

    /**
     * The name is turned into a WorkType here; if the lookup returns null, the stored extra is
     * null and initData stops with an error.
     */
    public static void gotoOAHistoryActivity(Context context,
                                             String workTypeStr, int flag) {
        Intent intent = new Intent(context, OaHistoryActivity.class);
        intent.putExtra("worktype",
                OANetHelper.getWorkTypeByNameHistory(workTypeStr));
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_layout;
    }

    @Override
    protected boolean initData() {
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        mFlag = getIntent().getIntExtra("flag", -1);
        // A null work type, or the -1 default for flag, means the activity was started without the
        // extras gotoOAHistoryActivity sets.
        if (mWorkType == null || -1 == mFlag) {
            initDataError(true);
            return false;
        }
        // 返回true，去初始化布局，反之不进行布局初始化
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        // For a work type titled X, flag 1 gives "X管理" and any other flag gives "X查询".
        String title = mFlag == 1 ? mWorkType.getmTitle() + "管理" : mWorkType
                .getmTitle() + "查询";
        UiUtil.setTextView(mActivity, R.id.title_text, title);
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) this
                .findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRefreshLayout = (SuperSwipeRefreshLayout) this
                .findViewById(R.id.swipe_refresh_layout);
        // 实例化自定义刷新布局的操作类
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);

        // 设置刷新布局
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());

        // The adapter is built on mData itself, so later edits to that list only need
        // notifyDataSetChanged.
        recyclerView.setAdapter(mAdapter = new HistoryWorkListAdapter(
                mActivity, mData));

        ImageView set = (ImageView) this.findViewById(R.id.set);
        // The set button is reused as a search button that passes on the same work type and flag.
        set.setImageResource(R.mipmap.tit_search);
        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OaHistorySearchActivity.gotoOASearchActivity(mActivity,
                        mWorkType, mFlag);
            }
        });
    }

    @Override
    public void initListener() {
        // Kept in a field so that getData can call onRefresh directly for the first load.
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // A refresh always starts again from page 1, so the success branch in
                // handleMessage clears mData before adding the new rows.
                pageNum = 1;
                getOaList();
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
        mRefreshLayout
                .setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {

                    @Override
                    public void onPushEnable(boolean enable) {
                    }

                    @Override
                    public void onPushDistance(int distance) {
                        mLayoutDraw.setFooterDragprogress(distance);
                    }

                    @Override
                    public void onLoadMore() {
                        mLayoutDraw.setFooterProgressShow();
                        // Rounds up: totalRow 45 with pageSize 20 gives 45/20 = 2, plus 1 for the
                        // remainder of 5, so 3 pages. A pageSize of 0 gives 0 pages, so nothing
                        // more is loaded.
                        int totalPage = pageSize == 0 ? 0 : totalRow / pageSize
                                + (totalRow % pageSize == 0 ? 0 : 1);
                        // pageNum is raised before the test so that it names the page to fetch;
                        // past the last page it stays raised and only the end hint is shown.
                        if (++pageNum <= totalPage) {
                            getOaList();
                        } else {
                            mLayoutDraw.setHint(R.string.load_end);
                        }
                    }
                });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                // Negative positions, such as -1 when the item has no adapter position, are
                // ignored.
                if (position < 0)
                    return;
                OAHistoryWork oaWork = mData.get(position);
                if (oaWork == null)
                    return;
                String flow_code = oaWork.getFlow_code();
                // getOaList sets flow_code from mWorkType on every listed item. The three built-in
                // codes open the detail page directly, while any other code opens it only if the
                // work type lookup knows it.
                switch (flow_code) {
                    case "IOA_Send":
                    case "IOA_Accept":
                    case "IOA_Ask":
                        OaHistoryDetailActivity.gotoOaHistoryDetailActivity(
                                mActivity, DETAIL_REQUEST, oaWork, mFlag);
                        break;

                    default:
                        WorkType type = OANetHelper
                                .getWorkTypeByNameHistory(oaWork.getFlow_code());
                        if (type != null) {
                            OaHistoryDetailActivity.gotoOaHistoryDetailActivity(
                                    mActivity, DETAIL_REQUEST, oaWork, mFlag);
                        } else {
                            Toast.makeText(mActivity, R.string.unsupport_busi_type,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void getData() {
        // Posting runs the first refresh on the UI thread after the current setup pass; it shows
        // the header spinner and then loads page one.
        mRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void getOaList() {
        // Snapshot of the page this call asks for, so handleMessage can tell whether pageNum has
        // moved since.
        final int requestPage = pageNum;
        new AsyOkHttpThread(mActivity,
                new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {


                    @Override
                    public void run(AsyOkHttpThread asyOkHttpThread,
                                    OkHttpUtils helper, Handler handler) throws Exception {
                        // Integer.parseInt throws NumberFormatException if the stored value is not
                        // plain integer text.
                        OaHistoryActivity.this.pageSize = Integer.parseInt((String) new DBUtils()
                                .selectGradle("PAGE_SIZE"));
                        // Uses the pageNum field as it stands when run executes, not the
                        // requestPage snapshot.
                        List<ProcResult> result = OANetHelper.getHistoryWork(
                                asyOkHttpThread, helper, pageNum, mFlag,
                                mWorkType.getmName());
                        Message message = Message.obtain();
                        // 检验结果
                        if (!OANetHelper.checkOaResult(handler, result))
                            return;
                        // -1 marks a total that failed its check; run then stops without posting
                        // 253.
                        OaHistoryActivity.this.totalRow = OANetHelper.checkTotalRow(
                                handler, result);
                        // 检验总数
                        if (-1 == OaHistoryActivity.this.totalRow)
                            return;
                        // 检验结构体，并转换数据
                        Class<?> workParcelClass = null;
                        // The work type picks the class the rows are converted into: three
                        // built-in types have their own classes, any other known type uses
                        // OAHistoryInfoInfo, and an unknown type posts 252 with text that
                        // handleMessage logs.
                        switch (mWorkType.getmName()) {
                            case "IOA_Ask":
                                workParcelClass = OAHistoryAskInfo.class;
                                break;
                            case "IOA_Send":
                                workParcelClass = OAHistorySendInfo.class;
                                break;
                            case "IOA_Accept":
                                workParcelClass = OAHistoryAcceptInfo.class;
                                break;

                            default:
                                WorkType type = OANetHelper
                                        .getWorkTypeByNameHistory(mWorkType.getmName());
                                if (type == null) {
                                    message.what = 252;
                                    message.obj = "unSupport Object";
                                    handler.sendMessage(message);
                                    return;
                                }
                                workParcelClass = OAHistoryInfoInfo.class;
                                break;
                        }
                        Object[] datas = OANetHelper.checkRowAndCursor(
                                handler, result, workParcelClass, true);
                        // A null result means the rows could not be converted, so no success
                        // message is sent.
                        if (null == datas)
                            return;
                        OAHistoryWork tempWork;
                        // The staging list is reused and cleared, so each response starts from an
                        // empty list.
                        if (null == mTempData) {
                            mTempData = new ArrayList<>();
                        } else {
                            mTempData.clear();
                        }
                        for (Object parcelable : datas) {
                            // Only OAHistoryWork rows are kept, and each is stamped with the work
                            // type's name and title so the item click and the detail page can look
                            // its type up again.
                            if (parcelable instanceof OAHistoryWork) {
                                tempWork = (OAHistoryWork) parcelable;
                                tempWork.setFlow_code(mWorkType.getmName());
                                tempWork.setFlow_name(mWorkType.getmTitle());
                                OaHistoryActivity.this.mTempData.add(tempWork);
                            }
                        }
                        // 253 is the success code that handleMessage checks for.
                        handler.sendEmptyMessage(253);
                    }

                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean handle = true;
                        if (253 == msg.what) {
                            // Page 1 replaces the shown rows; later pages are appended.
                            if (pageNum == 1)
                                mData.clear();
                            mData.addAll(mTempData);
                            mAdapter.notifyDataSetChanged();
                            mLayoutDraw.setHint(R.string.load_data_success);
                        } else if (247 == msg.what) {
                            mLayoutDraw.setHint(R.string.load_end);
                        } else {
                            // Any other code is a failure. The rollback below applies only to page
                            // 2 or later while pageNum still names that page: a failed page 3
                            // leaves pageNum at 2, but if a refresh has meanwhile reset pageNum to
                            // 1, it is left alone.
                            mLayoutDraw.setHint(R.string.load_data_failed_retry);
                            // A failed later page is fetched again on the next push.
                            if (requestPage > 1 && requestPage == pageNum)
                                pageNum--;
                            if (null != msg.obj)
                                Log.e("OaActivity", "getDataError:" + msg.obj);
                            // Returning false reports the failure message as not handled by this
                            // callback.
                            handle = false;
                        }
                        return handle;
                    }

                }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; when the detail page returns it, the list reloads from page 1,
        // and any other result leaves the list as it is.
        if (requestCode == DETAIL_REQUEST && resultCode == -1) {
            pageNum = 1;
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
