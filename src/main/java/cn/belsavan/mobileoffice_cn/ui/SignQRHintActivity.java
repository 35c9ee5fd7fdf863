/*
 * Confirms a QR-code sign-in. A caller opens it with gotoThisPage and a QRSign, initData reads
 * that QRSign back, getData fetches the event details by the sign's id and fills the text views,
 * and the confirm button posts the sign-in. Both requests run on AsyOkHttpThread and come back to
 * the UI as handler message 253 (server code "200") or 252 (server message). A successful sign-in
 * sets RESULT_OK for the caller; cancel, a failed details fetch or a dismissed error dialog finish
 * without setting a result. initViews has to run before initListener, because the listeners are
 * attached to the views it looks up.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.belsavan.mobileoffice_cn.entitywoa.QRSign;
import cn.belsavan.mobileoffice_cn.entitywoa.QRSignInfo;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultQRSignInfo;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

public class SignQRHintActivity extends BaseActivity {
    /**
     * Filled by setData from mInfo; the two hint views below act as the confirm and cancel
     * buttons.
     */
    private TextView mTv_name;
    private TextView mTv_type;
    private TextView mTv_addr;
    private TextView mTv_time;
    private TextView mTv_hint_confirm;
    private TextView mTv_hint_cancel;

    /**
     * mSign comes from the intent, and its id is the only parameter of both requests. mInfo holds
     * the details returned by getData.
     */
    private QRSign mSign;
    private QRSignInfo mInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_qr_hint;
    }

    /**
     * Wraps the QRSign in a Bundle under "sign" and puts that bundle in the intent under "data".
     * initData reads the same two keys, so both must change together. The page is started for a
     * result, so the caller learns of a sign-in through requestCode and RESULT_OK.
     */
    public static void gotoThisPage(Activity activity, int requestCode, QRSign qrSign) {
        Intent intent = new Intent(activity, SignQRHintActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sign", qrSign);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // Each missing piece (no intent, no "data" bundle, no "sign" entry) calls
        // initDataError(true) and returns false, so mSign is non-null whenever this returns true.
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        mSign = (QRSign) bundle.getSerializable("sign");
        if (mSign == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTv_name = findViewById(R.id.tv_name);
        mTv_type = findViewById(R.id.tv_type);
        mTv_addr = findViewById(R.id.tv_addr);
        mTv_time = findViewById(R.id.tv_time);
        mTv_hint_confirm = findViewById(R.id.tv_hint_confirm);
        // The hint views are given the sign-in and cancel labels here.
        mTv_hint_confirm.setText(R.string.qr_sign_ok);
        mTv_hint_cancel = findViewById(R.id.tv_hint_cancel);
        mTv_hint_cancel.setText(R.string.qr_sign_cancel);
    }

    @Override
    public void initListener() {
        mTv_hint_cancel.setOnClickListener(this);
        mTv_hint_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Cancel finishes without setResult, so the caller receives the default
            // RESULT_CANCELED.
            case R.id.tv_hint_cancel:
                finish();
                break;
            case R.id.tv_hint_confirm:
                doQRSign();
                break;
            default:
                break;
        }
    }

    @Override
    public void getData() {
        // Loads the event details for mSign's id when the page's data is requested.
        new AsyOkHttpThread(mActivity,
                new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                    @Override
                    public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler)
                            throws Exception {
                        HashMap<String, String> mParamMap = new HashMap<>();
                        mParamMap.put("id", mSign.getId());
                        Response response = okHttpUtils.postAESRequest(UrlAddress.OA_QR_QD_INFO, mParamMap);
                        if (thread.dealResponse(response)) return;
                        String responseString = Objects.requireNonNull(response.body()).string();
                        // The body is passed through dealAESResult before Gson maps it to
                        // ResultQRSignInfo.
                        ResultQRSignInfo resultResStringList = new Gson().fromJson(thread.dealAESResult(responseString), ResultQRSignInfo.class);

                        Message message = Message.obtain();
                        if (resultResStringList.getCode().equals("200")) {
                            message.what = 253;
                            // mInfo is stored in run before the message is sent. setData is
                            // reached only on 253, so it reads the details just fetched.
                            mInfo = resultResStringList.getData();
                        } else {
                            message.what = 252;
                            message.obj = resultResStringList.getMsg();
                        }
                        handler.sendMessage(message);
                    }

                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean result = false;
                        switch (msg.what) {
                            case 252:
                                // The server message is shown only if obj is a String, but the
                                // page finishes either way, since there is nothing to confirm
                                // without details.
                                if (msg.obj instanceof String) {
                                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                                }
                                result = true;
                                finish();
                                break;
                            case 253:
                                result = true;
                                setData();
                                break;
                            default:
                                break;
                        }
                        return result;
                    }
                }).start();
    }

    private void setData() {
        // TextUtils.isEmpty treats null and "" alike, so either one shows as empty text.
        String name = TextUtils.isEmpty(mInfo.getName()) ? "" : mInfo.getName();
        mTv_name.setText(name);

        String type = TextUtils.isEmpty(mInfo.getTypeName()) ? "" : mInfo.getTypeName();
        mTv_type.setText(type);

        // The address gets the 活动地点: prefix only when present. For example, addr "Room 3" shows
        // "活动地点:Room 3", while an empty addr shows nothing.
        String addr = TextUtils.isEmpty(mInfo.getAddr()) ? "" : "活动地点:" + mInfo.getAddr();
        mTv_addr.setText(addr);

        // Start and end are always joined over three lines. For example, "09:00" and "10:00"
        // display as "09:00", "至", "10:00", one per line.
        String time = mInfo.getSdate() + "\n至\n" + mInfo.getEdate();
        mTv_time.setText(time);
    }


    /**
     * Posts the sign-in for mSign's id, with login_qr_load set as the thread's hint message before
     * start. The reply decides whether the page closes with RESULT_OK or shows the server's
     * message.
     */
    private void doQRSign() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> mParamMap = new HashMap<>();
                mParamMap.put("id", mSign.getId());
                Response response = okHttpUtils.postAESRequest(UrlAddress.OA_QR_DO_QD, mParamMap);
                if (thread.dealResponse(response)) return;
                String responseString = Objects.requireNonNull(response.body()).string();
                ResultBase resultResStringList = new Gson().fromJson(thread.dealAESResult(responseString), ResultBase.class);
                Message message = Message.obtain();
                // Code "200" means the sign-in went through (253); otherwise 252 carries the
                // server message.
                if (resultResStringList.getCode().equals("200")) {
                    message.what = 253;
                } else {
                    message.what = 252;
                    message.obj = resultResStringList.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch (msg.what) {
                    case 252:
                        result = true;
                        // On failure the message appears in a dialog, and both its OK button and
                        // cancelling it finish the page. If obj is not a String, no dialog appears
                        // and the page stays open, so confirm can be pressed again.
                        if (msg.obj instanceof String) {
                            new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                                    .setMessage((String) msg.obj).setCancelable(true)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            }).create().show();
                        }
                        break;
                    case 253:
                        result = true;
                        Toast.makeText(mActivity, R.string.qr_sign_success, Toast.LENGTH_SHORT).show();
                        // setResult comes before finish so the caller's onActivityResult receives
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
                return result;
            }
        }).setHintMsg(getString(R.string.login_qr_load)).start();
    }
}
