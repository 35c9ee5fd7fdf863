/*
 * Shows the app version, battery-optimization status and a support hotline. From here the user can
 * check for an update, view the update history, upload a log report or manage battery
 * whitelisting. Each network action runs in an AsyOkHttpThread: its run callback posts a Message
 * to the handler, with what 253 for success and 252 for a server error, and its handleMessage
 * updates the UI. When an update check finds a higher server version, it calls checkInstallPer,
 * then checkHarmonyOs, then installApk, which downloads the APK.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.logic.ReportLog;
import cn.belsavan.mobileoffice_cn.utils.BatteryHelper;
import cn.belsavan.mobileoffice_cn.utils.HarmonyOSUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultAppVersionLast;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultAppVersionList;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class AboutActivity extends BaseActivity {
    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.about));
        // The version label shows the version name with the formatted numeric version cut out, and
        // tv_versionCode shows that formatted version alone; e.g. a name "2.1.0 beta" with
        // getVerStr giving "2.1.0" leaves " beta" in the label.
        UiUtil.setTextView(this, R.id.version,MoaApplication.getInstance().getVersionName().replace(AppVersion.getVerStr(MoaApplication.getInstance().getVersion()),""));
        String vername = AppVersion.getVerStr(MoaApplication.getInstance().getVersion());
        UiUtil.setTextView(this, R.id.tv_versionCode, vername );

        // The label starts as off and turns on only when the app is already exempt from battery
        // optimizations; onResume refreshes it later.
        UiUtil.setTextView(this, R.id.tv_battery, getString(R.string.battery_off));
        if(BatteryHelper.isIgnoringBatteryOptimizations(mActivity)){
            UiUtil.setTextView(this, R.id.tv_battery, getString(R.string.battery_on));
        }
        // The activity itself is the listener, so these four rows are told apart by view id in
        // onClick.
        findViewById(R.id.lay_checkupdate).setOnClickListener(this);
        findViewById(R.id.lay_updateMsg).setOnClickListener(this);
        findViewById(R.id.lay_sendreport).setOnClickListener(this);
        findViewById(R.id.lay_battery).setOnClickListener(this);
        // Loading of the support hotline starts as soon as the views exist.
        getSupport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_checkupdate:
                onClickUpdate();
                break;
            case R.id.lay_updateMsg:
                updateMSG();
                break;
            case R.id.lay_sendreport:
                // The log upload runs in the background with the given label as its reason; the
                // toast shows right after start and does not wait for the upload to finish.
                AsyOkHttpThread asyOkHttpThread = new AsyOkHttpThread(mActivity, new ReportLog(mActivity, "用户主动上传", false));
                asyOkHttpThread.start();
                Toast.makeText(this, getString(R.string.sendtoast), Toast.LENGTH_SHORT).show();
                break;
            case R.id.lay_battery:
                if(BatteryHelper.isIgnoringBatteryOptimizations(this)){//已加入白名单
                    BatteryHelper.openAutoStart(this);//打开自启动设置
                }else {//未加入白名单
                    BatteryHelper.requestIgnoreBatteryOptimizations(this);//申请加入白名单
                    // The label is refreshed at once, but the request's outcome may only be known
                    // after the user comes back, which is why onResume refreshes it again.
                    updateBatteryLabel();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the battery exemption each time the activity returns to the foreground, e.g.
        // after leaving the screen opened from lay_battery.
        updateBatteryLabel();
    }

    private void updateBatteryLabel() {
        UiUtil.setTextView(this, R.id.tv_battery, getString(BatteryHelper.isIgnoringBatteryOptimizations(this) ? R.string.battery_on : R.string.battery_off));
    }

    /**
     * Asks the server for the latest version and compares its number with the installed one.
     */
    void onClickUpdate() {
        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                String url = UrlAddress.OA_VERSION_LAST;
                HashMap<String, String> reqparams = new HashMap<String, String>();
                Response response = okHttpUtils.postAESRequest(url, reqparams);
                // When dealResponse returns true, run ends without sending any message, so
                // handleMessage is not reached.
                if (thread.dealResponse(response)) {
                    return;
                }
                // requireNonNull throws on a missing body; the body text goes through
                // dealAESResult before being parsed as JSON.
                String strbody = Objects.requireNonNull(response.body()).string();

                String decodeStr = thread.dealAESResult(strbody);

                Gson gson2 = new Gson();
                ResultAppVersionLast bean = gson2.fromJson(decodeStr, ResultAppVersionLast.class);
                final Message msg = Message.obtain();
                // Only code "200" yields what 253 with the AppVersion; any other code yields 252
                // with the server message, which handleMessage below does not handle and returns
                // false for.
                if (bean.getCode().equals("200")) {
                    msg.what = 253;
                    msg.obj = bean.getData();
                } else {
                    msg.what = 252;
                    msg.obj = bean.getMsg();
                }

                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        int nowver = MoaApplication.getInstance().getVersion();
                        AppVersion ver = (AppVersion) msg.obj;
                        // curVersion must be a numeric string, since Integer.parseInt throws
                        // NumberFormatException otherwise.
                        final int newver = Integer.parseInt(ver.getCurVersion());

                        // Example: installed 105 against server 106 leads to checkInstallPer, 106
                        // against 106 shows the up-to-date toast, and 107 against 106 shows the
                        // error toast because the installed build is newer.
                        if (nowver == newver) {
//                        当前版本是最新的
                            Toast.makeText(mActivity, R.string.newApp_check_isnew, Toast.LENGTH_LONG).show();
                        } else if (nowver < newver) {
                            //发现新版本
                            checkInstallPer(ver);
                        } else {
//                      程序版本比服务器版本还新
                            Toast.makeText(mActivity, R.string.newApp_check_err, Toast.LENGTH_LONG).show();
                        }
                        break;

                    default:
                        return false;
                }


                return true;
            }
        });

        // 显示等待框
        thread.setHintMsg(getString(R.string.processing_wait)).start();
    }


    //=============================app自身升级检查

//    检查安装权限
    private void checkInstallPer(AppVersion ver) {
        // From Android 8.0 installing an APK needs the user's permission to install unknown apps.
        // Without it the user is offered that settings page and this call does not go on to
        // download; the user can tap check update again once permission is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            boolean b = getPackageManager().canRequestPackageInstalls();//判断是否有安装权限
            if (!b) {//没权限申请权限
                new AlertDialog.Builder(AboutActivity.this).setTitle(R.string.remind).setMessage(R.string.install_not_allowed)//打开设置界面
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The package Uri opens the unknown-sources setting for this
                                    // app only.
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    startActivityForResult(intent, 10086);//打开安装权限
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(true).create().show();
            } else {
                checkHarmonyOs(ver);
            }
        } else {
            checkHarmonyOs(ver);
        }
    }

//    鸿蒙检查
    private void checkHarmonyOs(AppVersion ver) {
        // A Harmony device in pure mode only gets a warning toast; installApk is still called in
        // every case.
        if(HarmonyOSUtils.isHarmonyOs()){//判断是否是鸿蒙系统
            if(HarmonyOSUtils.readPureModeState(mActivity)){//判断是否是鸿蒙纯净模式
                Toast.makeText(mActivity, R.string.newApp_check_harmonyOs, Toast.LENGTH_LONG).show();
            }
        }
        installApk(ver);
    }

//    安装
    private void installApk(AppVersion ver) {
        // The version's file id builds the download parameters, and the saved file is named after
        // the version id, e.g. id 42 gives "42.apk".
        FileDownLoadHelper fileDownLoadHelper = new FileDownLoadHelper(mActivity, FileDownLoadHelper.DownType.WOA, FileDownLoadHelper.makeWOAParams(ver.getFileId()), ver.getId() + ".apk", "apk");
        // The three options are set before start so the helper uses them for this download.
        fileDownLoadHelper.setIsReqPer(true);
        fileDownLoadHelper.setIsDownForever(false);
        fileDownLoadHelper.setIsOpenFile(true);
        fileDownLoadHelper.start();
    }

    /**
     * Fetches the version history and shows it as an HTML dialog.
     */
    private void updateMSG() {
        //网络请求更新信息
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                String url = UrlAddress.OA_VERSION_LIST;
                HashMap<String, String> reqparams = new HashMap<String, String>();
                reqparams.put("size", "");
                Response response = okHttpUtils.postAESRequest(url, reqparams);
                if (thread.dealResponse(response)) {
                    return;
                }
                String strbody = Objects.requireNonNull(response.body()).string();

                String decodeStr = thread.dealAESResult(strbody);

                Gson gson2 = new Gson();
                ResultAppVersionList bean = gson2.fromJson(decodeStr, ResultAppVersionList.class);
                final Message msg = Message.obtain();
                // As in onClickUpdate, a code other than "200" is sent as 252, which handleMessage
                // leaves unhandled.
                if (bean.getCode().equals("200")) {
                    msg.what = 253;
                    msg.obj = bean.getData();
                } else {
                    msg.what = 252;
                    msg.obj = bean.getMsg();
                }

                handler.sendMessage(msg);

            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        // A null or empty list shows nothing at all.
                        if (null != msg.obj) {
                            List<AppVersion> infos = (List<AppVersion>) msg.obj;
                            if(!infos.isEmpty()){
                                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this );
                                String title = "更新记录";
                                builder.setTitle(title);

                                String info_show = "";
                                for (AppVersion appversion : infos) {
                                    // Each version becomes an enlarged heading with its formatted
                                    // number, followed by its remark items one per line; e.g. the
                                    // remark "Fix login;Speed up" becomes "<br>Fix login;<br>Speed
                                    // up;".
                                    String newonestr = "<font color=#000000><big>版本" + AppVersion.getVerStr(Integer.parseInt(appversion.getCurVersion())) +
                                            "主要更新</big></font><br><font color=#000000>";
                                    // split drops trailing empty strings, so a remark ending in
                                    // ";" adds no blank line, and the semicolon is appended back
                                    // to each item.
                                    String[] details = appversion.getRemark().split(";");
                                    for (String unit : details) {
                                        newonestr += "<br>" + unit + ";";
                                    }
                                    info_show += (newonestr + "</font><br><br>");
                                }
                                builder.setMessage(Html.fromHtml(info_show));
                                // The button only dismisses the dialog; its listener does nothing
                                // else.
                                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        thread.start();
    }

    /**
     * 服务支持热线
     */
    private void getSupport() {
        TextView support = (TextView) findViewById(R.id.support);
        // The hotline text is cleared first, so nothing stale shows while the request runs or if
        // it fails.
        support.setText("");
        //创建线程获取支持信息
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                final Message msg = Message.obtain();
                // Unlike the update checks, failures here are caught and sent as what 252 with the
                // exception text, so the user sees a toast instead of an empty field.
                try {
                    String result = OANetHelper.getSupport(thread, okHttpUtils);
                    msg.what = 253;
                    msg.obj = result;
                } catch (Exception e) {
                    msg.what = 252;
                    msg.obj = e.toString();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        // The text is HTML, and LinkMovementMethod makes its links tappable; a
                        // payload that is not a String returns false as unhandled.
                        if (msg.obj instanceof String) {
                            TextView support = (TextView) findViewById(R.id.support);
                            support.setText(Html.fromHtml((String) msg.obj));
                            support.setMovementMethod(LinkMovementMethod.getInstance());
                            break;
                        } else {
                            return false;
                        }
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, "获取支持信息失败" + msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        thread.start();
    }
}
