/*
 * Feeds a swipe-menu RecyclerView with OANetCall notices, using the shared R.layout.item row. Each
 * row shows the sender name, a formatted creation time and one line of HTML-rendered content next
 * to a fixed call icon. One int flag from the constructor styles every row the same way: 0 shows
 * the red marker and bold text, and any other value hides the marker and uses normal weight. The
 * adapter holds the list and an optional click listener and passes both to the static holder on
 * each bind. Taps report the clicked view and the adapter position.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OANetCall;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class Oa_CallAdapter extends SwipeMenuAdapter<Oa_CallAdapter.DefaultViewHolder> {
    private List<OANetCall> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mFlag;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The list is kept by reference, so later changes to it appear once the adapter is notified.
     */
    public Oa_CallAdapter(Context mContext, List<OANetCall> mData, int flag) {
        this.mList = mData;
        this.mContext = mContext;
        this.mFlag = flag;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The listener is re-applied on every bind, so a listener set after rows exist reaches
        // each holder the next time it is bound.
        holder.setData(mContext, mList.get(position), mFlag);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Static, so it holds no adapter reference. The flag and listener arrive as arguments from
     * onBindViewHolder.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_name, tv_time, tv_content;
        ImageView tv_issee, image;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.title);
            tv_time = (TextView) itemView.findViewById(R.id.time);
            tv_content = (TextView) itemView.findViewById(R.id.content);
            // Keeps the message preview to a single line.
            tv_content.setMaxLines(1);
            tv_issee = (ImageView) itemView.findViewById(R.id.redPoint02);
            image = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        void setData(Context context, OANetCall model, int flag) {
            if (model == null)
                return;
            tv_name.setText(model.getUser_name());
            tv_time.setText(DateTime.getShowTime(context, DateTime.parseDate(model.getCdate())));
            tv_content.setText(Html.fromHtml(model.getContent()));
            image.setImageResource(R.mipmap.call_ico);
            TextPaint tp = tv_name.getPaint();
            TextPaint tp2 = tv_time.getPaint();
            TextPaint tp3 = tv_content.getPaint();
            // Both branches set visibility and boldness for all three fields because holders are
            // recycled. INVISIBLE keeps the marker's space so the layout does not shift.
            if (flag == 0) {
                tv_issee.setVisibility(View.VISIBLE);
                tp.setFakeBoldText(true);
                tp2.setFakeBoldText(true);
                tp3.setFakeBoldText(true);
            } else {
                tv_issee.setVisibility(View.INVISIBLE);
                tp.setFakeBoldText(false);
                tp2.setFakeBoldText(false);
                tp3.setFakeBoldText(false);
            }

        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
