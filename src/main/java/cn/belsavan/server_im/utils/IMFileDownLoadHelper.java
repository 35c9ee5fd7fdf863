/*
 * Downloads one IM file from the server into a public picture or download folder, shows progress
 * in a dialog or a notification, and can open the file when it is done. start may ask about the
 * network first, downStart checks storage permission and starts an AsyOkHttpThread with this
 * object as its callback. Its run method sends the request, writes the body through loadFile, and
 * reports with Handler messages that handleMessage turns into closing the dialog, a toast, opening
 * the file or a finished notification. Progress goes through msgUpdateProDlg, as UPDATE_PROCESS
 * messages while in the foreground and as throttled notifications after the download moves to the
 * background. The setters must be called before start, because the flags they set are read during
 * the download.
 */
package cn.belsavan.server_im.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.NotifyChannelUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressData;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class IMFileDownLoadHelper implements AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {

    public static final int UPDATE_PROCESS = 1000;
    /**
     * CHAT_PROCESS carries a whole percent in arg1; loadFile sends it, but handleMessage has no
     * case for it and returns false.
     */
    public static final int CHAT_PROCESS = 1001;
    private final Activity mActivity;
    private final FileType mType;
    private final HashMap<String, String> mDownParams;
    private final String mFname;
    private final String mFpath;
    private ProgressDialog mProgressDlg;
    private boolean mIsOpenFile = false;
    private boolean mIsReqPer = true;
    private boolean mIsDownForever = false;
    private boolean mIsCanBackFor = true;
    private boolean mIsChatDown = false;
    /**
     * volatile because the dialog's cancel button sets it and the download loop reads it after
     * each chunk.
     */
    private volatile boolean mIsCancel = false;
    /**
     * Becomes false after "转入后台下载" is pressed; from then on progress and completion go to
     * notifications instead of the dialog or opening the file.
     */
    private boolean mIsForeground = true;
    private int mTotalLen = 0;
    private int mTransLen = 0;
    /**
     * Static, so the counter is shared by every instance; each move to the background raises it by
     * one, so the first background download uses id 1001.
     */
    private static int preMaxChannelId = 1000;
    private int channelId = 1000;
    /**
     * Byte count at which the last background notification was shown, used to throttle
     * notifications in msgUpdateProDlg.
     */
    private long lastPro = 0;

    public enum FileType {
        PIC, FILE
    }

    /**
     * downParams is stored, not copied, so addParam also changes the caller's map. The name from
     * FileUtil.subFileName(servicePath) becomes the local file name and notification text, and
     * path is the subfolder under the public directory.
     */
    public IMFileDownLoadHelper(Activity activity, FileType fileType, HashMap<String, String> downParams,
                                String servicePath, String path) {
        this.mActivity = activity;
        this.mType = fileType;
        this.mDownParams = downParams;
        this.mFname = FileUtil.subFileName(servicePath);
        this.mFpath = path;
    }

    public void start() {
        // The download starts without asking unless the connection is over VPN or the public
        // network, not on Wi-Fi, and no answer is stored. A stored Yes ("不再提示") skips the
        // dialog and downloads; a stored No downloads nothing, as in the other download helpers.
        FlagHelper.DialogHintShowFlag downHint = FlagHelper.getIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT);
        if (!(FlagHelper.isConnectVpn() || FlagHelper.getPublicNet())
                || AppUtil.getWifiState(mActivity) || FlagHelper.DialogHintShowFlag.Yes == downHint) {
            downStart();
        } else if (FlagHelper.DialogHintShowFlag.NONE == downHint) {
            try {
                // With the box checked, the pressed button is stored as the lasting answer;
                // unchecked resets it to NONE so the dialog appears next time. Only the positive
                // button starts the download.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    CheckBox cb = ((AlertDialog) dialog).findViewById(R.id.cb_isShow);
                    if (null != cb && cb.isChecked()) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.Yes);
                        } else {
                            FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.No);
                        }
                    } else {
                        FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.NONE);
                    }
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        downStart();
                    }
                };

                // The dialog is not cancelable, so only its two buttons can close it.
                View view = LayoutInflater.from(mActivity).inflate(R.layout.question_check_dlg, null);
                TextView msgTv = view.findViewById(R.id.txt_msg);
                msgTv.setText(mActivity.getString(R.string.is_notwifi));

                new AlertDialog.Builder(mActivity)
                        .setView(view)
                        .setTitle(R.string.remind)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, listener)
                        .show();
            } catch (Exception ex) {
                // If building or showing the dialog throws, the download goes ahead without
                // asking.
                downStart();
                ex.printStackTrace();
            }
        }
    }

    public void startNoHint() {
        downStart();
    }

    private void downStart() {
        // The thread is created here but started only once permission is granted; it calls back
        // into run and handleMessage on this object.
        AsyOkHttpThread asyThread = new AsyOkHttpThread(mActivity, this);
        if (mIsReqPer) {
            PermissionUtils.requestPermissions("android.permission-group.STORAGE")
                    .permissionCallback(new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            if (!mIsChatDown) {
                                showProDlg(mActivity.getString(R.string.file_load_info));
                            }
                            asyThread.start();
                        }

                        @Override
                        public void onFailed(List<String> permissionDeniedList) {
                            //存储权限拒绝后，跳转到应用设置页打开
                            PermissionUtils.gotoAppDetail(mActivity, "存储权限");
                        }
                    })
                    .preparePermissions();
        } else {
            // Chat downloads show no dialog, so mProgressDlg stays null and UPDATE_PROCESS
            // messages are skipped.
            if (!mIsChatDown) {
                showProDlg(mActivity.getString(R.string.file_load_info));
            }
            asyThread.start();
        }
    }

    /**
     * A null or empty key is ignored; a null value is stored as is.
     */
    public IMFileDownLoadHelper addParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mDownParams.put(key, value);
        }
        return this;
    }

    public IMFileDownLoadHelper setIsOpenFile(boolean isOpenFile) {
        this.mIsOpenFile = isOpenFile;
        return this;
    }

    public IMFileDownLoadHelper setIsReqPer(boolean isReqPer) {
        this.mIsReqPer = isReqPer;
        return this;
    }

    public IMFileDownLoadHelper setIsDownForever(boolean isDownForever) {
        this.mIsDownForever = isDownForever;
        return this;
    }

    public IMFileDownLoadHelper setIsCanBackFor(boolean isCanBackFor) {
        this.mIsCanBackFor = isCanBackFor;
        return this;
    }

    public IMFileDownLoadHelper setIsChatDown(boolean isChatDown) {
        this.mIsChatDown = isChatDown;
        return this;
    }

    @Override
    public void run(AsyOkHttpThread asyThread, OkHttpUtils httpUtils, Handler mHandler) throws Exception {
        Response response;
        httpUtils.setTimeOut(300);
        response = httpUtils.postIMRequest(IMUrlAddress.IM_DOWNLOAD, mDownParams);

        // When dealResponse returns true, run returns without writing a file or sending 252 or
        // 253.
        if (asyThread.dealResponse(response)) {
            return;
        }

        String dirPath;
        if (mType == FileType.PIC) {
            dirPath = FileUtil.getPublicPicPath() + "/" + mFpath;
        } else {
            dirPath = FileUtil.getPublicDownPath() + "/" + mFpath;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // A failed mkdirs is only logged; createNewFile then fails too, and the user gets the
            // 252 toast.
            if (!dirFile.mkdirs()) {
                Log.i("FileDownLoadHelper", "create dir error");
            }
        }
        String path;
        if (mType == FileType.PIC) {
            path = FileUtil.getPublicPicPath() + "/" + mFpath + "/" + mFname;
        } else {
            path = FileUtil.getPublicDownPath() + "/" + mFpath + "/" + mFname;
        }
        File file = new File(path);
        boolean isDown = true;
        // An existing file is reused and reported as done unless mIsDownForever is set. If
        // deleting it fails, createNewFile returns false and the 252 toast follows.
        if (file.exists()) {
            if (mIsDownForever) {
                if (!file.delete()) {
                    Log.i("FileDownLoadHelper", "delete error");
                }
            } else {
                isDown = false;
            }
        }

        if (isDown) {
            if (file.createNewFile()) {
                // An empty body still makes loadFile return true, so the length check catches it:
                // the empty file is deleted and 252 is sent without text, which shows no toast.
                if (loadFile(response, file, mHandler) && file.length() > 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 253;
                    msg.obj = path;
                    mHandler.sendMessage(msg);
                } else {
                    file.delete();
                    mHandler.sendEmptyMessage(252);
                }
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 252;
                msg.obj = "文件创建失败,请检查文件权限";
                // Paths that never read the body close the response here; loadFile closes the
                // stream it opens.
                response.close();
                mHandler.sendMessage(msg);
            }
        } else {
            response.close();
            Message msg = mHandler.obtainMessage();
            msg.what = 253;
            msg.obj = path;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_PROCESS: {
                // After the move to the background, closeProDlg dismisses the dialog but leaves
                // mProgressDlg set, so this flag is what stops updates to the hidden dialog.
                if (mIsForeground) {
                    if (mProgressDlg != null) {
                        if (msg.obj instanceof ProgressData) {
                            ProgressData data = (ProgressData) msg.obj;
                            updateProDlg(data.getTxt(), data.getMax(), data.getStep());
                        }
                    }
                }
                break;
            }
            // These codes only close the dialog and return false.
            case 249:
            case 250:
            case 251:
            case 254:
                closeProDlg();
                break;
            case 252:
                closeProDlg();
                if (null != msg.obj) {
                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
                return true;
            case 253: {
                closeProDlg();
                String path = (String) msg.obj;
                if (mIsForeground) {
                    // Pressing cancel also stops the transfer, and here keeps a finished file
                    // from being opened.
                    if (mIsOpenFile && !mIsCancel) {
                        FileUtil.openFile(path, mActivity);
                    }
                } else {
                    // Passing the same value as max and step makes showNotify choose the finished
                    // text, and a max of 0 gives 100 percent; the open-file intent goes to the
                    // notification.
                    showNotify(mTotalLen, mTotalLen, FileUtil.getOpenFileIntent(path, mActivity));
                }
            }
            return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 从服务器端下载文件
     */
    public boolean loadFile(Response response, File file, Handler mHandler) {
        // Returns true only when the whole body is copied and flushed. It returns false on cancel,
        // a null file or any exception, and the finally block closes both streams in every case,
        // including the early return on cancel.
        ResponseBody responseBody;
        InputStream iStream = null;
        FileOutputStream fileOutputStream = null;
        boolean ret;
        try {
            ret = false;
            responseBody = response.body();
            long contentLength = responseBody.contentLength();

            // The first update with step 0 lets the dialog show the total before any bytes arrive;
            // reading starts after a one-second pause.
            msgUpdateProDlg(mHandler, mActivity.getString(R.string.file_load_data), contentLength, 0);
            Thread.sleep(1000);

            if (null != file) {
                long step = 0;
                byte[] buffer = new byte[2048];
                int len;
                int index = 0;
                iStream = responseBody.byteStream();
                fileOutputStream = new FileOutputStream(file);

                while ((len = iStream.read(buffer)) != -1) {
                    // Cancel is checked after each read, so at most one more chunk is read. The
                    // false result makes run delete the partial file and send 252.
                    if (mIsCancel) {
                        return false;
                    }
                    step += len;
                    fileOutputStream.write(buffer, 0, len);
                    msgUpdateProDlg(mHandler, mActivity.getString(R.string.file_load_data), contentLength, step);
                    int process = (int) (step * 100 / contentLength);
                    // Sends a chat update every 2 percent or at 100. For example, with 1,000,000
                    // bytes and 2048-byte reads, the tenth read gives step 20480 and process 2,
                    // which is sent, and index becomes 2.
                    if (process - index >= 2 || process == 100) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = CHAT_PROCESS;
                        msg.arg1 = process;
                        mHandler.sendMessage(msg);
                        index = process;
                    }
                }
                fileOutputStream.flush();
                ret = true;
            }
        } catch (IOException ex) {
            ret = false;
            ex.printStackTrace();
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    private void showProDlg(String msg) {
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(msg);
        // Not cancelable, so the back key does not close it; only the two buttons act.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsCancel = true;
            }
        });
        if (mIsCanBackFor) {
            mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, "转入后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared first, so later msgUpdateProDlg calls go to notifications instead of
                    // the closed dialog.
                    mIsForeground = false;
                    closeProDlg();
                    // each background download gets its own notification id
                    preMaxChannelId = preMaxChannelId + 1;
                    channelId = preMaxChannelId;
                    // Shows the starting notification at 0 of 100, with the in-progress text.
                    showNotify(100, 0, null);
                }
            });
        }
        mProgressDlg.show();
    }

    private void closeProDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    private void msgUpdateProDlg(Handler mHandler, String txt, long max, long step) {
        // In the foreground every chunk sends a dialog update. In the background a notification is
        // shown only after progress passes a tenth of the total since the last one, or at the end.
        // For example, with max 1,000,000, the step must exceed lastPro by more than 100,000. With
        // a max of 0 or less, none is shown.
        if (mIsForeground) {
            Message msg = Message.obtain();
            msg.what = UPDATE_PROCESS;
            ProgressData data = new ProgressData();
            data.setMax(max);
            data.setStep(step);
            data.setTxt(txt);
            msg.obj = data;
            mHandler.sendMessage(msg);
        } else {
            if (max > 0 && (step - lastPro > max / 10 || step >= max)) {
                lastPro = step;
                showNotify(max, step, null);
            }
        }
    }

    private void updateProDlg(String txt, long max, long step) {
        // Both sizes use the unit chosen from the total. For example, step 512,000 of max
        // 1,024,000 sets progress to 50, with the label showing the two converted sizes.
        String unit = FileUtil.getFileUnit(max);
        double calcMax = FileUtil.calcFileSizeByUnit(max, unit);
        double calcStep = FileUtil.calcFileSizeByUnit(step, unit);

        if (txt != null)
            mProgressDlg.setMessage(txt);

        if (calcMax > 0 && calcStep > 0) {
            mProgressDlg.setMax(100);
            mProgressDlg.setProgress((int) (step * 100 / max));
            mProgressDlg.setProgressNumberFormat(calcStep + unit + "/" + calcMax + unit);
        } else {
            // Until the first bytes arrive calcStep is 0, so the label shows zero of the total.
            mProgressDlg.setProgressNumberFormat("0" + unit + "/" + calcMax + unit);
        }
    }

    private void showNotify(long max, long step, Intent it) {
        // A max of 0 gives 100 percent and skips the division; equal max and step choose "文件下载完成".
        // channelId is the notification id, so each background download updates its own
        // notification.
        NotificationCompat.Builder builder = NotifyChannelUtil.buildProcessNotify(mActivity,
                "woa.belsavan.cn/channel/downNotify",
                "后台下载",
                -1,
                max == step ? "文件下载完成" : "文件下载中",
                mFname,
                it,
                max != 0 ? (int) (step * 100 / max) : 100,
                100);
        NotifyChannelUtil.sendDownLoadNotify(mActivity, channelId, builder);
    }
}
