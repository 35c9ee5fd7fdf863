/*
 * Binds a list of inbox or outbox file entries to swipe-menu rows in a RecyclerView. The adapter
 * keeps the click and long-press listeners and copies them into each row holder on every bind, so
 * a listener set after binding reaches a row only when that row is bound again. A tap on the whole
 * row reports the current adapter position to the item listener. A tap on the detail area starts
 * InOutBoxDetailActivity for a result, passing the bound file in a "params" bundle under "data".
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.InOutBoxDetailActivity;
import cn.belsavan.mobileofficeassistant.entity.InOutFile;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class InOutBoxAdapter extends SwipeMenuAdapter<InOutBoxAdapter.DefaultViewHolder>{

    private LayoutInflater imInflater;
    private Context mContext;
    private List<InOutFile> mList;
    private OnItemClickListener mOnItemClickListener;
    private OnLongClickListener mOnLongClickListener;
    /**
     * Request code that the hosting Activity receives in onActivityResult when the detail screen
     * returns.
     */
    private static final int DETAIL_REQUSECODE = 10002;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    public void setmOnLongClickListener(OnLongClickListener mOnLongClickListener) {
        this.mOnLongClickListener = mOnLongClickListener;
    }

    /**
     * The list is kept as given, not copied; binding and the item count read it directly, so later
     * changes to it show up once the adapter is notified.
     */
    public InOutBoxAdapter(Context context, List<InOutFile> dataList) {
        mContext = context;
        mList = dataList;
        imInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return imInflater.inflate(R.layout.item_inoutbox, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return new DefaultViewHolder(view);
    }

    /**
     * The listeners are pushed into the holder on every bind, so a recycled holder always carries
     * the adapter's current listeners.
     */
    @Override public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(mList.get(position),mContext);
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setmOnLongClickListener(mOnLongClickListener);
    }

    @Override public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mList == null ? 0 : mList.size();
    }
    /**
     * Each holder keeps its own copies of the two listeners and reads the position with
     * getAdapterPosition at event time, so a row that has moved since binding still reports its
     * current index.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        View item;
        ImageView img;
        TextView title;
        TextView content;
        TextView ctime;
        ImageView isdownloan;
        LinearLayout mlay_detail;
        OnItemClickListener mOnItemClickListener;
        OnLongClickListener mOnLongClickListener;

        /**
         * Sets the selected state of the whole row view; a long-press on the detail area sets the
         * same state to true.
         */
        public void setSelector(boolean isSeleted){
            this.item.setSelected(isSeleted);
        }

        DefaultViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
            // Some views are looked up by ids from cn.belsavan.vpn.R and the others from the app's
            // own R; both sets must exist in item_inoutbox.
            this.img = (ImageView) itemView.findViewById(cn.belsavan.vpn.R.id.image);
            this.title = (TextView) item.findViewById(cn.belsavan.vpn.R.id.title);
            this.content = (TextView) item.findViewById(cn.belsavan.vpn.R.id.content);
            this.ctime = (TextView) item.findViewById(cn.belsavan.vpn.R.id.time);
            this.isdownloan = (ImageView) item.findViewById(R.id.redPoint02);
            this.mlay_detail = (LinearLayout) item.findViewById(R.id.lay_detail);
            this.item.setOnClickListener(this);
            this.item.setOnLongClickListener(this);
            PopWindowUtils.setTtemTouchListener(itemView);
            // mlay_detail gets its own click listener in setData, so touches on it are taken by
            // that child and do not reach the row's handlers. The long-press is therefore handled
            // here too: it marks the row selected, passes mlay_detail as the view, and returns
            // true so no click follows.
            mlay_detail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mOnLongClickListener!=null){
                        itemView.setSelected(true);
                        mOnLongClickListener.OnLongClick(mlay_detail, getAdapterPosition());
                        return true;
                    }
                    else return false;
                }
            });
            PopWindowUtils.setTtemTouchListener(mlay_detail);
        }

        /**
         * A null entry returns early and leaves the views showing whatever was last bound to them.
         */
        void setData(InOutFile file, final Context context) {
            if(file==null){
                return;
            }
            // file_type 1 gets the folder icon; any other type gets an icon chosen from the file
            // name.
            if(file.getFile_type()==1) this.img.setImageResource(R.mipmap.file_folders_ico);
            else this.img.setImageResource(UiUtil.getFileBigIcon(file.getFile_name()));
            this.title.setText(file.getFile_name());
            this.content.setText(FileUtil.calcFileSize(file.getFile_size()));
            // The stored time string is parsed into a date and then formatted for display using
            // the context.
            this.ctime.setText(DateTime.getShowTime(context, DateTime.parseDate(file.getTime())));
            // The red dot starts hidden. For an INBOX entry with state code "0" or "1", the dot is
            // shown and the title, time and size are drawn in fake bold; any other inbox state
            // hides the dot and clears the bold.
            this.isdownloan.setVisibility(View.INVISIBLE);
            // Final copy of the entry for the click listener below to capture.
            final InOutFile inOutFile = file;
            if(file.getType().equals(InOutFile.BoxType.INBOX)){
                TextPaint paint = this.title.getPaint();
                TextPaint paint2 = this.ctime.getPaint();
                TextPaint paint3 = this.content.getPaint();
                if(file.getState_code().equals("0") || file.getState_code().equals("1")){
                    this.isdownloan.setVisibility(View.VISIBLE);
                    paint.setFakeBoldText(true);
                    paint2.setFakeBoldText(true);
                    paint3.setFakeBoldText(true);
                }else{
                    this.isdownloan.setVisibility(View.INVISIBLE);
                    paint.setFakeBoldText(false);
                    paint2.setFakeBoldText(false);
                    paint3.setFakeBoldText(false);
                }
            }

            // The listener is replaced on each bind, so it always opens the file currently bound
            // to this row. The cast requires the adapter's context to be an Activity.
            this.mlay_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, InOutBoxDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", inOutFile);
                    intent.putExtra("params", bundle);
                    ((Activity)context).startActivityForResult(intent, DETAIL_REQUSECODE);
                }
            });

        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
        void setmOnLongClickListener(OnLongClickListener listener){
            this.mOnLongClickListener = listener;
        }


        @Override
        public void onClick(View v) {
            if(mOnItemClickListener!=null) {
                mOnItemClickListener.onItemClick(v, this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(mOnLongClickListener!=null){
                mOnLongClickListener.OnLongClick(v, this.getAdapterPosition());
                return true;
            }else return false;
        }
    }



}
