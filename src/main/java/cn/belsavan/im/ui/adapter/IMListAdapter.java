package cn.belsavan.im.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * Binds the fragment's group list by reference; callers change that list in place and then notify.
 */
public class IMListAdapter extends SwipeMenuAdapter<IMListAdapter.DefaultViewHolder> {
    private List<IM_Group> mData;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public IMListAdapter(Activity context, List<IM_Group> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mActivity=context;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_im,parent,false);
        return view;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(mActivity,mData.get(position));
        // The listener is handed over on every bind, so a listener set later reaches rows bound
        // after that.
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;
        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        TextView redPoint;

        DefaultViewHolder(View itemView) {
            super(itemView);
            // Every id except redPoint comes from cn.belsavan.vpn.R; item_im must define all of them.
            img=itemView.findViewById(cn.belsavan.vpn.R.id.image);
            redPoint=itemView.findViewById(R.id.redPoint);
            title=itemView.findViewById(cn.belsavan.vpn.R.id.title);
            content=itemView.findViewById(cn.belsavan.vpn.R.id.content);
            ctime=itemView.findViewById(cn.belsavan.vpn.R.id.time);

            itemView.setOnClickListener(this);
        }

        void setData(Activity activity, IM_Group msgData){
            if(msgData!=null){
                title.setText(msgData.getName());

                String mContent=msgData.getMsg_cu_name()+":"+msgData.getMsg();
                // Only a bare ":" (no sender and no message text) is skipped; a recycled row then
                // keeps its earlier content.
                if(!mContent.equals(":")){
                    content.setText(mContent);
                }
                ctime.setText(DateTime.getShowTimeHour(activity, DateUtils.string2Date(msgData.getMsg_cdate(),"yyyy-MM-dd HH:mm:ss")));

                // A zero count hides the badge. Counts above 99 are capped, e.g. 150 shows "99".
                if(msgData.getUnreadnum()==0){
                    redPoint.setVisibility(View.GONE);
                }else {
                    redPoint.setVisibility(View.VISIBLE);
                    redPoint.setText(msgData.getUnreadnum() > 99 ? "99" : String.valueOf(msgData.getUnreadnum()));
                }
                // Avatar index is the pinyin length mod 5, so one name always gets the same image.
                // E.g. length 7 gives 2 and group_user03; length 0, 5 or 10 gives 0 and the
                // default group_user01.
                int mRamdom = PinYin.getPinYin(msgData.getName()).length() % 5;
                switch (mRamdom) {
                    case 1:
                        img.setImageResource(R.mipmap.group_user02);
                        break;
                    case 2:
                        img.setImageResource(R.mipmap.group_user03);
                        break;
                    case 3:
                        img.setImageResource(R.mipmap.group_user04);
                        break;
                    case 4:
                        img.setImageResource(R.mipmap.group_user05);
                        break;
                    default:
                        img.setImageResource(R.mipmap.group_user01);
                }
            }
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position may be -1 for a row being removed; the listener must check it.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
