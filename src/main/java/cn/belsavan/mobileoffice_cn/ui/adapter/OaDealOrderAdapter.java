/*
 * Binds a list of OARecver recipients to R.layout.item_multiple rows, using the data list, select
 * flag and context fields inherited from the OaDealAdapter base. Each row shows the recipient's
 * display name in a CheckedTextView, an avatar chosen by row position, and a top divider on the
 * first row only. The select flag from the constructor checks every row at once instead of
 * tracking single choices, and getmSelectData returns the whole data list. Row taps go to an
 * optional OnItemClickListen as the adapter position.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OARecver;

import java.util.List;

public class OaDealOrderAdapter extends OaDealAdapter<OARecver, OaDealOrderAdapter.SingleViewHolder> {

    public OaDealOrderAdapter(Context context, List<OARecver> data,
                              boolean isSelect) {
        super(context, data, isSelect);
    }

    @Override
    public int getLayout() {
        return R.layout.item_multiple;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
    }

    @Override
    public SingleViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new SingleViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(SingleViewHolder holder, int position) {
        holder.tv_text.setText(mData.get(position).getShowName());
        // Cycles through six avatar images by position, so rows 0 and 6 both get user01 and row 7
        // gets 7 % 6 = 1, which is user02. Positions are never negative, so the remainder is
        // always 0 to 5 and the default only repeats case 0.
        switch (position % 6) {
            case 0:
                holder.iv_img.setImageResource(R.mipmap.user01);
                break;
            case 1:
                holder.iv_img.setImageResource(R.mipmap.user02);
                break;
            case 2:
                holder.iv_img.setImageResource(R.mipmap.user03);
                break;
            case 3:
                holder.iv_img.setImageResource(R.mipmap.user04);
                break;
            case 4:
                holder.iv_img.setImageResource(R.mipmap.user05);
                break;
            case 5:
                holder.iv_img.setImageResource(R.mipmap.user06);
                break;
            default:
                holder.iv_img.setImageResource(R.mipmap.user01);
                break;
        }
        // The checked state comes from the adapter-wide flag alone, so either all rows are checked
        // or none are. Both branches set it because views are recycled.
        if (mSelect) {
            holder.tv_text.setChecked(true);
        } else {
            holder.tv_text.setChecked(false);
        }
        // Only the first row shows its top divider. The else branch hides the divider again when a
        // recycled first-row view is bound further down.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }
    }

    public class SingleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CheckedTextView tv_text;
        ImageView iv_img;
        View bottomLine;
        View topLine;

        SingleViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.drag_handle);
            tv_text = (CheckedTextView) itemView.findViewById(R.id.text);
            topLine = itemView.findViewById(R.id.topLine);
            bottomLine = itemView.findViewById(R.id.bottomList);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListen != null) {
                mOnItemClickListen.onItemClick(getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the full data list itself as the selection, not a filtered subset.
     */
    @Override
    public List<OARecver> getmSelectData() {
        return mData;
    }

    public void setOnItemClickListen(OnItemClickListen listen) {
        this.mOnItemClickListen = listen;
    }

    public interface OnItemClickListen {
        void onItemClick(int posotion);
    }

    private OnItemClickListen mOnItemClickListen;

}
