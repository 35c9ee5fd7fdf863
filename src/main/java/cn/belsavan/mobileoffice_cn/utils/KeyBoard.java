/*
 * Hides the soft keyboard through InputMethodManager in three variants that differ in which window
 * token they use and how they handle a missing manager or token.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoard {
    public static void closeBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // With an Activity the decor view's token is used; any other Context has no window token
        // here, so the code falls back to toggling the soft input.
        if (imm != null && imm.isActive()) {
            if (context instanceof Activity) {
                imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * 隐藏系统键盘，调用系统自带函数
     */
    public static void hideSystemKeyBoard(Context context, View
            view) {

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing manager is skipped silently; flag 0 requests hiding with no extra conditions.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Returns the manager's result, or false without calling it when the view is not attached to a
     * window and so has no token.
     */
    public static boolean hideInput(Context mActivityInstance, View v) {
        if (v.getWindowToken() != null) {
            return ((InputMethodManager) mActivityInstance.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
}
