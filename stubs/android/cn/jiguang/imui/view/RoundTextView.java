// Stand-in for the Aurora IMUI library (cn.jiguang.imui): a TextView on a rounded, coloured background.
package cn.jiguang.imui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {
    private final GradientDrawable mBg = new GradientDrawable();

    public RoundTextView(Context context) {
        super(context);
        setBackground(mBg);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(mBg);
    }

    public void setBgCornerRadius(int radius) {
        mBg.setCornerRadius(radius);
    }

    public void setBgColor(int color) {
        mBg.setColor(color);
    }
}
