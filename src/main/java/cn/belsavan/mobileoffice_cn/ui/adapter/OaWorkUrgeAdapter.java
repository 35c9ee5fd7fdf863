/*
 * Lists OAWorkProcess work items in R.layout.item_oa_mult rows. When the select flag is on, the
 * user can tick several of them into the base class's mSelectData list. Each row shows the item's
 * desk icon, flow name, title and a formatted update time, with a checkbox that reflects
 * membership in mSelectData. Items flagged as concluded keep a disabled checkbox and cannot be
 * toggled. getmSelectData returns the ticked items.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import java.util.List;

public class OaWorkUrgeAdapter extends OaDealAdapter<OAWorkProcess, OaWorkUrgeAdapter.ViewHolder> {

    public OaWorkUrgeAdapter(Context context, List<OAWorkProcess> data,
                             boolean isSelect) {
        super(context, data, isSelect);
    }

    @Override
    public int getLayout() {
        return R.layout.item_oa_mult;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setData(position, mContext);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img, redPoint;
        TextView title, content, ctime;
        CheckBox checkBox;
        OnItemClickListener mOnItemClickListener;

        ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            ctime = (TextView) itemView.findViewById(R.id.time);
            redPoint = (ImageView) itemView.findViewById(R.id.redPoint);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            // The select flag is read once per holder. Without it, rows get no click handler and
            // the checkbox is hidden, so nothing can be ticked.
            if (mSelect) {
                itemView.setOnClickListener(this);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        void setData(int position, Context mContext) {
            OAWorkProcess wk = mData.get(position);
            if (wk == null)
                return;
            img.setImageResource(wk.getDeskIconRes());
            redPoint.setVisibility(View.GONE);
            title.setTextColor(mContext.getResources().getColor(R.color.list_title));
            title.setText(wk.getFlow_name());
            content.setText(wk.getTitle());
            // A missing update date clears the text, so a recycled row does not keep its old time.
            if (wk.getUdate() != null) {
                ctime.setText(DateTime.getShowTime(mContext, DateTime.parseDate(wk.getUdate())));
            } else {
                ctime.setText("");
            }
            // Concluded items (getBend() == 1) still show as checked if they are already selected.
            // Their checkbox is disabled, so onClick ignores them.
            if (wk.getBend() == 1) {
                //已办结
                checkBox.setEnabled(false);
                checkBox.setChecked(mSelectData.contains(wk));
            } else {
                checkBox.setEnabled(true);
                // Both branches give the same result, because contains on an empty list is false.
                // Either way the checkbox mirrors selection membership.
                if (!mSelectData.isEmpty()) {
                    checkBox.setChecked(mSelectData.contains(wk));
                } else
                    checkBox.setChecked(false);
            }


        }

        @Override
        public void onClick(View v) {
            // A negative position, such as RecyclerView.NO_POSITION, means the holder has no
            // current row.
            if (getAdapterPosition() < 0) {
                return;
            }
            if (!checkBox.isEnabled()) {
                return;
            }
            OAWorkProcess oaWork = mData.get(getAdapterPosition());
            // Toggles membership and updates only this checkbox directly, so the list does not
            // need a rebind.
            if (mSelectData.contains(oaWork)) {
                mSelectData.remove(oaWork);
                checkBox.setChecked(false);
            } else {
                mSelectData.add(oaWork);
                checkBox.setChecked(true);
            }

        }
    }

    @Override
    public List<OAWorkProcess> getmSelectData() {
        return mSelectData;
    }

}
