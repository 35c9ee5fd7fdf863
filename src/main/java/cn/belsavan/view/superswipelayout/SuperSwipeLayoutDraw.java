/*
 * Builds the header and footer bars of a SuperSwipeRefreshLayout and keeps their spinner and text
 * in step with the drag, refresh and load states. The layout's owner adds the views made by
 * createHeaderView and createFooterView, then calls the Dragprogress, ProgressShow and setHint
 * methods. Until a bar is created, the calls for it return early. setHint posts mEnd on the
 * layout's queue, which ends both refresh and load 600 ms later. The ProgressShow methods cancel
 * that pending end, so a hint left from an earlier round cannot close a refresh that has just
 * started.
 */
package cn.belsavan.view.superswipelayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;

/**
 * Builds the header and footer of a SuperSwipeRefreshLayout (a spinner and a line of text) and shows
 * the pull / push / loading state in them. setHint shows the result text and then ends the refresh
 * or load of the layout.
 */
public class SuperSwipeLayoutDraw {
    /**
     * Delay in milliseconds between showing a hint and hiding the header and footer.
     */
    private static final int HINT_TIME = 600;

    private final Context mContext;
    private final SuperSwipeRefreshLayout mLayout;
    private ProgressBar mHeaderProgress, mFooterProgress;
    private TextView mHeaderText, mFooterText;
    /**
     * Ends refresh and load together, since the hint is shown on both bars; both calls are
     * harmless when that state is already off.
     */
    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mLayout.setRefreshing(false);
            mLayout.setLoadMore(false);
        }
    };

    public SuperSwipeLayoutDraw(Context context, SuperSwipeRefreshLayout layout) {
        mContext = context;
        mLayout = layout;
    }

    private LinearLayout createBar() {
        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        // Turns 12 dp into pixels: at density 2 this gives 24 px on each side.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        return bar;
    }

    private ProgressBar addProgress(LinearLayout bar) {
        // Small spinner that stays hidden until a refresh or load is shown.
        ProgressBar p = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        p.setVisibility(View.GONE);
        bar.addView(p, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return p;
    }

    private TextView addText(LinearLayout bar, int resId) {
        TextView t = new TextView(mContext);
        t.setText(resId);
        // This 16 is in raw pixels and is not scaled by density.
        t.setPadding(16, 0, 0, 0);
        bar.addView(t);
        return t;
    }

    public View createHeaderView() {
        LinearLayout bar = createBar();
        mHeaderProgress = addProgress(bar);
        mHeaderText = addText(bar, R.string.swipe_pull_refresh);
        return bar;
    }

    public View createFooterView() {
        LinearLayout bar = createBar();
        mFooterProgress = addProgress(bar);
        mFooterText = addText(bar, R.string.swipe_push_load);
        return bar;
    }

    public void setHeaderProgressShow() {
        mLayout.removeCallbacks(mEnd);
        // The spinner and text are created together, so a null text means the header does not
        // exist yet; the pending end is still cancelled before returning.
        if (mHeaderText == null) return;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.swipe_refreshing);
    }

    public void setHeaderDragprogress(int distance) {
        if (mHeaderText == null) return;
        mHeaderProgress.setVisibility(View.GONE);
        // Uses the bar's laid-out height as the threshold; e.g. with a 48 px bar, 48 shows the
        // release text and 47 shows the pull text. The distance > 0 check keeps the release text
        // away while the bar's height is still 0.
        mHeaderText.setText(distance >= ((View) mHeaderText.getParent()).getHeight() && distance > 0
                ? R.string.swipe_release_refresh : R.string.swipe_pull_refresh);
    }

    public void setFooterProgressShow() {
        mLayout.removeCallbacks(mEnd);
        if (mFooterText == null) return;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterText.setText(R.string.swipe_loading);
    }

    public void setFooterDragprogress(int distance) {
        if (mFooterText == null) return;
        mFooterProgress.setVisibility(View.GONE);
        // Same threshold as the header: the footer bar's height.
        mFooterText.setText(distance >= ((View) mFooterText.getParent()).getHeight() && distance > 0
                ? R.string.swipe_release_load : R.string.swipe_push_load);
    }

    /** Shows the text in header and footer, then (a moment later) ends the refresh / load. */
    public void setHint(int resId) {
        // Resolves the string with the layout's context, then updates both bars.
        setHint(mLayout.getContext().getString(resId));
    }

    public void setHint(CharSequence text) {
        if (mHeaderText != null) {
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderText.setText(text);
        }
        if (mFooterText != null) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterText.setText(text);
        }
        // Removing first keeps a single end pending, so a second hint restarts the full 600 ms.
        mLayout.removeCallbacks(mEnd);
        mLayout.postDelayed(mEnd, HINT_TIME);
    }
}
