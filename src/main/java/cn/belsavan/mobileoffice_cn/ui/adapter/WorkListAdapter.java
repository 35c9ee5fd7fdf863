/*
 * Shows a mixed list of OAWork records in a swipe-menu RecyclerView, using one shared item layout
 * per row. onCreateContentView inflates the row and onCompatCreateViewHolder wraps it.
 * onBindViewHolder then hands the record to DefaultViewHolder.setData, which picks a branch by the
 * record's runtime type. Ten listed subtypes get a title of the flow name plus "流程" and show their
 * cdate. Any other OAWork goes to a fallback branch that can flag a returned flow with a red title
 * and a badge, and that shows bdate instead. Taps are forwarded to the adapter's listener with the
 * holder position.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAAskInfo;
import cn.belsavan.mobileoffice_cn.entity.OACheckInfo;
import cn.belsavan.mobileoffice_cn.entity.OAInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OALimitInfo;
import cn.belsavan.mobileoffice_cn.entity.OANoteInfo;
import cn.belsavan.mobileoffice_cn.entity.OASendInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.OAZjzjInfo;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class WorkListAdapter extends SwipeMenuAdapter<WorkListAdapter.DefaultViewHolder> {
    private LayoutInflater mInflater;
    private List<OAWork> mList;
    private Context mContext;

    //1.定义一个OnItemClickListener变量
    private OnItemClickListener mOnItemClickListener;

    //2.定义一个方法用来给参数赋值
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;

    }

    /**
     * The list is stored by reference, so the caller's later additions or removals show after the
     * usual RecyclerView notify calls.
     */
    public WorkListAdapter(Context context, List<OAWork> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * attachToRoot is false so the row, not the parent, is returned; RecyclerView does the
     * attaching.
     */
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 这里要返回Item的ContentView。
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The listener is copied on every bind, not once at creation, so a listener set after
        // holders exist still reaches them.
        holder.setData(mList.get(position), mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * One holder type serves every branch of setData; its views are found once in the constructor
     * and reused across binds.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        /**
         * A small image beside the main icon. Only the fallback branch of setData ever makes it
         * visible, and there it shows the record's own type icon.
         */
        ImageView redPoint;

        OnItemClickListener mOnItemClickListener;


        DefaultViewHolder(View realContentView) {
            super(realContentView);
            img = (ImageView) realContentView.findViewById(R.id.image);
            title = (TextView) realContentView.findViewById(R.id.title);
            content = (TextView) realContentView.findViewById(R.id.content);
            ctime = (TextView) realContentView.findViewById(R.id.time);
            redPoint = realContentView.findViewById(R.id.redPoint);
            // The whole row view is the click target, with this holder as its listener.
            realContentView.setOnClickListener(this);
        }

        /**
         * 绑定点击监听器
         *
         * @param onItemClickListener 点击监听器，传入自定义的实现OnItemClickListener
         */
        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            // Overwrites any earlier listener; the adapter calls this on every bind.
            this.mOnItemClickListener = onItemClickListener;
        }

        /**
         * The instanceof checks run in the order written and the first match wins, so a record
         * that is an instance of more than one listed type takes the earliest branch. Every branch
         * sets the icon, badge visibility, title colour, title, content and time, so a reused
         * holder shows nothing left over from its previous record. A null record leaves all views
         * as they were.
         */
        void setData(OAWork oan, Context context) {
            String titleStr = null;
            if (null != oan) {
                // Every later date check relies on this reset, because the branches only write
                // ctime when they have a date.
                ctime.setText("");
                if (oan instanceof OAAcceptInfo) {
                    OAAcceptInfo oaa = (OAAcceptInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    // The title is the flow name, then "流程", then "-" and the type name when one
                    // is present. For example, flow name "A" with type name "B" gives "A流程-B", and
                    // a null or "" type name gives "A流程".
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }

                    title.setText(titleStr);
                    // Content shows the record's title field, while the flow and type names go
                    // into the title view.
                    content.setText(oaa.getTitle());
                    // A null cdate leaves ctime cleared above, so a recycled holder does not keep its
                    // earlier time.
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OASendInfo) {
                    // Follows the same rules as the OAAcceptInfo branch; only the cast type
                    // differs. The same holds for each listed subtype below.
                    OASendInfo oaa = (OASendInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OAAskInfo) {
                    OAAskInfo oaa = (OAAskInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OALimitInfo) {
                    OALimitInfo oaa = (OALimitInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OANoteInfo) {
                    OANoteInfo oaa = (OANoteInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OACheckInfo) {
                    OACheckInfo oaa = (OACheckInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OAVacationInfo) {
                    OAVacationInfo oaa = (OAVacationInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OATravelInfo) {
                    OATravelInfo oaa = (OATravelInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OAInfoInfo) {
                    OAInfoInfo oaa = (OAInfoInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else if (oan instanceof OAZjzjInfo) {
                    // This is the last listed subtype; any record not matched by here falls to the
                    // fallback branch.
                    OAZjzjInfo oaa = (OAZjzjInfo) oan;
                    img.setImageResource(oaa.getDeskIconRes());
                    redPoint.setVisibility(View.GONE);
                    title.setTextColor(context.getResources().getColor(R.color.list_title));
                    titleStr = oaa.getFlow_name() + "流程";
                    if (!TextUtils.isEmpty(oaa.getType_name())) {
                        titleStr += "-" + oaa.getType_name();
                    }
                    title.setText(titleStr);
                    content.setText(oaa.getTitle());
                    if (oaa.getCdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oaa.getCdate())));
                    }
                } else {
                    // A record counts as returned when p_opt_code, trimmed, equals OPT_BACK
                    // exactly. For example, " OPT_BACK " matches, "opt_back" does not, and a null
                    // code takes the normal look.
                    if (null != oan.getP_opt_code() && oan.getP_opt_code().trim().equals("OPT_BACK")) {
                        //待办中的被退回的流程
                        img.setImageResource(R.mipmap.desk_back);
                        // The main icon slot now holds desk_back, so the record's own type icon
                        // moves into the visible redPoint badge, and the title turns
                        // holo_red_light.
                        redPoint.setVisibility(View.VISIBLE);
                        redPoint.setImageResource(oan.getDeskIconRes());
                        title.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                    } else {
                        // In the normal look the type icon sits in the main slot, the badge is
                        // hidden and the title uses list_title; this also undoes a returned-flow
                        // look left on a reused holder.
                        img.setImageResource(oan.getDeskIconRes());
                        redPoint.setVisibility(View.GONE);
                        title.setTextColor(context.getResources().getColor(R.color.list_title));
                    }
                    // Unlike the listed subtypes, this title has no "流程" suffix. Flow name "A"
                    // with type name "B" gives "A-B", and with no type name just "A".
                    String titleString = oan.getFlow_name();
                    if (!TextUtils.isEmpty(oan.getType_name())) {
                        titleString += ("-" + oan.getType_name());
                    }
                    title.setText(titleString);
                    content.setText(oan.getTitle());
                    // This branch reads bdate, not cdate. A null bdate leaves ctime cleared above.
                    if (oan.getBdate() != null) {
                        ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(oan.getBdate())));
                    }
                }

            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out again, and the listener receives that value as is.
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }


    }

}
