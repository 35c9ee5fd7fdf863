/*
 * Supplies OrgData names to an AdapterView, one R.layout.item_div row per entry. The row's
 * TextView is cached in its tag for reuse, and the divider line is hidden under the last row.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entitywoa.OrgData;

import java.util.List;

public class OrgListAdapter extends BaseAdapter {
    private List<OrgData> mData;
    private Context mContext;
    private boolean isShow = false;

    public OrgListAdapter(List<OrgData> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    /**
     * Affects only rows inflated afterwards; rows already created keep their image state.
     */
    public void setShowImg(boolean show) {
        this.isShow = show;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_div, null);
            tv = (TextView) convertView.findViewById(R.id.tv_text);
            // The image is shown only when the row is inflated and is never hidden again on reuse.
            if (isShow) {
                convertView.findViewById(R.id.iv_img).setVisibility(View.VISIBLE);
            }
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }
        tv.setText(mData.get(position).getName());
        // With 3 entries, position 2 is the last, so its line is GONE. Other rows set the line
        // VISIBLE again because views are recycled.
        if (mData.size() - 1 == position) {
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
