/*
 * Builds an expandable contact list. setList splits the users into two parallel lists, group
 * titles and each group's users, and every adapter getter indexes them by position. Group rows
 * show the department name with its child count. Child rows show the name, the position name and a
 * fixed avatar.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录分组列表: one group per run of consecutive users of the same department (in list order, so the
 * frequent contacts, which come first with dept "-1", are group 0); the children are the group's
 * users (rows without a user id only name the department).
 */
public class ContactsEListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Parallel to mChildren: index i holds the title of group i.
     */
    private final List<String> mGroups = new ArrayList<>();
    private final List<List<OAUser>> mChildren = new ArrayList<>();

    public ContactsEListAdapter(List<OAUser> list, Context context) {
        mContext = context;
        setList(list);
    }

    public void setList(List<OAUser> list) {
        // Both lists are rebuilt from scratch, and a null list leaves the adapter empty. setList
        // does not call notifyDataSetChanged.
        mGroups.clear();
        mChildren.clear();
        if (list == null) return;
        String lastDept = null;
        List<OAUser> cur = null;
        for (OAUser u : list) {
            String dept = u.getDept_id();
            // A new group starts at the first row and whenever dept_id differs from the previous
            // row's; TextUtils.equals treats two nulls as equal. Depts A,A,B,A give three groups,
            // A, B and A, because only consecutive rows merge.
            if (cur == null || !TextUtils.equals(dept, lastDept)) {
                lastDept = dept;
                cur = new ArrayList<>();
                // The group title is the dept_name of the group's first row.
                mGroups.add(u.getDept_name());
                mChildren.add(cur);
            }
            // A row without a user id still starts a group but is not added as a child, so a
            // department row alone gives a group of 0.
            if (!TextUtils.isEmpty(u.getUser_id())) cur.add(u);
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_group, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tv_group);
        // The title shows the child count, for example "name (3)".
        tv.setText(mGroups.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, parent, false);
        }
        // convertView may be a reused row, so every field is set on each call.
        OAUser u = mChildren.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(u.getUser_name());
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(u.getPos_name());
        ((ImageView) convertView.findViewById(R.id.iv_avatar)).setImageResource(R.mipmap.user01);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
