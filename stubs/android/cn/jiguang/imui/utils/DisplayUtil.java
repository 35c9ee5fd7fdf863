// Stand-in for the Aurora IMUI library (cn.jiguang.imui): unit conversion.
package cn.jiguang.imui.utils;

import android.content.Context;

public class DisplayUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
