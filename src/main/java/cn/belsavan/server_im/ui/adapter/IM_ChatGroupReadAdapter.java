/*
 * Lists group users as rows, each with a display name and an avatar bitmap from
 * IM_ChatGroupActivity.drawAva fed the user's avatar file path. getView inflates item_more only
 * for new rows, keeps the label and icon in a ViewHolde attached as the view tag, and fills them
 * from the IM_User that getItem returns. setData swaps the list reference without calling
 * notifyDataSetChanged, so the caller must call it afterwards for the widget to redraw.
 */
package cn.belsavan.server_im.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.im.ui.IM_ChatGroupActivity;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.server_im.entity.IM_User;

import java.util.List;

public class IM_ChatGroupReadAdapter extends BaseAdapter {
    private List<IM_User> mData;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public IM_ChatGroupReadAdapter(List<IM_User> data, Activity context) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mActivity = context;
    }

    /**
     * Only the reference changes, and a null list is allowed because getCount and getItem treat it
     * as empty.
     */
    public void setData(List<IM_User> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returning null past the end lets getView leave such a row unbound instead of throwing.
        if (mData != null && mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a user when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde hole;
        if (convertView == null) {
            hole = new ViewHolde();
            convertView = mInflater.inflate(R.layout.item_more, parent, false);
            hole.textView = (TextView) convertView.findViewById(R.id.ItemText);
            hole.imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
            // A two-line minimum keeps cells evenly sized across short and long names.
            hole.textView.setMinLines(2);
            convertView.setTag(hole);
        } else {
            // A reused row already carries its holder, so no lookups are repeated.
            hole = (ViewHolde) convertView.getTag();
        }
        IM_User d = (IM_User) getItem(position);
        // A missing user leaves a reused row showing its earlier content.
        if (d == null) return convertView;
        hole.textView.setText(d.getDisplayName());
        hole.imageView.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, d.getAvatarFilePath()));
        return convertView;
    }

    private class ViewHolde {
        private TextView textView;
        private ImageView imageView;
    }
}
