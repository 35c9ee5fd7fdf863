/*
 * Binds a list of history work records to swipe-capable RecyclerView rows built from the item
 * layout. The adapter inflates the content view and wraps it in a DefaultViewHolder. On each bind
 * it hands the holder the record at that position and the current click listener. The holder picks
 * its rendering by the record's runtime class: the accept, send, ask and info types share one
 * style, and any other record is styled by its operation code and dated by bdate instead of cdate.
 * Row taps go back to the listener with the holder's adapter position.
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
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAskInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistorySendInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryWork;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class HistoryWorkListAdapter extends SwipeMenuAdapter<HistoryWorkListAdapter.DefaultViewHolder> {

    /**
     * Set by setOnItemClickListener and pushed into each holder in onBindViewHolder, so a listener
     * set later reaches a visible row only when that row is next bound.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<OAHistoryWork> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public HistoryWorkListAdapter(Context context, List<OAHistoryWork> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // RecyclerView attaches rows itself, so attachToRoot is false; the parent only supplies
        // the layout params for the inflated row.
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The listener is reassigned on every bind because holders are recycled and keep whatever
        // listener their last bind gave them.
        holder.setData(mList.get(position), mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is ever attempted on it.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row's child views once per inflated row and forwards row clicks; being static,
     * it holds no reference to the adapter.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView img, redPoint;
        TextView title, content, ctime;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            ctime = (TextView) itemView.findViewById(R.id.time);
            redPoint = (ImageView) itemView.findViewById(R.id.redPoint);
            itemView.setOnClickListener(this);
        }
        /**
         * Every branch sets the icon, red dot visibility and title colour explicitly, because a
         * recycled holder still shows whatever the previous record set.
         */
        void setData(OAHistoryWork historyWork, Context context) {

            if(historyWork==null) return;
            // Cleared first because each branch writes a time only when its date is non-null;
            // without this a recycled row would keep the previous record's time.
            ctime.setText("");


            // These type checks run before the generic branch, so records of these four types
            // never get the OPT_BACK styling. Example: a send record with flow name "X" is titled
            // "X流程" with its cdate shown.
            if(historyWork instanceof OAHistoryAcceptInfo) {

                OAHistoryAcceptInfo item = (OAHistoryAcceptInfo) historyWork;
                img.setImageResource(item.getDeskIconRes());

                redPoint.setVisibility(View.GONE);
                title.setTextColor(context.getResources().getColor(R.color.list_title));

                title.setText(item.getFlow_name() + "流程");
                content.setText(item.getTitle());

                if (item.getCdate() != null) {
                    // The cdate string is parsed by DateTime.parseDate and then formatted for
                    // display by DateTime.getShowTime.
                    ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(item.getCdate())));
                }
            }
            else if(historyWork instanceof OAHistorySendInfo){
                OAHistorySendInfo item = (OAHistorySendInfo) historyWork;

                img.setImageResource(item.getDeskIconRes());

                redPoint.setVisibility(View.GONE);
                title.setTextColor(context.getResources().getColor(R.color.list_title));

                title.setText(item.getFlow_name()+"流程");
                content.setText(item.getTitle());

                if (item.getCdate() != null) {
                    ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(item.getCdate())));
                }
            }
            else if(historyWork instanceof OAHistoryAskInfo){
                OAHistoryAskInfo item = (OAHistoryAskInfo) historyWork;
                img.setImageResource(item.getDeskIconRes());

                redPoint.setVisibility(View.GONE);
                title.setTextColor(context.getResources().getColor(R.color.list_title));

                title.setText(item.getFlow_name()+"流程");
                content.setText(item.getTitle());

                if (item.getCdate() != null) {
                    ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(item.getCdate())));
                }
            }
            else if(historyWork instanceof OAHistoryInfoInfo){
                OAHistoryInfoInfo item = (OAHistoryInfoInfo) historyWork;
                img.setImageResource(item.getDeskIconRes());

                redPoint.setVisibility(View.GONE);
                title.setTextColor(context.getResources().getColor(R.color.list_title));

                title.setText(item.getFlow_name()+"流程");
                content.setText(item.getTitle());

                if (item.getCdate() != null) {
                    ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(item.getCdate())));
                }
            }
            else if (historyWork != null){
                // The code is trimmed, so " OPT_BACK " also matches; a null code falls to the else
                // branch. A match shows the back icon, shows the red dot carrying the record's own
                // desk icon, and turns the title red.
                if(historyWork.getP_opt_code() != null && historyWork.getP_opt_code().trim().equals("OPT_BACK")){
                    img.setImageResource(R.mipmap.desk_back);
                    redPoint.setVisibility(View.VISIBLE);
                    redPoint.setImageResource(historyWork.getDeskIconRes());
                    title.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                }
                else{
                    img.setImageResource(historyWork.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                }

                // Unlike the four typed branches, the title here is the bare flow name without the
                // "流程" suffix.
                title.setText(historyWork.getFlow_name());
                content.setText(historyWork.getTitle());

                // This branch shows bdate, while the four typed branches show cdate.
                if (historyWork.getBdate() != null) {
                    ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(historyWork.getBdate())));
                }

            }
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row's position is
            // pending; the listener receives that value unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
