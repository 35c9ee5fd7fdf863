/*
 * Shows a pull-to-refresh screen of report entries fetched from the server for the current user,
 * grouped into titled grids. Creating the view sets up the header drawing and listeners. Once the
 * host activity exists, a refresh starts on its own and runs loadData on a worker thread. The
 * worker fills mGridViewData and posts a message, and on success the handler rebuilds the section
 * layouts through success and addMoreLayout. Tapping a grid cell opens the activity named by that
 * item's class name, passing the item and, for one report type, extra parameters.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.ui.adapter.MoreGridAdapter;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultMoreReport;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.MaxGridView;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

public class MoreActivity extends BaseFragment {
    private LinearLayout mLl_more;
    private SuperSwipeRefreshLayout mLl_refresh;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * Shared between the worker thread that refills it and the UI-thread success pass that reads
     * it; it is only replaced when the server reports code "200".
     */
    private ArrayList<MoreGridItem> mGridViewData = new ArrayList<>();
    private ImageView mImg_set;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_layout, container, false);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load automatically, so the screen fills without the user having to
        // pull.
        onMoreRefresh();
    }

    private void initView(View view) {
        TextView tv_message = (TextView) view.findViewById(R.id.title_text);
        tv_message.setText(R.string.more);
        mImg_set = (ImageView) view.findViewById(R.id.set);
        mImg_set.setImageResource(R.mipmap.set);
        mLl_more = (LinearLayout) view.findViewById(R.id.ll_more);
        mLl_refresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.ll_refresh);
        // The draw helper owns the header view and its hint, progress and drag visuals; every
        // status update below goes through it.
        mLayoutDraw = new SuperSwipeLayoutDraw(getActivity(), mLl_refresh);
        mLl_refresh.setHeaderView(mLayoutDraw.createHeaderView());
    }

    @Override
    public void initListener() {
        mImg_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetActivity.class);
                startActivity(intent);
            }
        });
        // The same listener serves user pulls and the automatic first refresh from onMoreRefresh,
        // so both paths show progress before calling loadData.
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                loadData();
            }

            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onPullDistance(int distance) {
                // Forwards the pull distance so the header can draw its drag progress.
                mLayoutDraw.setHeaderDragprogress(distance);
            }
        };
        mLl_refresh.setOnPullRefreshListener(mRefreshListener);
    }

    private void onMoreRefresh() {
        // Posting defers the call until the refresh layout is attached and laid out;
        // mRefreshListener must already be set by initListener, which onCreateView runs before
        // this.
        mLl_refresh.post(new Runnable() {
            @Override
            public void run() {
                mLl_refresh.setRefreshing(true);
                // Calling onRefresh directly starts the load the same way a manual pull does.
                mRefreshListener.onRefresh();
            }
        });
    }

    void loadData() {
        new AsyOkHttpThread(getActivity(), new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", NetWorkStatic.getUserId());
                Response resp = utils.postAESRequest(UrlAddress.OA_REPORT_MORE, params);
                // The body is only read and parsed when dealResponse returns false; otherwise this
                // code sends no message.
                if (!thread.dealResponse(resp)) {
                    String s = resp.body().string();
                    s = thread.dealAESResult(s);
                    ResultMoreReport result = new Gson().fromJson(s, ResultMoreReport.class);
                    Message msg = Message.obtain();
                    // On code "200" the list is cleared and refilled, so a refresh never appends
                    // duplicates of earlier items. Any other code sends 252 with the server's
                    // message, and the header shows the retry hint.
                    if ("200".equals(result.getCode())) {
                        mGridViewData.clear();
                        mGridViewData.addAll(result.getData());
                        msg.what = 253;
                    } else {
                        msg.what = 252;
                        msg.obj = result.getMsg();
                    }
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandle = true;
                if (msg.what == 253) {
                    // If the fragment is no longer attached, the sections are not rebuilt, because
                    // success inflates views and reads resources through the activity; only the
                    // hint is updated.
                    if (isAdded()) {
                        success();
                    } else {
                        mLayoutDraw.setHint(R.string.load_data_success);
                    }
                } else if (msg.what == 252) {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                } else {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    isHandle = false;
                }
                return isHandle;
            }
        }).start();
    }

    private void success() {
        // Existing sections are cleared first so repeated refreshes do not stack copies; an empty
        // list leaves the area blank but still shows the success hint.
        mLl_more.removeAllViews();
        if (mGridViewData.size() > 0) {
            HashMap<String, ArrayList<MoreGridItem>> group = new HashMap<>();
            // groupKey records the order in which parent ids are first seen, because HashMap
            // iteration order is unspecified. Example: items A(p1), B(no parent), C(p2), D(p1)
            // give sections p1 [A, D], then p2 [C], then the other section [B].
            ArrayList<String> groupKey = new ArrayList<>();
            ArrayList<MoreGridItem> others = new ArrayList<>();
            for (MoreGridItem item : mGridViewData) {
                if (TextUtils.isEmpty(item.getParentId())) {
                    others.add(item);
                    continue;
                }
                String pid = item.getParentId();
                if (group.containsKey(pid)) {
                    ArrayList<MoreGridItem> up = group.get(pid);
                    up.add(item);
                } else {
                    ArrayList<MoreGridItem> add = new ArrayList<>();
                    add.add(item);
                    group.put(pid, add);
                    groupKey.add(pid);
                }
            }
            for (String s : groupKey) {
                ArrayList<MoreGridItem> up = group.get(s);
                // Each section is titled with the parent name of its first item.
                addMoreLayout(up.get(0).getParentName(), up);
            }
            // The other section is always appended last and is added whenever the list is
            // non-empty, even if no item lacks a parent id.
            addMoreLayout(getString(R.string.other), others);
        }
        mLayoutDraw.setHint(R.string.load_data_success);
    }

    private void addMoreLayout(String title, ArrayList<MoreGridItem> up) {
        // Each call inflates one section: a title plus a grid whose adapter and click listener
        // share the same list, so grid positions map directly to items.
        View view = View.inflate(getActivity(), R.layout.item_grid, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        MaxGridView gridView = (MaxGridView) view.findViewById(R.id.gv_more);
        MoreGridAdapter adapter = new MoreGridAdapter(getActivity(), up);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener(up));
        mLl_more.addView(view);
    }

    /**
     * Holds the section's own list so a click position indexes the same items the adapter
     * displays.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<MoreGridItem> data;

        ItemClickListener(ArrayList<MoreGridItem> data) {
            this.data = data;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MoreGridItem item = this.data.get(position);
            try {
                // The target screen is resolved by reflection from the fully qualified class name
                // in the server data; an unknown name is logged and nothing opens.
                Class cls = Class.forName(item.getClsname());
                Intent intent = new Intent(getActivity(), cls);
                intent.putExtra("item", item);
                // For report type "0", the first list parameter must be an integer string for the
                // flag, and OANetHelper converts the second into a work type.
                if ("0".equals(item.getRptType())) {
                    intent.putExtra("flag", Integer.parseInt(item.getParamByList(0)));
                    intent.putExtra("worktype", OANetHelper.getWorkTypeByNameHistory(item.getParamByList(1)));
                }
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        getActivity();
        super.onDestroyView();
    }
}
