/*
 * Shows a list of IM_Message records through a RecycleAdapter, one row per message. Rows are
 * inflated from R.layout.item in onCreateContentView, wrapped by onCompatCreateViewHolder in a
 * ViewHolder that finds its views once, and filled in onBindViewHolder, which also passes on the
 * click and long-click listeners kept by RecycleAdapter. ViewHolder.setData chooses title and
 * avatar from the message type, sets the time, and tags the preview for image, file and forwarded
 * messages. setData swaps the list and triggers a full rebind.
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
import cn.belsavan.server_im.entity.IM_Message;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

public class IM_ChatRecordAdapter extends RecycleAdapter<IM_ChatRecordAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<IM_Message> mData;

    public IM_ChatRecordAdapter(Activity activity, List<IM_Message> datas) {
        super(activity);
        mActivity = activity;
        mData = datas;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * The adapter refreshes itself here, so swapping the list needs no further call.
     */
    public void setData(List<IM_Message> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the list itself, so changes made through it appear at the next bind.
     */
    public List<IM_Message> getData() {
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
        // Binding is skipped for a position beyond the list, so that row keeps its previous
        // content.
        if (mData.size() > position) {
            holder.setData(mData.get(position));
            // Reassigned on each bind so recycled holders carry the listeners the adapter holds
            // now.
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
            // Row ids are read from cn.belsavan.vpn.R except redPoint, which uses the app's R;
            // content is dereferenced straight away, so its id must exist in the layout.
            img = (ImageView) view.findViewById(cn.belsavan.vpn.R.id.image);
            title = (TextView) view.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) view.findViewById(cn.belsavan.vpn.R.id.content);
            // Limits the preview to three lines with a trailing ellipsis.
            content.setMaxLines(3);
            content.setEllipsize(TextUtils.TruncateAt.END);
            ctime = (TextView) view.findViewById(cn.belsavan.vpn.R.id.time);
            redPoint = (ImageView) view.findViewById(R.id.redPoint);
            // Applied once per holder, when its row view is first wrapped.
            PopWindowUtils.setTtemTouchListener(view);
        }

        void setData(IM_Message data) {
            // Matching an int against enum ordinals ties these checks to MessageType's declaration
            // order.
            if (IMessage.MessageType.EVENT.ordinal() == data.getType()) {
                title.setText("群通知");
                // For event messages the sender is not read; the avatar comes from a fixed text.
                img.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, "通知"));
            } else {
                title.setText(data.getFromUser().getDisplayName());
                // Other types take both title and avatar path from the sending user.
                img.setImageBitmap(IM_ChatGroupActivity.drawAva(mActivity, data.getFromUser().getAvatarFilePath()));
            }

            ctime.setText(data.getTimeString());
            String info;
            // Types 13/14 are file messages, 15/16 forwarded messages
            if (IMessage.MessageType.SEND_IMAGE.ordinal() == data.getType() ||
                    IMessage.MessageType.RECEIVE_IMAGE.ordinal() == data.getType()) {
                // Images are tested first; a type of 15 with text "x" reaches the next check but
                // one and shows "[转发]x".
                info = "[图片]" + data.getText();
            } else if ((13 == data.getType()) || (14 == data.getType())) {
                info = "[文件]" + data.getText();
            } else if ((15 == data.getType()) || (16 == data.getType())) {
                info = "[转发]" + data.getText();
            } else {
                // Every other type shows the bare text.
                info = data.getText();
            }
            content.setText(info);
            // Cleared on every bind; INVISIBLE rather than GONE keeps the row's layout unchanged.
            redPoint.setVisibility(View.INVISIBLE);
        }
    }
}
