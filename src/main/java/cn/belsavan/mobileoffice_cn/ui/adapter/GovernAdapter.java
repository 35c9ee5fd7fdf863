/*
 * Binds UserBindList entries into a swipe-menu RecyclerView. The SwipeMenuAdapter base class takes
 * the row body from onCreateContentView and passes it to onCompatCreateViewHolder as
 * realContentView. onBindViewHolder fills in the user name, the brand and model, and the cdate
 * text, then copies the current click listener into the holder. The holder reports clicks with its
 * adapter position.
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
import cn.belsavan.mobileoffice_cn.entitywoa.UserBindList;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * 设备绑定审核列表: user, device (brand and model) and the date of the request.
 */
public class GovernAdapter extends SwipeMenuAdapter<GovernAdapter.DefaultViewHolder> {
    /**
     * Copied into each holder on bind, so a listener set after rows exist reaches them only when
     * they are bound again.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<UserBindList> mList;
    private LayoutInflater mInflater;

    public GovernAdapter(List<UserBindList> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates only the content part of the row; the swipe menu belongs to the base class.
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        UserBindList bind = mList.get(position);
        holder.image.setImageResource(R.mipmap.user01);
        holder.title.setText(bind.getUserName());
        // Brand and model are joined by one space into a single line.
        holder.content.setText(bind.getTelBrand() + " " + bind.getTelModel());
        holder.time.setText(bind.getCdate());
        holder.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        TextView content;
        TextView time;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
            // The whole row is the click target, and onClick forwards the click only when a
            // listener has been set.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position even if items moved after
            // binding. It is RecyclerView.NO_POSITION (-1) while the row is being removed or the
            // data is pending a layout.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
