/*
 * Shows the files of a chat group in a swipe-menu RecyclerView, one item_inoutbox row per file.
 * The adapter stores the click and long-click listeners set on it and passes them to each holder
 * on every bind. Each holder registers itself on its row view and forwards taps and long presses
 * with the row's adapter position. Each bind fills an icon, a name, a readable size and a creation
 * time from one file entry.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroupFile;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class IM_ChatGroupFileAdapter extends SwipeMenuAdapter<IM_ChatGroupFileAdapter.DefaultViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private OnLongClickListener mOnLongClickListener;
    private List<File_ChatGroupFile> mList;
    private LayoutInflater imInflater;
    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener mOnLongClickListener) {
        this.mOnLongClickListener = mOnLongClickListener;
    }

    public IM_ChatGroupFileAdapter(Context mContext, List<File_ChatGroupFile> mList) {
        this.mContext = mContext;
        this.mList = mList;
        imInflater = LayoutInflater.from(mContext);
    }


    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 这里返回的View就是决定你的内容布局，现在同RecyclerView写法。
        View itemView = imInflater.inflate(R.layout.item_inoutbox, parent, false);
        return itemView;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // mList.get expects a position below the list size, which getItemCount reports from the
        // same list.
        holder.setData(mList.get(position),mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setOnLongClickListener(mOnLongClickListener);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        OnItemClickListener mOnItemClickListener;
        OnLongClickListener mOnLongClickListener;
        ImageView  img,isdownloan;
        TextView title, content, ctime,detail;

        DefaultViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(cn.belsavan.vpn.R.id.image);
            title = (TextView) view.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) view.findViewById(cn.belsavan.vpn.R.id.content);
            ctime = (TextView) view.findViewById(cn.belsavan.vpn.R.id.time);
            isdownloan =  (ImageView) view.findViewById(R.id.redPoint02);
            detail = (TextView) view.findViewById(R.id.detail);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            PopWindowUtils.setTtemTouchListener(view);// 设置点击波纹效果
        }


        void setData(File_ChatGroupFile file,Context mContext){
            if (file==null){
                return;
            }
            // A file_type of "1" marks a folder and gets a fixed icon; any other type gets an icon
            // chosen from the file name.
            if (file.getFile_type().equals("1")){
                img.setImageResource(R.mipmap.file_folders_ico);
            } else {
                img.setImageResource(UiUtil.getFileBigIcon(file.getFile_name()));
            }
            title.setText(file.getFile_name());
            // file_size must hold a decimal integer, or Long.parseLong throws
            // NumberFormatException and the bind fails.
            content.setText(FileUtil.calcFileSize(Long.parseLong(file.getFile_size())));
            ctime.setText(DateTime.getShowTime( mContext, file.getCtime()));
            // INVISIBLE rather than GONE hides the download marker and the detail text while
            // keeping their space in the layout.
            isdownloan.setVisibility(View.INVISIBLE);
            detail.setVisibility(View.INVISIBLE);
        }

        void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        void setOnLongClickListener(OnLongClickListener mOnLongClickListener) {
            this.mOnLongClickListener = mOnLongClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out again, so a listener may receive -1.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed only when a listener is set; otherwise returning false
            // reports it as unhandled.
            if (mOnLongClickListener != null) {
                mOnLongClickListener.OnLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
