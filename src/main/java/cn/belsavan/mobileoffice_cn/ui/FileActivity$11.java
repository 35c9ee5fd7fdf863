package cn.belsavan.mobileoffice_cn.ui;

import android.view.View;

import cn.belsavan.mobileoffice_cn.ui.oahistory.OaHistoryActivity;

/**
 * Click listener that opens OA history for "IOA_Ask" with the argument 0.
 */
class FileActivity$11 implements View.OnClickListener {
    final FileActivity this$0;

    FileActivity$11(FileActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        OaHistoryActivity.gotoOAHistoryActivity(this.this$0.mActivity, "IOA_Ask", 0);
    }
}
