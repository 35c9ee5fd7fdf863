/*
 * Feeds a ListView with one row per OAUser from the list given at construction: getView inflates
 * item_contacts only when no recycled row is offered, then fills in the name, an info line and a
 * fixed avatar. The list is kept by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAUser;

import java.util.List;

/**
 * 通讯录搜索结果: name, department and phone of each user found.
 */
public class ContactsSearchResultAdapter extends BaseAdapter {
    private final List<OAUser> mList;
    private final Context mContext;

    public ContactsSearchResultAdapter(List<OAUser> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here; getItem and getView index the list directly.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, parent, false);
        }
        OAUser u = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(u.getUser_name());
        String info = u.getDept_name();
        // The phone is appended after two spaces only when it is non-empty: dept "Finance" with
        // tel "123" gives "Finance  123", and with no tel just "Finance".
        if (!TextUtils.isEmpty(u.getTel())) info = info + "  " + u.getTel();
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(info);
        ((ImageView) convertView.findViewById(R.id.iv_avatar)).setImageResource(R.mipmap.user01);
        return convertView;
    }
}
