/*
 * Stand-in for the yanzhenjie recyclerview-swipe 1.0 library (not served on Maven Central): only the
 * members the app calls, written from its callers, on androidx RecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A row: the adapter's content view with the left and right menus laid over its ends, hidden until
 * the row is swiped (to the left for the right menu, to the right for the left menu).
 */
public class SwipeMenuLayout extends FrameLayout implements Closeable {
    private LinearLayout mLeft;
    private LinearLayout mRight;
    RecyclerView.ViewHolder mHolder;

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    void setMenus(SwipeMenu left, SwipeMenu right, final SwipeMenuRecyclerView parent) {
        mLeft = build(left, Gravity.START, SwipeMenuRecyclerView.LEFT_DIRECTION, parent);
        mRight = build(right, Gravity.END, SwipeMenuRecyclerView.RIGHT_DIRECTION, parent);
    }

    private LinearLayout build(SwipeMenu menu, int gravity, final int direction, final SwipeMenuRecyclerView parent) {
        List<SwipeMenuItem> items = menu.getMenuItems();
        if (items.isEmpty()) return null;
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setVisibility(GONE);
        for (int i = 0; i < items.size(); i++) {
            final int menuPosition = i;
            View v = items.get(i).createView(getContext());
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSwipeMenuItemClickListener l = parent.getSwipeMenuItemClickListener();
                    if (l != null && mHolder != null) {
                        l.onItemClick(SwipeMenuLayout.this, mHolder.getAdapterPosition(), menuPosition, direction);
                    }
                }
            });
            box.addView(v);
        }
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return box;
    }

    public boolean hasMenu(int direction) {
        return (direction == SwipeMenuRecyclerView.LEFT_DIRECTION ? mLeft : mRight) != null;
    }

    public boolean isMenuOpen() {
        return (mLeft != null && mLeft.getVisibility() == VISIBLE) || (mRight != null && mRight.getVisibility() == VISIBLE);
    }

    public void smoothOpenMenu(int direction) {
        smoothCloseMenu();
        LinearLayout box = direction == SwipeMenuRecyclerView.LEFT_DIRECTION ? mLeft : mRight;
        if (box != null) box.setVisibility(VISIBLE);
    }

    /** Lets a parent ViewPager leave a swipe that opens or closes a menu to this row. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (isMenuOpen()) return true;
        return hasMenu(direction > 0 ? SwipeMenuRecyclerView.RIGHT_DIRECTION : SwipeMenuRecyclerView.LEFT_DIRECTION);
    }

    @Override
    public void smoothCloseMenu() {
        if (mLeft != null) mLeft.setVisibility(GONE);
        if (mRight != null) mRight.setVisibility(GONE);
    }
}
