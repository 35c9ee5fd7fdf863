/*
 * Base adapter for grid cells built from the item_more layout; subclasses decide how an item fills
 * a cell. getView creates or reuses the cell and its ViewHolde, passes the data item and the
 * holder to initItemView, then splits the label that initItemView set over two lines, using the
 * width given at construction.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;

import java.util.ArrayList;

public abstract class MoreStyleAdapter<T> extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null: getCount and getItem use it without a check.
     */
    private ArrayList<T> mData;
    private int mWidth;

    protected MoreStyleAdapter(Context ctx, ArrayList<T> gis,int width) {
        mWidth = width;
        mContext = ctx;
        mData = gis;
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
        View view;
        ViewHolde holde;
        if (convertView == null) {
            holde = new ViewHolde();
            view = View.inflate(mContext, R.layout.item_more, null);
            holde.textView = (TextView) view.findViewById(R.id.ItemText);
            holde.imageView = (ImageView) view.findViewById(R.id.ItemImage);
            holde.rel_item = (RelativeLayout) view.findViewById(R.id.rel_item);
            view.setTag(holde);
        } else {
            view = convertView;
            holde = (ViewHolde) view.getTag();
        }

        // autoSplitText runs after initItemView, so it measures the text the subclass just set.
        initItemView(mData.get(position), holde);

        autoSplitText(holde.textView);

        return view;
    }

    public abstract void initItemView(T t, ViewHolde holde);


    private void autoSplitText(TextView textView) {
        final String rawText = textView.getText().toString();
        final Paint tvPaint = textView.getPaint();
        // Each label gets a quarter of the given width minus its padding; for example, a width of
        // 720 with no padding gives 180 px.
        final int tvWidth = mWidth / 4 - textView.getPaddingLeft() - textView.getPaddingRight();
        final float textPaintWidth = tvPaint.measureText(rawText);

        // Only text wider than one line but no wider than two is split, at its middle character;
        // wider text stays whole.
        if (textPaintWidth <= tvWidth * 2 && textPaintWidth > tvWidth) {
            final String newRawText = rawText.substring(0, rawText.length() / 2) + "\n" + rawText.substring(rawText.length() / 2);
            textView.setText(newRawText);
        }
        textView.setLines(2);
    }
    /**
     * Public so that subclasses can fill its views in initItemView.
     */
    public class ViewHolde {
        public TextView textView;
        public ImageView imageView;
        public RelativeLayout rel_item;
    }

}
