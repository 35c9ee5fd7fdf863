/*
 * Shows one chat group's name, notice and member grid, and lets the user open the group's files
 * and message search, leave the group, or, when the group's identity value is "1", rename it, edit
 * its notice, add and remove members and dissolve it. The group arrives as a serialized "data"
 * entry in the "params" bundle and is kept in mGroup, which every screen update reads and every
 * network step writes back into. loadGroupInfo also puts this same object into the chat-group
 * lists of StaticData. Each server operation is an AsyncProcess whose run callback calls
 * FileTransNetHelper and posts a message code, and whose handle callback acts on that code: 255 on
 * the success paths, 240 or 247 otherwise. Successful edits reload from the server and set an
 * activity result, while leaving or dissolving also removes the group from local storage,
 * broadcasts the change and closes the screen.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatGroupMemberAdapter;
import cn.belsavan.mobileofficeassistant.database.ChatGroupDBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_Member;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;
import cn.belsavan.mobileofficeassistant.entity.MoaResult;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.view.MaxGridView;

import java.util.HashMap;
import java.util.List;

/**
 * 某个群组详情
 */
public class IM_ChatGroupDetailActivity extends BaseActivity {
    /**
     * Request code for the user picker opened from the set icon; onActivityResult acts only on
     * results that carry this code together with RESULT_OK.
     */
    private final static int REQUEST_CHOOSE_USER = 10000;
    /**
     * The group on screen. The load methods update its fields and member list in place, and
     * loadGroupInfo stores this same reference into StaticData, so later changes made here are
     * also seen through that shared list.
     */
    private File_ChatGroup mGroup;
    // the chat's result: a later change keeps the name that a rename put in it
    private final Intent mResult = new Intent();

    private LinearLayout mLay_group_name;
    private LinearLayout mLay_group_notice;
    private LinearLayout mLay_group_file;
    private LinearLayout mLay_group_record;
    private MaxGridView mGv_group_person;
    private IM_ChatGroupMemberAdapter mAdapter;
    private TextView mTv_group_name;
    private TextView mTv_group_notice;
    /**
     * Its label is chosen by changeViewByData from the identity, and a click opens a confirmation
     * to either dissolve or quit the group.
     */
    private TextView mBtn_delete;
    private ImageView mIv_set;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_imchat_groupdetail;
    }

    @Override
    protected boolean initData() {
        // With no params bundle the method reports failure without calling initDataError;
        // initDataError(true) runs only when the bundle exists but holds no "data" group.
        if (getIntent() == null || getIntent().getBundleExtra("params") == null) {
            return false;
        } else {
            // Every later method assumes mGroup is non-null, and the check below makes sure of
            // that before true is returned.
            mGroup = (File_ChatGroup) getIntent().getBundleExtra("params").getSerializable("data");
            if (mGroup == null) {
                initDataError(true);
                return false;
            }
            return true;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.chat_room_detail_msg));

        mIv_set = findViewById(R.id.set);
        // The title bar's set icon becomes the add-member button; changeViewByData then decides
        // whether it is shown and whether it gets a click listener.
        mIv_set.setImageResource(R.mipmap.tit_add_friend_blue);

        mGv_group_person = findViewById(R.id.rcy_group_person);
        mGv_group_person.setNumColumns(5);
        // The adapter is built on the list returned by getMembers(); loadGroupMember refills that
        // list in place rather than replacing it.
        mAdapter = new IM_ChatGroupMemberAdapter(mGroup.getMembers(), this);
        mGv_group_person.setAdapter(mAdapter);

        mLay_group_name = findViewById(R.id.lay_group_name);
        mLay_group_notice = findViewById(R.id.lay_group_notice);
        mLay_group_file = findViewById(R.id.lay_group_file);
        mLay_group_record = findViewById(R.id.lay_group_record);

        mTv_group_name = findViewById(R.id.tv_group_name);
        mTv_group_notice = findViewById(R.id.tv_group_notice);

        mBtn_delete = findViewById(R.id.btn_delete);

        // Texts are first filled from the group passed in, before any server data arrives.
        // changeViewByData runs only here, so the owner controls follow the identity the group had
        // when the screen opened.
        setData();
        changeViewByData();
    }

    @Override
    public void initListener() {
        // The name, notice and set views are not wired here; changeViewByData attaches them only
        // for identity "1".
        mLay_group_file.setOnClickListener(this);
        mLay_group_record.setOnClickListener(this);
        mBtn_delete.setOnClickListener(this);
        mGv_group_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A click at a position the member list does not have is ignored, for example
                // position 5 when the list holds 5 members.
                if (mGroup.getMembers() != null && mGroup.getMembers().size() > i) {
                    Intent intent = new Intent(IM_ChatGroupDetailActivity.this, Friend_FileDetail_Activity.class);
                    Bundle bundle = new Bundle();
                    File_ChatGroup_Member member = mGroup.getMembers().get(i);
                    // The profile screen takes a File_Friend, so only the member's user id, name,
                    // server id and div id are copied over; the member's identity and div name are
                    // not passed.
                    File_Friend friend = new File_Friend();
                    friend.setFriend_user_id(member.getUid());
                    friend.setFriend_user_name(member.getUname());
                    friend.setFriend_server_id(member.getSid());
                    friend.setFriend_div_id(member.getDid());
                    bundle.putSerializable("data", friend);
                    intent.putExtra("params", bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void getData() {
        // Both first loads run without a progress dialog. Each one calls setData on its own
        // success, so neither depends on the other finishing first.
        loadGroupInfo(false);
        loadGroupMember(false);
    }


    /**
     * Copies the current name and notice into the text views and tells the grid adapter that the
     * member list may have changed. It is called after every successful load.
     */
    private void setData() {
        mTv_group_name.setText(mGroup.getName());
        mTv_group_notice.setText(mGroup.getNotice());
        mAdapter.notifyDataSetChanged();
    }

    private void changeViewByData() {
        // Identity "1" unlocks the owner controls, and "2" hides the set icon and labels the
        // button for quitting. Any other value keeps the layout defaults and registers none of
        // these listeners.
        switch (mGroup.getIdentity()) {
            case "1":
                //群主
                //群设置跳转
                mIv_set.setOnClickListener(this);
                mIv_set.setVisibility(View.VISIBLE);
                //名称和公告可跳转修改
                mLay_group_name.setOnClickListener(this);
                mLay_group_notice.setOnClickListener(this);
                //长按删除用户
                mGv_group_person.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        if (mGroup.getMembers() != null && mGroup.getMembers().size() > i) {
                            final File_ChatGroup_Member member = mGroup.getMembers().get(i);
                            // A member whose own identity is "1" cannot be removed. A toast
                            // explains this and the long press is still consumed.
                            if (member.getIdentity().equals("1")) {
                                Toast.makeText(IM_ChatGroupDetailActivity.this, R.string.chat_group_detail_is_admin, Toast.LENGTH_SHORT).show();
                                return true;
                            } else {
                                new AlertDialog.Builder(IM_ChatGroupDetailActivity.this)
                                        .setTitle(R.string.remind)
                                        .setMessage(R.string.chat_room_detail_deleteMember_hint)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i1) {
                                                // Flag 1 tells changeGroupMember to remove this
                                                // member.
                                                changeGroupMember(member, 1);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .create()
                                        .show();
                            }
                        }
                        // Returning true consumes the long press, so it is not also delivered as
                        // an item click that would open the profile.
                        return true;
                    }
                });

                mBtn_delete.setText(R.string.chat_group_detail_dissolution);
                break;
            case "2":
                //群员隐藏群设置
                mIv_set.setVisibility(View.INVISIBLE);
                mBtn_delete.setText(R.string.chat_group_detail_quit);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set:
                // Reachable only for identity "1", because the set icon gets this listener only
                // there. The picked user comes back in onActivityResult under REQUEST_CHOOSE_USER.
                Intent intent = new Intent(this, Friend_FileChooseActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE_USER);
                break;
            case R.id.lay_group_name:
                strInPutDlg(DialogInputType.Name);
                break;
            case R.id.lay_group_notice:
                strInPutDlg(DialogInputType.Notice);
                break;
            case R.id.lay_group_file:
                Intent i = new Intent(this, IM_ChatGroupFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mGroup);
                i.putExtra("params", bundle);
                startActivity(i);
                break;
            case R.id.lay_group_record:
                Intent recordIntent = new Intent(this, IM_ChatGroupSearchRecordActivity.class);
                Bundle recordBundle = new Bundle();
                recordBundle.putSerializable("data", mGroup);
                recordIntent.putExtra("params", recordBundle);
                startActivity(recordIntent);
                break;
            case R.id.btn_delete:
                // For an identity other than "1" or "2" the message stays empty, and pressing OK
                // in the dialog below does nothing.
                String message = "";
                switch (mGroup.getIdentity()) {
                    case "1":
                        message = getString(R.string.chat_group_detail_dissolution_hint);
                        break;
                    case "2":
                        message = getString(R.string.chat_group_detail_quit_hint);
                        break;
                }

                new AlertDialog.Builder(this)
                        .setTitle(R.string.remind)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The identity is read again when OK is pressed, not when the
                                // dialog was opened.
                                switch (mGroup.getIdentity()) {
                                    case "1":
                                        dissolutionChatGroup();
                                        break;
                                    case "2":
                                        quitChatGroup();
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leads to no action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_USER:
                    // The picker returns its choice under "selected"; a null choice ends here
                    // without any network call.
                    final File_Friend friend = (File_Friend) data.getSerializableExtra("selected");
                    if (friend == null)
                        return;
                    else {
                        AsyncProcess async = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
                            @Override
                            public void run(AsyncProcess p, Context context) {
                                // The picked friend is fetched again from the server before it is
                                // offered. The member built below therefore uses the fetched
                                // server, div, code and name values rather than the picker's copy.
                                File_Friend newFriend = FileTransNetHelper.loadFriendInfo(p, friend);
                                if (newFriend == null) {
                                    p.sendEmptyMessage(240);
                                    return;
                                }
                                Message msg = p.newMsg();
                                msg.what = 255;
                                msg.obj = newFriend;
                                p.sendMessage(msg);
                            }

                            @Override
                            public boolean handle(Context context, Message msg) {
                                switch (msg.what) {
                                    case 247:
                                        Toast.makeText(context, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
                                        return true;
                                    case 255:
                                        if (msg.obj instanceof File_Friend) {
                                            final File_Friend selectedFriend = (File_Friend) msg.obj;
                                            // Turns the fetched friend into a group member. A new
                                            // member always joins with identity "2", the value
                                            // changeViewByData treats as an ordinary member.
                                            final File_ChatGroup_Member member = new File_ChatGroup_Member();
                                            member.setSid(selectedFriend.getFriend_server_id());
                                            member.setDid(selectedFriend.getFriend_div_id());
                                            member.setDname(selectedFriend.getDivName());
                                            member.setUid(selectedFriend.getFriend_user_id());
                                            member.setUcode(selectedFriend.getCode());
                                            member.setUname(selectedFriend.getFriend_user_name());
                                            member.setIdentity("2");
                                            // The prompt is built from the front and back halves
                                            // of a resource string placed around the new member's
                                            // name.
                                            String m = getString(R.string.chat_room_detail_addMember_hint_f) +
                                                    member.getUname() +
                                                    getString(R.string.chat_room_detail_addMember_hint_b);
                                            new AlertDialog.Builder(IM_ChatGroupDetailActivity.this)
                                                    .setTitle(R.string.remind)
                                                    .setMessage(m)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i1) {
                                                            // Flag 0 tells changeGroupMember to add this member.
                                                            // Nothing is sent unless the user confirms here.
                                                            changeGroupMember(member, 0);
                                                        }
                                                    }).setNegativeButton(R.string.cancel, null)
                                                    .create()
                                                    .show();
                                        }
                                        return true;
                                }

                                return false;
                            }
                        });
                        // Unlike the first loads, this fetch shows a blocking progress dialog
                        // while it runs.
                        async.showProgressDlg(R.string.loading_wait, false, false);
                        async.start();
                    }

                    break;
            }
        }
    }

    /**
     * 加载群信息
     */
    private void loadGroupInfo(boolean isFromNet) {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context context) {
                // The reply is read as a table, and only exactly one row counts as success. A null
                // reply or any other row count is posted as 240.
                MoaResult result = FileTransNetHelper.loadGroupInfoById(p, mGroup.getId());
                if (result == null) {
                    p.sendEmptyMessage(240);
                } else {
                    if (result.getRow() == 1) {
                        // Columns 0 to 3 hold name, notice, creation time and identity. They are
                        // written straight into mGroup before 255 is posted, so setData in handle
                        // shows the new values.
                        mGroup.setName(result.getVal(0, 0));
                        mGroup.setNotice(result.getVal(0, 1));
                        mGroup.setCtime(DateTime.parseDate(result.getVal(0, 2)));
                        mGroup.setIdentity(result.getVal(0, 3));
                        // Searches every friend group of type Group for a chat group with the same
                        // id and replaces that entry with mGroup itself. The labeled break stops
                        // at the first match across all groups, and with no match the shared list
                        // stays as it was.
                        loop:
                        for (File_FriendGroup group : StaticData.getFriendList()) {
                            if (group.getType() == File_FriendGroup.FriendGroupType.Group) {
                                for (int i = 0; i < group.getChatGroups().size(); i++) {
                                    if (group.getChatGroups().get(i).getId().equals(mGroup.getId())) {
                                        group.getChatGroups().set(i, mGroup);
                                        break loop;
                                    }
                                }
                            }
                        }
                        p.sendEmptyMessage(255);
                    } else {
                        p.sendEmptyMessage(240);
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    // Both failure codes share one toast.
                    case 240:
                    case 247:
                        Toast.makeText(context, R.string.chat_group_detail_info_failed, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        setData();
                        return true;
                }
                return false;
            }
        });
        // isFromNet only decides whether a progress dialog is shown: false on the first load from
        // getData, true after a confirmed edit.
        if (isFromNet)
            asyncProcess.showProgressDlg(R.string.loading_wait, false, false);
        asyncProcess.start();
    }

    /**
     * 加载群成员
     */
    private void loadGroupMember(boolean isFromNet) {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context context) {
                List<File_ChatGroup_Member> members = FileTransNetHelper.loadGroupMember(p, mGroup.getId());
                if (members == null) {
                    p.sendEmptyMessage(240);
                } else {
                    // Refreshes the matching chat group in StaticData. When that entry is mGroup
                    // itself, as it is after loadGroupInfo has replaced it, it is skipped because
                    // handle refills mGroup's members.
                    loop:
                    for (File_FriendGroup group : StaticData.getFriendList()) {
                        if (group.getType() == File_FriendGroup.FriendGroupType.Group) {
                            for (int i = 0; i < group.getChatGroups().size(); i++) {
                                if (group.getChatGroups().get(i).getId().equals(mGroup.getId())) {
                                    if (group.getChatGroups().get(i) != mGroup) {
                                        // The entry's existing list object is cleared and filled,
                                        // not swapped for the fetched list.
                                        group.getChatGroups().get(i).getMembers().clear();
                                        group.getChatGroups().get(i).getMembers().addAll(members);
                                    }
                                    break loop;
                                }
                            }
                        }
                    }

                    Message message = p.newMsg();
                    message.what = 255;
                    // The fetched list travels to handle in the message, so the change to mGroup
                    // happens in handle.
                    message.obj = members;
                    p.sendMessage(message);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 240:
                    case 247:
                        Toast.makeText(context, R.string.chat_group_detail_info_failed, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        if (msg.obj != null) {
                            List<File_ChatGroup_Member> members = (List<File_ChatGroup_Member>) msg.obj;
                            // Refills the list returned by getMembers() in place; setData then
                            // notifies the adapter that initViews built on getMembers().
                            mGroup.getMembers().clear();
                            mGroup.getMembers().addAll(members);
                            setData();
                        }
                        return true;
                }
                return false;
            }
        });
        if (isFromNet)
            asyncProcess.showProgressDlg(R.string.loading_wait, false, false);
        asyncProcess.start();
    }

    /**
     * 弹出群名称和群公告输入框
     *
     * @param type Name群名称，Notice群公告
     */
    private void strInPutDlg(final DialogInputType type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(IM_ChatGroupDetailActivity.this).inflate(R.layout.dialog_input, null);
        final EditText et_remark = view.findViewById(R.id.et_remark);
        // This default title is always replaced, because the switch below covers both input types.
        String title = getString(R.string.please_input);
        switch (type) {
            case Name:
                // The input starts with the current value, so the user edits rather than retypes
                // it.
                et_remark.setText(mGroup.getName());
                title = getString(R.string.chat_group_detail_changeGroupName);
                break;
            case Notice:
                et_remark.setText(mGroup.getNotice());
                title = getString(R.string.chat_group_detail_changeGroupNotice);
                break;
        }

        builder.setView(view)
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Input is trimmed, so blank input such as "  " becomes empty. The dialog
                        // then simply closes without a server call.
                        String value = et_remark.getText().toString().trim();
                        if (value.isEmpty())
                            return;
                        // Name maps to flag 0 and Notice to flag 1 in changeGroup.
                        switch (type) {
                            case Name:
                                changeGroup(value, 0);
                                break;
                            case Notice:
                                changeGroup(value, 1);
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * 修改群信息
     *
     * @param value 值
     * @param flag  0是群名称，1是群公告
     */
    private void changeGroup(final String value, final int flag) {
        // Any flag other than 0 or 1 returns before any network work starts.
        if (flag != 0 && flag != 1)
            return;
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context context) {
                HashMap<String, String> stringStringHashMap = FileTransNetHelper.changeGroupInfo(p, mGroup, value, flag);
                if (stringStringHashMap == null) {
                    // A null map from the helper is posted as 247 rather than 240.
                    p.sendEmptyMessage(247);
                } else {
                    // "0" under "result" means success. Any other value is shown as an error code;
                    // for example "5" gives the deal_error text followed by 错误代码:5.
                    if (stringStringHashMap.get("result").equals("0")) {
                        p.sendEmptyMessage(255);
                    } else {
                        Message msg = p.newMsg();
                        msg.what = 240;
                        msg.obj = stringStringHashMap.get("result");
                        p.sendMessage(msg);
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 240:
                        String s = getString(R.string.deal_error);
                        if (msg.obj != null)
                            s += "错误代码:" + (String) msg.obj;
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        // Reloads with a progress dialog so the texts show what the server now
                        // holds, not only the value that was typed.
                        loadGroupInfo(true);
                        // Writes into the shared mResult rather than a fresh Intent. Flag 2 marks
                        // an edit, and only a rename adds "name".
                        Intent intent = mResult;
                        intent.putExtra("flag", 2);
                        if (flag == 0)
                            intent.putExtra("name", value);
                        // setResult only records the result; the activity stays open until the
                        // user leaves it.
                        setResult(RESULT_OK, intent);
                        return true;
                }
                return false;
            }
        });
        asyncProcess.showProgressDlg(R.string.progess_processing, false, false);
        asyncProcess.start();
    }


    /**
     * 修改群成员
     *
     * @param member 成员
     * @param flag   0为增加，1为删除
     */
    private void changeGroupMember(final File_ChatGroup_Member member, final int flag) {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context context) {
                // Sends the add or remove for this member. The server's "result" is read the same
                // way as in changeGroup: "0" means success, and anything else is shown as an error
                // code.
                HashMap<String, String> stringStringHashMap = FileTransNetHelper.changeGroupMember(p, mGroup, member, flag);
                if (stringStringHashMap == null) {
                    p.sendEmptyMessage(247);
                } else {
                    if (stringStringHashMap.get("result").equals("0")) {
                        p.sendEmptyMessage(255);
                    } else {
                        Message msg = p.newMsg();
                        msg.what = 240;
                        msg.obj = stringStringHashMap.get("result");
                        p.sendMessage(msg);
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 240:
                        String s = getString(R.string.deal_error);
                        if (msg.obj != null)
                            s += "错误代码:" + (String) msg.obj;
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        // Reload members from the server after a confirmed add or remove. The
                        // result carries the extras of an earlier change of name or notice.
                        loadGroupMember(true);
                        // No extras are added here, so when there was no earlier rename or notice
                        // edit the result carries no extras.
                        Intent intent = mResult;
                        setResult(RESULT_OK, intent);
                        return true;
                }
                return false;
            }
        });
        asyncProcess.showProgressDlg(R.string.progess_processing, false, false);
        asyncProcess.start();
    }

    /**
     * Leaves the group on the server. The local record is removed only after the server answers
     * "0", and handle then notifies other parts of the app and closes the screen.
     */
    private void quitChatGroup() {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context context) {
                HashMap<String, String> stringStringHashMap = FileTransNetHelper.quitGroup(p, mGroup.getId());
                if (stringStringHashMap == null) {
                    p.sendEmptyMessage(247);
                } else {
                    if (stringStringHashMap.get("result").equals("0")) {
                        // Local removal happens in run, before 255 is posted, so the group is
                        // already gone from local storage when the broadcast goes out.
                        ChatGroupDBUtils chatGroupDBUtils = new ChatGroupDBUtils();
                        chatGroupDBUtils.quitGroupChat(mGroup.getId());
                        p.sendEmptyMessage(255);
                    } else {
                        Message msg = p.newMsg();
                        msg.what = 240;
                        msg.obj = stringStringHashMap.get("result");
                        p.sendMessage(msg);
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 240:
                        String s = getString(R.string.deal_error);
                        if (msg.obj != null)
                            s += "错误代码:" + (String) msg.obj;
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        // A fresh Intent is used instead of mResult, so extras from an earlier
                        // rename are not returned. Flag 1 marks that the group with this id is
                        // gone, and the same intent serves as both the activity result and the
                        // broadcast.
                        Intent intent = new Intent();
                        intent.setAction("cn.belsavan.MSG_CHATGROUPCHANGE");
                        intent.putExtra("group_id", mGroup.getId());
                        intent.putExtra("flag", 1);
                        setResult(RESULT_OK, intent);
                        MoaApplication.SendBroadcastByIntent(intent);
                        // setResult is called first so the result is delivered when finish closes
                        // the screen.
                        finish();

                        return true;
                }
                return false;
            }
        });
        asyncProcess.showProgressDlg(R.string.processing_wait, false, false);
        asyncProcess.start();
    }

    /**
     * Follows the same flow as quitChatGroup but calls dissolutionGroup. On success it uses the
     * same quitGroupChat call and sends an identical flag 1 broadcast, so receivers cannot tell
     * dissolving from quitting.
     */
    private void dissolutionChatGroup() {
        AsyncProcess asyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context context) {
                HashMap<String, String> stringStringHashMap = FileTransNetHelper.dissolutionGroup(p, mGroup.getId());
                if (stringStringHashMap == null) {
                    p.sendEmptyMessage(247);
                } else {
                    if (stringStringHashMap.get("result").equals("0")) {
                        ChatGroupDBUtils chatGroupDBUtils = new ChatGroupDBUtils();
                        chatGroupDBUtils.quitGroupChat(mGroup.getId());
                        p.sendEmptyMessage(255);
                    } else {
                        Message msg = p.newMsg();
                        msg.what = 240;
                        msg.obj = stringStringHashMap.get("result");
                        p.sendMessage(msg);
                    }
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 240:
                        String s = getString(R.string.deal_error);
                        if (msg.obj != null)
                            s += "错误代码:" + (String) msg.obj;
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                        return true;
                    case 255:
                        Intent intent = new Intent();
                        intent.setAction("cn.belsavan.MSG_CHATGROUPCHANGE");
                        intent.putExtra("group_id", mGroup.getId());
                        intent.putExtra("flag", 1);
                        setResult(RESULT_OK, intent);
                        MoaApplication.SendBroadcastByIntent(intent);
                        finish();

                        return true;
                }
                return false;
            }
        });
        asyncProcess.showProgressDlg(R.string.processing_wait, false, false);
        asyncProcess.start();
    }

    /**
     * Selects which field strInPutDlg edits: Name maps to changeGroup flag 0, Notice to flag 1.
     */
    private enum DialogInputType {
        Name,
        Notice
    }
}
