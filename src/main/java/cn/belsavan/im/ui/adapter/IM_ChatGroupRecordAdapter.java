/*
 * Binds IM_Message items to rows of R.layout.item in a RecycleAdapter, showing sender or
 * group-notice title, avatar, time and a text preview. onCreateContentView inflates the row, and
 * onCompatCreateViewHolder wraps it in a ViewHolder. onBindViewHolder fills the row and attaches
 * the click listeners held by the base class. setData replaces the list and refreshes, and getData
 * returns the list currently bound.
 */
package cn.belsavan.im.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.im.entity.IM_Message;
import cn.belsavan.im.ui.IM_ChatGroupActivity;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

public class IM_ChatGroupRecordAdapter extends RecycleAdapter<IM_ChatGroupRecordAdapter.ViewHolder> {

    private List<IM_Message> mData;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public IM_ChatGroupRecordAdapter(Activity activity, List<IM_Message> data) {
        super(activity);
        mActivity = activity;
        this.mData = data;
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Unlike the read adapter's setData, this one notifies right away.
     */
    public void setData(List<IM_Message> data) {
        this.mData = data;
        notifyDataSetChanged();
    }
    /**
     * Returns the held list itself, so callers' edits change what is bound.
     */
    public List<IM_Message> getData(){
        return mData;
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
        // A position past the end leaves the holder unbound and without listeners.
        if (mData.size() > position) {
            holder.setData(mData.get(position));
            holder.setOnItemClickListener(mOnItemClickListener);
            holder.setmOnLongClickListener(mOnLongClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecycleViewHolder {
        ImageView img;
        ImageView redPoint;
        TextView title;
        TextView content;
        TextView ctime;

        public ViewHolder(View itemView) {
            super(itemView);
            // The image, title, content and time ids come from cn.belsavan.vpn.R, while redPoint
            // comes from the app's R, so item must define all five.
            img = itemView.findViewById(cn.belsavan.vpn.R.id.image);
            title = itemView.findViewById(cn.belsavan.vpn.R.id.title);
            content = itemView.findViewById(cn.belsavan.vpn.R.id.content);
            // The preview is cut to three lines and ends with an ellipsis.
            content.setMaxLines(3);
            content.setEllipsize(TextUtils.TruncateAt.END);
            ctime = itemView.findViewById(cn.belsavan.vpn.R.id.time);

            redPoint = itemView.findViewById(R.id.redPoint);
            PopWindowUtils.setTtemTouchListener(itemView);
        }

        void setData(IM_Message msgData) {
            // getType is compared with enum ordinals, so its int values must follow
            // IMessage.MessageType's order. Event rows use a fixed title and a fixed text for
            // drawAva and never read getFromUser.
            if (IMessage.MessageType.EVENT.ordinal() == msgData.getType()) {
                title.setText("群通知");
                img.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, "通知"));
            } else {
                title.setText(msgData.getFromUser().getDisplayName());
                img.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, msgData.getFromUser().getAvatarFilePath()));
            }
            ctime.setText(msgData.getTimeString());

            String text;
            // For example, a SEND_IMAGE message with text "abc" shows "[图片]abc".
            if (IMessage.MessageType.SEND_IMAGE.ordinal() == msgData.getType() || IMessage.MessageType.RECEIVE_IMAGE.ordinal() == msgData.getType()) {
                text = "[图片]" + msgData.getText();
            } else if (13 == msgData.getType() || 14 == msgData.getType()) {
                text = "[文件]" + msgData.getText();
            } else {
                text = msgData.getText();
            }
            content.setText(text);
            // Every bind hides the red point; no branch makes it visible.
            redPoint.setVisibility(View.INVISIBLE);
        }
    }
}
