/*
 * Feeds a swipe-menu RecyclerView with OAImpWork entries, using the shared R.layout.item row. Each
 * row puts the combined type names in the title field and the formatted creation date in the time
 * field. The content field shows the HTML-rendered work title, limited to one line, next to a
 * fixed icon. Every row uses the same read style, with the marker hidden and no bold text. Taps
 * pass the clicked view and adapter position to an optional listener, which the adapter re-applies
 * to the holder on each bind.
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
import cn.belsavan.mobileoffice_cn.entity.OAImpWork;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class Oa_ImpWorkAdapter extends SwipeMenuAdapter<Oa_ImpWorkAdapter.DefaultViewHolder> {
    private List<OAImpWork> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Keeps the caller's list by reference. A null list gives zero items.
     */
    public Oa_ImpWorkAdapter(Context mContext, List<OAImpWork> mData) {
        this.mList = mData;
        this.mContext = mContext;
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
        holder.setData(mContext, mList.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The field names do not match what the fields show: tv_cu_name holds the work title and
         * tv_title holds the type names.
         */
        TextView tv_title, tv_cdate, tv_cu_name;
        ImageView tv_issee, image;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.title);
            tv_cdate = (TextView) itemView.findViewById(R.id.time);
            tv_cu_name = (TextView) itemView.findViewById(R.id.content);
            tv_cu_name.setMaxLines(1);
            tv_issee = (ImageView) itemView.findViewById(R.id.redPoint02);
            image = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        void setData(Context context, OAImpWork model) {
            if (model == null)
                return;
            tv_cu_name.setText(Html.fromHtml(model.getTitle()));
            tv_cdate.setText(DateTime.getShowTime(context, DateTime.parseDate(model.getCdate())));
            // Builds, for example, "Meeting-Weekly" from type "Meeting" and small type "Weekly". A
            // null part becomes the text "null" through string concatenation.
            String title = model.getType_name() + "-" + model.getSmall_type_name();
            tv_title.setText(title);
            image.setImageResource(R.mipmap.desk_impt);
            TextPaint tp = tv_cu_name.getPaint();
            TextPaint tp2 = tv_cdate.getPaint();
            TextPaint tp3 = tv_title.getPaint();
            // The marker and bold state are reset on every bind, because the row layout and the
            // bold flag on its paints carry over when a holder is reused.
            tv_issee.setVisibility(View.INVISIBLE);
            tp.setFakeBoldText(false);
            tp2.setFakeBoldText(false);
            tp3.setFakeBoldText(false);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects any inserts or removals made
            // since the row was bound.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
