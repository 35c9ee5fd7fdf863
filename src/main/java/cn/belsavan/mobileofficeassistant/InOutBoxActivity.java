/*
 * Shows one of three remote file lists (inbox, outbox or cloud disk), chosen by the "type" intent
 * extra, and uploads local files to the cloud disk. A pull or a call to refresh() runs loadData.
 * Its worker callback fills mBufferData and signals a code, and its handle callback copies the
 * buffer into mData, which the adapter shows. Taps download a file, long presses open a popup, and
 * swiping reveals a share button. Uploads run one file at a time: sendFile sends
 * mFiles[mSendCount], and addCloudFile registers the returned id and then calls sendFile again, so
 * callers must reset mSendCount to 0 before starting.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.logic.WwActivityLifecycleCallbacks;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.ShareUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.adapter.InOutBoxAdapter;
import cn.belsavan.mobileofficeassistant.entity.InOutFile;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.mobileofficeassistant.utils.UpLoadHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收件箱 发件箱 Activity
 */
public class InOutBoxActivity extends BaseActivity {
    private SwipeMenuRecyclerView mListView;
    /**
     * Read from the "type" extra in initViews. It falls back to CLOUD_DISK when the extra is
     * missing and the FileTransWithDisk server is available. It decides the title, the header
     * button's action and which list loadData fetches.
     */
    private InOutFile.BoxType mType;
    /**
     * The same list object the adapter was built with, so clearing and refilling it, then calling
     * notifyDataSetChanged, updates the screen without a new adapter.
     */
    private List<InOutFile> mData;
    private InOutBoxAdapter mAdapter;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    /**
     * Filled by the load worker and read by the handler, both inside synchronized(mBufferData), so
     * the list the adapter shows is only changed in handle.
     */
    private List<InOutFile> mBufferData;

    //发送请求码
    private static final int SEND_REQUSECODE = 10001;
    /**
     * Request code for the detail page; the list is reloaded only when it returns result code
     * 10000.
     */
    private static final int DETAIL_REQUSECODE = 10002;
    /**
     * Request code for the multi-file picker that feeds the cloud-disk upload chain.
     */
    private static final int CLOUDDISK_UPLOADFILE = 10003;

    /**
     * Opens this screen in cloud-disk mode with a "file" extra. getData later passes it to
     * appInsideUpload, but only when the FileTransWithDisk server is available.
     */
    public static void uploadToYunPan(Activity context, File f) {
        Intent it = new Intent(context, InOutBoxActivity.class);
        it.putExtra("file", f);
        it.putExtra("type", InOutFile.BoxType.CLOUD_DISK);
        context.startActivity(it);
    }

    @Override
    protected boolean initData() {
        // When the session check fails, the user is sent to the splash screen, this activity
        // finishes, and false is returned. With no box type to show, it finishes the same way.
        if (WwActivityLifecycleCallbacks.checkLife()) {
            // A missing type is allowed only when FileTransWithDisk is available, because
            // initViews then falls back to CLOUD_DISK.
            if (getIntent().getSerializableExtra("type") == null
                    && !FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithDisk)) {
                finish();
                return false;
            }
            return true;
        } else {
            Toast.makeText(this, R.string.unlogin, Toast.LENGTH_SHORT).show();
            Intent it = new Intent(this, SplashActivity.class);
            startActivity(it);
            finish();
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inoutbox;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        TextView text = (TextView) findViewById(R.id.title_text);
        ImageView set = (ImageView) findViewById(R.id.set);
        mType = (InOutFile.BoxType) getIntent().getSerializableExtra("type");
        if (mType == null && FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithDisk))
            mType = InOutFile.BoxType.CLOUD_DISK;
        // INBOX hides and disables the header button, matching onClick, which does nothing for
        // INBOX. OUTBOX uses the button to open the send screen and CLOUD_DISK uses it to pick
        // files.
        switch (mType) {
            case INBOX://收件箱
                text.setText(R.string.inbox);
                set.setVisibility(View.INVISIBLE);
                set.setClickable(false);
                break;
            case OUTBOX:
                text.setText(R.string.outbox);
                set.setVisibility(View.VISIBLE);
                set.setOnClickListener(this);
                set.setImageResource(R.mipmap.tit_sent);
                break;
            case CLOUD_DISK://企业网盘
                text.setText(R.string.clouddisk_title);
                set.setVisibility(View.VISIBLE);
                set.setOnClickListener(this);
                set.setImageResource(R.mipmap.tit_gryp);
                break;
            default:
                finish();
                return;
        }

        mListView = (SwipeMenuRecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // Installs a creator that adds a share item to the right-hand swipe menu of view type 0
        // rows.
        menuCreator();

        mData = new ArrayList<>();
        mBufferData = new ArrayList<>();

        mAdapter = new InOutBoxAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Draws the pull header. onRefresh switches it to progress and onPullDistance feeds it the
        // drag distance.
        mLayoutDraw = new SuperSwipeLayoutDraw(this, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        // The help page is marked as read before it is launched, so the flag check and the launch
        // happen together once per true flag.
        if (FlagHelper.getExplainFlag(FlagHelper.ExplainType.TransFile)) {
            FlagHelper.setExplainRead(FlagHelper.ExplainType.TransFile);
            ExplainActivity.gotoExplainPage(InOutBoxActivity.this, ExplainActivity.getTransFileHelpRes());
        }
    }

    @Override
    public void initListener() {
        mListView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                closeable.smoothCloseMenu();
                // Menu position 0 is the only item menuCreator adds, the share button.
                switch (menuPosition) {
                    case 0://分享
                        // The bounds check protects against a position that no longer exists after
                        // a reload has replaced mData.
                        if (adapterPosition >= 0 && adapterPosition < mData.size()) {
                            InOutFile inOutFile = mData.get(adapterPosition);
                            ShareUtil.shareFileByFid(InOutBoxActivity.this, inOutFile.getFile_id(), inOutFile);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A position past the end is ignored, for the same reason as the swipe menu check.
                if (position >= mData.size()) return;
                InOutFile inOutFile = mData.get(position);
                downLoad(inOutFile);
            }
        });

        mAdapter.setmOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View itemView, int position) {
                if (mData.size() <= position) return;
                InOutFile inOutFile = mData.get(position);
                onLongClickDialog(itemView, inOutFile, position);
            }
        });

        // Kept in a field so refresh() can run the same onRefresh path that a user pull does.
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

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
        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
    }

    @Override
    public void getData() {
        // Always starts the first load. The upload prompts from the "file" extra and from an
        // incoming share run only with the FileTransWithDisk server.
        refresh();
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithDisk)) {
            appInsideUpload();
            // getShare may finish this activity when FileTransOnly is missing or the shared
            // content can't be uploaded.
            getShare();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set) {
            Intent it;
            // The INBOX case does nothing because initViews never attaches this listener for that
            // type.
            switch (mType) {
                case INBOX:
                    break;
                case OUTBOX://发件箱
                    it = new Intent(this, InOutBox_SendFileActivity.class);
                    startActivityForResult(it, SEND_REQUSECODE);
                    break;
                case CLOUD_DISK:
                    FileUtil.chooseFileMULTIPLE(this, CLOUDDISK_UPLOADFILE);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEND_REQUSECODE:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case DETAIL_REQUSECODE:
                // 详情页删除文件后返回
                if (resultCode == 10000) {
                    refresh();
                }
                break;
            case CLOUDDISK_UPLOADFILE:
                if (resultCode == RESULT_OK) {
                    // The picked files go into mFiles, which sendFile reads by index. An empty
                    // pick shows no dialog.
                    mFiles = FileUtil.getFilesFromIntent(this, data);
                    if (mFiles.isEmpty()) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(InOutBoxActivity.this);

                    // The count sits between two string resources, e.g. 3 files gives part1 + "3"
                    // + part2.
                    String message = getString(R.string.clouddisk_uploadfile_1) +
                            mFiles.size() + getString(R.string.clouddisk_uploadfile_2);
                    builder
                            .setTitle(R.string.remind)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The counter restarts so the chain begins at the first picked
                                    // file, even if an earlier chain stopped partway.
                                    mSendCount = 0;
                                    sendFile();
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .create().show();
                }
                break;
        }
    }

    private void menuCreator() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // Every swipe item uses this one width.
                int width = getResources().getDimensionPixelSize(R.dimen.menu_width); // 宽度相等
                // Only view type 0 gets the share item; other view types get no swipe menu.
                switch (viewType) {
                    case 0:
                        SwipeMenuItem item = new SwipeMenuItem(InOutBoxActivity.this)
                                .setBackgroundDrawable(R.color.bg_blue)
                                .setText("分享")
                                .setTextSize(16)
                                .setTextColor(Color.WHITE)
                                .setWidth(width)
                                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        swipeRightMenu.addMenuItem(item); // 添加到右侧菜单。
                        break;
                    default:
                        break;
                }
            }
        };
        mListView.setSwipeMenuCreator(swipeMenuCreator);
    }

    /**
     * Posting to the refresh layout makes the spinner and the load run from the layout's message
     * queue, so initial setup and result callbacks can all call this the same way.
     */
    private void refresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                // The listener is called directly so the header shows progress and loadData
                // starts, just as after a manual pull.
                mRefreshListener.onRefresh();
            }
        });
    }

    private void loadData() {
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess LP, Context context) {
                // Fetches the list that matches mType; each helper gets LP for its network work.
                List<InOutFile> ret = null;
                switch (mType) {
                    case INBOX:
                        ret = FileTransNetHelper.loadRecvFile(LP);
                        break;
                    case OUTBOX:
                        ret = FileTransNetHelper.loadSendFile(LP);
                        break;
                    case CLOUD_DISK:
                        ret = FileTransNetHelper.loadCloudDisk(LP);
                        break;
                    default:
                        // A type outside the three cases posts 247, which handle treats like a
                        // failed load.
                        LP.sendEmptyMessage(247);
                        return;
                }

                // A null result posts 240 and leaves both the buffer and the shown list as they
                // were.
                if (ret == null) {
                    LP.sendEmptyMessage(240);
                    return;
                }
                // The buffer is replaced under the lock, so handle never copies a half-filled
                // list.
                synchronized (mBufferData) {
                    mBufferData.clear();
                    mBufferData.addAll(ret);
                }
                LP.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        mLayoutDraw.setHint(R.string.load_data_success);
                        // mData is rebuilt from the buffer under the same lock before the adapter
                        // is told to redraw.
                        mData.clear();
                        synchronized (mBufferData) {
                            mData.addAll(mBufferData);
                        }
                        mAdapter.notifyDataSetChanged();
                        return true;
                    // Failure codes only change the header hint; the rows from the last successful
                    // load stay on screen.
                    case 240:
                    case 241:
                    case 247:
                        mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        return false;
                }
                return false;
            }
        }).start();
    }

    private void downLoad(InOutFile inOutFile) {
        // Once the download succeeds, only INBOX files whose state code is "0" or "1" are reported
        // with changeState. Outbox and cloud files, and other states, are left alone.
        FileTransNetHelper.downloadInOutBoxCloudFile(this, inOutFile, new FileTransNetHelper.DownloadFileListener() {
            @Override
            public void onSuccess(InOutFile inOutFile) {
                if (!inOutFile.getType().equals(InOutFile.BoxType.INBOX)) return;
                if (inOutFile.getState_code().equals("0") || inOutFile.getState_code().equals("1")) {
                    changeState(inOutFile);
                }
            }
        });
    }

    private void changeState(final InOutFile inOutFile) {
        AsyncProcess n = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess LP, Context context) {
                // Marks the file, found by its del_id, with the DOWNLOADFILE state.
                HashMap<String, String> ret = FileTransNetHelper.changeFileState(LP, inOutFile.getDel_id(), FileTransNetHelper.FileTransFileState.DOWNLOADFILE);
                // 255 is posted only when result is "0" and ret is "1"; otherwise no message is
                // sent. handle just returns true for 255, so the list is not reloaded either way.
                if (ret.get("result").equals("0") && ret.get("ret").equals("1")) {
                    LP.sendEmptyMessage(255);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                    case 247:
                        return true;
                }
                return false;
            }
        });
        n.start();
    }

    /**
     * Index into mFiles of the next file to upload. It is reset to 0 before each chain and after
     * the last file is registered.
     */
    private int mSendCount = 0;
    /**
     * Set by the picker result, an incoming share or appInsideUpload. The chain reads it by index,
     * so replacing it mid-chain changes which files the remaining steps upload.
     */
    private List<File> mFiles;

    private void sendFile() {
        // Past the end of the list there is nothing to send, so an empty list ends the chain at
        // once.
        if (mSendCount >= mFiles.size()) {
            return;
        }
        final File f = mFiles.get(mSendCount);
        // FTP upload parameters are the file's name, its length as a string and its MD5.
        UpLoadHelper sender = new UpLoadHelper(mActivity,
                UpLoadHelper.UpType.FTP,
                UpLoadHelper.makeFTPParams(f.getName(), String.valueOf(f.length()), FileUtil.md5(f)), f) {

            @Override
            public boolean handle(Context context, Message msg) {
                // The base handler runs first. A 255 message carrying a non-null object is treated
                // as the file id and registered with addCloudFile. Without an id the chain stops
                // here.
                boolean handle = super.handle(context, msg);
                if (msg.what == 255 && msg.obj != null) {
                    String fid = (String) msg.obj;
                    addCloudFile(fid);
                    handle = true;
                }
                return handle;
            }
        };
        sender.start();
    }

    private void addCloudFile(final String fid) {
        AsyncProcess p = new AsyncProcess(this,
                new AsyncProcess.AsyncCallback() {
                    @Override
                    public void run(AsyncProcess LP, Context context) {
                        // Any non-zero return from registering the file id posts 240.
                        int ret = FileTransNetHelper.addCloudFile(LP, fid);
                        if (ret != 0) {
                            LP.sendEmptyMessage(240);
                        } else LP.sendEmptyMessage(255);
                    }

                    @Override
                    public boolean handle(Context context, Message msg) {
                        switch (msg.what) {
                            case 255:
                                // Moves to the next file. For example, with 3 files the third
                                // success makes the count 3, which is at least 3, so the list
                                // reloads and the counter resets; before that sendFile uploads the
                                // next file.
                                mSendCount++;
                                if (mSendCount >= mFiles.size()) {
                                    refresh();
                                    mSendCount = 0;
                                } else sendFile();
                                return true;
                            // On failure the counter doesn't advance and sendFile isn't called, so
                            // the files after this one are not uploaded.
                            case 240:
                                Toast.makeText(context, R.string.clouddisk_senderror, Toast.LENGTH_SHORT).show();
                                return true;
                        }
                        return false;
                    }
                });
        // A progress dialog covers the registration step of each file.
        p.showProgressDlg(R.string.loading_wait, false, false);
        p.start();
    }

    private void onLongClickDialog(View itemView, final InOutFile inOutFile, final int position) {
        // The row stays selected while the popup is open; onChose clears it through the row's view
        // holder.
        itemView.setSelected(true);
        List<PopWindowUtils.PopChooseEntity> chooses = new ArrayList<>();

        PopWindowUtils.PopChooseEntity download = new PopWindowUtils().new PopChooseEntity(null, "下载并打开");
        PopWindowUtils.PopChooseEntity detail = new PopWindowUtils().new PopChooseEntity(null, "详情");
        PopWindowUtils.PopChooseEntity share = new PopWindowUtils().new PopChooseEntity(null, "分享");
        chooses.add(download);
        chooses.add(detail);
        chooses.add(share);

        PopWindowUtils.showListPopup(itemView, this, chooses, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int postion) {
                // The holder is looked up by adapter position and is null when that row isn't
                // bound, in which case its selection is not cleared.
                InOutBoxAdapter.DefaultViewHolder vi = (InOutBoxAdapter.DefaultViewHolder) mListView.findViewHolderForAdapterPosition(position);
                if (vi != null) vi.setSelector(false);
                // Choice indexes follow the order the entries were added: 0 download, 1 detail, 2
                // share.
                switch (postion) {
                    case 0://下载并打开
                        downLoad(inOutFile);
                        break;
                    case 1://详情
                        Intent it = new Intent(InOutBoxActivity.this, InOutBoxDetailActivity.class);
                        Bundle b = new Bundle();
                        // The detail page gets the file in a Bundle under "params"/"data". Its
                        // result returns under DETAIL_REQUSECODE.
                        b.putSerializable("data", inOutFile);
                        it.putExtra("params", b);
                        startActivityForResult(it, DETAIL_REQUSECODE);
                        break;
                    case 2:
                        ShareUtil.shareFileByFid(InOutBoxActivity.this, inOutFile.getFile_id(), inOutFile);
                        break;
                }
            }
        });
    }

    private void getShare() {
        // Without the FileTransOnly server, sharing into this screen is refused and the activity
        // closes.
        if (!FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            Toast.makeText(this, R.string.do_share_nonsupport, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // Shared files and images are turned into Files and confirmed with showShareHint.
            // Shared text is refused and closes the activity.
            ShareUtil.handleShare(getIntent(), new ShareUtil.OnShareResult() {

                @Override
                public void onTextResult(String text) {
                    Toast.makeText(InOutBoxActivity.this, R.string.do_share_nonsupport, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onTextFilesResult(ArrayList<Uri> uris) {
                    showShareHint(FileUtil.getFileFromUris(InOutBoxActivity.this, uris));
                }

                @Override
                public void onImageResult(Uri uri) {
                    // A single shared image is wrapped in a one-item list so it follows the
                    // multi-file path.
                    List<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    showShareHint(FileUtil.getFileFromUris(InOutBoxActivity.this, uris));
                }

                @Override
                public void onImagesResult(ArrayList<Uri> uris) {
                    showShareHint(FileUtil.getFileFromUris(InOutBoxActivity.this, uris));
                }

                @Override
                public void onFileResult(Uri uri) {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    showShareHint(FileUtil.getFileFromUris(InOutBoxActivity.this, uris));
                }

                @Override
                public void onFilesResult(ArrayList<Uri> uris) {
                    showShareHint(FileUtil.getFileFromUris(InOutBoxActivity.this, uris));
                }

                @Override
                public void onFailedResult() {
                    // A failed share only shows a message and leaves the screen open. An exception
                    // from handleShare also closes it.
                    Toast.makeText(InOutBoxActivity.this, R.string.do_share_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, R.string.do_share_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showShareHint(List<File> files) {
        // With no convertible files there is no dialog, and mFiles keeps its earlier value.
        if (null == files || files.isEmpty()) return;
        mFiles = files;
        String message = getString(R.string.file_choose_MULTIPLE_1) + mFiles.size() +
                getString(R.string.file_choose_MULTIPLE_2) + getString(R.string.file_choose_is_upload);

        new AlertDialog.Builder(this)
                .setTitle(R.string.do_share)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSendCount = 0;
                        sendFile();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void appInsideUpload() {
        // The "file" extra comes from uploadToYunPan. Without it there is nothing to confirm.
        File f = (File) getIntent().getSerializableExtra("file");
        if (f == null) return;
        // A fresh one-item list, so the chain uploads exactly this file once confirmed.
        mFiles = new ArrayList<>();
        mFiles.add(f);
        String message = getString(R.string.file_choose_MULTIPLE_1) + mFiles.size() +
                getString(R.string.file_choose_MULTIPLE_2) + getString(R.string.file_choose_is_upload);

        new AlertDialog.Builder(this)
                .setTitle(R.string.image_sendtodisk)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSendCount = 0;
                        sendFile();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }
}
