/*
 * Stand-in for the yanzhenjie recyclerview-swipe 1.0 library (not served on Maven Central): only the
 * members the app calls, written from its callers, on androidx RecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/** The items of one side's menu, in the order they were added. */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
