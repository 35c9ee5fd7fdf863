/*
 * Base for choice lists in a swipe-capable recycler view. It holds the data and a selection list
 * that subclasses fill. It inflates each row from the layout id that a subclass returns from
 * getLayout, and it leaves holder creation and binding to the subclasses. mSelect asks a subclass
 * to preselect a row; each subclass decides which row.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class OaDealAdapter<T, VH extends RecyclerView.ViewHolder> extends SwipeMenuAdapter<VH> {
    protected List<T> mData;
    protected Context mContext;
    boolean mSelect; //是否默认选中一条数据
    List<T> mSelectData; //被选中的数据集

    OaDealAdapter(Context context, List<T> data, boolean select) {
        mData = data;
        mContext = context;
        mSelect = select;
        // The selection starts empty for each adapter. Subclasses add to it while binding or when
        // a row is tapped.
        mSelectData = new ArrayList<>();
    }

    public List<T> getData() {
        return mData;
    }

    public abstract List<T> getmSelectData();

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
    }

    public abstract int getLayout();

    @Override
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

}
