/*
 * Feeds a swipe-menu RecyclerView with OAFlowMsg rows, each drawn from the shared item layout with
 * an icon, the flow name, the content text and a formatted creation time. The library asks
 * onCreateContentView for the row view, and onCompatCreateViewHolder wraps the view it hands back.
 * onBindViewHolder then fills the holder and reattaches the adapter's click listener. A tap on a
 * row is forwarded with the holder's adapter position.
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
import cn.belsavan.mobileoffice_cn.entity.OAFlowMsg;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class UnreadMsgListAdapter extends SwipeMenuAdapter<UnreadMsgListAdapter.DefaultViewHolder> {
    private LayoutInflater mInflater;
    private List<OAFlowMsg> mList;
    private Context mContext;

    //1.定义一个OnItemClickListener变量
    private OnItemClickListener mOnItemClickListener;

    //2.定义一个方法用来给参数赋值
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;

    }

    /**
     * The list is kept by reference, not copied, so the caller's later edits change what is shown
     * once the RecyclerView is notified.
     */
    public UnreadMsgListAdapter(Context context, List<OAFlowMsg> list) {
        this.mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Inflating with attachToRoot false returns the row itself and leaves attaching it to
     * RecyclerView; passing true would return the parent instead.
     */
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
        if (null == holder) {
            return;
        }
        holder.setData(mList.get(position), mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {

        // A null list reads as zero rows, so no row is bound.
        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;

        OnItemClickListener mOnItemClickListener;


        DefaultViewHolder(View realContentView) {
            super(realContentView);
            img = (ImageView) realContentView.findViewById(R.id.image);
            title = (TextView) realContentView.findViewById(R.id.title);
            content = (TextView) realContentView.findViewById(R.id.content);
            ctime = (TextView) realContentView.findViewById(R.id.time);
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

        /**
         * Only a non-null message updates the views. The time text comes from parsing cdate with
         * DateTime.parseDate and formatting the result with getShowTime.
         */
        void setData(OAFlowMsg oan, Context context) {

            if (null != oan) {
                img.setImageResource(oan.getDeskIconRes());
                title.setText(oan.getFlow_name());
                content.setText(oan.getContent());
                ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oan.getCdate())));
            }
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }


    }

}
