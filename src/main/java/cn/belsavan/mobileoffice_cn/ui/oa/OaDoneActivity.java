/*
 * Shows the user's completed OA work items as a paged, pull-to-refresh list, and opens one in
 * OaDoneEditActivity when it is tapped. Every reload goes through getData, which posts a refresh
 * onto the layout and calls the pull listener's onRefresh. That resets pageNum to 1 and calls
 * getOaWaitList, whose worker fetches one page and posts it to handleMessage. Load-more raises
 * pageNum before fetching, and handleMessage clears mData only for page 1, so later pages are
 * appended. pageNum, pageSize and totalRow are shared between the listeners, the worker run and
 * the handler.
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
import cn.belsavan.mobileoffice_cn.entity.OADoneWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.adapter.WorkDoneListAdapter;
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

public class OaDoneActivity extends BaseFragment {
    /**
     * Request code for the detail screen; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int EDIT_REQUEST = 1;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout mRefreshLayout;
    WorkDoneListAdapter mAdapter;
    private TextView mTv_no_data;
    private LinearLayout mLay_no_data;

    /**
     * Backing list handed to WorkDoneListAdapter; it is cleared and appended in place and the
     * adapter notified, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<OADoneWork> mData = new ArrayList<>();
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * 1-based page to fetch next. pageSize is read from the local database on each fetch and
     * totalRow is taken from the server response; both hold 0 until a fetch sets them.
     */
    private int pageNum = 1;
    private int pageSize = 0;
    private int totalRow = 0;

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclelist;
    }

    //动态注册的广播接收者，在onStart中注册，在onDestroyView中释放
    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored; each of the three listed actions reloads the
            // list from page 1.
            if(intent.getAction()==null)return;
            switch (intent.getAction()){
                case "cn.belsavan.MSG_BUSDONE":
                case "cn.belsavan.MSG":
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
        //动态注册就会在onStart后
        MoaApplication.SetReceiver(getActivity(),mDynamicReceiver);
    }


    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onStart registered, passing mActivity as the context.
        MoaApplication.ReleaseReceiver(mActivity,mDynamicReceiver);
    }

    @Override
    public void initViews(Bundle bundle, View view) {

        mLay_no_data = mMainView.findViewById(R.id.lay_no_data);
        mTv_no_data = mMainView.findViewById(R.id.tv_no_data);
        // The empty/error panel starts hidden; handleMessage shows it for an empty page or a
        // failed load.
        mLay_no_data.setVisibility(View.GONE);

        SwipeMenuRecyclerView mRecyclerView = (SwipeMenuRecyclerView) mMainView.findViewById(R.id.recycleList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRefreshLayout = (SuperSwipeRefreshLayout) mMainView.findViewById(R.id.refreshLayout);
        mLayoutDraw = new SuperSwipeLayoutDraw(getContext(), mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        mAdapter = new WorkDoneListAdapter(getActivity(), mData);
        mRecyclerView.setAdapter(mAdapter);
        // The load is posted to the refresh layout, so onRefresh runs on a later pass of the UI
        // loop rather than inside initViews.
        getData();
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down always restarts from page 1, and the handler then clears mData
                // before adding the new rows.
                mLayoutDraw.setHeaderProgressShow();
                pageNum = 1;
                getOaWaitList();
            }

            @Override
            public void onPullEnable(boolean enabled) {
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
                // The page count is the ceiling of totalRow / pageSize. With totalRow 45 and
                // pageSize 20, 45 / 20 gives 2, plus 1 for the remainder of 5, so maxPage is 3.
                int maxPage = totalRow / pageSize + (totalRow % pageSize == 0 ? 0 : 1);
                // pageNum is raised before the check. From page 3 of 3 it becomes 4 and only the
                // end hint is shown. A failed fetch is stepped back by handleMessage.
                if (++pageNum <= maxPage) {
                    getOaWaitList();
                } else {
                    mLayoutDraw.setHint(R.string.load_end);
                }
            }

            @Override
            public void onPushEnable(boolean enabled) {
            }

            @Override
            public void onPushDistance(int distance) {
                mLayoutDraw.setFooterDragprogress(distance);
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored; position indexes mData directly.
                if (position<0)return;
                OADoneWork mWork = mData.get(position);
                if (mWork==null)return;
                List<WorkType> types = OANetHelper.getWorkTypes();
                // The item opens only if its flow code equals the name of a known work type. The
                // first match starts the edit screen and returns; with no match the
                // unsupported-type toast is shown.
                for (WorkType type : types)
                   if (mWork.getFlow_code().equals(type.getmName())) {
                       Intent intent = new Intent(mActivity, OaDoneEditActivity.class);
                       intent.putExtra("work", mWork);
                       startActivityForResult(intent, EDIT_REQUEST);
                       return;
                   }
                //不可支持
                Toast.makeText(getActivity(), R.string.unsupport_busi_type,Toast.LENGTH_LONG).show();
            }
        });
        mLay_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the empty panel retries the load, with rapid repeats filtered out by
                // ClickUtil.
                if (!ClickUtil.isNotFastClick()) return;
                getData();
            }
        });
    }

    @Override
    public void getData() {
        //刷新框架UI刷新
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Shows the refresh header as if the user had pulled, then runs the same onRefresh
                // path, so a programmatic reload also resets to page 1.
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    private void getOaWaitList() {
        // run executes on the thread started by mThread.start(), and handleMessage receives what
        // run posts to mCallHandler.
        AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils mOkHttpUtils, Handler mCallHandler) throws Exception {
                //获取pageSize
                pageSize = Integer.parseInt((String) new DBUtils().selectGradle("PAGE_SIZE"));
                List<ProcResult> rets =  OANetHelper.getDoneWork(thread, mOkHttpUtils, pageNum, pageSize);
                // Each check receives mCallHandler. A failing check ends run here without posting
                // 253.
                if (!OANetHelper.checkOaResult(mCallHandler, rets)) return;
                //检查总行数
                totalRow = OANetHelper.checkTotalRow(mCallHandler, rets);
                // -1 from checkTotalRow marks failure; totalRow keeps -1 in that case.
                if (-1 == totalRow) return;
                //检查行数
                Object[] objs = OANetHelper.checkRowAndCursor(mCallHandler, rets, OADoneWork.class, true);
                if (null == objs) return;
                // Each fetch fills its own list here on the worker and passes it to handleMessage
                // in the message.
                List<OADoneWork> rows = new ArrayList<>();
                // Entries from the helper that are not OADoneWork are skipped.
                for (Object obj : objs)
                    if (obj instanceof OADoneWork)
                        rows.add((OADoneWork) obj);
                mCallHandler.obtainMessage(253, rows).sendToTarget();

            }


            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {//拿到明细数据
                    // Code 253 carries the rows: the empty panel is hidden, and the list is
                    // replaced on page 1 or appended to on later pages.
                    if (mLay_no_data.getVisibility() == View.VISIBLE)
                        mLay_no_data.setVisibility(View.GONE);
                    if (pageNum == 1)
                        mData.clear();
                    mData.addAll((List<OADoneWork>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    //设置状态栏的完成状态
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (247 == msg.what) {
                    // Code 247 shows the done-work empty text. The list is cleared only on page 1,
                    // so an empty later page keeps the rows already loaded.
                    if (View.GONE == mLay_no_data.getVisibility())
                        mLay_no_data.setVisibility(View.VISIBLE);
                    mTv_no_data.setText(R.string.desk_no_data_done);
                    if (1 == pageNum) {
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    mLayoutDraw.setHint(R.string.load_data_success_no_data);
                } else if (252 == msg.what) {
                    // Code 252 puts the retry text in both the panel and the footer hint; msg.obj
                    // is logged when it is present.
                    if (View.GONE == mLay_no_data.getVisibility())
                        mLay_no_data.setVisibility(View.VISIBLE);
                    mTv_no_data.setText(R.string.load_data_failed_retry);
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    // The failed page is asked for again on the next load-more.
                    if (pageNum > 1)
                        pageNum--;
                    if (msg.obj != null) {
                        Log.e("WaitActivity", "getDataError:" + msg.obj);
                    }
                } else
                {
                    // Any other code only sets the retry hint, steps pageNum back as 252 does, and
                    // returns false instead of true.
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    if (pageNum > 1)
                        pageNum--;
                    return false;
                }
                return true;
            }
        });
        mThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result from the edit screen, which it sets after a successful undo,
                // reloads the list from page 1.
                pageNum = 1;
                getData();
            }
        }
    }
}
