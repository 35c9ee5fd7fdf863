/*
 * Binds a list of IM_FileManager records to swipe-list rows. The adapter inflates each row and
 * wraps it in a ViewHolder. On each bind it hands the record and the click and long-press
 * listeners held by RecycleAdapter to the holder, which then fills the icon, name, summary line
 * and send time. The list is shared by reference: setData swaps it and redraws every row, and
 * getData returns the same list the rows are drawn from.
 */
package cn.belsavan.server_im.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.entity.IM_FileManager;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.Date;
import java.util.List;

/**
 * Rows of the chat file manager: file icon, name, size with sender and chat, send time.
 */
public class IM_FileManagerAdapter extends RecycleAdapter<IM_FileManagerAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getItemCount treats a null list as zero rows.
     */
    private List<IM_FileManager> mData;

    public IM_FileManagerAdapter(Activity activity, List<IM_FileManager> datas) {
        super(activity);
        mData = datas;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the whole list and refreshes every row at once, so no per-item change animation
     * plays.
     */
    public void setData(List<IM_FileManager> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<IM_FileManager> getData() {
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
        // A position past the end of the list binds nothing, so the recycled row keeps its old
        // content.
        if (mData.size() > position) {
            holder.setData(mData.get(position));
            // Listeners are set again on every bind, so a listener changed on the adapter reaches
            // a row once that row is rebound.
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
            img = view.findViewById(cn.belsavan.vpn.R.id.image);
            title = view.findViewById(cn.belsavan.vpn.R.id.title);
            content = view.findViewById(cn.belsavan.vpn.R.id.content);
            ctime = view.findViewById(cn.belsavan.vpn.R.id.time);
            redPoint = view.findViewById(R.id.redPoint);
            PopWindowUtils.setTtemTouchListener(view);
        }

        void setData(IM_FileManager data) {
            img.setImageResource(FileUtil.getFileIcon(data.getFileName()));
            title.setText(data.getFileName());
            String size = "";
            try {
                // The size is parsed as a byte count; a null or non-numeric size throws
                // NumberFormatException, so the line starts with an empty size, e.g. "  <sender> →
                // <chat>".
                size = FileUtil.calcFileSize(Long.parseLong(data.getFileSize()));
            } catch (NumberFormatException ignored) {
            }
            // a private file someone sent the user went to the user, not to its chat partner (the sender)
            String to = "1".equals(data.getChatType()) && !"1".equals(data.getSelf()) ? OANetHelper.getUserName() : data.getChatUsername();
            // An empty recipient drops the arrow, leaving "<size>  <sender>".
            String chat = TextUtils.isEmpty(to) ? "" : " → " + to;
            content.setText(size + "  " + data.getSendUsername() + chat);
            String time = data.getSendTime();
            // Only a time that DateUtils.isNumericFormat accepts is read as epoch milliseconds and
            // reformatted; any other non-empty string is shown exactly as stored.
            if (!TextUtils.isEmpty(time) && DateUtils.isNumericFormat(time)) {
                time = DateUtils.data2String(new Date(Long.parseLong(time)), "yyyy-MM-dd HH:mm:ss");
            }
            ctime.setText(time);
            // The unread dot is hidden on every bind in this list.
            redPoint.setVisibility(View.INVISIBLE);
        }
    }
}
