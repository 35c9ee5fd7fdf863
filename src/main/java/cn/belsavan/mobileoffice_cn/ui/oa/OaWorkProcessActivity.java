/*
 * Lists OA work-process tasks in one of three modes chosen by the "flag" extra, with
 * pull-to-refresh, paged load-more, tap-to-detail and an urge mode for picking tasks. initData
 * validates the mode and turns an optional "param" search map into an extra SQL where fragment
 * (mWsql), and initViews sets the title, adapter and, only when no filter exists, a search icon.
 * getData starts a page-1 refresh; getWorkProcessList fetches one page on a worker thread, parks
 * rows in mTempData and signals code 253 so handleMessage merges them into mData. mData is shared
 * by the normal adapter and the urge adapter, which changeAdapter swaps between.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.OAWorkProcessListAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaWorkUrgeAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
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

public class OaWorkProcessActivity extends BaseActivity {

    /**
     * Mode from the intent: 0, 1 or 2 pick the title and are passed to every network call and
     * child page.
     */
    private int mFlag;
    private static final int URGE_CODE = 100;
    /**
     * Request code for the detail page; onActivityResult reloads only for this code with
     * RESULT_OK.
     */
    private static final int DETAIL_CODE = 101;
    private SwipeMenuRecyclerView mListView;
    private OAWorkProcessListAdapter mListAdapter;
    private OaWorkUrgeAdapter mChooseAdapter;
    /**
     * Same list instance backs both mListAdapter and mChooseAdapter, so clearing or appending here
     * updates whichever adapter is showing.
     */
    private List<OAWorkProcess> mData = new ArrayList<>();
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private ImageView mUrgeImage;
    /**
     * Extra where-clause text built by getSearchStr; empty means no search filter and also decides
     * whether the search icon is added.
     */
    private String mWsql = "";
    /**
     * pageNum is the page last requested (1-based); pageSize and totalRow are overwritten by each
     * fetch and drive the load-more page count.
     */
    private int pageNum = 1, pageSize = 0, totalRow = 0;

    /**
     * True while the urge adapter is showing; flipped only by changeAdapter.
     */
    private boolean isUrging = false;
    /**
     * Hands parsed rows from the worker thread to handleMessage, which reads it on code 253.
     */
    private List<OAWorkProcess> mTempData;
    /**
     * Stays null on search-result pages, which is why its listener is guarded.
     */
    private ImageView mSearchImage;

    public static void gotoOAWorkProcessActivity(Context context, int flag) {
        Intent intent = new Intent(context, OaWorkProcessActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    /**
     * Opens a filtered list: the param map becomes mWsql in getSearchStr, so that page gets no
     * search icon.
     */
    public static void gotoSearchResultPage(Activity context, HashMap<String, String> param, int flag) {
        Intent intent = new Intent(context, OaWorkProcessActivity.class);
        intent.putExtra("param", param);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_layout;
    }

    @Override
    protected boolean initData() {
        // Default -1 makes a missing extra fail the same check as an unknown mode.
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mFlag != 0 && mFlag != 1 && mFlag != 2) {
            initDataError(false);
            return false;
        }
        getSearchStr();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(this);
        String title = null;
        switch (mFlag) {
            case 0:
                title = getString(R.string.oa_workprocess_title_check);
                break;
            case 1:
                title = getString(R.string.oa_workprocess_title_manage);
                break;
            case 2:
                title = getString(R.string.oa_workprocess_title_admin);
                break;
            default:
                // Mirrors the mode check in initData for any flag outside 0 to 2.
                initDataError(true);
                return;
        }
        UiUtil.setTextView(mActivity, R.id.title_text, title);
        mListView = findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        mListAdapter = new OAWorkProcessListAdapter(mActivity, mData);
        mListView.setAdapter(mListAdapter);
        mUrgeImage = findViewById(R.id.set);
        mUrgeImage.setImageResource(R.mipmap.tit_urge);
        // Search icon only on unfiltered lists; it copies the urge icon's layout params and is
        // inserted at child index 2 of the title bar.
        if(TextUtils.isEmpty(mWsql)){
            LinearLayout layout = findViewById(R.id.lay_title);
            mSearchImage = new ImageView(this);
            mSearchImage.setImageResource(R.mipmap.tit_search);
            mSearchImage.setPadding(ViewCalc.dip2px(this,8),ViewCalc.dip2px(this,8),ViewCalc.dip2px(this,8),ViewCalc.dip2px(this,8));
            mSearchImage.setLayoutParams(mUrgeImage.getLayoutParams());
            layout.addView(mSearchImage,2);
        }

        if (FlagHelper.getExplainFlag(FlagHelper.ExplainType.Process)) {
            // Marks the help as read before opening it, so the next check of the flag sees it as
            // read.
            FlagHelper.setExplainRead(FlagHelper.ExplainType.Process);
            ExplainActivity.gotoExplainPage(this, ExplainActivity.getOaProcessHelpRes());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves urge mode if active; only a second back closes the page.
        quitPage();
    }

    @Override
    public void initListener() {
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // A pull always restarts at page 1; handleMessage then clears mData before adding
                // rows.
                pageNum = 1;
                getWorkProcessList();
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

                // Page count rounded up, e.g. totalRow 45, pageSize 20 gives 2 + 1 = 3 pages.
                int end = (totalRow / pageSize) + (totalRow % pageSize == 0 ? 0 : 1);
                // pageNum is incremented before the compare, so with 3 pages a pull on page 3
                // makes it 4 and shows the end hint without a request.
                if (++pageNum <= end)
                    getWorkProcessList();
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

        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Negative positions are ignored before indexing mData.
                if (i < 0)
                    return;
                OAWorkProcess process = mData.get(i);
                if (process == null)
                    return;
                // Passing DETAIL_CODE lets a RESULT_OK return trigger a reload.
                OaWorkProcessDetailActivity.gotoOaWorkProcessDetailActivity(mActivity, DETAIL_CODE, process, mFlag);
            }
        });

        mUrgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Urge mode cannot be entered on an empty list.
                if (mData == null || mData.isEmpty()) {
                    Toast.makeText(mActivity, R.string.oa_workprocess_cannot_urge, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isUrging) {
                    // In urge mode an empty selection keeps the user in urge mode; with a
                    // selection the urge page opens and changeAdapter below returns to the normal
                    // list.
                    if (mChooseAdapter.getmSelectData().isEmpty()) {
                        Toast.makeText(mActivity, R.string.oa_workprocess_urge_null, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        OaWorkProcessUrgeActivity.gotoOaWorkProcessUrgePage(mActivity, URGE_CODE, mChooseAdapter.getmSelectData(), mFlag);
                    }
                }

                changeAdapter();
            }
        });

        if(mSearchImage != null)
        mSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OaWorkProcessSearchActivity.gotoSearchPage(mActivity,mFlag);
            }
        });
    }

    @Override
    public void getData() {
        // Posted to the layout so the spinner and refresh run on the UI thread after the view is
        // queued, reusing the pull-refresh path at page 1.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                quitPage();
                break;
        }
    }

    private void getWorkProcessList() {
        // Captures the page this request is for, so a failure can roll back pageNum only if no
        // newer request changed it.
        final int requestPage = pageNum;
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
                DBUtils dbUtils = new DBUtils();
                // Page size is reread from the local settings table on every fetch and cached for
                // onLoadMore.
                pageSize = Integer.parseInt((String) dbUtils.selectGradle("PAGE_SIZE"));
                List<ProcResult> datas = OANetHelper.getTaskInfo(thread, utils, mWsql, pageNum, pageSize, mFlag);
                // Each helper receives the handler; on a failed check the worker returns without
                // sending 253, so mData is left untouched.
                if (!OANetHelper.checkOaResult(handler, datas))
                    return;

                totalRow = OANetHelper.checkTotalRow(handler, datas);
                if (-1 == totalRow)
                    return;
                Object[] result = OANetHelper.checkRowAndCursor(handler, datas, OAWorkProcess.class, true);
                if (result == null)
                    return;

                // Only entries that really are OAWorkProcess are kept; other result objects are
                // dropped.
                List<OAWorkProcess> tempData = new ArrayList<OAWorkProcess>();
                for (int i = 0; i < result.length; i++) {
                    if (result[i] instanceof OAWorkProcess)
                        tempData.add((OAWorkProcess) result[i]);
                }
                mTempData = tempData;

                // 253 is the success code that handleMessage merges on the UI thread.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                // 加载下一页失败时回退页码，下次上拉重新加载该页
                if (253 != msg.what && 247 != msg.what && requestPage > 1 && requestPage == pageNum)
                    pageNum--;
                switch (msg.what) {
                    case 253:
                        // Page 1 replaces the list, later pages append to it.
                        if (pageNum == 1)
                            mData.clear();
                        mData.addAll(mTempData);
                        mListAdapter.notifyDataSetChanged();
                        mLayoutDraw.setHint(R.string.load_data_success);
                        break;
                    case 252:
                        mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        if(msg.obj != null)
                            Log.e("OaWorkProcessActivity","getDataError:" + msg.obj);
                        break;
                    case 247:
                        mLayoutDraw.setHint(R.string.load_end);
                        break;
                    // Unhandled codes return false so they are reported as not consumed here.
                    default:
                        result = false;
                        break;
                }
                return result;
            }

        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_CODE && resultCode == RESULT_OK)
            getData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void changeAdapter() {
        if (mChooseAdapter == null) {
            // Created lazily on first entry into urge mode, over the shared mData with a third
            // argument of true.
            mChooseAdapter = new OaWorkUrgeAdapter(mActivity, mData, true);
        }

        if (isUrging) {
            // The refresh layout is disabled while selecting, so pull gestures cannot reload the
            // list under the selection.
            mRefreshLayout.setEnabled(true);
            mListView.setAdapter(mListAdapter);
            mUrgeImage.setImageResource(R.mipmap.tit_urge);
        } else {
            mRefreshLayout.setEnabled(false);
            mListView.setAdapter(mChooseAdapter);
            mUrgeImage.setImageResource(R.mipmap.tit_confirm);
        }
        isUrging = !isUrging;
    }

    private void quitPage() {
        if (isUrging) {
            changeAdapter();
        } else {
            finish();
        }
    }

    // Doubles single quotes so search text stays inside its SQL string literal.
    private static String escapeSql(String value) {
        // A null value stays null; a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    // Builds the extra where clause from the search parameters passed in the intent.
    @SuppressWarnings("unchecked")
    private void getSearchStr() {
        if(!getIntent().hasExtra("param"))
            return;
        HashMap<String, String> param = (HashMap<String, String>) getIntent().getSerializableExtra("param");
        StringBuilder builder = new StringBuilder();

        // Dates are padded to the start and end of day, so both bounds include the whole chosen
        // day.
        if (!TextUtils.isEmpty(param.get("dateStart")))
            builder.append(" and ").append("t.udate >= ").append("'").append(escapeSql(param.get("dateStart"))).append(" 00:00:00").append("'");
        if (!TextUtils.isEmpty(param.get("dateEnd")))
            builder.append(" and ").append("t.udate <= ").append("'").append(escapeSql(param.get("dateEnd"))).append(" 23:59:59").append("'");

        if (!TextUtils.isEmpty(param.get("cur_user_name")))
            builder.append(" and ").append("t.cu_name like ").append("'%").append(escapeSql(param.get("cur_user_name"))).append("%'");

        if (!TextUtils.isEmpty(param.get("e_dept_name")))
            builder.append(" and ").append("t.dept_name like ").append("'%").append(escapeSql(param.get("e_dept_name"))).append("%'");

        if (!TextUtils.isEmpty(param.get("title")))
            builder.append(" and ").append("t.title like ").append("'%").append(escapeSql(param.get("title"))).append("%'");
        // bend is appended unquoted, and only when it is exactly "0" or "1"; other values add no
        // condition.
        if ("0".equals(param.get("bend")) || "1".equals(param.get("bend")))
            builder.append(" and ").append("t.bend = ").append(param.get("bend"));
        // Each condition starts with " and ", so the fragment can be appended after an existing
        // where clause.
        mWsql = builder.toString();
    }
}
