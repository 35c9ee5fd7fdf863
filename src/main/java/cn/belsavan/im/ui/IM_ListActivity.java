/*
 * Shows the chat groups in a swipe-menu RecyclerView and reloads them in a repeating chain while
 * the fragment is started. onStart and each "cn.belsavan.MSG_CHAT" broadcast call loadData. Each
 * run copies IM_Static's list into mTempList, and handler code 253 then moves that list into mData
 * and refreshes the adapter. After a 3000 ms sleep a run posts MSG_LOOP only if autorefresh is
 * still set and its generation is still the newest, so each new call retires the older chain.
 * Tapping a row opens that group's page with REQ_DETAIL.
 */
package cn.belsavan.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.im.entity.IM_Static;
import cn.belsavan.im.ui.adapter.IMListAdapter;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chat groups and keeps reloading them while the fragment is started. mData is the
 * same list object the adapter holds.
 */
public class IM_ListActivity extends BaseFragment {
    /**
     * Handler code whose case in handleMessage starts the next loadData run.
     */
    private static final int MSG_LOOP = 1000;
    /**
     * Request code passed to IM_ChatGroupActivity.gotoThisPage for a tapped group.
     */
    private static final int REQ_DETAIL = 1;
    IMListAdapter mAdapter;
    /**
     * The adapter keeps this exact object, so after initViews it must only be changed in place
     * (clear, addAll), never reassigned.
     */
    private List<IM_Group> mData = new ArrayList<>();
    /**
     * Staging list written by a run's copy step and read by the 253 case.
     */
    private List<IM_Group> mTempList;
    /**
     * Guarded by the fragment's monitor; set when a run claims the copy and cleared by the 253
     * case or by that run's catch, so a run that finds it set skips its copy.
     */
    private boolean refreshing = false;
    /**
     * Read both before the copy and again after the sleep, so clearing it in onStop stops copying
     * and reposting.
     */
    private boolean autorefresh = false;
    /**
     * Each loadData takes the next value. For example, calls one and two get gen 1 and 2; after
     * its sleep the gen 1 run sees mLoopGen == 2 and does not repost.
     */
    private volatile int mLoopGen = 0;

    @Override
    public void initData() {
        autorefresh = true;
        mData = new ArrayList<>();
        mTempList = new ArrayList<>();

        super.initData();
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        mAdapter = new IMListAdapter(mActivity, mData);

        SwipeMenuRecyclerView mRecyclerView = (SwipeMenuRecyclerView) mMainView.findViewById(R.id.recycleList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        MoaApplication.SetReceiver(getActivity(), mDynamicReceiver);
    }

    @Override
    public void initListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if(position<0){
                    return;
                }
                IM_Group group=mData.get(position);
                IM_ChatGroupActivity.gotoThisPage(mActivity,REQ_DETAIL,group);
            }
        });
    }

    @Override
    public void onStart() {
        // Set before loadData so the first run's copy check can pass.
        autorefresh = true;
        loadData();
        super.onStart();
    }

    @Override
    public void onStop() {
        // A run that is already sleeping checks this after waking and does not post MSG_LOOP.
        autorefresh = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the SetReceiver call in initViews.
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
    }

    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is ignored, and only the chat action is handled.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    // A chat broadcast starts a new loadData chain that replaces the running loop.
                    case "cn.belsavan.MSG_CHAT":
                        loadData();
                        break;
                }
            }
        }
    };

    /**
     * Each run copies the shared group list on a worker thread and posts 253 so the swap happens
     * on the handler thread. It then posts MSG_LOOP, which calls loadData again. The loop ends
     * when the fragment stops, a newer chain starts, or the activity is finishing or destroyed.
     */
    void loadData() {
        // Captured as final so the finally block compares this chain's number with the current
        // one.
        final int gen = ++mLoopGen;
        AsyOkHttpThread thread = new AsyOkHttpThread(getActivity(), new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread _this, OkHttpUtils http, Handler mHandler) throws InterruptedException {
                boolean copy = false;
                try {
                    // While stopped, runs skip the copy. Only a run that finds refreshing false
                    // does the copy.
                    synchronized (IM_ListActivity.this) {
                        // Check and claim happen under one lock, so two overlapping runs cannot
                        // both claim the copy.
                        copy = autorefresh && !refreshing;
                        if (copy) {
                            refreshing = true;
                        }
                    }
                    if (copy) {
                        mTempList.clear();
                        mTempList.addAll(IM_Static.getmTempList());
                        // The copy into mData happens in the 253 case, not here; refreshing stays
                        // true until then.
                        mHandler.sendEmptyMessage(253);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Only the run that claimed the flag clears it; otherwise it could drop
                    // another run's claim.
                    if (copy) {
                        synchronized (IM_ListActivity.this) {
                            refreshing = false;
                        }
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = 254;
                    message.obj = e.toString();
                    mHandler.sendMessage(message);
                } finally {
                    // The next run follows after a 3000 ms pause.
                    Thread.sleep(3000);
                    // All four tests must pass to repost. A stopped fragment, a newer chain, or a
                    // finishing or destroyed activity ends the loop here.
                    if (autorefresh && gen == mLoopGen && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        mHandler.sendEmptyMessage(MSG_LOOP);
                    }
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        // Changed in place because the adapter holds this same list object.
                        mData.clear();
                        mData.addAll(mTempList);
                        // Cleared only after the copy, so the next run may fill mTempList again.
                        synchronized (IM_ListActivity.this) {
                            refreshing = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_LOOP:
                        loadData();
                        break;
                }
                // Returns true for every code, including ones with no case.
                return true;
            }
        });
        thread.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclelist_im;
    }
}
