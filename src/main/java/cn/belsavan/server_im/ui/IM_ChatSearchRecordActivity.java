/*
 * Shows up to one year of a chat's message history and filters it locally as the user types.
 * loadData posts the chat id, page 0, size 5000 and a one-year time window; on success it refills
 * mAllData and shows it, and on failure it shows an error view that reloads when tapped. The
 * search icon swaps the title for an EditText inserted into the title bar, and each text change
 * schedules a search 500 ms later. doSearch scans mAllData in a thread callback and hands matches
 * to mSearchData, with mIsSearching and mPendingSearch keeping searches one at a time. Back first
 * closes search mode before leaving, tapping certain message types downloads their file, and a
 * long press offers copying the text.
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
import cn.belsavan.server_im.entity.IM_Message;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.entity.result.MessageRecordResult;
import cn.belsavan.server_im.ui.adapter.IM_ChatRecordAdapter;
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
 * 功能: 聊天记录搜索
 */

public class IM_ChatSearchRecordActivity extends BaseActivity {

    /**
     * The loaded history, and the list the adapter shows whenever search mode is off. It is
     * refilled in place inside loadData's run callback.
     */
    private List<IM_Message>    mAllData;
    /**
     * Created on the first startSearch and then reused. It is cleared on each search start and
     * refilled from a search's matches.
     */
    private List<IM_Message>    mSearchData;
    private MessageItem         mItem;

    private RecyclerView        mRcy_record;
    private IM_ChatRecordAdapter mAdapter;
    private ImageView           mIv_set;
    private TextView            mTitle_text;
    private EditText            mEt_search;
    /**
     * True while the search bar is open. It decides what back does and whether finished search
     * results reach the adapter.
     */
    private boolean              mSearchingFlag = false;
    /**
     * True from the moment a search thread starts until its handler receives a result or an error
     * code.
     */
    private boolean              mIsSearching   = false;
    /**
     * The latest query that arrived while a search was running; each newer one overwrites it. It
     * stays null when nothing is waiting.
     */
    private String               mPendingSearch;
    private TextView            mTv_errorView;

    private static final int    REQ_RECORD_DETAIL         = 1;

    /**
     * The item goes under the key "item" inside a bundle stored under "data", matching what
     * initData reads back.
     */
    public static void gotoThisPage(Activity activity, int requestCode,
                                    MessageItem item) {
        Intent intent = new Intent(activity, IM_ChatSearchRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData() {
        // A missing intent, bundle or item each reports initDataError(true) and returns false.
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        mItem = (MessageItem) bundle.getSerializable("item");
        if (mItem == null) {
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

        // The search field is built in code, takes the title's layout params and sits at index 1
        // of the title bar. It stays hidden until startSearch.
        mEt_search = new EditText(IM_ChatSearchRecordActivity.this);
        mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
        mEt_search.setVisibility(View.GONE);
        mEt_search.setHintTextColor(getColor(R.color.dark_text));
        mEt_search.setMaxLines(1);
        LinearLayout lay_title = findViewById(R.id.lay_title);
        lay_title.addView(mEt_search, 1);

        mRcy_record = findViewById(R.id.rcy_group_record);
        mRcy_record.setLayoutManager(new LinearLayoutManager(this));
        mAllData = new ArrayList<>();
        // The adapter starts on mAllData, which is still empty until loadData succeeds.
        mAdapter = new IM_ChatRecordAdapter(this, mAllData);
        mRcy_record.setAdapter(mAdapter);
        mTv_errorView = findViewById(R.id.tv_error_view);
        // Hidden until a load fails. Tapping it calls loadData again through onClick.
        mTv_errorView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        // The search icon, back button and error view all route to this activity's onClick.
        mIv_set.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mTv_errorView.setOnClickListener(this);

        mEt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The text is read when the runnable fires 500 ms later, not when it was posted,
                // and earlier posts are not removed. Three quick keystrokes therefore start three
                // searches on the latest text, which doSearch runs one after another. The query is
                // lowercased to match the lowercased fields.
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
            public void onItemClick(View v, int position) {
                // Ignores a position past the end of the list the adapter currently holds, which
                // may be the full list or the search results.
                if(mAdapter.getData().size() <= position) return;
                final IM_Message message = (IM_Message) mAdapter.getData().get(position);
                // Only the two image message types and types 13 and 14 go on to a download. Every
                // other type returns without action.
                if(message.getType() != IMessage.MessageType.SEND_IMAGE.ordinal() &&
                        message.getType() != 13 &&
                        message.getType() != IMessage.MessageType.RECEIVE_IMAGE.ordinal() &&
                        message.getType() != 14) return;
                // Downloads the file named by the message text under "im/" plus the file id, and
                // also sends the file id as the "id" parameter.
                new IMFileDownLoadHelper(mActivity,IMFileDownLoadHelper.FileType.FILE,new HashMap<String, String>(),
                        message.getText(),"im/"+message.getFileId()) {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            // On failure, a toast appears only when the handler passes a String as
                            // the error.
                            case 252: { //下载失败
                                if(msg.obj instanceof String) {
                                    Toast.makeText(mActivity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                            // On success, msg.obj is the saved path. It is stored on the message
                            // first, so both the open action and the location toast can read it
                            // from getMediaFilePath.
                            case 253: {
                                message.setFile_path((String) msg.obj);
                                new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                                        .setMessage("下载完成,是否打开?").setPositiveButton(R.string.ok, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                FileUtil.openFile(message.getMediaFilePath(),mActivity);
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface
                                        .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String test = "文件已下载到" + message.getMediaFilePath();
                                                Toast.makeText(mActivity, test, Toast
                                                        .LENGTH_SHORT).show();
                                            }
                                        }).create().show();
                            }
                            break;
                        }
                        // Both handled cases, and any other code, still fall through to the
                        // helper's own handleMessage.
                        return super.handleMessage(msg);
                    }
                }.addParam("id", message.getFileId()).setIsDownForever(false)
                        .setIsChatDown(false).setIsCanBackFor(true).setIsReqPer(true).start();
            }
        });
        mAdapter.setmOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View v, int position) {
                if(position >= mAdapter.getData().size()) return;
                // Event messages get no copy popup. Every other type offers its text.
                if(((IM_Message) mAdapter.getData().get(position)).getType() == IMessage.MessageType.EVENT.ordinal()) return;
                onLongClickDialog(v,((IM_Message) mAdapter.getData().get(position)).getText());
            }
        });
    }

    @Override
    public void getData() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set: {
                startSearch();
            }
            break;
            case R.id.back: {
                // While search mode is on, the back button closes the search bar instead of
                // finishing the activity.
                if(mSearchingFlag) {
                    quitSearch();
                } else {
                    finish();
                }
            }
            break;
            case R.id.tv_error_view: {
                loadData();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the back button: first leave search mode,
        // then leave the page.
        if(mSearchingFlag) {
            quitSearch();
        } else {
            super.onBackPressed();
        }
    }

    private void loadData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread child, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String,String> body = new HashMap<>();
                body.put("chatId",mItem.getItemId());
                body.put("page","0");
                // Asks for page 0 with a size of 5000 in a single request, and no further pages
                // are ever requested.
                body.put("size","5000");
                Calendar calendar = Calendar.getInstance();
                // The window runs from exactly one year before now up to now, both formatted with
                // millisecond precision.
                calendar.add(Calendar.YEAR,-1);
                body.put("startTime",DateUtils.data2String(calendar.getTime(),"yyyy-MM-dd'T'HH:mm:ss.SSS"));
                body.put("endTime",DateUtils.data2String(new Date(),"yyyy-MM-dd'T'HH:mm:ss.SSS"));
                Gson gson = new Gson();
                String json = gson.toJson(body);
                Response response = okHttpUtils.postJsonIMRequest(IMUrlAddress.IM_MESSAGE_RECORD_POST,json);
                // When dealResponse returns true, run stops here and sends no message.
                if(child.dealResponse(response)) return;
                json = Objects.requireNonNull(response.body()).string();
                MessageRecordResult result = gson.fromJson(json,MessageRecordResult.class);
                Message message = handler.obtainMessage();
                if(result.getCode().equals("200")) {
                    message.what = 253;
                    // On success mAllData is refilled here, before the message is sent, and no obj
                    // is attached. The handler reads mAllData directly.
                    mAllData.clear();
                    mAllData.addAll(result.getData());
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Every listed failure code hides the list and shows the tappable error view,
                    // which retries.
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        mRcy_record.setVisibility(View.GONE);
                        mTv_errorView.setVisibility(View.VISIBLE);
                        return false;
                    case 253: {
                        mRcy_record.setVisibility(View.VISIBLE);
                        mTv_errorView.setVisibility(View.GONE);
                        // Points the adapter back at the full list even if search mode is open at
                        // this moment.
                        mAdapter.setData(mAllData);
                    }
                    return true;
                    default:
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Entering search mode clears any earlier results, so the list shows empty until the first
     * delayed search finishes.
     */
    private void startSearch() {
        mSearchingFlag = true;
        if (mSearchData == null) {
            mSearchData = new ArrayList<>();
        } else {
            mSearchData.clear();
        }
        mAdapter.setData(mSearchData);
        mIv_set.setVisibility(View.GONE);
        mTitle_text.setVisibility(View.GONE);
        mEt_search.setVisibility(View.VISIBLE);
        mEt_search.requestFocus();
        //在xxx条记录中搜索
        mEt_search.setHint(getString(R.string.im_chat_zai) + 
                mAllData.size() + getString(R.string.chat_group_search_hint) + getString(R.string.do_search));
    }

    private void doSearch(final String strSearch) {
        final List<IM_Message> found = new ArrayList<>();
        AsyOkHttpThread thread = new AsyOkHttpThread(
                mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread child,
                            OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // Matches are collected into a separate list and copied into mSearchData on the UI
                // thread.
                for (IM_Message msg : mAllData) {
                    // A message matches when the lowercased query appears in its lowercased text,
                    // the pinyin of its text, its sender's display name or that name's pinyin, or
                    // its time string. The time string is not lowercased, and a null one is
                    // skipped. An empty query matches every message, because contains("") is
                    // always true.
                    String message = msg.getText().toLowerCase();
                    String messagePY =
                            PinYin.getPinYin(msg.getText()).toLowerCase();
                    String name = msg.getFromUser().getDisplayName().toLowerCase();
                    String namePY = PinYin.getPinYin(msg.getFromUser().getDisplayName()).toLowerCase();
                    String time = msg.getTimeString();
                    if (message.contains(strSearch) ||
                            messagePY.contains(strSearch) ||
                            name.contains(strSearch) ||
                            namePY.contains(strSearch) ||
                            time != null && time.contains(strSearch))
                    {
                        found.add(msg);
                    }
                }
                // run only ever sends 253; the error codes below can arrive only from outside this
                // callback.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253: {
                        mSearchData.clear();
                        mSearchData.addAll(found);
                        // A search that ends after the search bar was closed leaves the full list shown.
                        if (mSearchingFlag) {
                            mAdapter.setData(mSearchData);
                        }
                        // The running flag is cleared before runPendingSearch, so the queued
                        // query's doSearch call starts its own thread instead of being queued
                        // again.
                        mIsSearching = false;
                        runPendingSearch();
                    } return true;
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    // A failed search also clears the running flag and starts any waiting query,
                    // so one error does not block later searches.
                    case 254: {
                        mIsSearching = false;
                        runPendingSearch();
                    }
                    return false;
                    default:
                        return false;
                }
            }
        });
        // Only one search runs at a time. A query arriving while one runs is kept and started
        // when the running one ends; only the latest such query is kept.
        if(!mIsSearching) {
            // The thread object is built on every call but started only in this branch; when a
            // search is already running it is discarded.
            thread.start();
            mIsSearching = true;
        } else {
            mPendingSearch = strSearch;
        }
    }

    /**
     * The pending query is taken and cleared before doSearch runs. This way the same query cannot
     * be started twice, and a newer query can still be queued while it runs.
     */
    private void runPendingSearch() {
        if (mPendingSearch != null) {
            String query = mPendingSearch;
            mPendingSearch = null;
            doSearch(query);
        }
    }

    private void quitSearch() {
        mSearchingFlag = false;
        mIv_set.setVisibility(View.VISIBLE);
        mTitle_text.setVisibility(View.VISIBLE);
        mEt_search.setVisibility(View.GONE);
        // Clearing the text fires the watcher, which posts an empty search 500 ms later. That
        // search matches everything but is not shown, because mSearchingFlag is already false.
        mEt_search.setText("");
        mEt_search.clearFocus();
        KeyBoard.hideInput(this,mEt_search);
        // Restores the full history in the list.
        mAdapter.setData(mAllData);
    }
    
    private void onLongClickDialog(final View v, final String str) {
        // Marks the pressed row as selected, then shows a popup whose only entry is copy at
        // position 0, which copies the given text.
        v.setSelected(true);
        List<PopWindowUtils.PopChooseEntity> mData = new ArrayList<>();
        mData.add(new PopWindowUtils().new PopChooseEntity(null, "复制"));
        PopWindowUtils.showListPopup(v, this, mData, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                if(position == 0) {
                    TextUtil.copyText(IM_ChatSearchRecordActivity.this,str);
                }
            }            
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_groupsearch;
    }
}
