/*
 * Shows one chat group's message list, lets the user send text, and lets them share files with the
 * group. The group arrives in the launching intent. Stored messages are read from a local database
 * in a background task and shown newest first. A sent text line appears at once and is then posted
 * to the server, saved with its sync result, and reloaded. Chosen files are uploaded one at a
 * time: sendFile uploads the file at mSendCount, finalSend registers it with the group, and each
 * success advances mSendCount and calls sendFile again. A broadcast receiver, registered in
 * onStart and released in onDestroy, reloads messages and can close the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.Config;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatAddViewAdapter;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatGroupAdapter;
import cn.belsavan.mobileofficeassistant.database.ChatGroupDBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.IM_ChatAddViewItem;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.mobileofficeassistant.utils.UpLoadHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IM_ChatGroupActivity extends BaseActivity{

    /**
     * Set only in initData. initViews and every later method read it without a null check, so they
     * depend on initData rejecting a missing group.
     */
    private File_ChatGroup mGroup;
    private RecyclerView mLv_message;
    /**
     * Shared with the adapter. Index 0 is treated as the newest line: sendChat inserts there and
     * both scroll paths target position 0. loadChatData replaces the whole content.
     */
    private List<File_ChatGroup_MessageLine> mMsgList;
    private IM_ChatGroupAdapter mAdapter;
    private ChatGroupDBUtils mDbUtil = new ChatGroupDBUtils();
    private EditText mEt_chat;
    private TextView mTv_sendChat;
    private ImageView mIv_set;
    private LinearLayout mLl_addView;
    private IM_ChatAddViewAdapter mAddViewAdapter;
    private List<IM_ChatAddViewItem> mAddViewItemList;
    /**
     * Files from the latest multi-file pick. Kept after the confirm dialog so the upload chain can
     * walk through them.
     */
    private List<File> mFiles;
    /**
     * Index into mFiles of the file being uploaded. Reset to 0 when a batch is confirmed and when
     * sendFile runs past the end.
     */
    private int mSendCount = 0;

    /**
     * Request codes let onActivityResult tell the file picker result from the group detail result.
     */
    private static final int REQUEST_CHOOSEFILE = 10000;
    private static final int REQUEST_DETAIL = 10001;

    @Override
    protected boolean initData() {
        // Two launch paths: a notification supplies the group under "notify"/"group", and a normal
        // launch under "params"/"data".
        if(getIntent().getBundleExtra("notify") != null){
            mGroup = (File_ChatGroup) getIntent().getBundleExtra("notify").getSerializable("group");
        }else{
            mGroup = (File_ChatGroup) getIntent().getBundleExtra("params").getSerializable("data");
        }
        // A missing or non-group extra leaves mGroup null. The screen reports the error and
        // returns false instead of building views.
        if(mGroup == null){
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle bundle) {
        //标题栏
        UiUtil.bindBack(this, R.id.back);//按钮监听
        UiUtil.setTextView(this, R.id.title_text, mGroup.getName());//标题内容
        mIv_set = (ImageView) findViewById(R.id.set);//设置按钮
        mIv_set.setVisibility(View.VISIBLE);
        mIv_set.setImageResource(R.mipmap.tit_more);

        //内容显示
        mLv_message = (RecyclerView) findViewById(R.id.lv_message);//显示框
        // Reverse layout with stack-from-end draws adapter position 0 at the bottom, next to the
        // input. So the newest line, at index 0, sits there, and scrolling to 0 shows the latest
        // message.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        mLv_message.setLayoutManager(linearLayoutManager);
        mMsgList = new ArrayList<>();
        mAdapter = new IM_ChatGroupAdapter(mMsgList, this);
        mLv_message.setAdapter(mAdapter);

        //底部输入框
        mEt_chat = (EditText) findViewById(R.id.et_chat);//输入框
        // Caps typed input at 1000 characters, the same limit sendChat checks before sending.
        mEt_chat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});//输入字数限制（1000）
        mTv_sendChat = (TextView) findViewById(R.id.tv_sendChat);//发送按钮
        mTv_sendChat.setText(R.string.send);
        //根据是否有输入内容决定发送按钮是否可用
        mTv_sendChat.setEnabled(true);
        mTv_sendChat.setClickable(true);
        setSendEnabled(!mEt_chat.getText().toString().isEmpty());//按钮是否可用

        mLl_addView = (LinearLayout) findViewById(R.id.lay_addView);//加号弹出的容器
        // Toggled by the add button. Tapping the input or any message hides it again.
        mLl_addView.setVisibility(View.GONE);//加号弹出内容默认隐藏-GONE表示不可见

        SwipeMenuRecyclerView gv_addView = (SwipeMenuRecyclerView) findViewById(R.id.gv_addview);//加号弹出的功能网格
        // Four columns. Only one action, sending files, is added to the grid.
        gv_addView.setLayoutManager(new GridLayoutManager(this, 4));//4列
        mAddViewItemList = new ArrayList<>();//加号多个弹出的 内容
        IM_ChatAddViewItem firstItem = new IM_ChatAddViewItem(getString(R.string.add_view_sendfile), R.mipmap.file_chat_addview_sendfile,
                IM_ChatAddViewItem.AddItemType.Send_FIle);
        mAddViewItemList.add(firstItem);
        mAddViewAdapter = new IM_ChatAddViewAdapter(this, mAddViewItemList);//加号适配器
        gv_addView.setAdapter(mAddViewAdapter);
        // Runs last because it binds the add button only for certain identities.
        changeViewByData();
    }

    @Override
    public void initListener() {
        mIv_set.setOnClickListener(this);
        mTv_sendChat.setOnClickListener(this);
        mEt_chat.addTextChangedListener(new TextWatcher() {//监听聊天界面输入框
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text, even spaces, enables sending. sendChat still drops whitespace-only
                // input.
                setSendEnabled(!s.toString().isEmpty());//按钮是否可用

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLl_addView.setVisibility(View.GONE);
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {//聊天记录界面
                KeyBoard.hideInput(IM_ChatGroupActivity.this, mEt_chat);
                mLl_addView.setVisibility(View.GONE);
            }
        });
        mAddViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores clicks on positions beyond the item list.
                if(position >= mAddViewItemList.size()){
                    return;
                }
                switch (mAddViewItemList.get(position).getType()){
                    case Send_FIle:
                        // The chosen files come back in onActivityResult under REQUEST_CHOOSEFILE.
                        FileUtil.chooseFileMULTIPLE(IM_ChatGroupActivity.this, REQUEST_CHOOSEFILE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void getData() {
        // Scroll mode 2 jumps straight to the newest message without animation on first load.
        loadChatData(2);//获取数据
    }

    private void changeViewByData(){
        // Only identity "1" shows the add button and registers its click. "2", "3" and any other
        // value hide it, so only that identity can reach the file-sharing panel.
        switch (mGroup.getIdentity()){
            case "1"://群主
                findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_add).setOnClickListener(this);
                break;
            case "2":
            case "3":
            default:
                findViewById(R.id.iv_add).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set:
                // Passes the group and type "chating" to the detail screen. Its result comes back
                // under REQUEST_DETAIL.
                Intent intent = new Intent(this, IM_ChatGroupDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mGroup);
                bundle.putString("type", "chating");
                intent.putExtra("params", bundle);
                startActivityForResult(intent, REQUEST_DETAIL);


                break;
            case R.id.iv_add:
                KeyBoard.hideInput(this, mEt_chat);
                // INVISIBLE is treated like VISIBLE and becomes GONE, and GONE becomes VISIBLE.
                // The keyboard is hidden first so it does not cover the panel.
                int currentVis = mLl_addView.getVisibility();
                switch (currentVis){
                    case View.INVISIBLE:
                    case View.VISIBLE:
                        mLl_addView.setVisibility(View.GONE);
                        break;
                    case View.GONE:
                        mLl_addView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_sendChat:
                sendChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled picks and detail screens closed without OK change
        // nothing.
        if(resultCode == -1){
            switch (requestCode){
                case REQUEST_CHOOSEFILE:
                    mFiles = FileUtil.getFilesFromIntent(this, data);
                    // A null or empty file list ends here without asking anything.
                    if(mFiles == null || mFiles.isEmpty()){
                        break;
                    }
                    // The prompt includes the file count, e.g. "是否将3个文件共享给群组" for three files.
                    String msg = "是否将" + mFiles.size() + "个文件共享给群组";
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.remind)
                            .setMessage(msg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restarting at 0 makes the chain begin with the first chosen
                                    // file. Cancel leaves mFiles set but sends nothing.
                                    mSendCount = 0;
                                    sendFile();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).create();
                    dialog.show();
                    break;
                case REQUEST_DETAIL:
                    // Flag 1 closes this screen. Flag 2 with a "name" extra only updates the title
                    // text, not mGroup. Other flags, or no flag, do nothing.
                    if(data.hasExtra("flag")){
                        int flag = data.getIntExtra("flag", 0);
                        switch (flag){
                            case 1://finish()
                                finish();
                                break;
                            case 2:
                                if(data.hasExtra("name")){
                                    UiUtil.setTextView(IM_ChatGroupActivity.this, R.id.title_text, data.getStringExtra("name"));//更新群名
                                }
                                break;
                            default:
                                break;
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * scroll selects what happens after reload: 0 smooth-scrolls to the newest line, 1 keeps the
     * current position, 2 jumps to the newest. run fills only the local tempData, and only handle
     * touches mMsgList and the views, so the adapter list is swapped in one step.
     */
    private void loadChatData(int scroll){
        List<File_ChatGroup_MessageLine> tempData = new ArrayList<>();
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {//开线程
                tempData.clear();
                tempData.addAll(mDbUtil.getChatRecordByGroupID(mGroup.getId()));//从数据库查询本群的聊天记录
                if (!tempData.isEmpty()) {
                    // The first record's msg id is saved as the group's history marker. Lines
                    // created by sendChat get a msg id only after a successful send, so an unsent
                    // first line is skipped.
                    if (tempData.get(0).getMsg_id() != null) {
                        mDbUtil.changeGroupHisMsgid(mGroup.getId(), tempData.get(0).getMsg_id());
                    }
                }
                // 255 tells handle that tempData is ready to publish.
                asyncProcess.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        mMsgList.clear();
                        mMsgList.addAll(tempData);
                        mAdapter.setData(mMsgList);
                        // Scrolling is skipped on an empty list, since there is no position 0.
                        if(!mMsgList.isEmpty()){
                            switch (scroll){
                                case 0:
                                    mLv_message.smoothScrollToPosition(0);
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    mLv_message.scrollToPosition(0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }).start();
    }


    /**
     * Keeps enabled and clickable equal and calls the setters only when a value actually changes.
     */
    private void setSendEnabled(boolean b){
        if(mTv_sendChat.isEnabled() != b){
            mTv_sendChat.setEnabled(b);
        }
        if(mTv_sendChat.isClickable() != b){
            mTv_sendChat.setClickable(b);
        }
    }

    private void sendChat() {
        final String chatMsg = mEt_chat.getText().toString();
        // Whitespace-only input returns without sending and leaves the field untouched.
        if (chatMsg.trim().isEmpty()) {
            return;
        }
        if (chatMsg.length() > 1000) {
            Toast.makeText(this, R.string.chat_input_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        // The line is shown before the server answers, marked SELF with sync 0. The user id comes
        // from shared config and is null if none is stored.
        final File_ChatGroup_MessageLine messageLine = new File_ChatGroup_MessageLine();
        messageLine.setUser_id(new Config.SharedConfig().getConfig("user_id", null));
        messageLine.setGroup_id(mGroup.getId());
        messageLine.setMsg(chatMsg);//自己
        messageLine.setTime(new Date());
        messageLine.setFlag(File_ChatGroup_MessageLine.MessageState.SELF);
        messageLine.setSync(0);//是否已同步 0=同步中 1=服务端同步完成 2=同步失败
        // Inserting at 0 makes it the newest row. Clearing the field fires onTextChanged, which
        // disables the send button again.
        mMsgList.add(0, messageLine);
        mAdapter.setData(mMsgList);
        mLv_message.smoothScrollToPosition(0);
        mEt_chat.setText("");
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                try {
                    // A null map goes to the catch branch. A missing "result" key throws there
                    // too, so both count as a failed send.
                    HashMap<String, String> resMap = FileTransNetHelper.sendGroupChat(asyncProcess, mGroup.getId(), chatMsg);
                    if (resMap == null) {
                        throw new Exception();
                    }
                    // On result "0" the local line takes the server's parsed message, time and id,
                    // and is stored with sync 1.
                    if (resMap.get("result").equals("0")) {//发送成功，用服务端返回的内容更新本地记录
                        messageLine.setMsg(DataFormater.chatMsgParse(resMap.get("group_msg")));
                        messageLine.setTime(DateTime.parseDate(resMap.get("time")));
                        messageLine.setMsg_id(resMap.get("id"));
                        messageLine.setSync(1);
                        mDbUtil.putChatRecord(messageLine);
                        asyncProcess.sendEmptyMessage(255);
                    } else {
                        // Any other result is stored with sync 2 and passed to handle as message
                        // 240, with the result code in obj.
                        messageLine.setSync(2);
                        mDbUtil.putChatRecord(messageLine);
                        Message errorMsg = asyncProcess.newMsg();
                        errorMsg.what = 240;
                        errorMsg.obj = resMap.get("result");
                        asyncProcess.sendMessage(errorMsg);
                    }
                } catch (Exception ex) {
                    messageLine.setSync(2);
                    mDbUtil.putChatRecord(messageLine);
                    asyncProcess.sendEmptyMessage(247);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                // Every outcome reloads from the database with scroll mode 1. The shown line is
                // replaced by the stored record without moving the list, and the 240 result code
                // is not displayed.
                switch (msg.what) {
                    case 255:
                        loadChatData(1);
                        break;
                    case 240:
                    case 247:
                        loadChatData(1);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }).start();
    }

    /**
     * Uploads mFiles[mSendCount] over FTP with its name, size and MD5. The next call comes from
     * finalSend's success. With three files: indexes 0, 1 and 2 are sent, mSendCount reaches 3,
     * finalSend stops calling, and the batch is done.
     */
    private void sendFile(){
        if(mFiles == null || mFiles.isEmpty()){
            return;
        }
        // An index past the end resets the counter for the next batch and sends nothing.
        if(mSendCount >= mFiles.size()){
            mSendCount = 0;
            return;
        }
        final File f = mFiles.get(mSendCount);
        UpLoadHelper helper = new UpLoadHelper(mActivity, UpLoadHelper.UpType.FTP,
                UpLoadHelper.makeFTPParams(f.getName(), String.valueOf(f.length()), FileUtil.md5(f)), f) {
            @Override
            public boolean handle(Context context, Message msg) {
                // super.handle runs first so the helper's own handling happens for every message.
                // Only codes without a case below use its return value.
                boolean b = super.handle(context, msg);
                switch (msg.what){
                    // A failed upload shows a toast and ends the chain. mSendCount is not
                    // advanced, so the remaining files are not sent.
                    case 247://上传出错
                        Toast.makeText(context, R.string.file_upload_failed, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        // On 255 the upload's file id arrives as a String in obj and is registered
                        // with the group. A null obj ends the chain without a toast.
                        if(msg.obj != null){
                            String fid = (String) msg.obj;
                            finalSend(fid, f);
                        }
                        return true;
                    default:
                        return b;
                }
            }
        };
        helper.start();
    }

    private void finalSend(final String fid, final File f){
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                // Registers the uploaded file id with the group. A null map gives 247, result "0"
                // gives 255, and any other result gives 240 with the code in obj.
                HashMap<String, String> resMap = FileTransNetHelper.upLoadGroupFile(asyncProcess, mGroup.getId(), fid, f);
                if(resMap == null){
                    asyncProcess.sendEmptyMessage(247);//发送失败
                }else{
                    if(resMap.get("result").equals("0")){
                        asyncProcess.sendEmptyMessage(255);
                    }else{
                        Message errorMsg = asyncProcess.newMsg();
                        errorMsg.what = 240;
                        errorMsg.obj = resMap.get("result");
                        asyncProcess.sendMessage(errorMsg);
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what){
                    case 240:
                    case 247:
                        // Both failure codes show the same toast and stop the chain at the current
                        // file.
                        Toast.makeText(context, R.string.file_uploadmsg_failed, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        // The toast uses the 1-based count, so after the second of three files it
                        // shows 2. The counter is then advanced, and the next file is sent only
                        // while files remain.
                        Toast.makeText(context, context.getString(R.string.send_success)+(mSendCount+1) +context.getString(R.string.file_choose_MULTIPLE_2), Toast.LENGTH_SHORT).show();
                        mSendCount++;
                        if(mSendCount < mFiles.size()){
                            sendFile();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imchatgroup;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start, including returns from the detail screen and file picker, and
        // released only in onDestroy.
        MoaApplication.SetReceiver(this, mReceiver);
        MoaApplication.getInstance().mHbServer.hbOnce();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoaApplication.ReleaseReceiver(this, mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null){
                switch (intent.getAction()){
                    // Any chat broadcast reloads and smooth-scrolls to the newest line, without
                    // checking which group it belongs to.
                    case "cn.belsavan.MSG_CHAT":
                        loadChatData(0);
                        break;
                    case "cn.belsavan.MSG_CHATGROUPCHANGE":
                        if(intent.hasExtra("group_id")){
                            String group_id = intent.getStringExtra("group_id");
                            // The screen closes only when the change is for this group and carries
                            // a nonzero flag. A missing flag reads as 0 and keeps the screen open.
                            if(group_id.equals(mGroup.getId())){
                                if(intent.hasExtra("flag")){
                                    int flag = intent.getIntExtra("flag", 0);
                                    if(flag != 0){
                                        finish();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
