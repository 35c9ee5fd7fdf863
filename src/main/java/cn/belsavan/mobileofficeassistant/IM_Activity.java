/*
 * Shows the chat list. One-to-one chats and, when the group file-transfer server flag is set,
 * group chats are merged and sorted newest first, with two fixed rows at the top counting pending
 * OA work. onStart registers a broadcast receiver, sends one heartbeat, then calls refresh() and
 * getOaWaitCount(). Each of these builds its result in a worker and passes it to its handler
 * callback, which updates the adapter or the two static rows. Broadcasts re-run one of the two
 * loads, tapping a row opens its chat, and a long press offers delete through a popup and a
 * confirm dialog.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.oa.WaitSingleActivity;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileofficeassistant.adapter.IM_Adapter;
import cn.belsavan.mobileofficeassistant.database.ChatGroupDBUtils;
import cn.belsavan.mobileofficeassistant.database.DBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_Message;
import cn.belsavan.mobileofficeassistant.entity.IM_Message;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.SharedLibHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IM_Activity extends BaseFragment {

    /**
     * Created in initViews and used in initListener, so initListener must run after initViews or
     * it dereferences null.
     */
    private IM_Adapter mAdapter;
    /**
     * Raw list mixing IM_Message and File_ChatGroup_Message entries; the adapter holds this same
     * instance, so it is only refilled in refresh's handle callback before notifyDataSetChanged.
     */
    private List mData;
    /**
     * Worker-side buffer that refresh rebuilds from the databases; it doubles as the lock that
     * keeps two overlapping refreshes from interleaving.
     */
    private List mTempData;
    private DBUtils mDbUtils;
    private ChatGroupDBUtils mChatDbUtils;
    /**
     * Index 0 is the general pending-work row (page type 1) and index 1 the leave/travel row (page
     * type 2); setOACount relies on this order.
     */
    private List<View> mStatic_view;
    /**
     * Latest pending OA items; replaced as a whole when a fetch succeeds and cleared when one
     * reports no data.
     */
    private List<OAWork> mOAData;
    /**
     * Position of the last long-pressed row, or -1 when the press fell outside the current list.
     */
    private int delChatPosition;

    /**
     * Chat and group-change actions rebuild the conversation list; the other listed actions only
     * re-fetch the OA counts; unknown actions are ignored.
     */
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so actionless intents are
            // dropped first.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "cn.belsavan.MSG_CHAT":
                    IM_Activity.this.refresh();
                    break;
                case "cn.belsavan.MSG_CHATGROUPCHANGE":
                    IM_Activity.this.refresh();
                    break;
                case "cn.belsavan.MSG":
                    IM_Activity.this.getOaWaitCount();
                    break;
                case "cn.belsavan.MSG_OA":
                    IM_Activity.this.getOaWaitCount();
                    break;
                case "cn.belsavan.MSG_BUSDONE":
                    IM_Activity.this.getOaWaitCount();
                    break;
                case "cn.belsavan.MSG_FM":
                    IM_Activity.this.getOaWaitCount();
                    break;
                case "cn.belsavan.MSG_YSZX":
                    IM_Activity.this.getOaWaitCount();
                    break;
                case "cn.belsavan.MSG_FIRST":
                    IM_Activity.this.getOaWaitCount();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_message;
    }

    @Override
    public void initData() {
        // The list instance created here is the one handed to the adapter in initViews and is
        // never reassigned.
        mData = new ArrayList<IM_Message>();
        mTempData = new ArrayList();
        mOAData = new ArrayList<>();
        mDbUtils = new DBUtils();
        mChatDbUtils = new ChatGroupDBUtils();
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) mMainView.findViewById(R.id.list);
        mAdapter = new IM_Adapter(mActivity, mData);
        list.setAdapter(mAdapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        SuperSwipeRefreshLayout refresh = (SuperSwipeRefreshLayout) mMainView.findViewById(R.id.lay_refresh);
        // Pull-to-refresh is switched off; the list changes only through refresh() calls.
        refresh.setEnabled(false);

        LinearLayout ll_message = mMainView.findViewById(R.id.ll_messagelist);
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the method returns before the static rows exist, leaving
        // mStatic_view unset.
        if (mInflater == null) {
            return;
        }
        mStatic_view = new ArrayList<>();
        // The page types 1 and 2 are what WaitSingleActivity receives on click; the insertion
        // order must match the indices setOACount writes to.
        mStatic_view.add(initOAView(mInflater.inflate(R.layout.item, ll_message, false), getString(R.string.page_wait), 1));
        mStatic_view.add(initOAView(mInflater.inflate(R.layout.item, ll_message, false), getString(R.string.page_admin_wait), 2));
        // Added at child positions 0 and 1 so the two OA rows sit above the rest of the layout's
        // children.
        ll_message.addView(mStatic_view.get(0), 0);
        ll_message.addView(mStatic_view.get(1), 1);
    }

    @Override
    public void initListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Ignores positions beyond the current list, which can happen if the list shrank
                // after the view was bound.
                if (mData.size() <= pos) {
                    return;
                }
                ImageView redPoint = view.findViewById(R.id.redPoint02);
                if (mData.get(pos) instanceof IM_Message) {
                    IM_Message message = (IM_Message) mData.get(pos);
                    // Clears the unread flag in the database and hides the dot right away instead
                    // of waiting for the next refresh.
                    mDbUtils.setChatHasNew(message.getFreind(), false);
                    redPoint.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(mActivity, IM_ChatActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("data", message);
                    intent.putExtra("params", mBundle);
                    startActivity(intent);
                }

                // The entry type decides the target screen; entries of any other type do nothing.
                if (mData.get(pos) instanceof File_ChatGroup_Message) {
                    File_ChatGroup_Message cg = (File_ChatGroup_Message) mData.get(pos);

                    // Passes the id of the group's last message to changeGroupHisMsgid before the
                    // group screen opens.
                    mChatDbUtils.changeGroupHisMsgid(cg.getGroup().getId(), cg.getLastMsg().getMsg_id());
                    redPoint.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(mActivity, IM_ChatGroupActivity.class);
                    // Unlike the one-to-one case, which sends the whole IM_Message, only the group
                    // object is sent as "data" inside the "params" bundle.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", cg.getGroup());
                    intent.putExtra("params", bundle);
                    startActivity(intent);
                }

            }
        });
        mAdapter.setmOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View view, int pos) {
                // The position is kept in a field, and the entry itself is captured because the
                // delete dialog and its worker act on it later, after this callback has returned.
                delChatPosition = -1;
                if (mData.size() <= pos) {
                    return;
                }
                delChatPosition = pos;
                final Object delItem = mData.get(pos);
                List<PopWindowUtils.PopChooseEntity> choices = new ArrayList<>();
                // The popup has a single choice, so index 0 below always means delete.
                choices.add(new PopWindowUtils().new PopChooseEntity(null, getString(R.string.delete)));
                view.setSelected(true);
                PopWindowUtils.showListPopup(view, IM_Activity.this.getActivity(), choices, new PopWindowUtils.PopListener() {
                    @Override
                    public void onChose(int choseItem) {
                        if (choseItem == 0) {
                            // Cancel has no listener, so it only dismisses; the positive button
                            // starts the deletion.
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.delete)
                                    .setMessage(R.string.del_chatMsg)
                                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Database work runs through AsyncProcess: a
                                            // one-to-one entry has its records cleared by friend,
                                            // a group entry calls quitGroupChat, and message 255
                                            // then triggers a full refresh instead of removing the
                                            // row from mData directly.
                                            new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback() {
                                                @Override
                                                public void run(AsyncProcess process, Context mContext) {
                                                    if (delItem instanceof IM_Message){
                                                        IM_Message message = (IM_Message) delItem;
                                                        mDbUtils.clearRecordByChatId(message.getFreind());
                                                    }

                                                    if (delItem instanceof File_ChatGroup_Message){
                                                        File_ChatGroup_Message chatGroup_message=(File_ChatGroup_Message)delItem;
                                                        mChatDbUtils.quitGroupChat(chatGroup_message.getGroup().getId());
                                                    }
                                                    process.sendEmptyMessage(255);
                                                }

                                                @Override
                                                public boolean handle(Context mContext, Message msg) {
                                                    switch (msg.what) {
                                                        case 255:
                                                            IM_Activity.this.refresh();
                                                            return true;
                                                        default:
                                                            return false;
                                                    }
                                                }
                                            }).start();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel,null)
                                    .create()
                                    .show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills one static row with the OA icon and a title; the ids come from cn.belsavan.vpn.R
     * because the inflated item layout uses them.
     */
    private View initOAView(View view, String string, final int pageType) {
        ImageView image = view.findViewById(cn.belsavan.vpn.R.id.image);
        TextView title = view.findViewById(cn.belsavan.vpn.R.id.title);
        image.setImageResource(R.mipmap.oadb);
        title.setText(string);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaitSingleActivity.gotoThisPage(mActivity, pageType);
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start and released in onDestroyView.
        MoaApplication.SetReceiver(this.mActivity, dynamicReceiver);
        // Sends one heartbeat through the application's heartbeat server before the lists are
        // reloaded.
        MoaApplication.getInstance().mHbServer.hbOnce();
        refresh();
        getOaWaitCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MoaApplication.ReleaseReceiver(this.mActivity, dynamicReceiver);
    }

    /**
     * Rebuilds the conversation list in a worker and publishes it through message 255.
     */
    private void refresh() {
        new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback() {
            // Copy handed from the worker to the handler, so the adapter's mData is only changed
            // in the handler callback.
            private List mSnapshot;

            @Override
            public void run(AsyncProcess process, Context mContext) {

                // Holding the lock for the whole rebuild means a second refresh waits until the
                // first has copied its snapshot.
                synchronized (mTempData) {
                    // wait up to ten times for the friend list to be loaded
                    final int SLEEP_TIME = 500;
                    // Waits up to 10 × 500 ms = 5 s for the friend list and then continues even if
                    // it is still empty. Because the sleep comes before the check, every refresh
                    // costs at least 500 ms.
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException ignore) {
                            ignore.printStackTrace();
                        }
                        if (!StaticData.getFriendList().isEmpty()) {
                            Log.d("IM_Activity_refresh","friendList ="+StaticData.getFriendList().toString());
                            break;
                        }else {
                            Log.d("IM_Activity_refresh","friendList is empty");
                        }
                    }
                    mTempData.clear();
                    mTempData.addAll( mDbUtils.getMessageList());
                    // The first call gets null and each returned map is passed to the next, so
                    // userInfo ends up with the keys user_sid, user_div and user_id.
                    HashMap userInfo =  SharedLibHelper.putUserInfoByType(null, SharedLibHelper.UserInfoType.User_sid, "user_sid");
                    userInfo = SharedLibHelper.putUserInfoByType(userInfo, SharedLibHelper.UserInfoType.User_Div, "user_div");
                    userInfo = SharedLibHelper.putUserInfoByType(userInfo, SharedLibHelper.UserInfoType.User_id, "user_id");
                    // The user's own chat id is the plain concatenation, e.g. sid "s1", div "d2",
                    // id "u3" gives "s1d2u3", which is matched against getFriendChatID.
                    String currentUserChatId = (String) userInfo.get("user_sid") + (String) userInfo.get("user_div") + (String) userInfo.get("user_id");
                    // drop the chat with the current user himself
                    for (int i =0 ;i < mTempData.size();i++) {
                        if(mTempData.get(i) instanceof  IM_Message){
                            if(((IM_Message) mTempData.get(i)).getFreind().getFriendChatID().equals(currentUserChatId)){
                                mTempData.remove(i);
                                break;
                            }
                        }
                    }
                    // Group conversations are appended only when the group file-transfer IM server
                    // is available.
                    if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithGroup)) {
                        mTempData.addAll( mChatDbUtils.getGroupMsgList());
                    }
                    // sort by time of the last message, newest first
                    for (int i = 0; i < mTempData.size(); i++) {
                        for (int j = mTempData.size() - 1; j > i; j--) {
                            Long thisTime = null;
                            if (mTempData.get(j) instanceof IM_Message) {
                                thisTime = ((IM_Message) mTempData.get(j)).getLastMsg().getSend_time() * 1000L;
                            } else if (mTempData.get(j) instanceof File_ChatGroup_Message) {
                                thisTime = ((File_ChatGroup_Message) mTempData.get(j)).getLastMsg().getTime().getTime();
                            }
                            Long frontTime = null;
                            if (mTempData.get(j - 1) instanceof IM_Message) {
                                frontTime = ((IM_Message) mTempData.get(j - 1)).getLastMsg().getSend_time() * 1000L;
                            } else if (mTempData.get(j - 1) instanceof File_ChatGroup_Message) {
                                frontTime = ((File_ChatGroup_Message) mTempData.get(j - 1)).getLastMsg().getTime().getTime();
                            }
                            // An entry of any other type leaves a time null and aborts the whole
                            // refresh with an exception.
                            if (thisTime == null || frontTime == null) {
                                throw new RuntimeException();
                            }
                            if (thisTime > frontTime) {
                                Object temp = mTempData.get(j);
                                mTempData.set(j, mTempData.get(j - 1));
                                mTempData.set(j - 1, temp);
                            }
                        }
                    }
                    Log.d("IM_Activity_refresh","mTempData = "+mTempData.toString());
                    // The snapshot is copied while still holding the lock, so later refreshes
                    // cannot alter what the handler publishes.
                    mSnapshot = new ArrayList(mTempData);
                }
                process.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context mContext, Message msg) {
                switch (msg.what) {
                    case 255:
                        // Replaces the adapter's contents in one step before notifying it.
                        mData.clear();
                        mData.addAll(mSnapshot);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    default:
                        return false;
                }
            }
        }).start();
    }

    /**
     * Fetches pending OA work and updates the two static rows through handler messages 253, 247
     * and 252.
     */
    private void getOaWaitCount() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            // Parsed items passed from the worker to the handler callback.
            private List<OAWork> mFetched;

            @Override
            public void run(AsyOkHttpThread mObject, OkHttpUtils handler, Handler mHandler) throws Exception {
                // Calls getUnDoWork with the arguments 1 and 99; a null result returns without
                // sending a message, so the rows keep their previous text.
                List<ProcResult> procResults = OANetHelper.getUnDoWork(mObject, handler, 1, 99);
                if (procResults == null) {
                    return;
                }
                // mHandler is given to these checks as well, so the 247 and 252 cases below can
                // come from them rather than from this method.
                if (OANetHelper.checkOaResult(mHandler, procResults)) {
                    Object[] oaWords = OANetHelper.checkRowAndCursor(mHandler, procResults, OAWork.class, true);
                    if (oaWords == null) {
                        return;
                    }
                    // The previous results are replaced only once a new row set has been parsed.
                    // Entries that are not OAWork are skipped.
                    List<OAWork> fetched = new ArrayList<>();
                    for (Object works : oaWords) {
                        if (works instanceof OAWork) {
                            fetched.add((OAWork) works);
                        }
                    }
                    mFetched = fetched;
                    mHandler.sendEmptyMessage(253);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 253 publishes the new list, 247 clears it and shows the empty text, 252 only
                // logs a non-null error, and any other code is left unhandled.
                if (msg.what == 253) {
                    mOAData = mFetched;
                    setOACount();
                } else if (msg.what == 247) {
                    mOAData.clear();
                    setOACount();
                } else if (msg.what == 252) {
                    if (msg.obj != null) {
                        Log.e("WaitActivity", "getDataError:" + msg.obj);
                    }
                } else {
                    return false;
                }

                return true;
            }
        }).start();
    }

    /**
     * Splits mOAData by flow code: WOA_VACATION and WOA_TRAVEL go to row 1, everything else to row
     * 0. A count above 99 shows the over-99 wording, so 150 work items and 3 leave items give the
     * 99+ text on row 0 and 3 on row 1.
     */
    private void setOACount() {
        List<OAWork> temp_work = new ArrayList<>();
        List<OAWork> temp_leave = new ArrayList<>();
        // With no items, both rows show the no-pending text and their time labels are left
        // unchanged.
        if (mOAData.isEmpty()) {
            ((TextView) mStatic_view.get(0).findViewById(cn.belsavan.vpn.R.id.content)).setText("暂无待办工作");
            ((TextView) mStatic_view.get(1).findViewById(cn.belsavan.vpn.R.id.content)).setText("暂无待办工作");
        } else {
            // Items keep the order in which they were fetched, so each group's first item is the
            // one whose bdate is shown below.
            for (OAWork work : mOAData) {
                if (work.getFlow_code().equals("WOA_VACATION") || work.getFlow_code().equals("WOA_TRAVEL")) {
                    temp_leave.add(work);
                } else {
                    temp_work.add(work);
                }
            }
            String workMessage = "";
            if (temp_work.size() > 99) {
                workMessage = "您有超过" + "99+" + "条待办工作,请及时处理";
            } else {
                workMessage = "您有" + String.valueOf(temp_work.size()) + "条待办工作,请及时处理";
            }
            String leaveMessage = "";
            if (temp_leave.size() > 99) {
                leaveMessage = "您有超过" + "99+" + "条待办工作,请及时处理";
            } else {
                leaveMessage = "您有" + String.valueOf(temp_leave.size()) + "条待办工作,请及时处理";
            }

            ((TextView) mStatic_view.get(0).findViewById(cn.belsavan.vpn.R.id.content)).setText(workMessage);
            // A group with no items shows a count of 0 but keeps whatever time label it had
            // before.
            if (!temp_work.isEmpty()) {
                ((TextView) mStatic_view.get(0).findViewById(cn.belsavan.vpn.R.id.time)).setText(DateTime.getShowTime(mActivity, DateTime.parseDate(temp_work.get(0).getBdate())));
            }


            ((TextView) mStatic_view.get(1).findViewById(cn.belsavan.vpn.R.id.content)).setText(leaveMessage);
            // Same rule for the leave/travel row: the time comes from the first leave item's
            // bdate.
            if (!temp_leave.isEmpty()) {
                ((TextView) mStatic_view.get(1).findViewById(cn.belsavan.vpn.R.id.time)).setText(DateTime.getShowTime(mActivity, DateTime.parseDate(temp_leave.get(0).getBdate())));
            }
        }
    }
}
