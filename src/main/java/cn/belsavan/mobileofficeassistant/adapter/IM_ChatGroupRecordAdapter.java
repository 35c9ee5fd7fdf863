/*
 * Lists chat message records in a RecyclerView, one row per record with an avatar, a title, a time
 * and a message preview. onBindViewHolder fills each holder and re-applies the click and
 * long-click listeners, which are not declared here and so come from RecycleAdapter. setData swaps
 * the list and redraws all rows, and getData returns the list in use.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageRecord;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.List;

/**
 * 聊天收件箱
 */

public class IM_ChatGroupRecordAdapter extends RecycleAdapter<IM_ChatGroupRecordAdapter.ViewHolder>{

    private List<File_ChatGroup_MessageRecord> mData;
    private LayoutInflater mInflater;

    public IM_ChatGroupRecordAdapter(Context mContext, List<File_ChatGroup_MessageRecord> mData) {
        super(mContext);
        // mContext is not declared in this class, so this sets the inherited field.
        this.mContext=mContext;
        this.mData = mData;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<File_ChatGroup_MessageRecord> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public List<File_ChatGroup_MessageRecord> getData(){
        return mData;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item, parent, false);
        return itemView;
    }


    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A row whose position is past the current list size is left unbound and keeps its
        // previous content.
        if (mData.size() > position) {
            holder.setData(mData.get(position));
            holder.setOnItemClickListener(mOnItemClickListener);
            holder.setmOnLongClickListener(mOnLongClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mData==null?0:mData.size();
    }

    class ViewHolder extends RecycleViewHolder{

        ImageView img, redPoint;
        TextView title, content, ctime;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(cn.belsavan.vpn.R.id.image);
            title = (TextView) view.findViewById(cn.belsavan.vpn.R.id.title);
            content = (TextView) view.findViewById(cn.belsavan.vpn.R.id.content);
            // Previews are capped at three lines and end in an ellipsis when cut.
            content.setMaxLines(3);
            content.setEllipsize(TextUtils.TruncateAt.END);
            ctime = (TextView) view.findViewById(cn.belsavan.vpn.R.id.time);
            redPoint = (ImageView) view.findViewById(R.id.redPoint);
            PopWindowUtils.setTtemTouchListener(view);// 设置点击波纹效果
        }


        void setData(File_ChatGroup_MessageRecord file){

            // The avatar follows the same pinyin-length-modulo-5 mapping as chat rows. A length of
            // 7 gives 2 and user03, and a multiple of 5 gives user01.
            int json = PinYin.getPinYin(file.getUser_name()).length()%5;
            switch (json) {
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
                default:
                    img.setImageResource(R.mipmap.user01);
                    break;
            }

            // Group notices replace both the title, which becomes "群通知" (group notice), and the
            // avatar chosen above, which becomes user06.
            if (file.getFlag()== File_ChatGroup_MessageLine.MessageState.GROUP){
                title.setText("群通知");
                img.setImageResource(R.mipmap.user06);
            } else {
                title.setText(file.getUser_name());
            }
            // The time is shown in full, with seconds, in the pattern yyyy-MM-dd HH:mm:ss.
            ctime.setText(DateTime.fmtDateTime(file.getTime(),"yyyy-MM-dd HH:mm:ss"));
            content.setText(file.getMsg());
            // The unread marker is hidden on every bind; INVISIBLE keeps its space in the row.
            redPoint.setVisibility(View.INVISIBLE);
        }

    }
}
