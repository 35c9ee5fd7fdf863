/*
 * Shows ItemGovernDetail entries in a ListView, one item_govern_detail row each, with the item's
 * name in tv_name and its content in tv_content. Views are inflated only when no recycled one is
 * offered. The list is kept by reference, and a null list counts as empty.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.ItemGovernDetail;

import java.util.List;

/**
 * 设备绑定详情: one "label: value" row per item.
 */
public class GovernDetailAdapter extends BaseAdapter {
    private final List<ItemGovernDetail> mList;
    private final Context mContext;

    public GovernDetailAdapter(List<ItemGovernDetail> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the layout's own LayoutParams
            // while leaving it to the ListView to add the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_govern_detail, parent, false);
        }
        ItemGovernDetail item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
        return convertView;
    }
}
