/*
 * Callback for a row long press, given the pressed view and its adapter position.
 */
package cn.belsavan.view.superswipelayout;

import android.view.View;

/**
 * 列表项长按
 */
public interface OnLongClickListener {
    void OnLongClick(View itemView, int position);
}
