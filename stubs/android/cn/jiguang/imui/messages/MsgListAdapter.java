// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the adapter of MessageList. Index 0 is the
// newest message; text, picture and event rows have built-in holders, other view types are added
// with addCustomMsgType.
package cn.jiguang.imui.messages;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final HoldersConfig mHolders;
    private final ImageLoader mImageLoader;
    private final List<MESSAGE> mItems = new ArrayList<>();
    private final List<CustomMsgConfig> mCustomTypes = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private MessageListStyle mStyle;
    private boolean mSelectedMode;
    /**
     * This stub has no setters for the avatar and status-view listeners, so holders'
     * mAvatarClickListener and mMsgStatusViewClickListener stay null; the library lets the app set
     * both on the adapter.
     */
    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;

    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        mHolders = holders;
        mImageLoader = imageLoader;
    }

    void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    void setStyle(MessageListStyle style) {
        mStyle = style;
    }

    /**
     * This stub ignores the viewType argument and matches on config.viewType, unlike the library,
     * which registers the config under the viewType argument.
     */
    public void addCustomMsgType(int viewType, CustomMsgConfig config) {
        mCustomTypes.add(config);
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        mMsgLongClickListener = listener;
    }

    private CustomMsgConfig findCustom(int viewType) {
        for (CustomMsgConfig c : mCustomTypes) {
            if (c.viewType == viewType) return c;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = mItems.get(position).getType();
        // Voice, video, location and file types that are not registered as custom types fall back
        // to event rows in this stub; the library has built-in holders for those message types.
        if (findCustom(type) != null || type <= IMessage.MessageType.RECEIVE_IMAGE.ordinal() && type >= 0) {
            return type;
        }
        return IMessage.MessageType.EVENT.ordinal();
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseMessageViewHolder<MESSAGE> holder;
        CustomMsgConfig custom = findCustom(viewType);
        if (custom != null) {
            View v = inflater.inflate(custom.resourceId, parent, false);
            try {
                holder = (BaseMessageViewHolder<MESSAGE>) custom.clazz
                        .getConstructor(View.class, boolean.class).newInstance(v, custom.isSender);
            } catch (Exception e) {
                throw new IllegalStateException("holder " + custom.clazz + " needs a (View, boolean) constructor", e);
            }
        } else if (viewType == IMessage.MessageType.EVENT.ordinal()) {
            holder = new DefaultMsgViewHolder<>(inflater.inflate(mHolders.eventLayout, parent, false), false, true);
        } else {
            boolean sender = viewType == IMessage.MessageType.SEND_TEXT.ordinal() || viewType == IMessage.MessageType.SEND_IMAGE.ordinal();
            holder = new DefaultMsgViewHolder<>(inflater.inflate(sender ? mHolders.sendLayout : mHolders.receiveLayout, parent, false), sender, false);
        }
        holder.mImageLoader = mImageLoader;
        holder.mMsgClickListener = mMsgClickListener;
        holder.mMsgLongClickListener = mMsgLongClickListener;
        if (holder instanceof DefaultMessageViewHolder) {
            ((DefaultMessageViewHolder) holder).applyStyle(mStyle != null ? mStyle : new MessageListStyle(parent.getContext()));
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MESSAGE message = mItems.get(position);
        BaseMessageViewHolder<MESSAGE> h = (BaseMessageViewHolder<MESSAGE>) holder;
        h.mMsgClickListener = mMsgClickListener;
        h.mMsgLongClickListener = mMsgLongClickListener;
        h.onBind(message);
        holder.itemView.setBackgroundColor(mSelectedMode && message.isSelected() ? 0x3340A0FF : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private int indexOf(MESSAGE message) {
        for (int i = 0; i < mItems.size(); i++) {
            MESSAGE m = mItems.get(i);
            if (m == message || m.getMsgId() != null && m.getMsgId().equals(message.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts a new message at index 0, the bottom of the list.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        mItems.add(0, message);
        notifyItemInserted(0);
        if (scroll && mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * Appends older messages (given newest first) above the loaded ones.
     */
    public void addToEnd(List<MESSAGE> messages) {
        if (messages == null || messages.isEmpty()) return;
        int start = mItems.size();
        mItems.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    public void updateMessage(MESSAGE message) {
        int i = indexOf(message);
        if (i >= 0) {
            mItems.set(i, message);
            notifyItemChanged(i);
        }
    }

    public void delete(MESSAGE message) {
        int i = indexOf(message);
        if (i >= 0) {
            mItems.remove(i);
            notifyItemRemoved(i);
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectedMode() {
        return mSelectedMode;
    }

    public void enableSelectionMode() {
        mSelectedMode = true;
    }

    public void disableSelectionMode() {
        mSelectedMode = false;
        for (MESSAGE m : mItems) {
            m.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the selection of a message (selection mode only).
     */
    public void selectItem(View view, MESSAGE message) {
        if (!mSelectedMode) return;
        message.setSelected(!message.isSelected());
        int i = indexOf(message);
        if (i >= 0) notifyItemChanged(i);
    }

    /**
     * The selected messages, oldest first.
     */
    public List<MESSAGE> getSelectedMessages() {
        List<MESSAGE> list = new ArrayList<>();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).isSelected()) list.add(mItems.get(i));
        }
        return list;
    }

    /**
     * Layouts of the built-in text/picture and event rows.
     */
    public static class HoldersConfig {
        int sendLayout = R.layout.imui_item_send;
        int receiveLayout = R.layout.imui_item_receive;
        int eventLayout = R.layout.imui_item_event;

        public HoldersConfig() {
        }
    }

    public interface DefaultMessageViewHolder {
        void applyStyle(MessageListStyle style);
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(View view, MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }
}
