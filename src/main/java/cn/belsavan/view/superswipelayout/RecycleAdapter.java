package cn.belsavan.view.superswipelayout;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

/**
 * Base of the list adapters: keeps the context, an inflater and the click/long-press listeners
 * that the subclasses hand to their RecycleViewHolders on bind.
 */
public abstract class RecycleAdapter<VH extends RecyclerView.ViewHolder> extends SwipeMenuAdapter<VH> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected OnItemClickListener mOnItemClickListener;
    protected OnLongClickListener mOnLongClickListener;

    public RecycleAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setmOnLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }
}
