/*
 * Shows the messages carried inside one forwarded message, found by a message id and chat type
 * that gotoThisPage passes in. loadData fetches them in an AsyOkHttpThread and fills mAllData in
 * the background. On success it gives the list to IM_ChatGroupRecordAdapter; on any error code it
 * shows a tappable error view that runs the load again. Tapping an image item, or one of type 13
 * or 14, downloads it with IMFileDownLoadHelper and offers to open it. Tapping a type 15 or 16
 * item opens a nested forward screen, chosen by its origin. Long-pressing any item except an event
 * offers to copy its text.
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
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.server_im.entity.result.MessageGroupRecordResult;
import cn.belsavan.server_im.ui.adapter.IM_ChatGroupRecordAdapter;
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

/*查看转发记录*/

public class IM_ChatGroupForwardActivity extends BaseActivity {
    private RecyclerView mRcy_record;
    private TextView mTv_errorView;

    /**
     * Given to the adapter when it is created and again through setData on success. It is filled
     * inside run before the success message is posted.
     */
    private List<IM_GroupMessage> mAllData;
    private IM_ChatGroupRecordAdapter mAdapter;
    private static final int REQ_FORWARD=0x001;

    /**
     * Sent as the "chatType" query value. The value -1 marks it as missing and makes initData
     * fail.
     */
    private int mMsgType;
    private String mMsgId;

    /**
     * Stores "msgid" and "msgType" in a bundle kept under "data", the keys initData reads back.
     */
    public static void gotoThisPage(Activity activity, int requestCode,String msgId,int msgType) {
        Intent intent = new Intent(activity, IM_ChatGroupForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("msgid",msgId);
        bundle.putInt("msgType",msgType);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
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
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        // A missing msgid defaults to null and a missing msgType to -1, and either one stops the
        // page. A caller therefore has to pass a type other than -1.
        mMsgId = bundle.getString("msgid", null);
        mMsgType=bundle.getInt("msgType",-1);
        if (mMsgId == null || mMsgType==-1) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.setTextView(mActivity,R.id.title_text,"聊天记录");
        mRcy_record = (RecyclerView) findViewById(R.id.rcy_group_record);
        mRcy_record.setLayoutManager(new LinearLayoutManager(this));
        mAllData = new ArrayList<>();
        mAdapter = new IM_ChatGroupRecordAdapter(this, mAllData);
        mRcy_record.setAdapter(mAdapter);
        mTv_errorView = (TextView) findViewById(R.id.tv_error_view);
        // The error view stays hidden until a load fails.
        mTv_errorView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        this.findViewById(R.id.back).setOnClickListener(this);
        mTv_errorView.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                /*详情界面*/
                if (mAdapter.getData().size() <= position) return;
                final IM_GroupMessage message = mAdapter.getData().get(position);
                // Image messages match either the SEND_IMAGE or RECEIVE_IMAGE ordinal or the raw
                // types 13 and 14. All four go to the download path.
                if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || message.getType() == 13
                        || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() || message.getType() == 14) {
                    // The helper receives the message text and an "im/" plus file-id argument. The
                    // file id is also added as the "id" parameter before start.
                    new IMFileDownLoadHelper(mActivity, IMFileDownLoadHelper.FileType.FILE, new HashMap<String, String>(), message.getText(), "im/" + message.getFileId()) {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0x00FC: {
                                    if (msg.obj instanceof String) {
                                        Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                                case 0x00FD: {
                                    // Stores the path returned in msg.obj on the message, so both
                                    // dialog buttons read it through getMediaFilePath.
                                    message.setFile_path((String) msg.obj);
                                    new AlertDialog.Builder(mActivity)
                                            .setTitle(R.string.remind)
                                            .setMessage("下载完成,是否打开?")
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FileUtil.openFile(message.getMediaFilePath(), mActivity);
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String hint = "文件已下载到" + message.getMediaFilePath();
                                                    Toast.makeText(mActivity, hint, Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }
                            // After local handling every message still goes to the helper's own
                            // handleMessage, including the error toast case.
                            return super.handleMessage(msg);
                        }
                    }.addParam("id", message.getFileId())
                            .setIsDownForever(false)
                            .setIsChatDown(false)
                            .setIsCanBackFor(true)
                            .setIsReqPer(true)
                            .start();
                }
                else if(message.getType()==16 || message.getType()==15){//转发页面
                    //如果是转发
                    if(message.getContentClob().getForwardMessageOrigin()==1){//单聊
                        // Origin 1 opens the single-chat forward screen and origin 2 opens this
                        // class again. Both use request code 1 and chat type 2, and any other
                        // origin does nothing.
                        IM_ChatForwardActivity.gotoThisPage(mActivity,1,message.getMsgId(),2);
                    }
                    else if(message.getContentClob().getForwardMessageOrigin()==2){//群聊
                        IM_ChatGroupForwardActivity.gotoThisPage(mActivity,1,message.getMsgId(),2);
                    }
                }
            }
        });
        mAdapter.setmOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View view, int position) {
                // Skips a position beyond the data, and leaves event items out of the copy menu.
                if (position >= mAdapter.getData().size()) return;
                if(mAdapter.getData().get(position).getType()== IMessage.MessageType.EVENT.ordinal()) return;
                onLongClickDialog(view, mAdapter.getData().get(position).getText());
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
                HashMap<String, String> param = new HashMap<>();
                param.put("msgId", mMsgId);
                param.put("chatType",String.valueOf(mMsgType));
                // The query carries msgId and chatType as strings; for example, type 2 is sent as
                // "2".
                Response response = okHttpUtils.getIMRequest(IMUrlAddress.IM_FORWARD_GET, param);
                if (thread.dealResponse(response)) return;
                String result = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                MessageGroupRecordResult messageGroupRecordResult = gson.fromJson(result, MessageGroupRecordResult.class);
                Message message = handler.obtainMessage();
                if (messageGroupRecordResult.getCode().equals("200")) {
                    message.what = 0x00FD;
                    // Replaced in the background so that the success branch below only needs to
                    // hand it over.
                    mAllData.clear();
                    mAllData.addAll(messageGroupRecordResult.getData());
                } else {
                    message.what = 0x00FC;
                    message.obj = messageGroupRecordResult.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x00FD: {
                        mRcy_record.setVisibility(View.VISIBLE);
                        mTv_errorView.setVisibility(View.GONE);
                        // Passes the same list the adapter already holds, together with the
                        // visibility switch back from the error state.
                        mAdapter.setData(mAllData);
                        return true;
                    }
                    // Each of these codes hides the list and shows the error view, which calls
                    // loadData again through onClick when tapped. Returning false leaves the
                    // message unconsumed.
                    case 0x00FC:
                    case 0x00F9:
                    case 0x00FA:
                    case 0x00FB:
                    case 0x00FE: {
                        mRcy_record.setVisibility(View.GONE);
                        mTv_errorView.setVisibility(View.VISIBLE);
                        return false;
                    }
                    default:
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    //长按的提示
    private void onLongClickDialog(View view, final String text) {
        // Marks the pressed row as selected while the popup is shown.
        view.setSelected(true);
        List<PopWindowUtils.PopChooseEntity> list = new ArrayList<>();
        // The popup has a single "copy" entry, so position 0 is the only choice and it copies the
        // text. PopChooseEntity is an inner class, so it needs a PopWindowUtils instance to create
        // it.
        list.add(new PopWindowUtils().new PopChooseEntity(null, "复制"));
        PopWindowUtils.showListPopup(view, this, list, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                switch (position) {
                    case 0: {
                        TextUtil.copyText(IM_ChatGroupForwardActivity.this, text);
                    }
                }
            }
        });
    }
}
