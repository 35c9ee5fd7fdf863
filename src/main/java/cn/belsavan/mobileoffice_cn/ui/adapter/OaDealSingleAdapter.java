/*
 * Shows OARecver recipients in R.layout.item_single rows and lets the user pick exactly one,
 * stored in the base class's mSelectData list. Binding draws the name, a position-based avatar and
 * a top line on the first row, then checks the row whose recipient is in mSelectData. A tap
 * replaces the selection with the tapped recipient and redraws every row. getmSelectData returns
 * that selection list.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OARecver;

import java.util.List;

public class OaDealSingleAdapter extends OaDealAdapter<OARecver, OaDealSingleAdapter.ViewHolder> {

    public OaDealSingleAdapter(Context context, List<OARecver> data,
                               boolean isSelect) {
        super(context, data, isSelect);
    }

    @Override
    public int getLayout() {
        return R.layout.item_single;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_text.setText(mData.get(position).getShowName());
        // Uses the same six-image cycle by position: row 8 gives 8 % 6 = 2, which is user03.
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
        // When the select flag is on and the list holds a single recipient, binding selects that
        // recipient automatically and replaces anything already selected.
        if (mSelect) {
            if (mData.size() == 1) {
                mSelectData.clear();
                mSelectData.add(mData.get(position));
            }
        }
        // Membership is tested with the list's contains, so the result depends on how OARecver
        // defines equals.
        if (mSelectData.contains(mData.get(position))) {
            holder.tv_text.setChecked(true);
        } else {
            holder.tv_text.setChecked(false);
        }
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CheckedTextView tv_text;
        ImageView iv_img;
        View bottomLine;
        View topLine;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.drag_handle);
            tv_text = (CheckedTextView) itemView.findViewById(R.id.text);
            topLine = itemView.findViewById(R.id.topLine);
            bottomLine = itemView.findViewById(R.id.bottomList);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // NO_POSITION means the holder is not bound to a current adapter position, for example
            // while it is being removed, so there is no row to select.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Clearing first keeps at most one entry. notifyDataSetChanged then rebinds all rows
            // so the previously checked row is unchecked.
            mSelectData.clear();
            OARecver user = mData.get(pos);
            mSelectData.add(user);
            notifyDataSetChanged();
        }
    }

    @Override
    public List<OARecver> getmSelectData() {
        return mSelectData;
    }
}
