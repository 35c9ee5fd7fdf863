/*
 * Uploads one file as a multipart POST to UrlAddress.OA_FILE_UPLOAD and shows a horizontal
 * progress dialog while it runs. Callers build the form fields (for example with makeWOAParams),
 * then call start or startNoHint. Both end in upStart, which asks for storage permission and, once
 * it is granted, shows the dialog and starts an AsyOkHttpThread that calls back run with an
 * OkHttpUtils and a Handler. When the server reports encryption, run AES-encrypts the file into a
 * timestamped temp folder before uploading, then reports the parsed reply as message 253 or 252.
 * Progress crosses over as UPDATEPROCESS messages, so the dialog is changed only inside
 * handleMessage, which also returns the cancel flag set by the dialog's button.
 */
package cn.belsavan.mobileoffice_cn.utils.network.file;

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

public class FileUpLoadHelper implements AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {
    public enum UpType {
        WOA
    }
    /**
     * Message code for progress updates. It differs from the result codes 249–254 that
     * handleMessage treats as "close the dialog".
     */
    private static final int UPDATEPROCESS = 1000;
    private final Activity mActivity;
    private final UpType   mType;
    /**
     * Form fields posted next to the file. They are also written to the log as they are in run.
     */
    private final HashMap<String, String> mUpParams;
    private final File mFile;

    /**
     * Set only by the dialog's cancel button and returned from every handleMessage call. Nothing
     * in this class resets it.
     */
    private boolean mIsCancel = false;
    /**
     * When false, the dialog is still built but never shown, progress callbacks post nothing and
     * closeProDlg does not dismiss. It is read in showProDlg, so it must be set before start.
     */
    private boolean mIsShow = true;

    private ProgressDialog mProgressDlg;

    public FileUpLoadHelper(Activity activity, UpType type,
                            HashMap<String, String> params, File file) {
        mActivity = activity;
        mType = type;
        mUpParams = params;
        mFile = file;
    }

    /**
     * Shorthand for makeWOAByTypeParams with WOAFileType.content as the file type.
     */
    public static HashMap<String, String> makeWOAParams(String fileName, String md5) {
        return makeWOAByTypeParams(fileName, md5, WOAFileType.content);
    }

    /**
     * Returns a new map with exactly three keys: fileName, md5 and fileType, the last one holding
     * the type's code. A null type throws NullPointerException at getCode.
     */
    public static HashMap<String, String> makeWOAByTypeParams(String fileName, String md5,
                                                    WOAFileType type) {
        HashMap<String, String> upParams;
        upParams = new HashMap<>();
        upParams.put("fileName", fileName);
        upParams.put("md5", md5);
        upParams.put("fileType", type.getCode());
        return upParams;
    }

    /**
     * Only takes effect if called before start or startNoHint, because showProDlg reads the flag
     * when the dialog is created.
     */
    public void setShowProcess(boolean isShow) {
        mIsShow = isShow;
    }

    /**
     * Off WiFi, the upload begins only when the user presses OK; Cancel simply closes the prompt.
     * The prompt is not cancelable, so back cannot dismiss it without a choice.
     */
    public void start() {
        // 获取网络状态，是否是WiFi
        boolean isWifi = AppUtil.getWifiState(mActivity);
        if (!isWifi) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.is_notwifi_up))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upStart();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create().show();
        } else {
            upStart();
        }
    }

    /**
     * Same as start but skips the WiFi check and its prompt.
     */
    public void startNoHint() {
        upStart();
    }

    /**
     * The thread is created up front but started only in onSuccess, after showProDlg, so
     * mProgressDlg already exists when the first progress message arrives. If permission is
     * denied, gotoAppDetail shows a dialog whose buttons both finish mActivity.
     */
    private void upStart() {
        // 启动异步上传线程
        final AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, this);

        PermissionUtils.requestPermissions("android.permission-group.STORAGE")
                .permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        showProDlg(mActivity.getString(R.string.file_load_info));
                        thread.start();
                    }
                    @Override
                    public void onFailed(List<String> permissionsDenied) {
                        PermissionUtils.gotoAppDetail(mActivity, "存储权限");
                    }
                }).preparePermissions();
    }
    /**
     * Called by AsyOkHttpThread, which passes its client and the handler that leads to
     * handleMessage. Exceptions are thrown to the caller only after the finally block has removed
     * any temp file.
     */
    @Override
    public void run(AsyOkHttpThread thread, OkHttpUtils netHttp,
                    final Handler handler) throws Exception {
        netHttp.setTimeOut(300);

        // 检测服务器是否进行了加密
        boolean checkCrypto = OANetHelper.checkCrypto(thread, netHttp);
        // Without encryption, the original file is uploaded as is, and the finally block leaves it
        // alone because checkCrypto is false.
        File upTmpFile = mFile;
        File upTmpDir = null;
        try {
            if (checkCrypto) {
                String tmpPath = FileUtil.getDiskFileDir(mActivity);
                // The current time in milliseconds is appended to the cache path, so each
                // encrypted upload gets its own folder.
                tmpPath = tmpPath + new Date().getTime();
                upTmpDir = new File(tmpPath);
                if (!upTmpDir.exists()) {
                    // A failure here is only logged; createNewFile or FileOutputStream below would
                    // then throw, and the exception ends run.
                    if(!upTmpDir.mkdirs()){
                        Log.i("FileUpLoadHelper","create dir error! dir=" + tmpPath);
                    }
                }

                FileInputStream rawIS = new FileInputStream(mFile);
                // The encrypted copy keeps the name returned by FileUtil.subFileName inside the
                // temp folder.
                upTmpFile = new File(tmpPath + "/" + FileUtil.subFileName(mFile.getName()));
                Log.i("FileUpLoadHelper", "upTmpFile:" + upTmpFile.getAbsoluteFile() +
                        " filePath:" + tmpPath + " filename:" + FileUtil.subFileName(mFile.getName()));
                if (!upTmpFile.exists()) {
                    upTmpFile.createNewFile();
                }

                FileOutputStream encryptFos = new FileOutputStream(upTmpFile);

                // aes文件加密
                String keySize        = OANetHelper.checkFileCache(thread, netHttp);
                // The server's cache size comes back as text and is used as the encryption buffer
                // size. A non-numeric value throws NumberFormatException out of run.
                int cacheSize         = Integer.parseInt(keySize);
                // Encryption progress is ignored, so the dialog shows nothing until the upload
                // itself starts reporting.
                CryptoUtils.aesEncryptFile(rawIS, NetWorkStatic.getKeyServerAes(), encryptFos,
                        cacheSize, new CryptoUtils.OnFileCryptoListener() {
                            @Override
                            public void onUpdate(long percent) {
                            }
                        });
            }

            //===================开始上传文件==============
            Log.i("FileUpLoadHelper", "start up file! upTmpFile:" + upTmpFile.getAbsoluteFile()
                + " filename:" + mFile.getName() +
                    " params:" + mUpParams);
            // The body sent is either the encrypted temp file or the original, but the name sent
            // is always the original file name. Each progress callback posts an UPDATEPROCESS
            // message when mIsShow is true.
            Response response = netHttp.postMultPart(
                    UrlAddress.OA_FILE_UPLOAD, upTmpFile, mFile.getName(), mUpParams,
                    new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean done) {
                            if (mIsShow) {
                                String strUpdatePro = mActivity.getString(R.string.file_upload_data);
                                msgUpdateProDlg(handler, strUpdatePro, contentLength, bytesWritten);
                            }
                        }
                    });

            // 对返回结果进行错误处理
            if (thread.dealResponse(response)){
                // A true result means dealResponse has already handled the failed response, so run
                // stops here. The finally block still cleans up.
                return;
            }

            // The body is passed through dealAESResult before JSON parsing. A null body throws
            // NullPointerException from requireNonNull.
            String result = thread.dealAESResult(Objects.requireNonNull(response.body()).string());
            Gson gson               = new Gson();
            ResultReplace resultRep = gson.fromJson(result, ResultReplace.class);
            Message msg             = Message.obtain();
            // Only the exact string "200" counts as success, which sends 253 with the file id. Any
            // other code sends 252 with the server's message. Both codes close the dialog in
            // handleMessage.
            if (resultRep.getCode().equals("200")) {
                msg.what = 253;
                msg.obj  = resultRep.getData().getFileId();
            } else {
                msg.what = 252;
                msg.obj  = resultRep.getMsg();
            }
            handler.sendMessage(msg);
        } finally {
            // 删除临时文件
            if (checkCrypto) {
                // The folder is removed only after its file is deleted, because File.delete does
                // not remove a non-empty directory.
                if (upTmpFile.delete()) {
                    if (upTmpDir != null) {
                        upTmpDir.delete();
                    }
                }
            }
        }
    }

    /**
     * UPDATEPROCESS refreshes the dialog, and 249 to 254 close it; other codes leave it unchanged.
     * The return value is always the current cancel flag.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATEPROCESS:
                getUpdateProDlg(msg);
                break;
            case 249:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
                closeProDlg();
                break;
        }

        return mIsCancel;
    }

    private void showProDlg(String msg) {
        // A new dialog is built on each call. It is created even when hidden, so getUpdateProDlg
        // has a target. The cancel button only sets mIsCancel and does not stop the running
        // request here.
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(msg);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setButton(ProgressDialog.BUTTON_NEGATIVE,
                mActivity.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsCancel = true;
                    }
                });
        if (mIsShow) {
            mProgressDlg.show();
        }
    }

    private void closeProDlg() {
        // With mIsShow false, the dialog was never shown, so there is nothing to dismiss.
        if (mIsShow) {
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
            }
        }
    }

    // 主线程更新对话框
    private void msgUpdateProDlg(Handler handler, String msg, long max, long now) {
        // Packs the byte counts and label into ProgressData so the handler side can update the
        // dialog.
        Message message = Message.obtain();
        message.what = UPDATEPROCESS;
        ProgressData data = new ProgressData();
        data.setMax(max);
        data.setStep(now);
        data.setTxt(msg);
        message.obj = data;
        handler.sendMessage(message);
    }


    /**
     * Progress that arrives before showProDlg, or with any other payload type, is dropped.
     */
    private void getUpdateProDlg(Message message) {
        if (mProgressDlg != null) {
            if (message.obj instanceof ProgressData) {
                ProgressData data = (ProgressData)message.obj;
                updateProDlg(data.getTxt(), data.getMax(), data.getStep());
            }
        }
    }

    /**
     * Both numbers are scaled to the unit chosen for max, so the label reads in one unit. The bar
     * itself uses raw bytes as a 0–100 percentage. For example, now = 512000 and max = 2048000
     * gives 512000 * 100 / 2048000 = 25. The multiply is done in long.
     */
    private void updateProDlg(String txt, long max, long now) {
        String unit = FileUtil.getFileUnit(max);
        double dMax = FileUtil.calcFileSizeByUnit(max, unit);
        double dNow = FileUtil.calcFileSizeByUnit(now, unit);

        if (txt != null) {
            mProgressDlg.setMessage(txt);
        }

        // The percentage is computed only when both scaled values are positive. Otherwise the bar
        // is left as it is and the label shows zero of max.
        if (dMax > 0 && dNow > 0) {
            mProgressDlg.setMax(100);
            mProgressDlg.setProgress((int) (now * 100 / max));
            mProgressDlg.setProgressNumberFormat(dNow + unit + '/' + dMax + unit);
        } else {
            mProgressDlg.setProgressNumberFormat("0" + unit + '/' + dMax + unit);
        }
    }
}
