/*
 * Single-choice list of plain strings built on OaDealAdapter, using the item_single layout. Each
 * bind sets the string, picks one of six avatars by position, and shows the top divider only on
 * the first row. When mSelect is set, binding the first row checks it and records its string in
 * the selection list that the base holds.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;

import java.util.List;

public class OaDealBackAdapter extends OaDealAdapter<String, OaDealBackAdapter.ViewHolder> {

    public OaDealBackAdapter(Context context, List<String> data, boolean select) {
        super(context, data, select);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_text.setText(mData.get(position));
        // The avatar cycles by position. For example, row 13 gives 13 % 6 = 1 and shows user02.
        switch (position%6){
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

        // With mSelect, row 0 is checked and its string is added to mSelectData. mSelectData is a
        // list, so the string is added only if it is not already there.
        if (mSelect) {
            if (position == 0) {
                holder.tv_text.setChecked(true);
                if (!mSelectData.contains(mData.get(position))) {
                    mSelectData.add(mData.get(position));
                }
            }
        }

        // Only row 0 shows its top divider, so the list gets a single line above the first item.
        if(position == 0){
            holder.topLine.setVisibility(View.VISIBLE);
        }else {
            holder.topLine.setVisibility(View.GONE);
        }

    }

    @Override
    public int getLayout() {
        // The row layout that the base inflates in onCreateContentView.
        return R.layout.item_single;
    }

    @Override
    public List<String> getmSelectData() {
        return null;
    }

    /**
     * Holds the avatar, the checkable text and the divider views of one item_single row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView  iv_img;
        public CheckedTextView tv_text;
        View bottomLine;
        View topLine;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.drag_handle);
            tv_text = itemView.findViewById(R.id.text);
            topLine = itemView.findViewById(R.id.topLine);
            bottomLine = itemView.findViewById(R.id.bottomList);
        }
    }

}
