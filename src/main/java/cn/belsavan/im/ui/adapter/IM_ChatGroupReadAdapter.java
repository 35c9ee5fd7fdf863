/*
 * Adapts a list of IM_Read to item_more views, showing each entry's user name and the bitmap
 * drawAva returns for its avatar path. getView inflates a view and caches its text and image views
 * in a ViewHolde tag on first use, then reuses convertView's tag. A null list counts as empty.
 * setData can swap the list after construction.
 */
package cn.belsavan.im.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.im.entity.IM_Read;
import cn.belsavan.im.ui.IM_ChatGroupActivity;
import cn.belsavan.mobileoffice_cn.R;

import java.util.List;

public class IM_ChatGroupReadAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<IM_Read> mData;
    private Activity mActivity;

    public IM_ChatGroupReadAdapter(List<IM_Read> data, Activity activity){
        mData = data;
        mInflater = LayoutInflater.from(activity);
        mActivity=activity;
    }

    /**
     * Swaps the reference without notifying; the caller must call notifyDataSetChanged before the
     * view shows the new list.
     */
    public void setData(List<IM_Read> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        if(mData!=null&&mData.size()>position) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde = null;
        View view=null;
        if (convertView == null) {
            holde = new ViewHolde();
            view = mInflater.inflate(R.layout.item_more, parent, false);
            holde.textView = (TextView) view.findViewById(R.id.ItemText);
            holde.imageView = (ImageView) view.findViewById(R.id.ItemImage);
            // Labels keep at least two lines so rows stay the same height for short names.
            holde.textView.setMinLines(2);
            view.setTag(holde);
        }else {
            holde = (ViewHolde) convertView.getTag();
            view=convertView;
        }
        IM_Read datas=(IM_Read)getItem(position);
        // With a null item a recycled view keeps whatever it showed before.
        if(datas==null){
            return view;
        }
        holde.textView.setText(datas.getUser_name());
        holde.imageView.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity,datas.getAvatarFilePath()));

        return view;
    }

    /**
     * Viewholder
     */
    private class ViewHolde {
        private TextView textView;
        private ImageView imageView;
    }
}
