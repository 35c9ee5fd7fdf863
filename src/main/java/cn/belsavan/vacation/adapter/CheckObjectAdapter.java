/*
 * Maps a list of Personnel to copy-recipient rows for an AdapterView, inflating item_checkobject
 * and keeping a ViewHolder in each row's tag so recycled rows skip the findViewById calls. A null
 * entry is drawn as the add slot, with the arrow image and blank text, and any other entry shows
 * the user image and the person's name.
 */
package cn.belsavan.vacation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.vacation.askele.Personnel;

import java.util.ArrayList;

/**
 * 抄送人员适配器
 */
public class CheckObjectAdapter extends BaseAdapter {
    private ArrayList<Personnel> mData;
    private Context mContext;

    public CheckObjectAdapter(ArrayList<Personnel> mData, Context mContext){
        this.mData = mData;
        this.mContext = mContext;
    }

    /**
     * 设置数据
     * @param mData 数据
     */
    public void setList(ArrayList<Personnel> mData){
        // Replaces the list reference only; the caller must call notifyDataSetChanged before the
        // view redraws.
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view requests none.
        return mData == null ? 0 : mData.size();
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
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; recycled rows bring their
        // holder in the tag.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_checkobject,null);
            holder = new ViewHolder();
            holder.im_add = (ImageView) convertView.findViewById(R.id.im_add);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_role = (TextView) convertView.findViewById(R.id.tv_role);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Personnel personnel = mData.get(position);
        // A null entry is the add slot, so its text fields are blanked instead of filled.
        if(personnel == null){
            holder.im_add.setImageResource(R.mipmap.ask_arrow);
            holder.tv_name.setText("");
            holder.tv_role.setText("");
        }else {
            holder.im_add.setImageResource(R.mipmap.user01);
            holder.tv_name.setText(personnel.getName());
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView im_add;   //头像或添加抄送
        TextView tv_name;   //姓名
        TextView tv_role;   //身份
    }
}
