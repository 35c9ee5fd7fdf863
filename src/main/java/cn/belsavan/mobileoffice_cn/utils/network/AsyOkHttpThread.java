/*
 * Runs a caller-supplied network job on a worker thread and reports its outcome back through
 * integer message codes handled on the constructing thread. run first checks connectivity, then
 * hands this thread, the OkHttpUtils object and the handler to ThreadCallBack.run, and maps
 * exceptions to codes. The handler lets the callback handle each message first, shows a default
 * toast otherwise, and closes the progress dialog every time. Other helpers check responses,
 * decrypt and hash-verify server payloads, and open or release a SharedLib connection with up to
 * three attempts.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.entity.EConnectFailed;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultAESBase;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;

import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Response;

public class AsyOkHttpThread extends Thread {
    /**
     * Message codes 247 to 255. This class itself sends only ConnectException, CallBackException,
     * ServerException, ExecuteException and GetDataException; the other codes are for the callback
     * to send.
     */
    public final static int CallBackException = 255;
    public final static int ExecuteException = 254;
    public final static int Successful = 253;
    public final static int Failed = 252;
    public final static int ServerException = 251; //获取服务器连接异常
    public final static int ConnectException = 250; //连接出现异常,网络不通
    public final static int GetDataException = 249; //获取服务器返回异常
    public final static int Resume = 248;
    public final static int NoMore = 247;
    private static final String TAG = "AsyOkHttpThread";
    private Context mContext;
    private OkHttpUtils mOkHttpUtils;
    protected ThreadCallBack mThreadCallBack;
    protected DialogUtils mDialogUtils;
    /**
     * Current connection from connectServer, released by freeConnect before a new one is made.
     */
    SharedLib mSharedLib = null;

    public AsyOkHttpThread(Context context, ThreadCallBack<AsyOkHttpThread> threadCallBack) {
        this.mContext = context;
        this.mThreadCallBack = threadCallBack;
        mOkHttpUtils = OkHttpUtils.getmInstance();
        // The dialog is created here but only shown by setHintMsg.
        mDialogUtils = new DialogUtils(this.mContext);
        mDialogUtils.setHint("提交数据...");
    }

    public AsyOkHttpThread setTime(int timeOut) {
        mOkHttpUtils.setTimeOut(timeOut);
        return this;
    }

    /**
     * No Looper is passed, so the handler binds to the Looper of the thread that constructs this
     * object. That thread must have a Looper, and all toasts and dialog calls run there, while run
     * posts to it from the worker thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            // 回调未处理该消息时，显示默认提示
            boolean isA = true;
            if (mThreadCallBack != null) {
                // A true return from the callback means it handled the message, which suppresses
                // the default toast below.
                isA = !mThreadCallBack.handleMessage(msg);
            }
            if (isA) {
                switch (msg.what) {
                    case CallBackException:  //没有接口执行回调业务处理
                    case ExecuteException: //执行接口程序内部出错
                        Toast.makeText(mContext, "执行操作出现异常，请联系管理员！", Toast.LENGTH_LONG).show();
                        break;
                    case Failed: //接口返回异常
                        // For Failed, a String in msg.obj becomes the toast text. Any other object
                        // falls back to the generic text.
                        if (msg.obj instanceof String) {
                            String errorMsg = (String) msg.obj;
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "接口返回失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ServerException: //服务器连接异常
                        Toast.makeText(mContext, "服务器的连接出现异常！", Toast.LENGTH_LONG).show();
                        break;
                    case ConnectException: //连接出现异常
                        Toast.makeText(mContext, "网络连接异常,请检查网络！", Toast.LENGTH_LONG).show();
                        break;
                    case GetDataException: //获取服务器返回异常
                        Toast.makeText(mContext, "获取服务器返回失败", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
            // Runs for every message, including ones the callback handled, so the first message of
            // any code ends the progress display.
            if (mDialogUtils != null) {
                mDialogUtils.closeDialog();
            }
            // Returning true stops Handler from passing the message on to its own handleMessage.
            return true;
        }
    });

    /**
     * Also shows the dialog, so call it before start() for the dialog to appear during the
     * request.
     */
    public AsyOkHttpThread setHintMsg(String hintMsg) {
        if (mDialogUtils != null) {
            mDialogUtils.setHint(hintMsg);
            mDialogUtils.showDialog();
        }
        return this;
    }

    public void run() {
        super.run();
        try {
            // With no network, the callback never runs and only the default connection toast
            // appears.
            if (!NetworkStateUtils.isNetworkConnected(mContext)) {
                Log.i(TAG, "ConnectException,Network is not Available");
                mHandler.sendEmptyMessage(ConnectException);
            } else if (mThreadCallBack != null) {
                // The callback runs on this worker thread, so it must report results through the
                // handler rather than touch views directly.
                mThreadCallBack.run(AsyOkHttpThread.this, mOkHttpUtils, mHandler);
            } else {
                Log.e(TAG, "CallBackException is null");
                mHandler.sendEmptyMessage(CallBackException);
            }
        } catch (SocketTimeoutException | ConnectException e) {
            Log.e(TAG, "ServerException:" + e);
            mHandler.sendEmptyMessage(ServerException);
        } catch (Exception e) {
            Log.e(TAG, "ExecuteException:" + e);
            mHandler.sendEmptyMessage(ExecuteException);
        }
    }

    /***
     * 检查响应是否有效，无效时返回 true
     * @param response
     */
    public boolean dealResponse(Response response) {
        // Returns true for a null or non-2xx response and sends GetDataException, so the default
        // toast shows and the caller should stop. Example: an HTTP 500 response gives isSuccessful
        // false, and the method returns true.
        boolean isError = false;
        if (response == null || !response.isSuccessful()) {
            isError = true;
            Log.e(TAG, "GetDataException! Response:" + response);
            mHandler.sendEmptyMessage(GetDataException);
        }
        return isError;
    }

    public String dealRSAResult(String s) throws Exception {
        // RSA-decrypts the whole body with the bound private key.
        return CryptoUtils.decryptByPriKey(s, CryptoUtils.getBindPriKey());
    }

    public String dealAESResult(String s) throws Exception {
        // The body is JSON holding encrypted data and a signed hash. The data is AES-decrypted
        // with the server AES key, and the plaintext is hashed with hashKeyForDisk. The hash field
        // is RSA-decrypted with the server public key, and the two results must be equal.
        Gson gson = new Gson();
        ResultAESBase baseResult = gson.fromJson(s, ResultAESBase.class);
        String decryptResult = CryptoUtils.aesDecrypt(baseResult.getData(), NetWorkStatic.getKeyServerAes());
        String hashStr = CryptoUtils.hashKeyForDisk(decryptResult);
        String tmpHashStr = CryptoUtils.decryptByPubKey(baseResult.getHash(), NetWorkStatic.getKeyServerPub());
        if (!tmpHashStr.equals(hashStr)) {
            // A mismatch throws a bare Exception. Inside ThreadCallBack.run, it reaches the
            // handler as ExecuteException.
            throw new Exception();
        }
        return decryptResult;
    }

    public String dealRSAResult_PT(String s) throws Exception {
        return CryptoUtils.decryptByPriKey(s, CryptoUtils.getBindPriKey());

    }

    public String dealAESResult_PT(String s) throws Exception {
        // Same check as dealAESResult, but using the _PT server keys.
        Gson gson = new Gson();
        ResultAESBase baseResult = gson.fromJson(s, ResultAESBase.class);
        String decryptResult = CryptoUtils.aesDecrypt(baseResult.getData(), NetWorkStatic.getKeyServerAes_PT());
        String hashStr = CryptoUtils.hashKeyForDisk(decryptResult);
        String tmpHashStr = CryptoUtils.decryptByPubKey(baseResult.getHash(), NetWorkStatic.getKeyServerPub_PT());
        if (!tmpHashStr.equals(hashStr)) {
            throw new Exception();
        }
        return decryptResult;
    }

    /**
     * T lets a subclass receive itself typed. run gets the handler for posting result codes, and
     * handleMessage returns true to suppress the default toasts.
     */
    public interface ThreadCallBack<T extends AsyOkHttpThread> {
        void run(T currentThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception;

        boolean handleMessage(Message msg);
    }

    /* 连接后台服务，最多尝试3次 */
    public SharedLib connectServer() {
        // The previous connection is released first. Each loop pass tries the constructor once;
        // passes with icount 0, 1 and 2 make three attempts 500 ms apart. On the fourth pass, 3 >=
        // 3 throws EConnectFailed. An interrupted sleep is only printed, and the retry continues.
        SharedLib sharedLib = null;
        int icount = 0;
        freeConnect();
        while (true) {
            if (icount++ >= 3) {
                throw new EConnectFailed(null);//连接3次还失败抛出异常退出
            }
            try {
                sharedLib = new SharedLib();
                // Stored so the next connectServer or freeConnect call releases it.
                mSharedLib = sharedLib;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("AsyncProcess", "connectServer retry=" + icount);
                try {
                    Thread.sleep(500, 0); //连接失败后，休息0.5秒
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sharedLib;
    }

    public SharedLib connectServer(int SOINDEX) {
        // Same three-attempt loop as connectServer(), passing SOINDEX to the SharedLib
        // constructor.
        SharedLib sharedLib = null;
        int icount = 0;
        freeConnect();
        while (true) {
            if (icount++ >= 3) {
                throw new EConnectFailed(null);
            }
            try {
                sharedLib = new SharedLib(SOINDEX);
                mSharedLib = sharedLib;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("AsyncProcess", "connectServer retry=" + icount);
                try {
                    Thread.sleep(500, 0);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sharedLib;
    }

    /**
     * 释放和后台连接对象
     */
    void freeConnect() {
        // The field is nulled after release, so a repeated call does nothing.
        if (mSharedLib != null) {
            mSharedLib.release();
            mSharedLib = null;
        }
    }

}
