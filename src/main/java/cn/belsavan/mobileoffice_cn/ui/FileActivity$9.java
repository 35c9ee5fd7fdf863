package cn.belsavan.mobileoffice_cn.ui;

import android.view.View;

import cn.belsavan.mobileoffice_cn.ui.oahistory.OaHistoryActivity;

/**
 * Click listener that opens OA history for "IOA_Send" with the argument 0.
 */
class FileActivity$9 implements View.OnClickListener {
    final FileActivity this$0;

    FileActivity$9(FileActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        OaHistoryActivity.gotoOAHistoryActivity(this.this$0.mActivity, "IOA_Send", 0);
    }
}
