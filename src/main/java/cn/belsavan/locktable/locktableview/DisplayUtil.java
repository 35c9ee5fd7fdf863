/*
 * Converts dp values to whole pixels using the screen density.
 */
package cn.belsavan.locktable.locktableview;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DisplayUtil {

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
     * 0.5 gives 5.0, cast to 5.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
