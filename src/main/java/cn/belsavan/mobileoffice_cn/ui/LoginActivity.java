/*
 * Runs the login screen. It restores a remembered password, shows the bound user, and can offer
 * fingerprint unlock. It then runs either the PT chain or the direct OA chain of network logins,
 * and goes on to MainTabActivity once the version check passes. Each network step is an
 * AsyOkHttpThread: its run method does the requests and posts a Message to the handler, and its
 * handleMessage reacts to it. Code 253 starts the next step, 252 carries a server message to
 * toast, and noBind reports an HTTP 999 reply. The PT chain is doLoginPT, then getPTRelUser (which
 * also logs in to OA and, where configured, the FTP side), then checkNewVersion. The direct chain
 * is checkDept, an optional department choice, doLogin, then checkNewVersion. A null password
 * anywhere in these chains means automatic login, which sends stored ids with the session instead
 * of a typed password.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.belsavan.capital.utils.CapitalStatic;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entity.LoginException;
import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;
import cn.belsavan.mobileoffice_cn.entitywoa.LoginFromPT;
import cn.belsavan.mobileoffice_cn.entitywoa.UserDept;
import cn.belsavan.mobileoffice_cn.entitywoa.UserPT;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.logic.ReportLog;
import cn.belsavan.mobileoffice_cn.ui.listener.OnHidePwdClick;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Config;
import cn.belsavan.mobileoffice_cn.utils.HarmonyOSUtils;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.SdkVerCheckUtils;
import cn.belsavan.mobileoffice_cn.utils.finger.FingerprintUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.CryptoUtils;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultAppVersionLast;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultCurUserDept;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultLogin;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultLoginFromPT;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultRelationPT;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionVPNListener;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileofficeassistant.utils.FTPStatic;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;
import cn.belsavan.vpn.EVpnException;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import okhttp3.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Message code posted when a login or department request gets HTTP 999. Its value must stay
     * apart from the 250–255 codes, because the same handler switches handle both.
     */
    static final int noBind = 1000;

    /**
     * Kept as a field so checkNewVersion can use it as the anchor when hiding the keyboard before
     * leaving the screen.
     */
    private Button mBtn_login;
    private EditText mEtPassword;
    /**
     * Read in the success branches of doLoginPT and doLogin to decide whether the password is
     * stored or removed.
     */
    private CheckBox mCkb_remember;

    /**
     * Department used by doLogin. It must be set before doLogin runs: checkDept sets it when
     * exactly one department comes back, and showDeptChooseDia sets it from the user's pick. It is
     * read both for the manual request and, for every success, to store the department id.
     */
    private UserDept mCurDepts;
    /**
     * Filled by checkDept's worker, which clears it and adds the server list only on a 200 reply.
     * It is then read by checkDept's handler and by the chooser dialog. It is created up front so
     * the first clear has a list to work on.
     */
    private List<UserDept> mDepts = new ArrayList<>();

    private static final String TAG = "LoginActivity";

    /**
     * Holds the password text taken when the login button is clicked; only onClick writes it.
     */
    String mStrPwd;

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        ((TextView) findViewById(R.id.version)).setText("v4.1.25 " + "示例单位");

        findViewById(R.id.lay_bundling_phone_login).setOnClickListener(this);

        mEtPassword = findViewById(R.id.edit_pwd);

        ImageView btnPas = findViewById(R.id.bt_show_pwd);
        btnPas.setOnClickListener(new OnHidePwdClick(mEtPassword, btnPas));

        //记住密码
        mCkb_remember = findViewById(R.id.cbt_remember);

        //登录空间
        View vLoginspace = findViewById(R.id.view_loginspace);

        // 用户登录
        mBtn_login = findViewById(R.id.login_btn);
        mBtn_login.setOnClickListener(this);

        /**
         * APN设置入口
         */
        ImageButton imwifi = findViewById(R.id.im_apn);
        TextView tvApn = findViewById(R.id.set_apn);
        LinearLayout layApn = findViewById(R.id.lay_set_apn);

        // The APN entry is hidden when a VPN connection or the public network is in use. Only in
        // the remaining case is it shown, made clickable and followed by the automatic Wi-Fi/APN
        // prompt.
        if (FlagHelper.isConnectVpn()) {
            imwifi.setVisibility(View.GONE);
            tvApn.setVisibility(View.GONE);
            layApn.setVisibility(View.GONE);
        } else if (FlagHelper.getPublicNet()) {
            imwifi.setVisibility(View.GONE);
            tvApn.setVisibility(View.GONE);
            layApn.setVisibility(View.GONE);
        } else {
            layApn.setVisibility(View.VISIBLE);
            imwifi.setVisibility(View.VISIBLE);
            tvApn.setVisibility(View.VISIBLE);

            layApn.setOnClickListener(this);
            //启动自动设置
            doSettingWIFIDly();
        }

        // The checkbox follows whether FlagHelper holds a saved password. A null or empty value
        // leaves it unchecked and the field blank; otherwise the field is prefilled. A failure
        // while reading is logged and the screen carries on without the saved value.
        try {
            mCkb_remember.setVisibility(View.VISIBLE);
            vLoginspace.setVisibility(View.GONE);

            String pwd = FlagHelper.getRememberPwd();
            if (TextUtils.isEmpty(pwd)) {
                mCkb_remember.setChecked(false);
            } else {
                mCkb_remember.setChecked(true);
                mEtPassword.setText(pwd);
            }
        } catch (Exception e) {
            Log.e("password", "获取密码失败");
            e.printStackTrace();
        }

        /**
         *  Android 10 以上显示由 AndroidID 生成的设备码
         */
        if (SdkVerCheckUtils.isGreaterAndroid10()) {
            TextView tvDeviceID = findViewById(R.id.tv_device_id);

            EquipmentMsgUtil eq = new EquipmentMsgUtil(mActivity);
            tvDeviceID.setText("设备码：" + eq.hashAndroidID());
        }
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible. So coming back from
        // BindingPhoneActivity refreshes the bound-user label and may offer the fingerprint prompt
        // again.
        super.onStart();

        getBindUserName();
    }

    //当登录用户绑定成功后，显示用户名码
    private void getBindUserName() {

        // Code and name come from the PT store when FlagHelper.usePT() is on, and from the OA
        // store otherwise. The label is only filled when a code exists, for example "Name (code)".
        String userCode = null;
        if (FlagHelper.usePT()) {
            userCode = NetWorkStatic.getUserCode_PT();
        } else {
            userCode = NetWorkStatic.getUserCode();
        }

        String userName = null;
        if (FlagHelper.usePT()) {
            userName = NetWorkStatic.getUserName_PT();
        } else {
            userName = NetWorkStatic.getUserName();
        }

        if (null != userCode) {
            TextView tvLoginUser = (TextView) findViewById(R.id.user_login);
            tvLoginUser.setText(userName + " (" + userCode + ")");
            // Uses the same text colours as the password field for the label.
            tvLoginUser.setTextColor(mEtPassword.getTextColors());
        }

        // While the fingerprint switch is on, the prompt is offered on every onStart.
        if (FingerprintUtil.getFingerSwich()) {
            fingerLogin();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                mStrPwd = mEtPassword.getText().toString();
                // Manual login needs both a typed password and a stored user code for the active
                // mode. If either is missing, the same toast is shown and nothing is sent, so a
                // device with no bound user cannot log in here.
                if (mStrPwd.isEmpty() || TextUtils.isEmpty(FlagHelper.usePT() ? NetWorkStatic.getUserCode_PT() : NetWorkStatic.getUserCode())) {
                    Toast.makeText(this, R.string.input_password_please, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A non-null password selects the manual endpoints in doLoginPT and doLogin, where
                // the typed password is sent.
                onBtLogin(mStrPwd);
                break;

            // Opens the phone binding screen; the onStart refresh then picks up whatever user it
            // stored.
            case R.id.lay_bundling_phone_login:
                startActivity(new Intent(this, BindingPhoneActivity.class));
                break;

            case R.id.lay_set_apn:
                doAutoSettingWIFI(false);

                break;
            default:
                break;
        }
    }

    private void fingerLogin() {
        // Fingerprint APIs need API 23. Below that the method returns and the user logs in by
        // password.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        FingerprintUtil fingerUtil = new FingerprintUtil(this, false);

        // Without fingerprint hardware no dialog is built and nothing happens.
        if (fingerUtil.isHardwareDetected()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.finger_unlock);
            builder.setMessage("");
            builder.setCancelable(false);
            // The cancel button stops the running authentication. Dialog buttons close an
            // AlertDialog by default, so the dialog goes away as well.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    fingerUtil.cancelAuthenticate();
                }
            });

            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_fingerlock, null);
            TextView tvFingerLock = (TextView) inflate.findViewById(R.id.tv_fingerlock);

            builder.setView(inflate);
            // The dialog is only created here. It is shown later, from onAuthenticateStart or
            // onAuthenticateChanged.
            final Dialog dialog = builder.create();

            //调用指纹服务
            fingerUtil.callFingerPrintVerify(new FingerprintUtil.IFingerprintResultListener() {
                @Override
                public void onNoEnroll() {
                    Toast.makeText(LoginActivity.this, R.string.finger_noRecord, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInSecurity() {
                    Toast.makeText(LoginActivity.this, R.string.finger_noLockWindow, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticateStart() {
                    // The dialog is shown only when the text view was found, so a layout without
                    // tv_fingerlock never shows the prompt.
                    if (null != tvFingerLock) {
                        tvFingerLock.setText(R.string.finger_please);

                        if (!dialog.isShowing()) dialog.show();
                    }
                }

                @Override
                public void onAuthenticateError(int errMsgId, CharSequence errString) {
                    if (null != tvFingerLock) {
                        tvFingerLock.setText(errString);
                    }
                }

                @Override
                public void onAuthenticateFailed() {
                    if (null != tvFingerLock) {
                        tvFingerLock.setText(R.string.finger_failed);
                    }
                }

                @Override
                public void onAuthenticateHelp(int helpMsgId, CharSequence helpString) {
                    Toast.makeText(LoginActivity.this, helpString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticateSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // If the result carries a CryptoObject, its cipher must finish doFinal. If
                    // that throws, the success is dropped: no text change, the dialog stays open
                    // and no login starts. A result without a CryptoObject goes straight to the
                    // login step.
                    if (null != result.getCryptoObject()) {
                        //成功后 获取cipher 对指纹密码解码
                        try {
                            result.getCryptoObject().getCipher().doFinal();

                        } catch (IllegalBlockSizeException | BadPaddingException
                                | NullPointerException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    if (null != tvFingerLock) {
                        tvFingerLock.setText(R.string.finger_success);

                        // Waits 1000 ms so the success text can be seen, then closes the dialog
                        // and starts automatic login with a null password. This is reached only
                        // when the text view exists.
                        tvFingerLock.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != dialog) dialog.dismiss();

                                //指纹验证通过后自动登录
                                onBtLogin(null);
                            }
                        }, 1000);
                    }

                }

                @Override
                public void onAuthenticateChanged() {
                    // A changed fingerprint set turns the switch off through FingerprintUtil, so
                    // later onStart calls stop offering the prompt.
                    FingerprintUtil.setFingerSwich(false);
                    tvFingerLock.setText(R.string.finger_changed);
                    if (!dialog.isShowing()) dialog.show();
                }

            });
        }
    }

    /**
     * Starts whichever login chain FlagHelper.usePT() selects. With a VPN configured, the chain
     * only runs from the permission callback's onSuccess; a refusal shows a toast and stops. An
     * EVpnException from requesting or preparing the VPN is shown as a long toast with its MsgId.
     */
    void onBtLogin(String password) {
        try {

            if (FlagHelper.isConnectVpn()) {
                PermissionUtils.requestVPN()
                        .vpnCallback(new PermissionVPNListener() {
                            @Override
                            public void onSuccess() {
                                if (FlagHelper.usePT()) {
                                    doLoginPT(password);
                                } else {
                                    //检查用户部门信息
                                    checkDept(password);
                                }
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(LoginActivity.this, R.string.vpnpermission_failed, Toast.LENGTH_SHORT).show();
                            }
                        }).prepareVpn();
            } else {
                if (FlagHelper.usePT()) {
                    doLoginPT(password);
                } else {
                    //检查用户部门信息
                    checkDept(password);
                }
            }

        } catch (EVpnException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, e.MsgId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs in to PT inside an AsyOkHttpThread. A null password does an automatic login with the
     * stored PT user id and session; a non-null one sends the typed password. On success it stores
     * the PT session and AES key and moves on to getPTRelUser.
     */
    void doLoginPT(final String password) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                okHttpUtils.setTimeOut(60);

                MoaApplication application = MoaApplication.getInstance();
                // The application is set up and the VPN list connected before any request. If
                // connectVpnList returns false, run ends and this method posts no message.
                application.initial();

                if (!application.connectVpnList(handler)) return;

                // Waits one second after the VPN step before the first request.
                Thread.sleep(1000);

                // 平台登录参数
                HashMap<String, String> params = new HashMap<>();

                Log.i(TAG, "start PT_LOGIN ");

                params.put("userCode", NetWorkStatic.getUserCode_PT());
                // Automatic login sends the stored PT user id in place of userPwd; exactly one of
                // the two keys is sent.
                if (null == password) {
                    params.put("userId", NetWorkStatic.getUserId_PT());
                } else {
                    params.put("userPwd", password);
                }
                // An 8-character random prefix is sent as prefix8. On success it is put in front
                // of the key from the server to form the stored PT AES key: an 8-character prefix
                // and a 24-character key give a 32-character string.
                String prefix = CryptoUtils.createRandomStr(8);
                params.put("prefix8", prefix);
                params.put("imei", EquipmentMsgUtil.getDeviceId(mActivity));//设备码

                //自动登录带session请求，手动登录不带
                Response response;
                if (null == password) {
                    // The endpoint also differs: PT_LOGIN_AUTO for automatic login, PT_LOGIN for a
                    // typed password.
                    response = okHttpUtils.postRSARequestWithSession_PT(UrlAddress.PT_LOGIN_AUTO, params);
                    Log.i(TAG, "PT_LOGIN_AUTO response" + response.toString());
                } else {
                    response = okHttpUtils.postRSARequest_PT(UrlAddress.PT_LOGIN, params);
                    Log.i(TAG, "PT_LOGIN response" + response.toString());
                }

                Message message = Message.obtain();
                // A true result from dealResponse means the reply cannot be used. Only HTTP 999
                // becomes a noBind message; any other failure ends the worker without posting
                // anything here.
                if (asyOkHttpThread.dealResponse(response)) {
                    if (999 == response.code()) {
                        message.what = noBind;
                        handler.sendMessage(message);
                    }
                    return;
                }

                // A null body throws from requireNonNull instead of being parsed.
                String str = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();

                ResultLogin result = gson.fromJson(asyOkHttpThread.dealRSAResult_PT(str), ResultLogin.class);

                Log.i(TAG, "PT_LOGIN result" + result);
                // The business code is compared as the string "200". Any other code posts 252 with
                // the server's message, and the session and key are left untouched.
                if ("200".equals(result.getCode())) {
                    //业务赋值
                    NetWorkStatic.setSession_PT(result.getData().getSessionId());
                    NetWorkStatic.setKeyServerAes_PT(prefix + result.getData().getKey());

                    message.what = 253;

                } else {
                    message.what = 252;
                    message.obj = result.getMsg();

                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {

                boolean handled = true;
                switch (msg.what) {
                    case 252:
                        if (msg.obj instanceof String) {
                            String msgStr = (String) msg.obj;
                            Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // On 253 the next step, getPTRelUser, is started first. The password choice is
                    // saved right away, without waiting for that step or the version check. Only a
                    // non-null, typed password is stored; an unchecked box removes the saved
                    // password even during automatic login.
                    case 253:
                        //获取平台关联用户
                        getPTRelUser();

                        try {
                            if (mCkb_remember.isChecked()) {
                                if (null != password) FlagHelper.setRememberPwd(password);
                            } else {
                                FlagHelper.removePwd();
                            }

                        } catch (Exception e) {
                            Log.e("password", "记住密码失败");
                            e.printStackTrace();
                        }

                        break;

                    case noBind:

                        Toast.makeText(mActivity, "未查询到绑定信息,登录失败", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        }).setHintMsg(getString(R.string.logining_wait)).start();
    }

    /**
     * Fetches the PT user's links to other services. Each non-empty entry is a JSON string parsed
     * into UserPT. The OA entry sets the OA user id, the FTP entry fills FTPStatic, and the LSZB
     * entry fills CapitalStatic. It then calls doLoginByPTUserInfo in the same worker, so
     * loginPT2OA reads the user id set just before.
     */
    void getPTRelUser() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                okHttpUtils.setTimeOut(60);

                // PT_USER_RELATION
                HashMap<String, String> params = new HashMap<>();

                params.put("userId", NetWorkStatic.getUserId_PT());

                Response response = okHttpUtils.postAESRequest_PT(UrlAddress.PT_USER_RELATION, params);
                Log.i(TAG, "PT_USER_RELATION response" + response.toString());

                Message message = Message.obtain();
                // On a failed reply the worker ends without posting, so the login stops with no
                // toast from this step.
                if (asyOkHttpThread.dealResponse(response)) return;

                String str = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();

                ResultRelationPT result = gson.fromJson(asyOkHttpThread.dealAESResult_PT(str), ResultRelationPT.class);

                Log.i(TAG, "PT_USER_RELATION result" + result);
                if ("200".equals(result.getCode())) {
                    //业务赋值
                    if (!TextUtils.isEmpty(result.getData().getOA())) {
                        UserPT userAuth = gson.fromJson(result.getData().getOA(), UserPT.class);
                        //业务赋值
                        NetWorkStatic.setUserId(userAuth.getUserId());
                    }

                    if (!TextUtils.isEmpty(result.getData().getFTP())) {
                        UserPT userAuth = gson.fromJson(result.getData().getFTP(), UserPT.class);

                        FTPStatic.setUserId(userAuth.getUserId());
                        FTPStatic.setUserCode(userAuth.getUserCode());
                        FTPStatic.setUserDiv(userAuth.getUserDiv());
                        FTPStatic.setUserType(userAuth.getUserType());
                    }

                    if (!TextUtils.isEmpty(result.getData().getLSZB())) {
                        UserPT userAuth = gson.fromJson(result.getData().getLSZB(), UserPT.class);

                        CapitalStatic.setUserId(userAuth.getUserId());
                        CapitalStatic.setUserCode(userAuth.getUserCode());
                    }

                    // The message from the combined OA/FTP login replaces the local one, so the
                    // handler sees its 253 or 252 and its text.
                    message = doLoginByPTUserInfo(asyOkHttpThread, okHttpUtils, handler);
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {

                boolean handled = true;
                switch (msg.what) {
                    case 252:
                        if (msg.obj instanceof String) {
                            String msgStr = (String) msg.obj;
                            Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Success here goes straight to the version check; the password was already
                    // saved in doLoginPT's handler.
                    case 253:
                        checkNewVersion();
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        }).setHintMsg(getString(R.string.logining_wait)).start();
    }

    /**
     * Runs the OA login and, when either IM server type is configured, the FTP login, then merges
     * them into one message. The FTP login runs even when OA fails. Traces: OA 253 with
     * FileTransOnly and FTP 252 "x" gives 252 "x". OA 253 with only ServerIM gives 253 whatever
     * the FTP result was. OA 252 gives 252 with the OA text.
     */
    private Message doLoginByPTUserInfo(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

        //OA登录
        Message messageOA = loginPT2OA(mActivity, asyOkHttpThread, okHttpUtils);

        //FTP登录
        Message messageFTP = Message.obtain();
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly) || FlagHelper.hasImServer(FlagHelper.IMType.ServerIM))
            messageFTP = loginPT2FTP(mActivity, asyOkHttpThread, handler);

        Message messageRet;
        if (messageOA.what == 253) {
            messageRet = Message.obtain();

            //PT2OA登录成功并且登录FTP配置可用
            if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
                // messageFTP holds a real FTP result here, because FileTransOnly being set is also
                // one of the conditions that ran loginPT2FTP.
                if (messageFTP.what == 253) {
                    messageRet.what = 253;
                } else {
                    messageRet.what = 252;
                    if (null != messageFTP.obj) {
                        messageRet.obj = messageFTP.obj;
                    }
                }

                return messageRet;
            }

            messageRet.what = 253;
            return messageRet;
        }

        messageRet = Message.obtain();
        messageRet.what = 252;
        //PT2OA登录错误
        if (null != messageOA.obj) {
            messageRet.obj = messageOA.obj;
        }

        return messageRet;
    }

    /**
     * Static OA login using the identity that PT supplied. It sends the OA user id, the client
     * public key, a random prefix and the phone state from BindingPhoneActivity.getPhoneState.
     * Both "200" and "201" count as success, and either one copies the user, organisation,
     * department and division fields into NetWorkStatic.
     */
    public static Message loginPT2OA(Activity activity, AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils) throws Exception {
        HashMap<String, String> params = new HashMap<>();

        params.put("userId", NetWorkStatic.getUserId());
        params.put("pk", NetWorkStatic.getKeyClientPub());
        String prefix = CryptoUtils.createRandomStr(8);
        params.put("prefix8", prefix);
        params.putAll(BindingPhoneActivity.getPhoneState(activity, true));

        Response response = okHttpUtils.postRSARequest(UrlAddress.OA_LOGIN_AUTO_PT, params);

        // A transport failure returns 252 with the HTTP code added to the text; for example, a 500
        // reply gives "请求发生错误，错误码：500".
        if (asyOkHttpThread.dealResponse(response)) {
            Message message = Message.obtain();

            message.what = 252;
            message.obj = "请求发生错误，错误码：" + response.code();
            return message;
        }

        String str = Objects.requireNonNull(response.body()).string();
        Gson gson = new Gson();

        ResultLoginFromPT result = gson.fromJson(asyOkHttpThread.dealRSAResult(str), ResultLoginFromPT.class);

        Message message = Message.obtain();
        if ("200".equals(result.getCode()) || "201".equals(result.getCode())) {

            LoginFromPT loginFromPT = result.getData();

            //Assign values  赋值
            NetWorkStatic.setUserCode(loginFromPT.getUserLoginCode());
            NetWorkStatic.setUserName(loginFromPT.getUserName());
            NetWorkStatic.setUserRealCode(loginFromPT.getUserCode());
            NetWorkStatic.setUserOrgId(loginFromPT.getOrgId());
            NetWorkStatic.setDeptId(loginFromPT.getDeptId());
            NetWorkStatic.setUserDiv(loginFromPT.getDiv());

            NetWorkStatic.setSession(loginFromPT.getSessionId());
            // The stored OA AES key is the local prefix followed by the server key, the same way
            // as in doLoginPT.
            NetWorkStatic.setKeyServerAes(prefix + loginFromPT.getKey());

            message.what = 253;

        } else {
            message.what = 252;
        }
        // The server message is set on success and failure alike. In the failure case,
        // doLoginByPTUserInfo passes it on for the toast.
        message.obj = result.getMsg();

        return message;
    }

    /**
     * Static FTP step. It binds the phone through the SharedLib from connectServer, then logs in
     * by user code. The bind result picks the branch, and the login result picks the message. Both
     * normal return paths release the SharedLib.
     */
    public static Message loginPT2FTP(Activity activity, AsyOkHttpThread asyOkHttpThread, Handler handler) {
        HashMap<String, String> params = new HashMap<>();

        params.put("user_code", FTPStatic.getUserCode());
        params.put("user_pwd", FTPStatic.getUserCode());
        params.put("division", FTPStatic.getUserDiv());
        params.put("user_type", FTPStatic.getUserType());

        params.putAll(BindingPhoneActivity.getPhoneState(activity, true));

        SharedLib ftp = asyOkHttpThread.connectServer();

        HashMap<String, String> allMap = SharedLib.string2map(ftp.bindPhoneByTypeObj(params));

        Message message = Message.obtain();
        // A missing or null result yields code 254. A copy made by Message.obtain(message) is
        // posted, so the returned instance is not the one that was queued. In getPTRelUser's
        // handler, 254 falls to the default branch.
        if (!allMap.containsKey("result") || allMap.get("result") == null) {
            message.what = 254;
            handler.sendMessage(Message.obtain(message));

            ftp.release();
            return message;
        }

        switch (allMap.get("result")) {
            // Bind results "0" and "3" both count as bound. The returned user_id is stored and the
            // login follows.
            case "0":
            case "3":
                FTPStatic.setUserBind(allMap.get("user_id"));

                HashMap<String, String> login = ftp.loginByType(FTPStatic.getUserCode());
                // String.valueOf turns a missing result into the text "null", which falls to the
                // default branch with the Unknown reason.
                String loginResult = String.valueOf(login.get("result"));
                switch (loginResult) {
                    case "0":
                        for (String key : new String[]{"user_id", "user_name", "user_code", "division", "workserver_id"}) {
                            new Config.SharedConfig().putConfigSync(key, login.get(key)); // the keys the file requests read
                        }
                        message.what = 253;
                        break;

                    case "1": //未绑定
                        message.what = 252;
                        message.obj = activity.getString(LoginException.Reason.NotBind.getMsgId());
                        break;

                    case "2": //号码错误
                        message.what = 252;
                        message.obj = activity.getString(LoginException.Reason.WrongPhone.getMsgId());
                        break;

                    case "3": //密码错误
                        message.what = 252;
                        message.obj = activity.getString(LoginException.Reason.WrongPwd.getMsgId());
                        break;

                    default:
                        message.what = 252;
                        message.obj = activity.getString(LoginException.Reason.Unknown.getMsgId());
                        break;
                }
                break;

            // Bind results "1" and "2" map to the wrong-password and wrong-database-password
            // strings. Any other bind result gives 252 with no text, so the PT chain stops without
            // a toast.
            case "1":
                message.what = 252;
                message.obj = activity.getString(R.string.wrong_password);
                break;

            case "2":
                message.what = 252;
                message.obj = activity.getString(R.string.wrong_dbpassword);
                break;

            default:
                message.what = 252;
                break;
        }

        ftp.release();
        return message;
    }

    /**
     * 获取用户的部门信息
     */
    void checkDept(final String password) {
        try {
            KeyBoard.hideInput(this, mEtPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                okHttpUtils.setTimeOut(60);

                if (!FlagHelper.usePT()) {
                    MoaApplication application = MoaApplication.getInstance();
                    application.initial();

                    if (!application.connectVpnList(handler)) return;

                    Thread.sleep(1000);
                }
                Log.i(TAG, "start get OA_DEPT_LIST");

                HashMap<String, String> params = new HashMap<>();
                params.put("userId", NetWorkStatic.getUserId());
                params.put("code", NetWorkStatic.getUserCode());
                params.put("orgId", NetWorkStatic.getUserOrgId());
                params.put("imei", EquipmentMsgUtil.getDeviceId(mActivity));//设备码

                Message message = Message.obtain();

                Response response = okHttpUtils.postRSARequest(UrlAddress.OA_DEPT_LIST, params);
                Log.i(TAG, "OA_DEPT_LIST response" + response.toString());

                if (asyOkHttpThread.dealResponse(response)) {
                    if (999 == response.code()) {
                        message.what = noBind;
                        handler.sendMessage(message);
                    }

                    return;
                }

                String str = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();

                ResultCurUserDept result = gson.fromJson(asyOkHttpThread.dealRSAResult(str), ResultCurUserDept.class);
                Log.i(TAG, "OA_DEPT_LIST result" + result);
                if ("200".equals(result.getCode())) {

                    // The list is only replaced on a 200 reply. The handler then reads it on 253
                    // to decide the next step.
                    mDepts.clear();
                    mDepts.addAll(result.getData().getList());

                    message.what = 253;
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {

                boolean handled = true;
                switch (msg.what) {
                    case 250:
                    case 252:
                        if (msg.obj instanceof String) {
                            String msgStr = (String) msg.obj;
                            Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT).show();

                        }
                        break;
                    case 253:
                        // No departments gives a toast and stops. Exactly one is chosen
                        // automatically and logged in. Two or more open the chooser; for example,
                        // three departments give a three-item list.
                        if (mDepts.isEmpty()) {
                            Toast.makeText(mActivity, "未查到用户部门", Toast.LENGTH_SHORT).show();

                        } else if (1 == mDepts.size()) {
                            mCurDepts = mDepts.get(0);
                            doLogin(password);
                        } else {
                            //多个部门，需要用户选择
                            showDeptChooseDia(password);
                        }
                        break;

                    case noBind:
                        Toast.makeText(mActivity, "未查询到绑定信息,登录失败", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        }).setHintMsg(getString(R.string.checking_user_info)).start();
    }

    /**
     * Lists the department names in mDepts order, so the tapped index maps back to the same entry.
     * The index is checked against the current size because mDepts is shared and refilled by
     * checkDept.
     */
    void showDeptChooseDia(final String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String[] strDepts = new String[mDepts.size()];
        for (int i = 0; i < mDepts.size(); i++) {
            strDepts[i] = mDepts.get(i).getDEPT_NAME();
        }

        builder.setTitle("选择登录部门")
                .setItems(strDepts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < mDepts.size()) {
                            mCurDepts = mDepts.get(which);

                            doLogin(password);
                        } else {
                            Toast.makeText(mActivity, "选择部门异常，请尝试重新登录选择", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setCancelable(true).create().show();
    }

    /**
     * OA login inside an AsyOkHttpThread. A typed password sends userPwd and the chosen
     * department. A null password sends the stored user id and department id through the
     * session-carrying automatic endpoint. Both modes send the org id, device code and a fresh
     * 8-character prefix.
     */
    void doLogin(final String password) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                okHttpUtils.setTimeOut(60);

                // OA登录参数
                HashMap<String, String> params = new HashMap<>();

                Log.i(TAG, "start OA_LOGIN ");

                params.put("userCode", NetWorkStatic.getUserCode());
                if (null == password) {
                    params.put("userId", NetWorkStatic.getUserId());
                    params.put("deptId", NetWorkStatic.getDeptId());
                } else {
                    params.put("userPwd", password);
                    params.put("deptId", mCurDepts.getDEPT_ID());
                }
                params.put("orgId", NetWorkStatic.getUserOrgId());
                String prefix = CryptoUtils.createRandomStr(8);
                params.put("prefix8", prefix);
                params.put("imei", EquipmentMsgUtil.getDeviceId(mActivity));//设备码

                //自动登录带session请求，手动登录不带
                Response response;
                if (null == password) {
                    response = okHttpUtils.postRSARequestWithSession(UrlAddress.OA_LOGIN_AUTO, params);
                    Log.i(TAG, "OA_LOGIN_AUTO response" + response.toString());
                } else {
                    response = okHttpUtils.postRSARequest(UrlAddress.OA_LOGIN, params);
                    Log.i(TAG, "OA_LOGIN response" + response.toString());
                }

                Message message = Message.obtain();
                if (asyOkHttpThread.dealResponse(response)) {
                    if (999 == response.code()) {
                        message.what = noBind;
                        handler.sendMessage(message);
                    }

                    return;
                }

                String str = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();

                ResultLogin result = gson.fromJson(asyOkHttpThread.dealRSAResult(str), ResultLogin.class);

                Log.i(TAG, "OA_LOGIN result" + result);
                // Only "200" counts as success. Session, prefix-plus-key AES key and the chosen
                // department id are stored before any further call.
                if ("200".equals(result.getCode())) {
                    //业务赋值
                    NetWorkStatic.setSession(result.getData().getSessionId());
                    NetWorkStatic.setKeyServerAes(prefix + result.getData().getKey());
                    //赋值，保存部门ID
                    NetWorkStatic.setDeptId(mCurDepts.getDEPT_ID());

                    // The user info fetch runs in this worker with the same handler, before 253 is
                    // posted.
                    OANetHelper.getUserInfo(asyOkHttpThread, okHttpUtils, handler);

                    message.what = 253;

                    handler.sendMessage(message);
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();

                    handler.sendMessage(message);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {

                boolean handled = true;
                int what = msg.what;
                switch (what) {
                    case 252:
                        if (msg.obj instanceof String) {
                            String msgStr = (String) msg.obj;
                            Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Success starts the version check and applies the remember-password choice.
                    // Only a typed password is stored, and an unchecked box removes any saved one.
                    case 253:
                        checkNewVersion();

                        try {
                            if (mCkb_remember.isChecked()) {
                                if (null != password) FlagHelper.setRememberPwd(password);
                            } else {
                                FlagHelper.removePwd();
                            }

                        } catch (Exception e) {
                            Log.e("password", "记住密码失败");
                            e.printStackTrace();
                        }
                        break;

                    case noBind:
                        Toast.makeText(mActivity, "未查询到绑定信息,登录失败", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        }).setHintMsg(getString(R.string.logining_wait)).start();
    }

    /**
     * Fetches the latest app version with an empty AES request and compares its integer curVersion
     * with the installed version. Equal versions start work and open MainTabActivity. A newer
     * server version goes to the install flow, and a lower one shows an error toast. For example,
     * installed 411 and server "412" lead to dealInstallPer.
     */
    private void checkNewVersion() {
        //启动版本检查线程
        new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                // OA_VERSION_LAST
                HashMap<String, String> params = new HashMap<String, String>();

                Response response = okHttpUtils.postAESRequest(UrlAddress.OA_VERSION_LAST, params);
                if (asyOkHttpThread.dealResponse(response)) return;

                String str = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();

                ResultAppVersionLast result = gson.fromJson(asyOkHttpThread.dealAESResult(str), ResultAppVersionLast.class);

                Message message = Message.obtain();
                // A 252 reply is posted but falls to the default branch in handleMessage, so a
                // failed check leaves the user on this screen.
                if (result.getCode().equals("200")) {
                    message.what = 253;
                    message.obj = result.getData();

                } else {
                    message.what = 252;
                    message.obj = result.getMsg();

                }

                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {

                boolean handled = true;
                int what = msg.what;
                switch (what) {
                    case 253:
                        final int version = MoaApplication.getInstance().getVersion();
                        final AppVersion data = (AppVersion) msg.obj;
                        int newV = Integer.parseInt(data.getCurVersion());
                        if (version == newV) {
                            MoaApplication.getInstance().startWork();

                            try {
                                KeyBoard.hideInput(mActivity, mBtn_login);
                            } catch (Exception e) {
                                Log.e("LoginActivity", "Close KeyBoard Error");
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity on top
                            // of the task. The extras of the intent that opened this screen are
                            // passed on, and this activity is finished so back does not return to
                            // it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtras(getIntent());
                            startActivity(intent);
                            finish();
                        } else if (version < newV) {
                            dealInstallPer(data);

                        } else {
                            Toast.makeText(mActivity, R.string.newApp_check_err, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        }).setHintMsg(getString(R.string.checking_ver_wait)).start();


        //上传登录日志
        new AsyOkHttpThread(mActivity, new ReportLog(mActivity, "登录自动上传", true)).start();
    }

    private boolean checkInstallPer() {
        // From API 26 the app must be allowed to install packages. If not, a dialog offers the
        // settings page and false is returned, so the download does not start.
        if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.install_not_allowed)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 10086);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(true)
                    .create().show();
            return false;
        }
        return true;
    }

    /**
     * Asks about the download only when install permission is already in place.
     */
    private void dealInstallPer(final AppVersion data) {
        if (checkInstallPer()) {
            downNewApkAsk(data);
        }
    }

    /**
     * 询问是否下载APK
     */
    private void downNewApkAsk(final AppVersion data) {
        // The dialog cannot be cancelled, so the user must pick download or exit. Exit and the
        // back key both call onBackPressed, which finishes this screen and releases application
        // resources; the search key is consumed.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.find_newver))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        checkHarmonyOs(data);
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            onBackPressed();
                            return false;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void checkHarmonyOs(AppVersion data) {
        // In HarmonyOS pure mode a warning toast is shown, but the download still goes ahead.
        if (HarmonyOSUtils.isHarmonyOs() && HarmonyOSUtils.readPureModeState(mActivity)) {
            Toast.makeText(mActivity, R.string.newApp_check_harmonyOs, Toast.LENGTH_LONG).show();
        }
        installApk(data);
    }

    /**
     * 下载新的apk
     */
    private void installApk(AppVersion data) {
        // Downloads the file with the version's file id and saves it as "<id>.apk"; an id of 57
        // gives "57.apk".
        FileDownLoadHelper helper = new FileDownLoadHelper(mActivity, FileDownLoadHelper.DownType.WOA,
                FileDownLoadHelper.makeWOAParams(data.getFileId()), data.getId() + ".apk", "apk");
        helper.setIsReqPer(true);
        helper.setIsDownForever(false);
        helper.setIsOpenFile(true);

        helper.start();
    }

    /**
     * Waits 500 ms in an AsyncProcess, then sends 255, whose handler starts the Wi-Fi/APN flow in
     * asking mode. An interrupted wait is only logged, and the message is still sent.
     */
    void doSettingWIFIDly() {
        AsyncProcess process = new AsyncProcess(LoginActivity.this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                asyncProcess.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg_wifi) {
                switch (msg_wifi.what) {
                    case 255:
                        doAutoSettingWIFI(true);
                        return true;
                    default:
                        return false;
                }
            }
        });
        process.start();
    }

    /**
     * The Wi-Fi step comes before APN. If Wi-Fi is off, it records false and goes on. If it is on,
     * a saved Yes closes Wi-Fi and records true, a saved No records false, and any other saved
     * value asks. isQuestionSetting true continues to doChangeApn; false opens the APN page
     * directly.
     */
    void doAutoSettingWIFI(final boolean isQuestionSetting) {
        if (!AppUtil.getWifiState(this)) {
            MoaApplication.getInstance().setOpenWifi(false);
            //直接询问是否设置APN
            if (isQuestionSetting) {
                doChangeApn();
            } else {
                openApnActivity();
            }
            return;
        }

        FlagHelper.DialogHintShowFlag isDlgHint = FlagHelper.getIsDlgHint(FlagHelper.HintContent.WIFI);
        switch (isDlgHint) {
            case Yes:
                MoaApplication.getInstance().setOpenWifi(true);
                AppUtil.closeWifiNetwork(this);

                //询问是否设置APN
                if (isQuestionSetting) {
                    doChangeApn();
                } else {
                    openApnActivity();
                }
                return;
            case No:
                MoaApplication.getInstance().setOpenWifi(false);

                //询问是否设置APN
                if (isQuestionSetting) {
                    doChangeApn();
                } else {
                    openApnActivity();
                }
                return;
        }

        // The answer is saved through saveQuestionCheck before acting on it. Only the positive
        // button closes Wi-Fi and records true; both buttons go on to the APN step.
        String strMessage = getString(R.string.toast_wifi);
        openQuestionCheckDlg(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveQuestionCheck((AlertDialog) dialog, FlagHelper.HintContent.WIFI, which);

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppUtil.closeWifiNetwork(LoginActivity.this);
                    MoaApplication.getInstance().setOpenWifi(true);
                }

                //询问是否设置APN
                if (isQuestionSetting) {
                    doChangeApn();
                } else {
                    openApnActivity();
                }
            }
        }, strMessage);
    }

    /**
     * A saved Yes opens the settings page at once, and a saved No does nothing. Otherwise the user
     * is asked: a yes opens settings, and a no records that the APN page was not opened.
     */
    void doChangeApn() {
        FlagHelper.DialogHintShowFlag isDlgHint = FlagHelper.getIsDlgHint(FlagHelper.HintContent.APN);
        switch (isDlgHint) {
            case Yes:
                openApnActivity();
                return;
            case No:
                return;
        }

        String strMessage = getString(R.string.is_set_apn);
        openQuestionCheckDlg(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveQuestionCheck((AlertDialog) dialog, FlagHelper.HintContent.APN, which);

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openApnActivity();
                } else {
                    MoaApplication.getInstance().setOpenApnActivity(false);
                }
            }
        }, strMessage);
    }

    private void openApnActivity() {
        // The flag is set before the settings page starts. On Android 10 and above the data
        // roaming page opens by its action string, otherwise the APN page. NEW_TASK is set on both
        // intents.
        MoaApplication.getInstance().setOpenApnActivity(true);

        //Android 10 以上打开数据漫游设置页，否则打开APN设置页
        if (SdkVerCheckUtils.isGreaterAndroid10()) {
            Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent("android.settings.APN_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. The layout
     * includes the cb_isShow checkbox that saveQuestionCheck reads when the dialog is clicked.
     */
    void openQuestionCheckDlg(DialogInterface.OnClickListener listener, String strMessage) {
        View v_check = LayoutInflater.from(this).inflate(R.layout.question_check_dlg, null);
        ((TextView) v_check.findViewById(R.id.txt_msg)).setText(strMessage);

        new AlertDialog.Builder(this)
                .setView(v_check)
                .setTitle("提醒")
                .setCancelable(false)
                .setPositiveButton("是", listener)
                .setNegativeButton("否", listener)
                .show();
    }

    /**
     * Saves Yes or No for the topic only when the "remember" box is ticked. Otherwise it stores
     * NONE, which the callers' switches do not match, so the question is asked again next time.
     */
    void saveQuestionCheck(AlertDialog which_dlg, FlagHelper.HintContent content, int which) {
        CheckBox isShow = (CheckBox) which_dlg.findViewById(R.id.cb_isShow);
        if (isShow != null && isShow.isChecked()) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                FlagHelper.setIsDlgHint(content, FlagHelper.DialogHintShowFlag.Yes);
            } else {
                FlagHelper.setIsDlgHint(content, FlagHelper.DialogHintShowFlag.No);
            }
        } else {
            FlagHelper.setIsDlgHint(content, FlagHelper.DialogHintShowFlag.NONE);
        }
    }

    /**
     * 退出时终止部分任务
     */
    @Override
    public void onBackPressed() {
        // The normal back handling runs first, then the application releases its resources. The
        // update dialog's exit button and back key also come here.
        super.onBackPressed();

        MoaApplication.getInstance().release(true);
    }
}
