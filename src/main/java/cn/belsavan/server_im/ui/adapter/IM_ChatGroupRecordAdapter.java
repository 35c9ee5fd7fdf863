/*
 * Feeds a RecycleAdapter list with group messages, one row per IM_GroupMessage.
 * onCreateContentView inflates R.layout.item, onCompatCreateViewHolder wraps it in a ViewHolder
 * that looks up its views once, and onBindViewHolder hands the message plus the click and
 * long-click listeners held by RecycleAdapter to that holder. ViewHolder.setData picks the title
 * and avatar by message type, shows the time, and prefixes the preview text with a bracketed tag
 * for image, file and forwarded types. setData replaces the list and notifies the adapter so all
 * rows rebind.
 */
package cn.belsavan.server_im.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.im.ui.IM_ChatGroupActivity;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.server_im.entity.IM_GroupMessage;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

public class IM_ChatGroupRecordAdapter extends RecycleAdapter<IM_ChatGroupRecordAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<IM_GroupMessage> mData;

    public IM_ChatGroupRecordAdapter(Activity activity, List<IM_GroupMessage> datas) {
        super(activity);
        mActivity = activity;
        mData = datas;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Calling notifyDataSetChanged here means callers need no extra refresh step after swapping
     * the list.
     */
    public void setData(List<IM_GroupMessage> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Hands out the live list the adapter reads, so edits to it show up on the next bind.
     */
    public List<IM_GroupMessage> getData() {
        return mData;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end skips binding, leaving the holder with whatever it showed last.
        if (mData.size() > position) {
            holder.setData(mData.get(position));
            // Listeners are set on every bind so a recycled holder always carries the adapter's
            // current ones.
            holder.setOnItemClickListener(mOnItemClickListener);
            holder.setmOnLongClickListener(mOnLongClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return null == mData ? 0 : mData.size();
    }

    class ViewHolder extends RecycleViewHolder {
        ImageView img, redPoint;
        TextView title, content, ctime;

        public ViewHolder(View view) {
            super(view);
            // These ids come from cn.belsavan.vpn.R while redPoint uses the app's R; content is
            // used at once, so its id must be in the layout.
            img = (ImageView) view.findViewById(cn.belsavan.vpn.R.id.image);
            title = (TextView) view.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) view.findViewById(cn.belsavan.vpn.R.id.content);
            // Caps the preview at three lines, cutting the end with an ellipsis.
            content.setMaxLines(3);
            content.setEllipsize(TextUtils.TruncateAt.END);
            ctime = (TextView) view.findViewById(cn.belsavan.vpn.R.id.time);
            redPoint = (ImageView) view.findViewById(R.id.redPoint);
            // Runs for each holder as it is created, so every row view gets this listener once.
            PopWindowUtils.setTtemTouchListener(view);
        }

        void setData(IM_GroupMessage data) {
            // The stored int type is compared with enum ordinals, so matching depends on the order
            // in which MessageType declares its values.
            if (IMessage.MessageType.EVENT.ordinal() == data.getType()) {
                title.setText("群通知");
                // Event messages have no sender here, so the avatar is drawn from a fixed text
                // instead of a file path.
                img.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, "通知"));
            } else {
                title.setText(data.getFromUser().getDisplayName());
                img.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, data.getFromUser().getAvatarFilePath()));
            }

            ctime.setText(data.getTimeString());
            String info;
            // Types 13/14 are file messages, 15/16 forwarded messages
            if (IMessage.MessageType.SEND_IMAGE.ordinal() == data.getType() ||
                    IMessage.MessageType.RECEIVE_IMAGE.ordinal() == data.getType()) {
                // The image check runs first; a type of 14 with text "a.pdf" falls through to the
                // next branch and shows "[文件]a.pdf".
                info = "[图片]" + data.getText();
            } else if ((13 == data.getType()) || (14 == data.getType())) {
                info = "[文件]" + data.getText();
            } else if ((15 == data.getType()) || (16 == data.getType())) {
                info = "[转发]" + data.getText();
            } else {
                // Any other type shows the text with no prefix.
                info = data.getText();
            }
            content.setText(info);
            // Hidden on every bind; INVISIBLE keeps the dot's space so row layout does not shift.
            redPoint.setVisibility(View.INVISIBLE);
        }
    }
}
