/*
 * Puts a string on the system clipboard as plain text labelled "text", and does nothing when the
 * clipboard service is not returned.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class TextUtil {
    public static void copyText(Context applicationContext, String text) {
        ClipboardManager cmb = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", text);
        if (cmb != null) {
            cmb.setPrimaryClip(mClipData);
        }
    }
}
