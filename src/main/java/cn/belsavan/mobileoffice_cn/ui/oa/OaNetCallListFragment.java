/*
 * Shows a pageable list of network call records fetched from the OA server, with pull-to-refresh,
 * push-to-load-more, item clicks that open a detail page and, when mFlag is 0, a swipe menu that
 * marks a call as read. Every reload goes through getData, which triggers the refresh listener;
 * that resets pageNum to 1 and calls getCallList. getCallList fetches one page on a worker thread
 * into mTempData, then posts a message code whose handler merges the rows into mData on the UI
 * thread. searchByParams stores a filter in mWSql and reloads the list with it.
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
import cn.belsavan.mobileoffice_cn.entity.OANetCall;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.adapter.Oa_CallAdapter;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OaNetCallListFragment extends BaseFragment
{
	  /**
	   * Rows shown by the adapter; only changed inside handleMessage, with notifyDataSetChanged
	   * called after each change.
	   */
	  private List<OANetCall> mData = new ArrayList<>();
	    /**
	     * Filled by the worker thread in run() and read in handleMessage after message 253, so it
	     * holds exactly one page at a time.
	     */
	    private List<OANetCall> mTempData;// 从网络获取的数据
	    private Oa_CallAdapter mAdapter;
	    /**
	     * Taken from the "flag" argument; -1 when arguments exist without that key, and 0 when
	     * there are no arguments at all.
	     */
	    private int mFlag;
	    /**
	     * Extra filter passed to OANetHelper.getNetCall; empty means no filter.
	     */
	    private String mWSql;
	    // SWRefresh
	    private SuperSwipeRefreshLayout mRefreshLayout;
	    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
	    private SuperSwipeLayoutDraw mLayoutDraw;
	    //swipeList
	    private SwipeMenuRecyclerView mLv_CallList;

	    

	    /**
	     * One-based page number of the page being requested.
	     */
	    private int pageNum = 1;
	    /**
	     * Read from the database on every fetch; stays 0 until the first fetch has run.
	     */
	    private int pageSize = 0;
	    /**
	     * Total row count reported by the server for the current filter.
	     */
	    private int totalRow = 0;

	    /**
	     * Set by searchByParams so the next result replaces the list even if pageNum is not 1;
	     * cleared once that result is applied.
	     */
	    private boolean isSearching = false;
	    
	    

	    

		@Override
	    public int getLayoutId()
	    {
	        return R.layout.activity_netcall_list;
	    }

	    @Override
	    public void initData()
	    {
	        Bundle args = getArguments();
	        if (args != null)
	        {
	        	// The flag also decides whether the swipe menu exists and is passed to the adapter
	        	// and the detail page.
	        	mFlag = args.getInt("flag", -1);
	        }
	        if (-1 == mFlag)
	        {
	            initDataError(true);
	        }
	        //调出即清空sql
	        mWSql = "";
	    }
	

	    @Override
	    public void initViews(Bundle savedInstanceState, View v)
	    {
	        super.initViews(savedInstanceState, v);
	        mLv_CallList = mMainView.findViewById(R.id.lv_CallList);
	        // The swipe menu must be set before the adapter, and is set only for flag 0.
	        if(mFlag==0) {
	        	menuCreator();
	        }
	        
	        mAdapter = new Oa_CallAdapter(mActivity, mData,mFlag);
	        mLv_CallList.setAdapter(mAdapter);
	        mLv_CallList.setLayoutManager(new LinearLayoutManager(mActivity));
	        
	        mRefreshLayout = mMainView.findViewById(R.id.swipe_refresh_layout);
	        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
	        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
	        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
	        
	    }

	    /**
	     * Relies on initViews having created mRefreshLayout, mLayoutDraw, mAdapter and
	     * mLv_CallList. It ends by calling getData for the first load.
	     */
	    @Override
	    public void initListener()
	    {

	    	mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener()
	        {

	            @Override
	            public void onPullEnable(boolean enable)
	            {
	            }

	            @Override
	            public void onRefresh()
	            {
	                mLayoutDraw.setHeaderProgressShow();
	                // A refresh always restarts at the first page, and handleMessage clears mData
	                // when pageNum is 1.
	                pageNum = 1;
	                getCallList();
	            }

	            @Override
	            public void onPullDistance(int distance)
	            {
	            	mLayoutDraw.setHeaderDragprogress(distance);
	            }
	        };
	        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
	        mRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener()
	        {

	            @Override
	            public void onPushEnable(boolean enable)
	            {
	            }

	            @Override
	            public void onLoadMore()
	            {
	            	mLayoutDraw.setFooterProgressShow();
	                // Ceiling division: with totalRow 45 and pageSize 20 this gives 2 + 1 = 3
	                // pages.
	                int tempPageCount = totalRow / pageSize + (0 == totalRow % pageSize ? 0 : 1);// 如果总页数不是pageSize的整数倍，需要多加一页
	                // pageNum is incremented before the check. With 3 pages and pageNum 3, it
	                // becomes 4, no request is made, and the "load end" hint is shown.
	                if (++pageNum <= tempPageCount)
	                {
	                    getCallList();
	                }
	                else
	                {
	                    mLayoutDraw.setHint(R.string.load_end);
	                }
	            }

	            @Override
	            public void onPushDistance(int distance)
	            {
	            	mLayoutDraw.setFooterDragprogress(distance);
	            }
	        });

	        
	        mAdapter.setOnItemClickListener(new OnItemClickListener()
			{
				
				@Override
				public void onItemClick(View view, int position)
				{
					// A negative position is ignored, so mData.get is never called with it.
					if(position<0) {
						return;
					}else {
						OaNetCallDetailActivity.gotoNetCallDetailPage(mActivity, 2, mData.get(position), mFlag);
					}
					
				}
			});
	        
	        
	        
	        // 滑动item回调事件
	        mLv_CallList.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener()
	        {

				@Override
				public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction)
				{
					closeable.smoothCloseMenu();// 关闭被点击的菜单。

		            // Skips any position outside mData before reading the row.
		            if (adapterPosition < 0 ||  adapterPosition>= mData.size())
		            {
		                return;
		            }

		            final OANetCall tempCall = mData.get(adapterPosition);
		            switch (menuPosition)
		            {
		            case 0:
		                // 标记已阅
		            	OANetHelper.doCallRead(mActivity, tempCall.getId(), new OANetHelper.DoOptListener()
		                {

		                    @Override
		                    public void onSuccess()
		                    {
		                    	// After the server marks the call as read, the whole list reloads
		                    	// from page one so the change shows.
		                    	getData();
		                    }

		                    @Override
		                    public void onFailed()
		                    {
		                    }
		                });
		                break;
		            }
					
				}  

	           
	        });

	        getData();
	    }

	   
	    /**
	     * Does nothing until both the layout and its listener exist. The call is posted to the
	     * layout's queue so it runs after the current UI work. It shows the refresh spinner and
	     * then runs the same onRefresh path as a user pull.
	     */
	    @Override
	    public void getData()
	    {
	        if (mRefreshLayout != null && mRefreshListener != null)
	        {
	            mRefreshLayout.post(new Runnable()
	            {

	                @Override
	                public void run()
	                {
	                	mRefreshLayout.setRefreshing(true);
	                	mRefreshListener.onRefresh();
	                }
	            });
	        }
	    }

	    /**
	     * 菜单创建器。
	     */
	    private void menuCreator()
	    {
	        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
	        {
	            @Override
	            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType)
	            {
	                // Every item uses the menu_width dimension. Only view type 0 gets the
	                // right-side "read" item, which is menu position 0 in the click listener.
	                int width = getResources().getDimensionPixelSize(R.dimen.menu_width);

	                switch (viewType)
	                {
	                case 0:
	                    // 已阅
	                    swipeRightMenu.addMenuItem(new SwipeMenuItem(mActivity).setBackgroundDrawable(R.color.bg_blue).setText("已阅")
	                            .setTextSize(16).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
	                    break;
	                }
	            }
	        };

	        // 为SwipeRecyclerView设置菜单。
	        mLv_CallList.setSwipeMenuCreator(swipeMenuCreator);

	    }


	    // getCallList
	    private void getCallList()
	    {

	        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>()
	        {

	            @Override
	            public void run(AsyOkHttpThread t, OkHttpUtils okTool, Handler uiHandler) throws Exception
	            {
	               

	                // 获取pageSize
	                DBUtils dbUtils = new DBUtils();
	                // The stored page size is parsed as an integer. A non-numeric value throws out
	                // of run and no message is sent.
	                pageSize = Integer.parseInt((String) dbUtils.selectGradle("PAGE_SIZE"));
	                // 获取列表
	                List<ProcResult> result01List = OANetHelper.getNetCall(t, okTool, mWSql, " t.cdate desc", pageNum, pageSize, 0, 1,mFlag);
	                // Each check helper returns early on failure. On that path this method sends
	                // no 253 message, so mTempData is left untouched.
	                if (!OANetHelper.checkOaResult(uiHandler, result01List))
	                {
	                    return;
	                }
	                totalRow = OANetHelper.checkTotalRow(uiHandler, result01List);
	                if (-1 == totalRow)
	                {
	                    return;
	                }
	                Object[] data = OANetHelper.checkRowAndCursor(uiHandler, result01List, OANetCall.class, true);
	                if (null == data)
	                {
	                    return;
	                }
	                // The list is reused and cleared instead of replaced, so handleMessage never
	                // sees rows from an earlier page.
	                if (null == mTempData)
	                {
	                    mTempData = new ArrayList<>();
	                }
	                else
	                {
	                    mTempData.clear();
	                }

	                for (Object item : data)
	                {
	                    // Only OANetCall instances are kept; any other element of the returned
	                    // array is dropped.
	                    if (item instanceof OANetCall)
	                    {
	                        mTempData.add((OANetCall) item);
	                    }
	                }

	                // 253 is the success code that handleMessage below matches.
	                uiHandler.sendEmptyMessage(253);
	            }

	            @Override
	            public boolean handleMessage(Message msg)
	            {

	                boolean isUpdatUi = true;
	                switch (msg.what)
	                {
	                // On the first page or a new search, the old rows are replaced. Later pages
	                // are appended to the end.
	                case 253:
	                    // 第一页加载数据或者搜索数据时要清空之前的数据
	                    if (1 == pageNum || isSearching)
	                    {
	                        mData.clear();
	                        isSearching = false;
	                    }

	                    // 数据加入List
	                    mData.addAll(mTempData);

	                    // 更新适配器
	                    mAdapter.notifyDataSetChanged();

	                    mLayoutDraw.setHint(R.string.load_data_success);
	                    break;
	                // The 247 branch loads no rows. It only empties the list when on the first
	                // page or searching, then shows the "load end" hint.
	                case 247:
	                    if (1 == pageNum || isSearching)
	                    {
	                        mData.clear();
	                        isSearching = false;
	                        mAdapter.notifyDataSetChanged();
	                    }
	                    mLayoutDraw.setHint(R.string.load_end);
	                    break;
	                // Any other code is treated as a failure and pageNum is rolled back. For
	                // example, a failed page 3 leaves pageNum at 2, so the next load-more requests
	                // page 3 again.
	                default:
	                    isUpdatUi = false;

	                    if (pageNum > 1)
	                    {
	                        pageNum--;
	                    }

	                    mLayoutDraw.setHint(R.string.load_data_failed_retry);

	                    if (msg.obj != null)
	                    {
	                        Log.e("OaNetCallListFragment", "getDataError:" + msg.obj);
	                    }
	                    break;
	                }

	                // False only on the failure branch.
	                return isUpdatUi;
	            }
	        }).start();
	    }

	    /**
	     * 根据参数搜索数据：开始时间、结束时间、发送人、内容、附件
	     * 
	     * @param searchParams 搜索条件
	     */
	    public void searchByParams(HashMap<String, String> searchParams)
	    {
	        if (null == searchParams)
	        {
	            return;
	        }

	        // Each condition starts with " and ", so the result is appended to the caller's
	        // existing condition. Missing or empty keys add nothing, and if every key is empty
	        // mWSql becomes "", which clears any earlier filter.
	        StringBuilder sqlBuilder = new StringBuilder();
	        // 开始时间
	        if (!TextUtils.isEmpty(searchParams.get("bdate")))
	        {
	            // The date is used as a string bound. The start covers the whole first day from
	            // 00:00:00, and the end bound below runs up to 23:59:59.
	            sqlBuilder.append(" and ").append("t.cdate >= '").append(escapeSql(searchParams.get("bdate"))).append(" 00:00:00'");
	        }
	        // 结束时间
	        if (!TextUtils.isEmpty(searchParams.get("edate")))
	        {
	            sqlBuilder.append(" and ").append("t.cdate <= '").append(escapeSql(searchParams.get("edate"))).append(" 23:59:59'");
	        }
	        // 发送人
	        if (!TextUtils.isEmpty(searchParams.get("uname")))
	        {
	            // Substring match. For example, uname "abc" adds " and t.user_name like '%abc%'".
	            sqlBuilder.append(" and ").append("t.user_name like '%").append(escapeSql(searchParams.get("uname"))).append("%'");
	        }
	        // 内容
	        if (!TextUtils.isEmpty(searchParams.get("content")))
	        {
	            sqlBuilder.append(" and ").append("t.content like '%").append(escapeSql(searchParams.get("content"))).append("%'");
	        }
	        
	        // 附件
	        if (!TextUtils.isEmpty(searchParams.get("slave")))
	        {
	            sqlBuilder.append(" and ").append("t.file_name_all like '%").append(escapeSql(searchParams.get("slave"))).append("%'");
	        }
	        
	        mWSql = sqlBuilder.toString();

	        // Flagged before reloading so handleMessage replaces the list with the filtered
	        // result.
	        isSearching = true;
	        getData();
	    }

	    // 转义单引号，防止输入内容破坏sql语句
	    private static String escapeSql(String value)
	    {
	        // Doubles each single quote, so "a'b" becomes "a''b" inside the quoted literal.
	        // Percent and underscore are left as they are, so they still act as like wildcards.
	        return value.replace("'", "''");
	    }

}
