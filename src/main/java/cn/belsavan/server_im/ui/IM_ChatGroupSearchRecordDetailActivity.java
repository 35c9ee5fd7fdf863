/*
 * Shows one group chat message in full and, when the current user sent it, loads which members
 * have and have not read it into a five-column grid with two tabs. gotoThisPage packs the message
 * into the intent. initData unpacks it and creates the two empty member lists, which initViews
 * needs, since it reads the text and hands the unread list to the adapter. getData starts the
 * read-record request only for the user's own messages and hides the whole read section otherwise.
 * The response handler refills both lists in place and adds counts to the tab labels, and tab
 * clicks switch which list the adapter shows.
 */
package cn.belsavan.server_im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.server_im.entity.IM_User;
import cn.belsavan.server_im.entity.result.ReadGroupResult;
import cn.belsavan.server_im.ui.adapter.IM_ChatGroupReadAdapter;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.view.MaxGridView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 功能:群聊记录详情
 */

public class IM_ChatGroupSearchRecordDetailActivity extends BaseActivity {
    private TextView                 mTv_msg;
    private LinearLayout             mLay_read;
    private TextView                 mTv_unRead;
    private TextView                 mTv_read;
    private View                     mUnReadLine;
    private View                     mReadLine;
    private MaxGridView              mRcy_msg;
    private IM_ChatGroupReadAdapter  mAdapter;
    /**
     * Created once in initData and later only cleared and refilled, never reassigned. The adapter
     * is handed these same list objects through its constructor and setData.
     */
    private List<IM_User>            mUnread;
    private List<IM_User>            mRead;
    /**
     * The message passed in through the intent. Its text fills the view and the copy action, its
     * msgId keys the request, and its sendId decides whether the read section appears.
     */
    private IM_GroupMessage          mData;

    /**
     * The message goes under the key "message" inside a bundle stored under "data". initData reads
     * the same two keys, so they must change together.
     */
    public static void gotoThisPage(Activity activity, int requestCode,
                                    IM_GroupMessage data) {
        Intent intent = new Intent(activity,
                IM_ChatGroupSearchRecordDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", data);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        // Requests a full-screen window as a side effect of supplying the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_im_groupsearchdetail;
    }

    @Override
    protected boolean initData() {
        // A missing intent, bundle or message each reports initDataError(true) and returns false.
        // The lists are only created when all three are present.
        Intent intent = getIntent();
        if(intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if(bundle == null) {
            initDataError(true);
            return false;
        }
        mData = (IM_GroupMessage)bundle.getSerializable("message");
        if(mData == null) {
            initDataError(true);
            return false;
        }
        mUnread = new ArrayList<>();
        mRead = new ArrayList<>();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity,R.id.back);
        UiUtil.setTextView(mActivity,R.id.title_text,getString(R.string.im_chat_record_read));

        mTv_msg = findViewById(R.id.tv_msg);
        // Lets a long message scroll inside the TextView itself.
        mTv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTv_msg.setText(mData.getText());
        mLay_read = findViewById(R.id.lay_read);
        // The two generic tab labels are reused: label one is the unread tab and label two is the
        // read tab.
        mTv_unRead = findViewById(R.id.tv_label_one);
        mTv_unRead.setText(R.string.im_chat_unread);
        mTv_read = findViewById(R.id.tv_label_two);
        mTv_read.setText(R.string.im_chat_read);
        mUnReadLine = findViewById(R.id.line_label_one);
        mReadLine = findViewById(R.id.line_label_two);
        mRcy_msg = findViewById(R.id.rcy_msg);
        mRcy_msg.setNumColumns(5);
        // The unread list is what the grid shows first, before any tab is tapped.
        mAdapter = new IM_ChatGroupReadAdapter(mUnread,this);
        mRcy_msg.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        // A long press opens a dialog with a single copy item, so index 0 is the only choice that
        // copies the message text. Returning false reports the long click as not consumed.
        mTv_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 创建对话框创建器
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        IM_ChatGroupSearchRecordDetailActivity.this);
                builder.setItems(new String[] {getString(R.string.copy)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 0) {
                                    TextUtil.copyText(IM_ChatGroupSearchRecordDetailActivity.this,mData.getText());
                                }
                            }
                        });
                builder.setCancelable(true);
                builder.create().show();
                return false;
            }
        });

        mTv_unRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetTextView greys both tabs first, so exactly the tapped tab ends up
                // highlighted before the adapter is pointed at its list.
                resetTextView();
                mTv_unRead.setTextColor(getColor(R.color.main_title));
                UiUtil.setViewBg(mUnReadLine, R.color.bg_blue);
                mAdapter.setData(mUnread);
                mAdapter.notifyDataSetChanged();
            }
        });
        mTv_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextView();
                mTv_read.setTextColor(getColor(R.color.main_title));
                UiUtil.setViewBg(mReadLine, R.color.bg_blue);
                mAdapter.setData(mRead);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void getData() {
        // The request object is built on every call but only started in the branch where the
        // current user sent the message.
        AsyOkHttpThread asyOkHttpThread =
                new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                    @Override
                    public void run(AsyOkHttpThread child,OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                        HashMap<String,String> header = new HashMap<>();
                        // The message id travels as a request header rather than in the URL.
                        header.put("messageId",mData.getMsgId());
                        Response response = okHttpUtils.getIMRequest(IMUrlAddress.IM_GROUP_MESSAGE_READ_RECORD_GET,header);
                        // When dealResponse returns true, run stops here and sends no message.
                        if(child.dealResponse(response)) return;
                        // An empty body makes requireNonNull throw, which ends run with an
                        // exception.
                        String json = Objects.requireNonNull(response.body()).string();
                        ReadGroupResult result = new Gson().fromJson(json,ReadGroupResult.class);
                        Message message = handler.obtainMessage();
                        // The result code is compared as a string. On "200", message 253 carries
                        // the result so both lists are refilled on the UI thread. Otherwise
                        // message 252 carries the server's msg text.
                        if(result.getCode().equals("200")) {
                            message.what = 253;
                            message.obj = result;
                        } else {
                            message.what = 252;
                            message.obj = result.getMsg();
                        }
                        handler.sendMessage(message);
                    }
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only 253 is handled here. Any other code, 252 included, updates nothing
                        // and returns false.
                        switch (msg.what) {
                            case 253:
                                ReadGroupResult readResult = (ReadGroupResult) msg.obj;
                                mRead.clear();
                                mRead.addAll(readResult.getData().getReadMember());
                                mUnread.clear();
                                mUnread.addAll(readResult.getData().getUnreadMember());
                                // Tab labels gain counts. For example, 3 unread and 7 read members
                                // give "<unread label> (3)" and "<read label> (7)".
                                String notRead = getString(R.string.im_chat_unread)+" ("+mUnread.size()+")";
                                mTv_unRead.setText(notRead);
                                String read = getString(R.string.im_chat_read)+" ("+mRead.size()+")";
                                mTv_read.setText(read);
                                // Refreshes whichever of the two lists the adapter currently
                                // holds, since both were refilled in place.
                                mAdapter.notifyDataSetChanged();
                                return true;
                            default: {
                            }
                            return false;
                        }
                    }
                });
        // Read status is shown only when the sender id matches the logged-in user id.
        if(mData.getSendId().equals(OANetHelper.getUserID())) {
            asyOkHttpThread.setHintMsg(getString(R.string.loading_wait)).start();
            mLay_read.setVisibility(View.VISIBLE);
            mRcy_msg.setVisibility(View.VISIBLE);
        } else {
            mLay_read.setVisibility(View.GONE);
            mRcy_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Puts both tabs in the unselected colours, so a click handler only has to highlight its own
     * tab afterwards.
     */
    private void resetTextView() {
        mTv_unRead.setTextColor(getColor(R.color.dark_text));
        UiUtil.setViewBg(mUnReadLine, R.color.bg_gray);
        mTv_read.setTextColor(getColor(R.color.dark_text));
        UiUtil.setViewBg(mReadLine, R.color.bg_gray);
    }
}
