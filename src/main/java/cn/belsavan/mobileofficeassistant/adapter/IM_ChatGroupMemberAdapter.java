/*
 * Feeds chat-group members to a list or grid through the classic BaseAdapter path. item_more is
 * inflated only when no recycled view is offered, and its two views are cached in a tag holder.
 * Each member shows its name and an avatar chosen by row position.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_Member;

import java.util.List;

public class IM_ChatGroupMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<File_ChatGroup_Member> mData;

    public IM_ChatGroupMemberAdapter(List<File_ChatGroup_Member> mData, Context context) {
		this.mData = mData;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
        return mData == null ? 0 : mData.size();
    }

	public Object getItem(int position) {
        // Positions at or beyond the end yield null instead of throwing.
        return (mData == null || mData.size() <= position) ? null : mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
 
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde mHolde = null;
		View view = null;
		if (convertView == null) {
            mHolde = new ViewHolde();
			view = mInflater.inflate(R.layout.item_more, parent, false);
			mHolde.textView = (TextView) view.findViewById(R.id.ItemText);
			mHolde.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			// Two minimum lines give short names the same height as names that wrap.
			mHolde.textView.setMinLines(2);
			view.setTag(mHolde);

        } else {
            view = convertView;
            mHolde = (ViewHolde) view.getTag();
        }
        File_ChatGroup_Member file = (File_ChatGroup_Member) getItem(position);
        // For a null member, the recycled view keeps its previous name and image.
        if (file == null) return  view;
        mHolde.textView.setText(file.getUname());
        // The avatar cycles over six images by slot, not by member. Positions 1 to 5 take user01
        // to user05, and positions 0, 6, 12 and so on take user06.
        int num =position%6;
        switch (num) {
            case 1:
                mHolde.imageView.setImageResource(R.mipmap.user01);
                break;
            case 2:
                mHolde.imageView.setImageResource(R.mipmap.user02);
                break;
            case 3:
                mHolde.imageView.setImageResource(R.mipmap.user03);
                break;
            case 4:
                mHolde.imageView.setImageResource(R.mipmap.user04);
                break;
            case 5:
                mHolde.imageView.setImageResource(R.mipmap.user05);
                break;
            default:
                mHolde.imageView.setImageResource(R.mipmap.user06);
                break;
        }

		return view;
	}
    private class ViewHolde {
        private TextView textView;
        private ImageView imageView;
    }
}
