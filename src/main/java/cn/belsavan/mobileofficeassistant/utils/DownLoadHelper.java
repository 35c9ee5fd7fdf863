/*
 * Downloads one file from the server through the shared library and saves it under the app's disk
 * directory, with progress shown in a dialog or, once the user moves it to the background, in a
 * notification. A caller builds the parameter map with the make*Params method that matches the
 * DownType, constructs the helper, sets options, then calls start. start may ask for confirmation
 * off wifi, and downStart may first request storage permission before it starts an AsyncProcess
 * that drives run and handle. run streams the file and posts progress and result messages, which
 * handle turns into dialog, toast, notification or file-open actions. mIsCancel and mIsForeground
 * are set by dialog buttons and read by run and handle.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsAIDL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 下载辅助类
 */
public class DownLoadHelper implements AsyncProcess.AsyncCallback {
    private final Activity mActivity;
    private ProgressDialog mProgressDlg;

    private final DownType mType;
    private WpsAIDL mWpsAIDL;
    private final HashMap<String, String> mDownParams;
    private final String mFname;
    private final String mFpath;
    private boolean mIsOpenFile = false;
    private boolean mIsReqPer = true;
    /**
     * When true, an existing local copy is deleted and fetched again; when false, an existing file
     * is reused without sending the download command.
     */
    private boolean mIsDownForever = false;
    /**
     * Controls whether the progress dialog gets the button that moves the download to the
     * background.
     */
    private boolean mIsCanBackFor = true;
    private boolean mIsOpenByWps = false;
    /**
     * Set by the dialog's cancel button and polled by the read loop in run, which stops before the
     * next chunk.
     */
    private boolean mIsCancel = false;
    /**
     * Becomes false after the user moves the download to the background; handle then reports
     * progress and completion through a notification instead of the dialog.
     */
    private boolean mIsForeground = true;
    /**
     * Total byte count reported by the server; mTransLen is the chunk size for each raw read.
     */
    private int mTotalLen = 0;
    private int mTransLen = 0;
    private int channelId = 1000;
    /**
     * Static counter shared by all helpers, so each download moved to the background gets its own
     * notification id: the first gets 1001, the next 1002.
     */
    private static int preMaxChannelId = 1000;
    private static final int UPDATEPROCESS = 1000;

    public enum DownType {
        FTP,
        WOA,
        MOA,
        LSZB,
        MOA_HIS
    }

    public DownLoadHelper(Activity activity, DownType type, HashMap<String, String> downParams, String fGetName, String fPath) {
        mActivity = activity;
        mType = type;
        mDownParams = downParams;
        mFname = FileUtil.subFileName(fGetName);
        mFpath = fPath;
    }

    //前置判断
    public void start() {
        // Prompt only on VPN or public network without wifi, and only while no choice is saved. A
        // saved Yes skips the dialog and downloads; a saved No downloads nothing.
        boolean offWifi = (FlagHelper.isConnectVpn() || FlagHelper.getPublicNet()) && !AppUtil.getWifiState(mActivity);
        FlagHelper.DialogHintShowFlag downHint = FlagHelper.getIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT);
        if (offWifi && FlagHelper.DialogHintShowFlag.NONE == downHint) {
            try {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An unchecked box resets the flag to NONE, so the prompt appears again
                        // next time.
                        CheckBox cb = ((AlertDialog) dialog).findViewById(R.id.cb_isShow);
                        if (cb != null && cb.isChecked()) {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.Yes);
                            else
                                FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.No);
                        } else
                            FlagHelper.setIsDlgHint(FlagHelper.HintContent.DOWN_NET_HINT, FlagHelper.DialogHintShowFlag.NONE);
                        // Only the positive button downloads; the negative button just closes the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            downStart();
                    }
                };
                View v = LayoutInflater.from(mActivity).inflate(R.layout.question_check_dlg, null);
                TextView txt_msg = v.findViewById(R.id.txt_msg);
                txt_msg.setText(mActivity.getString(R.string.is_notwifi));
                new AlertDialog.Builder(mActivity).setView(v).setTitle(R.string.remind).setCancelable(false).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).show();
            } catch (Exception e) {
                // If the dialog cannot be built or shown, the download goes ahead without
                // confirmation.
                downStart();
                e.printStackTrace();
            }
        } else if (!offWifi || FlagHelper.DialogHintShowFlag.No != downHint)
            downStart();

    }

    private void downStart() {
        // This helper is the callback, so the process calls back into run and handle.
        final AsyncProcess ap = new AsyncProcess(mActivity, this);
        if (mIsReqPer) {
            // The dialog and the download start only after storage permission is granted; on
            // denial the app settings page opens and nothing downloads.
            PermissionUtils.requestPermissions("android.permission-group.STORAGE").permissionCallback(new PermissionListener() {
                @Override
                public void onSuccess() {
                    showProDlg(mActivity.getString(R.string.file_load_info));
                    ap.start();
                }

                @Override
                public void onFailed(List<String> deniedPermissions) {
                    PermissionUtils.gotoAppDetail(mActivity, "存储权限");
                }
            }).preparePermissions();
        } else {
            showProDlg(mActivity.getString(R.string.file_load_info));
            ap.start();
        }
    }

    /**
     * Keys must match what the command for the DownType expects; FTP sends fid and sid.
     */
    public static HashMap<String, String> makeFTPParams(String fid, String sid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("sid", sid);
        return params;
    }

    public static HashMap<String, String> makeWOAParams(String fid, String ftype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("ftype", ftype);
        return params;
    }

    public static HashMap<String, String> makeMOAParams(String fileWebPath, String fileAccessType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pathname", fileWebPath);
        // With a null fileAccessType, String.valueOf stores the text "null" rather than null.
        params.put("type",String.valueOf(fileAccessType));
        return params;
    }

    public static HashMap<String, String> makeLSZBParams(String fid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", fid);
        return params;
    }

    public static HashMap<String, String> makeMOAHisParams(String fpath, String fname,String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pathname", fpath);
        params.put("filename", fname);
        params.put("filetype",String.valueOf(type));
        return params;
    }

    //是否让文件下载后默认打开
    public void setIsOpenFile(boolean isOpen) {
        mIsOpenFile = isOpen;
    }

    //是否需要弹窗提示使用点申请存储权限
    public void setIsReqPer(boolean mIsReqPer) {
        this.mIsReqPer = mIsReqPer;
    }

    public void setIsDownForever(boolean isForever) {
        mIsDownForever = isForever;
    }

    public void setIsCanBackFor(boolean isCanBackFor) {
        mIsCanBackFor = isCanBackFor;
    }

    /**
     * wpsAIDL is used only when mIsOpenFile is set and the download completes in the foreground.
     */
    public void setIsOpenByWps(boolean isOpenByWps, WpsAIDL wpsAIDL) {
        mIsOpenByWps = isOpenByWps;
        mWpsAIDL = wpsAIDL;
    }

    @Override
    public void run(AsyncProcess ap, Context context) {
        Message msg = ap.newMsg();
        File fileCreate = null;
        boolean cmdRun = false;
        SharedLib slib =ap.connectServer();
        try {
            // A failed mkdirs is only logged; the file stream opened later would then throw an
            // IOException, which is reported as failure 240.
            File f = new File(FileUtil.getDiskFileDir(mActivity) + mFpath);
            if (!f.exists()) {
                if (!f.mkdirs())
                    Log.d("create dir error");
            }
            String path = FileUtil.getDiskFileDir(mActivity) + mFpath + "/" + mFname;
            fileCreate = new File(path);
            if ((!fileCreate.exists()) || mIsDownForever) {
                if (fileCreate.exists()) {
                    if (!fileCreate.delete())
                        Log.d("delete error");
                }
                cmdRun = true;
                // A "0" result means success, with "len" giving the total size and an optional
                // "trans" giving the chunk size.
                HashMap<String, String> result = SharedLibHelper.doCommand(slib, getDownCmdByType(), mDownParams, false);
                if ("0".equals(result.get("result"))) {
                    mTotalLen = Integer.parseInt(result.get("len"));
                    // FTP and LSZB always read in 4096-byte chunks, even when the server reports
                    // "trans".
                    if (result.containsKey("trans") && mType != DownType.FTP && mType != DownType.LSZB)
                        mTransLen = Integer.parseInt(result.get("trans"));
                    else
                        mTransLen = 4096;
                    msgUpdateProDlg(ap,mActivity.getString(R.string.file_load_data), mTotalLen, 0);
                    FileOutputStream os;
                    // Falls back to app-private internal storage under the bare file name when
                    // testDiskFileDir returns null.
                    if (FileUtil.testDiskFileDir(context) != null)
                        os = new FileOutputStream(fileCreate);
                    else
                        os = context.openFileOutput(fileCreate.getName(), Context.MODE_PRIVATE);
                    long transLen = 0;
                    int reader = slib.makeRawReader();
                    try {
                        while (transLen < mTotalLen && !mIsCancel) {
                            // Each read asks for at most one chunk and never more than what
                            // remains: with 10000 bytes and 4096-byte chunks the reads are 4096,
                            // 4096, 1808.
                            byte[] tmps = SharedLib.readRawByReader(Math.min(mTransLen, (int) (mTotalLen - transLen)), reader);
                            // A null read ends the loop early, so transLen falls short and the
                            // result becomes failure 240.
                            if (tmps == null) {
                                os.close();
                                break;
                            } else
                                os.write(tmps);
                            transLen += tmps.length;
                            msgUpdateProDlg(ap,mActivity.getString(R.string.file_load_data), mTotalLen, (int) transLen);
                        }
                    } finally {
                        if (reader != 0)
                            SharedLib.releaseRawReader(reader);
                        os.close();
                    }
                    if (transLen == mTotalLen) {
                        msg.what = 255; //下载完成
                        msg.obj = path;
                    } else {
                        // A cancelled download leaves obj null, so handle shows no toast.
                        msg.what = 240; //下载失败
                        if (!mIsCancel)
                            msg.obj = mActivity.getString(R.string.file_download_failed_retry);
                    }
                } else
                    throw new IOException(result.get("msg"));
            } else {
                msg.what = 255; //文件已存在，直接使用
                msg.obj = path;
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg.what = 240;
            msg.obj = e.getMessage();
        } finally {
            slib.release();
            // A file written by this run is deleted unless it succeeded, otherwise the existence
            // check above would reuse a partial file as complete next time.
            if (cmdRun && msg.what != 255 && fileCreate != null) {
                if (!fileCreate.delete())
                    Log.d("delete error");
            }
        }
        ap.sendMessage(msg);
    }

    @Override
    public boolean handle(Context context, Message msg) {
        switch (msg.what) {
            case 240: //下载失败
                if (msg.obj != null)
                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 255: //下载完成
                String path = (String) msg.obj;
                // In the foreground the file opens only if requested; in the background a
                // completion notification at full progress carries an intent that opens it.
                if (mIsForeground) {
                    if (mIsOpenFile) {
                        if (mIsOpenByWps)
                            FileUtil.openFileByWps(mActivity, path, mWpsAIDL);
                        else
                            FileUtil.openFile(path, mActivity);
                    }
                } else
                    showNotify(mTotalLen, mTotalLen, FileUtil.getOpenFileIntent(path, mActivity));
                break;
            case UPDATEPROCESS:
                if (mIsForeground) {
                    // Skips updates that arrive before the dialog exists or that have a zero
                    // total.
                    if (mProgressDlg != null && msg.obj != null && msg.arg1 != 0 && msg.arg2 >= 0)
                        updateProDlg((String) msg.obj, msg.arg1, msg.arg2);
                } else {
                    if (msg.arg1 != 0 && msg.arg2 >= 0)
                        showNotify(msg.arg1, msg.arg2, null);
                }
                return false;
            // Codes 246 and 247, which run never sets, only dismiss the progress dialog.
            case 246:
            case 247:
                closeProDlg();
                return false;
            default:
                return false;
        }
        return true;
    }

    private void showProDlg(String msg) {
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(msg);
        mProgressDlg.setCancelable(false); //点击返回键不消失
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loop in run notices the flag before its next read.
                mIsCancel = true;
            }
        });
        if (mIsCanBackFor) {
            mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, "转入后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsForeground = false;
                    closeProDlg();
                    // Takes a fresh id from the shared counter and posts a notification at 0 of
                    // 100.
                    channelId = ++preMaxChannelId;
                    showNotify(100, 0, null);
                }
            });
        }
        mProgressDlg.show();
    }

    private void closeProDlg() {
        if (mProgressDlg != null)
            mProgressDlg.dismiss();
    }

    /**
     * Called from run; arg1 carries the total, arg2 the bytes so far, and obj the title.
     */
    private void msgUpdateProDlg(AsyncProcess ap,String title, int maxProgress, int progress) {
        Message msg = ap.newMsg();
        msg.what = UPDATEPROCESS;
        msg.arg1 = maxProgress;
        msg.arg2 = progress;
        msg.obj = title;
        ap.sendMessage(msg);
    }

    private void updateProDlg(String title, int maxProgress, int progress) {
        // The unit comes from the total, so both numbers in the label share it, while the bar
        // itself uses raw byte counts.
        String fileUnit = FileUtil.getFileUnit(maxProgress);
        double dMaxProgress = FileUtil.calcFileSizeByUnit(maxProgress, fileUnit);
        double dProgress = FileUtil.calcFileSizeByUnit(progress, fileUnit);
        if (title != null)
            mProgressDlg.setMessage(title);
        if (dMaxProgress > 0 && dProgress > 0) {
            mProgressDlg.setMax(maxProgress);
            mProgressDlg.setProgress(progress);
            mProgressDlg.setProgressNumberFormat(dProgress + fileUnit + "/" + dMaxProgress + fileUnit);
        } else
            mProgressDlg.setProgressNumberFormat("0" + fileUnit + "/" + dMaxProgress + fileUnit);
    }

    private void showNotify(int max, int progress, Intent intent) {
        // The completion call passes mTotalLen as both values, which selects the finished title.
        NotificationCompat.Builder builder = NotifyChannelUtil.buildProcessNotify(mActivity, "woa.belsavan.cn/channel/downNotify", "后台下载", -1, progress == max ? "文件下载完成" : "文件下载中", mFname, intent, progress, max);
        NotifyChannelUtil.sendDownLoadNotify(mActivity, channelId, builder);
    }

    /**
     * Every DownType has a case; 0 is returned only for an unmatched type.
     */
    private int getDownCmdByType() {
        switch (mType) {
            case FTP:
                return SharedLib.CMD_MOA_FTP_DWFILE;
            case WOA:
                return SharedLib.CMD_WOA_JAVA_DWFILE;
            case MOA:
                return SharedLib.CMD_MOA_JAVA_DWFILE;
            case LSZB:
                return SharedLib.CMD_LSZB_DWFILE;
            case MOA_HIS:
                return SharedLib.CMD_WOA_JAVA_DWFILE_HISTORY;
            default:
                return 0;
        }
    }

}
