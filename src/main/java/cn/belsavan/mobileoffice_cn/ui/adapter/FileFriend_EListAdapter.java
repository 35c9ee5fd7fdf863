/*
 * Backs an ExpandableListView of file-sharing contacts. Each File_FriendGroup is a group row
 * showing its name and child count. children() picks the group's chat groups when its type is
 * Group and its friends otherwise; getChildrenCount, getChild and getChildView all go through it,
 * so a group's count and its rows come from the same list. Both position tags are set on every
 * bind, so a recycled row never reports the positions of the row it showed before.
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
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;

import java.util.List;

/**
 * 文件好友分组列表: friend groups (children: friends, by remark or name) and the chat-group group
 * (children: chat groups). Every row is tagged with its group (key R.string.group) and child index
 * (key R.string.child, -1 on a group row) for the long-press menu.
 */
public class FileFriend_EListAdapter extends BaseExpandableListAdapter {
    private final List<File_FriendGroup> mList;
    private final Context mContext;

    public FileFriend_EListAdapter(List<File_FriendGroup> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * This is the only place that switches on the group type. For example, a Group-type group with
     * 3 chat groups reports 3 children, and each child is read from getChatGroups.
     */
    private List<?> children(int groupPosition) {
        File_FriendGroup g = mList.get(groupPosition);
        return g.getType() == File_FriendGroup.FriendGroupType.Group ? g.getChatGroups() : g.getChild();
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups; the other methods index the list directly.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change when the lists are edited, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_group, parent, false);
        }
        // The count in brackets comes from children(): a friend group with 4 friends shows as its
        // name followed by " (4)".
        File_FriendGroup g = mList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group)).setText(
                g.getFriend_group_name() + " (" + getChildrenCount(groupPosition) + ")");
        convertView.setTag(R.string.group, groupPosition);
        // A child index of -1 marks a group row, so whatever reads the tags can tell it apart from
        // a child row.
        convertView.setTag(R.string.child, -1);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, parent, false);
        }
        Object o = getChild(groupPosition, childPosition);
        String name, info;
        // A friend shows its remark when one is set, and otherwise its user name, with the
        // division as info. Any other child is cast to File_ChatGroup and shows its name and
        // notice.
        if (o instanceof File_Friend) {
            File_Friend f = (File_Friend) o;
            name = TextUtils.isEmpty(f.getFriend_remark()) ? f.getFriend_user_name() : f.getFriend_remark();
            info = f.getDivName();
        } else {
            File_ChatGroup c = (File_ChatGroup) o;
            name = c.getName();
            info = c.getNotice();
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(info);
        ((ImageView) convertView.findViewById(R.id.iv_avatar)).setImageResource(R.mipmap.user01);
        convertView.setTag(R.string.group, groupPosition);
        // Uses the same tag keys as the group row, so one reader can handle both kinds of row.
        convertView.setTag(R.string.child, childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
