/*
 * Binds OADoneWork records to rows of a swipe-menu RecyclerView using the shared item layout: an
 * icon, the flow name, the record's title as content text, and its cudate as a display time.
 * onCompatCreateViewHolder wraps the row view from onCreateContentView, and onBindViewHolder fills
 * it. Each row reports taps through the adapter's OnItemClickListener with the holder's adapter
 * position. The layout also carries a redPoint badge, which setData hides for every non-null
 * record.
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
import cn.belsavan.mobileoffice_cn.entity.OADoneWork;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class WorkDoneListAdapter extends SwipeMenuAdapter<WorkDoneListAdapter.DefaultViewHolder> {
    private LayoutInflater mInflater;
    private List<OADoneWork> mList;
    private Context mContext;

    //1.定义一个OnItemClickListener变量
    private OnItemClickListener mOnItemClickListener;

    //2.定义一个方法用来给参数赋值
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;

    }

    /**
     * The list is kept by reference, and getItemCount reads its current size on each call.
     */
    public WorkDoneListAdapter(Context context, List<OADoneWork> list) {
        mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 这里要返回Item的ContentView。
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The position comes from RecyclerView and indexes mList directly, so the list and the
        // adapter's notifications must agree on its size.
        holder.setData(mList.get(position), mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {

        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        ImageView redPoint;
        OnItemClickListener mOnItemClickListener;


        DefaultViewHolder(View realContentView) {
            super(realContentView);
            img = (ImageView) realContentView.findViewById(R.id.image);
            title = (TextView) realContentView.findViewById(R.id.title);
            content = (TextView) realContentView.findViewById(R.id.content);
            ctime = (TextView) realContentView.findViewById(R.id.time);
            // Found like the other views, but setData only ever hides it here.
            redPoint = realContentView.findViewById(R.id.redPoint);
            realContentView.setOnClickListener(this);
        }

        /**
         * 绑定点击监听器
         *
         * @param onItemClickListener 点击监听器，传入自定义的实现OnItemClickListener
         */
        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        void setData(OADoneWork oa, Context context) {

            if (null != oa) {
                img.setImageResource(oa.getDeskIconRes());
                // Badge visibility and title colour are set on every bind rather than left to the
                // inflated defaults, so a reused holder always ends in the same state.
                redPoint.setVisibility(View.GONE);
                title.setTextColor(context.getResources().getColor(R.color.list_title));

                title.setText(oa.getFlow_name());
                content.setText(oa.getTitle());
                // A null cudate clears the time view, so a recycled holder does not keep the
                // time of the row it showed before.
                if (oa.getCudate() != null) {
                    ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oa.getCudate())));
                } else {
                    ctime.setText("");
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is being
                // removed or its layout is pending, and that value is passed on unchanged.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }


    }

}
