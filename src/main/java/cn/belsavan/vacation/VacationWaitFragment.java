/*
 * Shows the pending OA work items for one flow code as a paged, pull-to-refresh list, and keeps
 * the launcher badge in step with the total count. Every reload goes through getData, which turns
 * on the refresh header and calls the refresh listener; that sets pageNum to 1 and calls
 * getOaWaitList, while pushing to load more raises pageNum first. getOaWaitList fetches one page
 * into mTempData in its run callback, then handleMessage merges it into mData (replacing on page
 * 1, appending otherwise) and updates the adapter, the empty view and the hints. Matching
 * broadcasts and an OK result from the edit screen both restart from page 1.
 */
package cn.belsavan.vacation;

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
import cn.belsavan.mobileoffice_cn.ui.oa.OaEditActivity;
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

public class VacationWaitFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult for the edit screen and matched again in
     * onActivityResult.
     */
    private static final int EDIT_REQUEST = 1;  // 编辑
    private String mFlowCode;
    /**
     * Backing list shared with mAdapter; it is only changed in handleMessage, which clears it
     * whenever page 1 loads.
     */
    private List<OAWork> mData = new ArrayList<>();
    WorkListAdapter mAdapter;

    /**
     * Holds the page built in run until handleMessage copies it into mData; it is created once,
     * then cleared and reused on each request.
     */
    private List<OAWork> mTempData;

    private TextView mTv_no_data;
    private LinearLayout mLay_no_data;

    /**
     * 1-based page index; onLoadMore raises it before requesting, and a failed load lowers it
     * again but never below 1.
     */
    private int pageNum = 1;
    /**
     * Stays 0 until the first run reads PAGE_SIZE from the database.
     */
    private int pageSize = 0;

    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;

    public VacationWaitFragment() {
    }

    /**
     * The flow code goes into the arguments bundle so initViews can read it back through
     * getArguments.
     */
    public VacationWaitFragment(String mFlowCode) {
        Bundle arguments = new Bundle();
        arguments.putString("flow_code", mFlowCode);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start and released in onDestroyView; its onReceive reloads from page
        // 1.
        MoaApplication.SetReceiver(getActivity(), mDynamicReceiver);
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclelist;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View mainView) {
        // Precondition: the fragment was created with the flow-code constructor, because the
        // no-arg constructor sets no arguments.
        mFlowCode = getArguments().getString("flow_code");
        mLay_no_data = (LinearLayout)mMainView.findViewById(R.id.lay_no_data);
        mTv_no_data = (TextView)mMainView.findViewById(R.id.tv_no_data);
        // The empty view stays hidden until a load reports no data or a failure.
        mLay_no_data.setVisibility(View.GONE);

        SwipeMenuRecyclerView mRecyclerView =  (SwipeMenuRecyclerView)mMainView.findViewById(R.id.recycleList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRefreshLayout = (SuperSwipeRefreshLayout) mMainView.findViewById(R.id.refreshLayout);
        mLayoutDraw = new SuperSwipeLayoutDraw(getContext(),  mRefreshLayout);
        mRefreshLayout.setHeaderView( mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());

        mAdapter = new WorkListAdapter(getActivity(), mData);
        mRecyclerView.setAdapter(mAdapter);
        // Only queues the first load; the request itself starts when the posted runnable runs.
        getData();
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // A refresh always restarts paging, so handleMessage clears mData before it adds
                // the new page.
                pageNum = 1;
                getOaWaitList();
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
                // Ceiling division: totalRow 45 with pageSize 20 gives 2 + 1 = 3 pages, and
                // totalRow 40 gives exactly 2.
                int pageCount =  (totalRow / pageSize) + ((totalRow % pageSize) == 0? 0:1);
                // pageNum is raised before the check, so on page 3 of 3 it becomes 4, fails the
                // test and only shows the load-end hint.
                pageNum++;
                if (pageNum <= pageCount) {
                    getOaWaitList();
                } else {
                    mLayoutDraw.setHint( R.string.load_end);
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

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored.
                if (position < 0)
                    return;

                OAWork item = mData.get(position);
                if (null == item)
                    return;
                // Only items whose flow code equals the name of a known work type can be edited;
                // the first match opens OaEditActivity with the item as the work extra.
                List<WorkType> typeList = OANetHelper.getWorkTypes();
                for (WorkType workType : typeList) {
                    if (item.getFlow_code().equals(workType.getmName())) {
                        Intent intent = new Intent(mActivity, OaEditActivity.class);
                        intent.putExtra("work", item);
                        startActivityForResult(intent, EDIT_REQUEST);
                        return;
                    }
                }

                // No work type matched, so the business type is reported as unsupported.
                Toast.makeText(getActivity(), R.string.unsupport_busi_type,
                        Toast.LENGTH_LONG).show();


            }
        });

        mLay_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid taps on the retry view are filtered, so each tap does not start another
                // overlapping load.
                if (ClickUtil.isNotFastClick()) {
                    getData();
                }
            }
        });
    }

    public void getData(){
        // post runs the body later on the UI thread's queue; mRefreshListener is read at that
        // time, so initListener must have assigned it by then.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }


    private void getOaWaitList() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            public void run(AsyOkHttpThread context, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                DBUtils dbutil = new DBUtils();
                // Page size is read from the stored PAGE_SIZE setting on each request; a
                // non-numeric value makes parseInt throw out of run.
                pageSize = Integer.parseInt((String)dbutil.selectGradle("PAGE_SIZE")) ;
                // The where fragment limits results to this fragment's flow code, and pageNum and
                // pageSize select the page.
                List<ProcResult> results = OANetHelper.getUnDoWorkByWhereSql(context,
                        okHttpUtils, " and flow_code = '" + mFlowCode + "'",
                        pageNum, pageSize);
                // Each of these checks ends run without sending 253, so handleMessage only merges
                // data once all of them pass.
                if (null == results) {
                    return;
                }

                if (!OANetHelper.checkOaResult(handler, results)) {
                    return;
                }

                // A value of -1 ends the request; any other value drives both the page count in
                // onLoadMore and the badge.
                totalRow = OANetHelper.checkTotalRow(handler, results);
                if (-1 == totalRow) {
                    return;
                }

                Object[] rows = OANetHelper.checkRowAndCursor(handler, results, OAWork.class, true);

                if (null == rows) {
                    return;
                }

                if (null == mTempData) {
                    mTempData = new ArrayList<OAWork>();
                } else {
                    mTempData.clear();
                }

                OAWork oaWork;
                // Rows that are not OAWork instances are skipped, so mTempData can hold fewer
                // entries than rows.
                for (Object item : rows) {
                    if (item instanceof OAWork) {
                        oaWork = (OAWork) item;
                        mTempData.add(oaWork);
                    }
                }

                // 253 is the success code that handleMessage tests first.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    if (View.VISIBLE == mLay_no_data.getVisibility()) {
                        mLay_no_data.setVisibility(View.GONE);
                    }
                    // Page 1 replaces the list; later pages are appended.
                    if (1 == pageNum) {
                        mData.clear(); // clear data list
                    }

                    mData.addAll(mTempData);
                    // The badge shows the server total, not the number of rows loaded so far.
                    setBadgeCount(totalRow);
                    mAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint( R.string.load_data_success);
                } else if (msg.what == 247) {
                    if (View.GONE == mLay_no_data.getVisibility()) {
                        mLay_no_data.setVisibility(View.VISIBLE);
                    }
                    mTv_no_data.setText(R.string.desk_no_data_todo);
                    if (1 == pageNum) {
                        mData.clear(); // clear data list
                        mAdapter.notifyDataSetChanged();
                    }

                    setBadgeCount(0);
                    mLayoutDraw.setHint( R.string.load_data_success_no_data);
                } else if (252 == msg.what) {
                    if (View.GONE == mLay_no_data.getVisibility()) {
                        mLay_no_data.setVisibility(View.VISIBLE);
                    }
                    mTv_no_data.setText(R.string.load_data_failed_retry);
                    mLayoutDraw.setHint( R.string.load_data_failed_retry);
                    if (pageNum > 1) pageNum--;

                    if (null != msg.obj) {
                        Log.e("WaitActivity", "getDataError:" + msg.obj);
                    }
                } else {
                    // Any other code only sets the retry hint and returns false, marking the
                    // message as not handled.
                    mLayoutDraw.setHint( R.string.load_data_failed_retry);
                    if (pageNum > 1) pageNum--;
                    return false;
                }

                return true;
            }
        }).start();
    }

    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent.getAction()) {
                return;
            }

            String strAction = intent.getAction();
            switch (strAction) {
                // Any of these three actions triggers a full reload from page 1.
                case "cn.belsavan.MSG":
                case "cn.belsavan.MSG_OA":
                case "cn.belsavan.MSG_BUSDONE":
                    pageNum = 1;
                    getData();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Total row count from the last successful response; it stays 0 until then, and onLoadMore
     * divides it by pageSize.
     */
    private int totalRow = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDIT_REQUEST:
                // Only an OK result reloads; a cancelled edit keeps the current list and page.
                if (resultCode == Activity.RESULT_OK) {
                    pageNum = 1;
                    getData();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置桌面图标右上角红色提示数字
     */
    private void setBadgeCount(int count) {
        // Negative counts leave the badge unchanged, zero clears it, and any larger count sets it.
        if (count < 0) {
            return;
        }

        if (count == 0) {
            BadgeUtil.resetBadgeCount(mActivity);
        } else {
            BadgeUtil.setBadgeCount(mActivity, count);
        }
    }
}
