/*
 * Feeds an ExpandableListView from a list of VacationStatistics. Each statistic is one group row
 * showing its type name and day count, and each entry of its getVacationList() is a child row
 * showing that entry's duration and its start and end. The widget asks for counts, items and views
 * by position against whatever the list holds at that moment. Row views are recycled through
 * holder objects stored as view tags, so findViewById runs only when a row is first inflated.
 */
package cn.belsavan.vacation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.vacation.askele.VacationStatistics;
import cn.belsavan.vacation.util.VacationTimeUtils;

import java.util.List;

public class VacationStatisticsAdapter extends BaseExpandableListAdapter {

    /**
     * Kept as the caller's own list, not a copy, so later changes the caller makes show once the
     * view rebinds.
     */
    private List<VacationStatistics> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public VacationStatisticsAdapter(List<VacationStatistics> list, Context mContext) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        // A null list shows as zero groups rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null vacation list reports zero children, so no child rows are requested
        // for it.
        return mList.get(groupPosition).getVacationList() == null ?
                0 : mList.get(groupPosition).getVacationList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getVacationList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever the list changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            // attachToRoot is false so the layout params resolve against parent while the list
            // view itself adds the row.
            convertView = mInflater.inflate(R.layout.item_group_vacationstatistics, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.tv_name = convertView.findViewById(R.id.tv_name);
            groupHolder.tv_detail = convertView.findViewById(R.id.tv_detail);
            groupHolder.iv_ico = convertView.findViewById(R.id.iv_ico);
            // The holder rides on the view as its tag; a recycled view takes the else branch and
            // skips the lookups.
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        VacationStatistics statistics = mList.get(groupPosition);
        //设置请假类型
        groupHolder.tv_name.setText(statistics.getvType().getName());
        //设置天数
        String str = statistics.getvDay() + "天";
        groupHolder.tv_detail.setText(str);
        //设置指示器
        if (isExpanded) {
            // An expanded group shows ico_close and a collapsed one ico_open; the icon is set on
            // both paths because a recycled view may carry the other state.
            groupHolder.iv_ico.setImageResource(R.mipmap.ico_close);
        } else {
            groupHolder.iv_ico.setImageResource(R.mipmap.ico_open);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_child_vacationstatistics, parent, false);
            childHolder = new ChildHolder();
            childHolder.tv_day = convertView.findViewById(R.id.tv_day);
            childHolder.tv_startend = convertView.findViewById(R.id.tv_startend);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // OAVacationInfo and OATravelInfo entries fill the row.
        OAWork work = (OAWork) mList.get(groupPosition).getVacationList().get(childPosition);
        // Both branches fill the same two views in the same format; they differ only in which
        // class's getDuration, getS_date and getE_date supply the values.
        if (work instanceof OAVacationInfo) {
            OAVacationInfo vacationInfo = (OAVacationInfo) work;
            //设置请假天数
            String day = vacationInfo.getDuration() + "天";
            childHolder.tv_day.setText(day);
            //设置开始时间与结束时间
            String startend = VacationTimeUtils.parseDate2Halfday(DateUtils.string2Date(vacationInfo.getS_date(), "yyyy-MM-dd HH:mm:ss"))
                    +" - "+
                    VacationTimeUtils.parseDate2Halfday(DateUtils.string2Date(vacationInfo.getE_date(), "yyyy-MM-dd HH:mm:ss"));
            childHolder.tv_startend.setText(startend);
        } else if (work instanceof OATravelInfo) {
            OATravelInfo t = (OATravelInfo) work;
            childHolder.tv_day.setText(t.getDuration() + "天");
            // As in the vacation branch, start and end strings are parsed with yyyy-MM-dd
            // HH:mm:ss, passed through VacationTimeUtils.parseDate2Halfday and joined as "start -
            // end".
            childHolder.tv_startend.setText(VacationTimeUtils.parseDate2Halfday(DateUtils.string2Date(t.getS_date(), "yyyy-MM-dd HH:mm:ss"))
                    + " - " + VacationTimeUtils.parseDate2Halfday(DateUtils.string2Date(t.getE_date(), "yyyy-MM-dd HH:mm:ss")));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }

    /**
     * 用于缓存Group布局的控件对象
     */
    public class GroupHolder {
        TextView tv_name;
        TextView tv_detail;
        ImageView iv_ico;
    }

    /**
     * 用于缓存Child布局的控件对象
     */
    class ChildHolder {
        TextView tv_day;
        TextView tv_startend;
    }
}
