/*
 * Runs a security settings screen that toggles fingerprint login and lists the devices bound to
 * the current user, each with its recent logins. The toggle's state is a persisted flag in
 * FingerprintUtil, and it is switched on only after a fingerprint verification succeeds. getData
 * fetches the bound devices on a worker thread and stores them in mTempList; after phone
 * permission is granted, addBindHistoryView turns them into rows. Expanding a row loads that
 * device's login history once, and the action button posts a status change and then reloads the
 * list. Each request goes to the PT or OA endpoint as FlagHelper.usePT() picks, and the message
 * codes 253 (success) and 252 (failure) link each worker run to its handleMessage.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entitywoa.UserBindList;
import cn.belsavan.mobileoffice_cn.entitywoa.UserLoginHistory;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.SdkVerCheckUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.finger.FingerprintUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBindList;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultLoginHis;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import okhttp3.Response;

public class SafeSetActivity extends BaseActivity {

    private ImageView mImg_finger;
    /**
     * Raw device list, written by the getData worker before it sends message 253 and read later by
     * addBindHistoryView; mList holds the filtered copy that is actually shown.
     */
    private List<UserBindList> mTempList;
    private List<UserBindList> mList = new ArrayList<>();
    private LinearLayout mLay_login_history;
    /**
     * Assigned in addBindHistoryView and reused by addLoginHistoryView, which is only reachable
     * from rows that addBindHistoryView has already built.
     */
    private LayoutInflater mInflater;
    /**
     * Caps the login-history rows shown per device; for example, 25 returned entries show only the
     * first 10.
     */
    private static final int MAX_HIS = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_set;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.set_safe));

        mImg_finger = findViewById(R.id.img_finger_login);
        mLay_login_history = findViewById(R.id.lay_login_history);

        // Sets the switch icon from the persisted flag, so the toggle shows the stored state as
        // soon as the screen opens.
        refreshFingerLoginBtn();
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    public void initListener() {
        mImg_finger.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_finger_login) {
            // The branch is chosen by the stored flag rather than by the icon, so an on flag means
            // the click turns the feature off without any verification.
            if (FingerprintUtil.getFingerSwich()) {
                closeFingerLogin();
            } else {
                openFingerLogin();
            }
        }
    }

    @Override
    public void getData() {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils ok, Handler handler) throws Exception {
                Response resp;
                HashMap<String, String> param2 = new HashMap<>();//询问该用户绑定的设备列表
                // The user id comes from the same usePT() flag that later picks the endpoint and
                // the decryption helper, so all three stay on the same backend.
                param2.put("userId", FlagHelper.usePT() ? NetWorkStatic.getUserId_PT() : OANetHelper.getUserID());
                if (FlagHelper.usePT())
                    resp = ok.postAESRequest_PT(UrlAddress.PT_BIND_USER_LIST, param2);
                else
                    resp = ok.postAESRequest(UrlAddress.OA_BIND_USER_LIST, param2);

                // When dealResponse returns true the worker returns without sending any message,
                // so handleMessage sees neither 253 nor 252.
                if (thread.dealResponse(resp)) {
                    return;
                }
                // A null body makes requireNonNull throw, and the exception leaves run through its
                // throws clause.
                String temp = Objects.requireNonNull(resp.body()).string();
                Gson gson = new Gson();
                // The body is decrypted with the helper matching the backend and then parsed as
                // JSON into the bind-list result.
                ResultBindList resultBindList = gson.fromJson(FlagHelper.usePT() ? thread.dealAESResult_PT(temp) : thread.dealAESResult(temp), ResultBindList.class);
                Message msg = Message.obtain();
                if ("200".equals(resultBindList.getCode())) {
                    // The list is stored before the message is sent, so the 253 branch builds rows
                    // from this response.
                    mTempList = resultBindList.getData();
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = resultBindList.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    // Rows are built only once phone permission is granted, because
                    // addBindHistoryView reads the device identifier to mark the current phone; on
                    // denial a toast is shown and the existing rows stay as they were.
                    PermissionUtils.requestPermissions(Manifest.permission_group.PHONE).permissionCallback(new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            addBindHistoryView();
                        }

                        @Override
                        public void onFailed(List<String> deniedPermission) {
                            Toast.makeText(mActivity, R.string.safe_login_history_deny, Toast.LENGTH_SHORT).show();
                        }
                    }).preparePermissions();
                    return true;
                } else if (msg.what == 252) {
                    Toast.makeText(mActivity, R.string.safe_login_history_error, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return false;
                }
            }
        });
        thread.start();
    }

    private void openFingerLogin() {
        // The flag is cleared before verification begins, so the only place that turns it on is
        // onAuthenticateSucceeded.
        FingerprintUtil.setFingerSwich(false);
        FingerprintUtil fingerprintUtil = new FingerprintUtil(this, true);
        if (fingerprintUtil.isHardwareDetected()) {//判断手机硬件设备是否支持指纹
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.finger_unlock);
            builder.setMessage("");
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cancel button stops the pending fingerprint authentication; the
                    // AlertDialog closes itself after a button press.
                    fingerprintUtil.cancelAuthenticate();
                }
            });

            // The custom view holds the status text that each verification callback rewrites.
            View root = LayoutInflater.from(this).inflate(R.layout.dialog_fingerlock, null);
            final TextView textView = root.findViewById(R.id.tv_fingerlock);

            builder.setView(root);
            final Dialog dialog = builder.create();

            // The dialog stays hidden until onAuthenticateStart or onAuthenticateChanged shows it;
            // the no-enrolment and no-lock-screen cases only show a toast.
            fingerprintUtil.callFingerPrintVerify(new FingerprintUtil.IFingerprintResultListener() {
                @Override
                public void onNoEnroll() {
                    Toast.makeText(SafeSetActivity.this, R.string.finger_noRecord, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInSecurity() {
                    Toast.makeText(SafeSetActivity.this, R.string.finger_noLockWindow, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticateStart() {
                    if (textView != null) {
                        textView.setText(R.string.finger_please);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onAuthenticateError(int errMsgId, CharSequence errString) {
                    if (textView != null) {
                        // Shows the error text supplied with the callback in the dialog, which
                        // remains open.
                        textView.setText(errString);
                    }
                }

                @Override
                public void onAuthenticateFailed() {
                    if (textView != null) {
                        textView.setText(R.string.finger_failed);
                    }
                }

                @Override
                public void onAuthenticateHelp(int helpMsgId, CharSequence helpString) {
                    Toast.makeText(SafeSetActivity.this, helpString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticateSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    try {
                        // If doFinal throws here, the error is printed, the failure text is shown
                        // and the flag below stays off.
                        if (result.getCryptoObject() != null) {
                            // When a crypto object is present, its cipher's doFinal must complete
                            // before the switch turns on; without one, the success is accepted
                            // directly.
                            result.getCryptoObject().getCipher().doFinal();
                        }
                    } catch (IllegalBlockSizeException | BadPaddingException e) {
                        e.printStackTrace();
                        if (textView != null) {
                            textView.setText(R.string.finger_failed);
                        }
                        return;
                    }
                    // The flag is persisted first and the icon is then redrawn from it, so the
                    // icon matches the stored state.
                    FingerprintUtil.setFingerSwich(true);
                    refreshFingerLoginBtn();
                    if (textView != null) {
                        textView.setText(R.string.finger_success);
                        // The dialog closes 1000 ms later so the success text stays visible
                        // briefly.
                        textView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }, 1000);
                    }
                }

                // 手机录入的指纹被改变时触发
                @Override
                public void onAuthenticateChanged() {
                    textView.setText(R.string.finger_changed);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.finger_unsupport, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeFingerLogin() {
        // Turning the feature off needs no verification; the flag is cleared and the icon redrawn.
        FingerprintUtil.setFingerSwich(false);
        refreshFingerLoginBtn();
    }

    private void refreshFingerLoginBtn() {
        if (FingerprintUtil.getFingerSwich()) {
            // The icon only mirrors the persisted flag and holds no state of its own.
            mImg_finger.setImageResource(R.mipmap.btn_switch_true);
        } else {
            mImg_finger.setImageResource(R.mipmap.btn_switch_false);
        }
    }

    private void addBindHistoryView() {
        // mList and the row container are both cleared, so each reload rebuilds the rows from
        // scratch instead of appending duplicates.
        mList.clear();
        //去掉拒绝状态的
        for (UserBindList bean : mTempList) {
            if (!"3".equals(bean.getStatus())) {
                mList.add(bean);
            }
        }
        mLay_login_history.removeAllViews();
        mInflater = LayoutInflater.from(mActivity);
        EquipmentMsgUtil equipmentMsgUtil = new EquipmentMsgUtil(this);
        // The identifier compared with each record's imei field is the hashed Android ID on
        // Android 10 and above, and the IMEI string from getAllImei otherwise.
        String imei = SdkVerCheckUtils.isGreaterAndroid10() ? equipmentMsgUtil.hashAndroidID() : equipmentMsgUtil.getAllImei();
        String tip;
        boolean canDelete;
        for (final UserBindList bindList : mList) {
            final View view = mInflater.inflate(R.layout.item_bind_history, mLay_login_history, false);
            view.setTag(bindList);
            LinearLayout lay_bind_list = view.findViewById(R.id.lay_bind_list);
            final ImageView img_arrow = view.findViewById(R.id.img_arrow);
            TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
            TextView tvDeviceDelete = view.findViewById(R.id.tv_device_delete);
            final LinearLayout lay_login_his = view.findViewById(R.id.lay_login_his);

            //绑定设备名字
            String deviceName = bindList.getTelVersion();
            //是否是此手机
            if (imei.equals(bindList.getImei())) {
                // The phone in use gets a label suffix and no action button, so it cannot be
                // unbound from this screen.
                deviceName += "(当前设备)";
                tvDeviceDelete.setVisibility(View.GONE);
            } else {
                tvDeviceDelete.setVisibility(View.VISIBLE);
                // Status "1" is an active binding and "0" awaits review; any other status that
                // survived the filter is shown as unbound, with a delete-record action.
                if ("1".equals(bindList.getStatus())) {
                    canDelete = true;
                    tvDeviceDelete.setText("解除绑定");
                } else if ("0".equals(bindList.getStatus())) {
                    deviceName += "(未审核)";
                    canDelete = false;
                    tvDeviceDelete.setText("拒绝绑定");
                } else {
                    deviceName += "(已解绑)";
                    canDelete = false;
                    tvDeviceDelete.setText("删除记录");
                }
                // canDelete is reassigned on each loop pass, so its value is copied into a final
                // local for the anonymous listener to capture.
                final boolean finalCanDelete = canDelete;
                tvDeviceDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finalCanDelete picks the status that sendBindCmd sends: "2" for an
                        // active binding, "3" for a pending or unbound record.
                        sendBindCmd(bindList, finalCanDelete);
                    }
                });
            }

            // The identifier is cut to at most 15 characters and "..." is always appended, so a
            // 10-character id shows all 10 characters plus "..."; an empty last-login time shows
            // "无".
            tip = deviceName + "\r\n设备识别码:" + bindList.getImei().substring(0, Math.min(bindList.getImei().length(), 15)) + "..." + "\r\n上次登录时间:" + (!TextUtils.isEmpty(bindList.getLastLoginTime()) ? bindList.getLastLoginTime() : "无");
            tvDeviceName.setText(tip);
            lay_bind_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow's rotation serves as the expanded state: 90 degrees means
                    // expanded, and any other value means collapsed.
                    if (img_arrow.getRotation() == 90f) {
                        img_arrow.setRotation(0f);
                        lay_login_his.setVisibility(View.GONE);
                    } else {
                        img_arrow.setRotation(90f);
                        // getLoginHis makes a request only when this device's histories are still
                        // null, so re-expanding after a successful load just shows the rows
                        // already built.
                        getLoginHis(bindList, view);
                        lay_login_his.setVisibility(View.VISIBLE);
                    }
                }
            });
            mLay_login_history.addView(view);
        }
    }

    private void addLoginHistoryView(final UserBindList dataList, View view) {
        LinearLayout lay_login_his = view.findViewById(R.id.lay_login_his);
        // The history container is emptied before it is filled, so repeated loads do not stack
        // rows.
        lay_login_his.removeAllViews();
        // The loop stops at whichever limit comes first, the list size or MAX_HIS.
        for (int i = 0; i < dataList.getLoginHistories().size() && i < MAX_HIS; i++) {
            UserLoginHistory bean = dataList.getLoginHistories().get(i);
            View loginHisView = mInflater.inflate(R.layout.item_login_history, lay_login_his, false);
            TextView tvLoginTime = loginHisView.findViewById(R.id.tv_login_time);
            tvLoginTime.setText("登录时间:" + bean.getLogin_time() + "  IP:" + bean.getIp());
            lay_login_his.addView(loginHisView);
        }
    }

    private void sendBindCmd(final UserBindList bindList, final boolean forBind) {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils ok, Handler handler) throws Exception {
                Response resp;
                HashMap<String, String> param2 = new HashMap<>();//修改设备绑定状态
                param2.put("id", bindList.getId());
                // forBind true sends status "2", otherwise "3"; the record is identified only by
                // its server id.
                param2.put("status", forBind ? "2" : "3");
                if (FlagHelper.usePT())
                    resp = ok.postAESRequest_PT(UrlAddress.PT_BIND_DO, param2);
                else
                    resp = ok.postAESRequest(UrlAddress.OA_BIND_DO, param2);

                if (thread.dealResponse(resp)) {
                    return;
                }
                String temp = Objects.requireNonNull(resp.body()).string();
                Gson gson = new Gson();
                ResultBase resultBase = gson.fromJson(FlagHelper.usePT() ? thread.dealAESResult_PT(temp) : thread.dealAESResult(temp), ResultBase.class);
                Message msg = Message.obtain();
                if ("200".equals(resultBase.getCode())) {
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = resultBase.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    Toast.makeText(mActivity, R.string.allowsucceed, Toast.LENGTH_SHORT).show();
                    // On success the whole device list is fetched again, so the rows show the new
                    // status; a 252 result falls through to return false without a toast.
                    getData();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The worker is created before the confirmation dialog but started only from the OK
        // button; cancelling leaves it unstarted, so no request is sent.
        new AlertDialog.Builder(mActivity).setTitle(R.string.remind).
                setMessage(R.string.safe_login_history_delete_ask)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        thread.start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create().show();
    }

    private void getLoginHis(final UserBindList bindList, final View view) {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils ok, Handler handler) throws Exception {
                Response resp;
                HashMap<String, String> param2 = new HashMap<>();//用户登录最近N次登录信息
                param2.put("userId", FlagHelper.usePT() ? NetWorkStatic.getUserId_PT() : OANetHelper.getUserID());
                param2.put("imei", bindList.getImei());
                if (FlagHelper.usePT())
                    resp = ok.postAESRequest_PT(UrlAddress.PT_BIND_USER_LAST_LOGIN, param2);
                else
                    resp = ok.postAESRequest(UrlAddress.OA_BIND_USER_LAST_LOGIN, param2);

                if (thread.dealResponse(resp)) {
                    return;
                }
                String temp = Objects.requireNonNull(resp.body()).string();
                Gson gson = new Gson();
                ResultLoginHis resultLoginHis = gson.fromJson(FlagHelper.usePT() ? thread.dealAESResult_PT(temp) : thread.dealAESResult(temp), ResultLoginHis.class);
                Message msg = Message.obtain();
                if ("200".equals(resultLoginHis.getCode())) {
                    // The history is cached on the bean itself, which is what the null check at
                    // the end of getLoginHis relies on.
                    bindList.setLoginHistories(resultLoginHis.getData());
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = resultLoginHis.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    addLoginHistoryView(bindList, view);
                    return true;
                } else if (msg.what == 252) {
                    // A failure shows a toast but returns false, so the message is still reported
                    // as unhandled.
                    Toast.makeText(mActivity, R.string.allowfailed, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return false;
                }
            }
        });
        // The fetch is skipped when histories are already cached; a reload through getData parses
        // fresh beans, so their caches start out empty again.
        if (bindList.getLoginHistories() == null) {
            thread.start();
        }
    }

}
