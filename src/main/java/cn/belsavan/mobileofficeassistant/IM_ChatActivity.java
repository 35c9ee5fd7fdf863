/*
 * Runs a one-to-one chat screen with the friend named in the launching intent. It shows stored
 * messages newest-first in a reversed list, syncs history from the server, and sends text messages
 * and picked files. Each background step goes through AsyncProcess: its run callback does the
 * database or network work and posts a what code, which its handle callback then applies to the
 * views. Code 255 means success, and 247 or 240 mean failure. mAllMsg holds the full stored
 * history with index 0 newest, and the adapter's list is the prefix of it on screen. mFriend, set
 * in initData, is read by every later step.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatAdapter;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatAddViewAdapter;
import cn.belsavan.mobileofficeassistant.database.DBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.IM_ChatAddViewItem;
import cn.belsavan.mobileofficeassistant.entity.IM_Message;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.mobileofficeassistant.utils.UpLoadHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity registers itself as click handler for the add icon and the send text, so both taps
 * arrive in the onClick override below.
 */
public class IM_ChatActivity extends BaseActivity {
    /**
     * One DBUtils instance serves every local chat-record read and write, except the one in
     * sendFileToFriend's handler, which makes its own.
     */
    private DBUtils mDbUtils = new DBUtils();
    private File_Friend mFriend;
    private RecyclerView mLv_message;
    private EditText mEt_chat;
    private TextView mTv_sendChat;
    private LinearLayout mLl_addView;                   //点击发送文件等按钮的布局
    private List<IM_ChatAddViewItem> mAddViewItemList;  //发送文件等按钮列表
    private IM_ChatAddViewAdapter mAddViewAdapter;      //发送文件等按钮列表适配器
    /**
     * Each loader replaces this with a fresh list from getMessageDetailList, and paging slices the
     * shown rows out of it.
     */
    private List<IM_MessageLine> mAllMsg;               //聊天记录详细
    private IM_ChatAdapter mAdapter;
    /**
     * Page size: the first load shows at most 10 rows, and each later pull adds up to 10 more.
     */
    private final int mLoadLimit = 10;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeLayoutDraw mLayoutDraw;
    /**
     * Stays false until msgRecordSync succeeds. Until then, a pull retries the server sync instead
     * of paging local records.
     */
    private boolean hasSync = false;
    /**
     * Files picked in the chooser. They are uploaded one at a time, in order, using mSendIdx.
     */
    private List<File> mTempFiles;

    @Override
    protected boolean initData() {
        if(getIntent().getBundleExtra("notify") != null){
            Bundle bundle = getIntent().getBundleExtra("notify");
            mFriend = (File_Friend)bundle.getSerializable("friend");
        }else{
            Bundle bundle = getIntent().getBundleExtra("params");
            IM_Message data = (IM_Message) bundle.getSerializable("data");
            if (null == data) {
                //数据为空时直接关闭
                finish();
                return false;
            }
            mFriend = data.getFreind();
        }
        // Either branch can leave mFriend null, for example a notify bundle with no friend or a
        // message whose getFreind returns null. That case is reported through initDataError.
        if(null == mFriend){
            initDataError(false);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);//返回
        // mFriend must already be set here, because its remark becomes the title.
        UiUtil.setTextView(this, R.id.title_text, mFriend.getFriend_remark());//标题

        // These three calls create mEt_chat, mLl_addView, mAddViewAdapter and mAdapter, which
        // initListener attaches its listeners to.
        initEditView();     //初始化下方edit布局
        initAddView();      //初始化下方选择布局
        initChatView();     //初始化聊天内容布局
    }

    @Override
    public void initListener() {
        //下拉刷新
        mRefreshLayout = findViewById(R.id.refresh_layout);
        // The header view drawn while pulling comes from SuperSwipeLayoutDraw. Its progress and
        // hint text are updated by the loaders below.
        mLayoutDraw = new SuperSwipeLayoutDraw(this, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        mRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                //开始刷新
                mLayoutDraw.setHeaderProgressShow();
                //再判断是否已经同步了服务器最新聊天记录
                if(hasSync){
                    // After a successful sync, a pull pages in older local rows; before that, the
                    // pull runs the server sync again.
                    loadMoreRefresh();
                }else{
                    //同步服务器聊天记录
                    msgRecordSync();
                }
            }
            /**
             * 刷新位移
             * @param distance 下拉的距离
             */
            @Override
            public void onPullDistance(int distance) {
                // The header's drag progress follows the pulled distance.
                mLayoutDraw.setHeaderDragprogress(distance);
            }
            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        //输入框文字改变监听
        mEt_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button follows the text: disabled when the box is empty, enabled
                // otherwise. Whitespace-only text still counts as non-empty.
                setSendEnabled(!s.toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //输入框点击监听
        mEt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input box closes the options panel so it does not sit above the
                // keyboard.
                mLl_addView.setVisibility(View.GONE);
            }
        });

        //聊天数据点击监听
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //隐藏软键盘
                KeyBoard.hideInput(IM_ChatActivity.this, mEt_chat);
                mLl_addView.setVisibility(View.GONE);
            }
        });
        // When a row fetches newer content, that line is saved to the database and replaces the
        // row at the same position in the adapter's list. So position must index the adapter's
        // current list.
        mAdapter.setmAdapterListener(new IM_ChatAdapter.ChatAdapterListener() {
            @Override
            public void onGetNewContent(IM_MessageLine msg_line,int position) {
                //存储聊天数据到数据库
                mDbUtils.addChatRecord(mFriend,msg_line);
                //获得适配器显示面板上的数据
                List<IM_MessageLine> view_data = mAdapter.getData();
                //点击position对应该项下载新的内容
                view_data.set(position,msg_line);
                mAdapter.setData(view_data);
            }
        });

        //选项列表点击监听
        mAddViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps past the end of the option list.
                if(position >= mAddViewItemList.size()){
                    return;
                }
                switch (mAddViewItemList.get(position).getType()){
                    case Send_FIle:
                        //发送文件
                        FileUtil.chooseFileMULTIPLE(IM_ChatActivity.this,REQUEST_CHOOSEFILE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void getData() {
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                mAllMsg = mDbUtils.getMessageDetailList(mFriend);
                try {
                    int tmp = 0;
                    //等待列表大小稳定
                    do{
                        tmp = mAllMsg.size();
                        Thread.sleep(100);
                    }while(tmp != mAllMsg.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                process.sendEmptyMessage(255);
            }
            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        List<IM_MessageLine> mMsg = new ArrayList<>();
                        // Example: with 25 stored rows only indexes 0 to 9, the ten newest, are
                        // shown; with 7 stored rows all 7 are shown.
                        if(mAllMsg.size()>mLoadLimit){
                            mMsg.addAll(mAllMsg.subList(0,mLoadLimit));
                        }else{
                            mMsg.addAll(mAllMsg);
                        }
                        mAdapter.setData(mMsg);
                        //滚动到最新消息
                        mLv_message.scrollToPosition(0);
                        //首次进入聊天界面，同步与服务器的聊天记录
                        msgRecordSync();
                        return true;
                    case 247: //load records error
                        Toast.makeText(context,R.string.msg_loaderror,Toast.LENGTH_SHORT).show();
                        return true;
                    default:
                        return false;
                }
            }
        }).start();
    }

    private void initEditView(){
        findViewById(R.id.iv_add).setOnClickListener(this);
        mEt_chat = findViewById(R.id.et_chat);
        //设置输入长度限制
        mEt_chat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        mTv_sendChat = (TextView) findViewById(R.id.tv_sendChat);
        mTv_sendChat.setText(R.string.send);
        mTv_sendChat.setOnClickListener(this);
        // Setting true first gives setSendEnabled a known state to compare against. The call below
        // then disables the button while the box is empty.
        mTv_sendChat.setEnabled(true);
        mTv_sendChat.setClickable(true);
        setSendEnabled(!mEt_chat.getText().toString().isEmpty());
        mLl_addView = (LinearLayout) findViewById(R.id.lay_addView);
        // Hidden until the add icon is tapped.
        mLl_addView.setVisibility(View.GONE);
    }

    private void setSendEnabled(boolean en){
        //发送按钮状态
        if(mTv_sendChat.isEnabled() != en) mTv_sendChat.setEnabled(en);
        if(mTv_sendChat.isClickable() != en) mTv_sendChat.setClickable(en);
    }

    private void initAddView(){
        //初始化
        SwipeMenuRecyclerView mAddView = findViewById(R.id.gv_addview);
        //设置4列
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        mAddView.setLayoutManager(layoutManager);
        mAddViewItemList = new ArrayList<>();
        //第一行的“发送文件”选项
        IM_ChatAddViewItem item = new IM_ChatAddViewItem(getString(R.string.add_view_sendfile),
                R.mipmap.file_chat_addview_sendfile,IM_ChatAddViewItem.AddItemType.Send_FIle);
        mAddViewItemList.add(item);
        mAddViewAdapter = new IM_ChatAddViewAdapter(this,mAddViewItemList);
        mAddView.setAdapter(mAddViewAdapter);
    }

    private void initChatView(){
        mLv_message = (RecyclerView) findViewById(R.id.lv_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reversed layout with stack-from-end draws index 0 at the bottom. So the newest row, kept
        // at index 0, appears at the bottom, and inserting at index 0 adds a message there.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mLv_message.setLayoutManager(layoutManager);
        // The adapter starts with an empty list. getNewMsg later checks that this list is not
        // null.
        mAdapter = new IM_ChatAdapter(new ArrayList<IM_MessageLine>(),this);
        mLv_message.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        // The chat broadcast receiver is registered here and released in onDestroy.
        MoaApplication.SetReceiver(this, dynamicReceiver);
        //hb线程立即工作一次
        MoaApplication.getInstance().mHbServer.hbOnce();
        super.onStart();
        // chat_id holds this friend's chat id while the screen is in front, and onPause clears it
        // to an empty string. It is set again in onResume so returning from another screen
        // restores it.
        MoaApplication.getInstance().chat_id = mFriend.getFriendChatID();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoaApplication.getInstance().chat_id = mFriend.getFriendChatID();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears the friend's has-new flag in the database.
        mDbUtils.setChatHasNew(mFriend,false);
        MoaApplication.getInstance().chat_id = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoaApplication.ReleaseReceiver(this, dynamicReceiver);
    }

    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "cn.belsavan.MSG_CHAT" action reloads messages; broadcasts without an
            // action, or with any other action, are ignored.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    //聊天消息
                    case "cn.belsavan.MSG_CHAT":
                        getNewMsg();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Request code that ties the chooser result to this screen's file picker.
     */
    private final static int REQUEST_CHOOSEFILE = 10000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imchat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHOOSEFILE:
                if (resultCode != RESULT_OK)
                    return;
                // Restarts the send chain at the first of the newly chosen files.
                mSendIdx = 0;
                mTempFiles = FileUtil.getFilesFromIntent(this, data);
                // An empty selection shows no dialog and sends nothing.
                if(!mTempFiles.isEmpty()){
                    // The prompt shows the number of files and the friend's remark.
                    String remind = "是否发送"+mTempFiles.size()+getString(R.string.file_choose_MULTIPLE_2)+"给"+mFriend.getFriend_remark();
                    new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(remind)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only confirming starts the upload chain; cancelling leaves
                                    // mTempFiles unsent.
                                    sendFile();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                KeyBoard.hideInput(this, mEt_chat);
                // The panel toggles on each tap. INVISIBLE is treated like VISIBLE, so a tap hides
                // it.
                int visible = mLl_addView.getVisibility();
                switch (visible) {
                    case View.GONE:
                        //未显示，显示
                        mLl_addView.setVisibility(View.VISIBLE);
                        break;
                    case View.INVISIBLE://与VISIBLE同理
                    case View.VISIBLE:
                        //显示，隐藏
                        mLl_addView.setVisibility(View.GONE);
                        break;
                }
                break;
            case R.id.tv_sendChat:
                // Text over 1000 characters is not sent: a toast is shown and the text stays in
                // the box.
                if(mEt_chat.getText().toString().length() > 1000){
                    Toast.makeText(this,R.string.chat_input_limit,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed text is sent as is, then the keyboard is hidden and the box cleared.
                // Clearing also disables the button through the text watcher.
                sendMessage(mEt_chat.getText().toString());
                KeyBoard.hideInput(this, mEt_chat);
                mEt_chat.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the friend's history from the server and merges it into the local store. It then
     * reloads all records, writes the newest record again, and shows the first page. A null fetch
     * result posts 247 and leaves the stored list untouched.
     */
    private void msgRecordSync(){
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                List<IM_MessageLine> msg_history_sync = FileTransNetHelper.loadChatHistory(process, mFriend);
                if(null == msg_history_sync){
                    //同步失败
                    process.sendEmptyMessage(247);
                    return;
                }

                //同步服务器的本地聊天记录
                mDbUtils.syncChatRecord(mFriend,msg_history_sync);

                mAllMsg = mDbUtils.getMessageDetailList(mFriend);
                try {
                    int tmp = 0;
                    //等待列表大小稳定
                    do{
                        tmp = mAllMsg.size();
                        Thread.sleep(100);
                    }while(tmp != mAllMsg.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Index 0 is the newest record after the sync; it is written again (a first chat has none).
                if (!mAllMsg.isEmpty()) mDbUtils.addChatRecord(mFriend,mAllMsg.get(0));
                Message msg = process.newMsg();
                msg.what = 255;
                process.sendMessage(msg);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                if(msg.what == 255){
                    List<IM_MessageLine> mMsg = new ArrayList<>();
                    if(mAllMsg.size()>mLoadLimit){
                        mMsg.addAll(mAllMsg.subList(0,mLoadLimit));
                    }else{
                        mMsg.addAll(mAllMsg);
                    }
                    // Replaces the shown rows with the newest page, discarding any older rows
                    // paged in earlier.
                    mAdapter.setData(mMsg);

                    mLayoutDraw.setHint(R.string.sync_success);
                    hasSync = true;
                    return true;
                }else if(msg.what == 247){
                    // On failure only the hint changes and hasSync stays false, so the next pull
                    // tries the sync again.
                    mLayoutDraw.setHint(R.string.sync_fail);
                }
                return false;
            }
        }).start();
    }

    /**
     * Pages older rows in from the local store: it reloads the full list, then appends the next
     * slice after the rows already shown.
     */
    private void loadMoreRefresh(){
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                mAllMsg = mDbUtils.getMessageDetailList(mFriend);
                try {
                    int tmp = 0;
                    //等待列表大小稳定
                    do{
                        tmp = mAllMsg.size();
                        Thread.sleep(100);
                    }while(tmp != mAllMsg.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // With no stored records nothing is posted, so handle never runs and the header
                // hint is not updated.
                if(null == mAllMsg || mAllMsg.isEmpty()){
                    //暂无更多消息
                    return;
                }else{
                    //加载更多消息
                    process.sendEmptyMessage(255);
                }
            }
            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        List<IM_MessageLine> mMsg = mAdapter.getData();
                        int size = mMsg.size();
                        // Worked example with 23 stored and 10 shown: the remainder is 13, which
                        // is at least 10, so rows 10 to 19 are added and 20 are shown. On the next
                        // pull the remainder is 3, so rows 20 to 22 are added and pulling is
                        // turned off. If 10 or fewer rows are stored, pulling is turned off at
                        // once.
                        if(mAllMsg.size() <= mLoadLimit){
                            mRefreshLayout.setEnabled(false);
                            mLayoutDraw.setHint(R.string.load_end);
                        } else if(mAllMsg.size()-size < mLoadLimit && mAllMsg.size()-size >=0 ){
                            //如剩余的数据小于10条，则全部添加到当前面板
                            if(size!=mAllMsg.size()){
                                mMsg.addAll(mAllMsg.subList(size,mAllMsg.size()));
                                mAdapter.setData(mMsg);
                            }
                            //不再下拉刷新
                            mRefreshLayout.setEnabled(false);
                            mLayoutDraw.setHint(R.string.msg_over);
                        } else if(mAllMsg.size()-size>=mLoadLimit){
                            // Adds exactly the next 10 rows after the shown ones, and pulling
                            // stays on.
                            mMsg.addAll(mAllMsg.subList(size,size + mLoadLimit));
                            mAdapter.setData(mMsg);

                            //获取到消息
                            mLayoutDraw.setHint(R.string.load_data_success);
                        }else{
                            //load 出现异常
                            mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        }
                        return true;
                    case 247://load records error
                        mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        return true;
                    default:
                        return false;
                }
            }
        }).start();

    }

    /**
     * Shows one more row than is on screen when the store now holds that many. Example: 10 shown
     * and 12 stored gives the 11 newest rows. It runs for each chat broadcast and after each file
     * is sent.
     */
    private void getNewMsg() {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                mAllMsg = mDbUtils.getMessageDetailList(mFriend);
                try {
                    int tmp = 0;
                    //等待列表大小稳定
                    do{
                        tmp = mAllMsg.size();
                        Thread.sleep(100);
                    }while(tmp != mAllMsg.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                process.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        int size = mAdapter.getData().size();
                        if (mAllMsg.size() >= size + 1) {
                            // The adapter is handed a subList of mAllMsg covering indexes 0 to
                            // size.
                            mAdapter.setData(mAllMsg.subList(0, size + 1));
                            //滚动到最新消息
                            mLv_message.smoothScrollToPosition(0);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        // The load runs only while the adapter has a data list.
        if(mAdapter.getData()!=null){
            asyncProcess.start();
        }
    }

    /**
     * Shows the message at once as a placeholder line marked sending, then sends it to the server.
     * The server's reply fills in that same line.
     */
    private void sendMessage(final String data) {
        // 用户获得的数据列表
        final IM_MessageLine back = new IM_MessageLine();
        back.setState(IM_MessageLine.MessageState.SELF);
        back.setContent(data);
        // Send time is kept in whole seconds: milliseconds divided by 1000.
        final long localTime = new Date().getTime() / 1000;//以秒为单位
        back.setSend_time(localTime);
        back.setSending(true);

        List<IM_MessageLine> mMsg = mAdapter.getData();
        // Inserting at index 0 puts the placeholder at the bottom, next to the newest messages.
        mMsg.add(0, back);
        mAdapter.setData(mMsg);
        mLv_message.smoothScrollToPosition(0);

        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(final AsyncProcess process, Context context) {
                // A null reply posts 247 and marks the placeholder as failed. A result other than
                // "0" throws a RuntimeException carrying the server's message instead of posting a
                // code.
                HashMap<String, String> send_result = FileTransNetHelper.sendChatMsg(process, mFriend, data);
                if(null == send_result){
                    //send failed
                    process.sendEmptyMessage(247);
                    return;
                }else if(!send_result.get("result").equals("0")){
                    //error output & throw it
                    throw new RuntimeException(send_result.get("message"));
                }
                Message msg = process.newMsg();
                //update
                Bundle bundle = new Bundle();
                // The reply's time, id and raw msg strings travel to handle inside the message
                // bundle.
                bundle.putString("time",send_result.get("time"));
                bundle.putString("id",send_result.get("id"));
                bundle.putString("msg",send_result.get("msg"));
                msg.setData(bundle);
                msg.what = 255;
                process.sendMessage(msg);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                List<IM_MessageLine> mMsg = mAdapter.getData();
                if (msg.what == 255) {
                    for (int i = 0; i < mMsg.size(); i++) {
                        // The placeholder has no message id until the server answers, so it is
                        // found again as the same line object that was added above.
                        if (mMsg.get(i) == back) {

                            Bundle bundle = msg.getData();

                            mMsg.get(i).setSending(false);
                            mMsg.get(i).setState(IM_MessageLine.MessageState.SELF);
                            // The type, content, file message id and sid are all parsed out of the
                            // raw msg string by DataFormater. The parseInt calls throw if the id,
                            // time or extracted ids are not numeric.
                            mMsg.get(i).setType(DataFormater.chatMsgTypeParse(bundle.getString("msg")));
                            mMsg.get(i).setSend_time(Long.parseLong(bundle.getString("time")));
                            mMsg.get(i).setMsg_id(Integer.parseInt(bundle.getString("id")));
                            mMsg.get(i).setContent(DataFormater.chatMsgParse(bundle.getString("msg")));
                            mMsg.get(i).setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(bundle.getString("msg"))));
                            mMsg.get(i).setFileSid(Integer.parseInt(DataFormater.chatSidParse(bundle.getString("msg"))));

                            // The line is written to the database only after the server has
                            // confirmed it, so a failed send is never stored.
                            mDbUtils.addChatRecord(mFriend,mMsg.get(i));

                            mAdapter.setData(mMsg);
                            mLv_message.smoothScrollToPosition(0);
                        }
                    }
                    return true;
                }else if(msg.what == 247){
                    for (int i = 0; i < mMsg.size(); i++) {
                        if (mMsg.get(i) == back) {
                            // On failure the placeholder stays in the list, marked not sending and
                            // not successful.
                            mMsg.get(i).setSending(false);
                            mMsg.get(i).setSendSuccess(false);
                            mAdapter.setData(mMsg);
                            mLv_message.smoothScrollToPosition(0);
                        }
                    }
                }
                // Code 247 and any other code return false; only 255 reports as handled.
                return false;
            }
        });
        asyncProcess.start();
    }

    /**
     * Index into mTempFiles of the file being sent. It is advanced only when a file's friend
     * notification succeeds.
     */
    private int mSendIdx = 0;
    /**
     * Uploads the file at mSendIdx and stops once the index reaches the list size. When the
     * upload's handle receives 255 with a file id in msg.obj, the friend is notified. Only a
     * successful notification calls back here with the next index, so a failure ends the chain at
     * that file.
     */
    private void sendFile(){
        if(mSendIdx < mTempFiles.size()){
            final File file = mTempFiles.get(mSendIdx);
            // The upload parameters are the file name, its length as a decimal string, and its MD5
            // from FileUtil.
            UpLoadHelper uploader = new UpLoadHelper(mActivity,
                    UpLoadHelper.UpType.FTP,
                    UpLoadHelper.makeFTPParams(file.getName(),
                            String.valueOf(file.length()),
                            FileUtil.md5(file)),
                    file) {
                @Override
                public boolean handle(Context context, Message msg) {
                    // The base handle runs first. Its return value is overridden to true when the
                    // upload produced a file id.
                    boolean result = super.handle(context, msg);
                    if (msg.what == 255 && msg.obj != null) {
                        String fid = (String)msg.obj;
                        sendFileToFriend(fid, file);
                        result = true;
                    }
                    return result;
                }
            };
            uploader.start();
        }
    }



    /**
     * Tells the server that the uploaded file with id fid goes to the friend, then records and
     * shows the resulting file message.
     */
    private void sendFileToFriend(final String fid, final File file) {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                HashMap<String, String> send_result = FileTransNetHelper.sendFileSuccessToFriend(process, fid,
                        "", file, mFriend);
                if(null == send_result){
                    //send failed
                    process.sendEmptyMessage(240);
                    return;
                }else if(!send_result.get("result").equals("0")){
                    //error output
                    process.sendEmptyMessage(240);
                    return;
                }
                Message msg = process.newMsg();
                IM_MessageLine imMessageLine = new IM_MessageLine();
                String chat_result1 = send_result.get("chat_result1");
                // Result "1" posts a bare 255 with no line object, so handle only reloads. Result
                // "0" builds a file line from the chat_id1, chat_time1 and chat_msg1 fields. Any
                // other value throws with message1.
                switch (chat_result1) {
                    case "1":
                        process.sendEmptyMessage(255);
                        return;
                    case "0":
                        imMessageLine.setMsg_id(Integer.parseInt(send_result.get("chat_id1")));
                        imMessageLine.setState(IM_MessageLine.MessageState.SELF);
                        imMessageLine.setType(IM_MessageLine.MessageType.FILE);
                        // The time is parsed as an int and widened to the long send time.
                        imMessageLine.setSend_time(Integer.parseInt(send_result.get("chat_time1")));
                        imMessageLine.setContent(DataFormater.chatMsgParse(send_result.get("chat_msg1")));
                        imMessageLine.setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(send_result.get("chat_msg1"))));
                        imMessageLine.setFileSid(Integer.parseInt(DataFormater.chatSidParse(send_result.get("chat_msg1"))));
                        break;
                    default:
                        throw new RuntimeException(send_result.get("message1"));
                }
                msg.what = 255;
                msg.obj = imMessageLine;
                process.sendMessage(msg);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                // Code 240, from either a null reply or a non-"0" result, and code 247 both show
                // the send-failed toast. Neither advances mSendIdx, so the remaining files are not
                // sent.
                switch(msg.what){
                    case 240:
                    case 247:
                        Toast.makeText(context, R.string.file_send_failed, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255: // send to friend ok
                        if (msg.obj instanceof IM_MessageLine) {
                            IM_MessageLine imMessageLine = (IM_MessageLine) msg.obj;
                            // A line built from the reply is saved through addMsg_checkName on a
                            // new DBUtils instance.
                            new DBUtils().addMsg_checkName(mFriend,imMessageLine);
                        }
                        // Reloads the shown rows so the new file message appears, then moves on to
                        // the next picked file.
                        getNewMsg();
                        mSendIdx++;
                        sendFile();
                        return true;
                }
                return false;
            }
        });
        // A progress dialog with the loading_wait text is shown while each friend notification
        // runs.
        asyncProcess.showProgressDlg(R.string.loading_wait, false, false);
        asyncProcess.start();
    }
}
