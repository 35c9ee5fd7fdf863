/*
 * Adapts a list of IM_User to item_more views, one per member, showing the display name and the
 * bitmap that IM_ChatGroupActivity.drawAva returns for the avatar path. getView inflates a view
 * and stores its two child views in a ViewHolde tag the first time. On reuse it reads that tag
 * from convertView. A null list counts as empty.
 */
package cn.belsavan.im.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.im.entity.IM_User;
import cn.belsavan.im.ui.IM_ChatGroupActivity;
import cn.belsavan.mobileoffice_cn.R;

import java.util.List;

public class IM_ChatGroupMemberAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<IM_User> mData;
    private Activity mActivity;

    public IM_ChatGroupMemberAdapter(List<IM_User> data, Activity activity){
        // Kept by reference; later edits show only after notifyDataSetChanged.
        mData = data;
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked; a position past the end gives null.
        if(mData!=null&&mData.size()>position) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when the list changes.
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
            // Every label reserves at least two lines, even for short names.
            holde.textView.setMinLines(2);
            view.setTag(holde);
        }else {
            holde = (ViewHolde) convertView.getTag();
            view=convertView;
        }
        IM_User datas=(IM_User)getItem(position);
        // A null item returns the view unchanged, so a reused view keeps its previous name and
        // image.
        if(datas==null){
            return view;
        }
        holde.textView.setText(datas.getDisplayName());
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
