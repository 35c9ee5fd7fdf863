/*
 * Lists Division names in item_div rows. setShowImg turns the iv_img image of every row on or off,
 * and the divider is hidden under the last row. The data list is kept by reference.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.Division;

import java.util.List;

/**
 * 单位列表 (same rows as OrgListAdapter, for Division).
 */
public class DivAdapter extends BaseAdapter {
    private List<Division> mData;
    private Context mContext;
    /**
     * Read on every getView, so after setShowImg the rows change once the list is redrawn, for
     * example through notifyDataSetChanged.
     */
    private boolean isShow = false;

    public DivAdapter(List<Division> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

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
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_div, null);
        }
        convertView.findViewById(R.id.iv_img).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(mData.get(position).getName());
        // Only the last row hides its divider: with 3 items, position 2 gets GONE and positions 0
        // and 1 get VISIBLE. It is set on every bind because a recycled view keeps the state of
        // its previous row.
        convertView.findViewById(R.id.line).setVisibility(mData.size() - 1 == position ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
