/*
 * Fetches the workflow trace of a document on tap and opens OaProcessDetailActivity with it. The
 * constructors store either a work item or a bill id, plus an optional check item id. onClick
 * starts an AsyOkHttpThread whose run builds mDetail and posts 253, and handleMessage turns 253
 * into the Intent.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.OAWorkCtrl;
import cn.belsavan.mobileoffice_cn.ui.oa.OaProcessDetailActivity;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击查看公文流程
 *
 */

public class OnClickOaProcess implements View.OnClickListener, AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {

    private OAWork mWork;
    private Context mContext;
    /**
     * Set only by the bill-id constructor; when it is empty, run derives the id from mWork.
     */
    private String mBill_id = "";
    private ArrayList<OAWorkCtrl> mDetail = new ArrayList<>();
    /**
     * Any non-empty value makes run add the check creation trace first.
     */
    private String mCheckItemID = "";

    public OnClickOaProcess(Context context, OAWork work) {
        mContext = context;
        mWork = work;
    }

    public OnClickOaProcess(Context context, OAWork work, String checkItemId) {
        mContext = context;
        mWork = work;
        mCheckItemID = checkItemId;
    }

    public OnClickOaProcess(Context context, String billId, String checkItemId) {
        mContext = context;
        mBill_id = billId;
        mCheckItemID = checkItemId;
    }

    @Override
    public void onClick(View v) {

        (new AsyOkHttpThread(mContext, this))
                .setHintMsg(mContext.getString(R.string.loading_wait))
                .start();
    }

    @Override
    public void run(AsyOkHttpThread thread, OkHttpUtils httpTool, Handler handler) throws Exception {
        // Cleared first so that repeated taps do not stack earlier results.
        mDetail.clear();

        String billId = !TextUtils.isEmpty(mBill_id) ? mBill_id : OAWork.getWorkBillId(mWork);

        // Check creation entries go in first, so the list holds the creation trace and then the
        // workflow trace.
        if (!TextUtils.isEmpty(mCheckItemID)) {
            List<OAWorkCtrl> addList = OANetHelper.getCheckCreateTrace(thread, httpTool, billId, handler);
            if (addList != null) mDetail.addAll(addList);
        }

        List<OAWorkCtrl> addOAWork = OANetHelper.getWFTrace(thread, httpTool, billId, 1, handler);

        // A null workflow trace ends the run without posting 253, even if check entries were
        // already added.
        if (addOAWork == null) return;
        mDetail.addAll(addOAWork);
        handler.sendEmptyMessage(253);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 253) {
            Intent intent = new Intent(mContext, OaProcessDetailActivity.class);
            intent.putExtra("detailcase", mDetail);
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }
}
