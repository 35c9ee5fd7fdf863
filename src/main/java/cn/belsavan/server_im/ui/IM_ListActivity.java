/*
 * Shows the chat list, made of private chats from the local database plus the user's groups
 * fetched from the IM server. Hidden chats are dropped, the rest are sorted by descending message
 * id, and each gets its unread count. loadData builds the list into mTempList on an
 * AsyOkHttpThread worker. Its handleMessage callback then copies the result into mData, which the
 * adapter displays. Loads are triggered by onStart, by a broadcast receiver that lives from
 * initViews to onDestroyView, and by hideChat after a long-press. mLoading and mLoadAgain make
 * overlapping requests queue into one follow-up load.
 */
package cn.belsavan.server_im.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.server_im.database.DBUtils;
import cn.belsavan.server_im.entity.IMCmdType;
import cn.belsavan.server_im.entity.IM_Ait;
import cn.belsavan.server_im.entity.IM_Group;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.entity.result.GroupResult;
import cn.belsavan.server_im.ui.adapter.IMListAdapter;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class IM_ListActivity extends BaseFragment {
    /**
     * These are the rows given to IMListAdapter in initViews, and the click listeners index into
     * them by position. A successful load clears and refills this list in place before notifying
     * the adapter.
     */
    private List<MessageItem> mData = new ArrayList<>();
    private List<MessageItem> mTempList;
    // One load at a time fills mTempList; one asked for meanwhile follows it.
    private boolean mLoading, mLoadAgain;
    /**
     * Request code passed to both chat pages when a row is opened.
     */
    private static final int REQ_DETAIL = 0x1;
    IMListAdapter mAdapter;

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        mAdapter = new IMListAdapter(mActivity, mData);
        SwipeMenuRecyclerView recycleList = mMainView.findViewById(R.id.recycleList);
        recycleList.setAdapter(mAdapter);
        recycleList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registered here and released in onDestroyView, so reloads from broadcasts only happen
        // while the view exists.
        MoaApplication.SetReceiver(getActivity(), mDynamicReceiver);
    }

    @Override
    public void initListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Negative positions are ignored so that mData.get is never called with them.
                if (position < 0) return;
                MessageItem item = mData.get(position);
                // Only private and group items open a page; a tap on any other item type does
                // nothing.
                if (item.getItemType() == IMCmdType.PRIVATE_MESSAGE) {
                    IM_ChatActivity.gotoThisPage(mActivity, REQ_DETAIL, item);
                } else if (item.getItemType() == IMCmdType.GROUP_MESSAGE) {
                    IM_ChatGroupActivity.gotoThisPage(mActivity, REQ_DETAIL, item);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View view, int position) {
                if (position < 0) return;
                MessageItem item = mData.get(position);
                String id = item.getItemId();
                longClick(id);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclelist_im;
    }

    @Override
    public void initData() {
        // The loadData worker calls clear on mTempList, so mTempList must exist before onStart
        // starts the first load.
        mData = new ArrayList<>();
        mTempList = new ArrayList<>();
        super.initData();
    }

    @Override
    public void onStart() {
        // Reloads on every start, so changes made while another page was in front appear on
        // return.
        loadData();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
    }


    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果有新消息时，更新页面
            if (intent.getAction() == null) return;
            // All four actions lead to the same reload, and any other action is ignored.
            switch (intent.getAction()) {
                case "cn.belsavan.IM_SERVER_MESSAGE":
                case "cn.belsavan.IM_SERVER_REFRESH":
                case "cn.belsavan.IM_SERVER_MESSAGE_GROUP":
                case "cn.belsavan.IM_SERVER_NEW_GROUP":
                    loadData();
                    break;
            }
        }
    };

    void loadData() {
        // While a load is in flight, any number of further requests collapse into one follow-up
        // load run from handleMessage.
        if (mLoading) {
            mLoadAgain = true;
            return;
        }
        mLoading = true;
        new AsyOkHttpThread(getActivity(), new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws InterruptedException {
                try {
                    DBUtils dbUtils = new DBUtils();
                    // Private chats are added first. Because the later sort is stable, this keeps
                    // them ahead of groups whose message id is equal.
                    mTempList.clear();
                    // 私人聊天记录
                    mTempList.addAll(dbUtils.getMessageList());

                    Response response = utils.getIMRequest(IMUrlAddress.IM_GROUP_LIST_GET, new HashMap<>());
                    // When dealResponse returns true, run returns without sending a message of its
                    // own.
                    if (thread.dealResponse(response)) {
                        return;
                    }
                    // A missing body throws here, and the catch below turns that into message
                    // 0xFE.
                    String str = Objects.requireNonNull(response.body()).string();
                    GroupResult resultV2 = new Gson().fromJson(str, GroupResult.class);

                    Message message = handler.obtainMessage();

                    // A null code also throws here and ends in the 0xFE branch.
                    if (resultV2.getCode().equals("200")) {
                        message.what = 0xFD;
                        // 保存所有群组
                        IM_Static.setIMGroup(resultV2.getData());
                        //将群组加入消息列表
                        List<MessageItem> groupList = new ArrayList<>();
                        // 获取@了自己的id
                        List<IM_Ait> aits = dbUtils.getAits();
                        // Each group becomes a GROUP_MESSAGE item with empty content and avatar.
                        // Its unread count is set to 0 here and overwritten further down from the
                        // database.
                        for (IM_Group group : resultV2.getData()) {
                            MessageItem groupItem = new MessageItem();
                            groupItem.setItemId(group.getId());
                            groupItem.setItemType(IMCmdType.GROUP_MESSAGE);
                            groupItem.setItemContent("");
                            groupItem.setItemUnreadNum(0);
                            groupItem.setItemName(group.getName());
                            groupItem.setItemAva("");
                            // Only the first IM_Ait whose id equals the group id is attached to
                            // the item.
                            for (IM_Ait ait : aits) {
                                if (ait.getId().equals(group.getId())) {
                                    groupItem.setAitType(ait);
                                    break;
                                }
                            }
                            groupList.add(groupItem);
                        }
                        // 群聊消息
                        dbUtils.getGroupListMessage(groupList);
                        mTempList.addAll(groupList);

                        // 获取不显示聊天的id，并从列表中移除
                        List<String> idList = dbUtils.getHide();
                        // For each hidden id, only the first item with that id is removed. The
                        // break stops the for-each right after remove, because continuing to
                        // iterate the modified ArrayList would normally throw
                        // ConcurrentModificationException.
                        for (String id : idList) {
                            for (MessageItem item : mTempList) {
                                if (id.equals(item.getItemId())) {
                                    mTempList.remove(item);
                                    break;
                                }
                            }
                        }

                        // Orders items by descending getItemMsgId; for example, ids 5, 9, 7 sort
                        // as 9, 7, 5. Any exception thrown while reading the ids makes the pair
                        // compare as equal.
                        Comparator<MessageItem> comparator = new Comparator<MessageItem>() {
                            @Override
                            public int compare(MessageItem itemFirst, MessageItem itemSecond) {
                                try {
                                    if (itemFirst.getItemMsgId() > itemSecond.getItemMsgId()) {
                                        return -1;
                                    } else if (itemFirst.getItemMsgId() < itemSecond.getItemMsgId()) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                } catch (Exception e) {
                                    return 0;
                                }
                            }
                        };
                        Collections.sort(mTempList, comparator);

                        // Sums the per-item counts; for example, counts 2, 0 and 3 give a total of
                        // 5. Only when every item reports 0 is clearAllUnread called.
                        int unRead = 0;
                        for (MessageItem item : mTempList) {
                            int tempunRead = dbUtils.getUnread(item.getItemId());
                            item.setItemUnreadNum(tempunRead);
                            unRead += tempunRead;
                        }
                        if (unRead == 0) {
                            dbUtils.clearAllUnread();
                        }
                    } else if ("401".equals(resultV2.getCode())) {
                        MoaApplication.login2IM(thread, utils);
                        Thread.sleep(3000);
                        message.what = 0xF7;
                    } else {
                        // For any other code, the server's message is carried to handleMessage,
                        // which shows it in a toast.
                        message.what = 0xFC;
                        message.obj = resultV2.getMsg();
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    // handleMessage has no case for 0xFE, so it returns false, leaves mData
                    // unchanged and shows nothing.
                    message.what = 0xFE;
                    message.obj = e.toString();
                    handler.sendMessage(message);
                }
            }

            @Override
            public boolean handleMessage(Message message) {
                // The flag is cleared before any branch below calls loadData, so that call is not
                // turned into a queued request.
                mLoading = false;
                if (mLoadAgain) {
                    mLoadAgain = false;
                    mMainView.post(IM_ListActivity.this::loadData); // after mTempList is copied below
                }
                switch (message.what) {
                    case 0xFD:
                        mData.clear();
                        mData.addAll(mTempList);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    case 0xFC:
                        if (message.obj instanceof String)
                            Toast.makeText(mActivity, (String) message.obj, Toast.LENGTH_SHORT).show();
                        return true;
                    case 0xF7:
                        // If a request was also pending, the posted loadData runs after this call
                        // has already started a load. It therefore only sets mLoadAgain again,
                        // which gives one more load afterwards.
                        loadData();//刷新
                        return true;
                }
                return false;
            }
        }).start();
    }

    /**
     * The dialog offers a single option, so which == 0 is the only choice that hides the chat.
     */
    private void longClick(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(new String[]{"不显示该聊天"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    hideChat(id);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Records the id in the database's hide list and then reloads, and loadData's getHide pass
     * filters that chat out. run itself only sends 0xFD, and the 0xFC and 0xFE cases show the
     * failure toast for those codes.
     */
    private void hideChat(String id) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
                DBUtils dbUtils = new DBUtils();
                dbUtils.addHide(id);
                handler.sendEmptyMessage(0xFD);
            }

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0xFC:
                    case 0xFE:
                        Toast.makeText(mActivity, "隐藏失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 0xFD:
                        loadData();
                        break;
                }
                return true;
            }
        }).start();
    }
}
