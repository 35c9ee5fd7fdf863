/*
 * Fragment that lists reminder records (HBUndoWork) returned by DBUtils.selectOaRemind and opens
 * OaEditActivity for a tapped row. The first load, pull-down, push-up and matching broadcasts all
 * end in loadData. Its callback stores the query result in mTempList and sends message 253, and
 * handleMessage then replaces mData and notifies the adapter. The broadcast receiver is registered
 * in initViews and released in onDestroyView.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entitywoa.HBUndoWork;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.adapter.RemindListAdapter;
import cn.belsavan.mobileoffice_cn.ui.oa.OaEditActivity;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends BaseFragment {

	private SuperSwipeRefreshLayout mRefreshLayout;
	private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
	private SuperSwipeLayoutDraw mLayoutDraw;
	RemindListAdapter mAdapter;

	/**
	 * Handed to mAdapter at construction; handleMessage refills this same list in place, then
	 * calls notifyDataSetChanged.
	 */
	private List<HBUndoWork> mData = new ArrayList<>();
	/**
	 * Carries the query result from the callback's run step to handleMessage.
	 */
	private List<HBUndoWork> mTempList;


	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(Bundle savedInstanceState, View view) {
		mAdapter = new RemindListAdapter(mActivity, mData);

		SwipeMenuRecyclerView swipeRecyclerView = mMainView.findViewById(R.id.recycleList);
		swipeRecyclerView.setAdapter(mAdapter);
		swipeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		mRefreshLayout = mMainView.findViewById(R.id.refreshLayout);
		mLayoutDraw = new SuperSwipeLayoutDraw(getContext(), mRefreshLayout);
		mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
		mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());

		refresh();

		MoaApplication.SetReceiver(getActivity(), mDynamicReceiver);
	}

	@Override
	public void initListener() {
		mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() { // 刷新监听
			@Override
			public void onRefresh() {
				mLayoutDraw.setHeaderProgressShow();
				loadData();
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
		// Push-up also calls loadData, which reloads the whole list rather than appending a
		// further page.
		mRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {// 加载监听
			@Override
			public void onLoadMore() {
				mLayoutDraw.setFooterProgressShow();
				loadData();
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
			public void onItemClick(View itemView, int position) {
				// Negative positions such as -1 are ignored, since mData.get would throw
				// IndexOutOfBoundsException for them.
				if (position < 0) return;

				HBUndoWork detailModel = mData.get(position);
				Intent intent = OaEditActivity.getOAEditPageIntent(mActivity, detailModel.getBillId(), detailModel.getFlowCode(), detailModel.getTitle(), detailModel.getCdate());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the SetReceiver call in initViews, so the receiver does not outlive this
		// view.
		MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
	}

	public void refresh() {
		// Posted rather than run at once, so onRefresh runs later from the view's queue;
		// mRefreshListener must be assigned by initListener before then, or the call throws
		// NullPointerException.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() { // 显示刷新状态并加载数据
				mRefreshLayout.setRefreshing(true);
				mRefreshListener.onRefresh();
			}
		});
	}

	void loadData() {
		new AsyOkHttpThread(getActivity(), new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread aAsyOkHttpThread, OkHttpUtils aOkHttpUtils, Handler aHandler) {
				DBUtils acUtils = new DBUtils();
				mTempList = acUtils.selectOaRemind();

				Message msg = Message.obtain();
				// 253 is the only code handleMessage treats as success; any other code shows the
				// retry hint and returns false.
				msg.what = 253;

				aHandler.sendMessage(msg);
			}

			@Override
			public boolean handleMessage(Message aMessage) {
				boolean dealOver = true;//消息是否处理好了，不需要其他流程处理

				switch (aMessage.what) {
					case 253:
						// Clearing before addAll makes each load replace the list, so pull-down
						// and push-up show the same full result.
						mData.clear();
						mData.addAll(mTempList);
						mAdapter.notifyDataSetChanged();

						mLayoutDraw.setHint(R.string.load_data_success);
						break;

					default:
						mLayoutDraw.setHint(R.string.load_data_failed_retry);
						dealOver = false;
						break;
				}
				return dealOver;
			}
		}).start();
	}

	private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action is skipped here because a switch on a null String throws
			// NullPointerException.
			if (null != intent.getAction()) {
				String action = intent.getAction();
				switch (action) {
					case "cn.belsavan.MSG_BUSDONE":
					case "cn.belsavan.MSG_YSZX":
					case "cn.belsavan.MSG":
					case "cn.belsavan.MSG_FM":
					case "cn.belsavan.MSG_OA":
					case "cn.belsavan.MSG_FIRST":
						refresh();
						break;
					default:
						break;
				}
			} 
		}
	};


	@Override
	public int getLayoutId() {
		return R.layout.layout_recyclelist;
	}
}
