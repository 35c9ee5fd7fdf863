/*
 * Holds the process-wide session. It registers the app's broadcast receivers, binds the heartbeat
 * service, whose results come back on mHbHandler, and runs VPN connection and the IM WebSocket
 * link. startWork sets mWorking and starts the foreground service and the heartbeat; stopWork,
 * reached through logout or release, undoes this and closes the socket. VPN searches run on worker
 * threads under mVpnLock, and each gateway gets up to 15 s for a VPN_CONNECTED or VPN_FAILED
 * broadcast caught by ConnVpnReceiver. login2IM fetches a token, friends and missed messages over
 * HTTP, then opens the WebSocket, whose frames go through onWsMessage into the IM database and out
 * as in-package broadcasts.
 */
package cn.belsavan.mobileoffice_cn.logic;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.belsavan.mobileoffice_cn.BuildConfig;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.entity.WwNetworkInfo;
import cn.belsavan.mobileoffice_cn.entitywoa.HBUndoWork;
import cn.belsavan.mobileoffice_cn.entitywoa.HeartBeat;
import cn.belsavan.mobileoffice_cn.receiver.ConnVpnReceiver;
import cn.belsavan.mobileoffice_cn.receiver.NetworkManager;
import cn.belsavan.mobileoffice_cn.ui.LoginActivity;
import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import cn.belsavan.mobileoffice_cn.utils.Config;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.NotifyChannelUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileofficeassistant.utils.FtpHbHelper;
import cn.belsavan.mobileofficeassistant.utils.NDKHelper;
import cn.belsavan.server_im.entity.IMCmdType;
import cn.belsavan.server_im.entity.IM_Ait;
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.server_im.entity.IM_LoginSocket;
import cn.belsavan.server_im.entity.IM_Message;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.entity.result.FriendListResult;
import cn.belsavan.server_im.entity.result.LoginResult;
import cn.belsavan.server_im.entity.result.MessageGroupRecordResult;
import cn.belsavan.server_im.entity.result.MessageGroupResult;
import cn.belsavan.server_im.entity.result.MessageRecordResult;
import cn.belsavan.server_im.entity.result.MessageResult;
import cn.belsavan.server_im.entity.result.ResultBase;
import cn.belsavan.server_im.entity.result.WsCmdResult;
import cn.belsavan.server_im.ui.IM_Activity;
import cn.belsavan.server_im.utils.IMUrlAddress;
import cn.belsavan.server_im.utils.WebSocketClient;
import cn.belsavan.vpn.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The application: process-wide state and services.
 */
public class MoaApplication extends Application {
    private static final String TAG = "MoaApplication";

    /** the app's own broadcasts (SetReceiver listens to all of them) */
    private static final String[] ACTIONS = {
            "cn.belsavan.MSG", "cn.belsavan.MSG_OA", "cn.belsavan.MSG_BUSDONE", "cn.belsavan.MSG_YSZX",
            "cn.belsavan.MSG_FM", "cn.belsavan.MSG_FIRST", "cn.belsavan.MSG_CHAT",
            "cn.belsavan.MSG_CHATGROUPCHANGE",
            IM_Static.IM_SERVER_BR_NEW_MESSAGE, IM_Static.IM_SERVER_BR_READ_MESSAGE,
            IM_Static.IM_SERVER_BR_NEW_MESSAGE_GROUP, IM_Static.IM_SERVER_BR_READ_MESSAGE_GROUP,
            IM_Static.IM_SERVER_BR_NEW_GROUP, IM_Static.IM_SERVER_BR_REFRESH
    };
    /**
     * These are the actions ConnVpnReceiver is registered for during each gateway attempt in
     * tryConnectVpn.
     */
    private static final String ACTION_VPN_CONNECTED = "VPN_CONNECTED";
    private static final String ACTION_VPN_FAILED = "VPN_FAILED";
    /**
     * Upper bound on how long tryConnectVpn blocks on one gateway before it reads the receiver's
     * result.
     */
    private static final long VPN_WAIT_MS = 15000;
    /** token of the pending "open the login page" step of logout, dropped by release(true) */
    private static final Object LOGIN_PAGE_TOKEN = new Object();

    /**
     * Set at the start of onCreate. Static helpers such as SendBroadcastByIntent dereference it,
     * so they must not run before then.
     */
    private static MoaApplication instance;
    /**
     * The current IM socket, replaced only inside the class-locked resetWsClient and
     * closeWsClient. Listeners compare against it to ignore callbacks from a dropped client.
     */
    private static WebSocketClient sWsClient;

    /**
     * Set when the heartbeat binding connects and cleared on disconnect or release(true). It can
     * be null, so every caller checks it first.
     */
    public HBServer mHbServer;
    public String chat_id = "";
    /**
     * Tracks the open activities so that logout and release can close them all.
     */
    public WwActivityLifecycleCallbacks mActivityCallbacks;

    private Handler mMainHandler;
    /**
     * True between startWork and stopWork. Worker threads read it, hence volatile. It gates the
     * heartbeat start on bind and the VPN redo on a network change.
     */
    private volatile boolean mWorking = false;
    /**
     * Set from another thread by stopTryToConnectVpn and reset only by initial. While it is set,
     * every gateway loop stops before its next attempt.
     */
    private volatile boolean mStopTryVpn = false;
    private boolean mOpenWifi = false;
    private boolean mOpenApnActivity = false;
    /**
     * Records whether bindService succeeded, so the service is bound at most once and unbound only
     * when bound.
     */
    private boolean mHbBound = false;
    /**
     * Holds the last network seen. It is used to skip repeated change events and to choose the
     * remembered gateway.
     */
    private WwNetworkInfo mNetworkInfo;
    private final NetworkManager mNetworkManager = new NetworkManager();
    /**
     * Serializes tryConnectVpn, so only one gateway search runs at a time.
     */
    private final Object mVpnLock = new Object();

    /**
     * Returns null until onCreate has run.
     */
    public static MoaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // set first: classes read it while they load
        instance = this;
        super.onCreate();
        mMainHandler = new Handler(Looper.getMainLooper());
        NotifyChannelUtil.createNotifyChannel();
        mActivityCallbacks = new WwActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(mActivityCallbacks);
        // Binds the heartbeat service now so it is ready for startWork. The heartbeat itself
        // starts only once mWorking is true.
        bindHbServer();
        // Registers the connectivity listener for the process's lifetime.
        registerAppReceiver(this, mNetworkManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Registers one receiver for every action in ACTIONS. Pair each call with ReleaseReceiver so
     * the receiver does not leak.
     */
    public static void SetReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        registerAppReceiver(context, receiver, filter);
    }

    public static void ReleaseReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered.
            // Swallowing it lets a second release pass quietly.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered (released twice)
        }
    }

    public static void SendBroadcastByAction(String action) {
        SendBroadcastByIntent(new Intent(action));
    }

    public static void SendBroadcastByIntent(Intent intent) {
        // Restricts delivery to this app's package, so no other app receives these broadcasts.
        intent.setPackage(instance.getPackageName());
        instance.sendBroadcast(intent);
    }

    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The export flag exists from API 33. Where it is available, the receivers are registered
        // as not exported, so only this app's broadcasts reach them.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public int getVersion() {
        return BuildConfig.VERSION_CODE;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public boolean isWorking() {
        return mWorking;
    }

    /**
     * After a successful login: keep receiving, show the keep-alive notification, run the heartbeat.
     */
    public void startWork() {
        // Records in shared config that messages are to be received. isRecvMessage reads this
        // back.
        setRecvMessage(true);
        mWorking = true;
        // The foreground service keeps the process alive behind a notification. From API 26 such a
        // service must call startForeground soon after it is started.
        ContextCompat.startForegroundService(this, new Intent(this, ForegroundService.class));
        // If the service is not bound yet, the bind is requested again. onServiceConnected then
        // starts the heartbeat, because mWorking is already true.
        if (mHbServer != null) {
            mHbServer.setHandler(mHbHandler);
            mHbServer.startHb();
        } else {
            bindHbServer();
        }
    }

    /**
     * Starts the work again after the process or the VPN was lost (the user is still logged in).
     */
    public void reStartWork() {
        // With the VPN enabled, the connection is made on a worker thread, since tryConnectVpn can
        // block 15 s per gateway. startWork then runs back on the main thread.
        if (FlagHelper.isConnectVpn()) {
            // Set before the VPN wait, so a network change during it is handled as working.
            mWorking = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Resets the stop flag and snapshots the network before the gateway search.
                    initial();
                    connectVpn();
                    // The result of connectVpn is not checked: work starts whether or not the VPN
                    // connected.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startWork();
                        }
                    });
                }
            }, "restart-work").start();
        } else {
            startWork();
        }
    }

    public boolean isRecvMessage() {
        // The stored value is "1" or "0". Anything else, including no entry, reads as false.
        return "1".equals(new Config.SharedConfig().getConfig(recvMessageKey(), "0"));
    }

    public void setRecvMessage(boolean recv) {
        new Config.SharedConfig().putConfigSync(recvMessageKey(), recv ? "1" : "0");
    }

    private static String recvMessageKey() {
        // The config key is looked up through selectGradle and cast to String.
        return (String) new DBUtils().selectGradle("CFG_RECVMSG");
    }

    /**
     * Ends the session: stops the work, forgets the session keys, closes every page and opens the
     * login page. May be called from any thread.
     */
    public void logout() {
        // Re-posts itself so the teardown and page switch below always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    logout();
                }
            });
            return;
        }
        setRecvMessage(false);
        // Ends the heartbeat, the foreground service and the WebSocket.
        stopWork();
        // the session id stays: the fingerprint login takes it up again (LoginActivity.onBtLogin(null))
        NetWorkStatic.setKeyServerAes("");
        NetWorkStatic.setKeyServerAes_PT("");
        IM_Static.setLoginSuccess(false);
        StaticData.setFriendList(new ArrayList<>()); // the file friends are the user's
        // Every page is closed before the login page's runnable runs, so the login page starts
        // alone.
        mActivityCallbacks.closeAll();
        // Posted with LOGIN_PAGE_TOKEN rather than started at once, so release(true) can cancel it
        // if the app exits first. The current uptime makes it run at the next turn of the main
        // loop.
        mMainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MoaApplication.this, LoginActivity.class);
                // NEW_TASK is required to start an activity from the Application context.
                // CLEAR_TASK drops any activity left in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, LOGIN_PAGE_TOKEN, android.os.SystemClock.uptimeMillis());
    }

    /**
     * Frees what the app holds when it is left: the work, the VPN, cached data.
     *
     * @param all true when the app exits: every page is closed too
     */
    public void release(boolean all) {
        stopWork();
        // Only raises the flag. A gateway attempt already waiting ends on its own result or on the
        // 15 s timeout.
        stopTryToConnectVpn();
        util.getInstance().disconnect();
        StaticData.clearCapitalData();
        if (all) {
            // Cancels a login page still queued by logout, so exiting does not reopen it.
            mMainHandler.removeCallbacksAndMessages(LOGIN_PAGE_TOKEN);
            if (mHbBound) {
                // mHbServer is cleared by hand because onServiceDisconnected is not called for a
                // deliberate unbind.
                unbindService(mHbConnection);
                mHbBound = false;
                mHbServer = null;
            }
            mActivityCallbacks.closeAll();
        }
    }

    private void stopWork() {
        mWorking = false;
        if (mHbServer != null) {
            // Only the heartbeat is cancelled. The binding stays, so a later startWork reuses
            // mHbServer.
            mHbServer.cancelHb(true);
        }
        stopService(new Intent(this, ForegroundService.class));
        // Also sets isWsLife to false, even when no socket was open.
        closeWsClient();
    }

    public void setOpenWifi(boolean openWifi) {
        mOpenWifi = openWifi;
    }

    public boolean isOpenWifi() {
        return mOpenWifi;
    }

    public void setOpenApnActivity(boolean openApnActivity) {
        mOpenApnActivity = openApnActivity;
    }

    public boolean isOpenApnActivity() {
        return mOpenApnActivity;
    }

    /**
     * On return to the foreground, sends one immediate heartbeat while working. It opens a new
     * WebSocket when the IM login holds but the link is down.
     */
    public void onSwitchFront() {
        if (mWorking && mHbServer != null) {
            mHbServer.hbOnce();
        }
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM) && IM_Static.isLoginSuccess() && !IM_Static.isIsWsLife()) {
            resetWsClient();
        }
    }

    public void onSwitchBack() {
        Log.i(TAG, "switch to back, working = " + mWorking);
    }

    /**
     * The network changed: on a new network the VPN goes through that network's gateway.
     */
    public void onNetworkChange(WwNetworkInfo info) {
        // compare() true means the same network as last time, so a repeated CONNECTIVITY event
        // changes nothing.
        if (mNetworkInfo != null && mNetworkInfo.compare(info)) {
            return;
        }
        // Stored even when not working, so the next tryConnectVpn keys its gateway choice to the
        // current network.
        mNetworkInfo = info;
        // No VPN or heartbeat work is done while logged out or with no network. The network is
        // still recorded above.
        if (!mWorking || info.mState == WwNetworkInfo.NetworkState.None) {
            return;
        }
        if (FlagHelper.isConnectVpn()) {
            // Runs on a worker thread because connectVpn blocks. The heartbeat after it is posted
            // to the main thread so it goes out after the new tunnel attempt.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    util.getInstance().disconnect(); // the tunnel went over the old network
                    // Without the disconnect above, tryConnectVpn would see STATE_CONNECTED and
                    // return at once, keeping the old tunnel.
                    connectVpn();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mHbServer != null) mHbServer.hbOnce();
                        }
                    });
                }
            }, "vpn-network").start();
        } else if (mHbServer != null) {
            mHbServer.hbOnce();
        }
    }

    private final ServiceConnection mHbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored rather than failing the cast.
            if (!(service instanceof HBServer.LocalBinder)) {
                return;
            }
            mHbServer = ((HBServer.LocalBinder) service).getService();
            mHbServer.setHandler(mHbHandler);
            // Starts the heartbeat only if startWork already ran, for example when the bind
            // finishes after login.
            if (mWorking) {
                mHbServer.startHb();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so callers skip heartbeat calls until the system connects the binding again.
            mHbServer = null;
        }
    };

    private void bindHbServer() {
        if (!mHbBound) {
            // If bindService returns false, mHbBound stays false and a later startWork tries
            // again.
            mHbBound = bindService(new Intent(this, HBServer.class), mHbConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** results of HBServer, on the main thread */
    private final Handler mHbHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // HBREJECT means the server refused the heartbeat: the user is told and logged out. A
            // timeout is only logged. Each FTP message goes to a new FtpHbHelper.
            switch (msg.what) {
                case HBServer.MSGWHAT_MESSAGE:
                    onHbMessage((HeartBeat) msg.obj);
                    break;
                case HBServer.MSGWHAT_HBREJECT:
                    Toast.makeText(MoaApplication.this, R.string.disconnect_server, Toast.LENGTH_LONG).show();
                    logout();
                    break;
                case HBServer.MSGWHAT_HBTIMEOUT:
                    Log.i(TAG, "heartbeat failed: " + msg.obj);
                    break;
                case HBServer.FTP_MSGWHAT_THREADRUN:
                case HBServer.FTP_MSGWHAT_THREADOVER:
                case HBServer.FTP_MSGWHAT_HBOK:
                case HBServer.FTP_MSGWHAT_HBREJECT:
                case HBServer.FTP_MSGWHAT_MESSAGE:
                    new FtpHbHelper(MoaApplication.this).ftpHbRec(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * New to-dos: keep them as reminders, tell the user, refresh the open lists.
     */
    private void onHbMessage(HeartBeat heartBeat) {
        // A null heartbeat or an empty list does nothing: no reminder, notification or broadcast.
        List<HBUndoWork> works = heartBeat == null ? null : heartBeat.getUndoWork();
        if (works == null || works.isEmpty()) {
            return;
        }
        // Stores the to-dos as reminders before telling the user.
        new DBUtils().insertOaRemind(works);
        Intent intent = new Intent(this, SplashActivity.class);
        // Tapping the notification opens SplashActivity on the first main tab and desk tab 0.
        intent.putExtra("maintabclassname", BuildConfig.maintab_class[0]);
        intent.putExtra("desktabidx", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One to-do shows its own title. More show a count, so 3 to-dos format hb_new_todo with 3.
        String text = works.size() == 1 ? works.get(0).getTitle()
                : getString(R.string.hb_new_todo, works.size());
        NotifyChannelUtil.sendNotify(this, NotifyChannelUtil.buildNotify(this, NotifyChannelUtil.oaNotifyID,
                text, getString(R.string.app_name), text, intent));
        // Open lists registered through SetReceiver get MSG_OA and can reload.
        SendBroadcastByAction("cn.belsavan.MSG_OA");
    }

    /**
     * Before a login attempt: allow VPN tries again and note the current network.
     */
    public void initial() {
        // Must run before a login's VPN attempt. After stopTryToConnectVpn the flag stays set, and
        // every later gateway loop would stop before its first try.
        mStopTryVpn = false;
        // This snapshot lets tryConnectVpn pick the gateway remembered for this network type.
        mNetworkInfo = NetworkManager.getNetworkState(this);
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            NDKHelper.initNDK(); // the file server's address, before the login connects to it
        }
    }

    /**
     * Connects the VPN (blocking; not on the main thread) when the settings ask for it.
     */
    public void connectVpn() {
        // Gives no result. A caller that needs the failure reason uses connectVpnList.
        if (FlagHelper.isConnectVpn()) {
            tryConnectVpn();
        }
    }

    /**
     * Like connectVpn; on failure the handler gets 250 with the reason and false is returned.
     */
    public boolean connectVpnList(Handler handler) {
        // Having no VPN configured counts as success.
        if (!FlagHelper.isConnectVpn()) {
            return true;
        }
        int msgId = tryConnectVpn();
        if (msgId == 0) {
            return true;
        }
        Message message = Message.obtain();
        // The caller's handler gets what 250 with the failure text in obj, a string resolved from
        // the resource id tryConnectVpn returns.
        message.what = 250;
        message.obj = getString(msgId);
        handler.sendMessage(message);
        return false;
    }

    public void stopTryToConnectVpn() {
        mStopTryVpn = true;
    }

    /**
     * Tries the gateway last used on this network first, then the others, until one connects or
     * the user stops it. Returns 0 when connected, else the string resource of the reason.
     */
    private int tryConnectVpn() {
        // The lock is held for the whole search, which can block 15 s per gateway. A second caller
        // waits, then returns 0 at the check below if the first one connected.
        synchronized (mVpnLock) {
            if (util.getInstance().getVpnState() == util.STATE_CONNECTED) {
                return 0;
            }
            DBUtils dbUtils = new DBUtils();
            // Falls back to a fresh query when neither initial nor a network event has set
            // mNetworkInfo.
            WwNetworkInfo net = mNetworkInfo != null ? mNetworkInfo : NetworkManager.getNetworkState(this);
            // The state name keys the remembered gateway, so each network type keeps its own last
            // good gateway.
            String state = net.mState.name();
            List<String> gateways = new ArrayList<>();
            // Builds the try order: the gateway that last worked on this network, then the
            // configured list without repeats. With latest B and list [A,B,C], the order is B, A,
            // C.
            String latest = dbUtils.selectLatestWay(state);
            if (latest != null && !latest.isEmpty()) {
                gateways.add(latest);
            }
            Object list = dbUtils.selectGradle("vpn_gateways");
            // Any other type from selectGradle leaves only the remembered gateway in the list.
            if (list instanceof String[]) {
                for (String gw : (String[]) list) {
                    if (gw != null && !gw.isEmpty() && !gateways.contains(gw)) {
                        gateways.add(gw);
                    }
                }
            }
            // Starts as the generic failure reason and is replaced by the last specific reason an
            // attempt reports. An empty gateway list returns it at once.
            int msgId = R.string.vpn_connect_failed;
            // mStopTryVpn is checked before each gateway, not during the wait.
            for (int i = 0; i < gateways.size() && !mStopTryVpn; i++) {
                String gw = gateways.get(i);
                // This id is given both to the receiver and to connect, so an answer can be tied
                // to this attempt.
                long vpnId = System.nanoTime();
                ConnVpnReceiver receiver = new ConnVpnReceiver(vpnId);
                IntentFilter filter = new IntentFilter(ACTION_VPN_CONNECTED);
                filter.addAction(ACTION_VPN_FAILED);
                // A new receiver is registered for each attempt, before connect, so an early
                // answer is not missed.
                registerAppReceiver(this, receiver, filter);
                try {
                    // Holding mLock across connect and wait means a thread that must take mLock to
                    // notify cannot do so until this thread is waiting. wait releases the lock
                    // while it blocks.
                    synchronized (receiver.mLock) {
                        util.getInstance().connect(this, gw, vpnId);
                        receiver.mLock.wait(VPN_WAIT_MS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The attempt's result is still read below.
                    Thread.currentThread().interrupt();
                } finally {
                    // Unregisters the receiver in every case, including a timeout or an interrupt.
                    ReleaseReceiver(this, receiver);
                }
                // iRet 0 means success: the gateway is remembered for this network type and the
                // search ends.
                if (receiver.iRet == 0) {
                    dbUtils.updateLatestWay(state, gw);
                    return 0;
                }
                if (receiver.mMsgId != 0) {
                    msgId = receiver.mMsgId;
                }
            }
            return msgId;
        }
    }

    /**
     * Logs in to the IM server with the OA session (worker thread), loads the friends, opens
     * the live connection and takes in the messages sent while the user was away.
     */
    public static void login2IM(AsyOkHttpThread thread, OkHttpUtils utils) throws Exception {
        // Uses the OA user id and session as credentials, so this must follow an OA login. Its
        // blocking HTTP calls keep it off the main thread.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", NetWorkStatic.getUserId());
        params.put("sessionId", NetWorkStatic.getSession());
        Response response = utils.postIMRequestWithoutHeader(IMUrlAddress.IM_LOGIN_POST, params);
        // A true result from dealResponse is taken as failure: the IM login is marked off and
        // nothing more is fetched.
        if (thread.dealResponse(response)) {
            IM_Static.setLoginSuccess(false);
            return;
        }
        Gson gson = new Gson();
        // requireNonNull turns a missing body into an exception that reaches the caller.
        LoginResult result = gson.fromJson(Objects.requireNonNull(response.body()).string(), LoginResult.class);
        // Anything other than code "200" with data counts as failure.
        if (!"200".equals(result.getCode()) || result.getData() == null) {
            Log.i(TAG, "IM login failed: " + result.getMsg());
            IM_Static.setLoginSuccess(false);
            return;
        }
        IM_Static.setToken(result.getData());
        NetWorkStatic.setToken_IM(result.getData().getRefreshToken());
        // Must precede resetWsClient, which returns without connecting unless the login flag and
        // token are set.
        IM_Static.setLoginSuccess(true);

        // If the friend list fails, the previous IM users are kept.
        FriendListResult friends = getIMResult(utils, IMUrlAddress.IM_FRIEND_LIST_GET, FriendListResult.class);
        if (friends != null && friends.getData() != null) {
            IM_Static.setIMUsers(friends.getData());
        }
        resetWsClient();
        // Missed messages go through the same handlers as pushed ones, so they are stored, counted
        // as unread and broadcast the same way.
        MessageRecordResult missed = getIMResult(utils, IMUrlAddress.IM_LOAD_MESSAGE_GET, MessageRecordResult.class);
        if (missed != null && missed.getData() != null) {
            for (IM_Message m : missed.getData()) {
                onPrivateMessage(m);
            }
        }
        MessageGroupRecordResult missedGroup = getIMResult(utils, IMUrlAddress.IM_LOAD_GROUP_MESSAGE_GET, MessageGroupRecordResult.class);
        if (missedGroup != null && missedGroup.getData() != null) {
            for (IM_GroupMessage m : missedGroup.getData()) {
                onGroupMessage(m);
            }
        }
    }

    /** The answer of a server-IM GET without parameters when it is code 200, else null. */
    private static <T extends ResultBase> T getIMResult(OkHttpUtils utils, String url, Class<T> type) throws Exception {
        // A null or non-2xx response gives null, and that response is closed to free its
        // connection.
        Response response = utils.getIMRequest(url, new HashMap<String, String>());
        if (response == null || !response.isSuccessful()) {
            if (response != null) response.close();
            return null;
        }
        T result = new Gson().fromJson(Objects.requireNonNull(response.body()).string(), type);
        // A parsed body whose code is not "200" also gives null.
        return "200".equals(result.getCode()) ? result : null;
    }

    /**
     * Opens the live connection to the IM server again (the old one is dropped).
     */
    public static synchronized void resetWsClient() {
        // The old socket is closed first, even when no new one can be opened.
        closeWsClient();
        if (!IM_Static.isLoginSuccess() || IM_Static.getToken() == null) {
            return;
        }
        final WebSocketClient client = new WebSocketClient();
        // Assigned before connect, so the listener's identity checks see this client as current.
        sWsClient = client;
        client.connect(IMUrlAddress.BaseUrl_ws, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The first frame authenticates with the access token. isWsLife is set right after
                // sending, not on a server reply.
                webSocket.send(new Gson().toJson(new IM_LoginSocket(IMCmdType.LOGIN.code(),
                        IM_Static.getToken().getAccessToken())));
                IM_Static.setIsWsLife(true);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // A runtime error from parsing or storing one frame is logged, and only that frame
                // is lost.
                try {
                    onWsMessage(text);
                } catch (RuntimeException e) {
                    Log.e(TAG, "bad IM frame: " + e);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Only the current client may clear isWsLife, so a late close of a replaced socket
                // does not mark the new one as dead.
                if (sWsClient == client) IM_Static.setIsWsLife(false);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (sWsClient == client) IM_Static.setIsWsLife(false);
            }
        });
    }

    private static synchronized void closeWsClient() {
        if (sWsClient != null) {
            try {
                sWsClient.cancel();
            } catch (RuntimeException e) {
                // never connected
            }
            // Nulled so any late callbacks from the old client fail their identity check.
            sWsClient = null;
        }
        IM_Static.setIsWsLife(false);
    }

    /**
     * A frame from the IM server: stores the message, counts it unread unless its chat is open,
     * and tells the open pages.
     */
    private static void onWsMessage(String text) {
        Gson gson = new Gson();
        // Each frame is parsed twice: first only for the command, then as the type that command's
        // data needs.
        WsCmdResult cmd = gson.fromJson(text, WsCmdResult.class);
        int command = cmd.getCommand();
        // Commands not listed here are ignored.
        if (command == IMCmdType.PRIVATE_MESSAGE.code()) {
            onPrivateMessage(gson.fromJson(text, MessageResult.class).getData());
        } else if (command == IMCmdType.GROUP_MESSAGE.code()) {
            onGroupMessage(gson.fromJson(text, MessageGroupResult.class).getData());
        } else if (command == IMCmdType.PRIVATE_READ.code()) {
            SendBroadcastByIntent(new Intent(IM_Static.IM_SERVER_BR_READ_MESSAGE));
        } else if (command == IMCmdType.GROUP_READ.code()) {
            SendBroadcastByIntent(new Intent(IM_Static.IM_SERVER_BR_READ_MESSAGE_GROUP));
        } else if (command == IMCmdType.FORCE_LOGOUT.code()) {
            // A forced logout ends only the IM side here. The OA session and work go on.
            IM_Static.setLoginSuccess(false);
            closeWsClient();
        }
    }

    /**
     * A private message, pushed or missed while away: stores it, counts it unread unless its chat
     * is open, and tells the open pages.
     */
    private static void onPrivateMessage(IM_Message m) {
        // A null entry is skipped.
        if (m == null) return;
        cn.belsavan.server_im.database.DBUtils db = new cn.belsavan.server_im.database.DBUtils();
        String me = OANetHelper.getUserID();
        // The chat is keyed by the other party: the receiver when this user sent the message, the
        // sender otherwise.
        String chatId = me != null && me.equals(m.getSendId()) ? m.getRecvId() : m.getSendId();
        db.addChatRecord(m);
        // Forwarded content is also stored under the chat and message id.
        if (m.getContentClob() != null && m.getContentClob().getForwardMessageOrigin() != null) {
            db.addForward(chatId, m.getId(), m.getContentClob());
        }
        // Unread counts grow only for other people's messages in chats not open in IM_Activity.
        if (!chatId.equals(IM_Activity.CHAT_ID) && !(me != null && me.equals(m.getSendId()))) {
            db.addUnread(chatId);
        }
        // Removes the chat's hide entry whenever a message arrives.
        db.delHide(chatId);
        Intent intent = new Intent(IM_Static.IM_SERVER_BR_NEW_MESSAGE);
        intent.putExtra("imType", IMCmdType.PRIVATE_MESSAGE.code());
        // putExtra with an object requires IM_Message to be Serializable or Parcelable.
        intent.putExtra("message", m);
        SendBroadcastByIntent(intent);
    }

    /** A group message, pushed or missed while away: as a private one, and an @ of the user is noted. */
    private static void onGroupMessage(IM_GroupMessage m) {
        if (m == null) return;
        cn.belsavan.server_im.database.DBUtils db = new cn.belsavan.server_im.database.DBUtils();
        String me = OANetHelper.getUserID();
        String groupId = m.getGroupId();
        db.addChatGroupRecord(m);
        if (m.getContentClob() != null && m.getContentClob().getForwardMessageOrigin() != null) {
            db.addForward(groupId, m.getId(), m.getContentClob());
        }
        boolean mine = me != null && me.equals(m.getSendId());
        // As with private messages, this user's own messages and the open chat add no unread
        // count.
        if (!mine && !groupId.equals(IM_Activity.CHAT_ID)) {
            db.addUnread(groupId);
        }
        String[] ats = m.getAtUserIds();
        // An @ of everyone ("-1") or of this user records one IM_Ait: type 0 for everyone, 1 for
        // the user. The first match wins, so ["u2","-1",me] records type 0. Own messages record
        // none.
        if (!mine && ats != null) {
            for (String at : ats) {
                if ("-1".equals(at) || (me != null && me.equals(at))) {
                    db.addAit(new IM_Ait(groupId, m.getId(), "-1".equals(at) ? 0 : 1, m.getText()));
                    break;
                }
            }
        }
        db.delHide(groupId);
        Intent intent = new Intent(IM_Static.IM_SERVER_BR_NEW_MESSAGE_GROUP);
        intent.putExtra("imType", IMCmdType.GROUP_MESSAGE.code());
        intent.putExtra("message", m);
        SendBroadcastByIntent(intent);
    }
}
