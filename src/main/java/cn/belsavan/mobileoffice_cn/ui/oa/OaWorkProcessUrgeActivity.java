/*
 * Shows who still has to act on a list of approval processes and sends an urge for all of them at
 * once. A caller starts it through gotoOaWorkProcessUrgePage with the process list and a flag, and
 * initData reads both back from the intent, stopping the page when either is invalid. getData
 * fetches the urge info for each process on a worker thread into mTempData. The handler then
 * copies that into mData, and showUrge inflates one row per entry. Pressing the urge button sends
 * the typed text and the SMS choice, and on success returns RESULT_OK to the caller.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAUrge;
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** OA-审批流程-催办 */
public class OaWorkProcessUrgeActivity extends BaseActivity{

    /** 数据项容器 */
    private LinearLayout mLay_bill_item;
    private CheckBox mCkb_sms;
    private EditText mUrge;
    private Button mBtn_urge;
    private List<OAWorkProcess> mWorkProcess;
    /**
     * mTempData is filled on the worker thread and only copied into mData inside the handler, so
     * the list the rows are built from changes only on the UI thread.
     */
    private List<OAUrge> mData, mTempData;
    /** 加载布局 */
    private LayoutInflater mInflater;

    /**
     * Holds the flag extra; initData accepts only 0, 1 or 2, and -1 means the extra was absent.
     */
    private int mFlag;

    /** 启动催办页面 */
    public static void gotoOaWorkProcessUrgePage(Activity context, int request_code, List<OAWorkProcess> data, int flag){
        Intent mIntent = new Intent(context, OaWorkProcessUrgeActivity.class);
        Bundle mB = new Bundle();
        // The cast requires the runtime list to be Serializable, or it throws ClassCastException
        // before the page starts.
        mB.putSerializable("work", (Serializable) data);
        mIntent.putExtra("flag", flag);
        mIntent.putExtra("params", mB);
        // Started for a result so the caller learns through RESULT_OK that the urge was sent.
        context.startActivityForResult(mIntent, request_code);
    }

    @Override
    protected boolean initData() {
        Bundle mB = getIntent().getBundleExtra("params");
        mWorkProcess = (List<OAWorkProcess>) mB.getSerializable("work");
        mFlag = getIntent().getIntExtra("flag", -1);
        // A missing list or a flag outside 0..2 ends the page through initDataError(true) and
        // returns false, so setup does not go on.
        if (mWorkProcess == null || ! (mFlag == 0 || mFlag == 1 || mFlag == 2)){
            initDataError(true);
            return false;
        }else {
            mData = new ArrayList<>();
            return true;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.oa_workprocess_urge));
        mLay_bill_item = findViewById(R.id.lay_bill_item);
        mCkb_sms = findViewById(R.id.ckb_sms);
        mUrge = findViewById(R.id.urge);
        mBtn_urge = findViewById(R.id.btn_urge);
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public void initListener() {
        mBtn_urge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sends the typed text and the SMS checkbox state for every process in mWorkProcess;
        // success returns RESULT_OK and closes the page, while failure leaves the page open as it
        // is.
        if(v.getId() == R.id.btn_urge)
            OANetHelper.doUrge(mActivity, mWorkProcess, mUrge.getText().toString(), mCkb_sms.isChecked(), new OANetHelper.DoOptListener() {
                @Override
                public void onSuccess() {
                    setResult(RESULT_OK);
                    finish();
                }
                @Override
                public void onFailed() { }
            });
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread loader, OkHttpUtils okHttpUtils, Handler mHandler) throws Exception {
                // mTempData is reused across loads, so it is cleared before each fetch to keep old
                // entries from stacking up.
                if(mTempData == null)
                    mTempData = new ArrayList<>();
                else mTempData.clear();
                for(OAWorkProcess item : mWorkProcess){
                    // The local list named mUrge hides the EditText field of the same name inside
                    // this loop.
                    List<OAUrge> mUrge = OANetHelper.getUrgeInfo(loader, okHttpUtils, item.getBill_id(), mHandler);
                    // A null result for any process stops the loop without sending 253, so nothing
                    // here replaces mData.
                    if(mUrge == null) return;
                    mTempData.addAll(mUrge);
                }
                mHandler.sendEmptyMessage(253);
            }
            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    // Clearing and refilling mData here, on the UI thread, keeps the adapterless
                    // row building in showUrge off the worker thread.
                    mData.clear();
                    mData.addAll(mTempData);
                    showUrge();
                    UiUtil.setOAHintArrow(mActivity.getWindow().getDecorView());
                }else if (252 == msg.what) {
                    // Message 252 closes the page through initDataError(true); codes other than
                    // 252 and 253 return false as not handled here.
                    initDataError(true);
                }else
                    return false;
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void showUrge(){
        // Old rows are removed first, so a repeated load replaces the rows instead of appending to
        // them.
        mLay_bill_item.removeAllViews();
        if(null == mData) return;

        int size = mData.size();
        for(int i = 0; i < size; i ++ ){
            OAUrge mUrge = mData.get(i);
            LinearLayout mLay_work = (LinearLayout) mInflater.inflate(R.layout.item_oa_workprocess_urge, mLay_bill_item, false);
            setItemLayBg(mLay_work, size, i);
            ((TextView)mLay_work.findViewById(R.id.item_title)).setText(mUrge.getBill_title());
            ((TextView)mLay_work.findViewById(R.id.node_name)).setText(mUrge.getCur_node_sname());
            ((TextView)mLay_work.findViewById(R.id.cur_user)).setText(mUrge.getRecv_uname());
            mLay_bill_item.addView(mLay_work);
        }
    }
    /**
     * Picks the background by position so the rows form one rounded block: with size 3, index 0
     * gets top corners, index 1 no corners and index 2 bottom corners, while a single row gets
     * both.
     */
    private void setItemLayBg(ViewGroup mLay_work, int size, int cur_idx){
        if(size == 1)
            mLay_work.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
        else if(cur_idx == 0)
            mLay_work.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
        else if(cur_idx == size - 1)
            mLay_work.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
        else
            mLay_work.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_workprocess_urge;
    }
}
