/*
 * Uploads one file for a chat in pieces of up to 20 MB, then asks the server to merge them,
 * reporting progress and the result through a handler. start or startNoHint leads to upStart,
 * which waits for a storage-permission grant, shows the progress dialog and starts an
 * AsyOkHttpThread. That thread calls run, which opens the file and hands it to the recursive
 * loopUp. loopUp posts each piece with mUpParams, a map shared across every request: it stores the
 * server's guid from the first reply and raises the chunk number after each piece. handleMessage
 * then updates or closes the dialog from the messages the upload sends.
 */
package cn.belsavan.server_im.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressData;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressRequestBody;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.server_im.entity.result.UpFileChunkResult;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 聊天发送文件上传
 */
public class IMFileUpLoadHelper implements AsyOkHttpThread.ThreadCallBack <AsyOkHttpThread>{
    /**
     * Message code for dialog progress in bytes; CHAT_PROCESS carries the chat percentage and
     * falls to the default branch of handleMessage here.
     */
    public static final int UPDATE_PROCESS = 1000;
    public static final int CHAT_PROCESS = 1001;
    /**
     * Params sent with every piece and with the merge call; the caller's map is kept as given and
     * is changed by addParam and loopUp.
     */
    private final HashMap <String, String> mUpParams;
    private final File mFile;
    private final Activity mActivity;
    //进度条对话框
    private ProgressDialog mProgressDlg;
    //是否取消
    private boolean mIsCancel = false;
    /**
     * When false, the dialog is neither shown nor dismissed and no byte-progress messages are
     * sent, but chat percentages still are.
     */
    private boolean mIsShow = true;
    // 20M分片上传
    private static final long CHUNK_SIZE = 20 * 1024 * 1024L;
    //当前上传的文件大小
    private long mCurSize = 0L;
    //分块号
    private int mChunkNum = 1;
    //上一次聊天框的大小
    private long mLastChatSize = 0L;

    public IMFileUpLoadHelper(Activity activity, HashMap <String, String> upParams, File File) {
        this.mActivity = activity;
        this.mUpParams = upParams;
        this.mFile = File;
        mCurSize = 0L;
        mLastChatSize = 0L;
    }

    /**
     * An empty or null key is ignored; returns this for chaining.
     */
    public IMFileUpLoadHelper addParam(String key, String id) {
        if (!TextUtils.isEmpty(key)) {
            mUpParams.put(key, id);
        }
        return this;
    }

    /**
     * Starting params for an upload: chunk begins at 1 to match mChunkNum, and allChunk stays 0.
     */
    public static HashMap <String, String> makeChatParams(String name, String filetype, String msgType) {
        HashMap <String, String> map = new HashMap <>();
        map.put("fileName", name); //文件名称
        map.put("fileType", filetype); //文件类型
        map.put("messageType", msgType); //消息类型
        map.put("chunk", "1"); //当前分块号
        map.put("allChunk", "0"); //一共分多少块
        map.put("folder", "files"); //存储位置
        return map;
    }

    //设置是否显示进度条
    public IMFileUpLoadHelper setShowProcess(boolean visible) {
        this.mIsShow = visible;
        return this;
    }

    public void start() {
        // On a non-Wi-Fi connection the user must confirm first; choosing cancel closes the dialog
        // and no upload starts.
        if (!AppUtil.getWifiState(mActivity)) {
            new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.is_notwifi_up))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upStart();
                        }
                    }).setNegativeButton(R.string.cancel, null).setCancelable(false).create().show();
        } else {
            upStart();
        }
    }

    //不提示Wifi直接上传
    public void startNoHint() {
        upStart();
    }

    private void upStart() {
        // The thread is built at once but only started after storage permission is granted; on
        // refusal the app details screen opens instead.
        AsyOkHttpThread at = new AsyOkHttpThread(mActivity, this);
        PermissionUtils.requestPermissions("android.permission-group.STORAGE").permissionCallback(new PermissionListener() {

            @Override
            public void onSuccess() {
                showProDlg(mActivity.getString(R.string.file_load_info));
                at.start();
            }

            @Override
            public void onFailed(List <String> failureList) {
                PermissionUtils.gotoAppDetail(mActivity, "存储权限");
            }
        }).preparePermissions();
    }

    @Override
    public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
        //进入循环上传分块
        mCurSize = 0L;
        mLastChatSize = 0L;
        utils.setTimeOut(5 * 60); //设置上传超时时间
        Log.i("FileUpLoadHelper", "start up file! upTmpFile:" + mFile.getAbsoluteFile() + " filename:" + mFile.getName() + " params:" + mUpParams);
        RandomAccessFile raFile = new RandomAccessFile(mFile, "r");
        // loopUp returns true only after every piece was accepted; the merge then posts an empty
        // body with the same params, e.g. for a 50 MB file the pieces go out as chunk 1, 2, 3 and
        // the merge carries chunk 4 and the guid.
        if (loopUp(thread, utils, handler, raFile, 0)) {
            //合并文件
            Response response = utils.postIMMultPart(IMUrlAddress.IM_UPLOAD_MERGE, new byte[0], mFile.getName(), mUpParams, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                }
            });
            //如果出现异常，提示异常
            if (thread.dealResponse(response)) {
                return;
            }
            //处理返回的结果
            String resultJson = Objects.requireNonNull(response.body()).string();
            UpFileChunkResult fileResult = new Gson().fromJson(resultJson, UpFileChunkResult.class);
            // Success sends 253 with the merged file data; any other code sends 252 with the
            // server message, and both codes close the dialog in handleMessage.
            if (fileResult.getCode().equals("200")) {
                //上传成功
                Message msg = Message.obtain();
                msg.what = 253;
                msg.obj = fileResult.getData();
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 252;
                msg.obj = fileResult.getMsg();
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 252;
            msg.obj = "分片上传失败";
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the piece starting at offset, then recurses for the rest; e.g. for 50 MB the offsets
     * are 0, 20 MB and 40 MB (last piece 10 MB), and at 60 MB the length check returns true.
     */
    private boolean loopUp(final AsyOkHttpThread thread, OkHttpUtils utils, final Handler handler, RandomAccessFile raFile, long offset) throws IOException {
        //偏移到合适位置，只读取剩下的
        long length = raFile.length();
        if (offset >= length) {
            raFile.close();//关闭文件随机读取
            return true;
        }
        //剩余的分块的大小
        long chunk = length - offset;
        //当前要剩余分片的大小
        try {
            // The last piece holds only the remaining bytes; the value fits an int because it is
            // at most 20 MB.
            long chunkSize = Math.min(CHUNK_SIZE, chunk);
            byte[] chunkBuf = new byte[(int) chunkSize];
            //把分块的数据写进内存
            raFile.seek(offset);
            raFile.read(chunkBuf, 0, chunkBuf.length);
            //上传文件 progressListener上传进度
            Response response = utils.postIMMultPart(IMUrlAddress.IM_UPLOAD, chunkBuf, mFile.getName(), mUpParams,
                    (bytesWritten, contentLength, done) -> {
                        //进度
                        if (mIsShow) {
                            // Byte progress is the size of finished pieces plus bytes written of
                            // this one, measured against the whole file length.
                            msgUpdateProDlg(handler, mActivity.getString(R.string.file_upload_data), mFile.length(), mCurSize + bytesWritten);
                        }
                        //直接模拟进入聊天数据，用来显示上传进度
                        long curSize = mCurSize + bytesWritten;
                        // Percent of the whole file; e.g. 25 MB done of 50 MB gives 50.
                        int process = (int) (curSize * 100 / mFile.length());
                        // Chat updates are throttled: one goes out only when the percent is more
                        // than 2 above the last one sent, or at 100; e.g. after 3, a 5 is skipped
                        // and a 6 is sent.
                        if (process - mLastChatSize > 2 || process == 100) {
                            mLastChatSize = process;
                            msgUpdateChatDlg(handler, mActivity.getString(R.string.file_upload_data), 100, process);
                        }
                        //当前块上传完毕,赋予最新的进度值
                        if (done) {
                            // mCurSize grows by the piece size only once its body is fully
                            // written, so the next piece's progress builds on it.
                            mCurSize += chunkSize;
                        }
                    });
            //如果出现异常，提示异常
            if (thread.dealResponse(response)) {
                return false;
            }
            //处理返回的结果
            String resultJson = Objects.requireNonNull(response.body()).string();
            UpFileChunkResult fileResult = new Gson().fromJson(resultJson, UpFileChunkResult.class);
            if (fileResult.getCode().equals("200")) {
                // The id from the first accepted piece becomes the guid for all later pieces and
                // the merge; a guid already present in the params is kept.
                if (!mUpParams.containsKey("guid")) {
                    mUpParams.put("guid", fileResult.getData().getId());
                }
                // Pre-increment, so the next piece goes out as chunk 2, 3 and so on; offset +
                // CHUNK_SIZE is the next read position because only the final piece is shorter.
                mUpParams.put("chunk", String.valueOf(++mChunkNum));
                return loopUp(thread, utils, handler, raFile, offset + CHUNK_SIZE);
            } else {
                Message msg = Message.obtain();
                msg.what = 252;
                msg.obj = fileResult.getMsg();
                handler.sendMessage(msg);
            }
            return false;
        } catch (Exception e) {
            // Any failure in a piece, including an IOException, leaves run as an unchecked
            // exception.
            throw new RuntimeException(e);
        } finally {
            // Each recursion level closes the file on exit, so outer levels close it again after
            // inner ones; RandomAccessFile.close on a closed file has no effect.
            raFile.close();//关闭文件随机读取
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_PROCESS: //更新进度条
                getUpdateProDlg(msg);
                break;
            //上传完成、错误或取消时关闭进度框
            case 249:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
                closeProDlg();
                break;
            default:
                break;
        }
        // Hands back the flag set by the dialog's cancel button.
        return mIsCancel;
    }
    //显示上传进度
    private void showProDlg(String info) {
        //初始化进度条对话框
        mProgressDlg = new ProgressDialog(mActivity);
        mProgressDlg.setMessage(info);
        // The dialog cannot be closed with back; its cancel button sets mIsCancel, which
        // handleMessage returns.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //设置取消
                        mIsCancel = true;
                    }
                });
        if (mIsShow) {
            mProgressDlg.show();
        }
    }

    //关闭进度对话框
    private void closeProDlg() {
        // Tied to mIsShow just as showProDlg is, so a dialog that was never shown is not
        // dismissed.
        if (mIsShow && mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    private void msgUpdateProDlg(Handler handler, String info, long max, long curSize) {
        Message msg = Message.obtain();
        msg.what = UPDATE_PROCESS;
        ProgressData progressVo = new ProgressData();
        progressVo.setMax(max);
        progressVo.setStep(curSize);
        progressVo.setTxt(info);
        msg.obj = progressVo;
        handler.sendMessage(msg);
    }

    private void msgUpdateChatDlg(Handler handler, String info, long max, long curSize) {
        Message msg = Message.obtain();
        msg.what = CHAT_PROCESS;
        ProgressData progressVo = new ProgressData();
        progressVo.setMax(max);
        progressVo.setStep(curSize);
        progressVo.setTxt(info);
        msg.obj = progressVo;
        handler.sendMessage(msg);
    }

    private void getUpdateProDlg(Message msg) {
        // Does nothing until showProDlg has created the dialog, or when the payload is not
        // ProgressData.
        if (mProgressDlg != null && msg.obj instanceof ProgressData) {
            ProgressData progressVo = (ProgressData) msg.obj;
            updateProDlg(progressVo.getTxt(), progressVo.getMax(), progressVo.getStep());
        }
    }

    /**
     * 更新进度条，
     *
     * @param info
     * @param max       文件总大小
     * @param increment 累加当前进度
     */
    private void updateProDlg(String info, long max, long increment) {
        // 得到显示单位
        String sizeUnit = FileUtil.getFileUnit(max);
        // Both sizes use the single unit chosen from max, so the text compares like with like.
        double maxSize = FileUtil.calcFileSizeByUnit(max, sizeUnit);
        double incrementSize = FileUtil.calcFileSizeByUnit(increment, sizeUnit);
        if (info != null) {
            mProgressDlg.setMessage(info);
        }
        // With nothing written yet or an empty total, only the text is set and the bar stays as it
        // is; a zero max also never reaches the division below.
        if (maxSize <= 0 || incrementSize <= 0) {
            mProgressDlg.setProgressNumberFormat("0" + sizeUnit + "/" + maxSize + sizeUnit);
            return;
        }
        // 设置百分数为最大值
        mProgressDlg.setMax(100);
        // The bar shows a percentage of bytes; e.g. 25 MB of 50 MB sets 50.
        mProgressDlg.setProgress((int) (increment * 100 / max));
        mProgressDlg.setProgressNumberFormat(incrementSize + sizeUnit + "/" + maxSize + sizeUnit);
    }
}
