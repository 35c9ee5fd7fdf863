/*
 * Shows chosen receivers in a swipe-capable recycler list, one row per receiver with its display
 * name and one of six avatar images. The RecycleAdapter base supplies the inflater and the click
 * and long-click listeners. onCreateContentView inflates the row, onCompatCreateViewHolder wraps
 * it in a holder, and onBindViewHolder fills that holder and hands it the current listeners. The
 * avatar depends only on the row position, not on the receiver.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

public class NBYBHasChooseAdapter extends RecycleAdapter<NBYBHasChooseAdapter.ViewHolder> {

    private List<OARecver> mList;

    public NBYBHasChooseAdapter(Context context, List<OARecver> list){
        super(context);
        this.mList = list;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contacts, parent, false);
        return view;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mList.get(position), position);
        // The listeners are set on every bind, so a recycled holder picks up whatever listeners
        // the adapter holds now.
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setmOnLongClickListener(mOnLongClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return mList == null ? 0 : mList.size();
    }

    class ViewHolder extends RecycleViewHolder {

        TextView name;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_name);
            image = itemView.findViewById(R.id.iv_avatar);
        }

        void setData(OARecver recver, int position) {
            String nameText = recver.getShowName();
            name.setText(nameText);

            // The avatar cycles through six images by position. For example, row 7 gives 7 % 6 = 1
            // and shows user02, and row 12 gives 0 and shows user01.
            switch (position % 6) {
                case 0:
                    image.setImageResource(R.mipmap.user01);
                    break;
                case 1:
                    image.setImageResource(R.mipmap.user02);
                    break;
                case 2:
                    image.setImageResource(R.mipmap.user03);
                    break;
                case 3:
                    image.setImageResource(R.mipmap.user04);
                    break;
                case 4:
                    image.setImageResource(R.mipmap.user05);
                    break;
                case 5:
                    image.setImageResource(R.mipmap.user06);
                    break;
            }
        }

    }

}
