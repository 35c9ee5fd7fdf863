/*
 * Shows one list of capital work items for a given state, type and menu parameters, loaded page by
 * page, and lets the user act on a row through a swipe menu. setState supplies those three values,
 * and initData, initViews and initListener read them to build the adapter, the refresh header and
 * footer, the per-state menu and the click handlers. Pull-to-refresh and push-to-load-more set
 * mCurPage and call loadData, which fills the shared mCapitals list that the adapter shows. Every
 * network call runs on an AsyOkHttpThread. Its run method posts a form map, parses the JSON reply
 * and sends a numbered message, and handleMessage then updates the list or shows a toast. The row
 * actions are recall, delete, return, accept and undo accept; when one succeeds, the host's menu
 * is closed and the list reloads from page 1.
 */
package cn.belsavan.capital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.capital.adapter.CapitalAdapter;
import cn.belsavan.capital.entity.CapitalBackNode;
import cn.belsavan.capital.entity.CapitalMenuParam;
import cn.belsavan.capital.entity.CapitalState;
import cn.belsavan.capital.entity.CapitalType;
import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.capital.entity.result.WorkResult;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread.ThreadCallBack;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class CapitalFragment extends BaseFragment {

    /**
     * Request code passed to CapitalDetailActivity.gotoThisPage when a list row is tapped.
     */
    private static final int REQ_DETAIL_CODE = 100;

    private SuperSwipeRefreshLayout mRefreshLayout;

    private SwipeMenuRecyclerView mRecyclerView;

    private SuperSwipeLayoutDraw mLayoutDraw;

    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;

    private SuperSwipeRefreshLayout.OnPushLoadMoreListener mMoreListener;

    private CapitalAdapter.OnItemClickListen mOnItemClickListen;

    /**
     * Backing list for the adapter and the click handlers. It is changed only in loadData's
     * handleMessage: it is cleared and refilled when page 1 arrives, and appended to for later
     * pages.
     */
    private final ArrayList<CapitalWork> mCapitals = new ArrayList<>();

    /**
     * mPageCount is the page size read from the local store and sent as the limit. mSumPage is the
     * total page count derived from the last successful response. mCurPage is the page being
     * requested: 1 after a pull refresh, and stepped back by one when a later page fails.
     */
    private int mPageCount, mSumPage, mCurPage;

    private CapitalAdapter mCapitalAdapter;

    private CapitalState mCurrentState;

    private CapitalType mCurrentType;

    private CapitalMenuParam mMenuParam;

    /**
     * Must run before the lifecycle callbacks, because initData, initViews, the menu creator and
     * every request read these values without null checks. It returns this so it can be chained
     * after construction.
     */
    public CapitalFragment setState(CapitalState state, CapitalType capitalType, CapitalMenuParam menuParam) {
        mCurrentState = state;
        mCurrentType = capitalType;
        mMenuParam = menuParam;
        return this;
    }

    @Override
    public void initData() {
        DBUtils dbUtils = new DBUtils();
        // The stored value is cast to String and parsed, so a non-numeric value throws here. It
        // also must not be zero, because loadData divides the server's count by it.
        mPageCount = Integer.parseInt((String) dbUtils.selectGradle("PAGE_SIZE"));
        // The adapter is built over mCapitals and mCurrentState, which is another reason setState
        // must already have been called.
        mCapitalAdapter = new CapitalAdapter(getActivity(), mCapitals, mCurrentState);
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        mRefreshLayout = (SuperSwipeRefreshLayout) contentView.findViewById(R.id.rl_refresh);
        mLayoutDraw = new SuperSwipeLayoutDraw(getContext(), mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRecyclerView = (SwipeMenuRecyclerView) contentView.findViewById(R.id.lv_capital);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());
        // Only the fragment whose state index for these menu parameters is 0 loads immediately.
        // Any other fragment waits for an explicit onRefresh call.
        if (mCurrentState.getIdx(mMenuParam) == 0) {
            onRefresh();
        }
    }

    @Override
    public void initListener() {
        // A pull refresh always restarts from page 1, and loadData's handler clears the list when
        // page 1 comes back.
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
            }

            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                mCurPage = 1;
                loadData();
            }

            @Override
            public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);
            }
        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);

        mMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mLayoutDraw.setFooterProgressShow();
                // Load more only advances while the current page is below the total from the last
                // response. For example, with mSumPage 3, pushes on pages 1 and 2 load pages 2 and
                // 3, and a push on page 3 just shows the end hint. Footer progress is shown in
                // both branches.
                if (mCurPage < mSumPage) {
                    mCurPage++;
                    loadData();
                }else{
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
        };
        mRefreshLayout.setOnPushLoadMoreListener(mMoreListener);

        // 创建菜单：
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Menus are created per row, and this skips building when the fragment has no
                // context to read the width dimension from.
                if (getContext() == null) return;
                int width = getContext().getResources().getDimensionPixelSize(R.dimen.menu_width);
                SwipeMenuItem menuItem = new SwipeMenuItem(getActivity()).setTextColor(Color.WHITE)
                        .setWidth(width).setHeight(MATCH_PARENT).setTextSize(16);
                // The right menu depends only on the fragment's state, so every row in one list
                // gets the same items. The item order matters because the click listener
                // dispatches on menuPosition. Any state not listed gets an empty menu.
                switch (mCurrentState) {
                    case HasSure:
                        menuItem.setText(R.string.cancle_aprove).setBackgroundDrawable(R.color.bg_dark_gray);
                        rightMenu.addMenuItem(menuItem);
                        break;
                    case HasReturn:
                        menuItem.setText(R.string.capital_delete).setBackgroundDrawable(R.color.bg_red);
                        rightMenu.addMenuItem(menuItem);
                        break;
                    // NoSure rows get a return item at position 0. When the receive-node flag is
                    // the string "true", they also get an undo-accept item at position 1, built
                    // from a fresh SwipeMenuItem so the first item is not reconfigured.
                    case NoSure:
                        menuItem.setText(R.string.return1).setBackgroundDrawable(R.color.bg_red);
                        rightMenu.addMenuItem(menuItem);
                        if (mMenuParam.getIsReceiveNode().equals("true")) {
                            menuItem = new SwipeMenuItem(getActivity()).setTextColor(Color.WHITE)
                                    .setWidth(width).setHeight(MATCH_PARENT).setTextSize(16);
                            menuItem.setText(R.string.undo_accept_capital).setBackgroundDrawable(R.color.bg_dark_gray);
                            rightMenu.addMenuItem(menuItem);
                        }
                        break;
                    // NoAccept rows get a single accept item, and only for receive nodes;
                    // otherwise their menu stays empty.
                    case NoAccept:
                        if (mMenuParam.getIsReceiveNode().equals("true")) {
                            menuItem.setText(R.string.accept_capital).setBackgroundDrawable(R.color.bg_blue);
                            rightMenu.addMenuItem(menuItem);
                        }
                        break;
                }
            }
        };
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mOnItemClickListen = new CapitalAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions past the end of the list, which can occur when a refresh has
                // replaced the data with fewer rows.
                if (position >= mCapitals.size()) return;
                CapitalDetailActivity.gotoThisPage(getActivity(), REQ_DETAIL_CODE, mCurrentType, mCurrentState, mCapitals.get(position), mMenuParam);
            }
        };

        // 菜单点击监听
        mRecyclerView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
                // Same bounds guard as row taps. The row is captured as a final local so that the
                // confirmation callbacks act on the item that was swiped.
                if (mCapitals.size() <= adapterPosition) return;
                final CapitalWork capital = mCapitals.get(adapterPosition);
                // The action depends on the state, and for NoSure also on which of the two menu
                // items was tapped.
                switch (mCurrentState) {
                    case HasSure:
                        new AlertDialog.Builder(getActivity())
                                .setMessage("是否取消审核?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doRecall(capital);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                        break;
                    case HasReturn:
                        new AlertDialog.Builder(getActivity())
                                .setMessage("是否删除?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doDelete(capital);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                        break;
                    case NoSure:
                        // The return flow asks for an opinion in a dialog holding one EditText
                        // with margins from resources. The text is then passed on to getBackNode.
                        if (menuPosition == 0) {
                            LinearLayout parentView = new LinearLayout(getActivity());
                            LinearLayout.LayoutParams opinParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                            int margin = (int) getActivity().getResources().getDimension(R.dimen.edittext_width_margin);
                            opinParam.setMargins(margin, margin, margin, margin);
                            final EditText et_opin = new EditText(getActivity());
                            et_opin.setBackgroundResource(R.drawable.pop_soil);
                            et_opin.setEnabled(true);
                            et_opin.setLayoutParams(opinParam);
                            parentView.addView(et_opin);
                            new AlertDialog.Builder(getActivity()).setTitle(R.string.fill_opin)
                                    .setView(parentView)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty opinion shows a toast and returns without
                                            // requesting any return nodes.
                                            if (TextUtils.isEmpty(et_opin.getText())) {
                                                Toast.makeText(getActivity(), R.string.opin_null, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            dialog.dismiss();
                                            getBackNode(capital, et_opin.getText().toString());
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                        } else if (menuPosition == 1) {

                            new AlertDialog.Builder(getActivity())
                                    .setMessage("是否撤销接收?")
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The receive flag is "1" for undo from the NoSure
                                            // menu, while the NoAccept branch below sends "0".
                                            doAccept(capital, "1");
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                        }
                        break;
                    case NoAccept:
                        new AlertDialog.Builder(getActivity())
                                .setMessage("是否接收?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doAccept(capital, "0");
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                        break;
                }
            }
        });

        // The adapter is attached after the menu creator and the menu click listener have been
        // registered on the recycler view.
        mRecyclerView.setAdapter(mCapitalAdapter);
    }

    /**
     * Refreshes in code by running the same path as a user pull. The header progress shows, the
     * page resets to 1 and loadData runs. The work is posted to the refresh layout so it runs from
     * its message queue rather than immediately.
     */
    public void onRefresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    /**
     * Closes any open swipe menu on the list with animation.
     */
    public void closeMenu() {
        mRecyclerView.smoothCloseMenu();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests page mCurPage with limit mPageCount for the current task key and process
        // definition key, from a URL chosen by the state. run parses the reply and posts a message
        // to the handler, and handleMessage changes mCapitals and the footer hint.
        new AsyOkHttpThread(mActivity, new ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("page", String.valueOf(mCurPage));
                requestData.put("limit", String.valueOf(mPageCount));
                requestData.put("task_key", mMenuParam.getTaskKey());
                requestData.put("processDefinitionKey", mMenuParam.getProcessDefinitionKey());
                // data_right is sent as "1" only when the remove-right flag is the string "true";
                // otherwise the key is left out.
                if(mMenuParam.getRemoveRight().equals("true")){
                    requestData.put("data_right","1");
                }
                Response response = okHttpUtils.getCapitalRequest(mCurrentState.getStateListUrl(mCurrentType, mMenuParam), requestData);
                // When dealResponse returns true, the body is not read and run sends no message
                // itself.
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                WorkResult workResult = new Gson().fromJson(result, WorkResult.class);
                if ("0".equals(workResult.getCode())) {
                    boolean firstPage = mCurPage == 1;
                    // For pages after the first, an empty result sends 247, so the footer shows
                    // the end hint without touching the list or mSumPage. An empty first page
                    // still goes through 253 and clears the list.
                    if (!firstPage) {
                        List<CapitalWork> capitals = workResult.getData();
                        if (capitals.isEmpty()) {
                            handler.sendEmptyMessage(247);
                            return;
                        }
                    }
                    // The total page count is the server count divided by the page size, rounded
                    // up. A count of 45 with size 20 leaves remainder 5, giving 45/20+1 = 3 pages.
                    // A count of 40 leaves remainder 0, giving 2 pages, and a count of 0 gives 0.
                    int pages = workResult.getCount() % mPageCount;
                    int count = workResult.getCount();
                    mSumPage = pages > 0 ? count / mPageCount + 1 : count / mPageCount;
                    // arg1 is 1 only for page 1, which tells the handler to clear the list before
                    // adding. The page data is copied into a new ArrayList before it is sent.
                    handler.sendMessage(handler.obtainMessage(253, firstPage ? 1 : 0, 0, new ArrayList<>(workResult.getData())));
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 253 carries a page of rows. The adapter's click listener is set again and the
                // whole list is redrawn.
                if (msg.what == 253) {
                    if (msg.arg1 == 1) {
                        mCapitals.clear();
                    }
                    mCapitals.addAll((List<CapitalWork>) msg.obj);
                    mCapitalAdapter.setOnItemClickListen(null);
                    mCapitalAdapter.setOnItemClickListen(mOnItemClickListen);
                    mCapitalAdapter.notifyDataSetChanged();
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (msg.what == 247) {
                    mLayoutDraw.setHint(R.string.load_end);
                } else if (msg.what == 252 || msg.what == 254) {
                    if (mCurPage > 1) {
                        mCurPage--;
                    }
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                } else {
                    // Any other code also steps the page back, but returns false, reporting the
                    // message as not handled here.
                    if (mCurPage > 1) {
                        mCurPage--;
                    }
                    return false;
                }
                return true;
            }
        }).start();
    }

    /**
     * 获取退回节点列表
     */
    private void getBackNode(final CapitalWork capital, final String opin) {
        // Fetches the nodes this process instance can be returned to from the current task key,
        // then either submits directly or lets the user pick one.
        new AsyOkHttpThread(mActivity, new ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> request = new HashMap<>();
                request.put("processInstanceId", capital.getProc_inst_id_());
                request.put("curTaskKey", mMenuParam.getTaskKey());

                Response response = okHttpUtils.postCapitalRequest(CapitalType.getBackNodeUrl(mCurrentType), request);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                List<CapitalBackNode> nodes = new Gson().fromJson(result, new TypeToken<List<CapitalBackNode>>() {
                }.getType());
                // A null or empty node list sends 247, and an empty result after filterNode sends
                // 252. The handler treats both the same way, with a failure toast.
                if (nodes != null && !nodes.isEmpty()) {
                    List<CapitalBackNode> backNodes = CapitalBackNode.filterNode(nodes);
                    if (!backNodes.isEmpty()) {
                        Message message = handler.obtainMessage();
                        message.what = 253;
                        message.obj = backNodes;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(252);
                    }

                } else {
                    handler.sendEmptyMessage(247);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    final List<CapitalBackNode> nodes = (List<CapitalBackNode>) msg.obj;
                    // A single node is submitted without asking. With several nodes, a list dialog
                    // shows their texts in the same order as nodes, so the tapped index selects
                    // the id. Cancelling the dialog submits nothing.
                    if (nodes.size() == 1) {
                        CapitalBackNode node = nodes.get(0);
                        returnData(capital, opin, node.getId());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        String[] nodeNames = new String[nodes.size()];
                        for (int j = 0; j < nodes.size(); j++)
                            nodeNames[j] = nodes.get(j).getText();
                        builder.setTitle("选择退回节点")
                                .setCancelable(true)
                                .setItems(nodeNames, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        returnData(capital, opin, nodes.get(which).getId());
                                    }
                                })
                                .create().show();
                    }
                } else {
                    Toast.makeText(getContext(), "获取退回节点失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.update_save)).start();
    }

    /**
     * Submits the return as an audit call with cond_auditResult "false". It sends the record id,
     * the task id, the current and target task keys, the process instance and the user's comment.
     */
    private void returnData(final CapitalWork capital, final String opin, final String nodeKey) {
        new AsyOkHttpThread(mActivity, new ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> request = new HashMap<>();
                request.put("id", capital.getId());
                request.put("taskId", capital.getId_());
                request.put("taskKey", mMenuParam.getTaskKey());
                request.put("to_taskKey", nodeKey);
                request.put("processInstanceId", capital.getProc_inst_id_());
                request.put("comment", opin);
                request.put("cond_auditResult", "false");

                Response response = okHttpUtils.postCapitalRequest(CapitalType.getAuditUrl(mCurrentType), request);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                ResultBase base = new Gson().fromJson(result, ResultBase.class);
                // A code of "0" is success; any other code, including a missing one, is reported
                // as failure through 252.
                if ("0".equals(base.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // On success the host activity is cast to CapitalActivity to close its menu, so
                // this fragment must be hosted there. The list then reloads from page 1.
                if (msg.what == 253) {
                    ((CapitalActivity) getActivity()).closeMenu();
                    CapitalFragment.this.onRefresh(); // 刷新数据
                    Toast.makeText(getContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Recalls an approved item by posting its id and process instance id, joined with "#" under
     * the key "ids", to the recall URL.
     */
    private void doRecall(final CapitalWork capital) {
        new AsyOkHttpThread(mActivity, new ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap request = new HashMap();
                // For example, id "12" with process instance "34" is sent as "12#34".
                request.put("ids", capital.getId() + "#" + capital.getProc_inst_id_());

                Response response = okHttpUtils.postCapitalRequest(CapitalType.getRecallUrl(mCurrentType), request);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                ResultBase base = new Gson().fromJson(result, ResultBase.class);
                if ("0".equals(base.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Success and failure handling match returnData: close the host menu, reload page
                // 1 and show a toast.
                if (msg.what == 253) {
                    ((CapitalActivity) getActivity()).closeMenu();
                    CapitalFragment.this.onRefresh(); // 刷新数据
                    Toast.makeText(getContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Deletes a returned item using the same "id#process instance" value as doRecall, sent to the
     * type's delete URL.
     */
    private void doDelete(final CapitalWork capital) {
        new AsyOkHttpThread(mActivity, new ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap request = new HashMap();
                request.put("ids", capital.getId() + "#" + capital.getProc_inst_id_());

                Response response = okHttpUtils.postCapitalRequest(CapitalType.getDeleteUrl(mCurrentType), request);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                ResultBase base = new Gson().fromJson(result, ResultBase.class);
                if ("0".equals(base.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    ((CapitalActivity) getActivity()).closeMenu();
                    CapitalFragment.this.onRefresh(); // 刷新数据
                    Toast.makeText(getContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Posts the bill id, task id, current task key and receive flag to the type's accept URL. The
     * same method serves both accept ("0") and undo accept ("1").
     */
    private void doAccept(final CapitalWork capital, final String receive) {
        new AsyOkHttpThread(mActivity, new ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> request = new HashMap<>();
                request.put("billId", capital.getId());
                request.put("taskId", capital.getId_());
                request.put("taskKey", mMenuParam.getTaskKey());
                request.put("receive", receive);

                Response response = okHttpUtils.postCapitalRequest(CapitalType.getAccept(mCurrentType), request);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                ResultBase base = new Gson().fromJson(result, ResultBase.class);
                // On a "0" code the handler closes the host menu and reloads from page 1, so the
                // row moves out of this state's list if the server has changed it.
                if ("0".equals(base.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    ((CapitalActivity) getActivity()).closeMenu();
                    CapitalFragment.this.onRefresh(); // 刷新数据
                    Toast.makeText(getContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Layout inflated for this fragment; it must contain rl_refresh and lv_capital, which
     * initViews looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_capital;
    }
}
