/*
 * Shows a paged, pull-to-refresh list of OA work items for one work type, in one of two modes
 * chosen by a flag passed in the launching intent. gotoOAActivity puts the work type and flag into
 * the intent, and initData reads them back. initViews and initListener then build the list, the
 * refresh header and footer, and the handlers for pull, push and item clicks. Each load runs
 * getOaList on an AsyOkHttpThread worker, which turns the server rows into OAWork objects and
 * sends them to handleMessage as a message coded 253 or 252. The pageNum, pageSize and totalRow
 * fields are shared between the refresh listeners, the worker and handleMessage, and mData is the
 * list the adapter displays.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAAskInfo;
import cn.belsavan.mobileoffice_cn.entity.OACheckInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OAImptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OALimitInfo;
import cn.belsavan.mobileoffice_cn.entity.OANoteInfo;
import cn.belsavan.mobileoffice_cn.entity.OASendInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.OAZjzjInfo;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.adapter.WorkListAdapter;
import cn.belsavan.mobileoffice_cn.ui.oahistory.OaHistoryDetailActivity;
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

public class OaActivity extends BaseActivity {

    /**
     * Set from the optional "item" extra when its parameter at index 2 equals "1". When true, each
     * row's flow name is prefixed with its hold9 value, and the flag is also handed to the search
     * screen.
     */
    private boolean         isShowHold9;
    private WorkType        mWorkType;
    /**
     * Read from the "flag" extra, where -1 means it was missing. A value of 1 gives the title the
     * "管理" suffix, and any other value gives "查询". The flag is passed on to the network calls and
     * to the detail and search screens.
     */
    private int             mFlag;
    private SuperSwipeLayoutDraw                      mLayoutDraw;
    private List<OAWork>                              mData;
    WorkListAdapter                                   mAdapter;
    private SuperSwipeRefreshLayout                   mRefreshLayout;
    /**
     * Matches the value 1 that item clicks pass to the detail screens; onActivityResult reloads
     * the list only for this code.
     */
    private static final int                          DETAIL_REQUEST = 1;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * One-based index of the page being requested. It is reset to 1 on refresh, raised by
     * load-more, and lowered again when a later page fails.
     */
    private int                                       pageNum;
    /**
     * Rows per page, re-read from the local database on every load; it is used to count the total
     * pages.
     */
    private int                                       pageSize;
    /**
     * Total row count reported by the server for the current query.
     */
    private int                                       totalRow;

    /**
     * Starts this screen with the two extras that initData requires; without either one the screen
     * reports a data error.
     */
    public static void gotoOAActivity(Context context, WorkType workType,int flag) {
        Intent intent = new Intent(context, OaActivity.class);
        intent.putExtra("worktype", workType);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    public OaActivity() {
        isShowHold9 = false;
        mData = new ArrayList<>();
        pageNum = 1;
        pageSize = 0;
        totalRow = 0;
    }

    /**
     * Returns false after initDataError when the work type is missing or the flag is still at its
     * -1 default. The "item" extra is optional and only affects isShowHold9.
     */
    @Override protected boolean initData() {
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mWorkType == null || mFlag == -1) {
            initDataError(true);
            return false;
        }
        MoreGridItem intentData = (MoreGridItem) getIntent().getSerializableExtra("item");
        if (intentData != null) {
            String isShow9 = intentData.getParamByList(2);
            isShowHold9 = isShow9.equals("1");
        }
        return true;
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_oa_layout;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text,
                mFlag == 1 ? mWorkType.getmTitle() + "管理" : mWorkType.getmTitle() + "查询");

        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(mActivity));

        //REFRESH
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // mLayoutDraw owns the header and footer views and drives their progress indicators and
        // hint text.
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);

        View headerView = mLayoutDraw.createHeaderView();
        mRefreshLayout.setHeaderView(headerView);

        View footerView = mLayoutDraw.createFooterView();
        mRefreshLayout.setFooterView(footerView);

        // The adapter gets the same mData list, so handleMessage can change mData and then just
        // notify the adapter.
        mAdapter = new WorkListAdapter(mActivity, mData);

        list.setAdapter(mAdapter);
        ImageView search = (ImageView) findViewById(R.id.set);
        search.setImageResource(R.mipmap.tit_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Search opens with the same type, mode and hold9 setting as this list.
                OaSearchActivity.gotoOASearchActivity(mActivity, mWorkType, mFlag, isShowHold9);
            }
        });
    }

    @Override public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // Resetting to page 1 makes handleMessage replace the list rather than append to
                // it.
                pageNum = 1;
                getOaList();
            }

            @Override public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);
            }

            @Override public void onPullEnable(boolean enable) {

            }

        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
        mRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mLayoutDraw.setFooterProgressShow();
                // This is ceiling division. For example, 45 rows at a page size of 20 gives 2 + 1
                // = 3 pages, while 40 rows gives exactly 2.
                int totalPage = (totalRow / pageSize) + (totalRow % pageSize == 0 ? 0 : 1);
                // The page number is raised before the check, so pulling past the last page only
                // shows the end hint and fetches nothing.
                pageNum++;
                if (pageNum <= totalPage) {
                    getOaList();
                } else
                    mLayoutDraw.setHint(R.string.load_end);
            }

            @Override public void onPushDistance(int distance) {
                mLayoutDraw.setFooterDragprogress(distance);
            }

            @Override public void onPushEnable(boolean enable) {

            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(View v, int position) {
                // Negative positions and null rows are ignored, so no screen is opened for them.
                if (position < 0) return;
                OAWork OAWork = mData.get(position);
                if (OAWork == null) return;

                // The flow code was set to the work type name during loading, and these fixed
                // codes always open the normal detail screen.
                switch (OAWork.getFlow_code()) {
                    case "WOA_CHECK":
                    case "WOA_ZJZJ":
                    case "WOA_SEND":
                    case "WOA_NOTE":
                    case "WOA_LIMIT":
                    case "WOA_IMPT":
                    case "WOA_ACCEPT":
                    case "WOA_ASK":
                    case "WOA_VACATION":
                    case "WOA_TRAVEL":
                        OaDetailActivity.gotoOaDetailActivity(mActivity, 1, OAWork, mFlag);
                        break;
                    default:
                        // Codes that the helper recognises were loaded as OAInfoInfo, which makes
                        // the cast valid. A nonzero bold value sends the row to the history detail
                        // screen as a converted record, while other rows go to the normal detail
                        // screen.
                        WorkType type = OANetHelper.getWorkTypeByName(OAWork.getFlow_code());
                        if(type != null){
                            OAInfoInfo infoInfo = (OAInfoInfo) OAWork;
                            if(infoInfo.getBold() != 0){
                                OAHistoryInfoInfo info = infoInfo.changeHis();
                                info.setFlow_code(mWorkType.getRemark());
                                info.setFlow_name(mWorkType.getmTitle());
                                OaHistoryDetailActivity.gotoOaHistoryDetailActivity(mActivity, 1, info, mFlag);
                            }else {
                                OaDetailActivity.gotoOaDetailActivity(mActivity, 1, OAWork, mFlag);
                            }
                        }else{
                            // A code the helper does not know only shows a toast.
                            Toast.makeText(mActivity, R.string.unsupport_busi_type, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The work is posted to the refresh layout so it runs on the UI queue after the current work.
     * It shows the spinner and then runs the same listener as a manual pull, which loads page 1.
     */
    @Override public void getData() {
        mRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    /**
     * The network and parsing steps run in run() on the worker thread, and the results come back
     * through handleMessage.
     */
    private void getOaList() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread AsyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                DBUtils util = new DBUtils();
                // The page size is stored as a string under "PAGE_SIZE". A value that is not
                // numeric makes parseInt throw out of run.
                pageSize = Integer.parseInt((String) util.selectGradle("PAGE_SIZE"));

                List<ProcResult> results = null;
                // Type 0 queries by the type name with an empty extra argument; any other type
                // passes the whole WorkType to the all-messages query.
                if (mWorkType.getmType() == 0) {
                    results =
                            OANetHelper.getWork(AsyOkHttpThread, okHttpUtils, pageNum, mFlag, mWorkType.getmName(),"");
                } else {
                    results =
                            OANetHelper.getAllMsgWork(AsyOkHttpThread, okHttpUtils, pageNum, mFlag, mWorkType);
                }
                Message msg = Message.obtain();
                // The handler is passed to each check helper. When a check fails, this method
                // returns without sending a message of its own.
                if (OANetHelper.checkOaResult(handler, results)) {
                    totalRow = OANetHelper.checkTotalRow(handler, results);
                    // A total of -1 means the row count could not be read, so loading stops here.
                    if (-1 == totalRow) return;

                    Object[] os = null;
                    Class infoClass = null;
                    // Picks the entity class that the rows are parsed into for this work type
                    // name.
                    switch (mWorkType.getmName()) {
                        case "WOA_ACCEPT":
                            infoClass = OAAcceptInfo.class;
                            break;
                        case "WOA_ASK":
                            infoClass = OAAskInfo.class;
                            break;
                        case "WOA_CHECK":
                            infoClass = OACheckInfo.class;
                            break;
                        case "WOA_IMPT":
                            infoClass = OAImptInfo.class;
                            break;
                        case "WOA_LIMIT":
                            infoClass = OALimitInfo.class;
                            break;
                        case "WOA_NOTE":
                            infoClass = OANoteInfo.class;
                            break;
                        case "WOA_SEND":
                            infoClass = OASendInfo.class;
                            break;
                        case "WOA_ZJZJ":
                            infoClass = OAZjzjInfo.class;
                            break;
                        case "WOA_TRAVEL":
                            infoClass = OATravelInfo.class;
                            break;
                        case "WOA_VACATION":
                            infoClass = OAVacationInfo.class;
                            break;
                        default:
                            WorkType type = OANetHelper.getWorkTypeByName(mWorkType.getmName());
                            if(type != null){
                                infoClass = OAInfoInfo.class;
                            }else{
                                // Names that the helper does not recognise end the load as a
                                // failure with code 252.
                                msg.what = 252;
                                msg.obj = "unSupport Object";
                                handler.sendMessage(msg);
                                return;
                            }
                            break;
                    }
                    // Turns the result rows into instances of infoClass; a null result ends the
                    // load.
                    os = OANetHelper.checkRowAndCursor(handler, results, infoClass, true);
                    if (os == null) return;

                    // Each load fills its own list, so rows from another load never mix in.
                    List<OAWork> tempData = new ArrayList<>();

                    for (Object o : os) {
                        // Only OAWork instances are kept, and any other parsed objects are
                        // skipped.
                        if (o instanceof OAWork) {
                            OAWork OAWork = (OAWork) o;
                            // Stamping the code here lets the item-click switch choose the right
                            // detail screen.
                            OAWork.setFlow_code(mWorkType.getmName());
                            // For example, with isShowHold9 true, hold9 "A01" and title "请假", the
                            // name becomes "A01-请假". With the flag off or hold9 empty, it is just
                            // "请假".
                            OAWork.setFlow_name(
                                    (isShowHold9 && (!TextUtils.isEmpty(OAWork.getHold9())) ? OAWork.getHold9() + "-"
                                            : "") + mWorkType.getmTitle());
                            tempData.add(OAWork);
                        }
                    }
                    // Code 253 carries the finished page list to handleMessage.
                    msg.what = 253;
                    msg.obj = tempData;
                    handler.sendMessage(msg);
                }
            }

            @Override public boolean handleMessage(Message msg) {
                // 253: success, 247: no data, 252: failure
                if (253 == msg.what) {
                    // Page 1 replaces the list and later pages append to it. The page list is filled
                    // on the worker thread and only copied into mData here, in handleMessage,
                    // where the adapter is notified.
                    if (pageNum == 1) mData.clear();
                    mData.addAll((List<OAWork>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (247 == msg.what) {
                    if (pageNum == 1) { mData.clear(); mAdapter.notifyDataSetChanged(); } // an empty first page empties the list
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (252 == msg.what) {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    // Rolling back means the next push asks for the failed page again. For
                    // example, if page 3 fails, pageNum returns to 2 and the next load-more
                    // requests 3.
                    if (pageNum > 1) pageNum--;

                    if (msg.obj != null) {
                        Log.e("OaActivity", "getDataError:" + msg.obj);
                    }
                } else {
                    // Any other message code is a failure too; it is reported as unhandled.
                    if (pageNum > 1) pageNum--;
                    // Returning false reports the message as not handled, after the page number
                    // has already been rolled back.
                    return false;
                }
                return true;
            }
        }).start();
    }

    /**
     * A RESULT_OK return from the detail request reloads from page 1 so that changes made there
     * show up. Any other result leaves the list as it is.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_REQUEST) {
            if (resultCode == RESULT_OK) {
                pageNum = 1;
                getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
