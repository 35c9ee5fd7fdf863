/*
 * Binds the device to a user account: the user enters a code and password, and a background
 * request posts them with a freshly generated public key to the OA or PT bind endpoint, chosen by
 * FlagHelper.usePT(). A phone permission check runs first and only decides whether phone
 * identifiers are added to that request. In non-PT mode getData connects the VPN and loads the
 * organisation list, preselecting its first entry, and onClick refuses to bind until an
 * organisation is chosen, from that list or from OrgListActivity via onActivityResult. A
 * successful reply stores the returned user details in NetWorkStatic, shows the server message in
 * a dialog that closes the screen, and wipes settings, reminders, call records, IM data and the
 * fingerprint switch left from an earlier account. A long upward swipe opens
 * HideChangeWayActivity.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entitywoa.OrgData;
import cn.belsavan.mobileoffice_cn.entitywoa.UserBindInfo;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.listener.OnHidePwdClick;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.SdkVerCheckUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.finger.FingerprintUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.CryptoUtils;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBind;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultOrgList;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionVPNListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class BindingPhoneActivity extends BaseActivity {

    private EditText mEdCode;
    private EditText mEdPassword;
    private TextView mTv_address;
    /**
     * Y position of the last ACTION_DOWN, compared on ACTION_UP to detect a long upward swipe;
     * reset to 0 after each release.
     */
    private float y1 = 0;
    private LinearLayout mLay_address;
    /**
     * Organisation list loaded by getData; passed whole to OrgListActivity as the OrgData extra,
     * and its first entry becomes the default selection.
     */
    private ArrayList<OrgData> mOrgData = new ArrayList<>();
    /**
     * Organisation used by the non-PT bind; stays null until the list loads or the picker returns,
     * and toBind reads its id and div.
     */
    private OrgData mOrg;
    /**
     * Set by the phone permission callback just before binding starts, then read by the bind
     * request to decide whether getPhoneState adds device identifiers.
     */
    private boolean hasPermission = false;

    @Override
    protected int getLayoutId() {
        return R.layout.bundling_phone_layout;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.binding_phone));
        mEdCode = findViewById(R.id.edit_code);
        mEdPassword = findViewById(R.id.edit_pwd);
        ImageView bt_eyes = findViewById(R.id.bt_show_pwd);
        bt_eyes.setOnClickListener(new OnHidePwdClick(mEdPassword, bt_eyes));

        mTv_address = (TextView) findViewById(R.id.tv_address);
        mLay_address = (LinearLayout) findViewById(R.id.tr_address);
        // In PT mode no organisation is needed, so the address row is hidden and cannot be tapped.
        if (FlagHelper.usePT()) {
            mLay_address.setVisibility(View.GONE);
        } else {
            mLay_address.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initListener() {
        // Both the OK button and the address row route to this activity's onClick, which switches
        // on the view id.
        findViewById(R.id.bt_ok).setOnClickListener(BindingPhoneActivity.this);
        mLay_address.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started from the address row; resultCode is not
        // checked, so any returned intent carrying OrgData replaces the selection and its label.
        if (data != null && requestCode == 1) {
            mOrg = (OrgData) data.getSerializableExtra("OrgData");
            mTv_address.setText(mOrg.getName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_ok:
                try {
                    // Hiding the keyboard is best effort; a failure is only printed, so validation
                    // still runs.
                    KeyBoard.hideInput(BindingPhoneActivity.this, mEdPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String code = mEdCode.getText().toString();
                if (code.isEmpty()) {
                    Toast.makeText(BindingPhoneActivity.this, R.string.input_code_please, Toast.LENGTH_SHORT).show();
                    return;
                }
                final String pwd = mEdPassword.getText().toString();
                if (pwd.isEmpty()) {
                    Toast.makeText(BindingPhoneActivity.this, R.string.input_password_please, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Non-PT binding needs an organisation, so the picker opens first when none is set.
                if (!FlagHelper.usePT() && mOrg == null) {
                    onClick(mLay_address);
                    return;
                }

                // Binding goes ahead whether the phone permission group is granted or refused; the
                // only difference is hasPermission, which controls whether IMEI, IMSI and phone
                // numbers are collected.
                PermissionUtils.requestPermissions(Manifest.permission_group.PHONE)
                        .permissionCallback(new PermissionListener() {
                            @Override
                            public void onSuccess() {
                                hasPermission = true;
                                if (FlagHelper.usePT()) {
                                    toBind_PT(code, pwd);
                                } else {
                                    toBind(code, pwd);
                                }
                            }

                            @Override
                            public void onFailed(List<String> permissions) {
                                hasPermission = false;
                                if (FlagHelper.usePT()) {
                                    toBind_PT(code, pwd);
                                } else {
                                    toBind(code, pwd);
                                }
                            }
                        }).preparePermissions();
                break;
            // Opens the organisation picker with the current list; its choice comes back through
            // onActivityResult with request code 1.
            case R.id.tr_address:
                Intent intent = new Intent(mActivity, OrgListActivity.class);
                intent.putExtra("OrgData", mOrgData);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void getData() {
        // Background task that connects the VPN list, posts an empty form to the organisation-list
        // endpoint and hands the outcome to handleMessage through mHandler.
        final AsyOkHttpThread at = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils mOkhttp, final Handler mHandler) throws Exception {
                mOkhttp.setTimeOut(60);
                /*
                  先初始化并连接VPN，成功后再执行请求
                 */
                final MoaApplication app_ = MoaApplication.getInstance();
                app_.initial();
                // If connectVpnList returns false the task stops without sending any message from
                // here, so no list is loaded.
                if (!app_.connectVpnList(mHandler)) {
                    // failed
                    return;
                }

                HashMap<String, String> params = new HashMap<>();
                Response response = mOkhttp.postRequest(UrlAddress.OA_ORG_LIST, params);
                // When dealResponse returns true the body is not read and this method sends no
                // message.
                if (asyOkHttpThread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();

                Gson gson = new Gson();
                ResultOrgList resultOrgList = gson.fromJson(result, ResultOrgList.class);
                Message messages = Message.obtain();
                // Code "200" replaces the whole cached list with the returned data and posts 253;
                // any other code posts 252 carrying the server message.
                if ("200".equals(resultOrgList.getCode())) {
                    messages.what = 253;
                    mOrgData.clear();
                    mOrgData.addAll(resultOrgList.getData());
                } else {
                    messages.what = 252;
                    messages.obj = resultOrgList.getMsg();
                }
                mHandler.sendMessage(messages);
            }

            @Override
            public boolean handleMessage(Message message) {
                boolean back = true;
                switch (message.what) {
                    // 250 is treated like 252: a String payload is shown as a toast, and anything
                    // else is ignored.
                    case 250:
                    case 252:
                        if (message.obj instanceof String) {
                            String errorMsg = (String) message.obj;
                            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 253:
                        // An empty list leaves mOrg unchanged, so in non-PT mode pressing OK keeps
                        // opening the picker instead of binding.
                        if (mOrgData.size() > 0) {
                            mOrg = mOrgData.get(0);
                            mTv_address.setText(mOrg.getName());
                        }
                        break;
                    default:
                        // Unknown codes return false, marking the message as not handled here.
                        back = false;
                        break;
                }
                return back;
            }
        });
        // When a VPN is required, VPN permission is requested first and the organisation fetch
        // starts only after it is granted; a refusal just shows a toast. In PT mode the fetch is
        // skipped on both paths.
        if (FlagHelper.isConnectVpn()) {
            PermissionUtils.requestVPN()
                    .vpnCallback(new PermissionVPNListener() {
                        @Override
                        public void onSuccess() {
                            if (!FlagHelper.usePT()) {
                                at.setHintMsg(getString(R.string.processing_wait)).start();
                            }
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(BindingPhoneActivity.this, R.string.vpnpermission_failed, Toast.LENGTH_SHORT).show();
                        }
                    }).prepareVpn();
        } else if (!FlagHelper.usePT()) {
            at.setHintMsg(getString(R.string.processing_wait)).start();
        }
    }

    private void toBind(final String code, final String pwd) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils mOkhttp, final Handler mHandler) throws Exception {
                mOkhttp.setTimeOut(60);
                // 执行网络请求，同时等待结果
                HashMap<String, String> params = new HashMap<>();
                // deptId is sent empty, and orgId comes from mOrg, which onClick has made non-null
                // before toBind is reached in non-PT mode.
                params.put("userCode", code);
                params.put("userPwd", pwd);
                params.put("deptId", "");
                params.put("orgId", mOrg.getId());
                // Adds the device model fields, plus identifiers only when hasPermission is true.
                params.putAll(getPhoneState(mActivity, hasPermission));
                // 生成RSA密钥对
                {
                    // A new key pair is generated for each bind attempt: the public half is stored
                    // in NetWorkStatic and sent as pk, and the private half is handed to
                    // CryptoUtils before the request goes out.
                    HashMap<String, String> keyMap = (HashMap<String, String>) CryptoUtils.generator();
                    // 保存公钥
                    NetWorkStatic.setKeyClientPub(keyMap.get("publicKey"));
                    params.put("pk", NetWorkStatic.getKeyClientPub());

                    // 托管在内存中
                    CryptoUtils.setBindPriKey(keyMap.get("privateKey"));
                }
                Response response = mOkhttp.postRSARequest(UrlAddress.OA_BIND, params);
                if (asyOkHttpThread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                // 返回的报文是加密过的
                String dealResult = asyOkHttpThread.dealRSAResult(result);
                Gson gson = new Gson();
                ResultBind resultLogin = gson.fromJson(dealResult, ResultBind.class);
                Message messages = Message.obtain();
                // Both "200" and "201" count as success. The user fields are copied into
                // NetWorkStatic on this background path, and the division comes from the locally
                // selected organisation rather than from the reply.
                if ("200".equals(resultLogin.getCode()) || "201".equals(resultLogin.getCode())) {
                    messages.what = 253;
                    UserBindInfo bean = resultLogin.getData();
                    {
                        NetWorkStatic.setUserId(bean.getUserId());
                        NetWorkStatic.setUserCode(bean.getUserLoginCode());
                        NetWorkStatic.setUserName(bean.getUserName());
                        NetWorkStatic.setUserRealCode(bean.getUserCode());
                        NetWorkStatic.setUserOrgId(bean.getOrgId());
                        NetWorkStatic.setUserDiv(mOrg.getDiv());
                    }

                } else {
                    messages.what = 252;
                }
                // The server message is attached for both outcomes: it becomes the dialog text on
                // success and the toast text on failure.
                messages.obj = resultLogin.getMsg();
                mHandler.sendMessage(messages);
            }

            @Override
            public boolean handleMessage(Message message) {
                boolean back = true;
                switch (message.what) {
                    case 253: {
                        // Both the dialog and the data wipe depend on the message being a String,
                        // so a null server message leaves the screen open and the old data in
                        // place.
                        if (message.obj instanceof String) {
                            onBindSuccess((String) message.obj, code);
                            // 绑定成功后清除旧账号数据
                            onBindSuccessClear();
                        }
                    }
                    break;
                    case 252: {
                        if (message.obj instanceof String) {
                            String errorMsg = (String) message.obj;
                            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    default:
                        back = false;
                        break;
                }
                return back;
            }
        }).setHintMsg(getString(R.string.processing_wait)).start();
    }

    /**
     * PT模式下的绑定请求
     */
    private void toBind_PT(final String code, final String pwd) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils mOkhttp, final Handler mHandler) throws Exception {
                // Unlike toBind, the PT bind connects the VPN itself before sending, as getData
                // starts no request in PT mode.
                final MoaApplication app_ = MoaApplication.getInstance();
                app_.initial();
                if (!app_.connectVpnList(mHandler)) {
                    // failed
                    return;
                }

                // 执行网络请求，同时等待结果
                HashMap<String, String> params = new HashMap<>();
                // No deptId or orgId is sent in PT mode, so mOrg may still be null here.
                params.put("userCode", code);
                params.put("userPwd", pwd);
                params.putAll(getPhoneState(mActivity, hasPermission));

                // 生成RSA密钥对
                {
                    HashMap<String, String> keyMap = (HashMap<String, String>) CryptoUtils.generator();
                    // 保存公钥
                    NetWorkStatic.setKeyClientPub(keyMap.get("publicKey"));
                    params.put("pk", NetWorkStatic.getKeyClientPub());

                    // 托管在内存中
                    CryptoUtils.setBindPriKey(keyMap.get("privateKey"));
                }
                // Uses the PT variants of the RSA post and the result decoding; success stores
                // only the user id, name and code through the _PT setters.
                Response response = mOkhttp.postRSARequest_PT(UrlAddress.PT_BIND, params);
                if (asyOkHttpThread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();
                // 返回的报文是加密过的
                String dealResult = asyOkHttpThread.dealRSAResult_PT(result);
                Gson gson = new Gson();
                ResultBind resultLogin = gson.fromJson(dealResult, ResultBind.class);
                Message messages = Message.obtain();
                if ("200".equals(resultLogin.getCode()) || "201".equals(resultLogin.getCode())) {
                    messages.what = 253;
                    UserBindInfo bean = resultLogin.getData();
                    // 保存到内存 用户ID
                    NetWorkStatic.setUserId_PT(bean.getUserId());
                    // 保存到内存
                    NetWorkStatic.setUserName_PT(bean.getUserName());
                    NetWorkStatic.setUserCode_PT(bean.getUserCode());

                } else {
                    messages.what = 252;
                }
                messages.obj = resultLogin.getMsg();
                mHandler.sendMessage(messages);
            }

            @Override
            public boolean handleMessage(Message message) {
                boolean back = true;
                switch (message.what) {
                    case 253: {
                        if (message.obj instanceof String) {
                            onBindSuccess((String) message.obj, code);
                            // 绑定成功后清除旧账号数据
                            onBindSuccessClear();
                        }
                    }
                    break;
                    case 252: {
                        if (message.obj instanceof String) {
                            String errorMsg = (String) message.obj;
                            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    default:
                        back = false;
                        break;
                }
                return back;
            }
        }).setHintMsg(getString(R.string.processing_wait)).start();
    }

    /**
     * Builds the device fields for the bind form. Without permission, only model, Android version,
     * brand, manufacturer and display version are sent. With permission on Android 10 or newer (as
     * reported by SdkVerCheckUtils), imei carries hashAndroidID, and imsi and telNum are empty
     * strings; on older versions all three come from EquipmentMsgUtil. An exception stops the
     * filling, and the map built so far is returned.
     */
    public static HashMap<String, String> getPhoneState(Context context, boolean hasPermission) {
        EquipmentMsgUtil equipmentMsgUtil = new EquipmentMsgUtil(context);

        // 1、上传 Imei；2、上传  IMSI；3、上传电话号码；
        // 如果获取不到通话权限，是不上传空数据的
        HashMap<String, String> params = new HashMap<>();
        try {

            if (hasPermission) {
                if (SdkVerCheckUtils.isGreaterAndroid10()) {
                    params.put("imei", equipmentMsgUtil.hashAndroidID());
                    params.put("imsi", "");
                    params.put("telNum", "");
                } else {
                    params.put("imei", equipmentMsgUtil.getAllImei());
                    params.put("imsi", equipmentMsgUtil.getSimInfoAll());
                    params.put("telNum", equipmentMsgUtil.getAllPhoneNum());
                }
            }

            /*
                手机信息
             */
            params.put("telModel", EquipmentMsgUtil.getPhoneModel());
            params.put("telAndroid", EquipmentMsgUtil.getPhoneAndroidVer());
            /*
                品牌
             */
            params.put("telBrand", EquipmentMsgUtil.getPhoneBrand());
            /*
                生产厂商
             */
            params.put("telManufacturer", EquipmentMsgUtil.getPhoneMfrs());
            /*
                版本号
             */
            params.put("telVersion", EquipmentMsgUtil.getPhoneDisplay());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 弹出绑定成功弹窗
     */
    private void onBindSuccess(String msg, String userCode) {
        // Pressing OK finishes the activity, and the dismiss listener also finishes it when the
        // dialog is closed any other way; isFinishing prevents a second finish after OK.
        AlertDialog.Builder build = new AlertDialog.Builder(BindingPhoneActivity.this);
        build.setMessage(msg);
        build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭本页面
                finish();
            }
        });
        build.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        build.create().show();
    }

    /**
     * 绑定成功后，清除以前的数据
     */
    private void onBindSuccessClear() {
        // Wipes state belonging to a previously bound account, in this order: settings, OA
        // reminders, call records (through a separate module's DBUtils), IM server data only when
        // a server IM is configured, and finally the fingerprint unlock switch.
        DBUtils dbUtils = new DBUtils();
        // 1 清除setting数据库
        dbUtils.clearConfig();

        // 2 清除消息提醒数据库
        dbUtils.clearOaRemind();

        // 3 清除呼叫对讲的记录
        new cn.belsavan.mobileofficeassistant.database.DBUtils().clearRecord();

        // 4 新智讯IM数据库
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM)) {
            new cn.belsavan.server_im.database.DBUtils().clearIMServerData();
        }

        // 5 关闭指纹解锁
        FingerprintUtil.setFingerSwich(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            y1 = event.getY();//记录按下y坐标
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float y2 = event.getY();
            // Only a swipe whose upward travel exceeds four fifths of the screen height counts,
            // and the division truncates first. On a 2003 px screen the threshold is 2003/5 = 400,
            // times 4 = 1600, so pressing at y=1800 and releasing at y=150 (1650 px) opens the
            // hidden screen.
            if (y1 - y2 > (screenHeight / 5) * 4) {
                startActivity(new Intent(this, HideChangeWayActivity.class));
            }
            y1 = 0;
        }
        // The event still reaches the superclass whether or not the swipe matched.
        return super.onTouchEvent(event);
    }

}
