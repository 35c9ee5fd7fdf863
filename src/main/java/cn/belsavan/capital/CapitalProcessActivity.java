/*
 * Shows the approval history of one CapitalWork. gotoThisPage packs a CapitalType and the work
 * into a "data" bundle, and initData requires both. getData requests the steps for the work's
 * process instance from the URL that CapitalType.getProcessUrl picks for that type. On success the
 * steps are kept in mProcess, and initDetailCase renders one numbered row per step into the
 * ll_layout container. A non-"0" code reports a data error through initDataError instead.
 */
package cn.belsavan.capital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.capital.entity.CapitalProcess;
import cn.belsavan.capital.entity.CapitalType;
import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.capital.entity.result.ProcessResult;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

/**
 * 审批进程页
 */
public class CapitalProcessActivity extends BaseActivity {

    /**
     * 进入审批进度页
     */
    public static void gotoThisPage(Activity activity, CapitalType type, CapitalWork work) {
        // The keys "type" and "work" inside the "data" bundle must match what initData reads. The
        // page is started without expecting a result.
        Intent intent = new Intent(activity, CapitalProcessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putSerializable("work", work);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private LinearLayout mLay_main;
    private LayoutInflater mInflater;

    private List<CapitalProcess> mProcess;
    private CapitalType mCurrentType;
    private CapitalWork mWork;

    @Override
    protected boolean initData() {
        mProcess = new ArrayList<>();
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        mCurrentType = (CapitalType) bundle.getSerializable("type");
        mWork = (CapitalWork) bundle.getSerializable("work");
        // Both extras are required: if either is missing, the page reports initDataError(true) and
        // returns false.
        if (mCurrentType == null || mWork ==null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.capital_history));
        mLay_main = findViewById(R.id.ll_layout);
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handle) throws Exception {
                Map<String, String> params = new HashMap<>();
                // The work's proc_inst_id_ is sent as processInstanceId. The endpoint comes from
                // the type passed in, so the same page can query different process URLs.
                params.put("processInstanceId", mWork.getProc_inst_id_());
                Response response = httpUtils.getCapitalRequest(CapitalType.getProcessUrl(mCurrentType), params);
                if (thread.dealResponse(response)) return;

                String string = Objects.requireNonNull(response.body()).string();
                ProcessResult result = new Gson().fromJson(string, ProcessResult.class);
                if ("0".equals(result.getCode())) {
                    // mProcess is cleared and refilled in run before 253 is sent, so
                    // initDetailCase sees the complete list and a repeated getData does not append
                    // duplicates.
                    mProcess.clear();
                    mProcess.addAll(result.getData());
                    handle.sendEmptyMessage(253);
                } else {
                    handle.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    initDetailCase();
                    return true;
                }
                if (msg.what == 252) {
                    // A failed query reports through initDataError(true), the same path initData
                    // uses for missing extras.
                    initDataError(true);
                    return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * 审批进程细节
     */
    private void initDetailCase() {
        // An empty or null list returns before removeAllViews, so any rows already displayed stay
        // as they are.
        if (mProcess == null || mProcess.isEmpty()) {
            return;
        }
        mLay_main.removeAllViews();
        int size = mProcess.size();
        int step = 0;
        for (int n = 0; n < size; n++) {
            CapitalProcess process = mProcess.get(n);
            // Inflated with mLay_main as parent but not attached, so the row gets that container's
            // layout params; it is attached by addView at the end of each pass.
            LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.process_capital_details_iteml_layout,
                mLay_main, false);

            // The background depends on position: a single row gets the shape with both top and
            // bottom corners. Otherwise the first row gets top corners, the last gets bottom
            // corners and the middle rows get none. For size 3: n=0 top, n=1 no corner, n=2
            // bottom.
            if (size == 1) {
                linearLayout.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
            } else {
                if (n == 0) {
                    linearLayout.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
                } else if (n == size - 1) {
                    linearLayout.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
                } else {
                    linearLayout.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
                }
            }

            // step is incremented once per row before use, so it always equals n + 1; the first
            // row reads "步骤1".
            step++;

            TextView step_number = linearLayout.findViewById(R.id.buzhou);
            String message = "步骤" + step + ":" + process.getTaskName();
            step_number.setText(message);

            TextView jbsj = linearLayout.findViewById(R.id.process_jbsj);
            // An empty or null audit date and a null user name display as empty text, while status
            // and audit description are set as they come.
            jbsj.setText(TextUtils.isEmpty(process.getAuditDate()) ? "" : process.getAuditDate());

            TextView cl_ry = linearLayout.findViewById(R.id.process_clr);
            cl_ry.setText(process.getUserName() == null ? "" : process.getUserName());

            TextView shzt = linearLayout.findViewById(R.id.process_shzt);
            shzt.setText(process.getStatusShow());

            TextView clyj = linearLayout.findViewById(R.id.process_clyj);
            clyj.setText(process.getAuditDesc());

            // Each row carries its CapitalProcess as the view tag.
            linearLayout.setTag(process);

            mLay_main.addView(linearLayout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.process_capital_details_layout;
    }
}
