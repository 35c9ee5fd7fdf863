/*
 * Stand-in for the yanzhenjie recyclerview-swipe 1.0 library (not served on Maven Central): only the
 * members the app calls, written from its callers, on androidx RecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe;

/** Click on a menu item of a row: direction is SwipeMenuRecyclerView.RIGHT_DIRECTION (-1) or LEFT_DIRECTION (1). */
public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
