/*
 * Shows check bills in a swipe-capable recycler list using the same item layout as the
 * work-process list. Each row has a fixed icon, the bill's title and content, and its creation
 * time. RecycleAdapter supplies the inflater and the click and long-click listeners. Each bind
 * fills the holder and then hands it the adapter's current listeners, so recycled holders always
 * forward to the latest ones.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OACheckBill;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

public class OaCheckListAdapter extends RecycleAdapter<OaCheckListAdapter.ViewHolder> {

    private List<OACheckBill> mList;

    public OaCheckListAdapter(Context context, List<OACheckBill> oaInfo){
        super(context);
        this.mList = oaInfo;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item, parent, false);
        return view;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mList.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setmOnLongClickListener(mOnLongClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    class ViewHolder extends RecycleViewHolder {

        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        ImageView redPoint;

        public ViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            ctime = itemView.findViewById(R.id.time);
            redPoint = itemView.findViewById(R.id.redPoint);
        }

        /**
         * Fills every view on each bind, so a recycled row shows nothing of the bill it showed
         * before.
         */
        void setData(OACheckBill oaInfo) {
            // Every row gets the same icon, and the red dot is always hidden.
            img.setImageResource(R.mipmap.desk_limit);
            redPoint.setVisibility(View.GONE);
            title.setTextColor(mContext.getResources().getColor(R.color.list_title));
            title.setText(oaInfo.getTitle());
            content.setText(oaInfo.getContent());
            // When cdate is null, ctime is cleared.
            if (oaInfo.getCdate() != null) {
                // The raw cdate string is parsed into a date, which DateTime then formats for
                // display.
                ctime.setText(DateTime.getShowTime(mContext, DateTime.parseDate(oaInfo.getCdate())));
            } else {
                ctime.setText("");
            }
        }

    }

}
