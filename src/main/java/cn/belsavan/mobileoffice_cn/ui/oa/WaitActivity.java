/*
 * Lists the approvals waiting for the user, page by page, in a pull-to-refresh RecyclerView hosted
 * as a fragment. The page type from the arguments picks either all waiting work or a flow-code
 * filter built by getFlowCodeWsql. Pull refresh, getData, taps on the no-data view and three
 * broadcast actions all restart at page 1 through getOaWaitList. Pushing up loads the next page,
 * using pageNum, pageSize and totalRow, which the worker thread and the handler share. Tapping a
 * row opens the edit page for a result; on RESULT_OK the list is reloaded from page 1 up to the
 * tapped row and scrolled back to it. The total count also drives the app badge.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.adapter.WorkListAdapter;
import cn.belsavan.mobileoffice_cn.utils.BadgeUtil;
import cn.belsavan.mobileoffice_cn.utils.ClickUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** OA-待审批列表 */
public class WaitActivity extends BaseFragment {
    private int mPageType;  //页面类型：0全部待审批，1普通待审批，2考勤待审批
    private List<OAWork> mData = new ArrayList<>();
    /**
     * Page the next request asks for, counted from 1; onLoadMore advances it, and a failed
     * next-page load rolls it back.
     */
    private int pageNum = 1;
    private int pageSize = 0;	// 本次请求的页面大小
    private int totalRow = 0;	// 总结果条数
    private int mClick_idx = 0;	// 最后操作的位置
    private static final int EDIT_REQUEST = 1;
    /**
     * Upper bound, before rounding to whole pages, on rows reloaded, and on the scroll target, after
     * returning from the edit page.
     */
    private final int MAX_IDX = 200;

    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    private SwipeMenuRecyclerView mListView;
    /**
     * Shares the mData list with this fragment, so changes to mData show only after
     * notifyDataSetChanged.
     */
    WorkListAdapter mAdapter;

    //无数据
    private LinearLayout mLay_no_data;
    private TextView mTv_no_data;

    /**
     * Builds the fragment arguments that initData reads; a missing bundle gives page type 0.
     */
    public static Bundle setPageParams(int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageType", pageType);
        return bundle;
    }

    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // 收到消息后，从第一页刷新列表
            if (null == intent.getAction()) return;
            // Only these three actions trigger the reload; any other action falls through and is
            // ignored.
            switch (intent.getAction()) {
                case "cn.belsavan.MSG":
                case "cn.belsavan.MSG_BUSDONE":
                case "cn.belsavan.MSG_OA":
                    pageNum = 1;
                    getData();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // 注册广播消息接收器
        MoaApplication.SetReceiver(getActivity(), mDynamicReceiver);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // 视图销毁时取消注册，避免在后台进行无意义的消息接收和处理
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
    }

    @Override public int getLayoutId() {
        return R.layout.layout_recyclelist;
    }

    @Override public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPageType = bundle.getInt("pageType", 0);
        }else {
            mPageType = 0;
        }
    }
    @Override public void initViews(Bundle savedInstanceState,View view) {

        //无数据
        mLay_no_data = mMainView.findViewById(R.id.lay_no_data);
        mTv_no_data = mMainView.findViewById(R.id.tv_no_data);
        mLay_no_data.setVisibility(View.GONE);

        // SuperView
        mListView = mMainView.findViewById(R.id.recycleList);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRefreshLayout = mMainView.findViewById(R.id.refreshLayout);
        // The draw helper owns the header and footer views and their progress and hint text, which
        // the listeners below update.
        mLayoutDraw = new SuperSwipeLayoutDraw(getContext(),mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        mAdapter = new WorkListAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);
        // Starts the first load once the views and the adapter exist.
        getData();
    }

    @Override public void initListener() {
        // Every first-page load goes through onRefresh, because getData calls it directly; it
        // shows header progress and resets pageNum to 1 before fetching.
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                pageNum = 1;
                getOaWaitList();
            }

            @Override
            public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
        mRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page count rounds up: totalRow 45 with pageSize 20 gives 2 + 1 = 3. pageSize
                // holds the value read by the latest request. pageNum is incremented even when the
                // end is reached, so past the last page it keeps growing on each push until a
                // refresh sets it back to 1.
                mLayoutDraw.setFooterProgressShow();
                //上滑刷新
                int pageCount = totalRow / pageSize + (0 == (totalRow % pageSize) ? 0 : 1);	// 计算页数
                // 当前加载的页面已经是最后一页了
                if (++pageNum <= pageCount)//加载下一页数据
                    getOaWaitList();
                else
                    mLayoutDraw.setHint(R.string.load_end);
            }

            @Override
            public void onPushDistance(int distance) {
                mLayoutDraw.setFooterDragprogress(distance);
            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                // A negative position is ignored; otherwise it is kept in mClick_idx so the reload
                // after editing can return to it.
                if (position < 0) return;
                mClick_idx = position;
                OAWork mSelect = mData.get(position);
                if (null == mSelect) return;
                // The first work type whose name equals the row's flow code opens OaEditActivity;
                // if none matches, the loop ends and a toast reports the type as unsupported.
                for (WorkType workType : OANetHelper.getWorkTypes()) {
                    // 如果找到到该匹配的流程类型，则跳转至所属的编辑页面
                    if (mSelect.getFlow_code().equals(workType.getmName())) {
                        /** 这里打开OaEditActivity方式的原因是返回时才能获取数据更新后的列表 */
                        Intent mIntent = new Intent(mActivity, OaEditActivity.class);
                        mIntent.putExtra("work", mSelect);
                        // Started from the fragment, so the result arrives in this fragment's
                        // onActivityResult.
                        startActivityForResult(mIntent, EDIT_REQUEST);
                        return;
                    }
                }
                Toast.makeText(getActivity(), R.string.unsupport_busi_type, Toast.LENGTH_LONG).show();
            }
        });
        mLay_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickUtil.isNotFastClick()){
                    getData();
                }
            }
        });
    }
    @Override public void getData() {
        // Posted to the refresh layout so it runs later on the UI thread; it shows the spinner,
        // then calls onRefresh itself so the request starts along the same path as a pull.
        mRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }



    private void getOaWaitList() {
        // Type 0 requests pageNum at the configured page size.
        getOaWaitList(0);
    }

    /** 查询待办业务列表，type为1时从第一页重新加载至最后操作的位置 */
    private void getOaWaitList(final int type) {
        //gradle配置的默认条数
        DBUtils mDBUtils = new DBUtils();
        String num = (String)mDBUtils.selectGradle("PAGE_SIZE");
        // PAGE_SIZE is read again on every request; a value that is not numeric throws
        // NumberFormatException here, before any request starts.
        pageSize = Integer.parseInt(num);
        // Final copies keep this request's page fixed even if pageNum changes before the reply.
        // Type 1 reloads from page 1 with a size that covers the clicked row plus one page, capped
        // at MAX_IDX and rounded up to whole pages. Example: mClick_idx 35 and pageSize 20 give 60;
        // mClick_idx 190 gives 200.
        final int finalPageNum = type == 1? 1: pageNum;
        final int finalPageSize = type == 1? (Math.min(mClick_idx + pageSize, MAX_IDX) + pageSize - 1) / pageSize * pageSize: pageSize;

        new AsyOkHttpThread(mActivity,new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread loader, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
                // Runs on the loader's worker thread; only the handler below touches views and
                // mData.
                List<ProcResult> rs = null;
                // 获取所有待审批
                if(mPageType == 0)
                    rs = OANetHelper.getUnDoWork(loader,okHttpUtils,finalPageNum,finalPageSize);
                else // 分流程查询待审批
                    rs = OANetHelper.getUnDoWorkByWhereSql(loader, okHttpUtils, getFlowCodeWsql(),finalPageNum,finalPageSize);
                // 出入参、回执、光标对象，出错判断
                if(rs == null) return;

                // 出错或没有数据情况判断
                if (OANetHelper.checkOaResult(mHandler, rs)) {

                    // 增加 最大数据 判断
                    totalRow = OANetHelper.checkTotalRow(mHandler, rs);
                    // totalRow is written here on the worker thread and read later by onLoadMore;
                    // -1 stops this request, and no 253 is sent from here.
                    if(-1 == totalRow) return;

                    Object[] oas = OANetHelper.checkRowAndCursor(mHandler, rs, OAWork.class, true);
                    if(oas == null) return;

                    // Only OAWork elements are kept; any other objects in the result are dropped.
                    final List<OAWork> rows = new ArrayList<>();
                    for (Object oa : oas) {
                        if(oa instanceof OAWork){
                            rows.add((OAWork) oa);
                        }
                    }
                    // The rows travel in msg.obj, so mData is changed only in handleMessage on the
                    // UI thread.
                    mHandler.sendMessage(mHandler.obtainMessage(253, rows));
                }
            }
            @Override
            public boolean handleMessage(Message msg) {
                // 加载下一页失败时回退页码，下次上拉重新加载该页
                if (253 != msg.what && 247 != msg.what && finalPageNum > 1 && finalPageNum == pageNum)
                    pageNum--;
                // For example, a push asks for page 3 and the reply is 252: pageNum goes back to 2
                // and the next push asks for page 3 again. If a refresh has set pageNum to 1 in
                // the meantime, the two values differ and nothing is rolled back.
                if (253 == msg.what) {// 刷新数据
                    if(mLay_no_data.getVisibility() == View.VISIBLE)
                        mLay_no_data.setVisibility(View.GONE);
                    // Page 1 replaces the list, and later pages append to it.
                    if (finalPageNum == 1)
                        mData.clear();
                    mData.addAll((List<OAWork>) msg.obj);
                    // 编辑返回后按已加载的整页数同步页码
                    if (type == 1)
                        pageNum = finalPageSize / pageSize;
                    // The badge shows totalRow, the server's total, not the number of rows loaded.
                    setBadgeCount(totalRow);
                    mAdapter.notifyDataSetChanged();


                    mLayoutDraw.setHint(R.string.load_data_success);

                    // 编辑返回后滚动到最后操作的位置，最多MAX_IDX项
                    if(type == 1 && mClick_idx <= mData.size())
                        mListView.scrollToPosition(Math.min(mClick_idx, MAX_IDX));
                }
                else if (247 == msg.what) {
                    // The no-data view is shown for an empty reply on any page, but only an empty
                    // first page clears the rows already loaded.
                    if(View.GONE == mLay_no_data.getVisibility())
                        mLay_no_data.setVisibility(View.VISIBLE);
                    mTv_no_data.setText(R.string.desk_no_data_todo);
                    if (1 == finalPageNum) {
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // The badge is cleared whenever a reply has no data.
                    setBadgeCount(0);
                    mLayoutDraw.setHint(R.string.load_data_success_no_data);
                }
                else if(252 == msg.what){
                    if(View.GONE == mLay_no_data.getVisibility())
                        mLay_no_data.setVisibility(View.VISIBLE);
                    mTv_no_data.setText(R.string.load_data_failed_retry);

                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    if(null != msg.obj)
                        Log.e("WaitActivity", "getDataError:" + msg.obj);
                }
                else {
                    // Other message codes only set the failure hint and return false to report
                    // them as not handled here.
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    return false;
                }
                return true;
        }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and edits that do not return RESULT_OK leave the list as it is.
        if (requestCode == EDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            // 从第一页重新加载至最后操作的位置
            getOaWaitList(1);
        }
    }

    /** 设置角标 */
    private void setBadgeCount(int count) {
        // A negative count changes nothing, zero clears the badge, and any other value is set as
        // the badge count.
        if(count < 0) return;
        if (count == 0)
            BadgeUtil.resetBadgeCount(mActivity);
        else
            BadgeUtil.setBadgeCount(mActivity, count);
    }

    /** 按页面类型获取流程编码的查询条件 */
    private String getFlowCodeWsql(){
        // Page type 1 excludes the two listed flow codes and type 2 keeps only them; any other
        // type adds no condition. The string is passed as the where-sql argument of
        // getUnDoWorkByWhereSql.
        if(mPageType == 1)
            return " and flow_code not in  ('WOA_VACATION','WOA_TRAVEL')";
        else if(mPageType == 2)
            return " and flow_code in  ('WOA_VACATION','WOA_TRAVEL')";
        return "";
    }

}
