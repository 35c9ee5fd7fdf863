/*
 * Lets a logged-in user change their password. The submit handler checks the three fields in order
 * (all filled, new differs from old, new matches the confirmation, new passes isNotSimple) and
 * only then calls loadData. loadData sends the old and new passwords with AES to the PT or OA
 * change endpoint according to FlagHelper.usePT() and decrypts the reply with the matching helper.
 * On code "200" it also posts a logout, after which the UI shows a success toast and calls
 * MoaApplication logout. A checkbox switches all three fields between plain and masked text while
 * keeping each cursor position.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Current password, sent as oldPwd.
     */
    private EditText mLoad_psd;

    /**
     * New password, sent as newPwd once every check passes.
     */
    private EditText mNew_psd;

    /**
     * Confirmation field; it is only compared with the new password and is never sent.
     */
    private EditText mSure_psd;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.change_psd));

        mLoad_psd = findViewById(R.id.load_psd);
        mNew_psd = findViewById(R.id.new_psd);
        mSure_psd = findViewById(R.id.sure_psd);
    }

    @Override
    public void initListener() {
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure, each with its own toast; the empty check
                // comes first, so any empty field reports psd_null even if other rules would also
                // fail.
                if (!TextUtils.isEmpty(mLoad_psd.getText()) && !TextUtils.isEmpty(mNew_psd.getText()) && !TextUtils.isEmpty(mSure_psd.getText())) {
                    if (mNew_psd.getText().toString().equals(mLoad_psd.getText().toString())) {
                        Toast.makeText(getBaseContext(), R.string.psd_error, Toast.LENGTH_SHORT).show();
                    } else if (!mNew_psd.getText().toString().equals(mSure_psd.getText().toString())) {
                        Toast.makeText(getBaseContext(), R.string.twopsd_error, Toast.LENGTH_SHORT).show();
                    } else if (!isNotSimple(mNew_psd.getText().toString())) {
                        Toast.makeText(mActivity, R.string.psd_too_simple, Toast.LENGTH_LONG).show();
                    } else {
                        loadData(mLoad_psd.getText().toString(), mNew_psd.getText().toString());
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.psd_null, Toast.LENGTH_SHORT).show();
                }
            }
        });
        CheckBox checkBox = findViewById(R.id.show_psd);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Cursor positions are read before the transformation methods are swapped and put
                // back afterwards; each is restored only when it still fits the field's text
                // length, which keeps setSelection in range.
                int index_old = mLoad_psd.getSelectionStart();
                int index_new = mNew_psd.getSelectionStart();
                int index_sure = mSure_psd.getSelectionStart();
                if (isChecked) {
                    mLoad_psd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                    mNew_psd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                    mSure_psd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                } else {
                    mLoad_psd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                    mNew_psd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                    mSure_psd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                }
                if (mLoad_psd.getText().length() >= index_old) {
                    mLoad_psd.setSelection(index_old);
                }
                if (mNew_psd.getText().length() >= index_new) {
                    mNew_psd.setSelection(index_new);
                }
                if (mSure_psd.getText().length() >= index_sure) {
                    mSure_psd.setSelection(index_sure);
                }
            }
        });

    }


    private void loadData(final String old_pwd, final String psd) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils mOkhttp, Handler mHandler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                Response response;
                params.put("oldPwd", old_pwd);
                params.put("newPwd", psd);

                // The same usePT check chooses the decoder below, so the request and the reply use
                // one mode's AES helpers.
                if (FlagHelper.usePT()) {
                    response = mOkhttp.postAESRequest_PT(UrlAddress.PT_CHANGE_PWD, params);
                } else {
                    response = mOkhttp.postAESRequest(UrlAddress.OA_CHANGE_PWD, params);
                }
                if (asyOkHttpThread.dealResponse(response)) {
                    return;
                }
                String result = Objects.requireNonNull(response.body()).string();

                String mDecrypt = (FlagHelper.usePT()) ? asyOkHttpThread.dealAESResult_PT(result) : asyOkHttpThread.dealAESResult(result);
                Gson gson = new Gson();
                ResultBase resultBase = gson.fromJson(mDecrypt, ResultBase.class);
                Message message = Message.obtain();
                if ("200".equals(resultBase.getCode())) {
                    // 修改密码完成后 退出本次登录号
                    Response logoutResponse = mOkhttp.postAESRequest(UrlAddress.OA_LOGOUT, new HashMap<String, String>());
                    if (logoutResponse != null) {
                        logoutResponse.close();
                    }
                    message.what = 253;
                } else {
                    message.what = 252;
                    message.obj = resultBase.getMsg();
                }
                mHandler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message message) {
                boolean back = true;
                switch (message.what) {
                    case 253: {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.submit_success), Toast
                            .LENGTH_SHORT).show();
                        // The local logout runs on the UI side after the success toast, once the
                        // server logout request has already been sent.
                        MoaApplication.getInstance().logout();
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
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * 判断密码是否满足复杂度要求：
     * 8-16位，同时包含数字、小写字母、大写字母和特殊字符 ~!@#$%^&*
     *
     * @param password 待校验的密码
     * @return 满足要求返回 true
     */

    public static boolean isNotSimple(String password) {
        //必须同时包含大写，小写字母
        String regex = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[~!@#$%^&*])[\\da-zA-Z~!@#$%^&*]{8,16}$";
        // Example: "Abcdef1!" has 8 characters and all four kinds, so it matches. "abcdef1!" lacks
        // an uppercase letter and "Abcdefg1" lacks a special character, so both fail. Any
        // character outside digits, letters and ~!@#$%^&*, such as a space or '?', also fails, as
        // does any password of 17 or more characters. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

}
