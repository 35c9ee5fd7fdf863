/*
 * Shows one group chat's message records and lets the user filter them on the device. gotoThisPage
 * packs a MessageItem into the launch intent, and initData unpacks it. loadData then posts one
 * JSON request on an AsyOkHttpThread and refills mAllData on the UI thread. Search mode points the
 * adapter at mSearchData instead. Each edit in the search box runs doSearch, which filters a copy
 * of mAllData on a worker thread, one search at a time, with the latest waiting query kept in
 * mPendingSearch. Tapping an image-type item downloads it, tapping any other item opens a detail
 * page, and a long press offers copy.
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

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.entity.result.MessageGroupRecordResult;
import cn.belsavan.server_im.ui.adapter.IM_ChatGroupRecordAdapter;
import cn.belsavan.server_im.utils.IMFileDownLoadHelper;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 搜索群聊聊天记录
 */
public class IM_ChatGroupSearchRecordActivity extends BaseActivity {
    private TextView mTitle_text;
    private ImageView mIv_set;
    /**
     * Built in code rather than taken from the layout, and inserted into the title bar in
     * initViews; it stays hidden until startSearch.
     */
    private EditText mEt_search;
    private RecyclerView mRcy_record; //显示聊天记录控件
    /**
     * One adapter serves both lists; setData switches it between mAllData and mSearchData.
     */
    private IM_ChatGroupRecordAdapter mAdapter;
    private TextView mTv_errorView;

    private MessageItem mItem; //传过来的聊天参数
    /**
     * The same instance is handed to the adapter's constructor and refilled in place, so it is
     * never reassigned after initViews.
     */
    private List<IM_GroupMessage> mAllData; //所有的聊天记录
    /**
     * Stays null until the first startSearch, which creates it; later calls empty it and reuse the
     * same instance.
     */
    private List<IM_GroupMessage> mSearchData; //进行搜索时显示的数据
    /**
     * True while the search bar is shown; it decides what back does and whether finished search
     * results are applied.
     */
    private boolean mSearchingFlag = false;
    /**
     * Set when a search thread starts and cleared only when its handler receives an end code, so
     * it spans the whole background run.
     */
    private boolean mIsSearching = false; //是否正在搜索
    /**
     * Holds only the newest query that arrived during a running search; older waiting queries are
     * overwritten.
     */
    private String mPendingSearch;
    private static final int REQ_RECORD_DETAIL = 0x01;

    /**
     * The MessageItem is nested under key "item" inside a bundle stored under "data"; initData
     * reads back exactly these two keys.
     */
    public static void gotoThisPage(Activity context, int requestcode, MessageItem messageItem) {
        Intent intent = new Intent(context, IM_ChatGroupSearchRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", messageItem);
        intent.putExtra("data", bundle);
        context.startActivityForResult(intent, requestcode);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (null == intent) {
            initDataError(true);
            return false;
        }

        Bundle bundle = intent.getBundleExtra("data");
        if (null == bundle) {
            initDataError(true);
            return false;
        }

        mItem = (MessageItem) bundle.getSerializable("item");
        if (null == mItem) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitle_text = findViewById(R.id.title_text);
        mTitle_text.setText(R.string.chat_group_detail_record);
        mIv_set = findViewById(R.id.set);
        mIv_set.setImageResource(R.mipmap.tit_search);
        mEt_search = new EditText(this);
        mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
        mEt_search.setVisibility(View.GONE);
        mEt_search.setHintTextColor(getColor(R.color.dark_text));
        mEt_search.setMaxLines(1);
        LinearLayout layout = findViewById(R.id.lay_title);
        layout.addView(mEt_search, 1);

        mRcy_record = findViewById(R.id.rcy_group_record);
        mRcy_record.setLayoutManager(new LinearLayoutManager(this));
        // mAllData must exist before the adapter is built because the adapter is constructed
        // around this exact list.
        mAllData = new ArrayList<>();
        mAdapter = new IM_ChatGroupRecordAdapter(this, mAllData);
        mRcy_record.setAdapter(mAdapter);
        mTv_errorView = findViewById(R.id.tv_error_view);
        mTv_errorView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mIv_set.setOnClickListener(this);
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
            public void afterTextChanged(Editable s) {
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
                // Guards against a position that no longer exists after the adapter's list was
                // swapped or refilled.
                if (mAdapter.getData().size() <= position) {
                    return;
                }
                IM_GroupMessage item = (IM_GroupMessage) mAdapter.getData().get(position);
                // Items whose type is either image ordinal, or the raw values 13 or 14, go to the
                // download path; every other item opens the detail page.
                if (item.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || item.getType() == 13 ||
                        item.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() || item.getType() == 14) {
                    // The download is keyed by the item's file id, passed both as the "im/" path
                    // suffix and as the "id" parameter.
                    new IMFileDownLoadHelper(mActivity, IMFileDownLoadHelper.FileType.FILE, new HashMap<String, String>(),
                            item.getText(), "im/" + item.getFileId()) {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                // Here 253 carries the saved location as a String, which is stored
                                // on the item before the dialog offers to open it or just show
                                // where it went.
                                case 253:
                                    item.setFile_path((String) msg.obj);
                                    new AlertDialog.Builder(mActivity).setTitle(R.string.remind).setMessage("下载完成,是否打开?")
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FileUtil.openFile(item.getMediaFilePath(), mActivity);
                                                }
                                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String msg = "文件已下载到" + item.getMediaFilePath();
                                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }).create().show();
                                    break;
                                case 252:
                                    if (msg.obj instanceof String) {
                                        Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                            }
                            // Always defers to the helper's own handling after the local reaction,
                            // whatever the message code.
                            return super.handleMessage(msg);
                        }
                    }.addParam("id", item.getFileId()).
                            setIsDownForever(false).setIsChatDown(false).setIsCanBackFor(true).setIsReqPer(
                            true).start();
                } else {
                    // Non-image records open the detail page for a result under REQ_RECORD_DETAIL.
                    IM_ChatGroupSearchRecordDetailActivity.gotoThisPage(mActivity, REQ_RECORD_DETAIL, item);
                }
            }
        });

        mAdapter.setmOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View view, int position) {
                // Out-of-range positions and EVENT messages get no menu; any other item offers its
                // text for copying.
                if (position >= mAdapter.getData().size()) {
                    return;
                }
                if (((IM_GroupMessage) mAdapter.getData().get(position)).getType() == IMessage.MessageType.EVENT.ordinal()) {
                    return;
                }
                final String content = ((IM_GroupMessage) mAdapter.getData().get(position)).getText();
                onLongClickDialog(view, content);
            }
        });
    }

    @Override
    public void getData() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_groupsearch;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                //按搜索栏后退直接返回原列表,再按后退则退出
                if (mSearchingFlag) {
                    quitSearch();
                } else {
                    finish();
                }
                break;
            case R.id.set:
                startSearch();
                break;
            case R.id.tv_error_view:
                // The error view doubles as a retry button that repeats the whole request.
                loadData();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button in the title bar so the system key behaves the same way.
        if (mSearchingFlag) {
            quitSearch();
        } else {
            super.onBackPressed();
        }
    }

    //加载群组数据
    private void loadData() {
        // Requests the first page of up to 5000 records within the window from one year before now
        // to now, both times formatted with milliseconds, and sends them as JSON.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread context, OkHttpUtils utils, Handler handler) throws Exception {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("chatId", mItem.getItemId());
                paramMap.put("page", "0");
                paramMap.put("size", "5000");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -1);
                paramMap.put("startTime", DateUtils.data2String(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                paramMap.put("endTime", DateUtils.data2String(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                Gson gson = new Gson();
                String jsonStr = gson.toJson(paramMap);
                Response response = utils.postJsonIMRequest(IMUrlAddress.IM_GROUP_MESSAGE_RECORD_POST, jsonStr);
                // When dealResponse returns true, no message is sent from here.
                if (context.dealResponse(response)) {
                    return;
                }

                // Objects.requireNonNull throws if the response has no body, and that exception
                // leaves run.
                MessageGroupRecordResult recordResult = gson.fromJson(Objects.requireNonNull(response.body()).string(), MessageGroupRecordResult.class);
                Message msg = handler.obtainMessage();
                // The result code is compared as the string "200"; anything else sends 252 with
                // the server's message.
                if (recordResult.getCode().equals("200")) {
                    msg.what = 253;
                    // mAllData is the list given to the adapter's constructor, and its size is
                    // shown in the search hint. It is replaced on the UI thread when 253 arrives.
                    msg.obj = recordResult.getData();
                } else {
                    msg.what = 252;
                    msg.obj = recordResult.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        // Any failure code hides the list and shows the error view, which the user
                        // can tap to retry.
                        mRcy_record.setVisibility(View.GONE);
                        mTv_errorView.setVisibility(View.VISIBLE);
                        break;
                    case 253:
                        mRcy_record.setVisibility(View.VISIBLE);
                        mTv_errorView.setVisibility(View.GONE);
                        // Refilling in place keeps the adapter's original list instance; setData
                        // then refreshes the view with the full records.
                        mAllData.clear();
                        mAllData.addAll((List<IM_GroupMessage>) msg.obj);
                        mAdapter.setData(mAllData);
                        return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    //启动搜索
    private void startSearch() {
        //开启搜索功能
        mSearchingFlag = true;
        if (mSearchData == null) {
            mSearchData = new ArrayList<>();
        } else {
            this.mSearchData.clear();
        }
        //将需要显示的数据给adapter
        mAdapter.setData(mSearchData);
        mIv_set.setVisibility(View.GONE);
        mTitle_text.setVisibility(View.GONE);

        mEt_search.setVisibility(View.VISIBLE);
        mEt_search.requestFocus();
        mEt_search.setHint(getString(R.string.im_chat_zai) + mAllData.size() + getString(R.string.chat_group_search_hint) + getString(R.string.do_search));
    }

    private void doSearch(final String strSearch) {
        //单开线程,同时只允许存在一个处理搜索的线程
        final List<IM_GroupMessage> allData = new ArrayList<>(mAllData);
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread context, OkHttpUtils utils, Handler handler) throws Exception {
                // mSearchData is the same list handed to the adapter in startSearch. The matches
                // are collected here, and mSearchData is refilled and passed to setData when 253 arrives.
                List<IM_GroupMessage> result = new ArrayList<>();

                for (IM_GroupMessage allItem : allData) {
                    String itemTitle = allItem.getText().toLowerCase();
                    String itemPinyin = PinYin.getPinYin(allItem.getText()).toLowerCase();
                    String itemName = allItem.getFromUser().getDisplayName().toLowerCase();
                    String itemNamePinyin = PinYin.getPinYin(allItem.getFromUser().getDisplayName()).toLowerCase();
                    String itemTime = allItem.getTimeString();

                    // An item matches if the query appears in its text, the pinyin of its text,
                    // the sender's display name, or that name's pinyin, all lowercased. It also
                    // matches on the time string, when there is one, which is not lowercased. An empty query matches
                    // every item, because contains("") is always true.
                    if (itemTitle.contains(strSearch) || itemPinyin.contains(strSearch) || itemName.contains(strSearch)
                            || itemNamePinyin.contains(strSearch)
                            || itemTime != null && itemTime.contains(strSearch)) {
                        result.add(allItem);
                    }
                }
                // The matches travel to the UI thread as message 253, the only thread that touches
                // mSearchData.
                handler.sendMessage(handler.obtainMessage(253, result));
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        // Whatever ends the search, the flag is cleared before runPendingSearch,
                        // so the waiting query starts instead of being queued again.
                        mIsSearching = false;
                        runPendingSearch();
                        break;
                    case 253:
                        // Results that arrive after the user has left search mode are dropped, so
                        // the full list shown by quitSearch stays in place.
                        if (mSearchingFlag) {
                            mSearchData.clear();
                            mSearchData.addAll((List<IM_GroupMessage>) msg.obj);
                            mAdapter.setData(mSearchData);
                        }
                        mIsSearching = false;
                        runPendingSearch();
                        return true;
                }
                return false;
            }
        });

        // Only one search thread runs at a time. A call made while mIsSearching is true is
        // kept as the pending query and run when the current search ends, and the flag is
        // cleared only in handleMessage.
        if (!mIsSearching) {
            thread.start();
            mIsSearching = true;
        } else {
            mPendingSearch = strSearch;
        }
    }

    /**
     * mPendingSearch is cleared before doSearch is called, so the started search does not see its
     * own query as still waiting.
     */
    private void runPendingSearch() {
        if (mPendingSearch != null) {
            String next = mPendingSearch;
            mPendingSearch = null;
            doSearch(next);
        }
    }

    //退出搜索数据
    private void quitSearch() {

        //关闭搜索功能
        mSearchingFlag = false;

        mIv_set.setVisibility(View.VISIBLE);
        mTitle_text.setVisibility(View.VISIBLE);
        mEt_search.setVisibility(View.GONE);
        mEt_search.setText("");
        mEt_search.clearFocus();
        KeyBoard.hideInput(this, mEt_search);
        mAdapter.setData(mAllData);
    }

    /**
     * Marks the pressed row as selected and shows a one-entry popup; position 0, "复制", copies the
     * message text to the clipboard.
     */
    private void onLongClickDialog(View view, final String content) {

        view.setSelected(true);
        List<PopWindowUtils.PopChooseEntity> list = new ArrayList<>();
        list.add(new PopWindowUtils().new PopChooseEntity(null, "复制"));
        PopWindowUtils.showListPopup(view, this, list, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                if (position == 0)
                    TextUtil.copyText(IM_ChatGroupSearchRecordActivity.this, content);
            }

        });

    }
}
