/*
 * Shows the messages bundled inside one forwarded chat message. A caller opens it through
 * gotoThisPage, which packs a message id and chat type that initData checks; initViews binds a
 * RecyclerView to the shared list mAllData, and getData starts loadData. The run callback in
 * loadData fetches the records, refills mAllData and posts a result code that handleMessage turns
 * into either the list or a tap-to-retry error view. Tapping an image downloads it, tapping a
 * nested forward opens another forward page, and a long press offers to copy the text.
 */
package cn.belsavan.server_im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.server_im.entity.IM_Message;
import cn.belsavan.server_im.entity.result.MessageRecordResult;
import cn.belsavan.server_im.ui.adapter.IM_ChatRecordAdapter;
import cn.belsavan.server_im.utils.IMFileDownLoadHelper;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class IM_ChatForwardActivity extends BaseActivity {

    private RecyclerView mRcy_record;
    private IM_ChatRecordAdapter mAdapter;
    private List<IM_Message> mAllData;
    private TextView mTv_errorView;
    private String mMsgId;
    /**
     * Request code used when this page opens a nested forward page, for both the single and group
     * variants.
     */
    private static final int REQ_FORWARD = 1;
    /**
     * Chat type sent as chatType; -1 marks it as missing.
     */
    private int mMsgType;

    /**
     * The keys "data", "msgid" and "msgType" must match what initData reads back; the page is
     * started for a result with reqForward.
     */
    public static void gotoThisPage(Activity mActivity, int reqForward, String msgId, int msgType) {
        Intent intent = new Intent(mActivity, IM_ChatForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("msgid", msgId);
        bundle.putInt("msgType", msgType);
        intent.putExtra("data", bundle);
        mActivity.startActivityForResult(intent, reqForward);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_groupsearch;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle data = intent.getBundleExtra("data");
        if (data == null) {
            initDataError(true);
            return false;
        }
        mMsgId=data.getString("msgid",null);
        mMsgType=data.getInt("msgType",-1);
        if(mMsgId==null||mMsgType==-1){
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.setTextView(mActivity, R.id.title_text, "聊天记录");

        mRcy_record = findViewById(R.id.rcy_group_record);
        mRcy_record.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this same list instance, which loadData later clears and refills
        // before setData is called.
        mAllData = new ArrayList<>();
        mAdapter = new IM_ChatRecordAdapter(this, mAllData);
        mRcy_record.setAdapter(mAdapter);

        mTv_errorView = findViewById(R.id.tv_error_view);
        // Hidden until a load fails; tapping it calls loadData again through onClick.
        mTv_errorView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
        mTv_errorView.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int adapterPosition) {
                // Ignores a position past the end of the current data.
                if (mAdapter.getData().size() <= adapterPosition) {
                    return;
                }
                IM_Message message = (IM_Message) mAdapter.getData().get(adapterPosition);
                // Images are matched by the SEND_IMAGE or RECEIVE_IMAGE ordinal, or by the literal
                // types 13 and 14.
                if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()
                        || message.getType() == 13
                        || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()
                        || message.getType() == 14) {    //图片
                    // Downloads the file for this message, passing its text and an "im/"-prefixed
                    // file-id path to the helper; results come back through handleMessage.
                    new IMFileDownLoadHelper(IM_ChatForwardActivity.this.mActivity, IMFileDownLoadHelper.FileType.FILE, new HashMap<>(), message.getText(), "im/" + message.getFileId()) {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 252:
                                    // Code 252 carries an error text, which is shown only when obj
                                    // really is a String.
                                    if (msg.obj instanceof String) {
                                        Toast.makeText(IM_ChatForwardActivity.this.mActivity, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 253:
                                    // Code 253 carries the downloaded path; it is stored on the
                                    // message first so both dialog buttons can read
                                    // getMediaFilePath.
                                    message.setFile_path((String) msg.obj);
                                    new AlertDialog.Builder(IM_ChatForwardActivity.this.mActivity).setTitle(R.string.remind).setMessage("下载完成,是否打开?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            FileUtil.openFile(message.getMediaFilePath(), IM_ChatForwardActivity.this.mActivity);
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String message1 = "文件已下载到" + message.getMediaFilePath();
                                            Toast.makeText(IM_ChatForwardActivity.this.mActivity, message1, Toast.LENGTH_SHORT).show();
                                        }
                                    }).create().show();
                                    break;
                            }
                            // Every code, including 252 and 253, is still passed on to the
                            // helper's own handler.
                            return super.handleMessage(msg);
                        }
                    }.addParam("id", message.getFileId())
                            .setIsDownForever(false)
                            .setIsChatDown(false)
                            .setIsCanBackFor(true)
                            .setIsReqPer(true)
                            .start();
                } else if (message.getType() == 16 || message.getType() == 15) { //转发
                    if (message.getContentClob().getForwardMessageOrigin() == 1) {
                        IM_ChatForwardActivity.gotoThisPage(mActivity, REQ_FORWARD, message.getMsgId(), 1);
                    } else if (message.getContentClob().getForwardMessageOrigin() == 2) {
                        IM_ChatGroupForwardActivity.gotoThisPage(mActivity, REQ_FORWARD, message.getMsgId(), 1);
                    }
                }
            }
        });
        mAdapter.setmOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View childView, int adapterPosition) {
                // Out-of-range positions and EVENT messages get no popup.
                if (adapterPosition >= mAdapter.getData().size()) {
                    return;
                }
                if (((IM_Message) mAdapter.getData().get(adapterPosition)).getType() == IMessage.MessageType.EVENT.ordinal()) {
                    return;
                }
                // Only the message text goes to the popup, for copying.
                onLongClickDialog(childView, ((IM_Message) mAdapter.getData().get(adapterPosition)).getText());
            }
        });
    }

    @Override
    public void getData() {
        // Loads through loadData, the same path the retry view uses.
        loadData();
    }

    @Override
    public void onClick(View view) {
        // Back closes the page; the error view retries the load.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_error_view:
                loadData();
                break;
        }
    }

    private void loadData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // Sends msgId and chatType to IM_FORWARD_GET. If dealResponse returns true, the
                // response counts as handled and run stops without posting a message here.
                HashMap<String, String> map = new HashMap<>();
                map.put("msgId", mMsgId);
                map.put("chatType", String.valueOf(mMsgType));
                Response response = okHttpUtils.getIMRequest(IMUrlAddress.IM_FORWARD_GET, map);
                if (thread.dealResponse(response)) {
                    return;
                }
                // requireNonNull throws if the body is missing, and because run declares throws
                // Exception, that failure leaves run.
                String json = Objects.requireNonNull(response.body()).string();
                MessageRecordResult recordResult = new Gson().fromJson(json, MessageRecordResult.class);
                Message msg = handler.obtainMessage();
                // Success is the string code "200". The list is cleared and refilled with the
                // returned records before code 253 is posted, so the adapter's list already holds
                // them when handleMessage shows it.
                if (recordResult.getCode().equals("200")) {
                    msg.what = 253;
                    mAllData.clear();
                    mAllData.addAll(recordResult.getData());
                } else {
                    // Any other code posts 252 with the server message; this page's handler does
                    // not read that text and only shows the error view.
                    msg.what = 252;
                    msg.obj = recordResult.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Codes 249 to 252 and 254 swap the list for the error view and return false,
                // leaving the message unconsumed. Code 253 shows the list, rebinds mAllData and
                // returns true. Other codes change nothing.
                switch (msg.what) {
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        mRcy_record.setVisibility(View.GONE);
                        mTv_errorView.setVisibility(View.VISIBLE);
                        break;
                    case 253:
                        mRcy_record.setVisibility(View.VISIBLE);
                        mTv_errorView.setVisibility(View.GONE);
                        mAdapter.setData(mAllData);
                        return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait))
                .start();
    }

    /**
     * Marks the pressed row selected and shows a one-entry popup; choosing index 0 copies the
     * given text. Nothing here clears the selected state.
     */
    private void onLongClickDialog(View childView, String message) {
        childView.setSelected(true);
        List<PopWindowUtils.PopChooseEntity> chooseEntities = new ArrayList<>();
        // PopChooseEntity is an inner class, so it is created through a new PopWindowUtils
        // instance.
        chooseEntities.add(new PopWindowUtils().new PopChooseEntity(null, "复制"));
        PopWindowUtils.showListPopup(childView, this, chooseEntities, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                if (position == 0) { //复制
                    TextUtil.copyText(IM_ChatForwardActivity.this, message);
                }
            }
        });
    }
}
