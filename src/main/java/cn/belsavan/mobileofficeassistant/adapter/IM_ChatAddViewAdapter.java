/*
 * Adapts a list of items into grid cells built from item_more, each showing an item's name and
 * image resource. On bind, the holder fills both views and receives the base adapter's click and
 * long-click listeners.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileofficeassistant.entity.IM_ChatAddViewItem;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

public class IM_ChatAddViewAdapter extends RecycleAdapter<IM_ChatAddViewAdapter.DefaultViewHolder> {

    /**
     * Held by reference, not copied.
     */
    private List<IM_ChatAddViewItem> mList;

    public IM_ChatAddViewAdapter(Context context, List<IM_ChatAddViewItem> list) {
        super(context);
        this.mList = list;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item_more, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Skips positions beyond the list and null entries, leaving the holder's previous content
        // and listeners in place.
        if (mList.size() > position && mList.get(position) != null) {
            holder.setData(mList.get(position));
            holder.setmOnLongClickListener(mOnLongClickListener);
            holder.setOnItemClickListener(mOnItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero cells.
        return mList == null ? 0 : mList.size();
    }

    class DefaultViewHolder extends RecycleViewHolder {
        TextView text;
        ImageView img;

        DefaultViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.ItemText);
            img = (ImageView) view.findViewById(R.id.ItemImage);
        }

        /**
         * getImg_res must be a drawable resource id, because it goes to setImageResource.
         */
        private void setData(IM_ChatAddViewItem item) {
            text.setText(item.getName());
            img.setImageResource(item.getImg_res());
        }
    }
}
