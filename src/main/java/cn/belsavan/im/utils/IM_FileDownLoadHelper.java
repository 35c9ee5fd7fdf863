/*
 * Downloads one server file into app storage, after an optional off-Wi-Fi prompt and a
 * storage-permission request. The start method decides whether to prompt, downStart starts an
 * AsyOkHttpThread that calls run on a worker, and run fetches the file's metadata before streaming
 * the body through loadFile. The file is then checked by length and MD5, and the outcome is posted
 * to the handler as a 253 message with the saved path or a 252 message with an error text. The
 * setters change fields that downStart and run read later, so they take effect only if called
 * before start.
 */
package cn.belsavan.im.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.CryptoUtils;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultWOAFile;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressData;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class IM_FileDownLoadHelper implements AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {
    /**
     * The message code used for progress updates; handleMessage treats it as not finishing the
     * thread.
     */
    public static final int UPDATEPROCESS = 1000;
    private static int preMaxChannelId = 1000;
    private final Activity mActivity;
    private final HashMap<String, String> mDownParams;
    private final String mFpath;
    private final String mFname;
    private boolean mIsReqPer = true;
    private boolean mIsDownForever = false;
    private boolean mIsPubPic = false;
    private boolean mIsCancel = false;
    /**
     * File size in bytes as reported by the download-check response; loadFile compares the
     * received byte count against it.
     */
    private int mTotalLen = 0;
    /**
     * Chunk size in bytes: the read buffer size in loadFile and the "cache" value sent with the
     * download request.
     */
    private int mTransLen = 0;

    private int channelId = UPDATEPROCESS;

    public IM_FileDownLoadHelper(Activity activity, HashMap<String, String> downParams, String fname, String fpath) {
        mActivity = activity;
        mDownParams = downParams;
        mFname = FileUtil.subFileName(fname);
        mFpath = fpath;
    }

    public void start() {
        // The non-Wi-Fi dialog appears only on VPN or public network, off Wi-Fi, and while no
        // choice is stored (NONE). A stored Yes skips the dialog and downloads; a stored No
        // downloads nothing.
        boolean offWifi = (FlagHelper.isConnectVpn() || FlagHelper.getPublicNet()) && !AppUtil.getWifiState(mActivity);
        FlagHelper.DialogHintShowFlag downHint = FlagHelper.getIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT);
        if (offWifi && FlagHelper.DialogHintShowFlag.NONE == downHint) {
            try {
                //设置对话框的按钮监听
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    //找到CheckBox组件
                    CheckBox cb = ((AlertDialog) dialog).findViewById(R.id.cb_isShow);
                    // An unchecked box (or a missing one) stores NONE, so the dialog appears again
                    // next time; only a checked box remembers the choice.
                    if ((cb != null) && cb.isChecked()) {
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.Yes);
                        } else {
                            FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.No);
                        }
                    } else {
                        FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.NONE);
                    }
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        downStart();
                    }
                };
                // Inflated without a parent because the dialog builder attaches the view itself.
                final View view = LayoutInflater.from(mActivity).inflate(R.layout.question_check_dlg, null);
                ((TextView) view.findViewById(R.id.txt_msg)).setText(mActivity.getString(R.string.is_notwifi));
                new AlertDialog.Builder(mActivity)
                        .setView(view)
                        .setTitle(R.string.remind)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, listener)
                        .show();
            } catch (Exception e) {
                downStart();
                e.printStackTrace();
            }
        } else if (!offWifi || FlagHelper.DialogHintShowFlag.No != downHint) {
            downStart();
        }
    }

    private void downStart() {
        AsyOkHttpThread ap = new AsyOkHttpThread(mActivity, this);
        // When permission requests are turned off, the thread starts at once, and the caller is
        // then responsible for storage access.
        if (mIsReqPer) {
            PermissionUtils.requestPermissions("android.permission-group.STORAGE")
                    .permissionCallback(new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            ap.start();
                        }

                        @Override
                        public void onFailed(List<String> deniedPermission) {
                            // On denial no download starts; the user is sent to the app settings
                            // screen instead.
                            PermissionUtils.gotoAppDetail(mActivity, "存储权限");
                        }
                    }).preparePermissions();
        } else {
            ap.start();
        }
    }

    public void setIsReqPer(boolean isReqPer) {
        mIsReqPer = isReqPer;
    }

    public void setIsDownForever(boolean isDownForever) {
        mIsDownForever = isDownForever;
    }

    public void setIsPubPic(boolean isPubPic) {
        mIsPubPic = isPubPic;
    }

    @Override
    public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
        okHttpUtils.setTimeOut(300);
        // The first request only fetches metadata (code, size, max cache, MD5). When dealResponse
        // returns true, run returns without posting any result message.
        Response response = okHttpUtils.postAESRequest(UrlAddress.OA_FILE_DOWNLOAD_CHECK, mDownParams);
        if (thread.dealResponse(response)) {
            return;
        }
        final String json = Objects.requireNonNull(response.body()).string();
        ResultWOAFile result = new Gson().fromJson(thread.dealAESResult(json), ResultWOAFile.class);
        Message msg = Message.obtain();
        if ("200".equals(result.getCode())) {
            boolean isDown = true;
            // A non-numeric cache or size value throws NumberFormatException here or below, which
            // escapes run instead of becoming a 252 message.
            int cache = Integer.parseInt(OANetHelper.checkFileCache(thread, okHttpUtils));
            // The smaller limit wins, e.g. a server max cache of 8192 and a local cache of 4096
            // give 4096-byte chunks.
            mTransLen = Math.min(Integer.parseInt(result.getData().getMaxCache()), cache);
            mTotalLen = Integer.parseInt(result.getData().getSize());
            File tmpFile = null;
            try {
                // The base directory depends on mIsPubPic; mFpath is appended as a relative
                // subfolder. A failed mkdirs is only logged, and opening the output file then
                // fails with an IOException.
                String dirPath = (mIsPubPic ? FileUtil.getPublicPicPath() : FileUtil.getDiskFileDir(mActivity)) + mFpath;
                File fpath = new File(dirPath);
                if (!fpath.exists()) {
                    if (!fpath.mkdirs()) {
                        Log.i("FileDownLoadHelper", "create dir error");
                    }
                }
                String downTmpPath = (mIsPubPic ? FileUtil.getPublicPicPath() : FileUtil.getDiskFileDir(mActivity))
                        + mFpath + "/" + mFname;
                File downTmpPFile = new File(downTmpPath);
                tmpFile = downTmpPFile;
                // An existing file is reused as a success without any network transfer, unless
                // mIsDownForever forces a fresh download.
                if (downTmpPFile.exists()) {
                    if (mIsDownForever) {
                        if (!downTmpPFile.delete()) {
                            Log.i("FileDownLoadHelper", "delete error");
                        }
                    } else {
                        isDown = false;
                    }
                }
                if (isDown) {
                    boolean isCrypto = OANetHelper.checkCrypto(thread, okHttpUtils);
                    // This writes into the caller's parameter map, so the same map sent again
                    // carries the chunk size.
                    mDownParams.put("cache", String.valueOf(mTransLen));
                    response = okHttpUtils.postAESRequest(UrlAddress.OA_FILE_DOWNLOAD, mDownParams);
                    if (thread.dealResponse(response)) {
                        return;
                    }
                    if (loadFile(response, downTmpPFile, handler, isCrypto)) {
                        String md5 = FileUtil.md5(downTmpPFile);
                        // The MD5 is computed over the written file, which is the decrypted
                        // content when encryption is on.
                        if (md5.equals(result.getData().getMd5())) {
                            msg.what = 253;
                            msg.obj = downTmpPath;
                        } else {
                            msg.what = 252;
                            msg.obj = "md5校验失败";
                        }
                    } else {
                        msg.what = 252;
                        // When the transfer stopped because of cancellation, the message keeps a
                        // null obj instead of the length error text.
                        if (!mIsCancel) msg.obj = "下载文件长度校验失败";
                    }
                } else {
                    msg.what = 253;
                    msg.obj = downTmpPath;
                }
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = 252;
                msg.obj = e.getMessage();
            } finally {
                // A freshly downloaded file that did not succeed is removed
                if (isDown && tmpFile != null && msg.what != 253) {
                    if (!tmpFile.delete()) {
                        Log.i("FileDownLoadHelper", "delete error");
                    }
                }
            }
        } else {
            msg.what = 252;
            msg.obj = result.getMsg();
        }
        // Exactly one result message is sent per run unless a dealResponse check returned early or
        // an exception escaped.
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isFinish = false;
        switch (msg.what) {
            case UPDATEPROCESS:
                if (msg.obj instanceof ProgressData) {
                    ProgressData data = (ProgressData) msg.obj;
                }
                break;
            case 253:
                isFinish = true;
                break;
            case 252:
                isFinish = true;
                break;
        }
        return isFinish;
    }

    /**
     * Sends a zero-progress update, then writes the body to the file either raw or through AES
     * decryption. It succeeds only when the counted bytes equal mTotalLen; a null file returns
     * false.
     */
    public boolean loadFile(Response response, File file, Handler handler, boolean isCrypto) throws Exception {
        msgUpdateProDlg(handler, mTotalLen, 0);
        if (file != null) {
            byte[] buffer = new byte[mTransLen];
            // A one-element array so the decryption callback lambda can update the running count.
            final long[] total = {0};
            try (InputStream is = response.body().byteStream();
                 FileOutputStream os = new FileOutputStream(file)) {
                int len;
                if (!isCrypto) {
                    // The loop ends at end of stream or when mIsCancel is set; a cancelled
                    // transfer then fails the length check.
                    while ((len = is.read(buffer)) != -1 && !mIsCancel) {
                        total[0] += len;
                        os.write(buffer, 0, len);
                        msgUpdateProDlg(handler, mTotalLen, total[0]);
                    }
                } else {
                    // In encrypted mode the progress callback sets total[0]; no progress messages
                    // are sent from this branch.
                    CryptoUtils.aesDecryptFile(is, NetWorkStatic.getKeyServerAes(), os,
                            mTotalLen, p -> total[0] = p);
                }
                os.flush();
            }
            // For example, with mTotalLen 10000, a stream that ends at 6000 bytes returns false
            // and run reports a 252 length error.
            if (total[0] == mTotalLen) return true;
        }
        return false;
    }

    /**
     * Each call sends a new ProgressData with max and current step, so the handler never sees an
     * object that is changed later.
     */
    private void msgUpdateProDlg(Handler handler, long totalLen, long item) {
        Message msg = Message.obtain();
        msg.what = UPDATEPROCESS;
        ProgressData data = new ProgressData();
        data.setMax(totalLen);
        data.setStep(item);
        msg.obj = data;
        handler.sendMessage(msg);
    }
}
