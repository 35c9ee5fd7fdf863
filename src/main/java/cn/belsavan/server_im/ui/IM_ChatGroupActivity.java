/*
 * Runs a group chat screen: it loads the group's stored messages from the local database, shows
 * them newest-first in a message list, and pages older ones in on pull-to-refresh. It sends text,
 * image, file and forward messages to the chat server. mData is the newest-first list that every
 * path edits and then mirrors into the adapter, and dealCdate recomputes which rows show a
 * timestamp after each change. Each send first puts a pending row with a negative temporary id at
 * the start of mData; a worker then posts the request, and the handler swaps in the server id and
 * status. Broadcasts deliver incoming group messages and read changes, and selection mode swaps
 * the input bar for copy and forward actions.
 */
package cn.belsavan.server_im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.Menu;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.CustomMsgConfig;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.ptr.PtrDefaultHeader;
import cn.jiguang.imui.messages.ptr.PtrHandler;
import cn.jiguang.imui.messages.ptr.PullToRefreshLayout;
import cn.jiguang.imui.utils.DisplayUtil;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.ImageShowActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaUserChooseActivity;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressData;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.database.DBUtils;
import cn.belsavan.server_im.entity.ContentClob;
import cn.belsavan.server_im.entity.IMCmdType;
import cn.belsavan.server_im.entity.IMUpFile;
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.server_im.entity.IM_UserChoose;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.entity.MessageStatus;
import cn.belsavan.server_im.entity.MessageType;
import cn.belsavan.server_im.entity.result.ReadGroupResult;
import cn.belsavan.server_im.entity.result.ResultBase;
import cn.belsavan.server_im.entity.result.SendMessageResult;
import cn.belsavan.server_im.ui.adapter.IM_GroupFileHolder;
import cn.belsavan.server_im.ui.adapter.IM_GroupForwardHolder;
import cn.belsavan.server_im.utils.AvaDraw;
import cn.belsavan.server_im.utils.IMFileDownLoadHelper;
import cn.belsavan.server_im.utils.IMFileUpLoadHelper;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.server_im.utils.ait.method.MethodContext;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * Needs a MessageItem in the "data" bundle of its intent. Without one, initData reports an error
 * and returns false.
 */
public class IM_ChatGroupActivity extends BaseActivity {

    //region 私有字段
    private final static String TAG = "IM_ChatGroupActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on RESULT_OK results
     * for REQ_FILE, REQ_IMAGE, REQ_DETAIL, REQ_AT and REQ_SEND_FORWARD.
     */
    private final static int REQ_FILE = 1, REQ_IMAGE = 2, REQ_DETAIL = 3, REQ_READ = 4, REQ_AT = 6, REQ_FORWARD = 7, REQ_GO_FORWARD = 8, REQ_SEND_FORWARD = 9;
    /**
     * What code refreshReadNum posts for each message whose unread count it fetched.
     */
    private final static int MSG_LOADREAD = 1000;
    /**
     * Group being shown. Its item id is the group id for every query and send, and its name is the
     * title.
     */
    private MessageItem mImItem;
    private PullToRefreshLayout mPtrLayout;
    private MessageList mMessageList;
    private MsgListAdapter mAdapter;
    private ChatInputView mChatInputView;
    /**
     * Messages on screen, newest at index 0, in the same order as the adapter. New and pending
     * rows are inserted at 0, and older pages are appended at the end.
     */
    private List<IM_GroupMessage> mData = new ArrayList<>();
    private ImageView mImg_detail;
    /**
     * Images queued by the gallery panel or the picker. uploadPic walks this list by index, one
     * upload at a time.
     */
    private List<FileItem> mImageCache;
    /**
     * Files queued by the REQ_FILE picker. upFile walks this list by index, one upload at a time.
     */
    private List<File> mFileCache;
    /**
     * Keys are the file ids of downloads in progress, and the values are unused empty strings.
     * onMsgClick adds a key, and downLoadFile removes it when the helper posts 253 or 252.
     */
    private HashMap<String, String> mFileDownHolder;
    /**
     * Last temporary id handed to a pending send. It only goes down, so each pending row differs.
     */
    private int mTempId;
    /**
     * Hand-off from the worker in getData or getNextPage to its handler, which copies the entries
     * into mData.
     */
    private List<IM_GroupMessage> mOldMsgCache;
    /**
     * Users picked through the @ chooser since the last text send. onTextSend matches them against
     * the text and then clears the list.
     */
    private List<OARecver> mAtCache;
    /**
     * Builds the @ mention spans for the input box it was initialised with.
     */
    private MethodContext mMethodContext;
    /**
     * Bottom bar with forward and copy. It is shown in place of the input view while selection
     * mode is on.
     */
    private LinearLayout mTab_ll;
    private TextView mTv_chat_forward, mTv_chat_copy;
    /**
     * Ids, origin label and preview text of the messages to forward when gotoThisPageAndForward
     * opened this page. Otherwise the id list is empty, and getData checks for that.
     */
    private List<Long> mForwardIds;
    private String mForwardType, mForwardStr;
    /**
     * Display width in pixels, read in initData. loadImage sizes pictures to half of it.
     */
    private int SCREEN_WIDTH;
    //endregion

    //region 开启方法
    public static void gotoThisPage(Activity activity, int requestCode, MessageItem item) {
        // Everything travels in one Bundle under the "data" extra. initData reads "item" from it
        // and treats a missing bundle or item as an error.
        Intent intent = new Intent(activity, IM_ChatGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as gotoThisPage, plus the messages to forward: "ids" holds message ids, "type" the
     * origin label and "content" the preview text. getData sends one forward message built from
     * these right after the stored messages load.
     */
    public static void gotoThisPageAndForward(Activity activity, int requestCode, MessageItem item, long[] ids, String type, String forwardStr) {
        Intent intent = new Intent(activity, IM_ChatGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putLongArray("ids", ids);
        bundle.putString("type", type);
        bundle.putString("content", forwardStr);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }
    //endregion

    //region 初始化
    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_group;
    }

    /**
     * Reads the screen width, asks for camera and then storage permission, and unpacks the intent.
     * Returns false after initDataError(true) when the intent, its "data" bundle or the
     * MessageItem is missing; otherwise it creates every list and map fresh.
     */
    @Override
    protected boolean initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        // The storage request is nested in the camera callback, so it is made only after camera
        // permission succeeds. A denial at either step opens the app's settings page through
        // gotoAppDetail.
        PermissionUtils.requestPermissions("android.permission-group.CAMERA").permissionCallback(new PermissionListener() {
            @Override
            public void onSuccess() {
                PermissionUtils.requestPermissions("android.permission-group.STORAGE").permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(List<String> deniedList) {
                        PermissionUtils.gotoAppDetail(mActivity, "聊天相关");
                    }
                }).preparePermissions();
            }

            @Override
            public void onFailed(List<String> deniedList) {
                PermissionUtils.gotoAppDetail(mActivity, "聊天相关");
            }
        }).preparePermissions();

        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle extras = intent.getBundleExtra("data");
        if (extras == null) {
            initDataError(true);
            return false;
        }
        mImItem = (MessageItem) extras.getSerializable("item");
        if (mImItem == null) {
            initDataError(true);
            return false;
        }
        // The forward extras are optional. A null id array leaves mForwardIds empty, and getData
        // sends a forward message only when the list is not empty.
        long[] ids = extras.getLongArray("ids");
        mForwardType = extras.getString("type");
        mForwardStr = extras.getString("content");
        mForwardIds = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                mForwardIds.add(id);
            }
        }
        // The lists are recreated here, so whatever the field initialiser built is replaced before
        // any view uses mData.
        mData = new ArrayList<>();
        mOldMsgCache = new ArrayList<>();
        mImageCache = new ArrayList<>();
        mFileCache = new ArrayList<>();
        mFileDownHolder = new HashMap<>();
        mAtCache = new ArrayList<>();
        return true;
    }

    /**
     * Binds the views and configures the input menu, the pull-to-refresh header and the message
     * adapter. It also registers mDynamicReceiver, which onDestroy releases.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mImItem.getItemName());
        mImg_detail = findViewById(R.id.set);
        mImg_detail.setImageResource(R.mipmap.tit_more);
        mImg_detail.setVisibility(View.VISIBLE);
        mChatInputView = (ChatInputView) findViewById(R.id.chat_input);
        int height = getResources().getDisplayMetrics().heightPixels;
        // The emoji and gallery panels take 40% of the screen height; on a screen 2000 pixels tall
        // that is 800 pixels.
        mChatInputView.setMenuContainerHeight((int) (height * 0.4));
        // Custom menu with send on the right and emoji, gallery and voice at the bottom.
        // switchToMicrophoneMode handles the voice slot and opens the file chooser instead.
        mChatInputView.getMenuManager().setMenu(Menu.newBuilder().customize(true).setRight("send").setBottom("emoji", "gallery", "voice").build());
        mPtrLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        PtrDefaultHeader ptrHeader = new PtrDefaultHeader(mActivity);
        ptrHeader.setLayoutParams(new PullToRefreshLayout.LayoutParams(-1, -2));
        ptrHeader.setPadding(0, DisplayUtil.dp2px(mActivity, 15), 0, DisplayUtil.dp2px(mActivity, 10));
        ptrHeader.setPtrFrameLayout(mPtrLayout);
        // Each load keeps the header visible for at least 1000 ms, and the header takes 1500 ms to
        // close.
        mPtrLayout.setLoadingMinTime(1000);
        mPtrLayout.setDurationToCloseHeader(1500);
        mPtrLayout.setHeaderView(ptrHeader);
        mPtrLayout.addPtrUIHandler(ptrHeader);
        mPtrLayout.setPinContent(true);

        mMessageList = (MessageList) findViewById(R.id.msg_list);
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // Glide.with throws for a destroyed activity, so avatar loads that arrive late are
                // dropped. The avatar is an image that AvaDraw draws from the given string in the
                // title blue.
                if (!mActivity.isFinishing() && !mActivity.isDestroyed())
                    Glide.with(mActivity).load(AvaDraw.drawAva(mActivity, string, R.color.tit_blue)).into(avatarImageView);
            }

            @Override
            public void loadImage(ImageView imageView, IMessage item) {
                IM_GroupMessage message = (IM_GroupMessage) item;
                // Only files already on the device are shown. An image still downloading appears
                // once downloadPic sets file_path and updateMsg rebinds the row.
                File file = new File(message.getMediaFilePath());
                if (file.exists() && !mActivity.isDestroyed()) {
                    // The width is half the screen, and a target height of 0 keeps the aspect
                    // ratio. On a 1080-pixel screen, a 2000x1500 picture loads at 540x405.
                    Picasso.get().load(file).resize((int) (SCREEN_WIDTH * 0.5), 0).into(imageView);
                }
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {

            }
        };
        // Custom view types come in sender/receiver pairs: 13 and 14 render file messages, and 15
        // and 16 render forward messages. onMsgClick picks its file and forward branches by the
        // same numbers.
        MsgListAdapter.HoldersConfig config = new MsgListAdapter.HoldersConfig();
        mAdapter = new MsgListAdapter<IM_GroupMessage>(OANetHelper.getUserID(), config, imageLoader);
        //region 文件Holder
        CustomMsgConfig sendFileHolder = new CustomMsgConfig(13, R.layout.item_im_file_sender, true, IM_GroupFileHolder.class);
        CustomMsgConfig receFileHolder = new CustomMsgConfig(14, R.layout.item_im_file_receiver, false, IM_GroupFileHolder.class);
        mAdapter.addCustomMsgType(13, sendFileHolder);
        mAdapter.addCustomMsgType(14, receFileHolder);
        //endregion
        //region 转发Holder
        CustomMsgConfig sendForwardHolder = new CustomMsgConfig(15, R.layout.item_im_forward_sender, true, IM_GroupForwardHolder.class);
        CustomMsgConfig receForwardHolder = new CustomMsgConfig(16, R.layout.item_im_forward_receiver, false, IM_GroupForwardHolder.class);
        mAdapter.addCustomMsgType(15, sendForwardHolder);
        mAdapter.addCustomMsgType(16, receForwardHolder);
        //endregion
        mMessageList.setAdapter(mAdapter);
        // Must run after the input view exists. The REQ_AT result inserts the spans it builds into
        // that view's text.
        mMethodContext = new MethodContext();
        mMethodContext.init(mChatInputView.getInputView());
        mTab_ll = findViewById(R.id.id_tab_ll);
        mTv_chat_forward = (TextView) findViewById(R.id.tv_chat_forward);
        setTextViewPic(mTv_chat_forward, R.mipmap.chat_forward);
        mTv_chat_copy = (TextView) findViewById(R.id.tv_chat_copy);
        setTextViewPic(mTv_chat_copy, R.mipmap.chat_copy);
        // Selection mode starts off, so the forward/copy bar stays hidden until a long click.
        mTab_ll.setVisibility(View.GONE);
        // Lets mDynamicReceiver see new-message and read broadcasts for as long as the page
        // exists. onDestroy releases it.
        MoaApplication.SetReceiver(mActivity, mDynamicReceiver);
    }

    /**
     * Wires clicks, paging, the input menu and selection mode. Each of these listeners works
     * directly on mData and mAdapter.
     */
    @Override
    public void initListener() {
        super.initListener();
        mImg_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQ_DETAIL: any RESULT_OK from the detail page makes this page broadcast a
                // refresh and finish.
                IM_ChatGroupDetailActivity.gotoThisPage(mActivity, REQ_DETAIL, mImItem);
            }
        });
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PullToRefreshLayout parent) {
                // A pull loads the next older page. getNextPage's handler calls refreshComplete
                // for any code it receives, which closes the header.
                getNextPage();
            }
        });
        mChatInputView.getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Position 0 holds the newest message, because new rows enter at the start of
                // mData and of the adapter. An empty list has no row 0, so nothing is scrolled.
                if (!mData.isEmpty()) {
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.smoothScrollToPosition(0);
                        }
                    }, 100);
                }
            }
        });
        mChatInputView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll to the newest row is posted three times, at 100, 500 and 1000 ms, so
                // a later scroll still lands on row 0 after the view changes size.
                if (!mData.isEmpty()) {
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.smoothScrollToPosition(0);
                        }
                    }, 100);
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.smoothScrollToPosition(0);
                        }
                    }, 500);
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.smoothScrollToPosition(0);
                        }
                    }, 1000);
                }
            }
        });
        mChatInputView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(CharSequence input) {
                // Empty input returns true without sending. Input over 1000 characters shows a
                // limit toast and returns false. Anything else goes to onTextSend.
                String str = input.toString();
                if (TextUtils.isEmpty(str)) return true;
                if (str.length() > 1000) {
                    Toast.makeText(mActivity, R.string.im_chat_limit, Toast.LENGTH_SHORT).show();
                    return false;
                }
                onTextSend(str);
                return true;
            }

            @Override
            public void onSendFiles(List<FileItem> list) {
                // Picks from the gallery panel replace the image queue and start the upload chain
                // at index 0.
                if (list == null || list.isEmpty()) {
                    return;
                }
                mImageCache.clear();
                mImageCache.addAll(list);
                uploadPic(0);
            }

            @Override
            public boolean switchToMicrophoneMode() {
                // The voice button opens a chooser for several files. The result arrives as
                // REQ_FILE, and upFile sends it.
                FileUtil.chooseFileMULTIPLE(mActivity, REQ_FILE);
                return false;
            }

            @Override
            public boolean switchToGalleryMode() {
                // Row 0 is the newest message, so opening a panel keeps it in view.
                if (!mData.isEmpty()) {
                    mMessageList.scrollToPosition(0);
                }
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                // Hides the record-video button each time the camera panel opens.
                mChatInputView.getRecordVideoBtn().setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean switchToEmojiMode() {
                if (!mData.isEmpty()) {
                    mMessageList.scrollToPosition(0);
                }
                return true;
            }
        });
        mChatInputView.getSelectAlbumBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album button opens the picker for several images. Results arrive as
                // REQ_IMAGE, where anything that is not a picture is filtered out.
                FileUtil.chooseFileMULTIPLEPic(mActivity, REQ_IMAGE);
            }
        });
        mChatInputView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single typed '@' opens the chooser, because pasted text has a count above
                // 1. The '@' is then deleted, since the REQ_AT result appends full mention spans.
                // Example: an '@' typed at index 5 gives start 5 and count 1, and the range 5..6
                // is deleted.
                if (count == 1 && s.charAt(start) == '@') {
                    OaUserChooseActivity.gotoOaUserChoosePage(mActivity, REQ_AT, new ArrayList<>());
                    mChatInputView.getInputView().getText().delete(start, start + count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<IM_GroupMessage>() {
                                           @Override
                                           public void onMessageClick(View view, final IM_GroupMessage message) {
                                               // In selection mode a click toggles the row;
                                               // otherwise it opens the message according to its
                                               // type. Either way, refreshSelectMode then syncs the
                                               // bottom bar.
                                               if (mAdapter.isSelectedMode()) {
                                                   mAdapter.selectItem(view, message);
                                               } else {
                                                   onMsgClick(message);
                                               }
                                               refreshSelectMode();
                                           }
                                       }
        );

        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<IM_GroupMessage>() {
            @Override
            public void onMessageLongClick(View view, final IM_GroupMessage message) {
                // A long click outside selection mode turns the mode on and selects that row.
                // Inside selection mode, a long click only refreshes the bar.
                if (!mAdapter.isSelectedMode()) {
                    mAdapter.enableSelectionMode();
                    mAdapter.selectItem(view, message);
                }
                refreshSelectMode();
            }
        });
        mMessageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read counts are fetched once scrolling stops, for the rows now at the top of the
                // view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshReadNum();
                }
            }
        });
        mTv_chat_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one user or group from all contacts. The REQ_SEND_FORWARD result builds
                // the forward and opens it.
                IM_UserChooseActivity.gotoOaUserChoosePage(mActivity, REQ_SEND_FORWARD, IM_UserChooseActivity.ChooseRound.All, IM_UserChooseActivity.ChooseType.Single);
            }
        });
        mTv_chat_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<IM_GroupMessage> selectedList = mAdapter.getSelectedMessages();
                StringBuilder forwardStr = new StringBuilder();
                if (selectedList != null && !selectedList.isEmpty()) {
                    // A single message copies its bare text. Several messages each copy a
                    // "name(time):" line and then the text, CRLF-separated, in getSelectedMessages
                    // order. Example: two selected messages give four lines.
                    if (selectedList.size() == 1) {
                        forwardStr.append(selectedList.get(0).getText());
                    } else {
                        for (IM_GroupMessage message : selectedList) {
                            forwardStr.append(message.getFromUser().getDisplayName()).append("(").append(message.getSendTime()).append("):").append("\r\n");
                            forwardStr.append(message.getText()).append("\r\n");
                        }
                    }
                }
                TextUtil.copyText(mActivity, forwardStr.toString());
                // Copying ends selection mode, which brings back the input bar.
                mAdapter.disableSelectionMode();
                refreshSelectMode();
            }
        });
    }

    @Override
    protected void onStart() {
        // IM_Activity.CHAT_ID is a static shared with IM_Activity. It is set to this group's id
        // here and in onResume, and emptied in onPause.
        IM_Activity.CHAT_ID = mImItem.getItemId();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IM_Activity.CHAT_ID = mImItem.getItemId();
    }

    @Override
    protected void onPause() {
        IM_Activity.CHAT_ID = "";
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the SetReceiver call in initViews.
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
        super.onDestroy();
    }

    //endregion

    //region 网络交互
    @Override
    public void getData() {
        // Loads the group's stored messages in run(), and on code 253 the handler rebuilds mData
        // and the adapter. A null records result returns without posting anything, so the list
        // stays as it was. An exception posts 254 with its text, which this handler ignores.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {
                try {

                    DBUtils dbUtils = new DBUtils();
                    List<IM_GroupMessage> records = dbUtils.getGroupMessage(mImItem.getItemId());
                    if (records == null) return;
                    mOldMsgCache.clear();
                    mOldMsgCache.addAll(records);
                    handler.sendEmptyMessage(253);
                    // Deletes the stored @ records for this group after its messages have been
                    // read in.
                    dbUtils.delAit(mImItem.getItemId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 253:
                        mPtrLayout.setEnabled(true);
                        // mData is replaced rather than merged, so this path always shows the
                        // first page afresh.
                        mData.clear();
                        mData.addAll(mOldMsgCache);
                        // Starts the sequential image download chain at the first message of the
                        // loaded page.
                        downloadPic(mOldMsgCache, 0);
                        // With no reference message, dealCdate starts from the oldest row.
                        dealCdate(null, mData);
                        int tops = 0;
                        // The forward row is added to mData here, before the adapter is cleared,
                        // so addToEnd(mData) below puts it back as the newest row.
                        if (!mForwardIds.isEmpty()) {
                            onForwardSend(mImItem.getItemId(), mForwardIds, mForwardType, mForwardStr);
                        }
                        mAdapter.clear();
                        mAdapter.addToEnd(mData);
                        if (!mData.isEmpty()) {
                            try {
                                // If the page was opened for an @ mention, tops becomes the index
                                // of that message; with no match it stays 0, the newest row.
                                // Example: a match at index 7 scrolls to row 7.
                                if (mImItem.getAitType() != null) {
                                    for (int i = 0; i < mData.size(); i++) {
                                        if (mData.get(i).getId() == mImItem.getAitType().getMsgid()) {
                                            tops = i;
                                            break;
                                        }
                                    }
                                }
                                mMessageList.scrollToPosition(tops);
                                int finalTops = tops;
                                // Scrolls again after 1000 ms, then fetches read counts for the
                                // rows visible at that point.
                                mMessageList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMessageList.scrollToPosition(finalTops);
                                        refreshReadNum();
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                Log.e(TAG, "scroll to tops error; e=" + e);
                            }
                        }
                        // Reports this group as read up to the newest message. On success the
                        // local unread count is cleared.
                        doMessageRead();
                        res = true;
                        break;
                }
                return res;
            }
        }).start();
    }

    /**
     * Loads the page older than the last row of mData. An empty mData or an empty result posts
     * 247, which turns pull-to-refresh off. A null result posts nothing at all.
     */
    public void getNextPage() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {
                try {
                    if (mData.isEmpty()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 247;
                        handler.sendMessage(msg);
                        return;
                    }
                    DBUtils dbUtils = new DBUtils();
                    // The paging key is the id of the oldest loaded message, which is the last
                    // entry in mData.
                    List<IM_GroupMessage> records = dbUtils.getGroupMessageNext(mImItem.getItemId(), mData.get(mData.size() - 1).getId());
                    if (records == null) return;
                    mOldMsgCache.clear();
                    mOldMsgCache.addAll(records);
                    if (records.isEmpty()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 247;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(253);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 253:
                        // Times for the new page are computed against the oldest row already
                        // shown. The page is then appended at the end of mData and of the adapter,
                        // which keeps the newest-first order.
                        dealCdate(mData.get(mData.size() - 1), mOldMsgCache);
                        downloadPic(mOldMsgCache, 0);
                        mData.addAll(mOldMsgCache);
                        mAdapter.addToEnd(mOldMsgCache);
                        res = true;
                        break;
                    case 247:
                        // No older messages remain, so further pulls are blocked. getData turns
                        // pull-to-refresh back on when the list is reloaded.
                        mPtrLayout.setEnabled(false);
                        break;
                    case 254:
                    case 252:
                        if (msg.obj != null)
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs for every code the handler receives, so the header closes whatever
                // happened.
                mPtrLayout.refreshComplete();
                return res;
            }
        }).start();
    }

    /**
     * Reacts to two broadcast actions. A group message is passed to getNewMessage when its imType
     * extra equals the group-message code, and a read change re-fetches the visible unread counts.
     * imType defaults to the login code, so a broadcast without the extra is ignored.
     */
    private final BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "cn.belsavan.IM_SERVER_MESSAGE_GROUP": {
                        int type = intent.getIntExtra("imType", IMCmdType.LOGIN.code());
                        if (type == IMCmdType.GROUP_MESSAGE.code()) {
                            IM_GroupMessage remindMessage = (IM_GroupMessage) intent.getSerializableExtra("message");
                            getNewMessage(remindMessage);
                        }
                        break;
                    }
                    case "cn.belsavan.IM_SERVER_MESSAGE_GROUP_READ": {
                        refreshReadNum();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Adds an incoming message only when it belongs to this group and its id is not already in
     * mData. The message goes to index 0, timestamps are recomputed for the whole list, and the
     * server is told that the group has been read up to it.
     */
    private void getNewMessage(IM_GroupMessage message) {
        if (message.getGroupId().equals(mImItem.getItemId())) {
            for (IM_GroupMessage mine : mData) {
                if (message.getId() == mine.getId())
                    return;
            }
            mData.add(0, message);
            dealCdate(null, mData);
            mAdapter.addToStart(message, true);
            doMessageRead();
        }
    }


    /**
     * Downloads the images in messageList one at a time, recursing on index. Messages that are not
     * images are skipped at once, and after a 253 the next index starts. The helper gets "im/"
     * plus the image id, and the image id is also sent as "id". Code 1001 carries the progress in
     * arg1.
     */
    private void downloadPic(final List<IM_GroupMessage> messageList, final int index) {
        if (messageList.isEmpty() || messageList.size() <= index) return;
        final IM_GroupMessage message = messageList.get(index);
        if (message.getContentType() == MessageType.IMAGE.code().intValue()) {
            new IMFileDownLoadHelper(mActivity, IMFileDownLoadHelper.FileType.PIC, new HashMap<>(), message.getText(), "im/" + message.getImageId()) {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 253:
                            if (msg.obj instanceof String) {
                                // Setting file_path and rebinding the row lets loadImage find the
                                // local file.
                                message.setFile_path((String) msg.obj);
                                updateMsg(message);
                            }
                            downloadPic(messageList, index + 1);
                            break;
                        case 252:
                            message.setStatus(MessageStatus.SENDFAIL.code());
                            updateMsg(message);
                            break;
                        case 1001:
                            message.setProgress(msg.arg1);
                            updateMsg(message);
                            break;
                    }
                    return super.handleMessage(msg);
                }
            }.addParam("id", message.getImageId())
                    .setIsDownForever(false)
                    .setIsChatDown(true)
                    .setIsReqPer(false)
                    .startNoHint();
        } else {
            downloadPic(messageList, index + 1);
        }
    }

    private void uploadPic(final int i) {
        // Stops when the queue is empty or i is past its end. A missing file is skipped to i+1
        // without creating a row.
        if (mImageCache == null || mImageCache.isEmpty() || i >= mImageCache.size())
            return;
        final FileItem item = mImageCache.get(i);
        File file = new File(item.getFilePath());
        if (!file.exists()) {
            uploadPic(i + 1);
            return;
        }
        final IM_GroupMessage im_message = new IM_GroupMessage();
        // Negative temporary id: the first pending send on this page gets -1, the next one -2.
        im_message.setId(--mTempId);
        im_message.setContent(item.getFileName());
        im_message.setGroupId(mImItem.getItemId());
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.IMAGE.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        im_message.setSendTime(String.valueOf(new Date().getTime()));
        im_message.setFile_path(item.getFilePath());
        // The pending row enters mData and the adapter at the start. dealCdate gets the row as its
        // reference and therefore recomputes the whole list from the oldest row.
        mData.add(0, im_message);
        dealCdate(im_message, mData);
        mAdapter.addToStart(im_message, true);

        // The upload parameters carry the file name, the MIME type taken from its extension, and
        // the image content-type code.
        new IMFileUpLoadHelper(mActivity, IMFileUpLoadHelper.makeChatParams(item.getFileName(), FileUtil.getMIMEType(FileUtil.getFileExt(item.getFileName())), String.valueOf(MessageType.IMAGE.code()))
                , file) {
            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 1001:
                        if (msg.obj instanceof ProgressData) {
                            ProgressData data = (ProgressData) msg.obj;
                            im_message.setProgress((int) data.getStep());
                            updateMsg(im_message);
                        }
                        break;
                    // A 253 carrying an IMUpFile passes the uploaded file to onFileSend, which
                    // posts the chat message; any other 253 marks the row failed. Either way the
                    // next image starts, so one failure does not stop the queue.
                    case 253:
                        if (msg.obj instanceof IMUpFile) {
                            IMUpFile o = (IMUpFile) msg.obj;
                            onFileSend(im_message, o);
                            uploadPic(i + 1);
                        } else {
                            im_message.setStatus(MessageStatus.SENDFAIL.code());
                            updateMsg(im_message);
                            uploadPic(i + 1);
                        }
                        res = true;
                        break;
                    // Each of these codes marks the row failed and moves on to the next image.
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        im_message.setStatus(MessageStatus.SENDFAIL.code());
                        updateMsg(im_message);
                        uploadPic(i + 1);
                        res = true;
                        break;
                }
                // The base handler still sees every code. res only reports whether this override
                // acted on the code.
                super.handleMessage(msg);
                return res;
            }
        }.setShowProcess(false).startNoHint();
    }

    /**
     * Tells the server the user has read this group up to maxId, the msgId of the newest row; with
     * an empty list, only groupId is sent. On code 200 the local unread count is cleared. The @
     * records are deleted after either server answer, but not when dealResponse ends the run.
     */
    private void doMessageRead() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("groupId", mImItem.getItemId());
                if (!mData.isEmpty()) {
                    params.put("maxId", mData.get(0).getMsgId());
                }
                Response response = okHttpUtils.putIMRequestQuery(IMUrlAddress.IM_GROUP_MESSAGE_READ_PUT, params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultBase base = gson.fromJson(result, ResultBase.class);
                Message msg = handler.obtainMessage();
                if (base.getCode().equals("200")) {
                    msg.what = 253;
                    new DBUtils().clearUnread(mImItem.getItemId());
                } else {
                    msg.what = 252;
                    msg.obj = base.getMsg();
                }
                handler.sendMessage(msg);
                new DBUtils().delAit(mImItem.getItemId());
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Nothing on screen depends on the result, so every posted code is simply
                // consumed.
                return true;
            }
        }).start();
    }

    /**
     * Downloads the file of a file message. It sets status 0 at the start, status 1 when the
     * helper posts 253 with a path, and the failed status on 252. Only FILE messages start a
     * download. On a 253 the user can open the file or see its local path in a toast.
     */
    private void downLoadFile(final IM_GroupMessage message) {
        message.setStatus(0);
        updateMsg(message);
        if (message.getContentType() == MessageType.FILE.code().intValue()) {
            new IMFileDownLoadHelper(mActivity, IMFileDownLoadHelper.FileType.FILE, new HashMap<>(), message.getText(), "im/" + message.getFileId()) {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 253:
                            if (msg.obj instanceof String) {
                                message.setFile_path((String) msg.obj);
                                message.setStatus(1);
                                updateMsg(message);
                                new android.app.AlertDialog.Builder(mActivity)
                                        .setTitle(R.string.remind)
                                        .setMessage("下载完成,是否打开?")
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                FileUtil.openFile(message.getMediaFilePath(), mActivity);
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String str = "文件已下载到" + message.getMediaFilePath();
                                        Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
                                    }
                                }).create().show();
                            }
                            // Removing the id lets the same file be clicked again.
                            mFileDownHolder.remove(message.getFileId());
                            break;
                        case 252:
                            message.setStatus(MessageStatus.SENDFAIL.code());
                            updateMsg(message);
                            mFileDownHolder.remove(message.getFileId());
                            break;
                        case 1001:
                            message.setProgress(msg.arg1);
                            updateMsg(message);
                            break;
                    }
                    return super.handleMessage(msg);
                }
            }.addParam("id", message.getFileId())
                    .setIsDownForever(false)
                    .setIsChatDown(true)
                    .setIsReqPer(true)
                    .start();
        }
    }

    /**
     * Same queue walk as uploadPic, for files picked through REQ_FILE. Missing files are skipped,
     * every other file gets a pending row and an upload, and every outcome moves on to i+1.
     */
    private void upFile(final int i) {
        if (mFileCache == null || mFileCache.isEmpty() || i >= mFileCache.size())
            return;
        final File file = mFileCache.get(i);
        File upFile = new File(file.getAbsolutePath());
        if (!upFile.exists()) {
            upFile(i + 1);
            return;
        }
        final IM_GroupMessage im_message = new IM_GroupMessage();
        im_message.setId(--mTempId);
        im_message.setContent(file.getName());
        im_message.setGroupId(mImItem.getItemId());
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.FILE.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        im_message.setSendTime(String.valueOf(new Date().getTime()));
        im_message.setFile_path(file.getAbsolutePath());
        // The row gets a MIME type and size before the upload starts, so the file holder can show
        // them. onFileSend later replaces this clob with one sized from the upload result.
        ContentClob clob = new ContentClob();
        clob.setFileType(FileUtil.getMIMEType(FileUtil.getFileExt(im_message.getText())));
        clob.setFileSize(upFile.length());
        im_message.setContentClob(clob);
        mData.add(0, im_message);
        dealCdate(im_message, mData);
        mAdapter.addToStart(im_message, true);

        new IMFileUpLoadHelper(mActivity, IMFileUpLoadHelper.makeChatParams(file.getName(),
                FileUtil.getMIMEType(FileUtil.getFileExt(file.getName())), String.valueOf(MessageType.FILE.code())), upFile) {
            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 1001:
                        if (msg.obj instanceof ProgressData) {
                            ProgressData data = (ProgressData) msg.obj;
                            im_message.setProgress((int) data.getStep());
                            updateMsg(im_message);
                        }
                        break;
                    // Handles the outcomes the same way as uploadPic: 253 with an IMUpFile posts
                    // the message, and every other result marks the row failed. Both continue with
                    // the next file.
                    case 253:
                        if (msg.obj instanceof IMUpFile) {
                            IMUpFile o = (IMUpFile) msg.obj;
                            onFileSend(im_message, o);
                            upFile(i + 1);
                        } else {
                            im_message.setStatus(MessageStatus.SENDFAIL.code());
                            updateMsg(im_message);
                            upFile(i + 1);
                        }
                        res = true;
                        break;
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        im_message.setStatus(MessageStatus.SENDFAIL.code());
                        updateMsg(im_message);
                        upFile(i + 1);
                        res = true;
                        break;
                }
                super.handleMessage(msg);
                return res;
            }
        }.setShowProcess(false).startNoHint();
    }


    /**
     * Fetches unread counts for up to ten rows starting at the first visible one, but only for
     * messages the user sent, with one GET per message. Example: with the first visible row at 3
     * and 8 rows in all, rows 3 to 7 are checked.
     */
    private void refreshReadNum() {
        int index = ((LinearLayoutManager) mMessageList.getLayoutManager()).findFirstVisibleItemPosition();
        // A negative index, meaning nothing is visible, or an index past the end of mData ends the
        // call.
        if (index < 0 || index >= mData.size()) {
            return;
        }
        // Copied into a new list so the worker does not read a live subList view of mData.
        final List<IM_GroupMessage> visible = new ArrayList<>(mData.subList(index, Math.min(index + 10, mData.size())));
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                DBUtils dbUtils = new DBUtils();
                for (IM_GroupMessage message : visible) {
                    if (!message.getSendId().equals(OANetHelper.getUserID())) {
                        continue;
                    }
                    // One params map is reused, and each iteration overwrites messageId.
                    params.put("messageId", message.getMsgId());
                    Response response = okHttpUtils.getIMRequest(IMUrlAddress.IM_GROUP_MESSAGE_READ_RECORD_GET, params);
                    // A failed response ends the whole loop, so the remaining visible messages are
                    // not checked in this call.
                    if (thread.dealResponse(response)) {
                        return;
                    }
                    String result = Objects.requireNonNull(response.body()).string();
                    Gson gson = new Gson();
                    ReadGroupResult res = gson.fromJson(result, ReadGroupResult.class);

                    if (res.getCode().equals("200")) {
                        // The unread count is the size of the server's unread-member list. It is
                        // saved locally, and the message is posted to the UI thread.
                        message.setUnReadNum(res.getData().getUnreadMember().size());
                        dbUtils.changeGroupMessageUnreadNum(message.getMsgId(), message.getUnReadNum());
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LOADREAD;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        Log.e(TAG, "IM_GROUP_MESSAGE_READ_RECORD_GET error:" + res.getMsg());
                    }
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOADREAD:
                        // The checked message itself is refreshed, wherever it sits in mData now.
                        if (msg.obj instanceof IM_GroupMessage) {
                            updateMsg((IM_GroupMessage) msg.obj);
                        }
                        break;
                }
                return true;
            }
        }).start();
    }
    //endregion

    //region 私有方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled chooser does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            List<File> files;
            switch (requestCode) {
                case REQ_FILE:
                    // An empty selection leaves the current file queue untouched.
                    files = FileUtil.getFilesFromIntent(this, data);
                    if (!files.isEmpty()) {
                        mFileCache.clear();
                        mFileCache.addAll(files);
                        upFile(0);
                    }
                    break;
                case REQ_IMAGE:
                    files = FileUtil.getFilesFromIntent(this, data);
                    List<FileItem> list = new ArrayList<>();
                    for (File file : files) {
                        // Only existing files whose names pass isPic become FileItems, each dated
                        // with the current time.
                        if (file.exists() && FileUtil.isPic(file.getName())) {
                            FileItem item = new FileItem(file.getAbsolutePath(), file.getName(), String.valueOf(file.length()), DateUtils.date2Time(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            list.add(item);
                        }
                    }
                    if (!list.isEmpty()) {
                        mImageCache.clear();
                        mImageCache.addAll(list);
                        uploadPic(0);
                    }
                    break;
                case REQ_DETAIL:
                    // Any OK result from the detail page broadcasts a refresh and closes this
                    // chat.
                    Intent intent = new Intent();
                    intent.setAction("cn.belsavan.IM_SERVER_REFRESH");
                    MoaApplication.SendBroadcastByIntent(intent);
                    finish();
                    break;
                case REQ_AT:
                    List<OARecver> oaRecvers = OaUserChooseActivity.getResult(data);
                    boolean isAll = OaUserChooseActivity.isAll(data);
                    // Mention spans are appended at the end of the input text, each followed by a
                    // space. Choosing all adds a single span for a recipient with id "-1", the
                    // same id onTextSend sends for the all-members label.
                    SpannableStringBuilder builder = (SpannableStringBuilder) mChatInputView.getInputView().getText();
                    if (isAll) {
                        OARecver recver = new OARecver("-1", "000000", "所有人");
                        builder.append(mMethodContext.newSpannable(recver));
                        builder.append(" ");
                    } else {
                        for (OARecver recver : oaRecvers) {
                            builder.append(mMethodContext.newSpannable(recver));
                            builder.append(" ");
                        }
                    }
                    // The chosen users are cached even for the all choice. onTextSend matches
                    // their names against the final text.
                    mAtCache.addAll(oaRecvers);
                    break;
                case REQ_SEND_FORWARD:
                    try {
                        List<Long> forwardList = new ArrayList<>();
                        List<IM_GroupMessage> selectedList = mAdapter.getSelectedMessages();
                        StringBuilder forwardStr = new StringBuilder();
                        if (selectedList != null && !selectedList.isEmpty()) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                IM_GroupMessage message = selectedList.get(i);
                                forwardList.add(message.getId());
                                // The preview holds only the first two messages, each as
                                // "name:text", joined by CRLF. Example: three selected messages
                                // from A, B and C give "A:x\r\nB:y".
                                if (i <= 1) {
                                    forwardStr.append(message.getSendNickName()).append(":").append(message.getText());
                                    if (i == 0) {
                                        forwardStr.append("\r\n");
                                    }
                                }
                            }
                        }
                        IM_UserChoose item = IM_UserChooseActivity.getChooseResult(data);
                        long[] ids = new long[forwardList.size()];
                        for (int i = 0; i < forwardList.size(); i++) {
                            ids[i] = forwardList.get(i);
                        }
                        MessageItem newItem = new MessageItem();
                        newItem.setItemId(item.getId());
                        newItem.setItemName(item.getName());
                        // A "user" choice opens the single chat with the forward, and a "group"
                        // choice opens this screen again for that group. Any other type opens
                        // nothing but still ends selection mode.
                        if (item.getType().equals("user")) {
                            IM_ChatActivity.gotoThisPageAndForward(mActivity, REQ_GO_FORWARD, newItem, ids, "群聊", forwardStr.toString());
                        } else if (item.getType().equals("group")) {
                            gotoThisPageAndForward(mActivity, REQ_GO_FORWARD, newItem, ids, "群聊", forwardStr.toString());
                        }
                        mAdapter.disableSelectionMode();
                        refreshSelectMode();
                    } catch (Exception e) {
                        // Any exception while building the forward is only logged, and selection
                        // mode then stays as it was.
                        Log.e(TAG, e.toString());
                    }
                    break;
            }
        }
    }


    /**
     * Shows the text as a pending row at once, then posts it as JSON together with the resolved @
     * ids. On code 200 the worker puts in the server id, marks the row sent and stores it locally;
     * the handler then recomputes timestamps and rebinds the row. On 252 the server's message is
     * shown in a toast and the row keeps its pending status.
     */
    private void onTextSend(final String msg) {
        final IM_GroupMessage im_message = new IM_GroupMessage();
        // Placeholder id, below those of earlier pending sends, replaced by the server id on success.
        im_message.setId(--mTempId);
        im_message.setContent(msg);
        im_message.setGroupId(mImItem.getItemId());
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.TEXT.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        final String sendTime = String.valueOf(new Date().getTime());
        im_message.setUnReadNum(-1);
        im_message.setSendTime(sendTime);
        im_message.setSendNickName(OANetHelper.getUserName());
        im_message.setDeviceType("0");
        mData.add(0, im_message);
        dealCdate(im_message, mData);
        mAdapter.addToStart(im_message, true);

        final List<String> atIds = new ArrayList<>();
        // The all-members label wins: only "-1" is sent and the cached users are ignored.
        // Otherwise every cached user whose "@name" appears in the text is included. Example: with
        // A and B cached, the text "@A hi" gives A's id alone.
        if (msg.contains("@所有人")) {
            atIds.add("-1");
        } else {
            for (OARecver recver : mAtCache) {
                if (msg.contains("@" + recver.getUser_name())) {
                    atIds.add(recver.getId());
                }
            }
        }
        // Cleared on every send, so picks whose mention was removed before sending are dropped
        // too.
        mAtCache.clear();

        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // 发送到网络上
                HashMap<String, Object> params = new HashMap<>();
                params.put("groupId", im_message.getGroupId());
                params.put("content", im_message.getText());
                params.put("contentType", String.valueOf(im_message.getContentType()));
                params.put("contentClob", null);
                params.put("atUserIds", atIds.toArray());
                params.put("fileId", "");
                Gson gson = new Gson();
                String strEntity = gson.toJson(params);
                Response response = okHttpUtils.postJsonIMRequest(IMUrlAddress.IM_GROUP_MESSAGE_SEND_POST, strEntity);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                SendMessageResult res = gson.fromJson(result, SendMessageResult.class);
                Message msg = handler.obtainMessage();
                if (res.getCode().equals("200")) {
                    msg.what = 253;
                    im_message.setId(res.getData());
                    im_message.setStatus(MessageStatus.SENDED.code());
                    im_message.setSendTime(sendTime);
                    handler.sendMessage(msg);
                    // The record is stored after the handler has been sent its message, so the
                    // screen update does not wait for the database write.
                    new DBUtils().addChatGroupRecord(im_message);
                } else {
                    msg.what = 252;
                    msg.obj = res.getMsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 253:
                        dealCdate(null, mData);
                        mAdapter.updateMessage(im_message);
                        res = true;
                        break;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        res = true;
                        break;
                }
                return res;
            }
        }).start();
    }

    /**
     * Posts the chat message for an uploaded image or file. The clob gets the upload's size, its
     * thumbnail id when present, and the MIME type derived from the message text. On code 200 the
     * row takes the server id, the file id and the clob and is saved locally; the handler then
     * rebinds it.
     */
    private void onFileSend(final IM_GroupMessage im_message, final IMUpFile file) {
        final ContentClob clob = new ContentClob();
        clob.setFileType(FileUtil.getMIMEType(FileUtil.getFileExt(im_message.getText())));
        clob.setFileSize(file.getSize());
        if (!TextUtils.isEmpty(file.getImageThumbnailId())) {
            clob.setImageThumbnailId(file.getImageThumbnailId());
        }
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // 发送到网络上
                HashMap<String, Object> params = new HashMap<>();
                Gson gson = new Gson();
                params.put("groupId", im_message.getGroupId());
                params.put("content", im_message.getText());
                params.put("contentType", String.valueOf(im_message.getContentType()));
                params.put("contentClob", clob);
                params.put("atUserIds", null);
                params.put("fileId", file.getId());
                String strEntity = gson.toJson(params);
                Response response = okHttpUtils.postJsonIMRequest(IMUrlAddress.IM_GROUP_MESSAGE_SEND_POST, strEntity);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                SendMessageResult res = gson.fromJson(result, SendMessageResult.class);
                Message msg = handler.obtainMessage();
                if (res.getCode().equals("200")) {
                    msg.what = 253;
                    im_message.setId(res.getData());
                    im_message.setStatus(MessageStatus.SENDED.code());
                    im_message.setFileId(file.getId());
                    im_message.setContentClob(clob);
                    handler.sendMessage(msg);
                    new DBUtils().addChatGroupRecord(im_message);
                } else {
                    msg.what = 252;
                    msg.obj = res.getMsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 253:
                        mAdapter.updateMessage(im_message);
                        res = true;
                        break;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        res = true;
                        break;
                }
                return res;
            }
        }).start();
    }

    /**
     * Sends a forward message to targetId. Its clob lists the forwarded ids with origin 2, the
     * value for which onMsgClick opens the group forward view. The pending row, server reply and
     * database write follow onTextSend, plus an addForward record.
     */
    private void onForwardSend(final String targetId, final List<Long> idList, final String forwardType, final String content) {
        final IM_GroupMessage im_message = new IM_GroupMessage();
        long id = --mTempId;
        im_message.setId(id);
        im_message.setId(id);
        im_message.setContent(content);
        im_message.setGroupId(targetId);
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.FORWARD.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        final String sendTime = String.valueOf(new Date().getTime());
        im_message.setUnReadNum(-1);
        im_message.setSendTime(sendTime);
        im_message.setSendNickName(OANetHelper.getUserName());
        im_message.setDeviceType("0");

        final ContentClob clob = new ContentClob();
        clob.setForwardMessageOriginName(forwardType);
        clob.setForwardMessageList(idList);
        clob.setForwardMessageOrigin(2);
        im_message.setContentClob(clob);

        mData.add(0, im_message);
        dealCdate(im_message, mData);
        mAdapter.addToStart(im_message, true);
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // 发送到网络上
                HashMap<String, Object> params = new HashMap<>();
                Gson gson = new Gson();
                params.put("groupId", im_message.getGroupId());
                params.put("content", im_message.getText());
                params.put("contentType", String.valueOf(im_message.getContentType()));
                params.put("contentClob", clob);
                params.put("atUserIds", null);
                params.put("fileId", "");
                String strEntity = gson.toJson(params);
                Response response = okHttpUtils.postJsonIMRequest(IMUrlAddress.IM_GROUP_MESSAGE_SEND_POST, strEntity);
                if (thread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                SendMessageResult res = gson.fromJson(result, SendMessageResult.class);
                Message msg = handler.obtainMessage();
                if (res.getCode().equals("200")) {
                    msg.what = 253;
                    im_message.setId(res.getData());
                    im_message.setStatus(MessageStatus.SENDED.code());
                    im_message.setSendTime(sendTime);
                    im_message.setContentClob(clob);
                    handler.sendMessage(msg);
                    DBUtils dbUtils = new DBUtils();
                    dbUtils.addChatGroupRecord(im_message);
                    // addForward stores the forward clob under the new server id of this group's
                    // message.
                    dbUtils.addForward(im_message.getGroupId(), im_message.getId(), im_message.getContentClob());
                } else {
                    msg.what = 252;
                    msg.obj = res.getMsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean res = false;
                switch (msg.what) {
                    case 253:
                        mAdapter.updateMessage(im_message);
                        res = true;
                        break;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        res = true;
                        break;
                }
                return res;
            }
        }).start();
    }


    private void updateMsg(final IM_GroupMessage message) {
        // RecyclerView rejects adapter notifications while it is computing a layout. Updates that
        // arrive then, or during an animation, are posted again until the list is idle.
        if (!mMessageList.isComputingLayout() && !mMessageList.isAnimating() && message != null) {
            mAdapter.updateMessage(message);
        } else if (message != null) {
            mMessageList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateMsg(message);
                }
            }, 100L);
        }
    }

    /**
     * Opens a message by its view type. Text opens its record detail, and images open the viewer
     * when the local file exists. File types 13 and 14 download once per file id. Forward types 15
     * and 16 open the single or group forward view according to the clob's origin, 1 or 2.
     */
    private void onMsgClick(final IM_GroupMessage message) {
        if (message.getType() == IMessage.MessageType.SEND_TEXT.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_TEXT.ordinal()) {
            IM_ChatGroupSearchRecordDetailActivity.gotoThisPage(mActivity, REQ_READ, message);
        } else if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()) {
            File file = new File(message.getMediaFilePath());
            if (file.exists()) {
                ImageShowActivity.showChatImage(mActivity, file, message.getFileId(), message.getText());
            }
        } else if (message.getType() == 13 || message.getType() == 14) {
            // A second click while the same file id is still downloading only shows a toast.
            if (mFileDownHolder.containsKey(message.getFileId())) {
                Toast.makeText(mActivity, "正在下载,请勿重复点击", Toast.LENGTH_SHORT).show();
            } else {
                mFileDownHolder.put(message.getFileId(), "");
                downLoadFile(message);
            }
        } else if (message.getType() == 15 || message.getType() == 16) {
            if (message.getContentClob().getForwardMessageOrigin() == 1) {
                IM_ChatForwardActivity.gotoThisPage(mActivity, REQ_FORWARD, message.getMsgId(), 2);
            } else if (message.getContentClob().getForwardMessageOrigin() == 2) {
                IM_ChatGroupForwardActivity.gotoThisPage(mActivity, REQ_FORWARD, message.getMsgId(), 2);
            }
        }
    }

    /**
     * For text messages, offers copy in a one-item dialog; other types get no dialog.
     */
    private void onMsgLongClick(final IM_GroupMessage message) {
        if (message.getType() == IMessage.MessageType.SEND_TEXT.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_TEXT.ordinal()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            String[] items = new String[]{"复制"};
            dialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        TextUtil.copyText(mActivity, message.getText());
                    }
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Sets each message's show time so that a timestamp appears only after a gap of at least ten
     * minutes from the previous message. The list is reversed to oldest-first, walked, and
     * reversed back, so the caller's order is unchanged. current supplies the time the first entry
     * is compared with.
     */
    private void dealCdate(IM_GroupMessage current, List<IM_GroupMessage> messages) {
        Collections.reverse(messages);
        String preTime = current == null ? "" : current.getSendTime();
        for (int i = 0; i < messages.size(); i++) {
            // With no usable reference message (none, no send time, or the newest entry itself),
            // the oldest entry only seeds preTime and keeps whatever show time it already had.
            if (i == 0 && (current == null || current.getSendTime() == null || current == messages.get(messages.size() - 1))) {
                preTime = messages.get(i).getSendTime();
                continue;
            }
            IM_GroupMessage message = messages.get(i);
            if (message.getSendTime() != null) {
                try {
                    long cDate = Long.parseLong(message.getSendTime()) - Long.parseLong(preTime);
                    preTime = message.getSendTime();
                    // Integer division in five-minute steps: a 9-minute gap gives 540000/1000/60/5
                    // = 1 and hides the time, while a 10-minute gap gives 2 and shows it. Negative
                    // gaps also hide it.
                    if ((cDate / 1000 / 60 / 5) <= 1) {
                        message.setShowTime(null);
                    } else {
                        Date date = new Date();
                        date.setTime(Long.parseLong(message.getSendTime()));
                        message.setShowTime(DateTime.getShowTimeHour(mActivity, date));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "deal cDate error" + e);
                }
            }
        }
        Collections.reverse(messages);
    }

    /**
     * Follows the adapter's selection mode so that exactly one of the forward/copy bar and the
     * input view is visible.
     */
    private void refreshSelectMode() {
        if (mAdapter.isSelectedMode()) {
            mTab_ll.setVisibility(View.VISIBLE);
            mChatInputView.setVisibility(View.GONE);
        } else {
            mTab_ll.setVisibility(View.GONE);
            mChatInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the drawable as the top compound drawable, dip22 tall and as wide as its aspect ratio
     * requires. Example: a drawable 44 wide and 22 tall, with dip22 at 66 pixels, gets bounds of
     * 132 by 66.
     */
    void setTextViewPic(TextView view, int resId) {
        Drawable drawable = UiUtil.myGetDrawable(view.getContext(), resId);
        float drawWi = drawable.getIntrinsicHeight();
        float drawHe = drawable.getIntrinsicWidth();
        float dp = getResources().getDimension(R.dimen.dip22);
        float width = dp * (drawHe / drawWi);
        drawable.setBounds(0, 0, (int) width, (int) dp);
        view.setCompoundDrawables(null, drawable, null, null);
    }

    //endregion
}
