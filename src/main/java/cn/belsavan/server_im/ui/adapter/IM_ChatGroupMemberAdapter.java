/*
 * Backs a list widget with group members, one row per IM_User showing the display name and an
 * avatar bitmap built by IM_ChatGroupActivity.drawAva from the user's avatar file path. getView
 * inflates item_more only when no row is offered for reuse, caches its two child views in a
 * ViewHolde kept as the view tag, and binds the IM_User returned by getItem. The list is kept by
 * reference, not copied.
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

public class IM_ChatGroupMemberAdapter extends BaseAdapter {
    private List<IM_User> mData;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public IM_ChatGroupMemberAdapter(List<IM_User> data, Activity context) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mActivity = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, which getView checks before binding.
        if (mData != null && mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids belong to slots, not to users, and shift when the
        // list changes.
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
            // Holds each label to at least two lines so rows stay the same height whether a name
            // is short or long.
            hole.textView.setMinLines(2);
            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(hole);
        } else {
            hole = (ViewHolde) convertView.getTag();
        }
        IM_User d = (IM_User) getItem(position);
        // With no user at this position the row comes back unbound, so a reused view keeps
        // whatever it showed before.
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
