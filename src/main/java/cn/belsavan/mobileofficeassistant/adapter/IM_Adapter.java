/*
 * Supplies RecyclerView rows for a conversation list in which each item is either a one-to-one
 * IM_Message or a group File_ChatGroup_Message, and the holder picks the rendering with instanceof
 * checks. The adapter keeps the caller's list reference and, on every bind, passes the inherited
 * click and long-click listeners to the holder. Each row shows a title, a preview of the last
 * message, a formatted time, a new-message dot and an avatar chosen from the length of a name's
 * pinyin.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_Message;
import cn.belsavan.mobileofficeassistant.entity.IM_Message;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.Date;
import java.util.List;

public  class IM_Adapter  extends RecycleAdapter<IM_Adapter.DefaultViewHolder> {


    /**
     * Untyped list held by reference, so it can hold both message kinds; null yields zero items.
     */
    private List         mList;

    public IM_Adapter(Context context, List data) {
        super(context);
         this.mList = data;
    }
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item, parent, false);
        return view;
    }
    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, int position) {
        holder.setData(mList.get(position), mContext);
        // Listeners are reattached on every bind because holders are recycled between positions.
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setmOnLongClickListener(mOnLongClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class DefaultViewHolder extends RecycleViewHolder {
        TextView  title;
        TextView  content;
        TextView  ctime;
        ImageView img;
        View isdownloan;

        DefaultViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(cn.belsavan.vpn.R.id.image);
            title = (TextView) itemView.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) itemView.findViewById(cn.belsavan.vpn.R.id.content);
            // Previews are capped at three lines.
            content.setMaxLines(3);
            ctime = (TextView) itemView.findViewById(cn.belsavan.vpn.R.id.time);
            isdownloan = (View) itemView.findViewById(R.id.redPoint02);
            PopWindowUtils.setTtemTouchListener(itemView);

        }

        /**
         * @param data    数据 IM_Message 或 File_ChatGroup_Message
         * @param context 上下文对象，用于数据转换。
         */
        void setData(Object data, Context context) {
            // The two type checks are independent; an object of neither type leaves the recycled
            // views showing their previous row's values.
            if (data instanceof IM_Message) {
                IM_Message itemdata = (IM_Message) data;
                // 对象转换，以及样式显示
                title.setText(itemdata.getFreind().getFriend_remark());

                // Empty content shows the msg_long string; file messages show "[文件]:" plus the
                // shortened file name; anything else shows the raw text.
                if (itemdata.getLastMsg().getContent().isEmpty()) {
                    content.setText(R.string.msg_long);
                } else if (itemdata.getLastMsg().getType() == IM_MessageLine.MessageType.FILE) {
                    String fileName = FileUtil.getEllipsisFileName(itemdata.getLastMsg().getContent());
                    content.setText("[文件]:" + fileName);
                } else {
                    content.setText(itemdata.getLastMsg().getContent());
                }
                // send_time is in seconds; multiplying by 1000L converts it to milliseconds in
                // long arithmetic, so large values do not overflow int.
                ctime.setText(DateTime.getShowTime(context, new Date(itemdata.getLastMsg().getSend_time() * 1000L)));
                // INVISIBLE keeps the dot's space in the layout, so row content does not shift.
                if (itemdata.isHasNew()) {
                    isdownloan.setVisibility(View.VISIBLE);
                } else {
                    isdownloan.setVisibility(View.INVISIBLE);
                }

                // The avatar depends only on pinyin length: 8 characters give 8 % 6 = 2, which
                // selects user03. Length is never negative, so the default case only repeats case
                // 0.
                int len = (PinYin.getPinYin(itemdata.getFreind().getFriend_user_name()).length()) % 6;
                switch (len) {
                    case 0:
                        img.setImageResource(R.mipmap.user01);
                        break;
                    case 1:
                        img.setImageResource(R.mipmap.user02);
                        break;
                    case 2:
                        img.setImageResource(R.mipmap.user03);
                        break;
                    case 3:
                        img.setImageResource(R.mipmap.user04);
                        break;
                    case 4:
                        img.setImageResource(R.mipmap.user05);
                        break;
                    case 5:
                        img.setImageResource(R.mipmap.user06);
                        break;
                    default:
                        img.setImageResource(R.mipmap.user01);
                }


            }
            if (data instanceof File_ChatGroup_Message) {
                File_ChatGroup_Message itemdata = (File_ChatGroup_Message) data;
                // Group rows use the group name as title and pass the last message time straight
                // to getShowTime without conversion.
                title.setText(itemdata.getGroup().getName());
                content.setText(itemdata.getLastMsg().getMsg());
                ctime.setText(DateTime.getShowTime(context, itemdata.getLastMsg().getTime()));
                if (itemdata.isHasNew()) {
                    isdownloan.setVisibility(View.VISIBLE);
                } else {
                    isdownloan.setVisibility(View.INVISIBLE);
                }

                // Uses five group avatars: a remainder of 0 falls into the default group_user01,
                // and a length of 7 gives 2, which selects group_user03.
                int len = PinYin.getPinYin(itemdata.getGroup().getName()).length() % 5;

                switch (len) {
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
    }

}
