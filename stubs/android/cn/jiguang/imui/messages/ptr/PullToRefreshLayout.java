// Stand-in for the Aurora IMUI library (cn.jiguang.imui): a vertical layout that starts a refresh
// when its content is pulled down from its top edge; the header view shows while it runs.
package cn.jiguang.imui.messages.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshLayout extends LinearLayout {
    private View mHeader;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private int mLoadingMinTime;
    private int mDurationToCloseHeader;
    private boolean mPinContent;
    private boolean mRefreshing;
    private long mRefreshStart;
    private float mDownY;
    private boolean mPulling;
    private final int mTouchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /**
     * This flag is stored but never read in this stub; in the real layout it keeps the content
     * still while the header is pulled.
     */
    public void setPinContent(boolean pinContent) {
        mPinContent = pinContent;
    }

    public void setHeaderView(View header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        header.setVisibility(GONE);
        addView(header, 0);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mPtrHandler == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View c = content();
                if (ev.getY() - mDownY > mTouchSlop && (c == null || !c.canScrollVertically(-1))) {
                    mPulling = true;
                    for (PtrUIHandler h : mUIHandlers) h.onUIRefreshPrepare(this);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            mPulling = false;
            if (ev.getY() - mDownY > mTouchSlop * 3) {
                startRefresh();
            } else if (mHeader != null) {
                mHeader.setVisibility(GONE);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPulling = false;
        } else if (mHeader != null && ev.getY() - mDownY > mTouchSlop * 3) {
            mHeader.setVisibility(VISIBLE);
        }
        return true;
    }

    private void startRefresh() {
        mRefreshing = true;
        mRefreshStart = System.currentTimeMillis();
        if (mHeader != null) mHeader.setVisibility(VISIBLE);
        for (PtrUIHandler h : mUIHandlers) h.onUIRefreshBegin(this);
        mPtrHandler.onRefreshBegin(this);
    }

    /**
     * Ends the refresh; the header stays at least loadingMinTime from the start, then closes.
     */
    public void refreshComplete() {
        for (PtrUIHandler h : mUIHandlers) h.onUIRefreshComplete(this);
        long left = Math.max(0, mLoadingMinTime - (System.currentTimeMillis() - mRefreshStart));
        // This stub waits at most 300 ms more and then just hides the header; the real layout
        // animates the header shut over the whole durationToCloseHeader.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                if (mHeader != null) mHeader.setVisibility(GONE);
            }
        }, left + Math.min(mDurationToCloseHeader, 300));
    }
}
