/*
 * Feeds a swipe-menu RecyclerView with HBUndoWork to-do items, using the shared R.layout.item row.
 * Every row gets the same icon and the fixed remind_has_data_todo title string. The content shows
 * the item's title, and the time field shows the creation date as the raw string from getCdate.
 * The adapter holds the list and an optional click listener and passes the listener to each holder
 * on bind, so taps report the clicked view and the adapter position.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entitywoa.HBUndoWork;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class RemindListAdapter extends SwipeMenuAdapter<RemindListAdapter.DefaultViewHolder> {
    private List<HBUndoWork> mData;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Only the inflater is built from the context; the context itself is not stored.
     */
    public RemindListAdapter(Context context, List<HBUndoWork> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View contentView = mInflater.inflate(R.layout.item, parent, false);
        return contentView;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Rebinding also re-applies the current listener, so a replacement listener reaches rows
        // as they are bound again.
        holder.setData(mData.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView title, content, ctime;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            ctime = (TextView) itemView.findViewById(R.id.time);
            itemView.setOnClickListener(this);
        }

        void setData(HBUndoWork work) {
            if (work == null)
                return;
            img.setImageResource(R.mipmap.oadb);
            title.setText(R.string.remind_has_data_todo);
            content.setText(work.getTitle());
            // The date text is shown exactly as stored, without parsing or formatting.
            ctime.setText(work.getCdate());
        }

        void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onClick(View view) {
            // The adapter position is read at click time. With no listener set, taps do nothing.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
