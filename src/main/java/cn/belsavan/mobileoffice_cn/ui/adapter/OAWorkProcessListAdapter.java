/*
 * Lists work-process entries in a recycler view built on SwipeMenuAdapter, one row per entry with
 * an icon, the flow name, the title and the update time. The adapter keeps its own inflater and
 * item-click listener. Each bind passes the entry and the context to the holder and gives it the
 * current listener. The holder registers itself as the row's click handler and reports each tap
 * with the row's adapter position.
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
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class OAWorkProcessListAdapter extends SwipeMenuAdapter<OAWorkProcessListAdapter.DefaultViewHolder> {

    private List<OAWorkProcess> mList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;

    /**
     * Rows that are already bound get a new listener only on their next bind, because holders copy
     * it in onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OAWorkProcessListAdapter(Context context, List<OAWorkProcess> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item, parent, false);
        return itemView;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(mList.get(position), mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * The holder is static, so it holds no reference to the adapter. The context and the listener
     * arrive with each bind instead.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        ImageView redPoint;

        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            ctime = itemView.findViewById(R.id.time);
            redPoint = itemView.findViewById(R.id.redPoint);
            // The click handler is set once per holder. The listener it forwards to is replaced on
            // each bind.
            itemView.setOnClickListener(this);
        }

        void setData(OAWorkProcess oaInfo, Context context) {
            // A null entry returns early, so the row keeps whatever an earlier bind put in it.
            if(oaInfo == null){
                return;
            }
            img.setImageResource(oaInfo.getDeskIconRes());
            // The red dot is hidden and the title color is reset on every bind, so nothing from an
            // earlier use of the row carries over.
            redPoint.setVisibility(View.GONE);
            title.setTextColor(context.getResources().getColor(R.color.list_title));
            title.setText(oaInfo.getFlow_name());
            content.setText(oaInfo.getTitle());
            // When udate is null, ctime is cleared.
            if (oaInfo.getUdate() != null) {
                // The raw udate string is parsed into a date, which DateTime then formats for
                // display.
                ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaInfo.getUdate())));
            } else {
                ctime.setText("");
            }
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing until a listener is set. The position is read at tap time and
            // passed on as it is.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }
}
