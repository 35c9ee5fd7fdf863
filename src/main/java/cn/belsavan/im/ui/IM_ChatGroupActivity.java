/*
 * Runs a group chat screen: it loads the group's newest page of messages, loads older pages on
 * pull-down, and polls the server about every three seconds for new messages and unread counts.
 * mData holds server messages with the newest at index 0, and the adapter gets them in that same
 * order. Outgoing text, images and files appear at once as local rows kept in mSendMsgCache, and
 * are then sent. The poll handler deletes a local row when a new server message arrives with the
 * same text and type. Image downloads, image uploads and file uploads each handle one item at a
 * time, and each completion starts the next index. dealCdate shows a time header on a message only
 * when it comes ten minutes or more after the message before it.
 */
package cn.belsavan.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.im.entity.IM_Message;
import cn.belsavan.im.entity.IM_ReadLoop;
import cn.belsavan.im.ui.adapter.IM_FileHolder;
import cn.belsavan.im.utils.IMNetHelper;
import cn.belsavan.im.utils.IM_FileDownLoadHelper;
import cn.belsavan.im.utils.IM_FileUpLoadHelper;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entitywoa.WOAFileType;
import cn.belsavan.mobileoffice_cn.ui.ImageShowActivity;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressData;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.SharedLibHelper;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * State lives in fields shared by the listeners and the AsyOkHttpThread callbacks. Each run
 * callback fills a cache and then signals its handleMessage through the given Handler, which reads
 * that cache.
 */
public class IM_ChatGroupActivity extends BaseActivity {
    private static final String TAG = "IM_ChatGroupActivity";

    /**
     * Request codes for started pages. onActivityResult acts only on REQ_FILE and REQ_IMAGE.
     * REQ_DETAIL and REQ_READ are passed to the detail and record pages, and their results are
     * ignored here.
     */
    private static final int REQ_FILE = 1;
    private static final int REQ_IMAGE = 2;
    private static final int REQ_DETAIL = 3;
    private static final int REQ_READ = 4;

    /**
     * Handler codes for this screen only. Their values differ from the 247 to 254 codes that the
     * same handlers get from the network and file helpers, so one switch can tell them apart.
     */
    private static final int MSG_LOOP = 1000;
    private static final int MSG_FILE_LIMIT = 1001;
    private static final int MSG_NOT_ALLOW = 1002;
    private static final int MSG_ALLOW = 1003;

    /**
     * Group passed in through gotoThisPage. initData returns false when it is missing, so later
     * methods use it without a null check.
     */
    private IM_Group mImGroup;
    private MsgListAdapter mAdapter;
    private PullToRefreshLayout mPtrLayout;
    private MessageList mMessageList;
    private ChatInputView mChatInputView;
    /**
     * Screen width in pixels, read in initData. loadImage scales every image to half of it.
     */
    private int SCREEN_WIDTH;

    /**
     * Right-hand title icon, used as the entry to the group detail page.
     */
    private ImageView mImg_detail;

    /**
     * Wraps the group in a Bundle under "group" inside the "data" extra and starts this screen for
     * a result. initData reads it back with the same two keys, so the keys must change together.
     */
    public static void gotoThisPage(Activity activity, int requestCode, IM_Group imGroup) {
        Intent intent = new Intent(activity, IM_ChatGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", imGroup);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_group;
    }

    @Override
    protected boolean initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;

        // The permission request runs alongside loading. Success needs no action, and a denial
        // opens the app's detail settings through gotoAppDetail. Loading goes on either way.
        PermissionUtils.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE")
                .permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(List<String> permissions) {
                        PermissionUtils.gotoAppDetail(mActivity, "聊天相关");
                    }
                }).preparePermissions();

        // A missing intent, bundle or group each report through initDataError(true) and return
        // false before any list is created.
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
        mImGroup = (IM_Group) bundle.getSerializable("group");
        if (mImGroup == null) {
            initDataError(true);
            return false;
        }

        // Only mData has a field initializer, so every other list exists only after initData has
        // run. All listeners, loaders and handlers depend on that.
        mData = new ArrayList<>();
        mOldMsgCache = new ArrayList<>();
        mNewMsgCache = new ArrayList<>();
        mSendMsgCache = new ArrayList<>();
        mReadLoopCache = new ArrayList<>();
        mImageCache = new ArrayList<>();
        mFileCache = new ArrayList<>();
        // Lets poll rounds make requests. onStart sets it again and onDestroy clears it.
        autorefresh = true;
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mImGroup.getName());

        mImg_detail = findViewById(R.id.set);
        mImg_detail.setImageResource(R.mipmap.tit_more);
        mImg_detail.setVisibility(View.VISIBLE);

        mChatInputView = findViewById(R.id.chat_input);
        // The menu container takes 40% of the screen height, for example 800 px on a screen 2000
        // px tall.
        int menuHeight = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.4);
        mChatInputView.setMenuContainerHeight(menuHeight);
        // Custom menu with send on the right and emoji, gallery and voice along the bottom. The
        // voice button opens a file chooser instead, as set in initListener.
        mChatInputView
                .getMenuManager()
                .setMenu(
                        Menu.newBuilder()
                                .customize(true)
                                .setRight("send")
                                .setBottom("emoji", "gallery","voice")
                                .build());

        mPtrLayout = findViewById(R.id.pull_to_refresh_layout);
        PtrDefaultHeader header = new PtrDefaultHeader(mActivity);
        header.setLayoutParams(new PullToRefreshLayout.LayoutParams(
                PullToRefreshLayout.LayoutParams.MATCH_PARENT,// 填充父布局
                PullToRefreshLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DisplayUtil.dp2px(
                mActivity, 15f), 0, DisplayUtil.dp2px(
                mActivity, 10f));
        header.setPtrFrameLayout(mPtrLayout);
        // The pull header stays at least 1000 ms and closes over 1500 ms. Pull-down is the only
        // trigger for getNextPage.
        mPtrLayout.setLoadingMinTime(1000);
        mPtrLayout.setDurationToCloseHeader(1500);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.addPtrUIHandler(header);
        mPtrLayout.setPinContent(true);

        mMessageList = (MessageList) findViewById(R.id.msg_list);
        // Called by the adapter when it binds rows. Avatars are drawn from text, and image bubbles
        // come from a local file path.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // Glide.with throws for a destroyed activity, so binds that arrive while the
                // screen is closing are skipped.
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    Glide.with(mActivity).load(drawAva(mActivity, string)).into(avatarImageView);
                }
            }

            @Override
            public void loadImage(final ImageView imageView, IMessage message) {
                IM_Message msg = (IM_Message) message;
                // Only an existing local file is loaded. An image not yet downloaded shows nothing
                // until downloadPic sets its path and updateMsg rebinds the row. Height 0 keeps
                // the aspect ratio, so a 1080 px wide screen gives a 540 px wide image.
                File file = new File(msg.getMediaFilePath());
                if (file.exists() && !mActivity.isDestroyed()) {
                    Picasso.get().load(file).resize((int) (SCREEN_WIDTH * 0.5), 0).into(imageView);
                }
            }

            // Video covers are left unloaded.
            @Override
            public void loadVideo(ImageView imageCover, String uri) {
            }
        };
        // The adapter is built with the current user's id. File rows use custom view types 13
        // (sender layout) and 14 (receiver layout). upFile sets 13 and onMsgClick checks both, so
        // all three places must use the same numbers.
        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        mAdapter = new MsgListAdapter<>(OANetHelper.getUserID(), holdersConfig, imageLoader);
        CustomMsgConfig fileSender = new CustomMsgConfig(
                13,
                R.layout.item_im_file_sender,
                true,
                IM_FileHolder.class
        );
        CustomMsgConfig fileReceiver = new CustomMsgConfig(
                14,
                R.layout.item_im_file_receiver,
                false,
                IM_FileHolder.class
        );
        mAdapter.addCustomMsgType(13, fileSender);
        mAdapter.addCustomMsgType(14, fileReceiver);
        mMessageList.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        // The title icon opens the group detail page with REQ_DETAIL.
        mImg_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IM_ChatGroupDetailActivity.gotoThisPage(mActivity, REQ_DETAIL, mImGroup);
            }
        });

        // Pull-down loads the next older page. getNextPage's handler ends the refresh on every
        // reply it gets.
        mPtrLayout.setPtrHandler(new PtrHandler() {            // 刷新
            @Override
            public void onRefreshBegin(PullToRefreshLayout frame) {
                getNextPage();
            }
        });
        // When the input gains or loses focus, the list scrolls back to position 0, the newest
        // message, after 100 ms. It is skipped while the list is empty.
        mChatInputView.getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!mData.isEmpty()) {
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.scrollToPosition(0);
                        }
                    }, 100L);
                }
            }
        });
        // A tap on the input scrolls to position 0 at 100, 500 and 1000 ms, so the newest message
        // is brought back into view if the layout keeps moving during that second.
        mChatInputView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mData.isEmpty()) {
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.scrollToPosition(0);
                        }
                    }, 100L);
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.scrollToPosition(0);
                        }
                    }, 500L);
                    mMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMessageList.scrollToPosition(0);
                        }
                    }, 1000L);
                }
            }
        });
        mChatInputView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(CharSequence charSequence) {
                // Empty text returns true and sends nothing. More than 1000 UTF-16 chars shows the
                // limit toast and returns false. Exactly 1000 chars is still sent.
                String string = charSequence.toString();
                if (TextUtils.isEmpty(string)) {
                    return true;
                }
                if (string.length() > 1000) {
                    Toast.makeText(mActivity, R.string.im_chat_limit, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    onTextSend(string);
                    return true;
                }
            }

            @Override
            public void onSendFiles(List<FileItem> list) {
                // Files from the built-in gallery replace the image queue and start the upload
                // chain at index 0. A null or empty list changes nothing.
                if (list != null && !list.isEmpty()) {
                    mImageCache.clear();
                    mImageCache.addAll(list);
                    uploadPic(0);
                }
            }

            @Override
            public boolean switchToMicrophoneMode() {
                // The voice button opens the multi-file chooser. Its result arrives in
                // onActivityResult as REQ_FILE.
                FileUtil.chooseFileMULTIPLE(mActivity, REQ_FILE);
                return false;
            }

            @Override
            public boolean switchToGalleryMode() {
                // Opening the gallery panel scrolls to the newest message when there is one.
                if (!mData.isEmpty()) {
                    mMessageList.scrollToPosition(0);
                }
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                // The record-video button is hidden each time camera mode opens.
                mChatInputView.getRecordVideoBtn().setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean switchToEmojiMode() {
                // Opening the emoji panel scrolls to the newest message when there is one.
                if (!mData.isEmpty()) {
                    mMessageList.scrollToPosition(0);
                }
                return true;
            }
        });
        // The album button opens a picture chooser through FileUtil instead of the built-in panel.
        // Its result returns as REQ_IMAGE, where files that are not pictures are dropped.
        mChatInputView.getSelectAlbumBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.chooseFileMULTIPLEPic(mActivity, REQ_IMAGE);
            }
        });

        // The casts to IM_Message hold because every message this screen adds to the adapter is an
        // IM_Message.
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener() {
            @Override
            public void onMessageClick(View view, IMessage message) {
                IM_Message msg = (IM_Message) message;
                onMsgClick(msg);
            }
        });
        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener() {
            @Override
            public void onMessageLongClick(View view, IMessage message) {
                IM_Message msg = (IM_Message) message;
                onMsgLongClick(msg);
            }
        });
    }

    @Override
    protected void onStart() {
        // Puts this group's id in the static IM_Activity.CHAT_ID while the screen is in use. It
        // also clears mStartRefresh, so the next getData result starts a poll chain.
        IM_Activity.CHAT_ID = mImGroup.getId();
        autorefresh = true;
        mStartRefresh = false;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared chat id and stops poll requests. A pending poll round also stops
        // reposting, because its finally block checks isDestroyed.
        IM_Activity.CHAT_ID = "";
        autorefresh = false;
        super.onDestroy();
    }

    /**
     * Loads the newest page, passing -1 in place of a message id, and replaces the whole list with
     * it. A null page returns without signalling. An exception is sent as 254, which this handler
     * does not act on.
     */
    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {
                try {
                    List<IM_Message> objArr = IMNetHelper.getGroupMsg(thread, okHttpUtils, handler, mImGroup.getId(), -1);
                    if (objArr == null) {
                        return;
                    }
                    // The cache is filled here and read in handleMessage after 253, so the
                    // hand-off depends on that order.
                    mOldMsgCache.clear();
                    mOldMsgCache.addAll(objArr);
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = 254;
                    message.obj = e.toString();
                    handler.sendMessage(message);
                }
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public boolean handleMessage(Message msg) {
                boolean isFinish = true;
                switch (msg.what) {
                    case 247: // 群里还没有消息: 空列表, 也开始轮询
                    case 253:
                        // A fresh page turns pull-down back on, which getNextPage turns off on a
                        // 247 reply.
                        mPtrLayout.setEnabled(true);
                        mData.clear();
                        mData.addAll(mOldMsgCache);
                        // Downloads start before the list is rebuilt. They only change the message
                        // objects and rebind rows through updateMsg.
                        downloadPic(mOldMsgCache, 0);
                        // No previous message is given, so the oldest entry keeps whatever header
                        // it had, and each later entry is compared with the one before it.
                        dealCdate(null, mData);
                        mAdapter.clear();
                        // The adapter is cleared and refilled with mData, newest first.
                        mAdapter.addToEnd(mData);
                        if (!mData.isEmpty()) {
                            mMessageList.scrollToPosition(0);
                        }
                        // The newest message is reported as read. A group with no messages reports
                        // nothing.
                        IM_Message lastReadMsg = mData.isEmpty() ? null : mData.get(0);
                        doMessageRead(lastReadMsg);
                        // Starts the poll chain at most once after each onStart. Later getData
                        // results only refresh the list.
                        if (!mStartRefresh) {
                            mStartRefresh = true;
                            getNewMessage();
                        }
                        break;
                    default:
                        isFinish = false;
                        break;
                }
                return isFinish;
            }
        }).start();
    }

    /**
     * Fetches the page older than the oldest loaded message, using its message id parsed as an
     * int. With mData empty, that lookup throws inside the try, and the handler shows the
     * exception text in a toast.
     */
    public void getNextPage() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {
                try {
                    List<IM_Message> objArr = IMNetHelper.getGroupMsg(thread, okHttpUtils, handler, mImGroup.getId(), Integer.parseInt(mData.get(mData.size() - 1).getMsgId()));
                    if (objArr == null) {
                        return;
                    }
                    mOldMsgCache.clear();
                    mOldMsgCache.addAll(objArr);
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = 254;
                    message.obj = e.toString();
                    handler.sendMessage(message);
                }
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public boolean handleMessage(Message msg) {
                boolean isFinish = true;
                switch (msg.what) {
                    case 253:
                        // Headers are worked out within the page, and the oldest loaded message is
                        // then measured against the page's newest before the page joins. The older
                        // page is then appended at the end, the older side of the list.
                        IM_Message oldestLoaded = mData.get(mData.size() - 1);
                        dealCdate(null, mOldMsgCache);
                        if (!mOldMsgCache.isEmpty()) {
                            dealCdate(mOldMsgCache.get(0), Collections.singletonList(oldestLoaded));
                            mAdapter.updateMessage(oldestLoaded);
                        }
                        // Older messages go in after the header pass, so the adapter receives them
                        // with headers already set.
                        downloadPic(mOldMsgCache, 0);
                        mData.addAll(mOldMsgCache);
                        mAdapter.addToEnd(mOldMsgCache);
                        break;
                    case 252:
                    case 254:
                        // Error replies show their text, when there is one, as a toast.
                        if (msg.obj != null) {
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        isFinish = false;
                        break;
                    case 247:
                        // A 247 reply turns pull-down off until getData's handler turns it on
                        // again.
                        mPtrLayout.setEnabled(false);
                        isFinish = false;
                        break;
                    default:
                        isFinish = false;
                        break;
                }
                // Runs for every reply, unhandled codes included, so the pull header always
                // closes.
                mPtrLayout.refreshComplete();
                return isFinish;
            }
        }).start();
    }

    /**
     * Page handed from a run callback to its handler. getData and getNextPage both clear and
     * refill it, so only the latest page is kept.
     */
    private List<IM_Message> mOldMsgCache;
    /**
     * New messages from the latest poll round. It is cleared when the round reports none.
     */
    private List<IM_Message> mNewMsgCache;
    /**
     * Read-status rows from the latest poll round, matched to messages by id in updateMsgRead.
     */
    private List<IM_ReadLoop> mReadLoopCache;
    /**
     * Set while a poll request is running. A run that finds it set returns without a request, but
     * still reaches the finally block that schedules the next round.
     */
    private boolean refreshing = false;
    /**
     * Gate for poll requests: true from initData and onStart, false after onDestroy. While false,
     * a poll round makes no request but still reposts itself as long as the activity is alive.
     */
    private boolean autorefresh = false;
    /**
     * Server messages only, newest at index 0. Local rows for outgoing messages live in the
     * adapter and mSendMsgCache, never here.
     */
    private List<IM_Message> mData = new ArrayList<>();
    /**
     * Set when getData's handler has started the poll chain, and cleared in onStart.
     */
    private boolean mStartRefresh = false;

    /**
     * One poll round. run asks for new messages and read counts and then sleeps 3 s. It then posts
     * MSG_LOOP, whose handler calls this method again on a new AsyOkHttpThread. So rounds repeat
     * every 3 s plus request time until the activity is finishing or destroyed.
     */
    private void getNewMessage() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws InterruptedException {
                try {
                    if (autorefresh) {
                        if (refreshing) {
                            return;
                        }
                        refreshing = true;
                        // Procedure parameters are the package, group, user and the id range of
                        // loaded messages. Both ids are 0 when nothing is loaded. For example,
                        // mData ids from 120 (newest) down to 101 give in_msg_id_max 120 and
                        // in_msg_id_min 101.
                        HashMap<String, String> inMap = SharedLibHelper.putDefaultDBInfo(null);
                        inMap.put("pkg_name", "PKG_CHAT");
                        inMap.put("in_cg_id", mImGroup.getId());
                        inMap.put("in_user_id", OANetHelper.getUserID());
                        inMap.put("in_msg_id_max", String.valueOf(mData.isEmpty() ? 0 : Integer.parseInt(mData.get(0).getMsgId())));
                        inMap.put("in_msg_id_min", String.valueOf(mData.isEmpty() ? 0 : Integer.parseInt(mData.get(mData.size() - 1).getMsgId())));
                        // Results are read by position: index 2 is the new-message count and 3 its
                        // rows, index 4 is the read-status count and 5 its rows. A count must have
                        // type 3 before its rows are read.
                        List<ProcResult> listResults = HttpDBHelper.loadOracleProc(thread, okHttpUtils, "LOADUSERGROUPNEWMSG", inMap);
                        if (!OANetHelper.checkOaResult(handler, listResults)) {
                            return;
                        }
                        Message message = handler.obtainMessage();
                        ProcResult countRs = listResults.get(2);
                        if (countRs == null || countRs.getType() != 3) {
                            message.what = 252;
                            message.obj = "getRow Error";
                            return;
                        } else {
                            if (countRs.getIntResult() > 0) {
                                ProcResult dataRs = listResults.get(3);
                                if (dataRs == null) {
                                    message.what = 252;
                                    message.obj = "dataRs == null";
                                    handler.sendMessage(message);
                                    return;
                                } else {
                                    // Rows are converted to IM_Message, and anything of another
                                    // type is dropped.
                                    Object[] objArr = dataRs.getObjArr(IM_Message.class);
                                    if (objArr == null) {
                                        message.what = 252;
                                        message.obj = "objArr == null";
                                        handler.sendMessage(message);
                                        return;
                                    }
                                    List<IM_Message> list = new ArrayList<>();
                                    for (Object obj : objArr) {
                                        if (obj instanceof IM_Message) {
                                            list.add((IM_Message) obj);
                                        }
                                    }
                                    mNewMsgCache.clear();
                                    mNewMsgCache.addAll(list);
                                }
                            } else {
                                // A zero count clears the cache, so the handler adds no messages
                                // from an earlier round.
                                mNewMsgCache.clear();
                            }
                        }

                        countRs = listResults.get(4);
                        if (countRs == null || countRs.getType() != 3) {
                            message.what = 252;
                            message.obj = "getRow Error";
                            return;
                        } else {
                            if (countRs.getIntResult() > 0) {
                                ProcResult dataRs = listResults.get(5);
                                if (dataRs == null) {
                                    message.what = 252;
                                    message.obj = "dataRs == null";
                                    handler.sendMessage(message);
                                    return;
                                } else {
                                    // Read-status rows are converted the same way, keeping only
                                    // IM_ReadLoop objects.
                                    Object[] objArr = dataRs.getObjArr(IM_ReadLoop.class);
                                    if (objArr == null) {
                                        message.what = 252;
                                        message.obj = "objArr == null";
                                        handler.sendMessage(message);
                                        return;
                                    }
                                    List<IM_ReadLoop> list = new ArrayList<>();
                                    for (Object obj : objArr) {
                                        if (obj instanceof IM_ReadLoop) {
                                            list.add((IM_ReadLoop) obj);
                                        }
                                    }
                                    mReadLoopCache.clear();
                                    mReadLoopCache.addAll(list);
                                }
                            } else {
                                mReadLoopCache.clear();
                            }
                            // 253 is sent only after both parts are parsed, so the handler always
                            // sees new messages and read counts from the same round.
                            handler.sendEmptyMessage(253);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = 254;
                    message.obj = e.toString();
                    handler.sendMessage(message);
                } finally {
                    // The finally block runs on every path, early returns and exceptions included,
                    // so polling continues after errors. The sleep here delays the next round by 3
                    // s.
                    refreshing = false;
                    Thread.sleep(3000L);
                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        handler.sendEmptyMessage(MSG_LOOP);
                    }
                }
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        // Headers for the new messages are measured from the current newest
                        // message, or start fresh when the list is empty.
                        dealCdate(mData.isEmpty() ? null : mData.get(0), mNewMsgCache);

                        for (IM_Message newMsg : mNewMsgCache) {
                            // The first pending local message with the same text and type is
                            // removed and deleted from the adapter, so the server copy takes its
                            // place. The break right after the remove matters: continuing a
                            // for-each over a list that was just changed can throw
                            // ConcurrentModificationException.
                            for (IM_Message sendMsg : mSendMsgCache) {
                                if (newMsg.getText().equals(sendMsg.getText()) && newMsg.getType() == sendMsg.getType()) {
                                    mSendMsgCache.remove(sendMsg);
                                    mAdapter.delete(sendMsg);
                                    break;
                                }
                            }
                            // Pending rows that are left are rebound after each new message is
                            // handled.
                            for (IM_Message sendMsg : mSendMsgCache) {
                                mAdapter.updateMessage(sendMsg);
                            }
                            // Each new message goes to index 0 of both mData and the adapter.
                            mData.add(0, newMsg);
                            mAdapter.addToStart(newMsg, true);
                        }

                        // After the merge, the newest message is reported as read and this round's
                        // unread counts are applied.
                        IM_Message lastReadMsg = mData.isEmpty() ? null : mData.get(0);
                        doMessageRead(lastReadMsg);
                        updateMsgRead();
                        // A copy is passed because the next poll round clears and refills
                        // mNewMsgCache while the download chain is still walking the list.
                        downloadPic(new ArrayList<>(mNewMsgCache), 0);
                        break;
                    case MSG_LOOP:
                        getNewMessage();
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).start();
    }

    /**
     * Downloads the first image message at or after index and then returns. The file is saved as
     * file id plus the text's extension under "chat". The helper's handler calls downloadPic again
     * from the next index, on success or failure. For example, 5 messages with images at 1 and 3
     * make two downloads, the second started by the first one's handler.
     */
    private void downloadPic(List<IM_Message> mDatas, final int index) {
        for (int i = index; i < mDatas.size(); i++) {
            final IM_Message message = mDatas.get(i);
            if (message.getType() != IMessage.MessageType.SEND_IMAGE.ordinal() && message.getType() != IMessage.MessageType.RECEIVE_IMAGE.ordinal()) {
                continue;
            }
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("fileId", message.getFile_id());
            final int finalI = i;
            IM_FileDownLoadHelper fileDownLoadHelper = new IM_FileDownLoadHelper(mActivity, paramsMap, message.getFile_id() + FileUtil.getFileExt(message.getText()), "chat") {
                @Override
                public boolean handleMessage(Message msg) {
                    // The base class handles the message first; this override only adds the status
                    // update and the next chain step.
                    boolean isFinish = super.handleMessage(msg);
                    switch (msg.what) {
                        case 253:
                            String filePath = (String) msg.obj;
                            // The saved path becomes the image source that loadImage reads when
                            // the row is rebound.
                            message.setFile_path(filePath);
                            updateMsg(message);
                            downloadPic(mDatas, finalI + 1);
                            isFinish = true;
                            break;

                        case 249:
                        case 250:
                        case 251:
                        case 252:
                        case 254:
                            // A failed download marks the row failed, as received or sent to match
                            // its type, and the chain moves on.
                            if (message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()) {
                                message.setOverStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                            } else if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()) {
                                message.setOverStatus(IMessage.MessageStatus.SEND_FAILED);
                            }
                            updateMsg(message);
                            downloadPic(mDatas, finalI + 1);
                            isFinish = true;
                            break;
                        default:
                            break;
                    }
                    return isFinish;
                }
            };
            fileDownLoadHelper.setIsReqPer(true);
            fileDownLoadHelper.setIsDownForever(false);
            fileDownLoadHelper.setIsPubPic(true);
            fileDownLoadHelper.start();
            // Only one download is started per call.
            break;
        }
    }

    /**
     * Sends the picture at index in mImageCache, skipping entries whose file is missing, and
     * starts the next one from the upload handler. Each picture shows a local row at once. The
     * file is uploaded first, then the returned file id is sent as a message.
     */
    private void uploadPic(final int index) {
        for (int i = index; i < mImageCache.size(); i++) {
            final FileItem fileItem = mImageCache.get(i);
            final File file = new File(fileItem.getFilePath());
            if (file.exists()) {
                final IM_Message message = new IM_Message();
                // Local ids are always negative, from -1 to -2147483647. For example,
                // Math.random() of 0.5 gives -1073741824.
                message.setId(-(int) (Math.random() * Integer.MAX_VALUE) - 1);
                // The message text is a fixed prefix plus the file extension, not the file name.
                message.setMsg("[图片]" + FileUtil.getFileExt(fileItem.getFileName()));
                message.setCg_id(mImGroup.getId());
                message.setCu_id(OANetHelper.getUserID());
                message.setCu_code(NetWorkStatic.getUserCode());
                message.setCu_name(OANetHelper.getUserName());
                message.setMsg_type(1);
                message.setOverType(IMessage.MessageType.SEND_IMAGE.ordinal());
                message.setOverStatus(IMessage.MessageStatus.SEND_GOING);
                message.setFile_path(fileItem.getFilePath());
                // The row is shown before the upload and also queued in mSendMsgCache, so a later
                // poll round can replace it.
                mAdapter.addToStart(message, true);

                mSendMsgCache.add(message);

                final int finalI = i;
                IM_FileUpLoadHelper upLoadHelper = new IM_FileUpLoadHelper(mActivity,
                        IM_FileUpLoadHelper.makeWOAByTypeParams(fileItem.getFileName(), WOAFileType.chat),
                        file) {
                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean isFinish = super.handleMessage(msg);
                        switch (msg.what) {
                            case 253:                              // 取到数据
                                String fileId = (String) msg.obj;
                                message.setFile_id(fileId);
                                // The message is sent only after the file id is known. The next
                                // picture starts right away, without waiting for the send result.
                                IMNetHelper.sendMessage(mActivity, message, new OANetHelper.DoOptListener() {
                                    @Override
                                    public void onSuccess() {
                                        message.setOverStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                        updateMsg(message);
                                    }

                                    @Override
                                    public void onFailed() {
                                        message.setOverStatus(IMessage.MessageStatus.SEND_FAILED);
                                        updateMsg(message);
                                    }
                                });
                                uploadPic(finalI + 1);
                                isFinish = true;
                                break;

                            case 249:
                            case 250:
                            case 251:
                            case 252:
                            case 254:
                                // An upload failure marks the row failed and still moves on to the
                                // next picture.
                                message.setOverStatus(IMessage.MessageStatus.SEND_FAILED);
                                updateMsg(message);
                                uploadPic(finalI + 1);
                                isFinish = true;
                                break;

                            case IM_FileUpLoadHelper.UPDATEPROCESS:
                                if (msg.obj instanceof ProgressData) {
                                    ProgressData progressData = (ProgressData) msg.obj;
                                    // Progress is step over max as a whole percent, for example
                                    // 512 of 2048 gives 25.
                                    message.setProgress((int) ((double) progressData.getStep() / progressData.getMax() * 100));
                                    updateMsg(message);
                                }
                                break;
                            default:
                                break;
                        }
                        return isFinish;
                    }
                };
                upLoadHelper.start();
                break;
            }
        }
    }

    /**
     * Reports a message as the last one read. Null does nothing, and both results are ignored.
     */
    private void doMessageRead(IM_Message lastReadMsg) {
        if (lastReadMsg != null) {
            IMNetHelper.sendReadMsg(mActivity, lastReadMsg, new OANetHelper.DoOptListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Asks before downloading and shows the stored size text. On OK the file is fetched by its
     * file id into "chat" and named after the message text. Cancel or back closes the dialog with
     * no download.
     */
    private void downLoadFile(IM_Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String text = getString(R.string.im_chat_download_hint) + message.getFilesize() + "。";
        builder.setTitle(R.string.remind)
                .setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileDownLoadHelper fileDownLoadHelper = new FileDownLoadHelper(
                                mActivity,
                                FileDownLoadHelper.DownType.WOA,
                                FileDownLoadHelper.makeWOAParams(message.getFile_id()),
                                message.getText(), "chat");
                        fileDownLoadHelper.setIsOpenFile(true);
                        fileDownLoadHelper.setIsDownForever(false);
                        fileDownLoadHelper.setIsCanBackFor(true);
                        fileDownLoadHelper.start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create().show();
    }

    /**
     * Queue for upFile, replaced on each file choice.
     */
    private List<File> mFileCache;
    /**
     * Queue for uploadPic, replaced by the gallery menu or by a REQ_IMAGE result.
     */
    private List<FileItem> mImageCache;
    /**
     * Local rows still waiting for their server copy. onTextSend, uploadPic and upFile add to it,
     * and only the poll handler's match removes from it.
     */
    private List<IM_Message> mSendMsgCache;

    /**
     * Checks and uploads the file at index in mFileCache, skipping missing files. run fetches the
     * size limit and the blocked and allowed type lists. The handler then either uploads the file
     * and moves on, or shows why it was refused. A refused file or a failed check ends the chain,
     * since only the upload handler calls upFile for the next index.
     */
    private void upFile(final int index) {
        for (int i = index; i < mFileCache.size(); i++) {
            final File file = mFileCache.get(i);
            if (file.exists()) {
                final int finalI = i;
                new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                    @Override
                    public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {
                        try {
                            // All three settings are fetched again for every file.
                            String sizeLimit = IMNetHelper.checkUpSizeLimitSize(thread, okHttpUtils);
                            String notAllowType = IMNetHelper.checkNotAllowType(thread, okHttpUtils);
                            String allowType = IMNetHelper.checkAllowType(thread, okHttpUtils);
                            //判断大小
                            long length = file.length();
                            // Size is counted in whole megabytes by integer division, so a 5.9 MB
                            // file (6186598 bytes) counts as 5 and passes a limit of 5.
                            int k = (int) (length / 1024 / 1024);
                            if (k > Integer.parseInt(sizeLimit)) {
                                Message message = handler.obtainMessage();
                                message.what = MSG_FILE_LIMIT;
                                message.obj = sizeLimit;
                                handler.sendMessage(message);
                                return;
                            } else {
                                boolean allowFind = true;
                                // For blocked types, "noLimit" turns the list off. Otherwise it is
                                // a comma list, and an extension that contains any entry is
                                // refused, for example "docx" matches "doc".
                                if (!notAllowType.equals("noLimit")) {
                                    String[] types = notAllowType.split(",");
                                    String fileExt = FileUtil.getFileExt(file.getName());
                                    for (String type : types) {
                                        if (fileExt.contains(type)) {
                                            allowFind = false;
                                            break;
                                        }
                                    }
                                }
                                if (!allowFind) {
                                    handler.sendEmptyMessage(MSG_NOT_ALLOW);
                                    return;
                                }
                                // Allowed types are checked after blocked ones. "noLimit" admits
                                // every extension; otherwise the extension must contain one of the
                                // entries.
                                allowFind = false;
                                if (allowType.equals("noLimit")) {
                                    allowFind = true;
                                } else {
                                    String[] types = allowType.split(",");
                                    String fileExt = FileUtil.getFileExt(file.getName());
                                    for (String type : types) {
                                        if (fileExt.contains(type)) {
                                            allowFind = true;
                                            break;
                                        }
                                    }
                                }
                                if (allowFind) {
                                    handler.sendEmptyMessage(253);
                                } else {
                                    handler.sendEmptyMessage(MSG_ALLOW);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including a limit that is not a number, sends 252 with
                            // the error text.
                            Message msg = handler.obtainMessage();
                            msg.what = 252;
                            msg.obj = getString(R.string.im_chat_up_limit_error) + e;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 253:
                                // Builds a local row with custom type 13, the file name as text
                                // and a readable size, and shows it before the upload starts.
                                final IM_Message message = new IM_Message();
                                message.setId(-(int) (Math.random() * Integer.MAX_VALUE) - 1);
                                message.setMsg(file.getName());
                                message.setCg_id(mImGroup.getId());
                                message.setCu_id(OANetHelper.getUserID());
                                message.setCu_code(NetWorkStatic.getUserCode());
                                message.setCu_name(OANetHelper.getUserName());
                                message.setMsg_type(2);
                                message.setOverType(13);
                                message.setOverStatus(IMessage.MessageStatus.SEND_GOING);
                                message.setFile_path(file.getAbsolutePath());
                                message.setFilesize(FileUtil.calcFileSize(file.length()));
                                mAdapter.addToStart(message, true);
                                mSendMsgCache.add(message);

                                new IM_FileUpLoadHelper(
                                        mActivity,
                                        IM_FileUpLoadHelper.makeWOAByTypeParams(file.getName(), WOAFileType.chat),
                                        file) {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        boolean isFinish = super.handleMessage(msg);
                                        switch (msg.what) {
                                            case 253:                              // 取到数据
                                                String fileId = (String) msg.obj;
                                                message.setFile_id(fileId);
                                                // A successful send leaves the row as it is. The row
                                                // goes away only when the poll handler matches it.
                                                IMNetHelper.sendMessage(mActivity, message, new OANetHelper.DoOptListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onFailed() {
                                                        message.setOverStatus(IMessage.MessageStatus.SEND_FAILED);
                                                        updateMsg(message);
                                                    }
                                                });
                                                upFile(finalI + 1);
                                                isFinish = true;
                                                break;

                                            case 252:
                                                if (msg.obj instanceof String) {
                                                    String error = (String) msg.obj;
                                                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                                                }
                                                // fall through: an error is also a failed upload
                                            case 249:
                                            case 250:
                                            case 251:
                                            case 254:
                                                message.setOverStatus(IMessage.MessageStatus.SEND_FAILED);
                                                updateMsg(message);
                                                // A failed upload marks the row failed and continues
                                                // with the next file.
                                                upFile(finalI + 1);
                                                isFinish = true;
                                                break;

                                            case IM_FileUpLoadHelper.UPDATEPROCESS:
                                                if (msg.obj instanceof ProgressData) {
                                                    ProgressData progressData = (ProgressData) msg.obj;
                                                    double r = (double) progressData.getStep() / progressData.getMax();
                                                    message.setProgress((int) (r * 100));
                                                    updateMsg(message);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        return isFinish;
                                    }
                                }.start();
                                break;

                            case 252:
                                if (msg.obj instanceof String) {
                                    String error = (String) msg.obj;
                                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                                }
                                break;

                            // The limit toast adds the limit and "MB" after the string resource.
                            case MSG_FILE_LIMIT:
                                if (msg.obj instanceof String) {
                                    String error = (String) msg.obj;
                                    String content = getString(R.string.im_chat_up_limit) + error + "MB";
                                    Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case MSG_NOT_ALLOW:
                                Toast.makeText(mActivity, R.string.im_chat_up_type_limit, Toast.LENGTH_SHORT).show();
                                break;
                            case MSG_ALLOW:
                                Toast.makeText(mActivity, R.string.im_chat_up_type_limit_allow, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }).start();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_FILE:
                    List<File> fileListFile = FileUtil.getFilesFromIntent(IM_ChatGroupActivity.this, data);
                    if (!fileListFile.isEmpty()) {
                        mFileCache.clear();
                        mFileCache.addAll(fileListFile);
                        upFile(0);
                    }
                    break;
                case REQ_IMAGE:
                    List<File> fileListImg = FileUtil.getFilesFromIntent(IM_ChatGroupActivity.this, data);
                    List<FileItem> fileItemList = new ArrayList<>();
                    for (File file : fileListImg) {
                        if (file.exists() && FileUtil.isPic(file.getName())) {
                            FileItem fileItem = new FileItem(
                                    file.getAbsolutePath(),
                                    file.getName(),
                                    String.valueOf(file.length()),
                                    DateUtils.date2Time(new Date(), "yyyy-MM-dd HH:mm:ss")
                            );
                            fileItemList.add(fileItem);
                        }
                    }
                    if (!fileItemList.isEmpty()) {
                        mImageCache.clear();
                        mImageCache.addAll(fileItemList);
                        uploadPic(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a text message at once and sends it. It goes into mSendMsgCache before the adapter
     * insert, so the poll match can find it. Only a failure changes the row, marking it failed.
     */
    private void onTextSend(String s) {
        final IM_Message message = new IM_Message();
        message.setId(-(int) (Math.random() * Integer.MAX_VALUE) - 1);
        message.setMsg(s);
        message.setCg_id(mImGroup.getId());
        message.setCu_id(OANetHelper.getUserID());
        message.setCu_code(NetWorkStatic.getUserCode());
        message.setCu_name(OANetHelper.getUserName());
        message.setMsg_type(0);
        message.setOverType(IMessage.MessageType.SEND_TEXT.ordinal());
        message.setOverStatus(IMessage.MessageStatus.SEND_GOING);
        mSendMsgCache.add(message);
        mAdapter.addToStart(message, true);
        IMNetHelper.sendMessage(mActivity, message, new OANetHelper.DoOptListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                message.setOverStatus(IMessage.MessageStatus.SEND_FAILED);
                updateMsg(message);
            }
        });
    }

    private void updateMsg(final IM_Message message) {
        // RecyclerView does not accept change notifications while it is computing a layout, so the
        // update is posted again in that case until the list is idle.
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
     * Applies the latest read-status rows. Each message whose id equals a row's id gets that row's
     * unread count, and it is rebound only when the count changed. mData holds no local rows, so
     * only server ids are parsed.
     */
    private void updateMsgRead() {
        for (IM_Message im_message : mData) {
            for (IM_ReadLoop im_readLoop : mReadLoopCache) {
                if (Integer.parseInt(im_message.getMsgId()) == im_readLoop.getId()
                        && im_message.getUnReadNum() != im_readLoop.getUnreadnum()) {
                    im_message.setUnreadnum(im_readLoop.getUnreadnum());
                    mAdapter.updateMessage(im_message);
                    break;
                }
            }
        }
    }

    /**
     * Text opens the record detail page. An image opens the viewer only when its local file
     * exists. Types 13 and 14, the file rows, ask before downloading. Other types do nothing.
     */
    private void onMsgClick(IM_Message message) {
        if (message.getType() == IMessage.MessageType.SEND_TEXT.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_TEXT.ordinal()) {
            IM_ChatGroupSearchRecordDetailActivity.gotoThisPage(mActivity, REQ_READ, message);
        } else if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()) {
            File file = new File(message.getMediaFilePath());
            if (file.exists()) {
                ImageShowActivity.showNormalImage(mActivity, file);
            }
        } else if (message.getType() == 13 || message.getType() == 14) {
            downLoadFile(message);
        }
    }

    /**
     * Only text messages get this one-item menu, and its single entry copies the text.
     */
    private void onMsgLongClick(final IM_Message im_message) {
        if (im_message.getType() == IMessage.MessageType.SEND_TEXT.ordinal() || im_message.getType() == IMessage.MessageType.RECEIVE_TEXT.ordinal()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        TextUtil.copyText(mActivity, im_message.getText());
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Draws a 45 dp square avatar: a rounded rect in the title blue with the text in white at 16
     * sp. x centres the text, and y puts the baseline below the middle by 1.2 times the font's
     * bottom. For example, at density 3 the bitmap is 135 px, width / 2 is integer division giving
     * 67, and text 48 px wide starts at x 43.
     */
    public static Bitmap drawAva(Activity activity, String avaText) {
        int width = cn.belsavan.locktable.locktableview.DisplayUtil.dip2px(activity, 45);
        int height = cn.belsavan.locktable.locktableview.DisplayUtil.dip2px(activity, 45);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(activity.getColor(R.color.tit_blue));
        paint.setTextSize(16f * activity.getResources().getDisplayMetrics().scaledDensity);
        float txtWidth = paint.measureText(avaText);
        float fontHeight = paint.getFontMetrics().bottom;
        canvas.drawRoundRect(new RectF(0, 0, width, height), 10, 10, paint);
        float x = (width / 2) - txtWidth / 2f;
        float y = (float) (height / 2 + fontHeight * 1.2);
        paint.setColor(Color.WHITE);
        canvas.drawText(avaText, x, y, paint);
        return bitmap;
    }

    /**
     * Sets time headers on a newest-first list. The list is reversed to oldest first, and each
     * message is compared with the one before it; the first is compared with lastOne when lastOne
     * has a time. The list is then reversed back in place, which matters because callers pass
     * mData and the caches themselves.
     */
    private void dealCdate(IM_Message lastOne, List<IM_Message> list) {
        Collections.reverse(list);
        String before = lastOne == null ? "" : lastOne.getTimeString();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                // Without a usable lastOne, the oldest message only seeds before, and its header
                // is left unchanged.
                if (lastOne == null || lastOne.getTimeString() == null) {
                    before = list.get(0).getTimeString();
                    continue;
                }
            }
            IM_Message mMsg = list.get(i);
            if (mMsg.getTimeString() != null) {
                try {
                    Date beforeDate = DateUtils.string2Date(before, "yyyy-MM-dd HH:mm:ss");
                    Date nowDate = DateUtils.string2Date(mMsg.getTimeString(), "yyyy-MM-dd HH:mm:ss");
                    long time = nowDate.getTime() - beforeDate.getTime();
                    before = mMsg.getTimeString();
                    // Milliseconds become five-minute units by integer division. The result must
                    // exceed 1, so a gap of 9 min 59 s clears the header and 10 min sets it. A
                    // negative gap also clears it.
                    time = time / 1000 / 60 / 5;
                    if (time <= 1) {
                        mMsg.setCdate(null);
                    } else {
                        mMsg.setCdate(DateTime.getShowTimeHour(mActivity, DateUtils.string2Date(mMsg.getTimeString(), "yyyy-MM-dd HH:mm:ss")));
                    }
                } catch (Exception e) {
                    // When a time fails to parse, the error is logged, the header is left
                    // unchanged, and before keeps the last time that was read successfully.
                    Log.e(TAG, "deal cDate error" + e);
                }
            }
        }
        Collections.reverse(list);
    }
}
