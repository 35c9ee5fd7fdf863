/*
 * Builds the contacts screen: a title bar with one action button, an optional two-tab strip and a
 * ViewPager whose pages are picked from FlagHelper settings among a file-chat list, an IM chat
 * list and an OA contacts list. onCreateView must run init, then pagerWork, then refreshVp,
 * because pager setup writes to the tab views and the page list can only be filled once the page
 * fragments exist. Every page change, from a swipe or a tab tap, goes through vpListener, which
 * recolours the tabs and rebinds the shared title button to add-friend, a popup menu, new-group
 * selection or search. The OA search uses an EditText placed in the title bar, whose text is
 * forwarded to the OA page. Users picked for a new group come back through onActivityResult, a
 * group name is asked for, and the group is posted to the IM server on a background thread with
 * the outcome passed back as a handler message.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileofficeassistant.Friend_File_Activity;
import cn.belsavan.server_im.entity.IM_User;
import cn.belsavan.server_im.entity.result.ResultBase;
import cn.belsavan.server_im.ui.IM_ListActivity;
import cn.belsavan.server_im.ui.IM_UserChooseActivity;
import cn.belsavan.server_im.utils.IMUrlAddress;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

/**
 * 联系人页面
 */
public class FriendContactsActivity extends BaseFragment implements View.OnClickListener {

    private TextView mTitle_text, mWaitTV, mRemindTV;
    private LinearLayout mTab_layout;
    private ViewPager mPager;
    private TextView mWaitLine;
    private TextView mRemindLine;
    private ImageView mImg_set;
    private EditText mEt_search;

    /**
     * The page fragments are created once in pagerWork and reused whenever refreshVp rebuilds the
     * page list, so the search field and title button can call into them even when they are not
     * shown as pages.
     */
    private Friend_File_Activity friend_file;
    private Friend_OA_Activity friend_oa;
    private IM_ListActivity im_list;


    // 存放Fragment的数组
    private List<Fragment> mFragmentList;
    /**
     * mFragmentList is handed to the adapter in pagerWork; refreshVp edits that list and then
     * calls notifyDataSetChanged so the pager rereads it.
     */
    private ContactsFragmentPagerAdapter mFragmentAdapter;

    /**
     * Last tab index passed to vpListener, stored before the single-OA-page remap, so refreshVp
     * can reselect it; it starts at 0.
     */
    private int now_position = 0;
    /**
     * Request code for the multi-user chooser opened from the title button in IM server mode;
     * onActivityResult acts only on this code together with RESULT_OK.
     */
    private static final int REQ_NEW_GROUP = 1;

    /**
     * Order matters: init creates the views that vpListener touches, pagerWork builds the
     * fragments and pager, and refreshVp fills the page list and selects a tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.activity_friend, container, false);
        init(mMainView);
        pagerWork();
        refreshVp();
        return mMainView;
    }

    private void init(View view) {
        mTitle_text = (TextView) view.findViewById(R.id.title_text);
        mTitle_text.setText(R.string.contacts);

        mImg_set = (ImageView) view.findViewById(R.id.set);
        mImg_set.setVisibility(View.VISIBLE);

        // tab
        mTab_layout = (LinearLayout) view.findViewById(R.id.tab_layout);
        mWaitTV = (TextView) view.findViewById(R.id.tv_label_one);
        mWaitTV.setText(R.string.file_friend);
        mRemindTV = (TextView) view.findViewById(R.id.tv_label_two);
        mRemindTV.setText(R.string.oa_contacts);

        // In IM server mode the tab labels set just above are replaced with fixed chat and
        // contacts texts.
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN)) {
            mWaitTV.setText("聊天");
            mRemindTV.setText("联系人");
        }
        // 底部线条
        mWaitLine = (TextView) view.findViewById(R.id.line_label_one);
        mRemindLine = (TextView) view.findViewById(R.id.line_label_two);

        // 添加点击事件
        view.findViewById(R.id.ll_label_one).setOnClickListener(this);
        view.findViewById(R.id.ll_label_two).setOnClickListener(this);

        // The search field is built in code, copies the title's layout params and sits at index 0
        // of the title bar, hidden until startSearch swaps it in for the title.
        LinearLayout lay_title = (LinearLayout) view.findViewById(R.id.lay_title);
        mEt_search = new EditText(getActivity());
        mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
        mEt_search.setVisibility(View.GONE);
        mEt_search.setMaxLines(1);
        mEt_search.setTextColor(getResources().getColor(R.color.title_select));
        mEt_search.setHintTextColor(getResources().getColor(R.color.title_noselect));
        mEt_search.setPadding(ViewCalc.dip2px(getActivity(), 18), 0, 0, 0);
        mEt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends the trimmed, lower-cased text to the OA page, so typing " Li "
                // searches for "li"; clearing the field in quitSearch also sends an empty query.
                friend_oa.doSearch(s.toString().trim().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lay_title.addView(mEt_search, 0);
    }

    /**
     * The page list is still empty when vpListener(0) runs here, so that call only sets tab
     * colours and the title button; refreshVp fills the pages afterwards.
     */
    private void pagerWork() {
        friend_oa = new Friend_OA_Activity();
        friend_file = new Friend_File_Activity();
        im_list = new IM_ListActivity();

        mPager = (ViewPager) mMainView.findViewById(R.id.pager);
        mFragmentList = new ArrayList<>();
        mFragmentAdapter = new ContactsFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
        mPager.setAdapter(mFragmentAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes arrive here; tab taps call vpListener directly and again through this
                // callback when setCurrentItem changes the page, so vpListener must give the same
                // result when repeated.
                vpListener(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setCurrentItem(0);
        vpListener(0);
    }

    /**
     * Page list: file chat if FileTransOnly, otherwise IM chat if ServerIM_MAIN, then OA contacts
     * when getContactsPageStyle is true. For example, FileTransOnly with the style on gives [file
     * chat, OA contacts] and two visible tabs.
     */
    private void refreshVp() {
        // 清空之前的内容
        mFragmentList.clear();
        // 根据初始化参数选择性的设置adapter中的内容
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            // -- 只有在文件聊天模式下才需要加载文件聊天界面啦
            mFragmentList.add(friend_file);
        } else if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN)) {
            // -- 只有在IM聊天模式下才需要加载聊天界面啦
            mFragmentList.add(im_list);
        }

        if (FlagHelper.getContactsPageStyle()) {
            mFragmentList.add(friend_oa);
        }

        // Tabs show for file chat plus OA, or in IM server mode, and both restore the tab in
        // now_position; any other combination hides the tabs and resets to page 0.
        if (FlagHelper.getContactsPageStyle() && FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            mTab_layout.setVisibility(View.VISIBLE);
            mFragmentAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(now_position);
            vpListener(now_position);
        } else if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN)) {
            mTab_layout.setVisibility(View.VISIBLE);
            mFragmentAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(now_position);
            vpListener(now_position);
        } else {
            mTab_layout.setVisibility(View.GONE);
            mFragmentAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(0);
            vpListener(0);
        }
    }

    /**
     * The first label maps to tab index 0 and the second to 1; any other view id shows an
     * unknown-error toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_label_one:
                vpListener(0);
                break;
            case R.id.ll_label_two:
                vpListener(1);
                break;
            default:
                Toast.makeText(getActivity(), R.string.unkown_err, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the group-member chooser is handled; every other result
        // stops after the superclass call.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_NEW_GROUP) {
            // 新建群请求
            final List<IM_User> selectUsers = IM_UserChooseActivity.getUserMultResult(data);
            // Only the user ids are sent to the server, in the order the chooser returned them.
            final List<String> ids = new ArrayList<>();
            for (IM_User u : selectUsers) {
                ids.add(u.getId());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View mView_group_name = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input, null);
            final EditText et_remark = (EditText) mView_group_name.findViewById(R.id.et_remark);
            builder.setView(mView_group_name).setMessage(R.string.chat_group_add_group)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A blank or space-only name closes the dialog without creating a
                            // group; a non-blank name is sent untrimmed, so " Team " keeps its
                            // spaces.
                            if (et_remark.getText().toString().trim().isEmpty()) {
                                return;
                            }
                            createGroup(et_remark.getText().toString(), ids);
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * Records the index, clears the highlight on both tabs, then highlights one tab and sets the
     * title button to match it.
     */
    private void vpListener(int position) {
        now_position = position;
        // With the OA contacts as the only page, page 0 is the OA contacts page.
        if (mFragmentList.size() == 1 && mFragmentList.get(0) == friend_oa) position = 1;
        resetTextView();
        // With getContactsPageStyle off the OA page is never added, so no tab is highlighted and
        // only the first page's title button is set.
        if (FlagHelper.getContactsPageStyle()) {
            switch (position) {
                case 0:
                    // quitSearch runs first so an open OA search is closed; switchToFileFriend
                    // then overwrites the title button that quitSearch set to search.
                    quitSearch();
                    switchToFileFriend();
                    break;
                case 1:
                    // 点击到了第二个
                    switchToOAFriend();
                    break;
                default:
                    Toast.makeText(getActivity(), R.string.unkown_err, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // 一个页面的话就不用特殊处理了啊
            // 默认设置就行
            initFileFriendPageTitleBtn();
        }

    }

    /**
     * 切换到文件聊天Fragment
     */
    private void switchToFileFriend() {
        // Page 0 is file chat or IM chat, depending on refreshVp, and the title button follows the
        // mode checks in initFileFriendPageTitleBtn.
        initFileFriendPageTitleBtn();
        mPager.setCurrentItem(0);
        mWaitTV.setTextColor(getResources().getColor(R.color.title_select));
        UiUtil.setViewBg(mWaitLine, R.color.title_line);
    }

    /**
     * 切换到OA组织结构fragment
     */
    private void switchToOAFriend() {
        mImg_set.setImageResource(R.mipmap.total_search);
        mImg_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        // When OA is the only page, index 1 is past the end and ViewPager clamps it to the last
        // page, index 0.
        mPager.setCurrentItem(1);
        mRemindTV.setTextColor(getResources().getColor(R.color.title_select));
        UiUtil.setViewBg(mRemindLine, R.color.title_line);
    }


    /**
     * 对文件聊天页面的右上角添加按钮的特殊初始化
     */
    private void initFileFriendPageTitleBtn() {
        // 用于区分显示多个页面时，和单个页面时右上角按钮的更新
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithGroup)) {
            // FileTransWithGroup is checked first, so it wins over ServerIM_MAIN and gives a popup
            // with add-friend and add-group choices.
            mImg_set.setImageResource(R.mipmap.tit_more_white);
            mImg_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(mImg_set);
                }
            });
        } else if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN)) {
            // In IM server mode the button opens the multi-user chooser with REQ_NEW_GROUP; the
            // picked users come back through onActivityResult.
            mImg_set.setImageResource(R.mipmap.tit_add_group_white);
            mImg_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IM_UserChooseActivity.gotoOaUserChoosePage(getActivity(), REQ_NEW_GROUP,
                            IM_UserChooseActivity.ChooseRound.User,
                            IM_UserChooseActivity.ChooseType.Multiple);
                }
            });
        } else {
            // In every other mode the button goes straight to the file chat page's add-friend
            // action.
            mImg_set.setImageResource(R.mipmap.tit_add_friend_white);
            mImg_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friend_file.gotoAddFriend();
                }
            });
        }
    }

    /**
     * Both tabs get unselected colours first, so only the tab chosen afterwards stays highlighted.
     */
    private void resetTextView() {
        mWaitTV.setTextColor(getResources().getColor(R.color.title_noselect));
        UiUtil.setViewBg(mWaitLine, R.color.bg_gray);
        mRemindTV.setTextColor(getResources().getColor(R.color.title_noselect));
        UiUtil.setViewBg(mRemindLine, R.color.bg_gray);
    }

    /**
     * Swaps the title for the search field and turns the title button into a delete button that
     * calls quitSearch; the OA page is told to enter search mode last.
     */
    private void startSearch() {
        mTitle_text.setVisibility(View.GONE);
        mEt_search.setVisibility(View.VISIBLE);
        mEt_search.requestFocus();
        mEt_search.setHint(getString(R.string.do_search));
        mImg_set.setImageResource(R.mipmap.tit_delete_white);
        mImg_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitSearch();
            }
        });
        friend_oa.startSearch();
    }

    /**
     * Reverses startSearch: restores the title, empties and hides the field, hides the keyboard
     * and sets the button back to start a search.
     */
    private void quitSearch() {
        mTitle_text.setVisibility(View.VISIBLE);
        mEt_search.setVisibility(View.GONE);
        // Clearing the text fires the watcher, so the OA page receives an empty query before its
        // own quitSearch call.
        mEt_search.setText("");
        mEt_search.clearFocus();
        KeyBoard.hideInput(getActivity(), mEt_search);
        mImg_set.setImageResource(R.mipmap.total_search);
        mImg_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        friend_oa.quitSearch();
    }

    /**
     * Shows a two-item popup under the title button; list order sets the index onChose receives: 0
     * adds a friend, 1 adds a group, and any other index does nothing.
     */
    private void showPopupWindow(View anchor) {
        // --要显示的内容
        List<PopWindowUtils.PopChooseEntity> list = new ArrayList<>();
        PopWindowUtils.PopChooseEntity entity1 = new PopWindowUtils().new PopChooseEntity(
                "gray_addfriend", getString(R.string.chat_add_friend));
        PopWindowUtils.PopChooseEntity entity2 = new PopWindowUtils().new PopChooseEntity(
                "gray_addgroup", getString(R.string.chat_group_add_group));
        list.add(entity1);
        list.add(entity2);

        PopWindowUtils.showTitlePop(anchor, getActivity(), list, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                switch (position) {
                    case 0:
                        friend_file.gotoAddFriend();
                        break;
                    case 1:
                        friend_file.addGroupInput();
                        break;
                }
            }
        });
    }

    /**
     * 创建一个新的IM群
     */
    private void createGroup(final String name, final List<String> ids) {
        // The request is made in run and the outcome goes to handleMessage as a Message: 253 for
        // success, 252 with the server's message for a failure.
        new AsyOkHttpThread(getActivity(), new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // Gson turns the map into a JSON object such as
                // {"name":"Team","userIds":["u1","u2"]}; the key order can vary because HashMap
                // keeps none.
                Map<String, Object> map = new HashMap<>();
                map.put("name", name);
                map.put("userIds", ids);
                Gson gson = new Gson();
                String json = gson.toJson(map);
                Response response = okHttpUtils.postJsonIMRequest(IMUrlAddress.IM_GROUP_CREATE_POST, json);
                // When dealResponse returns true, no body is read and no message is sent.
                if (thread.dealResponse(response)) {
                    return;
                }
                String body = Objects.requireNonNull(response.body()).string();
                ResultBase resultBase = gson.fromJson(body, ResultBase.class);
                Message message = handler.obtainMessage();
                // The code field is compared as the string "200"; any other value is reported as a
                // failure.
                if (resultBase.getCode().equals("200")) {
                    message.what = 253;
                    handler.sendMessage(message);
                } else {
                    message.what = 252;
                    message.obj = resultBase.getMsg();
                    handler.sendMessage(message);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Stays true only for what values 253 and 252; any other value falls to the
                // default branch and returns false.
                boolean handled = true;

                switch (msg.what) {
                    case 253:
                        Intent intent = new Intent();
                        intent.setAction("cn.belsavan.IM_SERVER_NEW_GROUP");
                        // On success nothing is updated here. Other parts of the app are told
                        // through the cn.belsavan.IM_SERVER_NEW_GROUP broadcast.
                        MoaApplication.SendBroadcastByIntent(intent);
                        break;
                    case 252:
                        // The failure toast shows only when the server message is a String, so a
                        // null message shows nothing.
                        if (msg.obj instanceof String) {
                            Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        }).start();
    }
}
