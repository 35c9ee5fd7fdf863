/*
 * Uploads one local file to the server and reports the new file id through the handler. The start
 * method warns when off Wi-Fi, upStart requests storage permission and starts an AsyOkHttpThread,
 * and run then does the work on that thread. When the server asks for encryption, run first writes
 * an AES-encrypted copy into a timestamped temporary directory. It adds the original file's MD5 to
 * the parameters, posts a multipart request with throttled progress messages, and sends a 253
 * message with the file id or a 252 message with the server's text. The temporary copy is removed
 * in the finally block.
 */
package cn.belsavan.im.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entitywoa.WOAFileType;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.CryptoUtils;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultReplace;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressData;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressRequestBody;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class IM_FileUpLoadHelper implements AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {
    public static final int UPDATEPROCESS = 1000;
    private final Activity mActivity;
    private final HashMap<String, String> mUpParams;
    private final File mFile;
    private ProgressDialog mProgressDlg;
    private boolean mIsCancel = false;
    private boolean mIsShow = true;
    /**
     * Byte count at the last progress message sent; used to throttle updates.
     */
    private long lastPro = 0;

    public IM_FileUpLoadHelper(Activity activity, HashMap<String, String> upParams, File file) {
        mActivity = activity;
        mUpParams = upParams;
        mFile = file;
    }

    /**
     * Stores ownerId under the "fileName" key and the type's code under "fileType".
     */
    public static HashMap<String, String> makeWOAByTypeParams(String ownerId, WOAFileType WOAFileType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fileName", ownerId);
        params.put("fileType", WOAFileType.getCode());
        return params;
    }

    public void start() {
        // Off Wi-Fi the upload runs only after the user confirms; cancel just closes the dialog.
        if (!AppUtil.getWifiState(mActivity)) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.is_notwifi_up))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        upStart();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create().show();
        } else {
            upStart();
        }
    }

    private void upStart() {
        AsyOkHttpThread at = new AsyOkHttpThread(mActivity, this);
        PermissionUtils.requestPermissions("android.permission-group.STORAGE")
                .permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        at.start();
                    }

                    @Override
                    public void onFailed(List<String> deniedPermission) {
                        // On denial no upload starts; the user is sent to the app settings screen.
                        PermissionUtils.gotoAppDetail(mActivity, "存储权限");
                    }
                }).preparePermissions();
    }

    @Override
    public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
        okHttpUtils.setTimeOut(300);
        boolean isCrypto = IMNetHelper.checkCrypto(thread, okHttpUtils);
        File upTmpFile = mFile;
        File upFilePathFile = null;
        try {
            if (isCrypto) {
                // The millisecond timestamp gives each upload its own temporary directory under
                // the app's file directory.
                String upFilePath = FileUtil.getDiskFileDir(mActivity) + new Date().getTime();
                upFilePathFile = new File(upFilePath);
                if (!upFilePathFile.exists()) {
                    if (!upFilePathFile.mkdirs()) {
                        Log.i("FileUpLoadHelper", "create dir error! dir=" + upFilePath);
                    }
                }
                FileInputStream in = new FileInputStream(mFile);
                upTmpFile = new File(upFilePath + "/" + FileUtil.subFileName(mFile.getName()));
                Log.i("FileUpLoadHelper", "upTmpFile:" + upTmpFile.getAbsoluteFile() + " filePath:" + upFilePath + " filename:" + FileUtil.subFileName(mFile.getName()));
                if (!upTmpFile.exists()) {
                    upTmpFile.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(upTmpFile);
                // The chunk size for encryption comes from the server's cache setting; a
                // non-numeric value throws and ends run.
                int cache = Integer.parseInt(OANetHelper.checkFileCache(thread, okHttpUtils));
                // The empty listener means encryption progress is not shown; only the network
                // upload reports progress.
                CryptoUtils.aesEncryptFile(in, NetWorkStatic.getKeyServerAes(), out, cache,
                        new CryptoUtils.OnFileCryptoListener() {
                            @Override
                            public void onUpdate(long progress) {
                            }
                        });
            }
            // The MD5 is taken from the original unencrypted file even when the encrypted copy is
            // sent.
            mUpParams.put("md5", FileUtil.md5(mFile));
            Log.i("FileUpLoadHelper", "start up file! upTmpFile:" + upTmpFile.getAbsoluteFile() + " filename:" + mFile.getName() + " params:" + mUpParams);
            // The sent body is the temporary copy when encrypting, but the declared name is always
            // the original file's name.
            Response response = okHttpUtils.postMultPart(UrlAddress.OA_FILE_UPLOAD, upTmpFile, mFile.getName(), mUpParams,
                    new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(long item, long totaltBytesCount, boolean done) {
                            // Throttles to roughly ten updates, e.g. with 1,000,000 total bytes a
                            // message goes out after each gain of more than 100,000 bytes, plus
                            // one at the end.
                            if (mIsShow && ((item - lastPro > totaltBytesCount / 10) || item >= totaltBytesCount)) {
                                lastPro = item;
                                msgUpdateProDlg(handler, mActivity.getString(R.string.file_upload_data), totaltBytesCount, item);
                            }
                        }
                    });
            // When dealResponse handles the response itself, run returns without a result message,
            // though the finally block still cleans up.
            if (thread.dealResponse(response)) {
                return;
            }
            final String json = Objects.requireNonNull(response.body()).string();
            ResultReplace result = new Gson().fromJson(thread.dealAESResult(json), ResultReplace.class);
            Message msg = Message.obtain();
            // A null code from the server would throw here rather than produce a 252 message.
            if ((result.getCode()).equals("200")) {
                msg.what = 253;
                msg.obj = result.getData().getFileId();
            } else {
                msg.what = 252;
                msg.obj = result.getMsg();
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            throw (e);
        } finally {
            // Remove the encrypted temporary copy and its directory
            if (isCrypto && upTmpFile.delete() && upFilePathFile != null) upFilePathFile.delete();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message, including progress, returns the cancel flag, so the outcome no longer
        // depends on the message code.
        return mIsCancel;
    }

    /**
     * Like the download helper's progress message, but it also carries a display text for the
     * progress dialog.
     */
    private void msgUpdateProDlg(Handler handler, String txt, long totalLen, long item) {
        Message msg = Message.obtain();
        msg.what = UPDATEPROCESS;
        ProgressData data = new ProgressData();
        data.setMax(totalLen);
        data.setStep(item);
        data.setTxt(txt);
        msg.obj = data;
        handler.sendMessage(msg);
    }
}
