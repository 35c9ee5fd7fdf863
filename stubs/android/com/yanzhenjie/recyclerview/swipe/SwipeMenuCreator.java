/*
 * Stand-in for the yanzhenjie recyclerview-swipe 1.0 library (not served on Maven Central): only the
 * members the app calls, written from its callers, on androidx RecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe;

/** Fills the left and right menus of a row of the given view type. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
