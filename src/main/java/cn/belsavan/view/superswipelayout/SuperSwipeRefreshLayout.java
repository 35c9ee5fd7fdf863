/*
 * Lays out one content child with an optional header above it and footer below it, and turns
 * vertical drags at the content's edges into pull-to-refresh and push-to-load.
 * onInterceptTouchEvent and onTouchEvent share mDownY and mMode, and canStart picks PULL or PUSH
 * once the finger passes the touch slop. While dragging, half the finger travel becomes
 * mPullOffset or mPushOffset, the listener is told, and onLayout moves the content and places the
 * bars by those offsets. On release, an offset at or past the bar's height parks the bar and calls
 * onRefresh or onLoadMore, until the owner calls setRefreshing(false) or setLoadMore(false).
 */
package cn.belsavan.view.superswipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新 / 上拉加载布局: holds one content view. Pulling down when the content is at its top shows
 * the header view; released past the header's height it starts a refresh (OnPullRefreshListener).
 * Pushing up at the bottom shows the footer the same way and starts loading more.
 * setRefreshing(false) / setLoadMore(false) hide them again.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /**
     * mMode stays NONE until a move passes the slop in a direction the content cannot scroll any
     * further; it is reset on each down and on each up or cancel.
     */
    private static final int NONE = 0, PULL = 1, PUSH = 2;

    private View mHeader;
    private View mFooter;
    private OnPullRefreshListener mPullListener;
    private OnPushLoadMoreListener mPushListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /**
     * Pixels of header shown: the header's bottom edge sits at the padded top plus this value, so
     * 0 keeps it fully hidden.
     */
    private int mPullOffset;
    private int mPushOffset;
    /**
     * Finger travel in pixels that must be passed before a drag counts as pull or push.
     */
    private final int mSlop;
    private float mDownY;
    private int mMode = NONE;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        // Added as a child so that it gets measured and laid out; getTarget skips it when looking
        // for the content.
        if (header != null) addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footer) {
        if (mFooter != null) removeView(mFooter);
        mFooter = footer;
        if (footer != null) addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mPullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        mPushListener = listener;
    }

    /** Shows (true) or hides (false) the header in its refreshing place; the listener is not called. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Before the first measure the height is 0; onMeasure sets the offset again once the
        // header has a real height.
        mPullOffset = refreshing ? height(mHeader) : 0;
        requestLayout();
    }

    /** Shows (true) or hides (false) the footer in its loading place; the listener is not called. */
    public void setLoadMore(boolean loadMore) {
        mLoadingMore = loadMore;
        mPushOffset = loadMore ? height(mFooter) : 0;
        requestLayout();
    }

    /**
     * The content is the first child that is neither the header nor the footer; this returns null
     * when no such child exists.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != mHeader && v != mFooter) return v;
        }
        return null;
    }

    private static int height(View v) {
        return v == null ? 0 : v.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View target = getTarget();
        int w = 0, h = 0;
        if (target != null) {
            // The first measure, under the parent's spec, only finds the content's wanted size;
            // the content is measured again below with an exact size.
            measureChild(target, widthMeasureSpec, heightMeasureSpec);
            w = target.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            h = target.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        w = resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec);
        h = resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(w, h);
        int cw = MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        if (target != null) {
            // Makes the content fill the padded area exactly.
            target.measure(cw, MeasureSpec.makeMeasureSpec(Math.max(0, h - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        // With an UNSPECIFIED height, the header and footer keep their natural height; their width
        // matches the content area.
        int uh = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeader != null) mHeader.measure(cw, uh);
        if (mFooter != null) mFooter.measure(cw, uh);
        // Keeps a parked bar fully shown if its height changed on this pass.
        if (mRefreshing) mPullOffset = height(mHeader);
        if (mLoadingMore) mPushOffset = height(mFooter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        int right = r - l - getPaddingRight(), bottom = b - t - getPaddingBottom();
        View target = getTarget();
        // The content moves down by the pull and up by the push; e.g. a pull of 60 and a push of 0
        // moves it down 60 px.
        int shift = mPullOffset - mPushOffset;
        if (target != null) target.layout(left, top + shift, right, bottom + shift);
        // An offset equal to the header's height shows the whole header directly above the moved
        // content.
        if (mHeader != null) mHeader.layout(left, top + mPullOffset - height(mHeader), right, top + mPullOffset);
        // The footer's top sits the push offset above the padded bottom, right under the content
        // moved up by the same amount.
        if (mFooter != null) mFooter.layout(left, bottom - mPushOffset, right, bottom - mPushOffset + height(mFooter));
    }

    private boolean canStart(float dy) {
        View target = getTarget();
        // No new drag starts while disabled, while a refresh or load is running, or when there is
        // no content.
        if (!isEnabled() || mRefreshing || mLoadingMore || target == null) return false;
        // A downward move past the slop becomes a pull only when the content is at its top and a
        // pull listener is set. The push case is the mirror of this at the bottom.
        if (dy > mSlop && mPullListener != null && !target.canScrollVertically(-1)) {
            mMode = PULL;
        } else if (dy < -mSlop && mPushListener != null && !target.canScrollVertically(1)) {
            mMode = PUSH;
        }
        return mMode != NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a mode is set, every move is intercepted, so the child stops receiving this
                // gesture.
                if (mMode == NONE) return canStart(ev.getY() - mDownY);
                return true;
            default:
                break;
        }
        // For up, cancel and other actions, the event is intercepted only while a drag is in
        // progress.
        return mMode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mMode = NONE;
                // Claims the down so that later moves come here when no child took the gesture.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                // Keeps consuming events until the drag passes the slop in a usable direction.
                if (mMode == NONE && !canStart(dy)) return true;
                if (mMode == PULL) {
                    // Half the finger travel, clamped at 0: dy 200 gives offset 100, and with an
                    // 80 px header onPullEnable(true) is reported; dragging back above the start
                    // point gives 0.
                    mPullOffset = Math.max(0, (int) (dy / 2));
                    mPullListener.onPullDistance(mPullOffset);
                    mPullListener.onPullEnable(mPullOffset >= height(mHeader));
                } else {
                    mPushOffset = Math.max(0, (int) (-dy / 2));
                    mPushListener.onPushDistance(mPushOffset);
                    mPushListener.onPushEnable(mPushOffset >= height(mFooter));
                }
                requestLayout();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == PULL) {
                    // Only an UP at or past the threshold starts a refresh; a CANCEL or a short
                    // release snaps the offset back to 0.
                    if (mPullOffset >= height(mHeader) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Sets the parked state before calling the listener, so a listener that
                        // calls setRefreshing(false) right away ends with the header hidden.
                        setRefreshing(true);
                        mPullListener.onRefresh();
                    } else {
                        setRefreshing(false);
                    }
                } else if (mMode == PUSH) {
                    // The same rule as the pull case, using the footer's height.
                    if (mPushOffset >= height(mFooter) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setLoadMore(true);
                        mPushListener.onLoadMore();
                    } else {
                        setLoadMore(false);
                    }
                }
                mMode = NONE;
                return true;
            default:
                return true;
        }
    }
}
