package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.ui.adapter.NBYBHasChooseAdapter;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部要员本本步骤
 */
public class OaNbybStepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the receiver chooser; onActivityResult handles only this code, so a new
     * request needs its own case there.
     */
    private static final int REQUEST_NBYBPEOPLE = 10000;//选择内部要员本本人其请求码
    private OAWork mWork;
    private OAFlowOpt mOpt;
    private List<OARecver> mLimitRecvs; // 可选内部要员
    private List<OARecver> mRecevers = new ArrayList<OARecver>();//已经选择的内部要员
    private TextView mTv_yb_people;
    private EditText mEt_blts; //办理意见
    private SwipeMenuRecyclerView mLv_yb_has_choose;
    private NBYBHasChooseAdapter mAdapter;

    private LinearLayout mLay_yb_has_choose;
    private CheckBox mSendCall; //发送电话短信
    private CheckBox mSendSms;


    /**
     * Caller gets RESULT_OK only after a successful submit. The extra keys "work" and "opt" must
     * match the ones initData reads.
     */
    public static void gotoNBYBActivity(Activity activity, int requestCode, OAWork work, OAFlowOpt opt) {
        Intent it = new Intent(activity, OaNbybStepActivity.class);
        it.putExtra("work", work);
        it.putExtra("opt", opt);
        activity.startActivityForResult(it, requestCode);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_nbybstep;
    }

    @Override
    protected boolean initData() {
        Intent it = getIntent();
        if (it == null) {
            initDataError(true);
            return false;
        }
        mWork = (OAWork) it.getSerializableExtra("work");
        mOpt = (OAFlowOpt) it.getSerializableExtra("opt");
        if (mWork == null || mOpt == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mOpt.getName());

        mEt_blts = (EditText) findViewById(R.id.ed_prompt);
        KeyBoard.hideInput(this, mEt_blts);

        mTv_yb_people = (TextView) findViewById(R.id.tv_yb_people);

        mLay_yb_has_choose = (LinearLayout) findViewById(R.id.lay_yb_has_choose);
        // Stays hidden until at least one receiver is chosen; onActivityResult switches it on and
        // off.
        mLay_yb_has_choose.setVisibility(View.GONE); //初始不显示
        mLv_yb_has_choose = (SwipeMenuRecyclerView) findViewById(R.id.lv_yb_has_choose);
        mLv_yb_has_choose.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list instance. Selections are changed in place with clear
        // and addAll so the adapter keeps seeing them.
        mAdapter = new NBYBHasChooseAdapter(this, mRecevers);
        mLv_yb_has_choose.setAdapter(mAdapter);

        mSendCall = (CheckBox) findViewById(R.id.ckb_oa_call);
        // Both boxes start unchecked. A box hidden because the work does not allow it stays
        // unchecked, so sendNBYB passes false for it.
        boolean sendCall = false;
        mSendCall.setChecked(sendCall);
        mSendCall.setVisibility(mWork.isCanSendCall() ? View.VISIBLE : View.GONE);
        mSendSms = (CheckBox) findViewById(R.id.ckb_oa_sms);
        boolean sendSms = false;
        mSendSms.setChecked(sendSms);
        mSendSms.setVisibility(mWork.isCanSendSMS() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        findViewById(R.id.lay_yb_people).setOnClickListener(this);
        findViewById(R.id.btn_nbyb).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiUtil.setOAHintArrow(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*所有可见选项的点击事件*/
            case R.id.btn_nbyb: //办结
                sendNBYB();
                break;
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.lay_yb_people: //要员本本人
                loadNbybRecvs();
                break;
        }
    }

    /*选择结果处理*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser keeps the current selection as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_NBYBPEOPLE: {
                List<OARecver> temps = OaUserChooseActivity.getResult(data);
                // The result replaces the previous selection. An empty result clears it, hides the
                // list and restores the prompt text.
                mRecevers.clear();
                mRecevers.addAll(temps);
                mAdapter.notifyDataSetChanged();
                if (mRecevers.isEmpty()) {
                    mLay_yb_has_choose.setVisibility(View.GONE);
                    mTv_yb_people.setText(R.string.please_check);
                } else {
                    mLay_yb_has_choose.setVisibility(View.VISIBLE);
                    mTv_yb_people.setText(R.string.ischecked);
                }
                break;
            }
        }
    }

    private void loadNbybRecvs() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttp, Handler handler) throws Exception {
                // Runs off the main thread. mLimitRecvs is read in handleMessage only after
                // message 253 is posted. If it comes back null, no message is sent and the chooser
                // does not open.
                mLimitRecvs = OANetHelper.getRecvs(thread, okHttp, mWork, String.valueOf(mWork.getTaskInfo().getCur_node_id()), mOpt, handler);
                if (mLimitRecvs != null) {
                    // 253 must match the check in handleMessage.
                    handler.sendEmptyMessage(253);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    // Passes the allowed receivers and the current selection to the chooser.
                    OaUserChooseActivity.gotoOaUserLimitPage(mActivity, REQUEST_NBYBPEOPLE, mLimitRecvs, mRecevers);
                    return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }


    private void sendNBYB() {
        // Submitting needs at least one receiver.
        if (mRecevers.isEmpty()) {
            Toast.makeText(this, R.string.yb_please_choose_yb_people, Toast.LENGTH_SHORT).show();
            return;
        }
        String nbybStr = OARecver.getSendStr(mRecevers);
        String blyj = mEt_blts.getText().toString(); //办理意见
        String sendedNodes = "0"; //后续节点

        // Only onSuccess sets RESULT_OK and closes the page. On failure the page stays open and
        // the opinion and selection are kept.
        OANetHelper.doOpt(mActivity, mWork, mOpt, null, blyj, "0", sendedNodes,
                false, nbybStr, "", false, mSendCall.isChecked(), mSendSms.isChecked(),
                new OANetHelper.DoOptListener() {
                    @Override
                    public void onSuccess() { //提交成功
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed() { //提交失败

                    }
                });
    }


}
