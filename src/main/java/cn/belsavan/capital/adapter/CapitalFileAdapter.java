/*
 * Builds ListView rows for a list of CapitalFile entries using the view-holder pattern: getView
 * inflates a row once, caches its child views in a ViewHolder stored as the view's tag, and on
 * reuse only rebinds them. Each row shows an icon chosen from the file name, the short name, a
 * formatted size and the creation date, with the download marker and divider lines hidden.
 */
package cn.belsavan.capital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.capital.entity.CapitalFile;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

public class CapitalFileAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CapitalFile> mData;
    /**
     * The list is kept by reference; a null list reports zero rows and a null item.
     */
    public CapitalFileAdapter(Context context, ArrayList<CapitalFile> data){
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay tied to a file when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means nothing to recycle, so the row is inflated and its children
        // looked up once; otherwise the cached holder comes back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item, null);
            holder = new ViewHolder();// 构建对象
            holder.img = ((ImageView) convertView.findViewById(R.id.image));
            holder.title = ((TextView) convertView.findViewById(R.id.title));
            holder.content = ((TextView) convertView.findViewById(R.id.content));
            holder.ctime = ((TextView) convertView.findViewById(R.id.time));
            holder.isdownloan = ((ImageView) convertView.findViewById(R.id.redPoint02));

            holder.line_top = convertView.findViewById(R.id.top_line);
            holder.line_bottom = convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry clears the recycled row so it does not show the previous file.
        if (mData.get(position) != null) {
            // 文件类型图标
            holder.img.setImageResource(UiUtil.getFileBigIcon(mData.get(position).getName()));
            holder.title.setText(mData.get(position).getSname());
            holder.content.setText(FileUtil.calcFileSize(mData.get(position).getFilesize()));
            holder.ctime.setText(mData.get(position).getCdate());
            // Marker and both dividers are hidden on every bind of a non-null file, so a recycled
            // row does not keep them visible.
            holder.isdownloan.setVisibility(View.INVISIBLE);
            holder.line_top.setVisibility(View.GONE);
            holder.line_bottom.setVisibility(View.GONE);

        } else {
            holder.img.setImageDrawable(null);
            holder.title.setText("");
            holder.content.setText("");
            holder.ctime.setText("");
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        TextView title, content, ctime;// 标题 内容 时间
        ImageView isdownloan;// 是否下载标志
        View line_top ;//上边分割线
        View line_bottom ;//下边分割线
    }
}
