/*
 * Shows the paged results of an OA search for one work type and opens the record the user picks.
 * The caller passes the work type, a flag and a map of filter values in the intent. initData
 * checks them, initViews builds the list and the pull-to-refresh layout, and getData starts the
 * first refresh. Each refresh or load-more runs getList on an AsyOkHttpThread, which reads the
 * page size from the local database and requests one page with a WHERE fragment from getWhereSql.
 * It turns the rows into OAWork objects of the type's class and posts them back through the
 * handler. handleMessage then replaces or extends mData, which the adapter shares, so the list and
 * the paging fields pageNum, pageSize and totalRow change together.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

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
import java.util.HashMap;
import java.util.List;

/**
 * OA查询结果页面
 */

public class OaSearchResultActivity extends BaseActivity{
    /**
     * Builds the header and footer views of the refresh layout and updates their drag progress,
     * spinners and status hints.
     */
    private SuperSwipeLayoutDraw mLayoutDraw;
    WorkListAdapter mAdapter;
    /**
     * The same list object is handed to WorkListAdapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<OAWork> mData = new ArrayList<>();
    /**
     * Read from the intent extra "flag", where -1 means absent. It is sent with each list request
     * and passed on to the detail screens, and a value of 1 makes the title end with 管理 instead of
     * 查询.
     */
    private int mFlag;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * Page being requested or last loaded, starting at 1. A refresh resets it, and load-more
     * advances it only while pages remain.
     */
    private int pageNum = 1;//页码
    /**
     * Set from the local PAGE_SIZE setting at the start of each request. While it is still 0,
     * load-more finds no pages to load.
     */
    private int pageSize = 0;//每页显示条数
    /**
     * Set from the server response. A value of -1 ends the request without building a list.
     */
    private int totalRow = 0;//总记录数
    private WorkType mWorkType;
    /**
     * Request code for both detail screens. A RESULT_OK reply reloads the list from the first
     * page.
     */
    private static final int DETAIL_REQUEST = 1;

    /**
     * Filter values from the search form, keyed by field name. getWhereSql reads the shared keys
     * plus only the keys for the current work type.
     */
    private HashMap<String, String> mParams;
    /**
     * When true, items whose hold9 is not empty show it before the work type title in their flow
     * name.
     */
    private boolean isShowHold9;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_layout;
    }

    @Override
    protected boolean initData() {
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        mFlag = getIntent().getIntExtra("flag", -1);
        mParams = (HashMap<String, String>) getIntent().getSerializableExtra("param");
        isShowHold9 = getIntent().getBooleanExtra("isShowHold9", false);
        if (mWorkType == null || mFlag == -1 || mParams == null) {
            initDataError(false);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text,
                mWorkType.getmTitle() + ((mFlag == 1) ? "管理" : "查询"));

        SwipeMenuRecyclerView listView = (SwipeMenuRecyclerView) findViewById(R.id.list);
        // 创建布局管理器
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        //实例化刷新控件
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        // The adapter wraps mData directly; see the note on that field.
        mAdapter = new WorkListAdapter(mActivity, mData);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // A refresh always starts again from page 1, and handleMessage clears mData when
                // the reply arrives while pageNum is 1.
                pageNum = 1;
                getList();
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
                // Total pages is the ceiling of totalRow / pageSize. With 45 rows and 20 per page
                // it is 2 + 1 = 3, and with 40 rows it is 2. A pageSize of 0 gives 0 pages and
                // also avoids a division by zero.
                int totalPages = (pageSize == 0) ? 0 : totalRow / pageSize + ((totalRow % pageSize == 0) ? 0 : 1);
                // The page is advanced before the request is sent. If the reply is not a success,
                // handleMessage steps it back so the next push asks for the same page again.
                if (pageNum + 1 <= totalPages) {
                    pageNum++;
                    getList();
                } else {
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
            public void onItemClick(View view, int position) {
                // A negative position is ignored, and so is a null entry at that position.
                if (position < 0) return;
                OAWork oaWork = mData.get(position);
                if (oaWork == null) return;
                // getList sets each item's flow code to the current work type's name, so every
                // item in one list takes the same branch of this switch.
                switch (oaWork.getFlow_code()) {
                    case "WOA_ASK":
                    case "WOA_ZJZJ":
                    case "WOA_LIMIT":
                    case "WOA_IMPT":
                    case "WOA_CHECK":
                    case "WOA_NOTE":
                    case "WOA_SEND":
                    case "WOA_ACCEPT":
                    case "WOA_VACATION":
                    case "WOA_TRAVEL":
                        OaDetailActivity.gotoOaDetailActivity(mActivity, DETAIL_REQUEST, oaWork, mFlag);
                        break;
                    default:
                        // Other codes are accepted only if OANetHelper knows the work type.
                        // getList builds such items as OAInfoInfo, which is what makes the cast
                        // below hold.
                        if (OANetHelper.getWorkTypeByName(oaWork.getFlow_code()) != null) {
                            OAInfoInfo info = (OAInfoInfo)oaWork;
                            // A bold value of 0 opens the normal detail screen. Any other value
                            // converts the item to a history record, labels it with the work
                            // type's remark and title, and opens the history detail screen
                            // instead.
                            if (info.getBold() == 0) {
                                OaDetailActivity.gotoOaDetailActivity(mActivity, DETAIL_REQUEST, oaWork, mFlag);
                            } else {
                                OAHistoryInfoInfo ohii = info.changeHis();
                                ohii.setFlow_code(mWorkType.getRemark());
                                ohii.setFlow_name(mWorkType.getmTitle());
                                OaHistoryDetailActivity.gotoOaHistoryDetailActivity(mActivity, DETAIL_REQUEST, ohii, mFlag);
                            }
                        } else {
                            // An unknown code shows a long toast and opens nothing.
                            Toast.makeText(mActivity, R.string.unsupport_busi_type, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });


    }

    @Override
    public void getData() {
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
        // Only a RESULT_OK reply to DETAIL_REQUEST reloads. Any other return keeps the current
        // list and page.
        if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK) {
            pageNum = 1;
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts one background request for the current page. run sends its result through the
     * handler: what 253 with the list on success, or 252 with a reason string on failure.
     * handleMessage applies that result to the list and the hints.
     */
    private void getList() {
        // The page at the moment the request starts. The reply compares it with pageNum to tell
        // whether the page has changed since, for example after a refresh set it back to 1.
        final int requestPage = pageNum;
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyhttpThread, OkHttpUtils okhttp, Handler handler) throws Exception {
                //获取每页显示的数据
                DBUtils dbUtils = new DBUtils();
                // PAGE_SIZE is read from the local database as a string and parsed. A null or
                // non-numeric value makes parseInt throw out of run, which is declared to throw
                // Exception.
                String val = (String) dbUtils.selectGradle("PAGE_SIZE");
                pageSize = Integer.parseInt(val); //获取每页显示条数
                List<ProcResult> results = null;
                // Type 0 requests by the work type name. Any other type passes the whole WorkType
                // to getAllMsgWork. Both calls receive the same page number, flag and filter
                // fragment.
                if (mWorkType.getmType() == 0) {
                    results = OANetHelper.getWork(
                            asyhttpThread,
                            okhttp,
                            pageNum,
                            mFlag,
                            mWorkType.getmName(),
                            getWhereSql());
                } else {
                    results = OANetHelper.getAllMsgWork(
                            asyhttpThread,
                            okhttp,
                            pageNum,
                            mFlag,
                            mWorkType,
                            getWhereSql());
                }
                Message message = Message.obtain();
                // A null list means the request itself failed. The reason string is logged by
                // handleMessage.
                if (results == null) {
                    //请求过程中出现问题
                    message.what = 252;
                    message.obj = "results == null";
                    handler.sendMessage(message);
                } else {
                    // The steps below run only when checkOaResult accepts the results. It is given
                    // the handler, and when it rejects the results run sends nothing itself.
                    if (OANetHelper.checkOaResult(handler, results)) {
                        //首先检查totalRow字段
                        totalRow = OANetHelper.checkTotalRow(handler, results);
                        // At -1 run stops here without sending a message of its own. The handler
                        // was also passed to checkTotalRow.
                        if (-1 == totalRow) {
                            return;
                        }
                        Class workClazz = null;
                        // Chooses the entity class that checkRowAndCursor maps each row into. Each
                        // named flow has its own class, any other name known to OANetHelper uses
                        // OAInfoInfo, and anything else fails with 252.
                        switch (mWorkType.getmName()) {
                            case "WOA_ASK":
                                workClazz = OAAskInfo.class;//请示派工单
                                break;
                            case "WOA_ZJZJ":
                                workClazz = OAZjzjInfo.class;//总经助理-派工单
                                break;
                            case "WOA_ACCEPT":
                                workClazz = OAAcceptInfo.class;//外来文件接受单
                                break;
                            case "WOA_SEND":
                                workClazz = OASendInfo.class;//发文通知单
                                break;
                            case "WOA_VACATION":
                                workClazz = OAVacationInfo.class;//请假单
                                break;
                            case "WOA_TRAVEL":
                                workClazz = OATravelInfo.class;//差旅费报销单
                                break;
                            case "WOA_CHECK":
                                workClazz = OACheckInfo.class;//收支审核/合同审批单
                                break;
                            case "WOA_LIMIT":
                                workClazz = OALimitInfo.class;//费用限额申请单
                                break;
                            case "WOA_NOTE":
                                workClazz = OANoteInfo.class;//备忘录单
                                break;
                            case "WOA_IMPT":
                                workClazz = OAImptInfo.class;//费用支出审批
                                break;
                            default:
                                if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) != null) {
                                    workClazz = OAInfoInfo.class;//公文
                                } else {
                                    message.what = 252;
                                    message.obj = "unSupport Object";
                                    handler.sendMessage(message);
                                    return;
                                }
                        }
                        // Maps the rows to instances of workClazz. A null result stops the request
                        // without a message from run.
                        Object[] objs = OANetHelper.checkRowAndCursor(handler, results, workClazz, true);
                        if (objs == null) {
                            return;
                        }

                        List<OAWork> tempData = new ArrayList<OAWork>();

                        // Only OAWork instances are kept. Each gets the work type name as its flow
                        // code, which the item click switch relies on. Its flow name is the title,
                        // or hold9, a dash and the title (such as X-Title) when isShowHold9 is set
                        // and hold9 is not empty.
                        for (Object obj: objs) {
                            if (obj instanceof OAWork) {
                                ((OAWork) obj).setFlow_code(mWorkType.getmName());
                                ((OAWork) obj).setFlow_name((isShowHold9 && !TextUtils.isEmpty(((OAWork) obj).getHold9())) ? ((OAWork) obj).getHold9() + "-" + mWorkType.getmTitle() : mWorkType.getmTitle());
                                tempData.add((OAWork) obj);
                            }
                        }

                        // The new page goes back as what 253 with the list. handleMessage either
                        // appends it or, for page 1, replaces the list with it.
                        handler.sendMessage(handler.obtainMessage(253, tempData));
                    }
                }
            }

            // Handles 253 by showing the page, 247 by showing the end hint, and 252 by showing the
            // retry hint and logging the reason. Any other what returns false, and only after the
            // page rollback check has already run.
            @Override
            public boolean handleMessage(Message message) {
                // 加载下一页失败时回退页码，下次上拉重新加载该页
                if (253 != message.what && 247 != message.what && requestPage > 1 && requestPage == pageNum)
                    pageNum--;
                if (253 == message.what) {
                    // Page 1 replaces the whole list, so a refresh drops the rows of all earlier
                    // pages.
                    if (pageNum == 1)
                        mData.clear();

                    // The new rows are appended in server order after the existing rows.
                    mData.addAll((List<OAWork>) message.obj);
                    mAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (247 == message.what) {
                    mLayoutDraw.setHint(R.string.load_end);
                } else if (252 == message.what) {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    if (null != message.obj) {
                        Log.e("OaSearchResultActivity", "getDataError:" + message.obj);
                    }
                } else return false;
                return true;
            }
        }).start();
    }

    // 转义单引号，防止查询值破坏SQL语句
    private static String escapeSql(String value) {
        // Each single quote is doubled, so a'b becomes a''b inside the quoted literal. A null
        // value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a fragment of SQL conditions from mParams for the current work type. Every condition
     * starts with " and ", so no filters give an empty string and any set of them can follow an
     * existing condition. For example, WOA_ASK with exigence_id "2" and askTit "plan" gives " and
     * t.exigence_id = '2' and t.title like '%plan%'".
     */
    private String getWhereSql() {
        StringBuilder builder = new StringBuilder();
        String colVal = mParams.get("exigence_id");
        // For select-style keys, a value of "0" means no filter, just as a missing key does.
        if (colVal != null && !colVal.equals("0")) {
            builder.append(" and ").append("t.exigence_id = '").append(escapeSql(colVal)).append("'");
        }
        colVal = mParams.get("secret_id");
        if (colVal != null && !colVal.equals("0")) {
            builder.append(" and ").append("t.secret_id = '").append(escapeSql(colVal)).append("'");
        }
        // Vacation and travel forms filter on s_date, and all others filter on cdate. The start
        // value gets 00:00:00 and the end value 23:59:59 appended, so both bounds cover whole
        // days.
        if (!mWorkType.getmName().equals("WOA_VACATION") && !mWorkType.getmName().equals("WOA_TRAVEL")) {
            if (!TextUtils.isEmpty(mParams.get("dateStart"))) {
                builder.append(" and ").append("t.cdate >= '").append(escapeSql(mParams.get("dateStart"))).append(" 00:00:00'");
            }
            if (!TextUtils.isEmpty(mParams.get("dateEnd"))) {
                builder.append(" and ").append("t.cdate <= '").append(escapeSql(mParams.get("dateEnd"))).append(" 23:59:59'");
            }
        } else {
            if (!TextUtils.isEmpty(mParams.get("dateStart"))) {
                builder.append(" and ").append("t.s_date >= '").append(escapeSql(mParams.get("dateStart"))).append(" 00:00:00'");
            }
            if (!TextUtils.isEmpty(mParams.get("dateEnd"))) {
                builder.append(" and ").append("t.s_date <= '").append(escapeSql(mParams.get("dateEnd"))).append(" 23:59:59'");
            }
        }

        // Type-specific keys follow. Text fields use like with % on both sides, so they match any
        // substring of the column.
        switch (mWorkType.getmName()) {
            case "WOA_ASK": //请示派工
                colVal = mParams.get("askType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("askTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("askTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("askUser"))) {
                    builder.append(" and ").append("t.cu_name like '%").append(escapeSql(mParams.get("askUser"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("askZh"))) {
                    builder.append(" and ").append("t.zh like '%").append(escapeSql(mParams.get("askZh"))).append("%'");
                }
                break;
            case "WOA_LIMIT": //费用限额申请单
                colVal = mParams.get("limitType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("limitTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("limitTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("limitUser"))) {
                    builder.append(" and ").append("t.cu_name like '%").append(escapeSql(mParams.get("limitUser"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("limitZh"))) {
                    builder.append(" and ").append("t.zh like '%").append(escapeSql(mParams.get("limitZh"))).append("%'");
                }
                break;
            case "WOA_CHECK": //收支审核/合同审批单
                colVal = mParams.get("checkType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("checkTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("checkTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("checkWh"))) {
                    builder.append(" and ").append("t.zh like '%").append(escapeSql(mParams.get("checkWh"))).append("%'");
                }
                break;
            case "WOA_NOTE": //备忘单
                colVal = mParams.get("noteType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("noteTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("noteTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("noteUser"))) {
                    builder.append(" and ").append("t.cu_name like '%").append(escapeSql(mParams.get("noteUser"))).append("%'");
                }
                break;
            case "WOA_SEND"://发文通知单
                colVal = mParams.get("sendType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("sendTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("sendTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("sendUser"))) {
                    builder.append(" and ").append("t.cu_name like '%").append(escapeSql(mParams.get("sendUser"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("sendZh"))) {
                    builder.append(" and ").append("t.zh like '%").append(escapeSql(mParams.get("sendZh"))).append("%'");
                }
                break;
            case "WOA_IMPT"://费用支出审批
                // This case reads the same check* keys as WOA_CHECK and builds the same three
                // conditions.
                colVal = mParams.get("checkType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("checkTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("checkTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("checkWh"))) {
                    builder.append(" and ").append("t.zh like '%").append(escapeSql(mParams.get("checkWh"))).append("%'");
                }
                break;
            case "WOA_ZJZJ": //总经助理-派工
                colVal = mParams.get("zjzjType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("zjzjTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("zjzjTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("zjzjWh"))) {
                    builder.append(" and ").append("t.zh like '%").append(escapeSql(mParams.get("zjzjWh"))).append("%'");
                }
                break;
            case "WOA_ACCEPT"://外来文件接受单
                // The accept form filters up to five columns: type, title, to_zh, from_dept and
                // from_zh.
                colVal = mParams.get("acceptType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("acceptTit"))) {
                    builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("acceptTit"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("acceptBh"))) {
                    builder.append(" and ").append("t.to_zh like '%").append(escapeSql(mParams.get("acceptBh"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("comDept"))) {
                    builder.append(" and ").append("t.from_dept like '%").append(escapeSql(mParams.get("comDept"))).append("%'");
                }
                if (!TextUtils.isEmpty(mParams.get("acceptZh"))) {
                    builder.append(" and ").append("t.from_zh like '%").append(escapeSql(mParams.get("acceptZh"))).append("%'");
                }
                break;
            case "WOA_VACATION":
                // Vacation and travel filter on type and on u_name, not on cu_name as the other
                // forms do.
                colVal = mParams.get("vacationType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("vacationPeople"))) {
                    builder.append(" and ").append("t.u_name like '%").append(escapeSql(mParams.get("vacationPeople"))).append("%'");
                }
                break;
            case "WOA_TRAVEL":
                colVal = mParams.get("travelType");
                if (colVal != null && !colVal.equals("0")) {
                    builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                }
                if (!TextUtils.isEmpty(mParams.get("travelPeople"))) {
                    builder.append(" and ").append("t.u_name like '%").append(escapeSql(mParams.get("travelPeople"))).append("%'");
                }
                break;
            default://default为公文
                // Other names add type and title filters only if OANetHelper knows the work type.
                // Otherwise only the shared urgency, secrecy and date filters above apply.
                if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) != null) {
                    colVal = mParams.get("infoType");
                    if (colVal != null && !colVal.equals("0")) {
                        builder.append(" and ").append("t.type_id = '").append(escapeSql(colVal)).append("'");
                    }
                    if (!TextUtils.isEmpty(mParams.get("infoTit"))) {
                        builder.append(" and ").append("t.title like '%").append(escapeSql(mParams.get("infoTit"))).append("%'");
                    }
                }
                break;
        }
        // The result is an empty string when no key matched.
        return builder.toString();
    }
}
