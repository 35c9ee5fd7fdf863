/*
 * Lists meeting parts in a swipe-capable RecyclerView, one row per part with an image, the part's
 * name and, for leaf parts, a person name. The adapter passes each holder both the part and its
 * position. The position only picks the image, so rows cycle through three mipmaps down the list.
 * Row taps report the adapter position to the listener.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.MeetingPart;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class MeetingAdapter extends SwipeMenuAdapter<MeetingAdapter.DefaultViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private List<MeetingPart> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public MeetingAdapter(List<MeetingPart> list, Context context) {
        mList = list;
        mContext=context;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item_meeting_part, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The position goes in alongside the part because the row image depends on where the row
        // sits, not on the part.
        holder.setData(mList.get(position),position);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView image;
        TextView title;
        TextView tv_per_name;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            tv_per_name = (TextView) itemView.findViewById(R.id.tv_per_name);
            itemView.setOnClickListener(this);
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        void setData(MeetingPart part,int position) {
            // Example: positions 0, 1, 2, 3 give rang 1, 2, 0, 1, which map to meeting01,
            // meeting02, meeting03, meeting01. For a non-negative position rang is always 0 to 2,
            // so one branch always matches.
            int rang= (position+1)% 3;
            int img=R.mipmap.meeting01;
            if(rang==0){
                img=R.mipmap.meeting03;
            }else if(rang==1){
                img=R.mipmap.meeting01;
            }else if(rang==2){
                img=R.mipmap.meeting02;
            }
            image.setImageResource(img);
            title.setText(part.getName());

            // Only is_leaf == 1 shows the person name; any other value hides it with GONE, which
            // also undoes the visibility a recycled leaf row left behind.
            if(part.getIs_leaf()==1){
                tv_per_name.setText(part.getPer_name());
                tv_per_name.setVisibility(View.VISIBLE);
            }else{
                tv_per_name.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while the row's position is
            // pending; it is passed on unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
