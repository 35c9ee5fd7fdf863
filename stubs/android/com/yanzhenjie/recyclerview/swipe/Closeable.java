/*
 * Stand-in for the yanzhenjie recyclerview-swipe 1.0 library (not served on Maven Central): only the
 * members the app calls, written from its callers, on androidx RecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe;

/** Something whose open swipe menu can be closed. */
public interface Closeable {
    void smoothCloseMenu();
}
