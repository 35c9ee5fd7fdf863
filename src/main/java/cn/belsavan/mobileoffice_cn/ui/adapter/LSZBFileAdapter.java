/*
 * Fills a ListView with file entries, one row per file, using the shared item layout. getView uses
 * the view-holder pattern: a new row has its child views looked up once and stored as its tag, and
 * a reused row reads them back from that tag. Each non-null file shows an icon chosen from its
 * file name, the name, a size text built by FileUtil.calcFileSize, and its time string.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.LSZBFile;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import java.util.ArrayList;

public class LSZBFileAdapter extends BaseAdapter {
    private ArrayList<LSZBFile>mData ;
    private Context mContext;
    public LSZBFileAdapter(Context context, ArrayList<LSZBFile> data){
        super();
        mContext=context;
        mData=data;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView for a row.
        return  mData==null?0:mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData==null?null:mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place and not the file in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item, null);
            holder = new ViewHolder();
            holder.img =  (ImageView) convertView.findViewById(R.id.image);
            holder.title =  (TextView) convertView.findViewById(R.id.title);
            holder.content =  (TextView) convertView.findViewById(R.id.content);
            holder.ctime =  (TextView) convertView.findViewById(R.id.time);
            holder.isdownloan= (ImageView) convertView.findViewById(R.id.redPoint02);
            holder.line_top=convertView.findViewById(R.id.top_line);
            holder.line_bottom=convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The remaining setters run only for a non-null entry.
        if(mData.get(position)!=null){
        	LSZBFile file=mData.get(position);
            holder.img.setImageResource(UiUtil.getFileBigIcon(file.getFile_name()));
            holder.title.setText(file.getFile_name());
            holder.content.setText(FileUtil.calcFileSize(file.getFile_size()));
            holder.ctime.setText(file.getTime());
            // INVISIBLE hides the marker but keeps its space; the two divider lines use GONE and
            // take no space at all.
            holder.isdownloan.setVisibility(View.INVISIBLE);
            holder.line_top.setVisibility(View.GONE);
            holder.line_bottom.setVisibility(View.GONE);

        }

        return convertView;
    }
    /**
     * Holds one row's looked-up views; it is stored as the row's tag so reuse skips the
     * findViewById calls.
     */
    public class ViewHolder{
        ImageView img; TextView title; TextView content;TextView ctime; ImageView isdownloan;
        View line_top,line_bottom;
    }
}
