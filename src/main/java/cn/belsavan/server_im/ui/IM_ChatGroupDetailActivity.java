/*
 * Shows the details of one group chat passed in as a serialized MessageItem: its name, a
 * five-column grid of members, and rows for chat history, renaming the group and leaving it.
 * initData must read the item before initViews binds the views and gives mData to the adapter, and
 * getData then loads the members. Each network action runs in an AsyOkHttpThread. Its run method
 * does the request and posts a Handler message: 0x00FD on success, or 0x00FC with the server's
 * message on failure. handleMessage then applies the result. Members are parsed into mDataCache
 * inside run and copied into the adapter's list only in handleMessage.
 */
package cn.belsavan.server_im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.server_im.entity.IM_User;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.entity.result.FriendListResult;
import cn.belsavan.server_im.entity.result.ResultBase;
import cn.belsavan.server_im.ui.adapter.IM_ChatGroupMemberAdapter;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.view.MaxGridView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/*群聊天信息*/

public class IM_ChatGroupDetailActivity extends BaseActivity {
    private ImageView mIv_set;//设置
    private MaxGridView mGv_group_person;//群人员
    private LinearLayout mLay_group_record;//聊天记录
    /**
     * Filled inside the background run of loadGroupMember. It is kept apart from mData so that the
     * list behind the adapter changes only in handleMessage.
     */
    private List<IM_User> mDataCache;
    /**
     * The same list object is given to the adapter in initViews, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<IM_User> mData;
    /**
     * The group this screen describes. Its item id is used by every request, and its name is
     * changed locally after a rename succeeds.
     */
    private MessageItem mItem;
    private IM_ChatGroupMemberAdapter mAdapter;
    private TextView mTv_group_name;
    private TextView mTv_group_notice;
    /**
     * Request code used when opening the group chat-record search screen.
     */
    private static final int REQ_RECORD = 0x001;
    private TextView mBtn_delete;

    /**
     * Puts the item in a Bundle under "item" and that bundle under "data", the two keys initData
     * reads back. The page is started for result, so the caller receives RESULT_OK after the user
     * leaves the group.
     */
    public static void gotoThisPage(Activity activity, int requestCode, MessageItem item) {
        Intent intent = new Intent(activity, IM_ChatGroupDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_groupdetail;
    }

    @Override
    protected boolean initData() {
        // A missing intent, "data" bundle or "item" each calls initDataError(true) and returns
        // false. The lists are created only once the item is known.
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
        // Must exist before initViews, which passes mData to the adapter.
        mDataCache = new ArrayList<>();
        mData = new ArrayList<>();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.chat_room_detail_msg));
        mIv_set = (ImageView) findViewById(R.id.set);
        // The settings icon and the group-file row are hidden because this screen has no action
        // for them.
        mIv_set.setVisibility(View.INVISIBLE);
        mGv_group_person = (MaxGridView) findViewById(R.id.rcy_group_person);
        mGv_group_person.setNumColumns(5);
        // The adapter keeps this mData reference, so later in-place changes followed by
        // notifyDataSetChanged update the grid.
        mAdapter = new IM_ChatGroupMemberAdapter(mData,this);
        mGv_group_person.setAdapter(mAdapter);
        LinearLayout mLay_group_file = (LinearLayout) findViewById(R.id.lay_group_file);
        mLay_group_file.setVisibility(View.GONE);
        mTv_group_name = (TextView) findViewById(R.id.tv_group_name);
        mTv_group_notice = (TextView) findViewById(R.id.tv_group_notice);
        mLay_group_record = (LinearLayout) findViewById(R.id.lay_group_record);
        mBtn_delete = (TextView) findViewById(R.id.btn_delete);
        mBtn_delete.setText("退出群聊");
        // Safe to read mItem here because initData returned true only with a non-null item.
        setData();
    }

    @Override
    public void initListener() {
        // The activity handles clicks for all three views, and onClick sorts them by view id.
        mLay_group_record.setOnClickListener(this);
        mBtn_delete.setOnClickListener(this);
        mTv_group_name.setOnClickListener(this);
    }

    @Override
    public void getData() {
        /*获取新的成员*/
        loadGroupMember();
    }

    //辅助
    private void setData() {
        mTv_group_name.setText(mItem.getItemName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_group_record:
                IM_ChatGroupSearchRecordActivity.gotoThisPage(mActivity, REQ_RECORD, mItem);
                break;
            case R.id.btn_delete:
                // Leaving is confirmed first. Only the positive button calls quitGroup; cancel
                // just closes the dialog.
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.remind)
                        .setMessage("是否退出该群聊")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                quitGroup();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
            case R.id.tv_group_name:
                // The rename dialog starts with the current name filled in.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                View alertView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_input, null);
                final EditText et_remark = (EditText) alertView.findViewById(R.id.et_remark);
                et_remark.setText(mItem.getItemName());
                builder.setView(alertView)
                        .setMessage("修改群名称")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Input that is empty or only whitespace is ignored without
                                // feedback. Otherwise the untrimmed text is sent, so " Team " goes
                                // out with its spaces.
                                if (et_remark.getText().toString().trim().isEmpty()) {
                                    return;
                                }
                                changeGroupMessage(et_remark.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
        }
    }

    /*从网络获取群联系人*/
    private void loadGroupMember() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> param = new HashMap<>();
                // The group id is added to IM_GROUP_USER_GET as a path segment, and the query map
                // is empty.
                Response response = okHttpUtils.getIMRequest(IMUrlAddress.IM_GROUP_USER_GET + "/" + mItem.getItemId(), param);
                // When dealResponse returns true, run stops without posting a success or failure
                // message.
                if (thread.dealResponse(response)) return;
                String result = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                FriendListResult friendListResult = gson.fromJson(result, FriendListResult.class);
                Message message = handler.obtainMessage();
                // On "200" the members go into mDataCache before the message is sent, so
                // handleMessage finds them ready to copy.
                if (friendListResult.getCode().equals("200")) {
                    message.what = 0x00FD;
                    mDataCache.clear();
                    mDataCache.addAll(friendListResult.getData());
                } else {
                    message.what = 0x00FC;
                    message.obj = friendListResult.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x00FD: {
                        // Copies the cache into the adapter's list on the handler side and then
                        // refreshes the grid.
                        mData.clear();
                        mData.addAll(mDataCache);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                    // A failure returns false, so this callback does not consume the message.
                    case 0x00FC:
                    default:
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }
    /*退出IM群聊*/
    private void quitGroup() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> param = new HashMap<>();
                // Sends the quit request with the group id added to IM_GROUP_QUIT_GET as a path
                // segment.
                Response response = okHttpUtils.delIMRequestQuery(IMUrlAddress.IM_GROUP_QUIT_GET + "/" + mItem.getItemId(), param);
                if (thread.dealResponse(response)) return;
                String result = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultBase resultBase = gson.fromJson(result, ResultBase.class);
                Message message = handler.obtainMessage();
                if (resultBase.getCode().equals("200")) {
                    message.what = 0x00FD;
                } else {
                    message.what = 0x00FC;
                    message.obj = resultBase.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x00FD: {
                        // Finishing with RESULT_OK tells the caller, which opened this page for a
                        // result, that the user has left the group.
                        setResult(Activity.RESULT_OK);
                        finish();
                        return true;
                    }
                    case 0x00FC:
                    default:
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    //修改群聊名称
    private void changeGroupMessage(final String name) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // The body is a JSON object built by Gson from a map holding "id" and the new
                // "name". The map values are Object, so the id keeps its own type.
                HashMap<String, Object> param = new HashMap<>();
                param.put("id", mItem.getItemId());
                param.put("name",name);
                Gson gson=new Gson();
                String json=gson.toJson(param);
                // The same Gson instance later parses the reply.
                Response response = okHttpUtils.putJsonIMRequest(IMUrlAddress.IM_GROUP_CHANGE_PUT, json);
                if (thread.dealResponse(response)) return;
                String result = Objects.requireNonNull(response.body()).string();
                ResultBase resultBase = gson.fromJson(result, ResultBase.class);
                Message message = handler.obtainMessage();
                if (resultBase.getCode().equals("200")) {
                    message.what = 0x00FD;
                } else {
                    message.what = 0x00FC;
                    message.obj = resultBase.getMsg();
                }
                handler.sendMessage(message);
            }
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x00FD: {
                        // This runs only after the server reports "200". It updates the local
                        // item, broadcasts "cn.belsavan.IM_SERVER_REFRESH" so listeners can
                        // reload, and changes the label shown on screen.
                        mItem.setItemName(name);
                        Intent intent=new Intent();
                        intent.setAction("cn.belsavan.IM_SERVER_REFRESH");
                        MoaApplication.SendBroadcastByIntent(intent);
                        mTv_group_name.setText(name);
                        return true;
                    }
                    case 0x00FC:
                    default:
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }
}
