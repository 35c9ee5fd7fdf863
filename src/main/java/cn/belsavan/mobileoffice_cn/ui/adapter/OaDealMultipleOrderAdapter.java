/*
 * Multi-choice list of receivers built on OaDealAdapter. Two lists track the choice. mSelectData,
 * from the base, holds the chosen receivers and is what getmSelectData returns. listCb holds the
 * positions of checked rows and decides each row's checked state when it is bound. Tapping a row
 * toggles its receiver in both lists. When mSelect is set and there is exactly one receiver,
 * binding also preselects that row.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OARecver;

import java.util.ArrayList;
import java.util.List;

public class  OaDealMultipleOrderAdapter extends OaDealAdapter<OARecver, OaDealMultipleOrderAdapter.ViewHolder> {


    /**
     * Positions of the checked rows, recorded when a row is tapped or preselected. Nothing here
     * shifts them when the data changes.
     */
    private List<Integer> listCb;

    public OaDealMultipleOrderAdapter(Context context, List<OARecver> listRecver, boolean select) {
        super(context, listRecver, select);
        // Starts with no checked positions.
        listCb = listCb==null?new ArrayList<>():listCb;
        listCb.clear();
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public List<OARecver> getmSelectData() {
        return mSelectData;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getLayout() {
        return R.layout.item_multiple;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_img;
        public CheckedTextView tv_text;
        View bottomLine;
        View topLine;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.drag_handle);
            tv_text = itemView.findViewById(R.id.text);
            topLine = itemView.findViewById(R.id.topLine);
            bottomLine = itemView.findViewById(R.id.bottomList);
            itemView.setOnClickListener(this);
        }

        void setData(int position) {
            // The row text is the receiver's display name, read by position from the base's data.
            tv_text.setText(mData.get(position).getShowName());
            // The avatar cycles by position. For example, row 9 gives 9 % 6 = 3 and shows user04.
            switch (position % 6) {
                case 0:
                    iv_img.setImageResource(R.mipmap.user01);
                    break;
                case 1:
                    iv_img.setImageResource(R.mipmap.user02);
                    break;
                case 2:
                    iv_img.setImageResource(R.mipmap.user03);
                    break;
                case 3:
                    iv_img.setImageResource(R.mipmap.user04);
                    break;
                case 4:
                    iv_img.setImageResource(R.mipmap.user05);
                    break;
                case 5:
                    iv_img.setImageResource(R.mipmap.user06);
                    break;
                default:
                    iv_img.setImageResource(R.mipmap.user01);
                    break;
            }

            // With mSelect and exactly one receiver, that row is preselected. A bind adds it to
            // each list only when it is not already there.
            if (mSelect) {
                if (mData.size()==1) {
                    tv_text.setChecked(true);
                    if (!mSelectData.contains(mData.get(position))) {
                        mSelectData.add(mData.get(position));
                    }
                    if (!listCb.contains(position)) {
                        listCb.add(position);
                    }
                }
            }

            // Only the first row shows its top divider.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);

            }
            // The checked state comes from listCb and is set on every bind, so a recycled row
            // shows the state of its own position. For example, with listCb = [0, 2], binding row
            // 2 checks it and binding row 1 unchecks it.
            if(!listCb.isEmpty()){
                tv_text.setChecked(listCb.contains(position));
            }else {
                tv_text.setChecked(false);
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while a change is pending; such a tap is ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            OARecver recver = mData.get(pos);
            // Whether mSelectData contains the receiver, as judged by its equals method, decides
            // the toggle. A chosen receiver is removed and unchecked; any other receiver is added
            // and checked.
            if (mSelectData.contains(recver)) {
                mSelectData.remove(recver);
                tv_text.setChecked(false);
                // Integer.valueOf makes remove match the stored value instead of treating the
                // number as an index into listCb.
                listCb.remove(Integer.valueOf(getAdapterPosition()));
            } else {
                mSelectData.add(recver);
                tv_text.setChecked(true);
                // The new position is appended, so listCb keeps positions in the order they were
                // tapped.
                listCb.add(Integer.valueOf(getAdapterPosition()));
            }
        }
    }

}
