/*
 * Screen for getting the WPS app and activating it, open only to users holding both content flags
 * checked in initData. Each row starts one flow: downloading the app, showing a help page,
 * activating, or a one-off document download. Network work runs inside AsyOkHttpThread callbacks:
 * run executes in the background, stores its result in a field and sends message 253, and
 * handleMessage then acts on it. Downloading looks up a file id, asks for install permission and
 * hands off to FileDownLoadHelper. Activation first gets the phone permission and a device id,
 * fetches a key for that id and passes it to WpsUtils.serialWps, falling back to the download flow
 * when that returns false.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.SdkVerCheckUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsUtils;

import java.util.List;

public class WpsSerialActivity extends BaseActivity {

    private LinearLayout mLay_goDownload;
    private LinearLayout mLay_goHelp;
    private LinearLayout mLay_goSerial;
    private LinearLayout mLay_wps_once;

    /**
     * Written by the background run in downLoadWps and read by its handler after message 253;
     * stays null when the lookup finds nothing.
     */
    private String mWpsFid = null;
    /**
     * Key fetched for this device in doSerial; the handler reads it once 253 arrives.
     */
    private String mWpsSerial = null;

    /**
     * 跳转到WPS激活页面
     */
    public static void gotoSerialPage(Activity activity) {
        Intent intent = new Intent(activity, WpsSerialActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        // Both FlagHelper.getUpContent() and OANetHelper.isCanEditContent() must be true;
        // otherwise a toast shows, the screen finishes and false is returned.
        if (FlagHelper.getUpContent()) {
            if (OANetHelper.isCanEditContent()) {
                return true;
            }
        }
        Toast.makeText(mActivity, "没有WPS激活权限", Toast.LENGTH_SHORT).show();
        finish();
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.set_wps));

        mLay_goDownload = (LinearLayout) findViewById(R.id.lay_godownload);
        mLay_goHelp = (LinearLayout) findViewById(R.id.lay_help);
        mLay_goSerial = (LinearLayout) findViewById(R.id.lay_goserial);
        mLay_wps_once = (LinearLayout) findViewById(R.id.lay_wps_once);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wps_serial;
    }

    @Override
    public void getData() {
    }

    @Override
    public void initListener() {
        mLay_goDownload.setOnClickListener(this);
        mLay_goHelp.setOnClickListener(this);
        mLay_goSerial.setOnClickListener(this);
        mLay_wps_once.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_godownload:
                downLoadWps();
                break;
            case R.id.lay_help:
                ExplainActivity.gotoExplainPage(mActivity, ExplainActivity.getWpsSerialRes());
                break;
            case R.id.lay_goserial:
                doSerial();
                break;
            case R.id.lay_wps_once:
                WpsUtils.downLoadWpsDoc(mActivity);
                break;
        }
    }

    private void downLoadWps() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
                // Runs off the main thread; 253 is sent only when a file id was found, so a failed
                // lookup starts no download.
                mWpsFid = OANetHelper.getFidByRemark(thread, okHttp, "PLUGIN_MBO:WPS_PRO", handler);
                if (mWpsFid != null) {
                    handler.sendEmptyMessage(253);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandled = true;
                if (msg.what == 253) {
                    if (mWpsFid != null) {
                        // Install-package permission is checked first; only onSuccess starts the
                        // download, and a refusal does nothing.
                        PermissionUtils.checkInstallNewApkPer(mActivity, new PermissionUtils.NewApkPerListener() {
                            @Override
                            public void onSuccess() {
                                // The found id becomes request parameters through makeWOAParams
                                // and the file is saved as wps_pro.apk; every option is set before
                                // start() begins the transfer.
                                FileDownLoadHelper downloadHelper = new FileDownLoadHelper(mActivity,
                                        FileDownLoadHelper.DownType.WOA, FileDownLoadHelper.makeWOAParams(mWpsFid),
                                        "wps_pro.apk", "");
                                downloadHelper.setIsReqPer(true);
                                downloadHelper.setIsDownForever(false);
                                downloadHelper.setIsCanBackFor(true); //允许后台下载
                                downloadHelper.setIsOpenByWps(false, null);
                                downloadHelper.setIsOpenFile(true);
                                downloadHelper.start();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                } else {
                    // Code 252, when it arrives, reports failure through initDataError(true);
                    // every code other than 253 is returned as not handled.
                    if (252 == msg.what) {
                        initDataError(true);
                    }
                    isHandled = false;
                }
                return isHandled;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * 激活
     */
    private void doSerial() {
        // Any denial of the phone permission group sends the user to the app's details page
        // instead of activating.
        PermissionUtils.requestPermissions("android.permission-group.PHONE").permissionCallback(new PermissionListener() {
            @Override
            public void onSuccess() {
                final String imei;
                EquipmentMsgUtil util = new EquipmentMsgUtil(mActivity);
                String imeiStr;
                // From Android 10 ordinary apps cannot read the IMEI, so a hashed Android ID is
                // used; an empty result from either source stops here with a toast and no request.
                if (SdkVerCheckUtils.isGreaterAndroid10()) {
                    imeiStr = util.hashAndroidID();
                } else {
                    imeiStr = util.getAllImei();
                }
                if (TextUtils.isEmpty(imeiStr)) {
                    Toast.makeText(mActivity, "未获取到识别码,请打开获取设备信息权限或联系管理员", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Copied into a final local because imeiStr is assigned in two branches, and the
                // anonymous callback below can only capture an effectively final value.
                imei = imeiStr;
                new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                    @Override
                    public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
                        // Edit rights are fetched again over the network before the key; without
                        // them, message 10000 carries the text the handler shows.
                        if (OANetHelper.getEditContent(thread, okHttp, handler)) { //是否能编辑内容
                            mWpsSerial = OANetHelper.getWpsKey(thread, okHttp, imei, handler);
                            // 253 is sent only for a non-null key, so the handler never passes
                            // null to serialWps through this path.
                            if (mWpsSerial != null) {
                                handler.sendEmptyMessage(253);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 10000;
                            msg.obj = "没有激活权限，请联系管理员";
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean isHandled = true;
                        if (msg.what == 253) {
                            // When serialWps returns false the flow falls back to downLoadWps,
                            // starting the same download as the download row.
                            if (!WpsUtils.serialWps(mActivity, mWpsSerial)) {
                                downLoadWps();
                            }
                        } else if (msg.what == 10000) {
                            if (msg.obj != null) {
                                String m = (String) msg.obj;
                                Toast.makeText(mActivity, m, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 252 shows a fetch-failure toast; codes other than 253 and 10000 are
                            // reported as not handled.
                            if (252 == msg.what) {
                                Toast.makeText(mActivity, "获取激活码失败，请联系管理员", Toast.LENGTH_SHORT).show();
                            }
                            isHandled = false;
                        }
                        return isHandled;
                    }
                }).setHintMsg("正在获取激活").start();

            }

            @Override
            public void onFailed(List<String> deniedList) {
                // deniedList is not inspected; any denial opens the app's details page with the
                // read_phone_state message.
                PermissionUtils.gotoAppDetail(mActivity, getString(R.string.read_phone_state));
            }
        }).preparePermissions();
    }
}
