/*
 * Downloads a file over OkHttp to a local path on a background thread while driving a progress
 * dialog, then reports success or failure to a Handler. Callers configure the request by chaining
 * url, path, addParam, setLoadType, setRedirect and setOpenFile before the thread runs. The inner
 * FileThreadCallBack reads that shared state in run, optionally repeats the request once, and
 * streams the body to disk through loadFile. Message handling opens the saved file when asked and
 * then passes every message to the subclass's fileHandleMessage.
 */
package cn.belsavan.capital.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.ProcessDialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class CapitalFileAsyOkHttpThread extends AsyOkHttpThread {
    private String mUrl = "";
    /**
     * 文件保存地址
     */
    private String mPath = "";
    /**
     * When true, run sends a second request to the first response's request URL and saves that
     * response instead.
     */
    private boolean isRedirect = false;
    /**
     * Selects postCapitalRequest when true, which is the default, or getCapitalRequest when false,
     * for the first request and any repeat.
     */
    private boolean isPost = true;
    private HashMap<String, String> mParam;
    private boolean mIsOpenFile = false;

    public CapitalFileAsyOkHttpThread(Context context) {
        super(context, null);
        this.mThreadCallBack = new FileThreadCallBack();
        mParam = new HashMap<>();
        mDialogUtils = new ProcessDialogUtils(context);
    }

    /**
     * 设置请求地址
     */
    public CapitalFileAsyOkHttpThread url(String url) {
        // Null or empty becomes an empty string, so mUrl is never null.
        mUrl = TextUtils.isEmpty(url) ? "" : url;
        return this;
    }

    public CapitalFileAsyOkHttpThread path(String path) {
        mPath = TextUtils.isEmpty(path) ? "" : path;
        return this;
    }

    public CapitalFileAsyOkHttpThread addParam(String key, String val) {
        // Entries with a null or empty key are skipped, and a repeated key overwrites the earlier
        // value.
        if (!TextUtils.isEmpty(key)) {
            mParam.put(key, val);
        }
        return this;
    }

    public CapitalFileAsyOkHttpThread addParam(HashMap<String, String> param) {
        if (param != null) {
            mParam.putAll(param);
        }
        return this;
    }

    @Override
    public AsyOkHttpThread setHintMsg(String hint) {
        // Unlike the other setters, this also shows the dialog immediately.
        if (mDialogUtils != null) {
            mDialogUtils.setHint(hint);
            mDialogUtils.showDialog();
        }
        return this;
    }

    public CapitalFileAsyOkHttpThread setRedirect(boolean redirect) {
        isRedirect = redirect;
        return this;
    }

    public CapitalFileAsyOkHttpThread setLoadType(boolean isPost) {
        this.isPost = isPost;
        return this;
    }

    public CapitalFileAsyOkHttpThread setOpenFile(boolean isOpen) {
        this.mIsOpenFile = isOpen;
                return this;
    }

    public class FileThreadCallBack implements AsyOkHttpThread.ThreadCallBack<CapitalFileAsyOkHttpThread> {

        @Override
        public void run(CapitalFileAsyOkHttpThread thread, OkHttpUtils okHttp,
                        Handler handler) throws IOException {
            okHttp.setTimeOut(300);//下载超时时间较长
            Response response;
            if (isPost) {
                response = okHttp.postCapitalRequest(mUrl, mParam);
            } else {
                response = okHttp.getCapitalRequest(mUrl, mParam);
            }
            if (thread.dealResponse(response)) return;
            if (isRedirect) {
                // The first response is closed before it is replaced, but its request URL can
                // still be read after closing.
                response.close();
                if (isPost) {
                    response = okHttp.postCapitalRequest(String.valueOf(response.request().url()), mParam);
                } else {
                    response = okHttp.getCapitalRequest(String.valueOf(response.request().url()), mParam);
                }
                if (thread.dealResponse(response)) return;
            }
            // A file counts as saved only if loadFile succeeds and the file is non-empty.
            // Otherwise whatever was written is deleted, so a failed download leaves no file at
            // mPath.
            File loadFile = new File(mPath);
            // 253: download succeeded, 252: download failed
            if (thread.loadFile(response, loadFile) && loadFile.length() > 0) {
                handler.sendEmptyMessage(253);
            } else {
                loadFile.delete();
                handler.sendEmptyMessage(252);
            }

        }

        @Override
        public boolean handleMessage(Message msg) {
            // Opening happens before fileHandleMessage runs, and only for the success code when
            // setOpenFile(true) was called.
            if (msg.what == 253 && mIsOpenFile) {
                FileUtil.openFile(mPath, MoaApplication.getInstance().getApplicationContext());
            }
            return fileHandleMessage(msg);
        }
    }

    public boolean loadFile(Response response, File file) {
        boolean success = false;
        try {
            ResponseBody responseBody = response.body();
            // OkHttp reports -1 when the length is unknown, and that value is passed on as the
            // dialog's maximum.
            long length = responseBody.contentLength();
            // Waits one second before reading. An interruption here lands in the outer catch, and
            // the method returns false.
            Thread.sleep(1000);
            if (mDialogUtils != null && mDialogUtils instanceof ProcessDialogUtils) {
                ((ProcessDialogUtils) mDialogUtils).setMaxProgress(length);
            }
            if (file != null) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                byte[] by = new byte[2048];
                int len;
                long lenA = 0;
                try {
                    inputStream = responseBody.byteStream();
                    outputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(by)) != -1) {
                        // Progress is the running byte total, so after two full 2048-byte reads it
                        // is 4096.
                        lenA += len;
                        outputStream.write(by, 0, len);
                        if (mDialogUtils != null && mDialogUtils instanceof ProcessDialogUtils) {
                            ((ProcessDialogUtils) mDialogUtils).setProgress(lenA);
                        }
                    }
                    outputStream.flush();
                    // Set only after every chunk is written and flushed, so an IOException while
                    // copying leaves it false.
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally
                { try {
                    // Both streams are closed whether or not the copy failed. Errors while closing
                    // are printed and do not change success.
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                        }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Receives every message after any file opening, and its return value becomes handleMessage's
     * result.
     */
    public abstract boolean fileHandleMessage(Message msg);
}
