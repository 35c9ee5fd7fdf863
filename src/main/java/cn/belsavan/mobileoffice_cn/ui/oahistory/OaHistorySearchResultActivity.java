/*
 * Shows a paged list of historical office-work records that match search filters handed over in
 * the launching Intent, and opens a detail screen when a record is tapped. initData reads the work
 * type, a flag and a filter map, and the pull-to-refresh and load-more listeners set pageNum and
 * call getList. getList's worker callback fetches one page and converts its rows, then reports
 * through the handler, and handleMessage applies the outcome to mData, the adapter and the footer
 * or header hint. getWhereSql turns the filter map into extra conditions for the request. pageNum,
 * pageSize and totalRow are shared between the listeners and those callbacks.
 */
package cn.belsavan.mobileoffice_cn.ui.oahistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import java.util.HashMap;
import java.util.List;

public class OaHistorySearchResultActivity extends BaseActivity {

    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * Its name picks both the row class used for parsing and the set of filter keys read in
     * getWhereSql.
     */
    private WorkType mWorkType;
    private List<OAHistoryWork> mData = new ArrayList<>();

    /**
     * A value of 1 gives a "管理" title, any other a "查询" title; it is also passed to the server
     * request and to the detail screen.
     */
    private int mFlag;
    /**
     * Filter values keyed by the names getWhereSql looks up; missing keys simply add no condition.
     */
    private HashMap<String, String> mParams;

    private int pageNum = 1; //初始页数为1
    /**
     * Stays 0 until the first getList run reads it from the local store.
     */
    private int pageSize = 0; //每页有PAGE_SIZE条数据
    /**
     * Written from the server's reply on each successful request and used by onLoadMore to work
     * out the last page.
     */
    private int totalRow = 0;  //总共的条数
    /**
     * Request code for the detail screen; a RESULT_OK reply under this code triggers a reload from
     * page 1.
     */
    private static final int DETAIL_REQUEST = 1;

    @Override
    protected boolean initData() {
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        // -1 is the default when the extra is absent, so it doubles as the "missing" marker
        // checked below.
        mFlag = getIntent().getIntExtra("flag", -1);
        mParams =
                (HashMap<String, String>) getIntent().getSerializableExtra("param");

        // Any one missing extra ends setup here through initDataError, before views or requests
        // use these fields.
        if (mWorkType == null || mFlag == -1 || mParams == null) {
            initDataError(false);
            return false;
        }

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        // For example a work type titled "发文" shows "发文管理" when mFlag is 1 and "发文查询" otherwise.
        UiUtil.setTextView(mActivity, R.id.title_text, mFlag == 1 ? mWorkType.getmTitle() + "管理" : mWorkType.getmTitle() + "查询");
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        //初始化下拉刷新控件
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        //创建下拉刷新控制器
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
        //初始化下拉刷新控件的界面属性
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        // The same draw helper owns both header and footer, so its hint and progress calls affect
        // whichever is currently shown.
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        //初始化适配器
        mAdapter = new HistoryWorkListAdapter(mActivity, mData);
        // handleMessage changes mData in place and then calls notifyDataSetChanged on this adapter
        // to redraw the list.
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // Resetting to page 1 makes handleMessage clear mData before adding the new rows,
                // instead of appending.
                pageNum = 1;
                getList();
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
                    public void onLoadMore() {
                        mLayoutDraw.setFooterProgressShow();
                        // Ceiling division for the page count: 45 rows at 20 per page gives 2 + 1
                        // = 3 pages, while 40 rows gives exactly 2.
                        int page = totalRow / pageSize + ((totalRow % pageSize) == 0 ? 0 : 1);
                        // pageNum is advanced before the check; past the last page no request is
                        // made and only the end hint is shown, until a refresh resets pageNum.
                        if (++pageNum <= page) {
                            getList();
                        } else {
                            mLayoutDraw.setHint(R.string.load_end);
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

        //设置item的click事件
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A negative position can reach this listener, so it is ignored rather than used
                // as an index.
                if (position < 0) {
                    return;
                }

                OAHistoryWork oaHistoryWork = mData.get(position);
                if (oaHistoryWork == null) {
                    return;
                }

                // The three named codes open the detail screen directly; any other code opens it
                // only if OANetHelper recognises it as a history work type, otherwise a toast is
                // shown.
                switch (oaHistoryWork.getFlow_code()) {
                    case "IOA_Ask":
                    case "IOA_Accept":
                    case "IOA_Send":
                        OaHistoryDetailActivity.gotoOaHistoryDetailActivity(mActivity,
                                DETAIL_REQUEST, oaHistoryWork, mFlag);
                        break;
                    default:
                        if (OANetHelper.getWorkTypeByNameHistory(oaHistoryWork.getFlow_code()) != null) {
                            OaHistoryDetailActivity.gotoOaHistoryDetailActivity(mActivity,
                                    DETAIL_REQUEST, oaHistoryWork, mFlag);
                        } else {
                            Toast.makeText(mActivity, R.string.unsupport_busi_type, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void getData() {
        // Posting defers the start until the layout's message queue runs it; the listener is then
        // called directly so the first load goes through the same path as a manual pull.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the detail screen reloads the list; other results leave
        // the current pages as they are.
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            pageNum = 1;
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Assigned in initViews and used by initListener and handleMessage, so those must run after
     * initViews.
     */
    HistoryWorkListAdapter mAdapter;

    /**
     * Message codes that handleMessage tells apart; any other code makes it return false.
     */
    private static final int ANALYZE_FAILED = 247;
    private static final int GET_DATA_ERROR = 252;
    private static final int GET_DATA_SUCCESS = 253;

    private void getList() {

        // Captures the page this request is for, so handleMessage can compare it with pageNum
        // after a later refresh or load-more has changed it.
        final int requestPage = pageNum;
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils,
                    Handler handler) throws Exception {

                // Reread from the local store on every request; a non-numeric value makes parseInt
                // throw out of run.
                pageSize = Integer.parseInt((String) new DBUtils().selectGradle("PAGE_SIZE"));

                // Fetches one page, filtered by the flag, the work type name and the extra
                // conditions from getWhereSql.
                List<ProcResult> work_procResults = OANetHelper.getHistoryWork(asyOkHttpThread,
                        okHttpUtils, requestPage, mFlag, mWorkType.getmName(),getWhereSql());

                Message msg = Message.obtain();
                // A null result is reported as a data error; the text only goes to the error log
                // in handleMessage.
                if (work_procResults == null) {
                    msg.what = GET_DATA_ERROR;
                    msg.obj = "results == null";
                    handler.sendMessage(msg);
                } else if (OANetHelper.checkOaResult(handler, work_procResults)) {
                    //1.求出总共条数
                    totalRow = OANetHelper.checkTotalRow(handler, work_procResults);
                    //说明checkTotalRow错误，已经经过handler返回
                    if (-1 == totalRow) {
                        return;
                    }

                    // Mirrors the routing in the click listener: three fixed types have their own
                    // row classes, and any other recognised type shares OAHistoryInfoInfo.
                    Class cls;
                    //2.判断是那个表获取的数据，然后根据对应的表，解析数据
                    switch (mWorkType.getmName()) {
                        case "IOA_Ask":
                            cls = OAHistoryAskInfo.class;
                            break;
                        case "IOA_Accept":
                            cls = OAHistoryAcceptInfo.class;
                            break;
                        case "IOA_Send":
                            cls = OAHistorySendInfo.class;
                            break;

                        default:
                            if (OANetHelper.getWorkTypeByNameHistory(mWorkType.getmName()) != null) {
                                cls = OAHistoryInfoInfo.class;
                                break;
                            } else {
                                // An unrecognised type name ends the request with an error, so no
                                // rows reach the list.
                                msg.what = GET_DATA_ERROR;
                                msg.obj = "unSupport Object";
                                handler.sendMessage(msg);
                                return;
                            }
                    }

                    //3.解析获得对应表的数据
                    Object[] objects = OANetHelper.checkRowAndCursor(handler,
                            work_procResults, cls, true);
                    // No message is sent here when objects is null, so handleMessage does not run
                    // for this request.
                    if (objects == null) {
                        return;
                    }

                    List<OAHistoryWork> tempData = new ArrayList<>();

                    // Only OAHistoryWork instances are kept, and each is stamped with the current
                    // type's code and title so the click listener can route it.
                    for (Object object : objects) {
                        if (object instanceof OAHistoryWork) {
                            OAHistoryWork oaWork = (OAHistoryWork) object;
                            oaWork.setFlow_code(mWorkType.getmName());
                            oaWork.setFlow_name(mWorkType.getmTitle());
                            tempData.add(oaWork);
                        }
                    }
                    // The parsed rows travel to handleMessage in msg.obj.
                    handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, tempData));
                }
            }

            @Override
            public boolean handleMessage(Message msg) {

                // Stays true for the three known codes and becomes false for any other.
                boolean result = true;
                // 加载下一页失败时回退页码，下次上拉重新加载该页
                if (GET_DATA_SUCCESS != msg.what && ANALYZE_FAILED != msg.what
                        && requestPage > 1 && requestPage == pageNum) {
                    // For example, if page 3 fails while pageNum is still 3, pageNum drops to 2
                    // and the next pull asks for page 3 again; page 1 is never rolled back.
                    pageNum--;
                }

                if (GET_DATA_SUCCESS == msg.what) {
                    // A stale page is dropped: if page 2 was in flight and a refresh set pageNum
                    // back to 1, the page 2 rows arrive with 2 != 1 and are ignored.
                    if (requestPage != pageNum) {
                        return true;
                    }
                    @SuppressWarnings("unchecked")
                    List<OAHistoryWork> tempData = (List<OAHistoryWork>) msg.obj;
                    // Page 1 replaces the whole list, while any later page is appended after the
                    // rows already shown.
                    if (requestPage == 1) { //刷新
                        mData.clear();
                        mData.addAll(tempData);
                    } else {
                        mData.addAll(tempData);
                    }
                    mAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (ANALYZE_FAILED == msg.what) {
                    // This code is not sent from run here, but if it arrives it shows the end hint
                    // and leaves pageNum unchanged.
                    mLayoutDraw.setHint(R.string.load_end);
                } else if (GET_DATA_ERROR == msg.what) {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    if (msg.obj != null) {
                        // The failure reason is written to the error log only when the message
                        // carries one.
                        Log.e("OaSearchResultActivity", "getDataError:" + String.valueOf(msg.obj));
                    }
                } else {
                    result = false;
                }
                return result;
            }
        }).start();
    }

    // Doubles single quotes so a value stays inside its SQL string literal
    private static String sqlValue(String value) {
        // A null value passes through as null; for example O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds zero or more conditions, each starting with " and ", for the server request; with no
     * filters set it returns an empty string.
     */
    private String getWhereSql(){

        StringBuilder whereSql = new StringBuilder();

        String exigence_id = mParams.get("exigence_id");
        // A value of "0" is treated like an absent one and adds no condition.
        if (exigence_id != null && !exigence_id.equals("0")){
            whereSql.append(" and ").append("t.exigence_id = ").append("\'").append(sqlValue(exigence_id)).append("\'");
        }

        String secret_id = mParams.get("secret_id");
        if (secret_id != null && !secret_id.equals("0")){
            whereSql.append(" and ").append("t.secret_id = ").append("\'").append(sqlValue(secret_id)).append("\'");
        }

        if (!TextUtils.isEmpty(mParams.get("dateStart"))){
            // Date filters are widened to whole days: a start day D becomes 'D 00:00:00', and an
            // end day becomes 'D 23:59:59' below.
            whereSql.append(" and ").append("t.cdate >= ").append("\'").append(sqlValue(mParams.get("dateStart"))).append(" 00:00:00").append("\'");
        }

        if (!TextUtils.isEmpty(mParams.get("dateEnd"))){
            whereSql.append(" and ").append("t.cdate <= ").append("\'").append(sqlValue(mParams.get("dateEnd"))).append(" 23:59:59").append("\'");
        }

        // Each work type reads its own keys from mParams, so a key meant for another type is
        // ignored.
        switch (mWorkType.getmName()) {
            case "IOA_Ask":
                String askType = mParams.get("askType");
                if (askType != null && !askType.equals("0")){
                    whereSql.append(" and ").append("t.type_id = ").append("\'").append(sqlValue(askType)).append("\'");
                }

                if (!TextUtils.isEmpty(mParams.get("askTit"))){
                    // Text filters match anywhere in the column, for example askTit "会议" becomes
                    // t.title like '%会议%'.
                    whereSql.append(" and ").append("t.title like ").append("\'%").append(sqlValue(mParams.get("askTit"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("askUser"))){
                    whereSql.append(" and ").append("t.cu_name like ").append("\'%").append(sqlValue(mParams.get("askUser"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("askZh"))){
                    whereSql.append(" and ").append("t.zh like ").append("\'%").append(sqlValue(mParams.get("askZh"))).append("%\'");
                }
                break;
            case "IOA_Accept":
                String acceptType = mParams.get("acceptType");
                if (acceptType != null && !acceptType.equals("0")){
                    whereSql.append(" and ").append("t.type_id = ").append("\'").append(sqlValue(acceptType)).append("\'");
                }

                if (!TextUtils.isEmpty(mParams.get("acceptTit"))){
                    whereSql.append(" and ").append("t.title like ").append("\'%").append(sqlValue(mParams.get("acceptTit"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("acceptBh"))){
                    whereSql.append(" and ").append("t.to_zh like ").append("\'%").append(sqlValue(mParams.get("acceptBh"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("comDept"))){
                    whereSql.append(" and ").append("t.from_dept like ").append("\'%").append(sqlValue(mParams.get("comDept"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("acceptZh"))){
                    whereSql.append(" and ").append("t.from_zh like ").append("\'%").append(sqlValue(mParams.get("acceptZh"))).append("%\'");
                }
                break;
            case "IOA_Send":
                String sendType = mParams.get("sendType");
                if (sendType != null && !sendType.equals("0")){
                    whereSql.append(" and ").append("t.type_id = ").append("\'").append(sqlValue(sendType)).append("\'");
                }

                if (!TextUtils.isEmpty(mParams.get("sendTit"))){
                    whereSql.append(" and ").append("t.title like ").append("\'%").append(sqlValue(mParams.get("sendTit"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("sendUser"))){
                    whereSql.append(" and ").append("t.cu_name like ").append("\'%").append(sqlValue(mParams.get("sendUser"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("sendTopic"))){
                    whereSql.append(" and ").append("t.topic like ").append("\'%").append(sqlValue(mParams.get("sendTopic"))).append("%\'");
                }

                if (!TextUtils.isEmpty(mParams.get("sendZh"))){
                    whereSql.append(" and ").append("t.zh like ").append("\'%").append(sqlValue(mParams.get("sendZh"))).append("%\'");
                }
                break;
            default:
                // Any other type gets its type and title filters only if OANetHelper recognises
                // it; otherwise only the shared filters above apply.
                if (OANetHelper.getWorkTypeByNameHistory(mWorkType.getmName()) != null) {
                    String infoType = mParams.get("infoType");
                    if (infoType != null && !infoType.equals("0")){
                        whereSql.append(" and ").append("t.type_id = ").append("\'").append(sqlValue(infoType)).append("\'");
                    }

                    if (!TextUtils.isEmpty(mParams.get("infoTit"))){
                        whereSql.append(" and ").append("t.title like ").append("\'%").append(sqlValue(mParams.get("infoTit"))).append("%\'");
                    }
                }
                break;
        }

        // For example, secret_id "2" with only dateStart D set returns " and t.secret_id = '2' and
        // t.cdate >= 'D 00:00:00'".
        return whereSql.toString();
    }
}
