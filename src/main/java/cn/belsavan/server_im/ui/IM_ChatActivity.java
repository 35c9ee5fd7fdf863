/*
 * Shows a one-to-one chat with one contact: history comes from the local database, pushed messages
 * arrive by broadcast, and text, images, files and forwards are sent to the IM server. mData holds
 * the rows newest first and mirrors the adapter, so every new row goes to index 0 of mData and to
 * the start of the adapter, and dealCdate recomputes time labels over it. Each send first shows a
 * pending row with a temporary negative id, then swaps in the server id and sent status when the
 * reply is 200. AsyOkHttpThread.run does network and database work and hands results through the
 * handler to handleMessage, which touches the views. Image and file batches upload one after
 * another, each finished upload starting the next.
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
import android.text.TextUtils;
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
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.ImageShowActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsDetailActivity;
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
import cn.belsavan.server_im.entity.IM_Message;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.entity.IM_UserChoose;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.entity.MessageStatus;
import cn.belsavan.server_im.entity.MessageType;
import cn.belsavan.server_im.entity.result.ReadResult;
import cn.belsavan.server_im.entity.result.ResultBase;
import cn.belsavan.server_im.entity.result.SendMessageResult;
import cn.belsavan.server_im.ui.adapter.IM_FileHolder;
import cn.belsavan.server_im.ui.adapter.IM_ForwardHolder;
import cn.belsavan.server_im.utils.AvaDraw;
import cn.belsavan.server_im.utils.IMFileDownLoadHelper;
import cn.belsavan.server_im.utils.IMFileUpLoadHelper;
import cn.belsavan.server_im.utils.IMUrlAddress;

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

public class IM_ChatActivity extends BaseActivity {
    private static final String TAG = "IM_ChatActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult handles REQ_FILE, REQ_IMAGE and
     * REQ_SEND_FORWARD. REQ_FORWARD and REQ_GO_FORWARD only tag the screens opened from onMsgClick
     * and from the forward step.
     */
    private static final int REQ_FILE = 1;
    private static final int REQ_IMAGE = 2;
    private static final int REQ_FORWARD = 3;
    private static final int REQ_GO_FORWARD = 4;
    private static final int REQ_SEND_FORWARD = 5;
    /**
     * What code posted by refreshReadNum's worker for each message it marks read; its
     * handleMessage redraws that one row.
     */
    private static final int MSG_LOADREAD = 1000;

    /**
     * Opens the chat for one contact. initData reads the MessageItem back from the "item" key of
     * the "data" bundle, and the result returns to the caller under req.
     */
    public static void gotoThisPage(Activity activity, int req, MessageItem item) {
        Intent intent = new Intent(activity, IM_ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, req);
    }

    /**
     * Same as gotoThisPage, plus the ids of messages to forward, the origin name and a preview
     * text. When ids is non-empty, the opened page sends one forward message to this contact once
     * its history has loaded (see getData).
     */
    public static void gotoThisPageAndForward(Activity activity, int req, MessageItem item, long[] ids, String type, String forwardContent) {
        Intent intent = new Intent(activity, IM_ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putLongArray("ids", ids);
        bundle.putString("type", type);
        bundle.putString("content", forwardContent);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, req);
    }

    /**
     * Holds the IM_Message rows in the same order as mData, newest at position 0.
     */
    private MsgListAdapter mAdapter;
    private PullToRefreshLayout mPtrLayout;
    /**
     * Bottom bar buttons, shown only in selection mode in place of the input view (see
     * refreshSelectMode).
     */
    private TextView mTv_chat_forward, mTv_chat_copy;
    private LinearLayout mTab_ll;
    private MessageList mMessageList;
    private ChatInputView mChatInputView;
    private ImageView mImg_detail;

    /**
     * The contact of this chat, from the intent. Its item id filters pushed messages, keys every
     * database query and is the recvId of every send.
     */
    private MessageItem mImItem;
    /**
     * Screen width in pixels, read in initData; chat images are resized to half of it.
     */
    private int SCREEN_WIDTH;
    /**
     * Buffer filled on the worker by getData and getNextPage and read in their handleMessage. It
     * is cleared and refilled on each load, so it holds only the latest page.
     */
    private List<IM_Message> mOldMsgCache;
    /**
     * All rows of this chat, newest first. New rows go to index 0 and older pages are appended at
     * the end, so the last element is the oldest and serves as the paging cursor for getNextPage.
     */
    private List<IM_Message> mData = new ArrayList<>();
    /**
     * Queue of picked images for uploadPic, walked by index; replaced on each new selection.
     */
    private List<FileItem> mImageCache;
    /**
     * Queue of picked files for upFile, walked by index the same way.
     */
    private List<File> mFileCache;
    /**
     * Forward request from the intent: message ids, origin name and preview text. An empty id list
     * means no forward is sent.
     */
    private List<Long> mForwardIds;
    private String mForwardType;
    private String mForwardStr;
    /**
     * 是否正在进行的下载请求
     */
    private HashMap<String, String> mFileDownHolder;
    /**
     * Last temporary id handed to a pending send. It only goes down, so each pending row differs.
     */
    private int mTempId;


    @Override
    protected int getLayoutId() {
        // The layout must hold every view looked up in initViews: back, title_text, set,
        // chat_input, pull_to_refresh_layout, msg_list, id_tab_ll and both tab buttons.
        return R.layout.activity_im_group;
    }

    @Override
    protected boolean initData() {
        // Width is read here so the image loader built in initViews can size pictures.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        // Asks for the camera group first and, only once it is granted, for the storage group; a
        // refusal at either step sends the user to the app's detail settings. The checks below do
        // not depend on these callbacks.
        PermissionUtils.requestPermissions("android.permission-group.CAMERA").permissionCallback(new PermissionListener() {
            @Override
            public void onSuccess() {
                PermissionUtils.requestPermissions("android.permission-group.STORAGE").permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(List<String> permissions) {
                        PermissionUtils.gotoAppDetail(mActivity, "聊天相关");
                    }
                }).preparePermissions();
            }

            @Override
            public void onFailed(List<String> permissions) {
                PermissionUtils.gotoAppDetail(mActivity, "聊天相关");
            }
        }).preparePermissions();
        // Each missing piece (intent, "data" bundle, "item") ends setup with initDataError(true)
        // and a false return, so nothing below runs without mImItem.
        Intent mIntent = getIntent();
        if (mIntent == null) {
            initDataError(true);
            return false;
        }
        Bundle mBundle = mIntent.getBundleExtra("data");

        if (mBundle == null) {
            initDataError(true);
            return false;
        }
        mImItem = (MessageItem) mBundle.getSerializable("item");

        if (mImItem == null) {
            initDataError(true);
            return false;
        }

        // Opened through gotoThisPage, ramus is null and mForwardIds stays empty, while type and
        // content are null.
        long[] ramus = mBundle.getLongArray("ids");
        mForwardType = mBundle.getString("type");
        mForwardStr = mBundle.getString("content");

        mForwardIds = new ArrayList<>();
        if (ramus != null) {
            for (long id : ramus) {
                mForwardIds.add(id);
            }
        }

        // Fresh lists for this screen; mData is replaced too, although its field already starts
        // empty.
        mOldMsgCache = new ArrayList<>();
        mData = new ArrayList<>();
        mImageCache = new ArrayList<>();
        mFileCache = new ArrayList<>();
        mFileDownHolder = new HashMap<>();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mImItem.getItemName());
        // The top-right icon opens the contact detail page (see initListener).
        mImg_detail = findViewById(R.id.set);
        mImg_detail.setImageResource(R.mipmap.tit_more);
        mImg_detail.setVisibility(View.VISIBLE);

        mChatInputView = findViewById(R.id.chat_input);
        // The emoji and gallery panel takes 40% of the screen height, e.g. 800 px on a screen 2000
        // px tall.
        int viewHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);
        mChatInputView.setMenuContainerHeight(viewHeight);
        // Send sits on the right; emoji, gallery and voice at the bottom. The voice button is
        // handled in initListener, where it opens a file picker.
        Menu menu = Menu.newBuilder()
                .customize(true)
                .setRight("send")
                .setBottom("emoji", "gallery", "voice")
                .build();
        mChatInputView.getMenuManager().setMenu(menu);

        mPtrLayout = findViewById(R.id.pull_to_refresh_layout);
        // 配置拉刷新头布局
        PtrDefaultHeader header = new PtrDefaultHeader(mActivity);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values: full width, height of its
        // content.
        header.setLayoutParams(new PullToRefreshLayout.LayoutParams(-1, -2));
        header.setPadding(0, DisplayUtil.dp2px(mActivity, 15), 0, DisplayUtil.dp2px(mActivity, 10));
        header.setPtrFrameLayout(mPtrLayout);
        // 配置拉刷新的一些属性
        mPtrLayout.setLoadingMinTime(1000);

        // The header stays at least 1000 ms while loading and takes 1500 ms to close.
        mPtrLayout.setDurationToCloseHeader(1500);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.addPtrUIHandler(header);
        mPtrLayout.setPinContent(true);

        mMessageList = findViewById(R.id.msg_list);

        // Avatars are drawn from the given string by AvaDraw. Loading is skipped once the activity
        // is finishing or destroyed, since Glide.with rejects a destroyed activity.
        ImageLoader imageLoader = new ImageLoader() {

            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    Glide.with(mActivity)
                            .load(AvaDraw.drawAva(mActivity, string, R.color.tit_blue))
                            .into(avatarImageView);
                }

            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {

            }

            // Images load only from the local file set on the row; until downloadPic or an upload
            // stores a path that exists, the view is left as it is. resize with height 0 keeps the
            // aspect ratio at half the screen width.
            @Override
            public void loadImage(final ImageView imageView, IMessage inMessage) {
                IM_Message message = (IM_Message) inMessage;
                File file = new File(message.getMediaFilePath());
                if (file.exists() && !mActivity.isDestroyed()) {
                    Picasso.get().load(file).resize((int) (SCREEN_WIDTH * 0.5), 0).into(imageView);
                }
            }
        };
        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        // The current user's id lets the adapter tell outgoing rows from incoming ones.
        mAdapter = new MsgListAdapter<>(OANetHelper.getUserID(), holdersConfig, imageLoader);
        // Custom row types: 13 and 14 are files sent and received, 15 and 16 forwards sent and
        // received. onMsgClick dispatches on these same numbers.
        CustomMsgConfig fileSend = new CustomMsgConfig(13, R.layout.item_im_file_sender, true, IM_FileHolder.class);
        CustomMsgConfig fileReceive = new CustomMsgConfig(14, R.layout.item_im_file_receiver, false, IM_FileHolder.class);

        mAdapter.addCustomMsgType(13, fileSend);
        mAdapter.addCustomMsgType(14, fileReceive);

        CustomMsgConfig forwardSend = new CustomMsgConfig(15, R.layout.item_im_forward_sender, true, IM_ForwardHolder.class);
        CustomMsgConfig forwardReceive = new CustomMsgConfig(16, R.layout.item_im_forward_receiver, false, IM_ForwardHolder.class);

        mAdapter.addCustomMsgType(15, forwardSend);
        mAdapter.addCustomMsgType(16, forwardReceive);

        mMessageList.setAdapter(mAdapter);

        mTab_ll = findViewById(R.id.id_tab_ll);
        mTv_chat_forward = findViewById(R.id.tv_chat_forward);
        mTv_chat_copy = findViewById(R.id.tv_chat_copy);
        setTextViewPic(mTv_chat_forward, R.mipmap.chat_forward);
        setTextViewPic(mTv_chat_copy, R.mipmap.chat_copy);
        // The selection bar starts hidden; refreshSelectMode swaps it with the input view.
        mTab_ll.setVisibility(View.GONE);

        // Registers mDynamicReceiver for message and read broadcasts; it is released in onDestroy.
        MoaApplication.SetReceiver(mActivity, mDynamicReceiver);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Builds a minimal OAUser from the chat item, with every other text field set to an empty
        // string, to open the contact page.
        mImg_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OAUser user = new OAUser();
                user.setUser_id(mImItem.getItemId());
                user.setUser_name(mImItem.getItemName());
                user.setUser_code("");
                user.setTel("");
                user.setEmail("");
                user.setOffice_tel("");
                user.setOther_tel("");
                user.setDept_name_all("");
                user.setPos_name("");
                OaContactsDetailActivity.gotoContactDetailPage(mActivity, user);
            }
        });
        // Pulling the list loads the next older page.
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PullToRefreshLayout frame) {
                getNextPage();
            }
        });
        // When the input gains or loses focus, the list scrolls to the newest row 100 ms later,
        // but only if there are rows.
        mChatInputView.getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
        // A tap scrolls to the newest row three times, at 100, 500 and 1000 ms, so the newest row
        // is brought back if the layout keeps moving during that second.
        mChatInputView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                String string = input.toString();
                if (TextUtils.isEmpty(string))
                    return true;
                if (input.length() > 1000) {
                    Toast.makeText(mActivity, R.string.im_chat_limit, Toast.LENGTH_SHORT).show();
                    return false;
                }
                onTextSend(string);
                return true;
            }

            @Override
            public void onSendFiles(List<FileItem> imageList) {
                if (imageList == null || imageList.isEmpty()) {
                    return;
                }
                mImageCache.clear();
                mImageCache.addAll(imageList);
                uploadPic(0);
            }

            @Override
            public boolean switchToMicrophoneMode() {
                FileUtil.chooseFileMULTIPLE(mActivity, REQ_FILE);
                return false;
            }

            @Override
            public boolean switchToGalleryMode() {
                if (!mData.isEmpty()) {
                    mMessageList.scrollToPosition(0);
                }
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                // Camera mode only hides the record-video button.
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
        // The album button opens the file picker for pictures; its result comes back as REQ_IMAGE.
        mChatInputView.getSelectAlbumBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.chooseFileMULTIPLEPic(mActivity, REQ_IMAGE);
            }
        });
        // In selection mode a tap toggles the row; otherwise it opens the row's content. Either
        // way the bottom bar is then matched to the adapter's mode.
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<IM_Message>() {
            @Override
            public void onMessageClick(View view, IM_Message message) {
                if (mAdapter.isSelectedMode()) {
                    mAdapter.selectItem(view, message);
                } else {
                    onMsgClick(message);
                }
                refreshSelectMode();
            }
        });
        // A long press enters selection mode with the pressed row selected; while already
        // selecting it changes nothing but the bar.
        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<IM_Message>() {
            @Override
            public void onMessageLongClick(View view, IM_Message message) {
                if (!mAdapter.isSelectedMode()) {
                    mAdapter.enableSelectionMode();
                    mAdapter.selectItem(view, message);
                }
                refreshSelectMode();
            }
        });

        // Read marks are fetched again each time scrolling stops, for the rows now on screen.
        mMessageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshReadNum();
                }
            }
        });
        // Forwarding first picks one user or group; onActivityResult with REQ_SEND_FORWARD then
        // reads the selection the adapter still holds.
        mTv_chat_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IM_UserChooseActivity.gotoOaUserChoosePage(mActivity, REQ_SEND_FORWARD, IM_UserChooseActivity.ChooseRound.All, IM_UserChooseActivity.ChooseType.Single);
            }
        });
        mTv_chat_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One selected message copies its bare text. Several are copied as
                // "name(sendTime):" plus CRLF, then the text and CRLF, in the order
                // getSelectedMessages returns. With none selected an empty string is copied.
                // Selection mode is left afterwards.
                List<IM_Message> list = mAdapter.getSelectedMessages();
                StringBuilder builder = new StringBuilder();
                if (list != null && !list.isEmpty()) {
                    if (list.size() == 1) {
                        builder.append(list.get(0).getText());
                    } else {
                        for (IM_Message message : list) {
                            builder.append(message.getFromUser().getDisplayName())
                                    .append("(")
                                    .append(message.getSendTime())
                                    .append("):").append("\r\n")
                                    .append(message.getText())
                                    .append("\r\n");
                        }
                    }
                }
                TextUtil.copyText(mActivity, builder.toString());
                mAdapter.disableSelectionMode();
                refreshSelectMode();
            }
        });
    }

    @Override
    protected void onStart() {
        // IM_Activity.CHAT_ID holds this friend's id from onStart and onResume and is set to an
        // empty string in onPause, so it is empty whenever this page is paused.
        IM_Activity.CHAT_ID = mImItem.getItemId();
        super.onStart();
    }

    @Override
    protected void onResume() {
        IM_Activity.CHAT_ID = mImItem.getItemId();
        super.onResume();
    }

    @Override
    protected void onPause() {
        IM_Activity.CHAT_ID = "";
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initViews, before super.onDestroy.
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
        super.onDestroy();
    }



    @Override
    public void getData() {

        // Loads this contact's stored history on the worker and hands it to the UI with code 253.
        // A null list from the database sends nothing, so the screen stays empty.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) {
                try {
                    List<IM_Message> list = new DBUtils().getUserMessage(mImItem.getItemId());
                    if (list == null) {
                        return;
                    }
                    mOldMsgCache.clear();
                    mOldMsgCache.addAll(list);
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    // Exceptions are posted as 254 with their text; this handleMessage has no case
                    // for it and returns false.
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Re-enables pull-to-refresh, which getNextPage turns off once no older page
                    // remains, then rebuilds mData from the loaded history.
                    case 253:
                        mPtrLayout.setEnabled(true);
                        mData.clear();
                        mData.addAll(mOldMsgCache);
                        // Image downloads start at index 0 of the loaded rows and run one at a
                        // time.
                        downloadPic(mOldMsgCache, 0);
                        dealCdate(null, mData);
                        // The forward row goes into mData here, before the adapter is rebuilt from
                        // mData below, so it shows in the same pass.
                        if (!mForwardIds.isEmpty()) {
                            onForwardSend(mImItem.getItemId(), mForwardIds, mForwardType, mForwardStr);
                        }
                        // The adapter is cleared and refilled from mData so both hold the same
                        // rows in the same order.
                        mAdapter.clear();
                        mAdapter.addToEnd(mData);
                        // Scrolls to the newest row now and again after 1000 ms, then fetches read
                        // marks for the rows on screen.
                        if (!mData.isEmpty()) {
                            mMessageList.scrollToPosition(0);
                            mMessageList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMessageList.scrollToPosition(0);
                                    refreshReadNum();
                                }
                            }, 1000);
                        }
                        // Tells the server this conversation has been read.
                        doMessageRead();
                        return true;
                }
                return false;
            }
        }).start();
    }

    /**
     * Loads rows older than the oldest one shown, using the id of mData's last element as the
     * cursor.
     */
    public void getNextPage() {

        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) {
                try {
                    if (!mData.isEmpty()) {
                        List<IM_Message> list = new DBUtils().getUserMessageNext(mImItem.getItemId(), mData.get(mData.size() - 1).getId());
                        if (list == null) {
                            return;
                        }
                        mOldMsgCache.clear();
                        mOldMsgCache.addAll(list);
                        // An empty page, or an empty mData, sends 247, which turns pull-to-refresh
                        // off.
                        if (list.isEmpty()) {
                            handler.sendEmptyMessage(247);
                        } else {
                            handler.sendEmptyMessage(253);
                        }
                    } else {
                        handler.sendEmptyMessage(247);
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
                boolean handled = false;
                switch (msg.what) {
                    case 253:
                        // Time labels for the older page start from the current oldest row; the
                        // page is then appended to both mData and the adapter so they stay in
                        // step.
                        dealCdate(mData.get(mData.size() - 1), mOldMsgCache);
                        downloadPic(mOldMsgCache, 0);
                        mData.addAll(mOldMsgCache);
                        mAdapter.addToEnd(mOldMsgCache);
                        handled = true;
                        break;
                    case 247: {
                        mPtrLayout.setEnabled(false);
                    }
                    break;
                    case 252:
                    case 254:
                        if (msg.obj != null) {
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Every code, handled or not, closes the refresh header.
                mPtrLayout.refreshComplete();
                return handled;
            }
        }).start();
    }


    /**
     * Handles one pushed message. It is kept only if this contact is its sender or receiver and no
     * row in mData has the same id. A kept row goes to index 0 of mData and the start of the
     * adapter.
     */
    private void getNewMessage(IM_Message message) {
        if (!(message.getSendId().equals(mImItem.getItemId()) || message.getRecvId().equals(mImItem.getItemId()))) {
            //非好友的消息 直接return
            return;
        }
        for (IM_Message m : mData) {
            //消息重复 直接return
            if (message.getId() == m.getId()) {
                return;
            }
        }
        mData.add(0, message);
        // Time labels are recomputed over all of mData, and the image chain restarts at index 0 of
        // mData.
        dealCdate(null, mData);
        mAdapter.addToStart(message, true);
        //下载对应消息已获取的文件
        downloadPic(mData, 0);
        //发送已读
        doMessageRead();
    }

    /**
     * 下载图片
     */
    private void downloadPic(List<IM_Message> messageList, int index) {
        // Downloads images one at a time: each call looks at one index, skips a non-image row by
        // calling itself with the next index, and starts the next image only from the success
        // case. Example: rows [text, image, file, image] download index 1, then index 3 after
        // index 1 succeeds.
        if (messageList.isEmpty() || messageList.size() <= index) {
            return;
        }
        IM_Message message = messageList.get(index);
        if (message.getContentType() != MessageType.IMAGE.code()) {
            downloadPic(messageList, index + 1);
            return;
        }
        new IMFileDownLoadHelper(mActivity, IMFileDownLoadHelper.FileType.PIC, new HashMap<>(), message.getText(), "im/" + message.getImageId()) {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 1001 reports progress in arg1; 253 with a String stores the local path,
                    // redraws the row and moves on; 252 marks the row failed and does not start
                    // the next image.
                    case 1001:
                        message.setProgress(msg.arg1);
                        updateMsg(message);
                        break;
                    case 253:
                        if (msg.obj instanceof String) {
                            message.setFile_path((String) msg.obj);
                            updateMsg(message);
                        }
                        downloadPic(messageList, index + 1);
                        break;
                    case 252:
                        message.setStatus(MessageStatus.SENDFAIL.code());
                        updateMsg(message);
                        break;
                }
                // The helper's own handleMessage still runs after each case.
                return super.handleMessage(msg);
            }
        }
                .addParam("id", message.getImageId())
                .setIsDownForever(false)
                .setIsChatDown(true)
                .setIsReqPer(false)
                .startNoHint();
    }

    /**
     * 依次上传图片并发送
     */
    private void uploadPic(int index) {
        // Uploads queued images one after another. A missing file is skipped by moving to the next
        // index; otherwise a pending IMAGE row is shown at once with the local path, so the image
        // loader can draw it before the upload ends.
        if (mImageCache == null || mImageCache.isEmpty() || index >= mImageCache.size()) {
            return;
        }
        FileItem item = mImageCache.get(index);
        File file = new File(item.getFilePath());
        if (!file.exists()) {
            uploadPic(index + 1);
            return;
        }
        IM_Message im_message = new IM_Message();
        // Temporary negative id, unique on this screen. It is replaced with the
        // server id once the send succeeds. Until then it is what getNewMessage compares against
        // for duplicates.
        im_message.setId(--mTempId);
        im_message.setContent(item.getFileName());
        im_message.setRecvId(mImItem.getItemId());
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.IMAGE.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        im_message.setSendTime(String.valueOf(new Date().getTime()));
        im_message.setFile_path(item.getFilePath());

        mData.add(0, im_message);
        dealCdate(null, mData);
        mAdapter.addToStart(im_message, true);

        // Upload parameters carry the file name, the MIME type from its extension and the IMAGE
        // type code as a string.
        new IMFileUpLoadHelper(mActivity, IMFileUpLoadHelper.makeChatParams(item.getFileName(), FileUtil.getMIMEType(FileUtil.getFileExt(item.getFileName())), String.valueOf(MessageType.IMAGE.code())), file) {
            @Override
            public boolean handleMessage(Message msg) {
                boolean handled = true;
                switch (msg.what) {
                    case 1001:
                        // Progress steps redraw the row and are reported as not handled.
                        if (msg.obj instanceof ProgressData) {
                            ProgressData data = (ProgressData) msg.obj;
                            im_message.setProgress((int) data.getStep());
                            updateMsg(im_message);
                        }
                        handled = false;
                        break;
                    // An IMUpFile result posts the chat message through onFileSend; any other
                    // payload marks the row failed. Both paths start the next image, as do the
                    // failure codes below, so one bad upload does not stop the queue.
                    case 253:
                        if (msg.obj instanceof IMUpFile) {
                            IMUpFile upFile = (IMUpFile) msg.obj;
                            onFileSend(im_message, upFile);
                        } else {
                            im_message.setStatus(MessageStatus.SENDFAIL.code());
                            updateMsg(im_message);
                        }
                        uploadPic(index + 1);
                        break;
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        im_message.setStatus(MessageStatus.SENDFAIL.code());
                        updateMsg(im_message);
                        uploadPic(index + 1);
                        break;
                    default:
                        handled = false;
                        break;
                }
                super.handleMessage(msg);
                return handled;
            }
        }.setShowProcess(false).startNoHint();
    }

    /**
     * Marks this conversation read on the server with a PUT carrying friendId. On code 200 the
     * local unread count for this contact is cleared from the worker; other codes are posted as
     * 252 with the server text, and handleMessage consumes every message without showing anything.
     */
    private void doMessageRead() {

        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) throws Exception {
                HashMap<String, String> datagram = new HashMap<>();
                datagram.put("friendId", mImItem.getItemId());
                Response response = http.putIMRequestQuery(IMUrlAddress.IM_MESSAGE_READ_PUT, datagram);
                // dealResponse returning true ends the call with nothing posted; the same check
                // guards each request below.
                if (o.dealResponse(response)) {
                    return;
                }
                String message = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultBase result = gson.fromJson(message, ResultBase.class);
                Message msg = handler.obtainMessage();
                if (result.getCode().equals("200")) {
                    msg.what = 253;
                    DBUtils dbUtils = new DBUtils();
                    dbUtils.clearUnread(mImItem.getItemId());
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        }).start();
    }

    /**
     * Downloads the file behind a file row. The row is redrawn with status 0 before the type
     * check, and only FILE rows go on to download.
     */
    private void downLoadFile(IM_Message message) {
        message.setStatus(0);
        updateMsg(message);
        if (message.getContentType() != MessageType.FILE.code()) {
            return;
        }
        new IMFileDownLoadHelper(mActivity, IMFileDownLoadHelper.FileType.FILE, new HashMap<>(), message.getText(), "im/" + message.getFileId()) {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        message.setProgress(msg.arg1);
                        updateMsg(message);
                        break;
                    // On success the local path and status 1 are stored, then a dialog offers to
                    // open the file or shows where it was saved.
                    case 253:
                        if (msg.obj instanceof String) {
                            message.setFile_path((String) msg.obj);
                            message.setStatus(1);
                            updateMsg(message);
                            new AlertDialog.Builder(mActivity).setTitle(R.string.remind).
                                    setMessage("下载完成,是否打开?").
                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FileUtil.openFile(message.getMediaFilePath(), mActivity);
                                        }
                                    }).
                                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String msg = "文件已下载到" + message.getMediaFilePath();
                                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }).create().show();
                        }
                        // The file id leaves mFileDownHolder on success and on failure, so a later
                        // tap can start the download again.
                        mFileDownHolder.remove(message.getFileId());
                        break;
                    case 252:
                        message.setStatus(MessageStatus.SENDFAIL.code());
                        updateMsg(message);
                        mFileDownHolder.remove(message.getFileId());
                        break;
                }
                return super.handleMessage(msg);
            }
        }
                .addParam("id", message.getFileId())
                .setIsDownForever(false)
                .setIsChatDown(true)
                .setIsReqPer(true)
                .start();
    }

    //发送文件
    private void upFile(int index) {
        // Sends queued files one by one, like uploadPic. A missing file moves to the next index.
        // The pending FILE row gets a ContentClob with the MIME type and the local file length, so
        // type and size are known before the server replies.
        if (mFileCache == null || mFileCache.isEmpty() || index >= mFileCache.size()) {
            return;
        }
        File f = mFileCache.get(index);
        File file = new File(f.getAbsolutePath());
        if (!file.exists()) {
            upFile(index + 1);
            return;
        }

        IM_Message im_message = new IM_Message();
        im_message.setId(--mTempId);
        im_message.setContent(f.getName());
        im_message.setRecvId(mImItem.getItemId());
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.FILE.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        im_message.setSendTime(String.valueOf(new Date().getTime()));
        im_message.setFile_path(f.getAbsolutePath());
        ContentClob clob = new ContentClob();
        clob.setFileType(FileUtil.getMIMEType(FileUtil.getFileExt(im_message.getText())));
        clob.setFileSize(file.length());
        im_message.setContentClob(clob);

        mData.add(0, im_message);
        dealCdate(null, mData);
        mAdapter.addToStart(im_message, true);

        new IMFileUpLoadHelper(mActivity, IMFileUpLoadHelper.makeChatParams(f.getName(), FileUtil.getMIMEType(FileUtil.getFileExt(f.getName())), String.valueOf(MessageType.FILE.code())), file) {
            @Override
            public boolean handleMessage(Message msg) {
                boolean handled = true;
                switch (msg.what) {
                    case 1001:
                        if (msg.obj instanceof ProgressData) {
                            ProgressData data = (ProgressData) msg.obj;
                            im_message.setProgress((int) data.getStep());
                            updateMsg(im_message);
                        }
                        handled = false;
                        break;
                    // Same handling as uploadPic: an IMUpFile goes to onFileSend, anything else
                    // fails the row, and every end case starts the next file.
                    case 253:
                        if (msg.obj instanceof IMUpFile) {
                            IMUpFile upFile = (IMUpFile) msg.obj;
                            onFileSend(im_message, upFile);
                        } else {
                            im_message.setStatus(MessageStatus.SENDFAIL.code());
                            updateMsg(im_message);
                        }
                        upFile(index + 1);
                        break;
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 254:
                        im_message.setStatus(MessageStatus.SENDFAIL.code());
                        updateMsg(im_message);
                        upFile(index + 1);
                        break;
                    default:
                        handled = false;
                        break;
                }
                super.handleMessage(msg);
                return handled;
            }
        }.setShowProcess(false).startNoHint();
    }

    /**
     * 刷新已读人数
     */
    private void refreshReadNum() {
        // Position and a copy of mData are taken on the UI thread before the worker starts, so the
        // worker reads a fixed snapshot even if mData changes meanwhile.
        LinearLayoutManager lm = (LinearLayoutManager) mMessageList.getLayoutManager();
        int firstVisible = lm.findFirstVisibleItemPosition();
        List<IM_Message> rows = new ArrayList<>(mData);
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) throws Exception {
                HashMap<String, String> datagram = new HashMap<>();
                datagram.put("friendId", mImItem.getItemId());
                Response response = http.getIMRequest(IMUrlAddress.IM_MESSAGE_READ_GET, datagram);
                if (o.dealResponse(response)) {
                    return;
                }
                String message = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ReadResult result = gson.fromJson(message, ReadResult.class);
                int index = firstVisible;
                // With no visible row (findFirstVisibleItemPosition gives -1 on an empty list) or
                // a position past the snapshot, the worker ends with nothing posted.
                if (index < 0 || index >= rows.size()) {
                    return;
                }
                // Checks up to ten of the user's own messages from the first visible row on; each
                // message from the contact raises max by one so it does not use up the ten.
                // Example: first visible 3, with rows 4 and 6 from the contact, scans rows 3 to 14
                // if the snapshot is that long.
                int i = index;
                int max = i + 10;
                DBUtils dbUtils = new DBUtils();
                while (i < max && i < rows.size()) {
                    IM_Message m = rows.get(i);
                    //只处理自己发送的消息
                    if (!m.getSendId().equals(OANetHelper.getUserID())) {
                        max++;
                        i++;
                        continue;
                    }
                    if (result.getCode().equals("200")) {
                        // Every own message with a server id (pending ones have temporary ids of
                        // 0 or below) at or below the id returned by the server is marked read,
                        // stored as read in the database, and the message is posted for a redraw.
                        if (m.getId() > 0 && m.getId() <= result.getData()) {
                            m.setUnreadnum(-3);
                            dbUtils.changeMessageRead(m.getMsgId());
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_LOADREAD;
                            // The message itself is sent to the UI thread, so the redraw finds its
                            // row even if the list has changed in the meantime.
                            msg.obj = m;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // A non-200 reply is logged once per own message in the window and nothing
                        // is changed.
                        Log.e(TAG, "IM_GROUP_MESSAGE_READ_RECORD_GET error:" + result.getMsg());
                    }
                    i++;
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOADREAD:
                        if (msg.obj instanceof IM_Message) {
                            updateMsg((IM_Message) msg.obj);
                        }
                        break;
                }
                return true;
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Picked files replace the file queue; an empty pick leaves the old queue alone
                // and sends nothing.
                case REQ_FILE:
                    List<File> relist = FileUtil.getFilesFromIntent(this, data);
                    if (!relist.isEmpty()) {
                        mFileCache.clear();
                        mFileCache.addAll(relist);
                        upFile(0);
                    }
                    break;
                case REQ_IMAGE:
                    // Only existing files with a picture name are kept, each wrapped as a FileItem
                    // with path, name, size in bytes as text and the current time, then uploaded
                    // from index 0.
                    List<File> imlist = FileUtil.getFilesFromIntent(this, data);
                    List<FileItem> alist = new ArrayList<>();
                    for (File file : imlist) {
                        if (file.exists() && FileUtil.isPic(file.getName())) {
                            alist.add(new FileItem(
                                    file.getAbsolutePath(),
                                    file.getName(),
                                    String.valueOf(file.length()),
                                    DateUtils.date2Time(new Date(), "yyyy-MM-dd HH:mm:ss")));
                        }
                    }
                    if (!alist.isEmpty()) {
                        mImageCache.clear();
                        mImageCache.addAll(alist);
                        uploadPic(0);
                    }
                    break;
                // Builds the forward from the messages still selected in the adapter.
                case REQ_SEND_FORWARD:
                    try {
                        List<Long> ids = new ArrayList<>();
                        List<IM_Message> list = mAdapter.getSelectedMessages();
                        // The current chat's name becomes the origin name stored with the forward.
                        String type = mImItem.getItemName();
                        StringBuilder builder = new StringBuilder();
                        if (list != null && !list.isEmpty()) {
                            // Every selected id is forwarded, but the preview holds only the first
                            // two messages, joined by CRLF. Example: three selected messages give
                            // the ids of all three and "sender0:text0\r\nsender1:text1".
                            for (int i = 0; i < list.size(); i++) {
                                IM_Message message = list.get(i);
                                ids.add(Long.valueOf(message.getId()));
                                if (i > 1) {
                                    continue;
                                }
                                builder.append(IM_Static.getIMUserById(message.getSendId()).getDisplayName())
                                        .append(":")
                                        .append(message.getText());
                                if (i == 0) {
                                    builder.append("\r\n");
                                }
                            }
                        }
                        IM_UserChoose chooseResult = IM_UserChooseActivity.getChooseResult(data);
                        // Ids are copied into a long[] because the bundle carries a long array.
                        long[] idsCache = new long[ids.size()];
                        for (int i = 0; i < ids.size(); i++) {
                            idsCache[i] = ids.get(i);
                        }

                        MessageItem item = new MessageItem();
                        item.setItemId(chooseResult.getId());
                        item.setItemName(chooseResult.getName());
                        // A chosen user opens another instance of this screen, a chosen group
                        // opens the group chat; any other type opens nothing. Selection mode is
                        // left either way.
                        if (chooseResult.getType().equals("user")) {
                            gotoThisPageAndForward(mActivity, REQ_GO_FORWARD, item, idsCache, type, builder.toString());
                        } else if (chooseResult.getType().equals("group")) {
                            IM_ChatGroupActivity.gotoThisPageAndForward(mActivity, REQ_GO_FORWARD, item, idsCache, type, builder.toString());
                        }

                        mAdapter.disableSelectionMode();
                        refreshSelectMode();
                    } catch (Exception e) {
                        // A failure anywhere in this branch is logged, and the steps after it,
                        // including leaving selection mode, are skipped.
                        Log.e(TAG, e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Shows the text at once as a pending row, then posts it as JSON with contentType as a string,
     * a null contentClob and an empty fileId.
     */
    private void onTextSend(String message) {
        IM_Message im_message = new IM_Message();
        // Same kind of temporary negative id as the uploads. setId(result.getData()) swaps it for
        // the server id after a 200 reply.
        im_message.setId(--mTempId);
        im_message.setContent(message);
        im_message.setRecvId(mImItem.getItemId());
        im_message.setSendId(OANetHelper.getUserID());
        im_message.setContentType(MessageType.TEXT.code());
        im_message.setStatus(MessageStatus.UNSEND.code());
        String sendTime = String.valueOf(new Date().getTime());
        im_message.setSendTime(sendTime);

        mData.add(0, im_message);
        dealCdate(null, mData);
        mAdapter.addToStart(im_message, true);
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) throws Exception {
                HashMap<String, Object> datagram = new HashMap<>();
                datagram.put("recvId", im_message.getRecvId());
                datagram.put("content", im_message.getText());
                datagram.put("contentType", String.valueOf(im_message.getContentType()));
                datagram.put("contentClob", null);
                datagram.put("fileId", "");
                Gson gson = new Gson();
                String json = gson.toJson(datagram);
                Response response = http.postJsonIMRequest(IMUrlAddress.IM_MESSAGE_SEND_POST, json);
                if (o.dealResponse(response)) {
                    return;
                }
                String s = Objects.requireNonNull(response.body()).string();
                SendMessageResult result = gson.fromJson(s, SendMessageResult.class);
                Message msg = handler.obtainMessage();
                // On 200 the row takes the server id and sent status on the worker, keeps the
                // local send time, and is saved to the database after the UI message is posted;
                // handleMessage redraws it. Other codes show the server text and leave the row in
                // the status it started with.
                if (result.getCode().equals("200")) {
                    msg.what = 253;
                    im_message.setId(result.getData());
                    im_message.setStatus(MessageStatus.SENDED.code());
                    im_message.setSendTime(sendTime);
                    handler.sendMessage(msg);
                    DBUtils dbUtils = new DBUtils();
                    dbUtils.addChatRecord(im_message);
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        mAdapter.updateMessage(im_message);
                        return true;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return false;
            }
        }).start();
    }

    /**
     * Posts the chat message for a file already uploaded. MIME type comes from the extension of
     * the message text, size from the upload result, and the thumbnail id is set only when the
     * upload returned a non-empty one.
     */
    private void onFileSend(IM_Message message, IMUpFile file) {
        ContentClob clob = new ContentClob();
        clob.setFileType(FileUtil.getMIMEType(FileUtil.getFileExt(message.getText())));
        clob.setFileSize(file.getSize());
        if (!TextUtils.isEmpty(file.getImageThumbnailId())) {
            clob.setImageThumbnailId(file.getImageThumbnailId());
        }
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) throws Exception {
                HashMap<String, Object> datagram = new HashMap<>();
                Gson gson = new Gson();
                datagram.put("recvId", message.getRecvId());
                datagram.put("content", message.getText());
                datagram.put("contentType", String.valueOf(message.getContentType()));
                datagram.put("contentClob", clob);
                datagram.put("fileId", file.getId());
                Response response = http.postJsonIMRequest(IMUrlAddress.IM_MESSAGE_SEND_POST, gson.toJson(datagram));
                if (o.dealResponse(response)) {
                    return;
                }
                String s = Objects.requireNonNull(response.body()).string();
                SendMessageResult result = gson.fromJson(s, SendMessageResult.class);
                Message msg = handler.obtainMessage();
                // On 200 the row takes the server id, sent status, the file id and the clob, then
                // is saved locally; other codes only show the server text.
                if (result.getCode().equals("200")) {
                    msg.what = 253;
                    message.setId(result.getData());
                    message.setStatus(MessageStatus.SENDED.code());
                    message.setFileId(file.getId());
                    message.setContentClob(clob);
                    handler.sendMessage(msg);
                    new DBUtils().addChatRecord(message);
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        mAdapter.updateMessage(message);
                        return true;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return false;
            }
        }).start();
    }

    /**
     * targetId is the receiver id. forwardType is stored as the origin name of the forward,
     * and origin 1 is what onMsgClick later routes to IM_ChatForwardActivity.
     */
    private void onForwardSend(String targetId, List<Long> idList, String forwardType, String content) {
        IM_Message message = new IM_Message();
        // The forward message gets a temporary id like other sends. It goes into mData here, and
        // getData then rebuilds the adapter from mData.
        message.setId(--mTempId);
        message.setContent(content);
        message.setRecvId(targetId);
        message.setSendId(OANetHelper.getUserID());
        message.setContentType(MessageType.FORWARD.code());
        message.setStatus(MessageStatus.UNSEND.code());
        // The clob carries the origin name, the list of forwarded ids and origin 1, and is sent as
        // contentClob.
        ContentClob clob = new ContentClob();
        clob.setForwardMessageOriginName(forwardType);
        clob.setForwardMessageList(idList);
        clob.setForwardMessageOrigin(1);
        message.setContentClob(clob);
        String sendTime = String.valueOf(new Date().getTime());
        message.setSendTime(sendTime);
        mData.add(0, message);
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils http, Handler handler) throws Exception {
                HashMap<String, Object> datagram = new HashMap<>();
                Gson gson = new Gson();
                datagram.put("recvId", message.getRecvId());
                datagram.put("content", message.getText());
                datagram.put("contentType", String.valueOf(message.getContentType()));
                datagram.put("contentClob", clob);
                datagram.put("fileId", "");
                Response response = http.postJsonIMRequest(IMUrlAddress.IM_MESSAGE_SEND_POST, gson.toJson(datagram));
                if (o.dealResponse(response)) {
                    return;
                }
                String s = Objects.requireNonNull(response.body()).string();
                SendMessageResult result = gson.fromJson(s, SendMessageResult.class);
                Message msg = handler.obtainMessage();
                // On 200 the row is saved, and its clob is also stored with addForward under this
                // chat's id and the new message id.
                if (result.getCode().equals("200")) {
                    msg.what = 253;
                    message.setId(result.getData());
                    message.setStatus(MessageStatus.SENDED.code());
                    message.setSendTime(sendTime);
                    message.setContentClob(clob);
                    handler.sendMessage(msg);
                    DBUtils dbUtils = new DBUtils();
                    dbUtils.addChatRecord(message);
                    dbUtils.addForward(mImItem.getItemId(), message.getId(), message.getContentClob());
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        mAdapter.updateMessage(message);
                        return true;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return false;
            }
        }).start();
    }

    /**
     * 根据消息 更新聊天消息界面数据
     */
    private void updateMsg(final IM_Message message) {
        // RecyclerView throws if it is notified of a change while it is computing layout, so the
        // update is posted again in that state until the list is idle.
        if (mMessageList.isComputingLayout() || mMessageList.isAnimating()) {
            mMessageList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateMsg(message);
                }
            }, 100L);
            return;
        }
        // A null message passes the layout check and is then ignored.
        if (message != null) {
            mAdapter.updateMessage(message);
        }
    }

    private void onMsgClick(IM_Message message) {
        // Images are matched by the library's MessageType ordinal. An image opens in the viewer
        // only once its local file exists; before that a tap does nothing.
        if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()) {

            File f = new File(message.getMediaFilePath());
            if (!f.exists()) {
                return;
            }
            ImageShowActivity.showChatImage(mActivity, f, message.getFileId(), message.getText());

        } else if (message.getType() == 13 || message.getType() == 14) {
            // mFileDownHolder allows one download per file id; a second tap while it runs only
            // shows a toast.
            if (mFileDownHolder.containsKey(message.getFileId())) {
                Toast.makeText(mActivity, "正在下载,请勿重复点击", Toast.LENGTH_SHORT).show();
                return;
            }
            mFileDownHolder.put(message.getFileId(), "");
            downLoadFile(message);
        } else if (message.getType() == 15 || message.getType() == 16) {
            // Origin 1 opens the one-to-one forward viewer and origin 2 the group one; any other
            // origin does nothing.
            if (message.getContentClob().getForwardMessageOrigin() == 1) {
                IM_ChatForwardActivity.gotoThisPage(mActivity, REQ_FORWARD, message.getMsgId(), 1);
            } else if (message.getContentClob().getForwardMessageOrigin() == 2) {
                IM_ChatGroupForwardActivity.gotoThisPage(mActivity, REQ_FORWARD, message.getMsgId(), 1);
            }
        }
    }

    // 相隔五分钟以上的消息才显示时间
    private void dealCdate(IM_Message startMsg, List<IM_Message> data) {
        // Works on data oldest first, so it is reversed here and reversed back at the end,
        // restoring the callers' newest-first order. Each row is compared with the row before it,
        // or with startMsg for the first row when startMsg has a time; without one, the first
        // row's label is left as it is.
        Collections.reverse(data);
        String olderTime = startMsg == null ? "" : startMsg.getSendTime();
        for (int i = 0; i < data.size(); i++) {
            IM_Message m = data.get(i);
            if (i == 0 && (startMsg == null || startMsg.getSendTime() == null)) {
                olderTime = m.getSendTime();
                continue;
            }
            if (m.getSendTime() == null) {
                continue;
            }
            try {
                // Times are epoch milliseconds as text. With integer division a gap of 9 minutes
                // (540000 ms) gives 540, then 9, then 1, and the label is cleared; 10 minutes
                // gives 2 and the label is set. A parse failure is logged and olderTime does not
                // move to that row.
                long time = Long.parseLong(m.getSendTime()) - Long.parseLong(olderTime);
                olderTime = m.getSendTime();
                if (time / 1000 / 60 / 5 <= 1) {
                    m.setShowTime(null);
                } else {
                    Date date = new Date();
                    date.setTime(Long.parseLong(m.getSendTime()));
                    m.setShowTime(DateTime.getShowTimeHour(mActivity, date));
                }
            } catch (Exception e) {
                Log.e(TAG, "deal cDate error" + e);
            }
        }
        Collections.reverse(data);
    }

    /**
     * 多选、多选底部栏切换
     */
    private void refreshSelectMode() {
        // Selection mode shows the forward and copy bar and hides the input; leaving it swaps them
        // back.
        if (mAdapter.isSelectedMode()) {
            mTab_ll.setVisibility(View.VISIBLE);
            mChatInputView.setVisibility(View.GONE);
        } else {
            mTab_ll.setVisibility(View.GONE);
            mChatInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the drawable above the text at a height of dip22, width scaled to keep its ratio: a 48
     * by 32 drawable at 66 px high becomes 99 px wide. setCompoundDrawables draws with the bounds
     * set here.
     */
    void setTextViewPic(TextView tv, int id) {
        Drawable dtemp = UiUtil.myGetDrawable(tv.getContext(), id);
        float dh = dtemp.getIntrinsicHeight();
        float dw = dtemp.getIntrinsicWidth();
        float oh = getResources().getDimension(R.dimen.dip22);
        float ow = oh * (dw / dh);
        dtemp.setBounds(0, 0, (int) ow, (int) oh);
        tv.setCompoundDrawables(null, dtemp, null, null);
    }

    /**
     * Receives pushed IM events while the screen exists. A message broadcast is handled only when
     * imType is the private-message code; a missing imType falls back to the login code and is
     * ignored. requireNonNull throws if such a broadcast has no message.
     */
    private final BroadcastReceiver mDynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "cn.belsavan.IM_SERVER_MESSAGE": {
                        if (intent.getIntExtra("imType", IMCmdType.LOGIN.code()) == IMCmdType.PRIVATE_MESSAGE.code()) {
                            getNewMessage(Objects.requireNonNull((IM_Message) intent.getSerializableExtra("message")));
                        }
                    }
                    break;
                    // A read broadcast refreshes the read marks for the rows on screen.
                    case "cn.belsavan.IM_SERVER_MESSAGE_READ":
                        refreshReadNum();
                        break;
                }
            }
        }
    };
}
