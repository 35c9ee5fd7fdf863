/*
 * Stand-in for the yanzhenjie recyclerview-swipe 1.0 library (not served on Maven Central): only the
 * members the app calls, written from its callers, on androidx RecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One menu button: background, text, text colour and size, width and height in px. */
public class SwipeMenuItem {
    private final Context mContext;
    private int mBackground;
    private String mText;
    private int mTextColor = Color.BLACK;
    private int mTextSize = 16;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public SwipeMenuItem setBackgroundDrawable(int resId) {
        mBackground = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    public SwipeMenuItem setText(int resId) {
        return setText(mContext.getString(resId));
    }

    public SwipeMenuItem setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int sp) {
        mTextSize = sp;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    TextView createView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(mText);
        tv.setTextColor(mTextColor);
        tv.setTextSize(mTextSize);
        if (mBackground != 0) tv.setBackgroundResource(mBackground);
        tv.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
        return tv;
    }
}
