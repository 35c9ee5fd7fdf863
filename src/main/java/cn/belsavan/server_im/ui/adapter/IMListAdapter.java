package cn.belsavan.server_im.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.entity.IMCmdType;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.utils.AvaDraw;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import com.bumptech.glide.Glide;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class IMListAdapter extends SwipeMenuAdapter<IMListAdapter.DefaultViewHolder> {
    private LayoutInflater mInflater;
    private List<MessageItem> mData;
    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;
    private OnLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public IMListAdapter(Activity activity, List<MessageItem> datas) {
        mInflater = LayoutInflater.from(activity);
        mData = datas;
        mActivity = activity;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item_im, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(mActivity, mData.get(position));
        // Listeners are reapplied on every bind, so a listener set after a holder was created
        // still reaches recycled rows.
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than throwing.
        return null == mData ? 0 : mData.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ImageView img;
        TextView redPoint, title, content, ctime;

        OnItemClickListener mOnItemClickListener;
        OnLongClickListener mOnItemLongClickListener;

        DefaultViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(cn.belsavan.vpn.R.id.image);
            redPoint = (TextView) view.findViewById(R.id.redPoint);
            title = (TextView) view.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) view.findViewById(cn.belsavan.vpn.R.id.content);
            ctime = (TextView) view.findViewById(cn.belsavan.vpn.R.id.time);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void setData(Activity activity, MessageItem data) {
            if (data == null) return;
            if (TextUtils.isEmpty(data.getItemName())) {
                // A nameless conversation whose ID is the current user's own ID gets the fixed
                // self-chat title. Any other nameless conversation is shown as an unknown user.
                if (OANetHelper.getUserID().equals(data.getItemId())) {
                    title.setText("用户传输助手");
                } else {
                    title.setText("未知用户");
                }
            } else {
                title.setText(data.getItemName());
            }

            // Private chats show the bare content with a blue avatar from the item avatar. Every
            // other type shows "sender:content" with a green avatar from the item name.
            if (data.getItemType() == IMCmdType.PRIVATE_MESSAGE) {
                content.setText(TextUtils.isEmpty(data.getItemContent()) ? "" : data.getItemContent());
                // Glide.with(activity) ties the load to the activity lifecycle, so pending loads
                // stop when it is destroyed.
                Glide.with(activity).load(AvaDraw.drawAva(activity, data.getItemAva(), R.color.tit_blue)).into(img);
            } else {
                if (TextUtils.isEmpty(data.getItemContentName())) {
                    content.setText("");
                } else {
                    String value = data.getItemContentName() + ":" + data.getItemContent();
                    if (!value.equals(":")) {
                        if (data.getAitType() != null) {
                            showState(activity, content, value, data.getAitType().getType());
                        } else {
                            content.setText(value);
                        }
                    }
                }
                String avaStr = data.getItemName();
                // Group avatars are drawn from at most the first two characters of the name, e.g.
                // "Sales Team" gives "Sa".
                if (avaStr.length() > 2)
                    avaStr = avaStr.substring(0, 2);
                Glide.with(activity).load(AvaDraw.drawAva(activity, avaStr, R.color.bg_green)).into(img);
            }

            // The item time must be in "yyyy-MM-dd HH:mm:ss" format to be parsed for display.
            ctime.setText(DateTime.getShowTimeHour(activity,
                    DateUtils.string2Date(data.getItemTime(), "yyyy-MM-dd HH:mm:ss")));

            if (data.getItemUnreadNum() == 0) {
                redPoint.setVisibility(View.GONE);
            } else {
                redPoint.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, e.g. 150 shows as "99"; any count of 1 to 99 shows
                // as is.
                redPoint.setText(data.getItemUnreadNum() > 99 ? "99" : data.getItemUnreadNum() + "");
            }
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        void setOnItemLongClickListener(OnLongClickListener onItemLongClickListener) {
            this.mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) if the item was removed before
                // layout; the listener receives it unchecked.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.OnLongClick(v, getAdapterPosition());
                // Returning true consumes the long press, so no click follows; with no listener it
                // returns false and the normal click can still fire.
                return true;
            }
            return false;
        }

        // Prefixes the text with an @-mention marker (0: everyone, 1: me) shown in red
        public void showState(Context context, TextView tv, String value, int type) {
            String str = "";
            switch (type) {
                case 0:
                    str = "[@所有人]";
                    break;
                case 1:
                    str = "[有人@我]";
                    break;
                // An unknown mention type shows the text with no marker and no colouring.
                default:
                    tv.setText(value);
                    return;
            }
            value = str + value;
            tv.setText(value);
            List state_list = new ArrayList<>();
            // Both markers are 6 characters, so the red range covers indices 0 to 5 of the
            // combined text.
            state_list.add(UiUtil.getTextIndexWithColor(value, str, R.color.bg_red));
            UiUtil.setColorText(context, value, tv, state_list);
        }
    }
}
