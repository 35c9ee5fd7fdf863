/*
 * Shows a paged, pull-to-refresh list of work records filtered by the flag and type passed in the
 * fragment arguments, and can narrow it by date, title and zh. initData builds the extra WHERE
 * conditions in mWSql, initViews sets up the swipe list and refresh layout, and initListener
 * registers the pull and push listeners and then calls getData, which starts a refresh. Every load
 * goes through getImpWorkList: a background run fetches page pageNum into mTempData, and
 * handleMessage then merges it into mData. pageNum, pageSize, totalRow and isSearching are shared
 * between the listeners, the background run and the handler.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAImpWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.adapter.Oa_ImpWorkAdapter;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OAImpWorkHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OaImportantWorkListFragment extends BaseFragment {

	/**
	 * Rows handed to the adapter; only handleMessage clears or appends to it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<OAImpWork> mData = new ArrayList<OAImpWork>();
	/**
	 * Staging list filled on the background run for one page, cleared and reused between loads,
	 * then copied into mData when code 253 arrives.
	 */
	private List<OAImpWork> mTempData;
	private Oa_ImpWorkAdapter mAdapter;
	/**
	 * One-based page to request; reset to 1 on refresh and advanced by load-more.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page, read from the local PAGE_SIZE setting at the start of each load; it stays 0
	 * until the first load has read it.
	 */
	private int pageSize = 0;
	/**
	 * Total rows reported for the current filter, used to compute the page count.
	 */
	private int totalRow = 0;
    private SwipeMenuRecyclerView mLv_WorkList;
    private boolean isSearching = false;
	/**
	 * Extra WHERE conditions sent with the query, each starting with " and "; searchByParams
	 * rebuilds it.
	 */
	private String mWSql;
	private int mFlag;
	private String mType;
    private SuperSwipeRefreshLayout mRefreshLayout;
	private SuperSwipeLayoutDraw mLayoutDraw;
	private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;

	@Override
	public int getLayoutId() {
		return R.layout.activity_important_work_list;
	}

	@Override
	public void initData() {
		Bundle arguments = getArguments();
		if(arguments!=null) {
			mFlag = arguments.getInt("flag", -1);
			mType = arguments.getString("type");
		}
		// An error is reported only when both the flag and the type are missing; either one alone
		// lets loading go on.
		if(-1 == mFlag && TextUtils.isEmpty(mType)) initDataError(true);
		// Default filter with the type quoted and its single quotes doubled by escapeSql.
		mWSql = " and t.bend = "+mFlag+" and t.type_code = '"+escapeSql(String.valueOf(mType))+"'";
	}
	
	@Override
	public void initViews(Bundle savedInstanceState, View root) {
		super.initViews(savedInstanceState, root);
        mLv_WorkList = (SwipeMenuRecyclerView) mMainView.findViewById(R.id.lv_WorkList);
        // The swipe menu is only installed for lists opened with flag 0.
        if(mFlag == 0){
            menuCreator();
        }
		mAdapter = new Oa_ImpWorkAdapter(mActivity, mData);
		mLv_WorkList.setAdapter(mAdapter);
        mLv_WorkList.setLayoutManager(new LinearLayoutManager(mActivity));
		mRefreshLayout = (SuperSwipeRefreshLayout) mMainView.findViewById(R.id.swipe_refresh_layout);
		mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
		mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
		mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
	}
	
	@Override
	public void initListener() {
		mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				mLayoutDraw.setHeaderProgressShow();
				// A refresh always restarts from the first page, so handleMessage replaces mData
				// instead of appending.
				pageNum = 1;
				getImpWorkList();
			}

			@Override
			public void onPullDistance(int distance) {
				mLayoutDraw.setHeaderDragprogress(distance);
			}

			@Override
			public void onPullEnable(boolean enable) {}
		};
		mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
		mRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
			@Override
			public void onLoadMore() {
				mLayoutDraw.setFooterProgressShow();
				// pageSize is still 0 before any load has read it, so there is no page count yet
				// and load-more falls back to loading page 1.
				if(pageSize <= 0){
					pageNum = 1;
					getImpWorkList();
					return;
				}
				// Page count rounded up: with totalRow 45 and pageSize 20, 45/20 = 2 plus 1 for
				// the remainder gives 3, so a push on page 3 moves pageNum to 4 and only shows the
				// end hint.
				int ys = totalRow/pageSize + (totalRow%pageSize ==0? 0 : 1);
				if(++pageNum <= ys) getImpWorkList();
				else mLayoutDraw.setHint(R.string.load_end);
			}

			@Override
			public void onPushDistance(int distance) {
				mLayoutDraw.setFooterDragprogress(distance);
			}

			@Override
			public void onPushEnable(boolean enable) {}
		});

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a negative position before indexing mData.
                if(position < 0) return;
                OaImportantWorkDetailActivity.gotoOaImportantWorkDetail(mActivity, 2, mData.get(position));
            }
        });

		getData();
	}

	@Override
	public void getData() {
		// Does nothing until initViews and initListener have created the layout and the listener.
		if(mRefreshLayout!=null && mRefreshListener!=null){
			mRefreshLayout.post(new Runnable() {
	            public void run() {
	                mRefreshLayout.setRefreshing(true);
	                // 特别注意：刷新时需要自动调用此方法才有刷新效果，自动刷新也需要调用
	                mRefreshListener.onRefresh();
	            }
	        });
		}
	}
	
    private void menuCreator(){
        // 设置菜单创建器。
        mLv_WorkList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Menu width comes from the menu_width dimension resource.
                int width = getResources().getDimensionPixelSize(R.dimen.menu_width);
                // Only rows of view type 0 get the right-side menu item; other view types get no
                // menu.
                if(viewType == 0){
                    SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity)
                            .setBackgroundDrawable(R.color.bg_blue)
                            .setText("待办")
                            .setTextSize(16)
                            .setTextColor(Color.WHITE)
                            .setWidth(width)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(deleteItem); //待办
                }
            }
        });
    }

	/**
	 * 获取重要工作待办列表数据
	 */
	private void getImpWorkList(){
		new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread s, OkHttpUtils net, Handler h)throws Exception {
				DBUtils utils = new DBUtils();
				// The page size is read from the local database on each load; a non-numeric value
				// makes parseInt throw.
				pageSize = Integer.parseInt((String) utils.selectGradle("PAGE_SIZE"));
				List<ProcResult> pr = OAImpWorkHelper.getImpWork(s, net, mWSql, " t.cdate desc",pageNum, pageSize);
				// Each helper check receives the handler h; when a check fails, run returns
				// without sending 253.
				if (!OAImpWorkHelper.checkOaResult(h, pr))return;
				totalRow = OAImpWorkHelper.checkTotalRow(h, pr);
				// -1 marks a row count that could not be read.
				if (-1 == totalRow)	return;
				Object[] datas = OAImpWorkHelper.checkRowAndCursor(h, pr, OAImpWork.class, true);
				if (datas == null) return;
				// Fill the reusable staging list, skipping any element that is not an OAImpWork.
				if(mTempData == null) mTempData = new ArrayList<OAImpWork>();
				else mTempData.clear();
				for (Object obj : datas) {
					if (obj instanceof OAImpWork)
						mTempData.add((OAImpWork) obj);
				}
				h.sendEmptyMessage(253);
			}

			@Override
			public boolean handleMessage(Message msg) {
				if (253 == msg.what) {
					// The first page and the first result of a search replace the list; later
					// pages append.
					if(pageNum==1 || isSearching){
						mData.clear();
						isSearching = false;
					}
					mData.addAll(mTempData);
					mAdapter.notifyDataSetChanged();
					mLayoutDraw.setHint(R.string.load_data_success);
				} else if (247 == msg.what) {
					// 如果是查询,清空上一次的查询结果
					if (isSearching) {
						mData.clear();
						mAdapter.notifyDataSetChanged();
						isSearching = false;
					}
					// Outside a search, code 247 keeps the rows already shown and only sets the
					// end hint.
					mLayoutDraw.setHint(R.string.load_end);
				} else {
					mLayoutDraw.setHint(R.string.load_data_failed_retry);
					// Undo the increment made by onLoadMore so the next push retries the same
					// page; page 1 stays at 1.
					if (pageNum > 1) pageNum--;
					if (msg.obj != null)
						Log.e("OaImportantWorkFragment", "getDataError:" + msg.obj);
					return false;
				}
				return true;
			}
		}).start();
	}
	
	/**
	 * Rebuilds mWSql from the non-empty entries of map and reloads from page 1; a null map changes
	 * nothing. Date bounds are padded to cover whole days, and title and zh are substring matches,
	 * so a title of abc adds " and t.title like '%abc%'". The flag and type conditions are
	 * appended at the end every time.
	 */
	public void searchByParams(HashMap<String, String> map){
		if(null == map) return;
		// 查询
		StringBuilder querySql = new StringBuilder();
		String bdate = map.get("bdate");
		if (!TextUtils.isEmpty(bdate)) {
			querySql.append(" and ");
			querySql.append("t.cdate >= '");
			querySql.append(escapeSql(bdate));
			querySql.append(" 00:00:00'");
		}
		String edate = map.get("edate");
		if (!TextUtils.isEmpty(edate)) {
			querySql.append(" and ");
			querySql.append("t.cdate <= '");
			querySql.append(escapeSql(edate));
			querySql.append(" 23:59:59'");
		}
		String queryKey = map.get("title");
		if (!TextUtils.isEmpty(queryKey)) {
			querySql.append(" and ");
			querySql.append("t.title like '%");
			querySql.append(escapeSql(queryKey));
			querySql.append("%'");
		}
		String zh = map.get("zh");
		if (!TextUtils.isEmpty(zh)) {
			querySql.append(" and ");
			querySql.append("t.zh like '%");
			querySql.append(escapeSql(zh));
			querySql.append("%'");
		}
		mWSql = querySql.toString() + " and t.bend = "+mFlag+" and t.type_code = '"+escapeSql(String.valueOf(mType))+"'";
		// Marks the next result as a search so it replaces the list, and so an empty result (code
		// 247) also clears the old rows.
		isSearching = true;
		getData();
	}

	// 转义单引号，防止查询条件破坏SQL语句
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its quoted SQL literal, so a'b becomes
		// a''b; a null value throws.
		return value.replace("'", "''");
	}
	
}
