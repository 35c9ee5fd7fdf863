/*
 * Shows a pull-to-refresh list of users' device-binding requests, filtered by the fragmenttype
 * argument (0 or 1), which is also sent to the server as the status. Pulling down, or the
 * automatic refresh when the screen starts, calls loadData. loadData fetches on an
 * AsyOkHttpThread, parks the rows in mTempList, and copies them into mList (the list the adapter
 * shares) when the handler message arrives. Swipe buttons and the confirmation dialog call
 * sendCommand, which posts an id and a status code and reloads on success. Tapping a row opens
 * GovernCheckDetailActivity with the fragment type as request code, and onActivityResult reloads
 * when that screen reports 0.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entitywoa.UserBindList;
import cn.belsavan.mobileoffice_cn.ui.adapter.GovernAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBindList;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class GovernCheckAcitvity extends BaseFragment {

	/**
	 * Read from the fragmenttype argument; it chooses both the server's status filter and which
	 * swipe buttons each row gets. -1 means the argument was absent.
	 */
	private int mFragmentType;
	private SuperSwipeRefreshLayout mRefreshLayout;
	private SuperSwipeLayoutDraw mLayoutDraw;
	private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
	/**
	 * Backing list handed to GovernAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same object.
	 */
	private List<UserBindList> mList;
	private SwipeMenuRecyclerView mLv_GovernList;
	private GovernAdapter mAdapter;
	/**
	 * Filled on the network side by loadData's run and copied into mList only inside
	 * handleMessage, so the adapter's list changes only on the handler side.
	 */
	private List<UserBindList> mTempList;

	@Override
	public void initData() {
		// Needs a Bundle set on this fragment by whoever creates it; if getArguments() returns
		// null this call throws.
		mFragmentType = getArguments().getInt("fragmenttype", -1);
		// The error is reported but execution continues, so mList is still created and later view
		// setup does not see a null list.
		if (mFragmentType == -1) {
			initDataError(true);
		}
		mList = new ArrayList<>();
	}


	@Override
	public void initViews(Bundle savedInstanceState, View rootView) {
		super.initViews(savedInstanceState, rootView);
		mLv_GovernList = rootView.findViewById(R.id.lv_GovernList);
		// Registers the per-row button builder, whose buttons depend on mFragmentType from
		// initData.
		menuCreator();
		mAdapter = new GovernAdapter(mList, getContext());
		mLv_GovernList.setAdapter(mAdapter);
		mLv_GovernList.setLayoutManager(new LinearLayoutManager(getContext()));
		mRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		mLayoutDraw = new SuperSwipeLayoutDraw(getContext(), mRefreshLayout);
		// The same mLayoutDraw later shows the header progress, the drag state and the load result
		// hints.
		mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
	}

	@Override
	public void initListener() {
		// Uses mAdapter, so this has to run after initViews has created it.
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				Intent intent = new Intent(getActivity(), GovernCheckDetailActivity.class);
				intent.putExtra("flag", mFragmentType);
				Bundle bundle = new Bundle();
				// position indexes mList directly, which matches the rows shown because the
				// adapter holds the same list; the row object is passed serialized so the detail
				// screen can read its id, user name and equipment.
				bundle.putSerializable("data", mList.get(position));
				intent.putExtras(bundle);
				// The fragment type doubles as the request code, and onActivityResult compares
				// against it to pick out this screen's results.
				startActivityForResult(intent, mFragmentType);
			}
		});
		mLv_GovernList.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
			@Override
			public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
				closeable.smoothCloseMenu();// 闭菜单。
				// -1: menu on the right side of the item
				if (direction == -1) {
					// Index order follows menuCreator. For type 0, index 0 is the ignore button
					// (status 3) and index 1 the allow button (status 1). For type 1, the single
					// index-0 button is cancel binding, which asks for confirmation before sending
					// status 2.
					if (menuPosition == 0) {
						if (mFragmentType == 0) {
							sendCommand(3, mList.get(adapterPosition));
						} else if (mFragmentType == 1) {
							cancelHint(mList.get(adapterPosition));
						}

					} else if (menuPosition == 1) {
						// 允许绑定
						sendCommand(1, mList.get(adapterPosition));
					}
				}
			}
		});
		//刷新监听。
		mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				// Shows header progress and starts a fetch; loadData's handler sets the result
				// hint afterwards.
				mLayoutDraw.setHeaderProgressShow();
				loadData();
			}
			@Override
			public void onPullEnable(boolean enable) {
			}
			@Override
			public void onPullDistance(int distance) {
				// Drag distance drives how much of the header animation is drawn.
				mLayoutDraw.setHeaderDragprogress(distance);
			}
		};
		mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
		// Queued on the view so it runs once the view is attached. It shows the spinner and calls
		// the listener by hand, which performs the first load.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
				mRefreshListener.onRefresh();
			}
		});
	}

	private void menuCreator() {
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
				// menu_width is resolved to pixels each time a row's menu is built.
				int widthdp = getResources().getDimensionPixelSize(R.dimen.menu_width);
				// Type 0 rows get two right-hand buttons, ignore then allow, and that order is the
				// menuPosition the click listener checks; type 1 gets one cancel button, any other
				// value gets none.
				if (mFragmentType == 0) {
					SwipeMenuItem overItem = new SwipeMenuItem(getContext());// 各种文字和图标属性设置。
					overItem.setBackgroundDrawable(R.color.gray05);
					overItem.setText("忽略");
					overItem.setTextColor(Color.WHITE);
					overItem.setWidth(widthdp);
					overItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
					rightMenu.addMenuItem(overItem);// 在Item右侧添加一个菜单。

					SwipeMenuItem judgeItem = new SwipeMenuItem(getContext());// 各种文字和图标属性设置。
					judgeItem.setBackgroundDrawable(R.color.bg_green);
					judgeItem.setText("允许");
					judgeItem.setTextColor(Color.WHITE);
					judgeItem.setWidth(widthdp);
					judgeItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
					rightMenu.addMenuItem(judgeItem);// 在Item右侧添加一个菜单。


				} else if (mFragmentType == 1) {
					SwipeMenuItem judgeItem = new SwipeMenuItem(getContext());// 各种文字和图标属性设置。
					judgeItem.setBackgroundDrawable(R.color.bg_red);
					judgeItem.setText("取消绑定");
					judgeItem.setTextColor(Color.WHITE);
					judgeItem.setWidth(widthdp);
					judgeItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
					rightMenu.addMenuItem(judgeItem);// 在Item右侧添加一个菜单。
				}
			}
		};
		mLv_GovernList.setSwipeMenuCreator(swipeMenuCreator);
	}

	/**
	 * Only the positive button sends status 2; the negative button just closes the dialog.
	 */
	private void cancelHint(UserBindList equipment) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.cancelbing)
				.setMessage(R.string.govern_cancel_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(2, equipment);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the request code used in onItemClick are handled. resultCode follows
		// GovernCheckDetailActivity's convention: 0 for success, 1 for failure.
		if (requestCode == mFragmentType) {
			// 0: succeed: code = 0;
			// 1: failure: code = 1;
			switch (resultCode) {
				case 0:
					// Reloads exactly like the first load so the list reflects the changed
					// binding.
					mRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							mRefreshLayout.setRefreshing(true);
							mRefreshListener.onRefresh();
						}
					});
					break;
				case 1:
					// The detail screen has already shown its failure toast, so nothing more
					// happens here.
					break;
				default:
					Toast.makeText(getActivity(), R.string.unkown_err, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	/**
	 * Codes passed from run to handleMessage; sendCommand reuses 252 for its failures and 253 as
	 * COMMEND_SUCCEED.
	 */
	private static final int LOAD_DATA_SUCCEED = 253;
	private static final int LOAD_DATA_FAILED = 252;

	private void loadData() {
		new AsyOkHttpThread(mActivity,
				new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
					@Override
					public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
						HashMap<String, String> values = new HashMap<>();
						// The fragment type is the status filter, so type 0 and type 1 fetch
						// different lists.
						values.put("status", String.valueOf(mFragmentType));
						Response response;
						// The flag picks both the endpoint and the matching request encryption;
						// the same flag picks the decryption below, so the two stay paired.
						if (FlagHelper.usePT()) {
							response = okHttp.postAESRequest_PT(UrlAddress.PT_BIND_LIST, values);
						} else {
							response = okHttp.postAESRequest(UrlAddress.OA_BIND_LIST, values);
						}
						// A true return means the response was already dealt with, so nothing is
						// parsed and no message is sent.
						if (thread.dealResponse(response)) {
							return;
						}
						// requireNonNull turns a missing body into an exception thrown out of run.
						String result = Objects.requireNonNull(response.body()).string();
						Gson gson = new Gson();
						ResultBindList resultBindList = gson.fromJson(FlagHelper.usePT() ? thread.dealAESResult_PT(result) : thread.dealAESResult(result), ResultBindList.class);
						Message msg = Message.obtain();
						// The server code is compared as the string "200"; any other value sends a
						// failure carrying the server's message.
						if ("200".equals(resultBindList.getCode())) {
							// The rows travel through the field instead of msg.obj.
							mTempList = resultBindList.getData();
							msg.what = LOAD_DATA_SUCCEED;
						} else {
							msg.what = LOAD_DATA_FAILED;
							msg.obj = resultBindList.getMsg();
						}
						handler.sendMessage(msg);
					}

					@Override
					public boolean handleMessage(Message msg) {
						boolean deal = true;
						switch (msg.what) {
							case LOAD_DATA_SUCCEED:
								// Success replaces mList's contents in place and asks the adapter
								// to redraw every row.
								mLayoutDraw.setHint(R.string.load_data_success);
								mList.clear();
								mList.addAll(mTempList);
								mAdapter.notifyDataSetChanged();
								break;
							case LOAD_DATA_FAILED:
								// Failure keeps the old rows and only shows a retry hint; the
								// server text in msg.obj is not shown here.
								mLayoutDraw.setHint(R.string.load_data_failed_retry);
								break;
							default:
								// Unknown codes return false so the message is reported as
								// unhandled.
								deal = false;
								break;
						}
						return deal;
					}
				})
				.start();


	}

	private static final int COMMEND_SUCCEED = 253;

	/**
	 * Posts one binding decision for a row: 1 allows, 2 cancels binding, 3 ignores, as chosen by
	 * the swipe menu or the dialog. A loading_wait hint is shown while it runs.
	 */
	private void sendCommand(final int status, final UserBindList equipment) {
		new AsyOkHttpThread(mActivity,
				new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
					@Override
					public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
						HashMap<String, String> values = new HashMap<>();
						// The row's id tells the server which request the status applies to.
						values.put("id", equipment.getId());
						values.put("status", String.valueOf(status));
						Response response;
						if (FlagHelper.usePT()) {
							response = okHttp.postAESRequest_PT(UrlAddress.PT_BIND_DO, values);
						} else {
							response = okHttp.postAESRequest(UrlAddress.OA_BIND_DO, values);
						}
						if (thread.dealResponse(response)) {
							return;
						}
						String result = Objects.requireNonNull(response.body()).string();
						ResultBase resultBase = new Gson().fromJson(FlagHelper.usePT() ? thread.dealAESResult_PT(result) : thread.dealAESResult(result), ResultBase.class);
						Message msg = Message.obtain();
						if ("200".equals(resultBase.getCode())) {
							msg.what = COMMEND_SUCCEED;
						} else {
							msg.what = LOAD_DATA_FAILED;
							msg.obj = resultBase.getMsg();
						}
						handler.sendMessage(msg);
					}

					@Override
					public boolean handleMessage(Message msg) {
						boolean deal = true;
						switch (msg.what) {
							// Success shows the allowsucceed toast and then calls loadData to
							// fetch the list again.
							case COMMEND_SUCCEED:
								Toast.makeText(mActivity, R.string.allowsucceed, Toast.LENGTH_SHORT).show();
								loadData();
								break;
							// Failures (252) are not matched here, so they return false like
							// unknown codes.
							default:
								deal = false;
								break;
						}
						return deal;
					}
				})
				.setHintMsg(getString(R.string.loading_wait))
				.start();

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_governcheck_layout;
	}

}
