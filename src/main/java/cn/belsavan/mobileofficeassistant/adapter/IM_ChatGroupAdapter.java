/*
 * Binds a list of group-chat message lines to a RecyclerView, choosing among three row kinds by
 * each line's flag: messages sent by the current user, messages from others, and group notices.
 * getItemViewType picks a view type and onCreateContentView inflates a layout for it. A
 * DefaultViewHolder is then built that looks up only the views its type uses. onBindViewHolder
 * hands the whole list and the position to the holder, so the holder can compare a line's
 * timestamp with its neighbour's. setData replaces the list and refreshes every row, and getData
 * returns the same list object the adapter reads from.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageLine;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天适配器
 */

public class IM_ChatGroupAdapter extends RecycleAdapter<IM_ChatGroupAdapter.DefaultViewHolder> {

    /**
     * These flag values double as the view type ids, so a new kind of line needs a matching case
     * in getItemViewType, in onCreateContentView and in the holder.
     */
    private final static int OTHER = 0;
    private final static int SELF = 1;
    private final static int GROUP = 2;
    private List<File_ChatGroup_MessageLine> mList;

    public IM_ChatGroupAdapter(List<File_ChatGroup_MessageLine> mList,Context context) {
        super(context);
        this.mList = mList;
    }

    public void setData(List<File_ChatGroup_MessageLine> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public List<File_ChatGroup_MessageLine> getData() {
        return mList;
    }

    /**
     * 重写这个方法，根据情况返回不同的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Flags outside 0..2 map to type 3. That type gets the self layout but none of the
        // type-specific views, so only the content and time are bound for it.
        switch (mList.get(position).getFlag()) {
        case SELF:
            return SELF;
        case OTHER:
            return OTHER;
        case GROUP:
            return GROUP;
        default:
            return 3;
        }
    }

    /**
     * 数据元个数
     */
    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * 这个方法需要根据 type 返回不同的 ContentView
     */
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // GROUP and unknown types reuse item_chat_my. For GROUP, setData later hides lay_chat
        // and uses only the time row.
        switch (viewType) {
        case SELF:
            return mInflater.inflate(R.layout.item_chat_my, parent, false);
        case OTHER:
            return mInflater.inflate(R.layout.item_chatroom_other, parent, false);
        case GROUP:
            return mInflater.inflate(R.layout.item_chat_my, parent, false);
        default:
            return mInflater.inflate(R.layout.item_chat_my, parent, false);
        }
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return new DefaultViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // The guard skips binding when the list has shrunk below the position being bound, and the
        // holder keeps whatever it showed before.
        if (position < mList.size()) {
            holder.setData(mContext, mList, position);
            // The listeners are not declared here, so they come from RecycleAdapter. They are
            // re-applied on every bind, so a listener set after rows exist reaches those rows on
            // their next bind.
            holder.setOnItemClickListener(mOnItemClickListener);
            holder.setmOnLongClickListener(mOnLongClickListener);
        }
    }

    static class DefaultViewHolder extends RecycleViewHolder {
        /** 内容TextView */
        private TextView tv_content;
        /** 时间TextView */
        private TextView tv_send_time;
        /** 姓名TextView */
        private TextView tv_name;
        /** 头像ImageView */
        private ImageView user;
        private int viewType;
        private LinearLayout lay_chat;
        private ProgressBar waitprogress;
        private ImageView chat_error;

        /**
         * The holder keeps the adapter's list so isTimeShow can read the entry after its own
         * position.
         */
        private List<File_ChatGroup_MessageLine> list;

        DefaultViewHolder(View view, int viewType) {
            super(view);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_send_time = (TextView) view.findViewById(R.id.tv_send_time);
            user = (ImageView) view.findViewById(R.id.im_user);
            this.viewType = viewType;
            // Only the views the type needs are looked up. waitprogress and chat_error are set
            // only for SELF, tv_name only for OTHER, and lay_chat only for GROUP.
            switch (viewType) {
            case SELF:
                PopWindowUtils.setTtemTouchListener(tv_content);// 设置点击波纹效果
                waitprogress = (ProgressBar) view.findViewById(R.id.waitprogress);
                chat_error = (ImageView) view.findViewById(R.id.send_error);
                break;
            case OTHER:
                PopWindowUtils.setTtemTouchListener(tv_content);// 设置点击波纹效果
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                break;
            case GROUP:
                lay_chat = (LinearLayout) view.findViewById(R.id.lay_chat);
                break;
            }
        }

        /**
         * 填充数据
         */
        void setData(Context context, List<File_ChatGroup_MessageLine> list, int position) {
            this.list = list;
            final File_ChatGroup_MessageLine messageLine = list.get(position);
            tv_content.setText(messageLine.getMsg());
            // This sets the time row for every type, but for GROUP rows the switch below forces it
            // visible again with different text.
            if (isTimeShow(position)) {
                tv_send_time.setVisibility(View.VISIBLE);
                tv_send_time.setText(DateTime.getShowTimeHour(context, messageLine.getTime()));
            } else {
                tv_send_time.setVisibility(View.GONE);
            }
            switch (viewType) {
            case OTHER:
                // OTHER bubbles get 18dp of padding on the left and 12dp on the right, mirrored
                // for SELF, with 8dp at top and bottom.
                tv_content.setPadding(ViewCalc.dip2px(context, 18), ViewCalc.dip2px(context, 8), ViewCalc.dip2px(context, 12), ViewCalc.dip2px(context, 8));
                // The avatar comes from the length of the sender's pinyin name modulo 5, so the
                // same name always gets the same picture. A pinyin of length 8 gives 3 and user04,
                // while lengths 0, 5 or 10 fall to user01.
                int Position = PinYin.getPinYin(messageLine.getUser_name()).length() % 5;
                switch (Position) {
                case 1:
                    user.setImageResource(R.mipmap.user02);
                    break;
                case 2:
                    user.setImageResource(R.mipmap.user03);
                    break;
                case 3:
                    user.setImageResource(R.mipmap.user04);
                    break;
                case 4:
                    user.setImageResource(R.mipmap.user05);
                    break;
                default:
                    user.setImageResource(R.mipmap.user01);
                    break;
                }
                tv_name.setText(messageLine.getUser_name());
                break;
            case SELF:
                tv_content.setPadding(ViewCalc.dip2px(context, 12), ViewCalc.dip2px(context, 8), ViewCalc.dip2px(context, 18), ViewCalc.dip2px(context, 8));
                // Both indicators are reset first because holders are recycled. Sync 0 shows the
                // spinner and 2 shows the error icon, while 1 or any other value leaves both
                // hidden.
                waitprogress.setVisibility(View.GONE);
                chat_error.setVisibility(View.GONE);
                switch (messageLine.getSync()) {
                case 0:
                    waitprogress.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    waitprogress.setVisibility(View.GONE);
                    break;
                case 2:
                    chat_error.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            case GROUP:
                // Group notices hide the bubble row and put the time and the message text on two
                // lines of the time view.
                lay_chat.setVisibility(View.GONE);
                tv_send_time.setVisibility(View.VISIBLE);
                String content = DateTime.getShowTimeHour(context, messageLine.getTime()) + "\n" + messageLine.getMsg();
                tv_send_time.setText(content);
                break;
            }
            // Only bubble rows get the copy menu. The context must be an Activity, because the
            // long-press handler casts it to one.
            if (viewType == OTHER || viewType == SELF) {
                ArrayList<PopWindowUtils.PopChooseEntity> items = new ArrayList<PopWindowUtils.PopChooseEntity>();
                PopWindowUtils.PopChooseEntity item1 = new PopWindowUtils().new PopChooseEntity(null, context.getString(R.string.copy));
                items.add(item1);
                tv_content.setOnClickListener(null);
                tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopWindowUtils.showListPopup(v, (Activity)context, items, new PopWindowUtils.PopListener() {
                            @Override
                            public void onChose(int position) {
                                // The popup has a single entry, so index 0 is the copy action; it
                                // copies the message captured at bind time.
                                switch (position) {
                                case 0:
                                    TextUtil.copyText(context, messageLine.getMsg());
                                    break;
                                }
                            }
                        });
                        // Returning true marks the long press as handled.
                        return true;
                    }
                });
            }
        }

        /**
         * 判断是否显示时间
         */
        private boolean isTimeShow(int position) {
            // An empty list shows no time.
            if (list.isEmpty())
                return false;
            // The last entry in the list always shows its time.
            if (position == list.size() - 1) {
                return true;
            } else {
                File_ChatGroup_MessageLine item = list.get(position);
                File_ChatGroup_MessageLine lastItem = list.get(position + 1);
                // Otherwise the time shows only when this entry is more than 300,000 ms (five
                // minutes) later than the next one. At 10:07 after 10:01 the gap is 360,000 ms and
                // the time shows; at 10:03 after 10:01 it is 120,000 ms and stays hidden. An entry
                // older than the next one gives a negative gap and stays hidden.
                if (item.getTime().getTime() - lastItem.getTime().getTime() > 5 * 60 * 1000) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

}
