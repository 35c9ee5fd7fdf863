/*
 * Packs the app's log and crash files into a ZIP, uploads it, then reports the upload to the log
 * endpoint. The constructor starts a worker that builds the ZIP; its handleMessage then starts a
 * FileUpLoadHelper, whose callback stores the returned file id and sets mUpFlag. The class's own
 * run, executed when this object is the callback of an AsyOkHttpThread, waits for mUpFlag and
 * posts fileId, remark and type. On success, its handleMessage clears crash files and expired
 * logs. mHasError, set while zipping when crash files exist, selects the error file type and the
 * "1" type code.
 */
package cn.belsavan.mobileoffice_cn.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entitywoa.WOAFileType;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileUpLoadHelper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Response;

/**
 * 程序日志上传（ZIP包上传至WOA服务，然后通知日志上传接口）
 */

public class ReportLog implements AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>{

    private String mRootPath;
    private String mLogPath;
    private String mCshPath;
    private boolean mHasError = false;
    private String mLogName;
    private String mFile_id;
    private Context mContext;
    private String mLogStr;
    /**
     * Volatile because the upload callback sets it while run's polling loop reads it.
     */
    private volatile boolean mUpFlag = false;
    private boolean mUpErrorOnly = false;

    /**
     * context must be an Activity, because the upload helper receives it cast to one. With
     * upErrorOnly, a ZIP that holds no crash files is deleted instead of uploaded.
     */
    public ReportLog(Context context, String logStr, boolean upErrorOnly){
        this.mContext = context;
        this.mLogStr = logStr;
        this.mUpErrorOnly = upErrorOnly;
        new AsyOkHttpThread(context, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thisThread, OkHttpUtils okHttpUtils, Handler threadHandler) throws Exception {
                try {
                    mRootPath = FileUtil.getDiskFileDir(context);
                    mLogPath = mRootPath + "/log/";
                    mCshPath = mRootPath + "/crash/";
                    mLogName = makeReportFile();
                    // 253 means the ZIP is ready and 252 that building it failed; both reach
                    // handleMessage, which decides by whether the file exists.
                    threadHandler.sendEmptyMessage(253);
                }catch (IOException e){
                    e.printStackTrace();
                    threadHandler.sendEmptyMessage(252);
                }
            }
            @Override
            public boolean handleMessage(Message msg) {
                // With a null name the empty path does not exist, so the code falls through to the
                // failure log below.
                File logfile = new File(mLogName == null ? "" : mLogName); // null when zipping failed
                // 指定仅上传错误日志时，只有存在错误日志才上报
                if(upErrorOnly && !mHasError){
                    // 没有错误日志，这次上传不做
                    boolean delss = logfile.delete();
                    if(!delss) {
                        Log.e("ReportLog", "delete error");
                    }
                    return true;
                }
                if(logfile.exists()){
                    // The upload's file type follows mHasError, so a bundle with crash files is
                    // uploaded as an error log.
                    FileUpLoadHelper fileUpLoadHelper = new FileUpLoadHelper((Activity) context, FileUpLoadHelper.UpType.WOA,
                            FileUpLoadHelper.makeWOAByTypeParams(
                                logfile.getName(),
                                FileUtil.md5(logfile),
                                (mHasError?WOAFileType.app_log_error:WOAFileType.app_log_info)), logfile){
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Set on any upload message (no progress is posted), after
                                // mFile_id; run() then reports only when mFile_id was set.
                                boolean ret = super.handleMessage(msg);
                                // A 253 with a non-null obj carries the uploaded file id; only
                                // then is the local ZIP deleted, so a failed upload leaves it on
                                // disk.
                                if(msg.what == 253){
                                    if(msg.obj != null){
                                        mFile_id = (String)msg.obj;
                                        boolean dels = logfile.delete();
                                        if(!dels) {
                                            Log.e("ReportLog", "delete error");
                                        }
                                    }
                                } else if(msg.what == 251 || msg.what == 254){
                                    Log.e("ReportLog", "上传日志失败");
                                }
                                // Set after mFile_id, so run sees the id once it sees the flag.
                                mUpFlag = true;
                                return ret;

                            }
                        };
                    // The upload runs without a progress display or hint.
                    fileUpLoadHelper.setShowProcess(false);
                    fileUpLoadHelper.startNoHint();
                }else{
                    Log.e("ReportLog", "压缩日志过程失败");
                }
                return true;
            }
        }).start();
    }

    @Override
    public void run(AsyOkHttpThread thisThread, OkHttpUtils okHttpUtils, Handler threadHandler) throws Exception {
        // 发出请求日志上传
        Map<String, String> map = new HashMap<>();
        int counter = 0;
        // Polls once per second. After the 101st sleep (about 100 seconds) it returns without
        // reporting.
        while(!mUpFlag){
            Thread.sleep(1000);
            if(++counter > 100){
                return;
            }
        }
        // No file id means the upload did not succeed, so nothing is reported.
        if(mFile_id == null){
            return;
        }
        // fileId	string	上传文件成功返回获取
        // remark	string	上传日志备注说明或文件内容说明必填
        // type	string	0信息日志1错误日志必填
        map.put("fileId", mFile_id);
        map.put("remark", (mLogStr == null?"默认日志":mLogStr));
        // "1" marks an error log when crash files were packed, "0" an info log.
        map.put("type", (mHasError?"1":"0"));
        Response response = okHttpUtils.postAESRequest(UrlAddress.OA_LOG_UPLOAD,map);
        if(!thisThread.dealResponse(response)) {
            // 将请求返回结果转为实体
            String responseBodyStr = Objects.requireNonNull(response.body()).string();
            String resultJson = thisThread.dealAESResult(responseBodyStr);
            ResultBase data = new Gson().fromJson(resultJson, ResultBase.class);
            Message msg = Message.obtain();
            // 取返回数据中的code值，code值为200时返回成功，其他返回失败
            if("200".equals(data.getCode())){
                msg.what = 253;
            }else{
                msg.what = 252;
                msg.obj = data.getMsg();
            }
            threadHandler.sendMessage(msg);
        }
    }



    @Override
    public boolean handleMessage(Message msg) {
        // Crash files and expired logs are cleared only after a successful report, so a failed
        // report keeps them for the next bundle.
        if(msg.what == 253){
            // 请求成功，清理崩溃日志和过期日志
            FileUtil.clearDirByPath(mCshPath);
            clearLog();

        }
        return false;
    }

    /**
     * 将崩溃日志和普通日志目录下的文件打包为ZIP
     */
    private String makeReportFile() throws IOException {
        // The ZIP is named by the current formatted date under the root directory; a second bundle
        // with the same formatted date overwrites the first.
        String zipName = mRootPath + "/" + DateTime.getFmtDate() + ".zip";
        File zipPath = new File(zipName);
        //输出流存放ZIP文件
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipPath));
        File cshPath = new File(mCshPath);
        // Crash files are packed only when the crash directory has at least one entry, and only
        // that sets mHasError; the log directory is packed either way.
        if(cshPath.exists() && cshPath.isDirectory() && Objects.requireNonNull(cshPath.listFiles()).length > 0){
            //文件打包
            zipDir(mCshPath,outZip);
            mHasError = true;
        }
        zipDir(mLogPath,outZip);
        //完成后关闭
        outZip.close();
        return zipName;
    }

    //压缩目录下的文件（不含子目录）
    private void zipDir(String inputFileName,ZipOutputStream outZip) throws IOException{
        // Only files directly inside the directory are packed; a path that is not a directory adds
        // nothing.
        File file = new File(inputFileName);
        if(file.isDirectory()){
            File[] listFiles = file.listFiles();
            for(File f : listFiles){
                if(f.isDirectory()){
                    continue;
                }else{
                    //从磁盘读入文件流
                    InputStream input = new FileInputStream(f);
                    //存入文件到压缩包
                    outZip.putNextEntry(new ZipEntry(f.getAbsolutePath()));
                    int temp = 0 ;
                    // Copies one byte at a time until read returns -1; each entry is named by the
                    // file's absolute path.
                    while((temp = input.read()) != -1){
                        outZip.write(temp);
                    }

                    input.close();
                }
            }
        }
    }

    private void clearLog(){
        DBUtils dbUtils = new DBUtils();
        // LOG_KEEPDAY is the number of days to keep logs; zero or less skips deletion entirely.
        int dDays = (int)dbUtils.selectGradle("LOG_KEEPDAY");
        if(dDays <= 0){
            return;
        }
        java.util.Calendar cal =  java.util.Calendar.getInstance();
        // Example: with 7 days, every file in the log directory last modified more than 7 days
        // before now is deleted.
        cal.add( java.util.Calendar .DATE, -dDays);
        long timeLine = cal.getTimeInMillis();
        File file = new File(mLogPath);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File value : files) {
            if (value.lastModified() < timeLine) {
                boolean dels = value.delete();
                if (!dels) {
                    Log.i("ReportLog", "delete error");
                }
            }
        }
    }


}
