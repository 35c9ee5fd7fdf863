/*
 * Feeds a swipe-menu RecyclerView with CapitalWork rows for one list state. onCreateContentView
 * inflates the row, onCompatCreateViewHolder wraps it in a holder that caches its child views, and
 * onBindViewHolder fills the holder and hands it the current click listener. The row icon follows
 * the adapter's fixed CapitalState, and the work's end flags can then replace it. onRefresh swaps
 * in a new list and redraws everything, and a click reports the row's adapter position to the
 * listener.
 */
package cn.belsavan.capital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.capital.entity.CapitalState;
import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

/**
 *  资金 列表Adapter
 */
public class CapitalAdapter extends SwipeMenuAdapter<CapitalAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; onRefresh replaces it, and a null list shows zero rows.
     */
    private ArrayList<CapitalWork> mData;
    private Context mContext;

    /**
     * Read only at bind time, so a listener set after rows are bound reaches those rows once they
     * are bound again.
     */
    private OnItemClickListen mOnItemClickListen;
    private CapitalState mState;//状态

    /**
     * 回调监听
     */
    public void setOnItemClickListen(OnItemClickListen mOnItemClickListen) {
        this.mOnItemClickListen = mOnItemClickListen;
    }

    /**
     * 构造
     */
    public CapitalAdapter(Context mContext, ArrayList<CapitalWork> mData, CapitalState mState) {
        this.mData = mData;
        this.mContext = mContext;
        // The state stays fixed for the adapter's life and decides both the view type and the
        // status icon of every row.
        this.mState = mState;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.item, null);
    }

    @Override
    public MyViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new MyViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setData(mData.get(position));
        // Passing the listener on each bind keeps recycled holders pointing at the adapter's
        // current listener.
        holder.setOnItemClickListener(mOnItemClickListen);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on the adapter's state, not on position, so every row shares one view type;
        // with a null param the base index is used, e.g. HasReturn gives 2 and SEARCH gives -1.
        return mState.getIdx(null);
    }

    /**
     * 刷新
     */
    public void onRefresh(ArrayList<CapitalWork> data){
        mData = data;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tv_title,tv_time,tv_content;//标题 时间 内容
        ImageView iv_img;
        OnItemClickListen mOnItemClickListener;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.title);
            tv_time = itemView.findViewById(R.id.time);
            tv_content = itemView.findViewById(R.id.content);
            iv_img = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        void setData(CapitalWork work){
            if(work != null){
                tv_content.setText(work.getAgency_name());//代办单位名称
                // create_date must follow the yyyy-MM-dd HH:mm:ss pattern to parse before the
                // display time is computed from it.
                tv_time.setText(DateTime.getShowTime(mContext, DateUtils.string2Date(work.getCreate_date(),"yyyy-MM-dd HH:mm:ss")));//创建日期
                tv_title.setText(work.getBis_name());//名称

                // Covers all six states; NoAccept and NoSure show the same icon.
                switch (mState){
                    case NoAccept: //待接收
                        iv_img.setImageResource(R.mipmap.capital_nosure);
                        break;
                    case NoSure://待审核
                        iv_img.setImageResource(R.mipmap.capital_nosure);
                        break;
                    case HasSure://已通过
                        iv_img.setImageResource(R.mipmap.capital_hassure);
                        break;
                    case HasReturn://已退回
                        iv_img.setImageResource(R.mipmap.capital_hasreturn);
                        break;
                    case HasDelete://已撤销
                        iv_img.setImageResource(R.mipmap.capital_return);
                        break;
                    case SEARCH:
                        iv_img.setImageResource(R.mipmap.no_finish);
                        break;
                }
                // 结束状态的图标覆盖上面的状态图标
                if (work.getIs_item_end() == 1) {        // 最后一个节点结束
                    // Checked before is_end, so a work with both flags equal to 1 shows has_end.
                    iv_img.setImageResource(R.mipmap.has_end);
                } else if (work.getIs_end() == 1) {      // 流程节点结束
                    iv_img.setImageResource(R.mipmap.no_end);
                }
            }

        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null){
                // getAdapterPosition can give RecyclerView.NO_POSITION (-1) if the row is clicked
                // while adapter data is changing, so the listener should range-check it.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        void setOnItemClickListener(OnItemClickListen mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }

    /**
     * 回调接口
     */
    public interface OnItemClickListen{
        void onItemClick(int position);
    }
}
