package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.Attachment;
import cn.belsavan.mobileoffice_cn.entity.OANetCall;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

/**
 * 消息阅读 阅读详情
 */
public class OaNetCallDetailActivity extends BaseActivity {

    private OANetCall mCallInfo;

    /**
     * flag must be 0 (unread) or 1 (read). Missing means -1, which initData rejects.
     */
    public static void gotoNetCallDetailPage(Activity activity, int request, OANetCall info, int flag) {
        Intent intent = new Intent(activity, OaNetCallDetailActivity.class);
        intent.putExtra("work", info);
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected boolean initData() {
        mCallInfo = (OANetCall) getIntent().getSerializableExtra("work");
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mCallInfo == null || -1 == mFlag) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_netcalldetail;
    }

    private int mFlag; //0 未阅、1 已阅

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.netcall)); //标题

        ((TextView) findViewById(R.id.tv_title)).setText(mCallInfo.getUser_name()); //标题
        ((TextView) findViewById(R.id.tv_time)).setText(mCallInfo.getCdate()); //时间
        ((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(mCallInfo.getContent()));

        mbtn_read = (TextView) findViewById(R.id.setisread);
        // Only unread messages can be marked read. INVISIBLE keeps the button's layout space.
        if (mFlag == 0) { //是否可见
            mbtn_read.setVisibility(View.VISIBLE);
            mbtn_read.setClickable(true);
        } else {
            mbtn_read.setVisibility(View.INVISIBLE);
            mbtn_read.setClickable(false);
        }
        mLay_files = (LinearLayout) findViewById(R.id.lay_files);
    }

    private View.OnClickListener mOnClickAttachment;

    @Override
    public void initListener() {
        mbtn_read.setOnClickListener(this);
        // getData passes this listener to dealFj, so it must be set before getData runs.
        mOnClickAttachment = new OnClickAttachmentBlank(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setisread:
                // On success the page returns RESULT_OK so the list page reloads. On failure the
                // page stays open.
                OANetHelper.doCallRead(mActivity, mCallInfo.getId(), new OANetHelper.DoOptListener() {
                    @Override
                    public void onSuccess() { //读取消息成功
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed() { //读取消息失败

                    }
                });
                break;
        }
    }


    private TextView mbtn_read;

    private LinearLayout mLay_files;

    @Override
    public void getData() {
        try {
            Attachment[] files = mCallInfo.getAttachs();
            // With no attachments the file area is left untouched. A null array throws and is
            // caught below, so the page stays open.
            if (files.length == 0) {
                return;
            }
            UiUtil.dealFj(mActivity, mLay_files, 0, files, mOnClickAttachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
