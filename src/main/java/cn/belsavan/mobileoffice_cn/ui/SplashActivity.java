/*
 * Runs the launch flow, which either forwards straight to a target activity when the application
 * is already working, or asks for phone permission (and a VPN when configured) and then tries an
 * automatic login. Each network step is an AsyOkHttpThread whose run does the blocking request and
 * posts a Message, which handleMessage (noted as running on the main thread) acts on. Code 253
 * means success and 252 failure. The PT path chains checkLogin_PT, getPTRelUser, doLogin_PT2OA and
 * then checkNewVersion, while the direct path goes checkLogin then checkNewVersion. The version
 * check opens MainTabActivity or falls back to the login page.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.belsavan.capital.utils.CapitalStatic;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.ActivityManager;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;
import cn.belsavan.mobileoffice_cn.entitywoa.UserPT;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.CryptoUtils;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultAppVersionLast;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultLogin;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultRelationPT;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionVPNListener;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileofficeassistant.utils.FTPStatic;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 启动页
 */

public class SplashActivity extends BaseActivity {

    private String TAG = "SplashActivity";

    /**
     * Minimum time in milliseconds before a login result is acted on; both login paths subtract
     * their own elapsed time from it before posting their message.
     */
    private static final int SHOW_TIME_MIN = 2000;

    /**
     * Copied from isRecvMessage in initViews. When it is false, both login paths skip the VPN
     * setup and the request and post 252, which leads to the login page.
     */
    private boolean mAutoLogin = false;

    /**
     * Only delegates, and setIntent is not called, so getIntent keeps returning the intent that
     * first launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * When the application is already working, it forwards this launch to another activity,
     * finishes and returns false. Otherwise it returns true and the normal splash flow continues.
     */
    @Override
    protected boolean initData() {
        MoaApplication application = MoaApplication.getInstance();
        Log.i(TAG, "isWorking = " + application.isWorking());
        if (application.isWorking()) {
            Intent intent = getIntent();
            Object extra = intent.getSerializableExtra("open_activity");
            // The open_activity extra is only honoured when it is a Class that passes
            // isOpenableActivity; anything else, including null, falls back to MainTabActivity.
            Class<?> openActivity = isOpenableActivity(extra) ? (Class<?>) extra : MainTabActivity.class;
            Intent intent1 = new Intent(this, openActivity);
            // Copies every extra of the launch intent, then drops open_activity so that the target
            // does not receive the class object.
            intent1.putExtras(intent);
            intent1.removeExtra("open_activity");
            // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task,
            // clearing activities above it and delivering the intent through onNewIntent.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
            finish();
            return false;
        }
        return true;
    }

    private boolean isOpenableActivity(Object extra) {
        // Accepts only Class objects that are Activity subclasses; null and other types fail the
        // instanceof test.
        if (!(extra instanceof Class) || !Activity.class.isAssignableFrom((Class<?>) extra)) return false;
        try {
            // Looks the class up as a component of this app's package, so a class not declared in
            // the manifest throws NameNotFoundException and is rejected. A declared one passes
            // only if it is exported.
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, (Class<?>) extra), 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //是否接收后台信息
        MoaApplication mApplication = MoaApplication.getInstance();
        // Read once here; every later step consults this field rather than re-reading the
        // application.
        mAutoLogin = mApplication.isRecvMessage();

        PermissionUtils.requestPermissions(Manifest.permission_group.PHONE)
                .permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        // A VPN is prepared only when auto-login is on and FlagHelper.isConnectVpn
                        // is true. If the user refuses the VPN, it goes straight to the login page
                        // without any login attempt.
                        if (mAutoLogin && FlagHelper.isConnectVpn()) {
                            PermissionUtils.requestVPN()
                                    .vpnCallback(new PermissionVPNListener() {
                                        @Override
                                        public void onSuccess() {
                                            if (FlagHelper.usePT()) {
                                                checkLogin_PT();
                                            } else {
                                                checkLogin();
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            toLoginPage();
                                        }
                                    })
                                    .prepareVpn();
                        } else {
                            // Without the VPN step the same PT-or-direct choice is made as in the
                            // VPN success callback above.
                            if (FlagHelper.usePT()) {
                                checkLogin_PT();
                            } else {
                                checkLogin();
                            }
                        }
                    }

                    // No login is attempted when phone permission is denied; the user is sent to
                    // the app details screen with the read_phone_state text instead.
                    @Override
                    public void onFailed(List<String> deniedPermission) {
                        //没有读取手机状态权限
                        PermissionUtils.gotoAppDetail(SplashActivity.this, getString(R.string.read_phone_state));
                    }
                })
                .preparePermissions();

    }

    /**
     * PT自动登录
     */
    private void checkLogin_PT() {
        // Automatic PT login on a background AsyOkHttpThread. On 253 it continues with
        // getPTRelUser; on any other code it opens the login page.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
                // After connectVpn the thread waits one second. Because this happens before
                // startTime is taken, the wait does not count toward SHOW_TIME_MIN.
                if (mAutoLogin) {
                    MoaApplication application = MoaApplication.getInstance();
                    application.initial();
                    application.connectVpn();
                    Thread.sleep(1000);
                }

                long startTime = System.currentTimeMillis();
                Message msg = Message.obtain();

                // If auto-login is off or checkLogin_PT returns false, no request is sent and 252
                // is posted with no text.
                if (mAutoLogin && NetWorkStatic.checkLogin_PT()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userCode", NetWorkStatic.getUserCode_PT());
                    map.put("userId", NetWorkStatic.getUserId_PT());
                    // This random 8-character string is sent with the request and later prepended
                    // to the key the server returns, giving the AES key stored below.
                    String prefix8 = CryptoUtils.createRandomStr(8);
                    map.put("prefix8", prefix8);
                    map.put("imei", EquipmentMsgUtil.getDeviceId(mActivity));

                    Response response = okHttpUtils.postRSARequestWithSession_PT(UrlAddress.PT_LOGIN_AUTO, map);
                    // When dealResponse reports the response as handled, the receive-message flag
                    // is set false and run returns without posting any message, so handleMessage
                    // is not reached from this path.
                    if (asyOkHttpThread.dealResponse(response)) {
                        MoaApplication application = MoaApplication.getInstance();
                        application.setRecvMessage(false);
                        return;
                    }
                    String result = Objects.requireNonNull(response.body()).string();
                    Gson gson = new Gson();
                    // The body is decrypted with dealRSAResult_PT before Gson maps it to
                    // ResultLogin.
                    ResultLogin resultLogin = gson.fromJson(asyOkHttpThread.dealRSAResult_PT(result), ResultLogin.class);

                    // The literal comes first in the comparison, so a null code falls into the
                    // failure branch instead of throwing.
                    if ("200".equals(resultLogin.getCode())) {
                        //保存重要信息到网络静态参数
                        NetWorkStatic.setSession_PT(resultLogin.getData().getSessionId());
                        NetWorkStatic.setKeyServerAes_PT(prefix8 + resultLogin.getData().getKey());
                        // 253: 成功, 252: 失败
                        msg.what = 253;
                    } else {
                        msg.what = 252;
                        msg.obj = resultLogin.getMsg();
                    }
                } else {
                    msg.what = 252;
                }
                long systemTime = System.currentTimeMillis();
                long runTime = systemTime - startTime;
                long delayTime = SHOW_TIME_MIN - runTime;
                // For example, a run of 500 ms gives a delay of 2000 − 500 = 1500 ms. A run of
                // 2300 ms gives −300, which is replaced by a fixed 200 ms.
                mHandler.sendMessageDelayed(msg, delayTime <= 0 ? 200 : delayTime);
            }

            @Override
            public boolean handleMessage(Message msg) {
                //在主线程中处理返回的信息
                if (msg.what == 253) {
                    getPTRelUser();
                } else if (247 == msg.what) {
                    toLoginPage();
                } else {
                    toLoginPage();
                }
                return true;
            }
        }).start();
    }

    /**
     * 获取关联信息
     */
    void getPTRelUser() {
        // Fetches the accounts linked to the PT user and stores their ids for the OA, FTP and LSZB
        // modules. It then performs the PT-to-OA login on the same thread and posts that login's
        // result.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", NetWorkStatic.getUserId_PT());
                Response response = okHttpUtils.postAESRequest_PT(UrlAddress.PT_USER_RELATION, map);
                Log.i(TAG, "PT_USER_RELATION response" + response.toString());
                Message msg = Message.obtain();
                // Returns without posting a message when dealResponse reports the response as
                // handled.
                if (asyOkHttpThread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultRelationPT resultRelationPT = gson.fromJson(asyOkHttpThread.dealAESResult_PT(result), ResultRelationPT.class);
                Log.i(TAG, "PT_USER_RELATION result" + resultRelationPT);
                if ("200".equals(resultRelationPT.getCode())) {
                    //保存重要信息到网络静态参数
                    if (!TextUtils.isEmpty(resultRelationPT.getData().getOA())) {
                        UserPT userPT = gson.fromJson(resultRelationPT.getData().getOA(), UserPT.class);
                        NetWorkStatic.setUserId(userPT.getUserId());
                    }
                    if (!TextUtils.isEmpty(resultRelationPT.getData().getFTP())) {
                        UserPT userPT = gson.fromJson(resultRelationPT.getData().getFTP(), UserPT.class);
                        FTPStatic.setUserId(userPT.getUserId());
                        FTPStatic.setUserCode(userPT.getUserCode());
                        FTPStatic.setUserDiv(userPT.getUserDiv());
                        FTPStatic.setUserType(userPT.getUserType());
                    }
                    if (!TextUtils.isEmpty(resultRelationPT.getData().getLSZB())) {
                        UserPT userPT = gson.fromJson(resultRelationPT.getData().getLSZB(), UserPT.class);
                        CapitalStatic.setUserId(userPT.getUserId());
                    }
                    // The message obtained above is replaced by the combined login result, so a
                    // success here depends on doLogin_PT2OA rather than on this response alone.
                    msg = doLogin_PT2OA(asyOkHttpThread, okHttpUtils, mHandler);

                } else {
                    msg.what = 252;
                    msg.obj = resultRelationPT.getMsg();
                }
                // Posted without the minimum-display delay, since checkLogin_PT already applied
                // it.
                mHandler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                //在主线程中处理返回的信息
                if (msg.what == 253) {
                    //发送消息验证是否是最新版本
                    checkNewVersion();
                } else if (247 == msg.what) {
                    // 不做处理
                } else {
                    // Only codes other than 253 and 247 reach here; 247 deliberately causes no
                    // navigation.
                    toLoginPage();
                }
                return true;
            }
        }).start();
    }

    /**
     * Always logs in to OA, and also logs in to FTP when FileTransOnly or ServerIM is configured.
     * The result is 253 only if OA succeeded and, under FileTransOnly, FTP succeeded too. For
     * example, OA 253 with FTP 252 under FileTransOnly gives 252 with FTP's text, while under
     * ServerIM alone the FTP result is ignored and the result is 253.
     */
    private Message doLogin_PT2OA(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
        Message oaMessage = LoginActivity.loginPT2OA(mActivity, asyOkHttpThread, okHttpUtils);
        // This default message is read only under FileTransOnly, which also triggers the FTP
        // login, so the default itself never decides the outcome.
        Message transMsg = Message.obtain();
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly) || FlagHelper.hasImServer(FlagHelper.IMType.ServerIM)) {
            transMsg = LoginActivity.loginPT2FTP(mActivity, asyOkHttpThread, mHandler);
        }
        if (oaMessage.what == 253) {
            Message message = Message.obtain();
            if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
                if (transMsg.what == 253) message.what = 253;
                else {
                    message.what = 252;
                    if (transMsg.obj != null) message.obj = transMsg.obj;
                }
                return message;
            } else {
                message.what = 253;
            }
            return message;
        } else {
            Message message = Message.obtain();
            message.what = 252;
            // The failure text is carried over only when OA supplied one.
            if (oaMessage.obj != null) message.obj = oaMessage.obj;
            return message;
        }
    }

    /**
     * Automatic login without PT. It follows the same shape as checkLogin_PT but sends department
     * and organisation ids, fetches user info on success, and continues to checkNewVersion instead
     * of the relation lookup.
     */
    private void checkLogin() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
                // VPN setup runs only for auto-login when PT is not in use, followed by the same
                // uncounted one-second pause as the PT path.
                if (mAutoLogin && !FlagHelper.usePT()) {
                    MoaApplication application = MoaApplication.getInstance();
                    application.initial();
                    application.connectVpn();
                    Thread.sleep(1000);
                }

                long startTime = System.currentTimeMillis();
                Message msg = Message.obtain();

                if (mAutoLogin && NetWorkStatic.checkLogin()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userCode", NetWorkStatic.getUserCode());
                    map.put("userId", NetWorkStatic.getUserId());
                    map.put("deptId", NetWorkStatic.getDeptId());
                    map.put("orgId", NetWorkStatic.getUserOrgId());
                    String prefix8 = CryptoUtils.createRandomStr(8);
                    map.put("prefix8", prefix8);
                    map.put("imei", EquipmentMsgUtil.getDeviceId(mActivity));

                    Response response = okHttpUtils.postRSARequestWithSession(UrlAddress.OA_LOGIN_AUTO, map);
                    if (asyOkHttpThread.dealResponse(response)) {
                        MoaApplication application = MoaApplication.getInstance();
                        application.setRecvMessage(false);
                        return;
                    }
                    String result = Objects.requireNonNull(response.body()).string();
                    Gson gson = new Gson();
                    ResultLogin resultLogin = gson.fromJson(asyOkHttpThread.dealRSAResult(result), ResultLogin.class);

                    if ("200".equals(resultLogin.getCode())) {
                        //保存重要信息到网络静态参数
                        NetWorkStatic.setSession(resultLogin.getData().getSessionId());
                        // The stored AES key is the local prefix8 followed by the key from the
                        // server.
                        NetWorkStatic.setKeyServerAes(prefix8 + resultLogin.getData().getKey());
                        //获取当前登陆用户信息
                        OANetHelper.getUserInfo(asyOkHttpThread, okHttpUtils, mHandler);

                        msg.what = 253;
                    } else {
                        msg.what = 252;
                        msg.obj = resultLogin.getMsg();
                    }
                } else {
                    msg.what = 252;
                }
                long systemTime = System.currentTimeMillis();
                long runTime = systemTime - startTime;
                long delayTime = SHOW_TIME_MIN - runTime;
                // Same minimum-display delay as checkLogin_PT: the remaining part of 2000 ms, or
                // 200 ms once that time has already passed.
                mHandler.sendMessageDelayed(msg, delayTime <= 0 ? 200 : delayTime);
            }

            @Override
            public boolean handleMessage(Message msg) {
                //在主线程中处理返回的信息
                if (msg.what == 253) {
                    //发送消息验证是否是最新版本
                    checkNewVersion();
                } else if (247 == msg.what) {
                    // 不做处理
                } else {
                    // Code 247 is ignored; every other non-253 code opens the login page.
                    toLoginPage();
                }
                return true;
            }
        }).start();
    }

    /**
     * 跳转登陆页
     */
    private void toLoginPage() {
        // Navigates only while this activity is alive and on top of the stack. Otherwise the call
        // does nothing, so a result arriving after the user has moved on does not pull them to the
        // login page.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed() && isTopActivity()) {
            Intent mainPage = new Intent(mActivity, LoginActivity.class);
            mainPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainPage);
            finish();
        }
    }

    /**
     * 判断当前Activity是否在栈顶
     */
    private boolean isTopActivity() {
        String cmdName = ActivityManager.getInstance().getTopActivity().getComponentName().getClassName();
        // Uses contains rather than equality, so a top activity whose class name contains this
        // class's name also counts as a match.
        return cmdName.contains(mActivity.getComponentName().getClassName());
    }

    /**
     * 向服务器发送消息请求最新的App版本信息
     * 对比当前版本与服务器版本号 进行对应的处理
     */
    private void checkNewVersion() {
        // Requests the latest version with an empty parameter map. On 253 the AppVersion data
        // travels in msg.obj to handleMessage.
        new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
                HashMap<String, String> map = new HashMap<>();
                Response response = okHttpUtils.postAESRequest(UrlAddress.OA_VERSION_LAST, map);
                if (asyOkHttpThread.dealResponse(response)) return;
                String result = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultAppVersionLast resultAppVersionLast = gson.fromJson(asyOkHttpThread.dealAESResult(result), ResultAppVersionLast.class);

                Message message = Message.obtain();
                if (resultAppVersionLast.getCode().equals("200")) {
                    message.what = 253;
                    message.obj = resultAppVersionLast.getData();
                } else {
                    message.what = 252;
                    message.obj = resultAppVersionLast.getMsg();
                }
                mHandler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    MoaApplication application = MoaApplication.getInstance();
                    int curVersion = application.getVersion();
                    AppVersion appVersion = (AppVersion) msg.obj;
                    // The server reports the version as a string, which is parsed to an int and
                    // compared with the installed version number.
                    int newVersion = Integer.parseInt(appVersion.getCurVersion());

                    // On an exact match the application starts working and MainTabActivity opens
                    // with the original launch extras. A newer server version sends the user to
                    // the login page. An installed version higher than the server's only shows a
                    // toast, and the splash stays open.
                    if (curVersion == newVersion) {
                        //当前是最新版本
                        application.startWork();
                        Intent mainPage = new Intent(mActivity, MainTabActivity.class);
                        mainPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mainPage.putExtras(mActivity.getIntent());
                        startActivity(mainPage);
                        finish();
                    } else if (curVersion < newVersion) {
                        //当前版本低于最新版本 跳转登录页
                        toLoginPage();
                    } else {
                        Toast.makeText(mActivity, R.string.newApp_check_err, Toast.LENGTH_LONG).show();
                    }
                } else if (msg.what == 252) {
                    // The error is shown only when the message carries text; either way the login
                    // page follows.
                    if (msg.obj instanceof String) {
                        String err = (String) msg.obj;
                        Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
                    }
                    toLoginPage();
                } else {
                    // Any other code also opens the login page but returns false instead of true.
                    toLoginPage();
                    return false;
                }
                return true;
            }
        }).start();
    }
}
