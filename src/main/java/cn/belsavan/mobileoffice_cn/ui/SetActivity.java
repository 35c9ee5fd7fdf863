/*
 * Shows the settings screen: the title, the current user's name and code from NetWorkStatic, and a
 * list of entries whose clicks all go through onClick to other screens or dialogs. viewCtrl shows
 * or hides the serial-number entry once, based on two flags. Quitting goes through a confirm
 * dialog. After that, doLoginOut posts the logout request through postAESRequest on an
 * AsyOkHttpThread. From handleMessage it then ends the local session and restores the network
 * setup.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.NetWorkStatic;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

/**
 * 设置
 */
public class SetActivity extends BaseActivity {
    @Override
    protected boolean initData() {
        // No intent extras are needed, so data setup always succeeds.
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        ((TextView) findViewById(R.id.title_text)).setText(R.string.set);

        UiUtil.bindBack(this, R.id.back);

        // Name and code are set only here, so they show the values NetWorkStatic holds at the time
        // initViews runs.
        UiUtil.setTextView(this, R.id.Name, NetWorkStatic.getUserName());
        UiUtil.setTextView(this, R.id.Id, NetWorkStatic.getUserCode());

        // viewCtrl looks up a view in the loaded layout, so it runs after setContentView has taken
        // effect and the views above are set.
        viewCtrl();
    }

    @Override
    public void initListener() {
        // Every entry shares this activity as its listener, and onClick tells them apart by view
        // id. A new entry needs both a line here and a case there.
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.set_about).setOnClickListener(this);
        findViewById(R.id.set_phrase).setOnClickListener(this);
        findViewById(R.id.set_contacts).setOnClickListener(this);
        findViewById(R.id.set_download).setOnClickListener(this);
        findViewById(R.id.set_style).setOnClickListener(this);
        findViewById(R.id.set_clearFile).setOnClickListener(this);
        findViewById(R.id.set_safe).setOnClickListener(this);
        findViewById(R.id.set_wps).setOnClickListener(this);
        findViewById(R.id.set_psw).setOnClickListener(this);
    }

    private void viewCtrl() {
        // The serial entry is visible only when both flags are true. For example, upload allowed
        // but content editing not allowed hides it with GONE, which also removes its space from
        // the layout.
        if (FlagHelper.getUpContent() && OANetHelper.isCanEditContent()) {
            findViewById(R.id.set_wps).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.set_wps).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quit:// 退出
                quitLogin();
                break;
            case R.id.set_about:// 关于
                startActivity(new Intent(SetActivity.this, AboutActivity.class));
                break;
            case R.id.set_phrase:// 常用语
                startActivity(new Intent(SetActivity.this, OaPhraseActivity.class));
                break;
            case R.id.set_contacts:// 联系人
                Intent contacts = new Intent(SetActivity.this, OaContactsActivity.class);
                contacts.putExtra("login", true);// 设置为设置页面跳转的
                startActivity(contacts);
                break;
            case R.id.set_download:// 下载
                startActivity(new Intent(SetActivity.this, DownloadActivity.class));
                break;
            case R.id.set_style:// 设置样式
                startActivity(new Intent(SetActivity.this, StyleSetActivity.class));
                break;
            case R.id.set_clearFile:// 清除缓存
                // Clearing the cache waits for the positive button. The negative button has no
                // listener and only dismisses the dialog, and because setCancelable is true, back
                // also closes it without clearing.
                new AlertDialog.Builder(SetActivity.this).setTitle(R.string.remind)
                        .setMessage(R.string.clear_remind)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileUtil.clearCacheFile(SetActivity.this);
                            }
                        }).setNegativeButton(R.string.no, null).setCancelable(true).create()
                        .show();
                break;
            case R.id.set_safe:// 私密
                startActivity(new Intent(SetActivity.this, SafeSetActivity.class));
                break;
            case R.id.set_wps:// 序列号
                // The serial page is opened through its own static helper rather than a plain
                // Intent.
                WpsSerialActivity.gotoSerialPage(SetActivity.this);
                break;
            case R.id.set_psw:// 修改密码
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    private void quitLogin() {
        // Only the OK button leads on to doLoginOut; cancel just closes the dialog and nothing is
        // sent.
        new AlertDialog.Builder(this).setTitle(R.string.quit)
                .setMessage(R.string.set_quit_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLoginOut();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void doLoginOut() {
        // run performs the request with the thread's OkHttpUtils and reports back only through a
        // Handler message. The local logout work happens in handleMessage.
        new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // The logout call sends an empty parameter map.
                HashMap<String, String> map = new HashMap<>();
                Response response = okHttpUtils.postAESRequest(UrlAddress.OA_LOGOUT, map);

                // When dealResponse returns true, run returns without sending a message, so the
                // local logout below is not triggered from this path.
                if (thread.dealResponse(response)) return;
                String responseString = Objects.requireNonNull(response.body()).string();
                // The body goes through dealAESResult before Gson parses it into ResultBase.
                ResultBase resultBase = new Gson().fromJson(thread.dealAESResult(responseString), ResultBase.class);

                Message message = Message.obtain();
                // A server code of "200" becomes what 253; any other code becomes 252, with the
                // server message in obj.
                if (resultBase.getCode().equals("200")) {
                    message.what = 253;
                } else {
                    message.what = 252;
                    message.obj = resultBase.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // handleMessage never reads msg.what, so a 252 reply still logs out locally just
                // like 253.
                MoaApplication app = MoaApplication.getInstance();
                // Over VPN or public network only the session logout runs. Otherwise Wi-Fi may be
                // reopened first, and after logout the APN settings screen may be opened before
                // release(true).
                if (FlagHelper.isConnectVpn() || FlagHelper.getPublicNet()) {
                    app.logout();
                } else {
                    if (app.isOpenWifi()) {// 是否打开wifi
                        AppUtil.openWifiNetwork(SetActivity.this);
                    }
                    app.logout();
                    if (app.isOpenApnActivity()) {
                        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);// 打开APN设置
                        startActivity(intent);
                    }
                    app.release(true);
                }
                // Returns false for every message.
                return false;
            }
        }).start();
    }
}
