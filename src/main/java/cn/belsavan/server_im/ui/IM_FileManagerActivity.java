/*
 * Shows the IM chat file list fetched from the server page by page. The user can filter it by
 * message type, search it locally by name or pinyin, and tap an entry to download and open it.
 * loadData posts the current type, page and page size off the main thread and parses the reply
 * into mTempData; the main-thread handler then appends that page to mAllData, or replaces mAllData
 * when the page is 1. Pull-down resets pageNum and push-up advances it before loading, and both
 * are blocked while search mode is on. startSearch points the adapter at mSearchData, doSearch
 * fills it by filtering mAllData, and quitSearch points the adapter back at mAllData.
 */
package cn.belsavan.server_im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.server_im.entity.ContentClob;
import cn.belsavan.server_im.entity.IM_FileManager;
import cn.belsavan.server_im.entity.MessageType;
import cn.belsavan.server_im.entity.result.FileManagerResult;
import cn.belsavan.server_im.ui.adapter.IM_FileManagerAdapter;
import cn.belsavan.server_im.utils.IMFileDownLoadHelper;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * IM - 文件管理
 */
public class IM_FileManagerActivity extends BaseActivity {

    private ImageView mIv_set, mImg_search;
    private EditText mEt_search;
    private TextView mTitle_text;

    private RecyclerView mRcy_record;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;

    private TextView mTv_errorView;
    private LinearLayout mLay_title;
    /**
     * mAllData holds every loaded page and is the adapter's list outside search. mTempData carries
     * one parsed page from the worker thread to the main thread. mSearchData holds filter results
     * and is created by the first startSearch call.
     */
    private List<IM_FileManager> mAllData, mTempData, mSearchData;
    private IM_FileManagerAdapter mAdapter;
    /**
     * mSearchingFlag is true while search mode is shown and blocks refresh and load-more.
     * mIsSearching is true only while a filter thread runs. mPendingSearch keeps the latest query
     * made during such a run, and each newer query replaces it.
     */
    private boolean mSearchingFlag = false;
    private boolean mIsSearching = false;
    private String mPendingSearch;
    /**
     * pageNum starts at 1, is reset to 1 on pull-down and is incremented on push-up; pageSize is
     * sent as the limit of each request.
     */
    private int pageNum = 1, pageSize = 500;
    /**
     * Selected message type filter; null means all types and is sent as an empty contentType.
     */
    private MessageType mType;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_filemanager;
    }

    /**
     * @description 跳转到此页面
     */
    public static void gotoThisPage(Activity activity, int num) {
        // Starts this screen for a result with the given request code. An empty Bundle is put
        // under "data" because initData fails when that extra is missing.
        Intent intent = new Intent(activity, IM_FileManagerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, num);
    }

    @Override
    protected boolean initData() {
        // Returns false after initDataError(true) when there is no intent or no "data" bundle.
        // Otherwise it clears the type filter, so the first load lists all types.
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }

        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        } else {
            mType = null;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitle_text = findViewById(R.id.title_text);
        mTitle_text.setText("聊天文件管理");
        mIv_set = findViewById(R.id.set);
        mIv_set.setImageResource(R.mipmap.tit_more);

        mLay_title = findViewById(R.id.lay_title);
        // The search icon and search field are built in code and added to the title bar. The field
        // copies the title text's layout params and starts hidden, so startSearch can show it in
        // place of the title.
        mImg_search = new ImageView(this);
        mImg_search.setImageResource(R.mipmap.tit_search);
        mImg_search.setPadding(ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8));
        mImg_search.setLayoutParams(mIv_set.getLayoutParams());
        mLay_title.addView(mImg_search, 2);
        mEt_search = new EditText(this);
        mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
        mEt_search.setVisibility(View.GONE);
        mEt_search.setHintTextColor(getColor(R.color.dark_text));
        mEt_search.setMaxLines(1);
        // Adding the EditText at index 1 after the icon was added at index 2 shifts the icon to
        // index 3, so the field sits just before the title text.
        mLay_title.addView(mEt_search, 1);

        mRcy_record = findViewById(R.id.rcy_group_record);
        mRcy_record.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mLayoutDraw = new SuperSwipeLayoutDraw(mActivity, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        // 添加一个底部加载View
        mRefreshLayout.setFooterView(mLayoutDraw.createFooterView());

        mAllData = new ArrayList<>();
        mTempData = new ArrayList<>();
        // The adapter starts on mAllData; search swaps it to mSearchData and quitSearch swaps it
        // back.
        mAdapter = new IM_FileManagerAdapter(this, mAllData);
        mRcy_record.setAdapter(mAdapter);

        mTv_errorView = findViewById(R.id.tv_error_view);
        mTv_errorView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mIv_set.setOnClickListener(this);
        mImg_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        mTv_errorView.setOnClickListener(this);


        mEt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every text change posts its own search 500 ms later. doSearch keeps a request made
                // while another search is still running and starts it when that search ends, so
                // searches do not overlap.
                mEt_search.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSearch(s.toString().toLowerCase());
                    }
                }, 500);
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a position at or past the size of the adapter's current list, which is
                // mAllData or mSearchData depending on search mode.
                if (mAdapter.getData().size() <= position) {
                    return;
                }

                IM_FileManager fileManager = mAdapter.getData().get(position);
                downFile(fileManager);

            }
        });

        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                // In search mode the shown list is the filtered one, so no reload happens and only
                // a hint is set.
                if (mSearchingFlag) {
                    mLayoutDraw.setHint("搜索中, 无法刷新");
                } else {
                    // A pull-down reload starts again from the first page, which makes the reply
                    // replace mAllData rather than append to it.
                    pageNum = 1;
                    loadData();
                }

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
                if (mSearchingFlag) {
                    mLayoutDraw.setHint("搜索中, 无法刷新");
                } else {
                    // Load-more asks for the next page. For example, after pages 1 and 2 have
                    // loaded, pageNum goes to 3 and that reply is appended.
                    pageNum++;
                    loadData();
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
    }

    @Override
    public void getData() {
        // Runs the first load with pageNum 1 and the type set in initData.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_error_view:
                // The error view acts as a retry that reloads with the current page and type.
                loadData();
                break;

            case R.id.set:
                // 刷新类型
                typeDialog(mIv_set);
                break;

            case R.id.back: // 返回
                // Back leaves search mode first; only a back press outside search mode closes the
                // screen. onBackPressed keeps the same rule.
                if (mSearchingFlag) {
                    quitSearch();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mSearchingFlag) {
            quitSearch();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The page number and size are copied into locals so the request and the handler both use
        // the values in force when this load began, even if pageNum changes before the reply
        // arrives.
        final int pageNum = this.pageNum;
        final int pageSize = this.pageSize;
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("contentType", mType == null ? "" : String.valueOf(mType.code()));
                params.put("limit", String.valueOf(pageSize));
                params.put("page", String.valueOf(pageNum));

                Response response = okHttp.postIMRequest(IMUrlAddress.IM_FILE_MANAGER_POST, params);
                // When dealResponse returns true this method sends no message of its own.
                if (thread.dealResponse(response)) {
                    return;
                }

                String jsonStr = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                FileManagerResult result = gson.fromJson(jsonStr, FileManagerResult.class);
                Message msg = handler.obtainMessage();
                // A code other than "0" sends 0xfc with the server message. A "0" with an empty
                // data list sends 0xf7, and otherwise 0xfd is sent.
                if (!result.getCode().equals("0")) {
                    msg.what = 0xfc;
                    msg.obj = result.getMsg();
                } else {
                    if (result.getData().isEmpty()) {
                        msg.what = 0xf7;
                    } else {
                        msg.what = 0xfd;
                        // mTempData is filled here on the worker thread and read by the handler on
                        // the main thread. Each entry's contentClob JSON string is parsed into a
                        // ContentClob and stored with setClob before the message is sent.
                        mTempData.clear();
                        mTempData.addAll(result.getData());
                        for (IM_FileManager fileManager : mTempData) {
                            fileManager.setClob(gson.fromJson(fileManager.getContentClob(), ContentClob.class));
                        }
                    }
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0xfd: {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mTv_errorView.setVisibility(View.GONE);

                        // Page 1 replaces the list and later pages append. For example, two full
                        // pages of 500 leave 1000 entries in mAllData.
                        if (pageNum == 1) {
                            mAllData.clear();
                        }
                        mAllData.addAll(mTempData);
                        mAdapter.setData(mAllData);
                        mAdapter.notifyDataSetChanged();
                        mLayoutDraw.setHint(R.string.load_data_success);
                        return true;
                    }

                    case 0xf7: // 无更多数据
                        // An empty first page clears the list, so a type with no files shows
                        // nothing; an empty later page keeps what is already loaded.
                        if (pageNum == 1) {
                            mAllData.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        mLayoutDraw.setHint(R.string.load_end);
                        return true;

                    case 0xfb:
                    case 0xfa:
                    case 0xf9:
                    case 0xfc:
                    case 0xfe:
                        // These codes, including 0xfc from a server error, hide the list and show
                        // the error view, whose click calls loadData again.
                        mRefreshLayout.setVisibility(View.GONE);
                        mTv_errorView.setVisibility(View.VISIBLE);
                        mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        return false;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait))
                .start();
    }


    /**
     * 保存文件
     */
    private void downFile(final IM_FileManager fileManager) {
        // Downloads the entry under the path "im/" plus its file id, and also sends the id as the
        // "id" parameter.
        new IMFileDownLoadHelper(mActivity
                , IMFileDownLoadHelper.FileType.FILE
                , new HashMap<String, String>()
                , fileManager.getFileName()
                , "im/" + fileManager.getFileId()) {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0xfd:
                        // On 0xfd msg.obj is taken as the saved path and stored on the entry
                        // before the dialog is shown, so both buttons read the path from
                        // fileManager.
                        fileManager.setFilepath((String) msg.obj);
                        new AlertDialog.Builder(mActivity).setTitle(R.string.remind).setMessage("下载完成,是否打开?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FileUtil.openFile(fileManager.getFilepath(), mActivity);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String hint = "文件已下载到" + fileManager.getFilepath();
                                        Toast.makeText(mActivity, hint, Toast.LENGTH_SHORT).show();
                                    }
                                }).create().show();
                        break;

                    case 0xfc:
                        // Only a String payload is shown as a toast.
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Every message is also passed on to the helper's own handleMessage.
                return super.handleMessage(msg);
            }
        }.addParam("id", fileManager.getFileId())
                .setIsDownForever(false)
                .setIsChatDown(false)
                .setIsCanBackFor(true)
                .setIsReqPer(true)
                .start();
    }

    //启动搜索
    private void startSearch() {
        // Enters search mode: sets mSearchingFlag, empties the result list and shows it, so the
        // list stays blank until the first query finishes.
        mSearchingFlag = true;
        if (mSearchData == null) {
            mSearchData = new ArrayList<>();
        } else {
            mSearchData.clear();
        }
        mAdapter.setData(mSearchData);

        mImg_search.setVisibility(View.GONE);
        mTitle_text.setVisibility(View.GONE);
        mEt_search.setVisibility(View.VISIBLE);
        mEt_search.requestFocus();
        // The hint includes mAllData.size(), the count of loaded entries a search can cover, since
        // filtering never fetches more pages.
        mEt_search.setHint(getString(R.string.im_chat_zai) + mAllData.size() + getString(R.string.chat_group_search_file_hint) + getString(R.string.do_search));
    }

    //  在线程里执行搜索操作
    private void doSearch(final String strSearch) {
        // Each call gets its own result list, so a running filter never writes into the list the
        // adapter is showing.
        final List<IM_FileManager> result = new ArrayList<>();
        AsyOkHttpThread okHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
                // No network call is made here. The filter runs off the main thread over the
                // loaded list, and the results are copied on the main thread into the same list
                // the adapter was given in startSearch.
                String fileName, fieZhiFileName, sendUsername, sendZhiUsername, chatUsername, chatZhiUsername;
                // An entry matches if the lower-cased query is a substring of its file name,
                // sender name or chat name, or of the pinyin of any of them, all lower-cased. An
                // empty query matches every entry because contains("") is true, so clearing the
                // field lists all loaded entries.
                for (IM_FileManager fileManager : mAllData) {
                    fileName = fileManager.getFileName().toLowerCase();
                    fieZhiFileName = PinYin.getPinYin(fileManager.getFileName()).toLowerCase();
                    sendUsername = fileManager.getSendUsername().toLowerCase();
                    sendZhiUsername = PinYin.getPinYin(fileManager.getSendUsername()).toLowerCase();
                    chatUsername = fileManager.getChatUsername().toLowerCase();
                    chatZhiUsername = PinYin.getPinYin(fileManager.getChatUsername()).toLowerCase();
                    if (fileName.contains(strSearch)
                            || fieZhiFileName.contains(strSearch)
                            || sendUsername.contains(strSearch)
                            || sendZhiUsername.contains(strSearch)
                            || chatUsername.contains(strSearch)
                            || chatZhiUsername.contains(strSearch)) {
                        result.add(fileManager);
                    }
                }
                handler.sendEmptyMessage(0xfd);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0xfd:
                        mSearchData.clear();
                        mSearchData.addAll(result);
                        // mIsSearching is cleared before runPendingSearch so that the pending
                        // query can start its own thread instead of being stored again.
                        mAdapter.setData(mSearchData);
                        mAdapter.notifyDataSetChanged();
                        mIsSearching = false;
                        runPendingSearch();
                        return true;

                    case 0xfb:
                    case 0xfa:
                    case 0xf9:
                    case 0xfc:
                    case 0xfe:
                        // On these codes no results are shown, but the flag is still cleared and
                        // any pending query still runs.
                        mIsSearching = false;
                        runPendingSearch();
                        return false;
                }
                return false;
            }
        });
        // If a search is already running, this thread is not started; the query is kept and
        // searched when the running search ends.
        if (!mIsSearching) {
            okHttpThread.start();
            mIsSearching = true;
        } else {
            mPendingSearch = strSearch;
        }
    }

    private void runPendingSearch() {
        // Takes the pending query and clears it before calling doSearch, so a query made during
        // that search can be stored again; nothing happens when none is pending.
        if (mPendingSearch != null) {
            String next = mPendingSearch;
            mPendingSearch = null;
            doSearch(next);
        }
    }

    // 退出搜索
    private void quitSearch() {
        mSearchingFlag = false;

        mImg_search.setVisibility(View.VISIBLE);
        mTitle_text.setVisibility(View.VISIBLE);
        mEt_search.setVisibility(View.GONE);
        mEt_search.setText("");
        mEt_search.clearFocus();
        KeyBoard.hideInput(this, mEt_search);

        mSearchData.clear();
        // The adapter goes back to mAllData, which still holds every loaded page because search
        // never changes it.
        mAdapter.setData(mAllData);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * @description 选择聊天类型的下拉框
     */
    private void typeDialog(View anchor) {
        // Offers four choices; positions 0 to 3 select all types, FILE, VIDEO and IMAGE.
        anchor.setSelected(true);

        List<PopWindowUtils.PopChooseEntity> popDatas = new ArrayList<>();
        PopWindowUtils.PopChooseEntity record = new PopWindowUtils().new PopChooseEntity(null, "全部");
        PopWindowUtils.PopChooseEntity file = new PopWindowUtils().new PopChooseEntity(null, "文件");
        PopWindowUtils.PopChooseEntity vidio = new PopWindowUtils().new PopChooseEntity(null, "视频");
        PopWindowUtils.PopChooseEntity image = new PopWindowUtils().new PopChooseEntity(null, "图片");
        popDatas.add(record);
        popDatas.add(file);
        popDatas.add(vidio);
        popDatas.add(image);
        PopWindowUtils.showListPopup(anchor, this, popDatas, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                switch (position) {
                    case 0: // 全部
                        mType = null;
                        // The refresh is posted so it runs after the popup callback returns. It
                        // shows the refresh indicator and calls the same onRefresh as a pull-down,
                        // which resets pageNum to 1 and reloads with the new mType, or only sets a
                        // hint in search mode.
                        mRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.setRefreshing(true);
                                mRefreshListener.onRefresh();
                            }
                        });
                        break;

                    case 1: // 文件
                        mType = MessageType.FILE;
                        mRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.setRefreshing(true);
                                mRefreshListener.onRefresh();
                            }
                        });
                        break;

                    case 2: // 视频
                        mType = MessageType.VIDEO;
                        mRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.setRefreshing(true);
                                mRefreshListener.onRefresh();
                            }
                        });
                        break;

                    case 3: // 图片
                        mType = MessageType.IMAGE;
                        mRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.setRefreshing(true);
                                mRefreshListener.onRefresh();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * @Description 长按选择复制弹出框
     */
    private void onLongClickDialog(View anchor, final String strMsg) {
        // Shows a one-item popup at the anchor; choosing that item copies strMsg as text through
        // TextUtil.
        anchor.setSelected(true);

        List<PopWindowUtils.PopChooseEntity> popDatas = new ArrayList<>();
        PopWindowUtils.PopChooseEntity send = new PopWindowUtils().new PopChooseEntity(null, "复制");
        popDatas.add(send);
        PopWindowUtils.showListPopup(anchor, this, popDatas, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                switch (position) {
                    case 0: // 复制
                        TextUtil.copyText(IM_FileManagerActivity.this, strMsg);
                        break;

                }
            }
        });
    }


}
