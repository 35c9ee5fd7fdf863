/*
 * Loads the process trace of a historical document when tapped and opens
 * OaHistoryProcessDetailActivity with the results. onClick starts an AsyOkHttpThread with a wait
 * message, and the thread calls run with an OkHttpUtils and a Handler. run resolves the bill id,
 * fetches the trace through OANetHelper, fills the two list fields and then posts message 253.
 * handleMessage reads those same lists into the Intent, so they must be filled before 253 is sent.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAskInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryDetailCase;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryProcessTrack;
import cn.belsavan.mobileoffice_cn.entity.OAHistorySendInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.oahistory.OaHistoryProcessDetailActivity;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.util.ArrayList;

/**
 * 点击查看历史公文流程
 *
 */

public class OnClickHistoryOaProcess implements View.OnClickListener, AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {

    private OAHistoryWork mWork;
    private Context mContext;
    /**
     * Both lists are cleared and refilled on each run and passed whole as Intent extras under
     * detailcase and processtrack.
     */
    private ArrayList<OAHistoryDetailCase> mDetail = new ArrayList<>();
    private ArrayList<OAHistoryProcessTrack> mProceTrack = new ArrayList<>();

    /**
     * @param work    指定的历史公文
     */
    public OnClickHistoryOaProcess(Context context, OAHistoryWork work) {
        mContext = context;
        mWork = work;
    }

    @Override
    public void onClick(View v) {
        (new AsyOkHttpThread(mContext, this))
                .setHintMsg(mContext.getString(R.string.loading_wait))
                .start();
    }

    @Override
    public void run(AsyOkHttpThread thread, OkHttpUtils httpTool, Handler handler) throws Exception {

        String billId = null;

        // Each subtype check uses that subtype's own id. If mWork is none of these types, or its
        // id is null, the bill id from getBill_id is used instead.
        if (mWork instanceof OAHistoryAcceptInfo) billId = ((OAHistoryAcceptInfo) mWork).getId();
        if (mWork instanceof OAHistorySendInfo) billId = ((OAHistorySendInfo) mWork).getId();
        if (mWork instanceof OAHistoryAskInfo) billId = ((OAHistoryAskInfo) mWork).getId();
        if (mWork instanceof OAHistoryInfoInfo) billId = ((OAHistoryInfoInfo) mWork).getId();
        if (null == billId) billId = mWork.getBill_id();

        ProcResult res = OANetHelper.getHistoryPrcTrace(thread, httpTool, billId, mWork.getFlow_code(), handler);

        // A null result stops here, so no 253 is posted and no screen opens.
        if (res == null) return;

        Object[] tradeObjs = res.getObjArr(OAHistoryProcessTrack.class);
        Object[] detailobjs = res.getObjArr(OAHistoryDetailCase.class);

        mProceTrack.clear();
        mDetail.clear();

        // Lists are filled only when both arrays are present. If either is null, both stay empty
        // but 253 is still sent, which opens the screen with no rows.
        if (tradeObjs != null && detailobjs != null) {
            for (Object obj : tradeObjs)
                if (obj instanceof OAHistoryProcessTrack)
                    mProceTrack.add((OAHistoryProcessTrack) obj);
            for (Object obj : detailobjs)
                if (obj instanceof OAHistoryDetailCase) mDetail.add((OAHistoryDetailCase) obj);
        }
        handler.sendEmptyMessage(253);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 253) {
            Intent intent = new Intent(mContext, OaHistoryProcessDetailActivity.class);
            intent.putExtra("detailcase", mDetail);
            intent.putExtra("processtrack", mProceTrack);
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }
}
