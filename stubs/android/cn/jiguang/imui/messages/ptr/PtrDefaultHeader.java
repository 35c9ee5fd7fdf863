// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the header shown while pulling for older
// messages.
package cn.jiguang.imui.messages.ptr;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.imui.R;

public class PtrDefaultHeader extends LinearLayout implements PtrUIHandler {
    private final ProgressBar mProgress;
    private final TextView mText;
    private PullToRefreshLayout mFrame;

    public PtrDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setText(R.string.imui_ptr_pull);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPtrFrameLayout(PullToRefreshLayout frame) {
        mFrame = frame;
    }

    @Override
    public void onUIRefreshPrepare(PullToRefreshLayout frame) {
        mProgress.setVisibility(GONE);
        mText.setText(R.string.imui_ptr_pull);
    }

    @Override
    public void onUIRefreshBegin(PullToRefreshLayout frame) {
        mProgress.setVisibility(VISIBLE);
        mText.setText(R.string.imui_ptr_loading);
    }

    @Override
    public void onUIRefreshComplete(PullToRefreshLayout frame) {
        mProgress.setVisibility(GONE);
        mText.setText(R.string.imui_ptr_done);
    }
}
