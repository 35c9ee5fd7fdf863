/*
 * Wraps a spinner ProgressDialog that the user cannot dismiss. setHint returns this, so text can
 * be set and showDialog called in one chain, and closeDialog hides the dialog. Both show and close
 * check the current state first, so repeated calls do nothing extra.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 菊花dialog工具类：
 */
public class DialogUtils {

    protected ProgressDialog mDialog;

    public DialogUtils(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setIndeterminate(false);
        // Not cancelable, so only closeDialog removes it.
        mDialog.setCancelable(false);
    }

    /**
     * 设置提示文字
     *
     * @param message message
     * @return DialogUtils
     */
    public DialogUtils setHint(String message) {
        if (mDialog != null) {
            mDialog.setMessage(message);
        }
        return this;
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 关闭dialog
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
