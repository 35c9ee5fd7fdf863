/*
 * Downloads a file from the server in two requests, a check that returns size, MD5 and cache limit
 * and then the transfer, and saves it under a chosen local directory. start() may first ask about
 * downloading off Wi-Fi, then downStart() gets storage permission, shows a progress dialog and
 * starts an AsyOkHttpThread that calls run() with this object as its callback. run() reports
 * progress and the final outcome as Handler messages, and handleMessage() turns them into dialog
 * updates, toasts, opening the file or a notification. The dialog buttons set mIsCancel and
 * mIsForeground, which the transfer loop and the progress reporting read. The setters take effect
 * only if called before start().
 */
package cn.belsavan.mobileoffice_cn.utils.network.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import cn.belsavan.mobileoffice_cn.utils.network.CryptoUtils;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultWOAFile;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsAIDL;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * Acts as the work and message callback of one AsyOkHttpThread; each instance carries the state of
 * a single download.
 */
public class FileDownLoadHelper implements AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {
    private final Activity mActivity;
    private final FileDownLoadHelper.DownType mType;

    private final HashMap<String, String> mDownParams;
    private final String mFname;
    private final String mFpath;
    private ProgressDialog mProgressDlg;
    private boolean mIsOpenFile = false;
    private WpsAIDL mWpsAIDL;
    private boolean mIsReqPer = true;
    private boolean mIsDownForever = false;
    private boolean mIsCanBackFor = true;
    private boolean mIsOpenByWps = false;
    private boolean mIsPubPic = false;
    private boolean mIsCancel = false;
    private boolean mIsForeground = true;
    /**
     * Expected byte length of the file from the check response; loadFile compares the bytes it
     * wrote against it.
     */
    private int mTotalLen = 0;
    /**
     * Read buffer size in bytes: the smaller of the check response's max cache and the size from
     * OANetHelper.checkFileCache.
     */
    private int mTransLen = 0;
    private static final int UPDATEPROCESS = 1000;
    /**
     * Notification id for this download, replaced by a fresh id when the user sends it to the
     * background.
     */
    private int channelId = UPDATEPROCESS;
    /**
     * Static, so it is shared by all instances: each download sent to the background takes the
     * next id, for example 1001 and then 1002, and their notifications do not replace each other.
     */
    private static int preMaxChannelId = UPDATEPROCESS;
    /**
     * Step at the last background notification, used to limit how often notifications are posted.
     */
    private long lastPro = 0;

    public FileDownLoadHelper(Activity activity, FileDownLoadHelper.DownType type, HashMap<String, String> downParams, String fname, String fpath) {
        mActivity = activity;
        mType = type;
        mDownParams = downParams;
        mFname = FileUtil.subFileName(fname);
        mFpath = fpath;
    }

    public enum DownType {
        WOA, HisTory
    }

    public void start() {
        // The non-Wi-Fi warning appears only on VPN or public network, without Wi-Fi, while no
        // choice is stored. A stored Yes skips the dialog and downloads; a stored No downloads
        // nothing.
        boolean offWifi = (FlagHelper.isConnectVpn() || FlagHelper.getPublicNet()) && !AppUtil.getWifiState(mActivity);
        FlagHelper.DialogHintShowFlag downHint = FlagHelper.getIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT);
        if (offWifi && FlagHelper.DialogHintShowFlag.NONE == downHint) {
            try {
                DialogInterface.OnClickListener dialogButtonOnClickListener =
                        (dialog, which) -> {
                            // With the checkbox ticked, the chosen button is stored and the dialog
                            // is skipped next time; unticked, the flag is reset to NONE so it will
                            // ask again.
                            CheckBox cb = ((AlertDialog) dialog).findViewById(R.id.cb_isShow);
                            if (cb != null && cb.isChecked()) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.Yes);
                                } else {
                                    FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.No);
                                }
                            } else {
                                FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.NONE);
                            }
                            // Only the positive button downloads; cancel just closes the dialog.
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                downStart();
                            }
                        };
                View dialogV1 = LayoutInflater.from(mActivity).inflate(R.layout.question_check_dlg, null);
                TextView txtMsg = dialogV1.findViewById(R.id.txt_msg);
                txtMsg.setText(mActivity.getString(R.string.is_notwifi));
                new AlertDialog.Builder(mActivity).setView(dialogV1).setTitle(R.string.remind)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, dialogButtonOnClickListener)
                        .setNegativeButton(R.string.cancel, dialogButtonOnClickListener)
                        .show();
            } catch (Exception e) {
                // If the dialog cannot be built or shown, the download goes ahead without asking.
                downStart();
                e.printStackTrace();
            }
        } else if (!offWifi || FlagHelper.DialogHintShowFlag.No != downHint) {
            downStart();
        }
    }

    private void downStart() {
        // The thread is created here but started only once permission is granted and the progress
        // dialog is up.
        AsyOkHttpThread ap = new AsyOkHttpThread(mActivity, this);
        if(mIsReqPer) {
            PermissionUtils.requestPermissions("android.permission-group.STORAGE")
                    .permissionCallback(new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            showProDlg(mActivity.getString(R.string.file_load_info));
                            ap.start();
                        }

                        @Override
                        public void onFailed(List<String> denyList) {
                            // On refusal nothing is downloaded; the app's details screen is opened
                            // so the user can grant storage access.
                            PermissionUtils.gotoAppDetail(mActivity, "存储权限");
                        }
                    }).preparePermissions();
        } else {
            showProDlg(mActivity.getString(R.string.file_load_info));
            ap.start();
        }
    }

    /**
     * Parameters for DownType.WOA; run() later adds a "cache" entry to this same map.
     */
    public static HashMap<String, String> makeWOAParams(String fileId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fileId", fileId);
        return params;
    }

    /**
     * Parameters for DownType.HisTory; they go unchanged to the history check and download URLs,
     * plus the "cache" entry run() adds.
     */
    public static HashMap<String, String> makeHisParams(String fileName, String fileDir, String fileUrl, String fileType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fileName", fileName);
        params.put("fileDir", fileDir);
        params.put("fileUrl", fileUrl);
        params.put("fileType", fileType);
        return params;
    }

    public void setIsOpenFile(boolean isOpenFile) {
        mIsOpenFile = isOpenFile;
    }

    public void setIsReqPer(boolean isReqPer) {
        mIsReqPer = isReqPer;
    }

    /**
     * True deletes an existing local file and downloads it again; false reports the existing file
     * as finished after the check request, without a transfer.
     */
    public void setIsDownForever(boolean isDownForever) {
        mIsDownForever = isDownForever;
    }

    /**
     * Controls whether the progress dialog gets the button that moves the download to a
     * notification.
     */
    public void setIsCanBackFor(boolean isCanBackFor) {
        mIsCanBackFor = isCanBackFor;
    }

    /**
     * Also sends the file to the public directory; with a null wpsAIDL the file is opened through
     * WpsUtils.openWps instead.
     */
    public void setIsOpenByWps(boolean isOpenByWps, final WpsAIDL wpsAIDL) {
        mIsOpenByWps = isOpenByWps;
        mWpsAIDL = wpsAIDL;
    }

    /**
     * Saves to the public picture directory, unless open-by-wps is also set, which takes priority.
     */
    public void setIsPubPic(boolean isPubPic) {
        mIsPubPic = isPubPic;
    }

    public void run(AsyOkHttpThread apThread, OkHttpUtils httpUtils, Handler mHandler) throws Exception {
        httpUtils.setTimeOut(300);
        Response response;
        // First request: the check call for the given type, whose JSON reply gives code, size, MD5
        // and max cache.
        if (mType == DownType.WOA) {
            response = httpUtils.postAESRequest(UrlAddress.OA_FILE_DOWNLOAD_CHECK, mDownParams);
        } else if (mType == DownType.HisTory) {
            response = httpUtils.postAESRequest(UrlAddress.OA_FILE_DOWNLOAD_CHECK_HIS, mDownParams);
        } else {
            return;
        }
        // When dealResponse returns true, run() returns without posting any message of its own.
        if (apThread.dealResponse(response)) {
            return;
        }
        String content = Objects.requireNonNull(response.body()).string();
        Gson gson = new Gson();
        ResultWOAFile resultObj = gson.fromJson(apThread.dealAESResult(content), ResultWOAFile.class);
        File tFile = null;
        Message msg = Message.obtain();
        boolean isCheck = true;
        // Only code "200" goes on; any other code posts 252 with the server's message.
        if ("200".equals(resultObj.getCode())) {
            String cacheSizeMsg = OANetHelper.checkFileCache(apThread, httpUtils);
            int cacheSize = Integer.parseInt(cacheSizeMsg);
            // Example: a max cache of 8192 and a cache size of 4096 give a 4096-byte read buffer.
            mTransLen = Math.min(Integer.parseInt(resultObj.getData().getMaxCache()), cacheSize);
            mTotalLen = Integer.parseInt(resultObj.getData().getSize());
            try {
                String fileName;
                String dirName;
                // Directory priority: public path for opening by wps, then the public picture
                // path, then the app's disk file dir, each followed by mFpath.
                if (mIsOpenByWps) {
                    dirName = FileUtil.getPublicPath() + mFpath;
                } else {
                    if (mIsPubPic) {
                        dirName = FileUtil.getPublicPicPath() + mFpath;
                    } else {
                        dirName = FileUtil.getDiskFileDir(mActivity) + mFpath;
                    }
                }
                File dir = new File(dirName);
                // A failed mkdirs is only logged; the FileOutputStream in loadFile then throws an
                // IOException, which ends in the catch below as error 252.
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.i("FileDownLoadHelper", "create dir error");
                }
                if (mIsOpenByWps) {
                    fileName = FileUtil.getPublicPath() + mFpath + "/" + mFname;
                } else {
                    if (mIsPubPic) {
                        fileName = FileUtil.getPublicPicPath() + mFpath + "/" + mFname;
                    } else {
                        fileName = FileUtil.getDiskFileDir(mActivity) + mFpath + "/" + mFname;
                    }
                }

                tFile = new File(fileName);
                // An existing file is either deleted for a fresh download or, with isCheck false,
                // reported as done as it is.
                if (tFile.exists()) {
                    if (mIsDownForever) {
                        if (!tFile.delete()) {
                            Log.i("FileDownLoadHelper", "delete error");
                        }
                    } else {
                        isCheck = false;
                    }
                }
                if (isCheck) {
                    boolean isEncrypt = OANetHelper.checkCrypto(apThread, httpUtils);
                    // The buffer length goes into the caller's parameter map as "cache" for the
                    // second request.
                    mDownParams.put("cache", String.valueOf(mTransLen));
                    if (mType == DownType.WOA) {
                        response = httpUtils.postAESRequest(UrlAddress.OA_FILE_DOWNLOAD, mDownParams);
                    } else if (mType == DownType.HisTory) {
                        response = httpUtils.postAESRequest(UrlAddress.OA_FILE_DOWNLOAD_HIS, mDownParams);
                    } else {
                        return;
                    }
                    if (apThread.dealResponse(response)) {
                        return;
                    }
                    // The MD5 check runs only when the byte count matched mTotalLen; a mismatch in
                    // either check posts 252.
                    if (loadFile(response, tFile, mHandler, isEncrypt)) {
                        String result = FileUtil.md5(tFile);
                        if (result.equals(resultObj.getData().getMd5())) {
                            msg.what = 253;
                            msg.obj = fileName;
                        } else {
                            msg.what = 252;
                            msg.obj = "md5校验失败";
                        }
                    } else {
                        msg.what = 252;
                        // After a cancel the message text stays null, so handleMessage closes the
                        // dialog without a toast.
                        if (!mIsCancel) {
                            msg.obj = "下载文件长度校验失败";
                        }
                    }
                } else {
                    msg.what = 253;
                    msg.obj = fileName;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                msg.what = 252;
                msg.obj = ex.getMessage();
            } finally {
                // Any outcome other than 253 after a transfer was possible deletes the partial
                // file, including the early returns, where msg.what is still 0; a file that was
                // kept as it stood (isCheck false) is never deleted here.
                if (isCheck && tFile != null && msg.what != 253) {
                    if (!tFile.delete()) {
                        Log.i("FileDownLoadHelper", "delete error");
                    }
                }
            }
        } else {
            msg.what = 252;
            msg.obj = resultObj.getMsg();
        }
        // The single outcome message: 253 with the file path or 252 with error text.
        mHandler.sendMessage(msg);
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 250, 251, 254 and 249 fall through to the same branch and only close the progress
            // dialog.
            case 250:
            case 251:
            case 254:

            case 249:
                closeProDlg();
                break;
            case 252:
                closeProDlg();
                if (msg.obj != null) {
                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
                return true;
            // On success the file is opened only if the user stayed in the foreground, asked for
            // opening and did not cancel; after a move to the background it shows a completed
            // notification whose intent opens the file.
            case 253:
                closeProDlg();
                String result = (String) msg.obj;
                if (mIsForeground) {
                    if (mIsOpenFile && !mIsCancel) {
                        if (mIsOpenByWps) {
                            if (mWpsAIDL != null) {
                                FileUtil.openFileByWps(mActivity, result, mWpsAIDL);
                            } else {
                                WpsUtils.openWps(mActivity, result, result);
                            }
                        } else {
                            FileUtil.openFile(result, mActivity);
                        }
                    }
                } else {
                    // Passing mTotalLen as both max and step makes showNotify pick the finished
                    // text and 100 percent.
                    showNotify(mTotalLen, mTotalLen, FileUtil.getOpenFileIntent(result, mActivity));
                }
                return true;
            // Progress is dropped once the download is in the background or no dialog exists.
            case UPDATEPROCESS:
                if (mIsForeground && mProgressDlg != null) {
                    if (msg.obj instanceof ProgressData) {
                        ProgressData progressData = (ProgressData) msg.obj;
                        updateProDlg(progressData.getTxt(), progressData.getMax(), progressData.getStep());
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    public boolean loadFile(Response response, File tFile, final Handler handler, boolean isCrypto) throws Exception {
        // Resets the dialog to zero bytes of mTotalLen before the first read.
        msgUpdateProDlg(handler, mActivity.getString(R.string.file_load_data), mTotalLen, 0);
        boolean result = false;
        if (tFile != null) {
            int byteread;
            // A one-element array so the decryption callback lambda can update the counter.
            final long[] tS = {0};
            byte[] buffer = new byte[mTransLen];
            try (InputStream inStream = response.body().byteStream();
                 FileOutputStream fs = new FileOutputStream(tFile)) {
            if (!isCrypto) {
                // Plain copy: each chunk is written and reported; a cancel stops the loop early,
                // so the count stays below mTotalLen.
                while ((byteread = inStream.read(buffer)) != -1) {
                    if (!mIsCancel) {
                        tS[0] += byteread;
                        fs.write(buffer, 0, byteread);
                        msgUpdateProDlg(handler, mActivity.getString(R.string.file_load_data), mTotalLen, tS[0]);
                    } else {
                        break;
                    }
                }
            } else {
                // Encrypted stream: CryptoUtils decrypts into the file with the server AES key,
                // and the callback's progress value becomes the byte count.
                CryptoUtils.aesDecryptFile(inStream, NetWorkStatic.getKeyServerAes(), fs, mTotalLen, progress -> {
                    tS[0] = progress;
                    msgUpdateProDlg(handler, mActivity.getString(R.string.file_load_data), mTotalLen, tS[0]);
                });
            }
            inStream.close();
            fs.flush();
            }
            // Example: mTotalLen 5000 with reads of 4096 and 904 bytes gives 5000 and true;
            // cancelling after the first read leaves 4096 and false.
            if (tS[0] == mTotalLen) {
                result = true;
            }
        }
        return result;
    }

    private void showProDlg(String txt) {
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(txt);
        // Not cancelable, so the back key cannot hide the dialog while the download goes on.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getText(R.string.cancel),
                (dialog, which) -> {
                    // Only sets the flag; the transfer loop sees it at its next chunk and the
                    // outcome is reported as 252 with no text.
                    mIsCancel = true;
                });
        if (mIsCanBackFor) {
            mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, "转入后台下载",
                    (dialog, which) -> {
                        // From here progress goes to a notification with a new id and starts at 0
                        // of 100.
                        mIsForeground = false;
                        closeProDlg();
                        preMaxChannelId++;
                        channelId = preMaxChannelId;
                        showNotify(100, 0, null);
                    });
        }
        mProgressDlg.show();
    }

    private void closeProDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    private void msgUpdateProDlg(Handler handler, String txt, long max, long step) {
        // In the foreground, progress is posted to the handler as an UPDATEPROCESS message and
        // drawn in handleMessage.
        if (mIsForeground) {
            Message msg = Message.obtain();
            msg.what = UPDATEPROCESS;
            ProgressData progressData = new ProgressData();
            progressData.setMax(max);
            progressData.setStep(step);
            progressData.setTxt(txt);
            msg.obj = progressData;
            handler.sendMessage(msg);
        } else {
            // In the background, the notification is posted directly, only when the step has grown
            // by more than a tenth of max since the last one or reached max; with max 1000 that is
            // after more than 100 new bytes.
            if (step - lastPro > max / 10 || step >= max) {
                lastPro = step;
                showNotify(max, step, null);
            }
        }
    }

    private void updateProDlg(String txt, long max, long step) {
        // The size unit is chosen from max and both values are shown in it, while the bar percent
        // uses raw bytes: 500000 of 2000000 gives 25.
        String format = FileUtil.getFileUnit(max);
        double tMax = FileUtil.calcFileSizeByUnit(max, format);
        double tCu = FileUtil.calcFileSizeByUnit(step, format);
        if (txt != null) {
            mProgressDlg.setMessage(txt);
        }
        // While either converted value is still zero the bar is left as is and the text reads zero
        // of the total.
        if (tMax > 0 && tCu > 0) {
            mProgressDlg.setMax(100);
            mProgressDlg.setProgress((int) (step * 100 / max));
            mProgressDlg.setProgressNumberFormat(tCu + format + "/" + tMax + format);
        } else {
            mProgressDlg.setProgressNumberFormat("0" + format + "/" + tMax + format);
        }
    }

    private void showNotify(long max, long step, Intent intent) {
        // The completed text is chosen only when step equals max exactly.
        String text = max == step ? "文件下载完成" : "文件下载中";
        NotificationCompat.Builder mBuilder =
                NotifyChannelUtil.buildProcessNotify(mActivity, "woa.belsavan.cn/channel/downNotify",
                        "后台下载", -1, text, mFname, intent, (int) (max > 0 ? step * 100 / max : 100), 100);
        NotifyChannelUtil.sendDownLoadNotify(mActivity, channelId, mBuilder);
    }

}
