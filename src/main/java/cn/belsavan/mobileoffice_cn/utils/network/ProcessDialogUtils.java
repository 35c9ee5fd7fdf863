/*
 * Shows the inherited mDialog as a horizontal-bar progress dialog and accepts long maximum and
 * progress values, narrowing each to int before passing it on.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import android.app.ProgressDialog;
import android.content.Context;

public class ProcessDialogUtils extends DialogUtils {

    public ProcessDialogUtils(Context activity) {
        super(activity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    public ProcessDialogUtils setMaxProgress(long max) {
        mDialog.setMax((int) max);
        return this;
    }

    public void setProgress(long progress) {
        mDialog.setProgress((int) progress);
    }
}
