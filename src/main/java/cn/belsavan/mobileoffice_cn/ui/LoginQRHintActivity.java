/*
 * Asks the user to confirm or refuse a pending QR code login and shows the OS, browser and IP held
 * in the QRLogin that gotoThisPage passes in. Through the BaseActivity hooks, initData loads that
 * object, initViews fills the rows, and getData posts the login id to the ready endpoint. The
 * cancel and confirm buttons call doQRLogin with status 0 or 1, which posts the id and status and
 * then closes the page. The caller gets RESULT_OK only when the server answers with code "200".
 * FlagHelper.usePT chooses between the PT and OA addresses and the matching AES result decoder in
 * both requests.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entitywoa.QRLogin;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

public class LoginQRHintActivity extends BaseActivity {
    private QRLogin mLogin;
    private TextView mTv_os;
    private TextView mTv_browser;
    private TextView mTv_ip;
    private TextView mTv_hint_cancel;
    private TextView mTv_hint_confirm;

    /**
     * Started for a result, so the caller learns through requestCode whether the login step went
     * through.
     */
    public static void gotoThisPage(Activity activity, int requestCode, QRLogin login) {
        Intent intent = new Intent(activity, LoginQRHintActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("login", login);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_qr_hint;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // Each missing piece (intent, bundle or login) calls initDataError(true) and returns
        // false.
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        mLogin = (QRLogin) bundle.getSerializable("login");
        if (mLogin == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTv_os = findViewById(R.id.tv_os);
        mTv_os.setText(mLogin.getOsShow());
        mTv_browser = findViewById(R.id.tv_browser);
        // The browser and IP rows are hidden when their text is empty; the OS row is always shown.
        if (TextUtils.isEmpty(mLogin.getBrowserShow())) {
            mTv_browser.setVisibility(View.GONE);
        } else {
            mTv_browser.setText(mLogin.getBrowserShow());
        }
        mTv_ip = findViewById(R.id.tv_ip);
        if (TextUtils.isEmpty(mLogin.getIpShow())) {
            mTv_ip.setVisibility(View.GONE);
        } else {
            mTv_ip.setText(mLogin.getIpShow());
        }
        mTv_hint_confirm = findViewById(R.id.tv_hint_confirm);
        mTv_hint_confirm.setText(R.string.login_qr);
        mTv_hint_cancel = findViewById(R.id.tv_hint_cancel);
        mTv_hint_cancel.setText(R.string.login_qr_cancel);
    }

    @Override
    public void initListener() {
        mTv_hint_cancel.setOnClickListener(this);
        mTv_hint_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hint_cancel:
                // 0 refuses and 1 confirms; the value is sent to the server as the status
                // parameter.
                doQRLogin(0);
                break;
            case R.id.tv_hint_confirm:
                doQRLogin(1);
                break;
        }
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread okHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> args = new HashMap<>();
                args.put("id", mLogin.getId());
                // The same FlagHelper.usePT() flag picks the address here and the AES decoder
                // below, so the response is decoded the way its endpoint encodes it.
                Response response = FlagHelper.usePT() ?
                        okHttpUtils.postAESRequest_PT(UrlAddress.PT_QR_LOGIN_READY, args) :
                        okHttpUtils.postAESRequest(UrlAddress.OA_QR_LOGIN_READY, args);
                // When dealResponse returns true, run stops here and no message reaches
                // handleMessage.
                if (okHttpThread.dealResponse(response)) {
                    return;
                }
                String responses = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultBase resultBase = gson.fromJson(FlagHelper.usePT() ?
                        okHttpThread.dealAESResult_PT(responses) :
                        okHttpThread.dealAESResult(responses), ResultBase.class);
                Message msg = Message.obtain();
                // Only code "200" counts as success (253); any other code sends 252 with the
                // server's message.
                if (resultBase.getCode().equals("200")) {
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = resultBase.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Success needs no change on screen; the page waits for the user's choice.
                    case 253:

                        break;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }).start();
    }

    private void doQRLogin(final int status) {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> args = new HashMap<>();
                args.put("id", mLogin.getId());
                args.put("status", String.valueOf(status));
                Response response = FlagHelper.usePT() ?
                        okHttpUtils.postAESRequest_PT(UrlAddress.PT_QR_LOGIN, args) :
                        okHttpUtils.postAESRequest(UrlAddress.OA_QR_LOGIN, args);
                if (asyOkHttpThread.dealResponse(response)) {
                    return;
                }
                String responses = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultBase resultBase = gson.fromJson(FlagHelper.usePT() ?
                        asyOkHttpThread.dealAESResult_PT(responses) :
                        asyOkHttpThread.dealAESResult(responses), ResultBase.class);
                Message msg = Message.obtain();
                if (resultBase.getCode().equals("200")) {
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = resultBase.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:
                        // Only confirm shows the success toast; a successful cancel closes the
                        // page quietly, still with RESULT_OK.
                        if (status == 1) {
                            Toast.makeText(mActivity, R.string.login_qr_success, Toast.LENGTH_SHORT).show();
                        }
                        setResult(RESULT_OK);
                        LoginQRHintActivity.this.finish();
                        break;
                    case 252:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        // On failure the page closes without setResult, so the caller sees the
                        // default canceled result.
                        LoginQRHintActivity.this.finish();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // Only confirm sets a waiting message on the thread before it starts.
        if (status == 1) {
            thread.setHintMsg(getString(R.string.login_qr_load));
        }
        thread.start();
    }
}
