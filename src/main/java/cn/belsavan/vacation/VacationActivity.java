/*
 * Shows a paged, pull-to-refresh list of work-flow records for one WorkType and opens a detail
 * screen for travel and vacation rows. The launching intent supplies the type and a flag, which
 * sets the title suffix and, when 2, limits the query to the current user. Pull-to-refresh and
 * load-more both call getOaList, which fetches one page on a background thread into mTempData. It
 * then posts a what code that handleMessage uses on the UI thread to replace or extend mData.
 * pageNum, pageSize and totalRow are shared between the listeners and the fetch.
 */
package cn.belsavan.vacation;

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
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.oa.OaSearchActivity;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.adapter.VacationListAdapter;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假/出差管理
 *Activity
 */
public class VacationActivity extends BaseActivity {
    /** 详情界面请求 */
    private static final int DETAIL_REQUEST = 1;
    /**工作流实体类*/
    private WorkType mWorkType;
    /**
     * Passed on to the search screen, the detail screen and the query; 1 gives the "管理" title, any
     * other value "查询", and 2 adds a user filter.
     */
    private int mFlag;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place, never
     * reassigned.
     */
    private List<OAWork> mData = new ArrayList<>();
    /**
     * Filled on the worker thread with the latest page, then copied into mData by handleMessage;
     * reused across requests by clearing it.
     */
    private List<OAWork> mTempData;
    VacationListAdapter mAdapter;
    /** 当前页 */
    private int pageNum = 1;
    /** 每页条目数量 */
    private int pageSize = 0;
    /** 总条数 */
    private int totalRow = 0;

    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    private SuperSwipeLayoutDraw mLayoutDraw;


    /**
     * The extra keys must match the ones read back in initData.
     */
    public static void gotoOAActivity(Context context, WorkType type, int flag){
        Intent intent = new Intent(context, VacationActivity.class);
        intent.putExtra("worktype", type);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        // -1 is the default when no flag extra exists, so a missing flag is rejected just like a
        // missing type.
        mFlag = getIntent().getIntExtra("flag", -1);
        if(mWorkType == null || mFlag == -1){
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mWorkType.getmTitle() + (mFlag == 1 ? "管理" : "查询"));
        SwipeMenuRecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        // Bound to mData, so every later change to mData only needs notifyDataSetChanged.
        mAdapter = new VacationListAdapter(mActivity, mData);
        recyclerView.setAdapter(mAdapter);
        ImageView set = findViewById(R.id.set);
        set.setImageResource(R.mipmap.tit_search);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaSearchActivity.gotoOASearchActivity(mActivity, mWorkType, mFlag);
            }
        });
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // Resetting to page 1 makes handleMessage clear the old rows before adding the new
                // page.
                pageNum = 1;
                getOaList();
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
                mLayoutDraw.setFooterProgressShow();
                // Page count by rounding up, e.g. totalRow 45 and pageSize 20 give 2 + 1 = 3
                // pages, while totalRow 40 gives 2; both values come from an earlier fetch.
                int count = totalRow / pageSize + (totalRow % pageSize == 0 ? 0 : 1);
                // Incremented before the check; if the fetch then fails, handleMessage decrements
                // it so the same page is retried.
                pageNum ++;
                if(pageNum <= count){
                    getOaList();
                }else {
                    mLayoutDraw.setHint(R.string.load_end);
                }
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
            public void onItemClick(View v, int position) {
                // Negative positions are ignored.
                if(position < 0){
                    return;
                }
                OAWork oaWork = mData.get(position);
                if(oaWork == null){
                    return;
                }
                // Every row's flow code was set from mWorkType in getOaList, so the branch depends
                // on the activity's type.
                switch (oaWork.getFlow_code()){
                    case "WOA_TRAVEL":// 出差
                    case "WOA_VACATION":// 请假
                        // DETAIL_REQUEST lets onActivityResult recognise the return and reload.
                        VacationDetailActivity.gotoThisActivity(mActivity, DETAIL_REQUEST, oaWork, mFlag);
                        break;
                    default:
                        Toast.makeText(mActivity, R.string.unsupport_busi_type, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public void getData() {
        // Posting defers the work until the layout has been attached, then starts the first load
        // through the refresh listener.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    private void getOaList(){
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // Read from the local database on every request as a string; a non-numeric value
                // throws out of run.
                pageSize = Integer.parseInt((String) new DBUtils().selectGradle("PAGE_SIZE"));
                // Flag 2 appends a clause that restricts rows to the current user id; any other
                // flag sends an empty condition.
                List<ProcResult> data = OANetHelper.getWork(thread, okHttpUtils, pageNum, mFlag, mWorkType.getmName(), (mFlag == 2 ? " and u_id='"+OANetHelper.getUserID()+"'" : ""));
                Message message = Message.obtain();
                if(OANetHelper.checkOaResult(handler, data)){
                    totalRow = OANetHelper.checkTotalRow(handler, data);
                    // A -1 total ends the run here without posting 253, so the shown list is not
                    // changed by this request.
                    if(-1 == totalRow){
                        return;
                    }
                    Class className;
                    // The row class is chosen from the type name; other types post 252 with a text
                    // that handleMessage logs.
                    switch (mWorkType.getmName()){
                        case "WOA_TRAVEL":// 出差
                            className = OATravelInfo.class;
                            break;
                        case "WOA_VACATION":// 请假
                            className = OAVacationInfo.class;
                            break;
                        default:
                            message.what = 252;
                            message.obj = "unSupport Object";
                            handler.sendMessage(message);
                            return;
                    }
                    Object[] oas = OANetHelper.checkRowAndCursor(handler, data, className, true);
                    if(oas == null){
                        return;
                    }
                    if(mTempData == null){
                        mTempData = new ArrayList<>();
                    }else {
                        mTempData.clear();
                    }
                    // Only OAWork instances are kept, each stamped with the flow code and title
                    // that item clicks route on.
                    for (Object o : oas) {
                        if(o instanceof OAWork){
                            OAWork oaWork = (OAWork) o;
                            oaWork.setFlow_code(mWorkType.getmName());
                            oaWork.setFlow_name(mWorkType.getmTitle());
                            mTempData.add(oaWork);
                        }
                    }
                    // Tells the UI thread that mTempData holds the new page.
                    handler.sendEmptyMessage(253);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if(253 == msg.what){
                    // Page 1 replaces the list; later pages append to it.
                    if(pageNum == 1){
                        mData.clear();
                    }
                    mData.addAll(mTempData);
                    mAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint(R.string.load_data_success);
                }else if(247 == msg.what){
                    if(pageNum == 1){ mData.clear(); mAdapter.notifyDataSetChanged(); } // an empty first page empties the list
                    mLayoutDraw.setHint(R.string.load_data_success);
                }else if(252 == msg.what){
                    // Rolls back the increment from load-more so the failed page is requested
                    // again next time.
                    if(pageNum > 1){
                        pageNum--;
                    }
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    if(msg.obj != null){
                        Log.e("OaActivity", "getDataError:"+msg.obj);
                    }
                }else {
                    if(msg.what >= 249 && msg.what <= 254 && pageNum > 1){ // network and server errors
                        pageNum--;
                    }
                    // Codes other than 253, 247 and 252 are reported as not handled here.
                    return false;
                }
                return true;
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 only when the detail screen for this request returns RESULT_OK.
        if(requestCode == DETAIL_REQUEST && resultCode == RESULT_OK){
            pageNum = 1;
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
