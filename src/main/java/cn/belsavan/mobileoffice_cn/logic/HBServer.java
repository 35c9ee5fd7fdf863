/*
 * Runs a periodic heartbeat loop on a Handler that a bound client supplies through setHandler
 * before calling startHb. The Runnable built in onCreate checks AES, login and receive state. It
 * then starts an HTTP heartbeat worker (getData), optionally a file-transfer heartbeat worker
 * (getFtpData), may reset the websocket client, and reposts itself after mHbInterval milliseconds.
 * Workers report only through Message codes (MSGWHAT_* and FTP_MSGWHAT_*) sent to that Handler, so
 * its owner decides how to react to success, new messages or rejection. The FTP fields keep the
 * server endpoint, session and highest frame id across cycles.
 */
package cn.belsavan.mobileoffice_cn.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultHeartBeat;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;
import cn.belsavan.pushutils.BgServer;
import cn.belsavan.server_im.entity.IM_Static;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

/**
 * 说明:应用常驻服务，负责定时检查AES登录状态和处理收到的PUSH消息
 */
public class HBServer extends Service {

    /**
     * 服务的动作
     */
    public static final int MSGWHAT_THREADRUN = 0;
    /**
     * 服务的动作
     */
    public static final int MSGWHAT_THREADOVER = 1;

    /**
     * Sent when the heartbeat reply has code "200" and a flag other than "1" or "-1".
     */
    public static final int MSGWHAT_HBOK = 3;

    public static final int MSGWHAT_HBTIMEOUT = 4;

    public static final int MSGWHAT_HBREJECT = 5;

    /**
     * Carries the heartbeat reply's data object in msg.obj.
     */
    public static final int MSGWHAT_MESSAGE = 6;

    /**
     * FTP线程常量
     */
    public static final int FTP_MSGWHAT_THREADRUN = 10;
    /**
     * The FTP codes mirror the HTTP ones offset by 10, so one Handler can tell the two heartbeats
     * apart.
     */
    public static final int FTP_MSGWHAT_THREADOVER = 11;
    public static final int FTP_MSGWHAT_HBOK = 13;
    public static final int FTP_MSGWHAT_HBTIMEOUT = 14;
    public static final int FTP_MSGWHAT_HBREJECT = 15;
    public static final int FTP_MSGWHAT_MESSAGE = 16;

    /**
     * Keys used in package key/value pairs; received keys are lower-cased before lookup, so these
     * must stay lower case to match.
     */
    public static final String FTP_MSG_KEY_SESSION = "session";
    public static final String FTP_MSG_KEY_FRAME = "msgframeid";

    /**
     * Package type numbers, passed as the type to BgServer.sendPackage and read back from the
     * first element of a received package.
     */
    static final int FTP_PKG_TYPE_MSG = 2;
    static final int FTP_PKG_TYPE_HB = 3;

    static final int FTP_PKG_TYPE_DONE = 4;

    static final int FTP_PKG_TYPE_REJECT = 5;

    /**
     * Set when a cycle starts; cleared by cancelHb(true) or by an exception in the Runnable, which
     * ends the loop.
     */
    private boolean isRuning = false;
    private Handler mHandler;
    private Runnable runnable;

    String mFtpServerIp;
    int mFtpServerPort;
    String mFtpSession = null;
    /**
     * Highest frame id seen so far; a message frame is delivered only when its id equals this
     * value, after which the value is incremented.
     */
    long mFtpFrameId = 0L;
    /**
     * Makes the session heartbeat package go out once per startHb; getFtpData sets it and only
     * startHb clears it.
     */
    boolean mFtpHasSend = false;
    /**
     * Counts reconnect attempts after reject packages; capped at 3.
     */
    int mFtpTry = 0;


    LocalBinder mBinder= new LocalBinder();
    /**
     * Delay between heartbeats in milliseconds; 60000 is one minute until startHb reloads
     * "hb_interval".
     */
    int mHbInterval = 60000;


    /**
     * Each bind resets mFtpTry, giving the new client three fresh reject retries, and returns the
     * in-process binder.
     */
    @Override
    public IBinder onBind(Intent intent){
        // LocalBinder
        mFtpTry = 0;
        return mBinder;
    }


    /**
     * Same-process binder that hands clients the service instance itself, so they can call
     * setHandler and startHb directly.
     */
    public class LocalBinder extends Binder {
        public HBServer getService(){
            return HBServer.this;
        }
    }

    /**
     * True only after onCreate built the Runnable, a Handler was set, and a cycle started without
     * being stopped.
     */
    public boolean isHeartbeating(){
        return (null != runnable && null != mHandler && isRuning);
    }

    public int getmHbInterval() {
        return mHbInterval;
    }

    /**
     * Must be called before startHb or hbOnce, which both return without scheduling while this is
     * null. The Runnable runs on this Handler's thread, and all worker messages are sent to it.
     */
    public void setHandler(Handler mHandler){
        this.mHandler = mHandler;
    }

    /**
     * Removes any queued run so at most one cycle stays pending. touch also marks the loop stopped
     * for isHeartbeating; callers restarting the loop pass false to keep the running flag.
     */
    public void cancelHb(boolean touch){
        if(mHandler != null && runnable != null)
            mHandler.removeCallbacks(runnable);
        if(touch)
            isRuning = false;
    }

    /**
     * The FTP server address, port and session are reloaded and the one-time session package is
     * rearmed before the Handler check, so they are refreshed even when no Handler is set yet. It
     * then reads "hb_interval" and runs a cycle at once in place of any queued one. getFtpData's
     * worker also calls this on reject packages.
     */
    public synchronized void startHb() {
        if(FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)){
            DBUtils dbUtils = new DBUtils();
            mFtpServerIp = (String) dbUtils.selectGradle("hb_ip_ftp");
            mFtpServerPort = (int) dbUtils.selectGradle("hb_port_ftp");
            mFtpSession = SharedLib.getSession();
            mFtpHasSend = false;
        }
        if(mHandler == null || runnable == null){
            return;
        }
        // The stored interval replaces any value set earlier by changeHbInterval.
        mHbInterval = (int) new DBUtils().selectGradle("hb_interval");
        cancelHb(false);
        mHandler.post(runnable);
    }

    /**
     * Unlike startHb, this keeps the interval and FTP endpoint and does not rearm mFtpHasSend. It
     * only refreshes the session and runs one cycle now; the Runnable then resumes its normal
     * delay.
     */
    public void hbOnce(){
        if(FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)){
            mFtpSession = SharedLib.getSession();
        }
        if(mHandler == null || runnable == null){
            return;
        }
        cancelHb(false);
        mHandler.post(runnable);
    }

    /**
     * Takes effect at the next postDelayed and lasts until startHb reloads "hb_interval".
     */
    public void changeHbInterval(int interval){
        this.mHbInterval = interval;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate so it exists before any client binds.
        runnable = new Runnable(){
            @Override
            public void run() {
                try {
                    isRuning = true;
                    // When any of these checks fails, no request is made, but the loop still
                    // reschedules below.
                    if (NetWorkStatic.checkAES() && NetWorkStatic.checkLogin() && MoaApplication.getInstance().isRecvMessage()) {
                        getData();
                        if(FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)
                            && mFtpServerIp != null && mFtpServerPort > 0 && mFtpSession != null
                            && MoaApplication.getInstance().isRecvMessage()){
                            getFtpData();
                        }
                        // The websocket client is reset only when ServerIM is enabled, the socket
                        // is not alive, and a login had succeeded.
                        if(FlagHelper.hasImServer(FlagHelper.IMType.ServerIM)
                                && !IM_Static.isIsWsLife()
                                && IM_Static.isLoginSuccess()){
                            MoaApplication.resetWsClient();
                        }
                    }
                    // Clearing any queued run before reposting keeps a single pending cycle, even
                    // if startHb or hbOnce posted one in the meantime.
                    cancelHb(false);
                    mHandler.postDelayed(runnable,mHbInterval);
                }catch (Exception e){
                    // An exception ends the loop without rescheduling; only startHb or hbOnce
                    // start it again.
                    isRuning = false;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 任务处理
     */
    private void getData(){
        // Each call starts a new worker. The Handler first receives THREADRUN, then at most one
        // result (HBOK, MESSAGE, HBREJECT or HBTIMEOUT), and THREADOVER last.
        AsyOkHttpThread asyOkHttpThread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thisThread, OkHttpUtils okHttpUtils, Handler threadHandler) throws Exception {
                Message msg = Message.obtain();
                try {
                    msg.what = MSGWHAT_THREADRUN;
                    mHandler.sendMessage(msg);
                    // A fresh Message is needed because the first one was already handed to the
                    // Handler.
                    msg = Message.obtain();

                    // 发出心跳请求
                    Map<String, String> map = new HashMap<>();
                    Response response = okHttpUtils.postAESRequest(UrlAddress.OA_HEART_BEAT, map);
                    // A true result from dealResponse is treated as a failed request and reported
                    // as HBTIMEOUT.
                    if (!thisThread.dealResponse(response)) {
                        String responseBodyStr = Objects.requireNonNull(response.body()).string();
                        // 将请求返回结果转为实体
                        String resultJson = thisThread.dealAESResult(responseBodyStr);
                        ResultHeartBeat data = new Gson().fromJson(resultJson, ResultHeartBeat.class);
                        // 取返回数据中的code值，code值为200时返回成功，其他返回失败
                        if (data.getCode().equals("200")) {
                            // Flag "1" turns the result into MESSAGE with the data object
                            // attached, and "-1" into HBREJECT; any other flag stays HBOK.
                            // Example: code "200" with flag "0" sends HBOK.
                            msg.what = MSGWHAT_HBOK;
                            if("1".equals(data.getData().getFlag())){
                                // 如果flag返回1，代表有消息
                                msg.what = MSGWHAT_MESSAGE;
                                msg.obj = data.getData();
                            }else if("-1".equals(data.getData().getFlag())){
                                // 如果flag返回-1，代表需要关闭僵尸会话
                                msg.what = MSGWHAT_HBREJECT;
                            }
                        } else {
                            msg.what = MSGWHAT_HBTIMEOUT;
                            // Non-200 replies pass the server's msg text in obj.
                            msg.obj = data.getMsg();
                        }
                        mHandler.sendMessage(msg);
                    }else{
                        msg.what = MSGWHAT_HBTIMEOUT;
                        mHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // Parse errors, a null body or a null code all land here and are reported as
                    // HBTIMEOUT.
                    msg.what = MSGWHAT_HBTIMEOUT;
                    mHandler.sendMessage(msg);
                }finally {
                    // Sent in finally, so THREADOVER follows both the success and the exception
                    // paths.
                    msg = Message.obtain();
                    msg.what = MSGWHAT_THREADOVER;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        asyOkHttpThread.start();
    }

    /**
     * Sends the session heartbeat package if startHb rearmed it, then calls recvPackage with 500
     * to fetch one package. What it receives is turned into FTP_MSGWHAT_* messages for the
     * Handler.
     */
    private void getFtpData(){
        AsyOkHttpThread asyOkHttpThread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thisThread, OkHttpUtils okHttpUtils, Handler threadHandler) throws Exception {
                mHandler.sendEmptyMessage(FTP_MSGWHAT_THREADRUN);
                if(!mFtpHasSend){
                    String[] hb = new String[2];
                    hb[0] = FTP_MSG_KEY_SESSION;
                    hb[1] = mFtpSession;
                    BgServer.sendPackage(mFtpServerIp, mFtpServerPort, FTP_PKG_TYPE_HB, hb);
                    mFtpHasSend = true;
                }

                try {
                    String[] recv = BgServer.recvPackage(500);
                    if (recv.length > 0) {
                        // A package is its type followed by key/value pairs. Example:
                        // {"2","MsgFrameId","7"} gives type 2 and the map {msgframeid=7}.
                        int type = Integer.parseInt(recv[0]);
                        HashMap message = new HashMap();
                        for (int pos = 1; pos < recv.length; pos += 2) {
                            message.put(recv[pos].toLowerCase(), recv[pos + 1]);
                        }

                        String msgid = (String) message.get(FTP_MSG_KEY_FRAME);
                        // A missing or empty frame id counts as 0; since the recorded id starts at
                        // 0 and only grows, 0 never raises it.
                        if (msgid == null || msgid.isEmpty()) {
                            msgid = "0";
                        }
                        long frameid = Long.parseLong(msgid);

                        // Raising the recorded id before the switch lets a message frame with a
                        // new highest id match the equality test below. Example: with 4 recorded,
                        // frame 7 arrives; 7 is recorded, frame 7 is delivered, and the id
                        // advances to 8.
                        if (frameid > mFtpFrameId) {
                            //记录最大帧ID，用于无消息时的心跳
                            mFtpFrameId = frameid;
                        }

                        switch (type) {
                            case FTP_PKG_TYPE_HB: {
                                mHandler.sendEmptyMessage(FTP_MSGWHAT_HBOK);
                                break;
                            }
                            case FTP_PKG_TYPE_REJECT: {
                                // Each of the first three rejects sleeps 5000 ms and calls
                                // startHb, which rearms the session package and posts an immediate
                                // cycle. The fourth reject sends FTP_MSGWHAT_HBREJECT with the
                                // package map instead.
                                if (mFtpTry < 3) {
                                    Thread.sleep(5000);
                                    mFtpTry++;
                                    startHb();
                                } else {
                                    Message tmpmsg = mHandler.obtainMessage();
                                    tmpmsg.what = FTP_MSGWHAT_HBREJECT;
                                    tmpmsg.obj = message;
                                    mHandler.sendMessage(tmpmsg);
                                }
                                break;
                            }
                            case FTP_PKG_TYPE_MSG: {
                                if (frameid == mFtpFrameId) {
                                    // Acknowledges the current id, then increments it so the next
                                    // expected frame is one higher.
                                    msgDone(mFtpFrameId++);
                                    Message tmpmsg = mHandler.obtainMessage();
                                    tmpmsg.what = FTP_MSGWHAT_MESSAGE;
                                    tmpmsg.obj = message;
                                    mHandler.sendMessage(tmpmsg);
                                } else if (frameid < mFtpFrameId) {
                                    // Older frames are acknowledged again but not delivered to the
                                    // Handler.
                                    msgDone(frameid);
                                }
                            }
                            break;
                        }
                    }
                }catch (RuntimeException e){
                }
                // RuntimeExceptions, such as a non-numeric type or frame id, are swallowed above,
                // so this thread-over message is still sent.
                mHandler.sendEmptyMessage(FTP_MSGWHAT_THREADOVER);
            }
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        asyOkHttpThread.start();
    }

    /**
     * Sends a DONE package with the session and the given frame id to the same server and port as
     * the heartbeat.
     */
    void msgDone(long frameid) {
        String[] params = new String[4];
        params[0] = FTP_MSG_KEY_SESSION;
        params[1] = mFtpSession;
        params[2] = FTP_MSG_KEY_FRAME;
        params[3] = String.valueOf(frameid);
        BgServer.sendPackage(mFtpServerIp, mFtpServerPort, FTP_PKG_TYPE_DONE, params);
    }

    @Override
    public void onDestroy() {
        // touch true clears isRuning, so isHeartbeating reports false after destruction.
        cancelHb(true);
        super.onDestroy();
    }
}
