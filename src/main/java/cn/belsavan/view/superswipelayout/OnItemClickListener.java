/*
 * Callback for a row tap, given the tapped view and its adapter position.
 */
package cn.belsavan.view.superswipelayout;

import android.view.View;

/**
 * 列表项点击
 */
public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
