/*
 * Shows the user's file-transfer friends, and in Contacts mode also chat groups, in an expandable
 * list with pull-to-refresh. The hosting activity's class name decides whether a tapped friend is
 * returned to the caller or opens a detail screen. onCreateView builds the list, picks the mode,
 * wires the listeners, then fills the data from the StaticData cache or through loadData. Each
 * network action runs in an AsyncProcess: run makes the request and posts a message code, and
 * handle updates the list, the header hint or a toast. Long-press menus lead through input or
 * group-choice dialogs to ctrlGroup or ctrlFriend, and a success there reloads the list through
 * loadData.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.adapter.FileFriend_EListAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeEnUsr;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Friend_File_Activity extends BaseFragment {

    private ExpandableListView mContactsLV;//列表View
    /**
     * Every update clears and refills this same list and then notifies the adapter, which was
     * built with this list in initView.
     */
    private ArrayList<File_FriendGroup> mFriendList;//结果列表绑定的List,用于列表更新；
    /**
     * handle keeps here the list that run built, and copies it into mFriendList.
     */
    private ArrayList<File_FriendGroup> mTempFriendList = new ArrayList<>();//临时结果List，用于多线程取回结果后给mFriendList赋值
    private FileFriend_EListAdapter mContactsListAdapter;//联系人列表适配器

    //下啦刷新相关
    private SuperSwipeRefreshLayout MyFriendSwipeLayout;
    /**
     * Draws the pull-to-refresh header: drag progress, the loading spinner and the success or
     * failure hint that loadData sets.
     */
    private SuperSwipeLayoutDraw mLayoutDraw;


    private PageType mPageType;//页面类型

    private static final int REQUEST_CHOOSEFRIEND = 1;//选择好友返回码
    private static final int REQUEST_DETAIL = 2;//响应点击返回码

    /**
     * initFlag must run before lvListener, because lvListener switches on mPageType, and a switch
     * on a null enum throws a NullPointerException. If the mode cannot be found, the view is
     * returned with only the error state: no listeners, no data and no receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.activity_friend_oa, container, false);
        initView(mMainView);
        if (!initFlag()) {
            initDataError(true);
            return mMainView;
        }
        lvListener();
        changeDataByType();
        // The receiver is registered only on the successful path; onDestroy releases it.
        MoaApplication.SetReceiver(getActivity(), mReceiver);
        return mMainView;
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreateView before the fragment is torn down.
        MoaApplication.ReleaseReceiver(getActivity(),mReceiver);
        super.onDestroy();
    }

    /**
     * Picks FriendChoose when the host activity's local class name contains
     * "Friend_FileChooseActivity", and Contacts for any other host. Returns false only when an
     * exception is thrown, for example when getActivity() is null.
     */
    private boolean initFlag() {
        try {
            if (getActivity().getLocalClassName().contains("Friend_FileChooseActivity"))
                mPageType = PageType.FriendChoose;
            else mPageType = PageType.Contacts;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Binds the adapter to a new, empty mFriendList before any data exists, so the list starts
     * blank until changeDataByType or loadData fills it.
     */
    private void initView(View dv) {
        mContactsLV = (ExpandableListView) dv.findViewById(R.id.contacts_list);
        mFriendList = new ArrayList<>();
        mContactsListAdapter = new FileFriend_EListAdapter(mFriendList, getActivity());
        mContactsLV.setAdapter(mContactsListAdapter);

        MyFriendSwipeLayout = (SuperSwipeRefreshLayout) dv.findViewById(R.id.rl_refresh);
        mLayoutDraw = new SuperSwipeLayoutDraw(getActivity(), MyFriendSwipeLayout);
        MyFriendSwipeLayout.setHeaderView(mLayoutDraw.createHeaderView());

    }

    private void lvListener() {
        // onRefresh shows the header spinner and starts a full reload; onPullDistance passes the
        // drag distance to the header drawing.
        MyFriendSwipeLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                loadData();
            }

            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);

            }
        });
        switch (mPageType) {
            case FriendChoose: {
                // In FriendChoose mode, tapping a child returns it under the "selected" extra with
                // RESULT_OK and closes the host activity.
                mContactsLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        Intent data = new Intent();
                        data.putExtra("selected", (Serializable) mFriendList.get(groupPosition).getChild().get(childPosition));
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                        return true;
                    }
                });
                break;
            }
            case Contacts: {
                // Friend groups open the friend detail screen for the child, and Group-type
                // entries open the chat group screen using getChatGroups. Both use REQUEST_DETAIL,
                // so coming back with RESULT_OK reloads the list. An out-of-range index still
                // returns true (consumed); only an unknown type returns false.
                mContactsLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if (mFriendList.size() <= groupPosition){
                            return true;
                        }
                        switch (mFriendList.get(groupPosition).getType()) {
                            case Friend:
                                if (mFriendList.get(groupPosition).getChild().size() > childPosition) {
                                    Intent intent = new Intent(getActivity(), Friend_FileDetail_Activity.class);
                                    Bundle bd = new Bundle();
                                    bd.putSerializable("data", (Serializable) mFriendList.get(groupPosition).getChild().get(childPosition));
                                    intent.putExtra("params", bd);
                                    startActivityForResult(intent, REQUEST_DETAIL);
                                }
                                return true;
                            case Group:
                                if (mFriendList.get(groupPosition).getChatGroups().size() > childPosition) {
                                    Intent intent = new Intent(getActivity(), IM_ChatGroupActivity.class);
                                    Bundle bd = new Bundle();
                                    bd.putSerializable("data", (Serializable) mFriendList.get(groupPosition).getChatGroups().get(childPosition));
                                    intent.putExtra("params", bd);
                                    startActivityForResult(intent, REQUEST_DETAIL);
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                // Group and child positions come from tags on the row view, not from the position
                // argument. A child of -1 marks a group header. Only Friend-type groups get a
                // menu, and the event is always consumed.
                mContactsLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        int group = (Integer) view.getTag(R.string.group);
                        int child = (Integer) view.getTag(R.string.child);
                        if (mFriendList.size() > group)
                            switch (mFriendList.get(group).getType()) {
                                case Friend:
                                    if (child == -1) {//分组操作

                                        File_FriendGroup friendGroup = mFriendList.get(group);
                                        // Rename and delete are offered only when the group id is
                                        // neither "0" nor "-1". For example, a group with id "0"
                                        // gets just the create option.
                                        boolean authorize = (!friendGroup.getFriend_group_id().equals("0") && !friendGroup.getFriend_group_id().equals("-1"));
                                        groupLongDialog(view, mFriendList.get(group), authorize);
                                    } else childLongDialog(view, (File_Friend) mFriendList.get(group).getChild().get(child));
                                    break;
                                default:
                                    break;

                            }

                        return true;
                    }
                });
                break;
            }
        }
    }

    /**
     * 根据Page类型修改不同的数据加载方式
     */
    private void changeDataByType() {
        //如果本地好友分组无数据则启动网络请求
        if (StaticData.getFriendList().isEmpty()) {
            loadData();
        } else {
            // FriendChoose always goes to the network, even when the cache has data, because its
            // results are never written to StaticData.
            if (mPageType == PageType.FriendChoose) loadData();
            else {
                mFriendList.clear();
                mFriendList.addAll(StaticData.getFriendList());
                mContactsListAdapter.notifyDataSetInvalidated();
                // The cache was checked as non-empty above, so group 0 exists to expand.
                mContactsLV.expandGroup(0);
            }
        }
    }


    /**
     * Reloads on a chat group change only in Contacts mode, since only that mode lists chat
     * groups. Intents with other actions are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {

                switch (intent.getAction()) {
                    case "cn.belsavan.MSG_CHATGROUPCHANGE": {
                        if (mPageType==PageType.Contacts){
                            loadData();

                        }
                        break;
                    }
                }

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case REQUEST_CHOOSEFRIEND: {
                    // The chosen user tree entry is turned into a File_Friend, with numeric ids
                    // stored as strings. Adding then runs in steps: groupChooseDlg sets the group
                    // id, strInPutDlg asks for a remark, and ctrlFriend sends CreateFriend.
                    FtpUserTreeEnUsr file_firend = (FtpUserTreeEnUsr) data.getSerializableExtra("selected");
                    File_Friend freind = new File_Friend();
                    freind.setFriend_server_id(String.valueOf(file_firend.getSid()));
                    freind.setFriend_div_id(file_firend.getDiv());
                    freind.setType(String.valueOf(file_firend.getUserType()));
                    freind.setFriend_user_id(String.valueOf(file_firend.getId()));
                    freind.setFriend_user_name(file_firend.getName());
                    freind.setCode(file_firend.getCode());
                    groupChooseDlg(freind, FileTransNetHelper.FriendActionCode.CreateFriend);

                    break;
                }
                case REQUEST_DETAIL: {
                    // The detail screen reported a change, so the whole list is fetched again.
                    loadData();

                    break;
                }
            }

    }

    /**
     * run fills only its own list, and handle alone rewrites mFriendList, the list the adapter
     * is bound to. Contacts mode also stores the result in StaticData; FriendChoose mode never
     * does, so choosing a friend leaves the cached contacts list as it was.
     */
    private void loadData() {
        AsyncProcess lp = new AsyncProcess(getActivity(), new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                /**
                 * 线程序列0：获取文件好友分组列表
                 */
                List<File_FriendGroup> temp = FileTransNetHelper.loadFriendList(asyncProcess, context);
                // With no friend groups there is nothing to show; code 240 makes handle show the
                // retry hint and keep the current list.
                if (temp == null) {
                    asyncProcess.sendEmptyMessage(240);
                    return;
                }
                // A new list is built here so the groups can be appended to it without touching
                // the list the helper returned.
                final ArrayList<File_FriendGroup> result = new ArrayList<>(temp);

                // FriendChoose hands its list to handle in msg.obj and stops before any caching or
                // group loading.
                if (mPageType == PageType.FriendChoose) {
                    Message msg = asyncProcess.newMsg();
                    msg.what = 255;
                    msg.obj = result;
                    asyncProcess.sendMessage(msg);
                    return;
                } else {

                    /**
                     * 线程序列1：判断是否存在IM群组功能组件
                     */
                    if (!FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithGroup)) {
                        // Without the group feature, only friend groups are cached and shown.
                        StaticData.setFriendList(result);
                        asyncProcess.sendEmptyMessage(255);
                        return;
                    }
                    /**
                     * 线程序列2：获取文件群组分组列表
                     */
                    List<File_FriendGroup> group_temp = FileTransNetHelper.loadGroupList(asyncProcess, context);
                    // Chat group entries are appended after all friend groups, so friend groups
                    // always come first in the list.
                    if (group_temp != null) {
                        result.addAll(group_temp);
                        StaticData.setFriendList(result);
                        asyncProcess.sendEmptyMessage(255);
                        return;
                    } else {
                        // A failed group request posts no message: the list, the cache and the
                        // header hint all stay as they were.
                        return;
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    // Both codes only set the retry hint; mFriendList keeps what it showed before.
                    case 240:
                    case 247: {
                        mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        return true;
                    }
                    // Contacts mode reads back from StaticData, which run just set; FriendChoose
                    // mode uses the list run passed in the message.
                    case 255: {
                        mFriendList.clear();
                        switch (mPageType) {
                            case FriendChoose: {
                                mTempFriendList = (ArrayList<File_FriendGroup>) msg.obj;
                                mFriendList.addAll(mTempFriendList);
                                break;
                            }
                            case Contacts: {
                                mFriendList.addAll(StaticData.getFriendList());
                                break;
                            }
                        }
                        // The adapter is notified only after the list has been cleared and
                        // refilled in full.
                        mContactsListAdapter.notifyDataSetInvalidated();
                        mLayoutDraw.setHint(R.string.load_data_success);
                        return true;
                    }

                    default: {

                        // Any other code is left unhandled here by returning false.
                        return false;
                    }

                }
            }
        });

        lp.start();
    }


    /**
     * The menu order is fixed as create, rename, delete, and the chosen position indexes into it.
     * When authorize is false only create is listed, so only position 0 can come back.
     */
    private void groupLongDialog(View view, final File_FriendGroup friendGroup, boolean authorize) {
        List<PopWindowUtils.PopChooseEntity> ol = new ArrayList<>();
        final PopWindowUtils.PopChooseEntity create_group = new PopWindowUtils().new PopChooseEntity(null, getString(R.string.create_group));
        final PopWindowUtils.PopChooseEntity rename_group = new PopWindowUtils().new PopChooseEntity(null, getString(R.string.rename_group));
        final PopWindowUtils.PopChooseEntity delete_group = new PopWindowUtils().new PopChooseEntity(null, getString(R.string.delete_group));
        ol.add(create_group);
        if (authorize){
            ol.add(rename_group);
            ol.add(delete_group);
        }

        // Keeps the long-pressed row highlighted while the popup is open.
        view.setSelected(true);
        PopWindowUtils.showListPopup(view, getActivity(), ol, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                switch (position) {
                    case 0: {//创建组
                        strInPutDlg(friendGroup, FileTransNetHelper.FriendActionCode.mCreateGroup);
                        break;
                    }
                    case 1: {//重命名组
                        strInPutDlg(friendGroup, FileTransNetHelper.FriendActionCode.mRenameGroup);
                        break;
                    }
                    case 2: {//删除组
                        ctrlGroup(friendGroup, FileTransNetHelper.FriendActionCode.mDeleteGroup, null);
                        break;
                    }
                }

            }
        });
    }

    /**
     * The three options are fixed. Remark opens an input dialog, delete calls ctrlFriend at once
     * with a null parameter, and move opens the group chooser.
     */
    private void childLongDialog(View view, final File_Friend freind) {
        List<PopWindowUtils.PopChooseEntity> ol = new ArrayList<>();
        final PopWindowUtils.PopChooseEntity change_nick_name = new PopWindowUtils().new PopChooseEntity(null, getString(R.string.change_remark));
        final PopWindowUtils.PopChooseEntity delete_friend = new PopWindowUtils().new PopChooseEntity(null, getString(R.string.delete_friend));
        final PopWindowUtils.PopChooseEntity move_friend = new PopWindowUtils().new PopChooseEntity(null, getString(R.string.move_friend));
        ol.add(change_nick_name);
        ol.add(delete_friend);
        ol.add(move_friend);
        view.setSelected(true);
        PopWindowUtils.showListPopup(view, getActivity(), ol, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                switch (position) {
                    case 0: {
                        strInPutDlg(freind, FileTransNetHelper.FriendActionCode.mRemarkFriend);
                        break;
                    }
                    case 1: {
                        ctrlFriend(freind, FileTransNetHelper.FriendActionCode.DeleteFriend, null);
                        break;
                    }
                    case 2: {//移动好友
                        groupChooseDlg(freind, FileTransNetHelper.FriendActionCode.mMoveFriend);
                        break;
                    }
                }

            }
        });
    }

    /**
     * The button listeners are set on the buttons after show(), because getButton returns null
     * before that. Setting them this way also stops the dialog from closing by itself, so it stays
     * open after an invalid entry. The prompt asks for a remark for CreateFriend and
     * mRemarkFriend, and gives a generic prompt otherwise.
     */
    private void strInPutDlg(final Object data, final FileTransNetHelper.FriendActionCode action) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View v = factory.inflate(R.layout.dialog_input, null);
        final EditText et_remark = (EditText) v.findViewById(R.id.et_remark);
        dlg.setView(v).setMessage(action == FileTransNetHelper.FriendActionCode.CreateFriend || action == FileTransNetHelper.FriendActionCode.mRemarkFriend ? R.string.please_input_remark : R.string.please_input);
        final AlertDialog dialog = dlg.setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = et_remark.getText().toString();
                    // Only CreateFriend accepts an empty text, adding the friend with no remark.
                    // Any other action shows a toast and leaves the dialog open.
                    if (content.isEmpty()) {
                        if (action == FileTransNetHelper.FriendActionCode.CreateFriend) {
                            if (data instanceof File_Friend)
                                ctrlFriend((File_Friend) data, action, content);
                            dialog.dismiss();
                        } else
                            Toast.makeText(getActivity(), R.string.content_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        // The action target is chosen by the runtime type of data: groups go to
                        // ctrlGroup and friends to ctrlFriend.
                        if (data instanceof File_FriendGroup) {
                            ctrlGroup((File_FriendGroup) data, action, content);
                        }
                        if (data instanceof File_Friend) {
                            ctrlFriend((File_Friend) data, action, content);
                        }

                        dialog.dismiss();
                    }
                }
            });
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling the remark step of CreateFriend still adds the friend, with an
                    // empty remark; for other actions it only closes the dialog.
                    if (action == FileTransNetHelper.FriendActionCode.CreateFriend) {
                        if (data instanceof File_Friend)
                            ctrlFriend((File_Friend) data, FileTransNetHelper.FriendActionCode.CreateFriend, "");
                    }
                    dialog.dismiss();
                }
            });
    }

    /**
     * Works on a copy of mFriendList with Group-type entries removed, so only friend groups are
     * offered and which indexes the filtered copy. For example, [FriendA, ChatG, FriendB] lists
     * FriendA and FriendB, and which 1 picks FriendB.
     */
    private void groupChooseDlg(final File_Friend freind, final FileTransNetHelper.FriendActionCode action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final List<File_FriendGroup> friendGroupList = new ArrayList<>(mFriendList);
        for (Iterator<File_FriendGroup> it = friendGroupList.iterator(); it.hasNext(); ) {
            if (it.next().getType() == File_FriendGroup.FriendGroupType.Group) it.remove();
        }

        String[] links = new String[friendGroupList.size()];
        for (int n = 0; n < friendGroupList.size(); n++)
            links[n] = friendGroupList.get(n).getFriend_group_name();


        builder.setTitle(R.string.choose_group).setItems(links, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // CreateFriend stores the chosen group id and moves on to the remark dialog.
                // mMoveFriend sends the target group id as the parameter right away.
                switch (action) {
                    case CreateFriend: {
                        freind.setFriend_group_id(friendGroupList.get(which).getFriend_group_id());

                        strInPutDlg(freind, FileTransNetHelper.FriendActionCode.CreateFriend);
                        break;
                    }
                    case mMoveFriend: {

                        ctrlFriend(freind, FileTransNetHelper.FriendActionCode.mMoveFriend, friendGroupList.get(which).getFriend_group_id());
                    }
                }
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Runs one group action (create, rename or delete) with param as the new name, or null for
     * delete.
     */
    private void ctrlGroup(final File_FriendGroup friendGroup, final FileTransNetHelper.FriendActionCode actionCode, final String param) {
        //分组操作线程
        AsyncProcess lp = new AsyncProcess(getActivity(), new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {

                HashMap<String, String> data = FileTransNetHelper.ctrlFriendGroup(asyncProcess, actionCode, friendGroup, param);
                // A missing response and a non-"0" result both post 240, so they give the same
                // error toast.
                if (data == null) {
                    asyncProcess.sendEmptyMessage(240);
                    return;
                }
                if (data.get("result").equals("0"))
                    asyncProcess.sendEmptyMessage(255);//操作成功
                else {
                    asyncProcess.sendEmptyMessage(240);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255: {
                        // A successful group change reloads the whole list rather than editing it
                        // in place.
                        loadData();
                        return true;
                    }
                    case 240:
                    case 241: {
                        Toast.makeText(context, R.string.deal_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    default:
                        return false;
                }

            }
        });
        lp.start();

    }

    /**
     * Runs one friend action. param carries the remark, the target group id or null, depending on
     * actionCode.
     */
    private void ctrlFriend(final File_Friend freind, final FileTransNetHelper.FriendActionCode actionCode, final String param) {
        //好友操作线程
        AsyncProcess lp = new AsyncProcess(getActivity(), new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                HashMap<String, String> data = FileTransNetHelper.ctrlFriend(asyncProcess, actionCode, freind, param);
                if (data == null) {
                    asyncProcess.sendEmptyMessage(240);
                    return;
                }
                // "0" means success. "1" and "2" are told apart only for CreateFriend, and are
                // posted as 240 with 1 or 2 in msg.obj. Any other result throws a RuntimeException
                // with the response's "message" entry.
                if (data.get("result").equals("0"))
                    asyncProcess.sendEmptyMessage(255);//操作成功
                else if (data.get("result").equals("1") && actionCode == FileTransNetHelper.FriendActionCode.CreateFriend) {//重复添加
                    Message msg = asyncProcess.newMsg();
                    msg.what = 240;
                    msg.obj = 1;
                    asyncProcess.sendMessage(msg);
                } else if (data.get("result").equals("2") && actionCode == FileTransNetHelper.FriendActionCode.CreateFriend) {//自己添加自己
                    Message msg = asyncProcess.newMsg();
                    msg.what = 240;
                    msg.obj = 2;
                    asyncProcess.sendMessage(msg);
                } else throw new RuntimeException(data.get("message"));
            }

            @Override
            public boolean handle(Context context, Message msg) {
                if (msg.what == 255) {
                    loadData();
                    return true;
                } else if (msg.what == 240) {
                    // A 240 with an empty msg.obj, as posted for a null response, shows no toast.
                    // 1 shows the already-added message, and 2 shows the cannot-add-yourself
                    // message.
                    if (msg.obj != null) {
                        if ((Integer) msg.obj == 1)//错误码1则是重复添加
                            Toast.makeText(context, R.string.friend_hasadd, Toast.LENGTH_SHORT).show();
                        else if ((Integer) msg.obj == 2)//错误码2则是自己添加自己
                            Toast.makeText(context, R.string.addself_failed, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        lp.start();

    }

    //页面类型,联系人和通讯录选择
    private enum PageType {
        /**
         * Contacts lets the user browse and edit; FriendChoose returns one tapped friend to the
         * calling activity.
         */
        Contacts, FriendChoose
    }

    /**
     * The result comes back to onActivityResult as REQUEST_CHOOSEFRIEND. Nothing happens while the
     * fragment is detached.
     */
    public void gotoAddFriend() {//加入添加好友按钮被点击是跳转到选择好友页面
        if (getActivity() != null)
            startActivityForResult(new Intent(getActivity(), FtpUserTreeActivity.class), REQUEST_CHOOSEFRIEND);
    }

    /**
     * The name is checked after trimming but passed on untrimmed, so " team " is sent with its
     * spaces. An empty or blank name just closes the dialog, because the builder's listener
     * dismisses it.
     */
    public void addGroupInput() {
        if (getActivity() != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View v = factory.inflate(R.layout.dialog_input, null);
            final EditText et_remark = (EditText) v.findViewById(R.id.et_remark);
            dlg.setView(v).setMessage(R.string.chat_group_add_group).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (et_remark.getText().toString().trim().isEmpty())
                        return;
                    createGroup(et_remark.getText().toString());
                }
            }).setNegativeButton(R.string.cancel, null).create().show();

        }
    }

    /**
     * Shows a progress dialog while the create request runs, then reloads the list on success.
     */
    private void createGroup(final String groupName) {
        AsyncProcess lp = new AsyncProcess(getActivity(), new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                HashMap<String, String> mess = FileTransNetHelper.createGroup(asyncProcess, groupName);
                if (mess == null) {
                    // Code 247 matches no case in this handle, so it falls to default and returns
                    // false.
                    asyncProcess.sendEmptyMessage(247);
                    return;
                }

                if (mess.get("result").equals("0")) {
                    asyncProcess.sendEmptyMessage(255);//创建成功
                } else {
                    Message msg = asyncProcess.newMsg();
                    msg.what = 240;
                    // The server's result code goes into msg.obj and is added to the toast. For
                    // example, result "3" shows the error text followed by 错误代码:3.
                    msg.obj = mess.get("result");
                    asyncProcess.sendMessage(msg);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255: {
                        loadData();
                        return true;
                    }
                    case 240: {
                        String str = getString(R.string.deal_error);
                        if (msg.obj != null)
                            str += "错误代码:" + msg.obj;
                        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    default:
                        return false;
                }

            }
        });
        // The progress dialog is set up before start so it shows for the whole request.
        lp.showProgressDlg(R.string.loading_wait, false, false);
        lp.start();
    }
}
