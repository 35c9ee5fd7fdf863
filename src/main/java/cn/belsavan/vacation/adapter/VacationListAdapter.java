/*
 * Maps OAWork items to rows of a swipe-menu RecyclerView, drawing leave entries (OAVacationInfo)
 * and travel entries (OATravelInfo) in the same item layout. onBindViewHolder passes each item to
 * DefaultViewHolder.setData, which fills the icon, title, remark and creation time; showState then
 * appends a bracketed status label to the title and colors only that label. The click listener set
 * on the adapter is copied into each holder on bind, and the holder reports a click with its
 * current adapter position.
 */
package cn.belsavan.vacation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class VacationListAdapter  extends SwipeMenuAdapter<VacationListAdapter.DefaultViewHolder> {
    /**
     * Held by reference, so the owner's changes show after a notify call; a null list counts as
     * empty.
     */
    private List<OAWork> mList;

    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public VacationListAdapter(Context context, List<OAWork> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * attachToRoot is false because the RecyclerView attaches rows itself.
     */
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 每个item的布局
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(mList.get(position),mContext);
        // Set on every bind, so recycled holders pick up a listener that was assigned after they
        // were created.
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        ImageView redPoint;

        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(cn.belsavan.vpn.R.id.image);
            title = (TextView) itemView.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) itemView.findViewById(cn.belsavan.vpn.R.id.content);
            ctime = (TextView) itemView.findViewById(cn.belsavan.vpn.R.id.time);
            redPoint = (ImageView) itemView.findViewById(R.id.redPoint);

            // The whole row is clickable, and onClick forwards the click to the listener.
            itemView.setOnClickListener(this);
        }

        void setData(OAWork item, Context context) {
            // A null item returns early and leaves the row's previous content in place.
            if (null == item) {
                return;
            }

            // Leave and travel items use the same layout and differ only in the kind argument
            // passed to showState (0 leave, 1 travel), which picks the wording for status 5.
            if (item instanceof OAVacationInfo) {
                OAVacationInfo itemVacation = (OAVacationInfo) item;

                img.setImageResource(itemVacation.getDeskIconRes());
                redPoint.setVisibility(View.GONE);

                title.setTextColor(context.getResources().getColor(R.color.list_title));
                // The title defaults to the type name plus "申请" (application); flag 1 uses the
                // item's own title instead.
                String msg = itemVacation.getType_name() + "申请";
                if (itemVacation.getFlag() == 1) {
                    msg = itemVacation.getTitle();
                }
                showState(context, title, msg, itemVacation.getStatus(), 0);

                content.setText(itemVacation.getRemark());

                // A missing creation date clears the time text, so a recycled row does not keep an
                // old date.
                if (itemVacation.getCdate() != null) {
                    ctime.setText(DateTime.getShowTime(context,
                            DateTime.parseDate(itemVacation.getCdate())));
                } else {
                    ctime.setText("");
                }
            } else if (item instanceof OATravelInfo) {
                OATravelInfo itemVacation = (OATravelInfo) item;

                img.setImageResource(itemVacation.getDeskIconRes());
                redPoint.setVisibility(View.GONE);

                title.setTextColor(context.getResources().getColor(R.color.list_title));
                String msg = itemVacation.getType_name() + "申请";
                if (itemVacation.getFlag() == 1) {
                    msg = itemVacation.getTitle();
                }
                showState(context, title, msg, itemVacation.getStatus(), 1);

                content.setText(itemVacation.getRemark());

                if (itemVacation.getCdate() != null) {
                    ctime.setText(DateTime.getShowTime(context,
                            DateTime.parseDate(itemVacation.getCdate())));
                } else {
                    ctime.setText("");
                }
            }
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickListener) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
                // bound, so listeners must check for a negative position.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        /**
         * Example: msg "出差申请", status 5 and kind 1 give "出差申请[已销差]", with only "[已销差]" colored
         * bg_yellow.
         */
        public void showState(Context context, TextView txv, String msg, int status, int kind) {
            String strTemp = "";
            int colorId = R.color.bg_blue;
            // Any status outside 0 to 5 falls back to a gray "[未知]" label.
            switch (status) {
                case 0: //0:已申请
                    colorId = R.color.bg_blue;
                    strTemp = "[已申请]";
                    break;

                case 5: //5:已销假
                    colorId = R.color.bg_yellow;
                    if (kind == 0) {  // 请假
                        strTemp = "[已销假]";
                    } else {   // 出差
                        strTemp = "[已销差]";
                    }
                    break;

                case 3: //3:审核完成
                    colorId = R.color.bg_green;
                    strTemp = "[审核完成]";
                    break;

                case 4: //4:被拒绝
                    colorId = R.color.bg_red;
                    strTemp = "[被拒绝]";
                    break;

                case 1: //1:已撤销
                    colorId = R.color.bg_dark_gray;
                    strTemp = "[已撤销]";
                    break;

                case 2: //2:审核中
                    colorId = R.color.bg_blue;
                    strTemp = "[审核中]";
                    break;

                default:
                    colorId = R.color.bg_gray;
                    strTemp = "[未知]";
                    break;
            }
            msg += strTemp;

            txv.setText(msg);

            // UiUtil.getTextIndexWithColor finds the label's range in msg, and setColorText
            // applies the color; context must be an Activity because of the cast.
            List colorList = new ArrayList<>();
            colorList.add(UiUtil.getTextIndexWithColor(msg, strTemp, colorId));
            UiUtil.setColorText((Activity) context, msg, txv, colorList);
        }
    }

    /**
     * Takes effect for rows bound afterwards, since holders copy the listener in onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
