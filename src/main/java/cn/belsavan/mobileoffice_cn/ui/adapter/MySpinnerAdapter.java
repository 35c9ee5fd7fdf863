/*
 * Supplies a list of strings to an adapter-backed widget, one row per string, using a row layout
 * that holds a single text view. Rows are recycled. A holder that keeps the text view is stored as
 * the row's tag, so binding a reused row only sets its text and text color.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;

import java.util.List;

public class MySpinnerAdapter extends BaseAdapter {
    private List<String> mData;
    private Context mContext;
    private LayoutInflater mInflater;

    public MySpinnerAdapter(List<String> data, Context context) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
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
        // The id is the row position, so after an insert or a removal the same id can refer to a
        // different string.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Otherwise the holder is read
        // back from the tag, which skips the view lookup.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_spinner_listmanager, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText((String) getItem(position));
        // The color is set on every bind, so a recycled row always ends up with the same color.
        holder.textView.setTextColor(mContext.getResources().getColor(R.color.black_text));
        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }
}
