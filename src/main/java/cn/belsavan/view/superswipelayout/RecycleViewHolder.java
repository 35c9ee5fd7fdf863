/*
 * Makes the whole row clickable and long-pressable, and forwards both events with the row's
 * adapter position to the listeners the adapter sets on bind.
 */
package cn.belsavan.view.superswipelayout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that passes clicks and long presses on its row to the listeners set by the adapter.
 */
public class RecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private OnItemClickListener mOnItemClickListener;
    private OnLongClickListener mOnLongClickListener;

    public RecycleViewHolder(View itemView) {
        super(itemView);
        // Registered once here, so the listener fields can be swapped later without registering
        // again.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setmOnLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
        // or the data has just changed, and it is passed on unchanged.
        if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener the long press is not consumed, so the view's normal handling goes on;
        // with one it is consumed and no click follows.
        if (mOnLongClickListener == null) return false;
        mOnLongClickListener.OnLongClick(v, getAdapterPosition());
        return true;
    }
}
