/*
 * Uploads a local file to the server over a SharedLib connection, using one of two upload commands
 * picked by UpType. start() may first ask for confirmation when Wi-Fi is off; upStart() then asks
 * for storage permission, shows a cancellable progress dialog and starts an AsyncProcess that has
 * this object as its callback. run() sends the parameter map as a command, streams the file in
 * chunks whose size comes from the server's reply, and posts progress and outcome messages.
 * handle() updates or closes the dialog from those messages. The cancel button and the upload loop
 * share the mIsCancel flag.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class UpLoadHelper implements AsyncProcess.AsyncCallback {
    /**
     * Chooses which command number run() sends, through getDownCmdByType().
     */
    public enum UpType{
        FTP,
        WOA
    }

    /**
     * The `what` code for progress messages; it differs from the outcome codes 240, 246, 247 and
     * 255 that handle() treats as finished.
     */
    private final static int UPDATEPROCESS = 1000;

    private final Activity mActivity;
    private final UpType mType;
    private final HashMap<String,String> mUpParams;
    private final File mFile;

    private ProgressDialog mProgressDlg;

    private boolean isShowWifiToast = true;

    /**
     * Set by the progress dialog's cancel button and checked by run() before each chunk, so a
     * cancel takes effect only after the chunk in flight is done.
     */
    private boolean mIsCancel = false;

    public UpLoadHelper(Activity activity, UpType type, HashMap<String,String> fileInfo,File uploadFile){
        mActivity =  activity;
        mType = type;
        mUpParams = fileInfo;
        mFile = uploadFile;
    }

    /**
     * The caller supplies size and MD5 already formatted as strings; they are stored as given.
     */
    public static HashMap<String,String> makeFTPParams(String filename,String size,String fileMD5){
        HashMap<String,String>map = new HashMap<>();
        map.put("file_name",filename);
        map.put("file_size",size);
        map.put("file_md5",fileMD5);

        return map;
    }

    /**
     * Adds workflow keys to the three file keys. "bopinion" is "1" only when the work has opt
     * bookmarks and a non-empty opinion; bookmarks with an empty opinion give "0".
     */
    public static HashMap<String,String> makeWOAParams(String filename, String size, String fileMD5, OAWork work, OAFlowOpt flowOpt){
        HashMap<String,String>map = new HashMap<>();
        map.put("file_name", filename);
        map.put("file_size", size);
        map.put("file_md5", fileMD5);

        map.put("node_id",String.valueOf(work.getTaskInfo().getCur_node_id()));
        map.put("opt_code",flowOpt.getCode());
        map.put("task_id",String.valueOf(work.getTask_id()));
        map.put("bill_id",work.getBill_id());
        map.put("opinion",work.getOpinion());
        map.put("woa_user_name", OANetHelper.getUserName());
        map.put("bopinion",(work.isHasOptBookMarks() && !TextUtils.isEmpty(work.getOpinion()))?"1":"0");
        // With code "OPT_OTHER" and node code N, the bookmark is "OPT_OTHER__N"; any other code
        // gives "OPT_NONE__N".
        if("OPT_OTHER".equals(flowOpt.getCode()))
            map.put("bookmark","OPT_OTHER__"+work.getTaskInfo().getCur_node_code());
        else
            map.put("bookmark", "OPT_NONE__"+work.getTaskInfo().getCur_node_code());
        return map;
    }

    //默认弹出WiFi状态提示
    public void setShowWifiToast(boolean isShow){
        isShowWifiToast = isShow;
    }

    /**
     * The confirmation appears only when Wi-Fi is off and the prompt is enabled. Its cancel button
     * has no listener, so choosing it just leaves the upload unstarted.
     */
    public void start(){
        if(!AppUtil.getWifiState(mActivity) && isShowWifiToast){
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
                    .create()
                    .show();
        }else{
            upStart();
        }
    }

    private void upStart(){
        // Built before the permission request so the success callback can start it.
        final AsyncProcess ap = new AsyncProcess(mActivity, this);

        PermissionUtils.requestPermissions("android.permission-group.STORAGE")
                .permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        // The dialog is shown before ap.start() so progress messages find
                        // mProgressDlg set.
                        showProDlg(mActivity.getString(R.string.file_load_info));
                        ap.start();
                    }

                    @Override
                    public void onFailed(List<String> deniedPermission) {
                        // On denial the app details page opens, and neither the dialog nor the
                        // upload starts.
                        PermissionUtils.gotoAppDetail(mActivity,"存储权限");
                    }
                }).preparePermissions();
    }

    @Override
    public void run(AsyncProcess ap, Context context) {
        SharedLib shareLib = ap.connectServer();

        int cmd = getDownCmdByType();
        HashMap<String,String> params = mUpParams;

        // The first reply must carry result "0" and a numeric cache_size before any bytes are
        // sent.
        HashMap<String,String> retMap = SharedLibHelper.doCommand(shareLib,cmd,params,false);

        long fileLength = mFile.length();

        if("0".equals(retMap.get("result"))) {
            int cacheSize = Integer.parseInt(retMap.get("cache_size"));
            FileInputStream inputStream = null;
            try {
                // A cache size of zero or less reports 247 and returns. The finally block still
                // releases the connection.
                if (cacheSize <= 0) {
                    ap.sendEmptyMessage(247);
                    return;
                }
                inputStream = new FileInputStream(mFile);
                // Despite its name, this counts bytes already sent.
                long leftBytes = 0;
                // The buffer is capped at the file length. For example, cache 4096 and a 1000-byte
                // file give a 1000-byte buffer.
                byte[] uploadCache = new byte[(int) Math.min(cacheSize, fileLength)];
                while (leftBytes < mFile.length()) {
                    if(mIsCancel) break;
                    // For a 10000-byte file with cache 4096, the chunks are 4096, 4096 and 1808.
                    int len = (int)Math.min(cacheSize,fileLength - leftBytes);

                    inputStream.read(uploadCache);
                    // Only the first len bytes are written. The server answers each chunk before
                    // the next is sent.
                    shareLib.writeRaw(uploadCache,len);
                    retMap = SharedLib.string2map(shareLib.readObj());

                    // Any chunk reply other than "0" ends the upload with 247.
                    if(!"0".equals(retMap.get("result"))){
                        ap.sendEmptyMessage(247);
                        return;
                    }
                    leftBytes += len;

                    String msg = mActivity.getString(R.string.file_upload_data);

                    // Sent and total byte counts travel as ints in arg2 and arg1.
                    msgUpdateProDlg(ap,msg, (int) fileLength,(int) leftBytes);
                }

                inputStream.close();
                // On cancel, 240 is posted and the final reply is not read.
                if(mIsCancel){
                    ap.sendEmptyMessage(240);
                    return;
                }

                // After the last chunk, one more reply gives the overall result and, on success,
                // the file id passed out with code 255.
                retMap = SharedLib.string2map(shareLib.readObj());
                if("0".equals(retMap.get("result"))){
                    String fid = retMap.get("fid");
                    Message msg = ap.newMsg();
                    msg.what = 255;
                    msg.obj = fid;
                    ap.sendMessage(msg);
                    return;
                }else{
                    ap.sendEmptyMessage(247);
                    // The failure code is posted before the exception propagates, so the dialog
                    // still closes. The finally block releases the connection.
                    throw new RuntimeException(retMap.get("message"));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                shareLib.release();
            }

        }

        // Reached when the first reply's result is not "0", or after an IOException has been
        // caught and logged.
        ap.sendEmptyMessage(247);
    }

    @Override
    public boolean handle(Context cx, Message msg) {
        // Any outcome code closes the dialog; progress messages update it. The method always
        // returns false.
        switch (msg.what){
            case 255:
            case 246:
            case 247:
            case 240:
                closeProDlg();
                break;
            case UPDATEPROCESS:
                getUpdateProDlg(msg);
                break;
        }

        return false;
    }

    private int getDownCmdByType(){
        switch (mType){
            case FTP:
                return SharedLib.CMD_MOA_FTP_UPFILE;
            case WOA:
                return SharedLib.CMD_WOA_UPFILE;
        }

        return 0;
    }

    private void showProDlg(String title){
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(title);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The button only raises the flag. The dialog stays until the 240 message reaches
        // handle().
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE,mActivity.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsCancel = true;
            }
        });
        mProgressDlg.show();
    }

    private void closeProDlg() {
        if(mProgressDlg != null){
            mProgressDlg.dismiss();
        }
    }
    //更新上传进度
    private void msgUpdateProDlg(AsyncProcess ap,String msg,int max,int pos) {
        Message message = ap.newMsg();
        message.what = UPDATEPROCESS;
        message.arg1 = max;
        message.arg2 = pos;
        message.obj = msg;

        ap.sendMessage(message);
    }

    private void getUpdateProDlg(Message msg) {
        // Progress is ignored when there is no dialog or no text, when the total is zero, or when
        // the position is negative.
        if(mProgressDlg == null || msg.obj == null || msg.arg1 == 0 || msg.arg2 < 0) return;

        updateProDlg((String)msg.obj,msg.arg1,msg.arg2);
    }

    private void updateProDlg(String msg,int max,int ps) {
        // The unit is chosen from the total size and both numbers are converted to it for the
        // label, while the bar itself uses raw byte counts.
        String unit = FileUtil.getFileUnit(max);
        double newMax = FileUtil.calcFileSizeByUnit(max,unit);
        double newPs = FileUtil.calcFileSizeByUnit(ps,unit);

        if(msg != null) {
            mProgressDlg.setMessage(msg);
        }

        // When either converted value is not positive, the label shows zero progress and the bar
        // is left unchanged.
        if(newMax > 0 && newPs > 0) {
            mProgressDlg.setMax(max);
            mProgressDlg.setProgress(ps);
            mProgressDlg.setProgressNumberFormat(newPs + unit + "/" + newMax + unit);
        }else
            mProgressDlg.setProgressNumberFormat("0"+unit+"/"+newMax+unit);

    }
}
