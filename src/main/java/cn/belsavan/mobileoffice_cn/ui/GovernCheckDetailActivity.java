/*
 * Shows one binding request, opened from GovernCheckAcitvity with a serialized UserBindList under
 * data and the list type under flag. It displays the user's name and the equipment list for that
 * flag. Its buttons send one status through sendCommand: 1 to allow or 3 to ignore when flag is 0,
 * and 2 to cancel binding after confirmation when flag is 1. The server reply becomes a toast and
 * a result code (0 success, 1 failure), and the activity finishes so the list screen can decide
 * whether to reload.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entitywoa.UserBindList;
import cn.belsavan.mobileoffice_cn.ui.adapter.GovernDetailAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

public class GovernCheckDetailActivity extends BaseActivity {

    /**
     * The request being shown; sendCommand posts its id.
     */
    private UserBindList mEquipment;
    /**
     * 0 for pending requests, 1 for already-bound ones; it picks the equipment list, the buttons
     * and the title.
     */
    private int mFlag;

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        mEquipment = (UserBindList) intent.getSerializableExtra("data");
        mFlag = intent.getIntExtra("flag", -1);
        // Both extras are required; the method returns false after reporting the error.
        if (mEquipment == null || mFlag == -1) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_content = findViewById(R.id.tv_content);
        // A fixed literal label, which is why the SetTextI18n lint check is suppressed.
        tv_name.setText("用户名称");
        tv_content.setText(mEquipment.getUserName());


        ListView lv_GovernDetailList = findViewById(R.id.lv_GovernDetailList);
        // Which equipment list is shown depends on mFlag.
        GovernDetailAdapter adapter = new GovernDetailAdapter(mEquipment.getEquipmentList(mFlag), this);
        lv_GovernDetailList.setAdapter(adapter);

        TextView tv_allowBind = findViewById(R.id.tv_allowBind);
        TextView tv_ignoreBind = findViewById(R.id.tv_ignoreBind);
        tv_allowBind.setOnClickListener(this);
        tv_ignoreBind.setOnClickListener(this);
        // For flag 1 only one button stays visible, relabelled cancel binding, so the same view id
        // leads to different commands in onClick.
        if (mFlag == 1) {
            tv_ignoreBind.setVisibility(View.GONE);
            tv_allowBind.setText(R.string.cancelbing);
            UiUtil.setTextView(mActivity,R.id.title_text,getString(R.string.checked));
        }else{
            UiUtil.setTextView(mActivity,R.id.title_text,getString(R.string.waitcheck));
        }
    }

    @Override
    public void onClick(View v) {
        // tv_allowBind sends 1 directly when flag is 0, or asks for confirmation and then sends 2
        // when flag is 1; tv_ignoreBind is visible only when flag is not 1 and always sends 3.
        switch (v.getId()) {
            case R.id.tv_allowBind:
                if(mFlag == 0) {
                    sendCommand(1);
                }else if(mFlag == 1){
                    cancleHint();
                }
                break;
            case R.id.tv_ignoreBind:
                sendCommand(3);
                break;
            default:
                Toast.makeText(this, R.string.unkown_err, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Same values as the list screen's codes; here both outcomes are handled.
     */
    private static final int COMMEND_SUCCEED = 253;
    private static final int LOAD_DATA_FAILED = 252;

    private void sendCommand(final int status) {
        new AsyOkHttpThread(mActivity,
                new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                    @Override
                    public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("id",mEquipment.getId());
                        values.put("status", String.valueOf(status));
                        Response response;
                        if (FlagHelper.usePT()) {
                            response = okHttp.postAESRequest_PT(UrlAddress.PT_BIND_DO, values);
                        } else {
                            response = okHttp.postAESRequest(UrlAddress.OA_BIND_DO, values);
                        }
                        // When dealResponse returns true this code neither sets a result nor
                        // finishes the activity.
                        if (thread.dealResponse(response)) {
                            return;
                        }
                        String result = Objects.requireNonNull(response.body()).string();
                        // Decryption is chosen by the same flag as the request above, keeping the
                        // two paired.
                        ResultBase resultBase = new Gson().fromJson(FlagHelper.usePT() ? thread.dealAESResult_PT(result) : thread.dealAESResult(result), ResultBase.class);
                        Message msg = Message.obtain();
                        if ("200".equals(resultBase.getCode())) {
                            msg.what = COMMEND_SUCCEED;
                        } else {
                            msg.what = LOAD_DATA_FAILED;
                            msg.obj = resultBase.getMsg();
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean deal = true;
                        // An empty intent; the result code alone carries the outcome.
                        Intent intent = new Intent();
                        switch (msg.what) {
                            case COMMEND_SUCCEED:
                                // The toast wording follows the flag: allow for pending entries,
                                // cancel for bound ones.
                                if(mFlag == 0){
                                    Toast.makeText(mActivity,R.string.allowsucceed,Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(mActivity,R.string.cancelsucceed,Toast.LENGTH_SHORT).show();
                                }
                                // 0: succeed
                                setResult(0, intent);
                                // setResult comes before finish so the list screen receives 0,
                                // which there triggers a reload.
                                finish();
                                break;
                            case LOAD_DATA_FAILED:
                                // The server's own message is shown when one came back; otherwise
                                // the generic allowfailed text is used.
                                if (msg.obj instanceof String) {
                                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity,R.string.allowfailed,Toast.LENGTH_SHORT).show();
                                }
                                // 1: failure
                                setResult(1, intent);
                                // Result 1 tells the list screen to skip reloading.
                                finish();
                                break;
                            default:
                                // Unknown codes return false and leave the activity open.
                                deal = false;
                                break;
                        }
                        return deal;
                    }
                })
                .setHintMsg(getString(R.string.loading_wait))
                .start();
    }
    /**
     * Only the positive button sends status 2; cancelling the dialog sends nothing.
     */
    private void cancleHint(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.cancelbing)
                .setMessage(R.string.govern_cancel_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand(2);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_govern_check_detail;
    }

}
