/*
 * Shows schedule day groups as one flat list in which each group is a header row followed by its
 * item rows. Position maths walks the groups and counts one header plus the item count of each.
 * Ticking an item styles it at once and sends the new status with the item's version number on a
 * background thread. Success stores the returned version and notifies the DataStatusListener,
 * which reloads the list. A conflict (202) or error restores the rows from the item's unchanged
 * status and rebinds them.
 */
package cn.belsavan.schedule.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.schedule.entity.Schedule;
import cn.belsavan.schedule.entity.ScheduleList;
import cn.belsavan.schedule.entity.ScheduleListGroup;
import cn.belsavan.schedule.entity.result.ScheduleStatusResult;
import cn.belsavan.schedule.ui.ScheduleActivity;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class ScheduleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ScheduleListGroup> groups;
    private Activity mActivity;
    private DataStatusListener listener;
    public ScheduleListAdapter(Activity mActivity,List<ScheduleListGroup> g,DataStatusListener listener) {
        this.mActivity=mActivity;
        this.groups = g;
        this.listener=listener;
    }
    /**
     * Replaces the group reference and redraws every row. Callers may pass the same list they
     * mutated, since the full notify rebinds all rows.
     */
    public void setData(List<ScheduleListGroup> g) {
        this.groups = g;
        notifyDataSetChanged();
    }

    /**
     * Each group adds one header row plus its items. For example, groups holding 2 and 1 items
     * give 3 + 2 = 5 rows.
     */
    @Override
    public int getItemCount() {
        int totalItems = 0;
        for (ScheduleListGroup group : groups) {
            totalItems += group.getItems().size()+1;
        }
        return totalItems;
    }

    /**
     * Finds the group whose span covers position and returns type 0 for that group's header or 1
     * for its items. With groups of 2 and 1 items, positions 0 and 3 are headers, while 1, 2 and 4
     * are items.
     */
    @Override
    public int getItemViewType(int position) {
        int currentIndex = 0;

        for (ScheduleListGroup group : groups) {
            int groupSize = group.getItems().size()+1;

            if (position < currentIndex + groupSize) {
                return (position == currentIndex) ? 0 : 1;
            }

            currentIndex += groupSize;
        }

        // Only reached when position is past the total from getItemCount.
        throw new IllegalArgumentException("Invalid position");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sched_group, parent, false);
            return new GroupViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sched_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The same walk as getItemViewType, so the holder cast always matches the view type
        // created for this position.
        int currentIndex = 0;
        for (ScheduleListGroup group : groups) {
            int groupSize = group.getItems().size()+1;
            if (position < currentIndex + groupSize) {
                if (position == currentIndex) {
                    ((GroupViewHolder) holder).tv_time.setText(group.getName());
                } else {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // Subtracting the header gives the item index. For example, position 4 in the
                    // second group (start 3) gives index 0.
                    ScheduleList item =  group.getItems().get(position - currentIndex - 1);
                    // The old listener is cleared before setChecked, so binding a recycled holder
                    // does not fire the previous item's listener or send a status request.
                    itemViewHolder.ckb_enable.setOnCheckedChangeListener(null);
                    itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.black_text));
                    itemViewHolder.tv_title.setText(item.getTitle());
                    // Status 1 is shown as done: checked, struck through and dimmed. Otherwise the
                    // title turns red when nextTime is in the past, and stays black when nextTime
                    // is empty or still ahead.
                    itemViewHolder.ckb_enable.setChecked(item.getStatus() == 1);
                    if(itemViewHolder.ckb_enable.isChecked()){
                        SpannableString spannableString= new SpannableString(item.getTitle());
                        spannableString.setSpan(new StrikethroughSpan(), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        itemViewHolder.tv_title.setText(spannableString);
                        itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.dark_text));
                    }else{
                        itemViewHolder.tv_title.setText(item.getTitle());
                        if(TextUtils.isEmpty(item.getNextTime())||DateUtils.string2Date(item.getNextTime(),"yyyy-MM-dd HH:mm:ss").getTime()>=new Date().getTime()){
                            itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.black_text));
                        }else{
                            itemViewHolder.tv_title.setTextColor(mActivity.getColor(cn.belsavan.locktable.R.color.deep_red));
                        }
                    }
                    // User ticks restyle the row at once from the new state, then send 1 for
                    // checked or 0 for unchecked to the server. The item's own status is not
                    // changed here.
                    itemViewHolder.ckb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                SpannableString spannableString= new SpannableString(item.getTitle());
                                spannableString.setSpan(new StrikethroughSpan(), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemViewHolder.tv_title.setText(spannableString);
                                itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.dark_text));
                            }else{
                                itemViewHolder.tv_title.setText(item.getTitle());
                                if(TextUtils.isEmpty(item.getNextTime())||DateUtils.string2Date(item.getNextTime(),"yyyy-MM-dd HH:mm:ss").getTime()>=new Date().getTime()){
                                    itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.black_text));
                                }else{
                                    itemViewHolder.tv_title.setTextColor(mActivity.getColor(cn.belsavan.locktable.R.color.deep_red));
                                }
                            }
                            doChangeStatus(itemViewHolder,item,isChecked?1:0);
                        }
                    });
                    // Opens the detail page in mode 1 with only the item's bill id filled in.
                    itemViewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Schedule sched=new Schedule();
                            sched.setId(item.getBillId());
                            ScheduleActivity.gotoThisPage(mActivity,1,sched);
                        }
                    });
                }
                return;
            }

            currentIndex += groupSize;
        }
        throw new IllegalArgumentException("Invalid position");
    }

    /**
     * Sends the new status for one item on a background thread and reacts to the reply code on the
     * UI thread.
     */
    private void doChangeStatus(ItemViewHolder itemViewHolder,ScheduleList scheduleList,int status) {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thisThread, OkHttpUtils mOkHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> uParamMap = new HashMap<>();
                uParamMap.put("id", scheduleList.getBillId());
                uParamMap.put("status", String.valueOf(status));
                // ver carries the item's current version, and a successful reply returns the next
                // version, which is stored back on the item.
                uParamMap.put("ver", String.valueOf(scheduleList.getVer()));
                Response response = mOkHttpUtils.postAESRequest(UrlAddress.SCHED_CHANGE_STATUS, uParamMap);
                if (thisThread.dealResponse(response)) return;
                String reStr = Objects.requireNonNull(response.body()).string();
                ScheduleStatusResult upData = new Gson().fromJson(thisThread.dealAESResult(reStr), ScheduleStatusResult.class);
                Message msg = Message.obtain();
                if ("200".equals(upData.getCode())) {
                    msg.what = 253;
                    // The new version is written from the background thread before the message is
                    // sent.
                    scheduleList.setVer(upData.getData());
                } else {
                    // Code 202 is handled apart from other failures and carries no message text.
                    if("202".equals(upData.getCode())){
                        msg.what = 202;
                    }else{
                        msg.what = 252;
                        msg.obj = upData.getMsg();

                    }

                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // A full notify rebinds every row from each item's stored status, which undoes
                    // the optimistic tick.
                    case 252:
                        if (msg.obj != null) {
                            Log.e("ScheduleListActivity", "ChangeStatusDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        ScheduleListAdapter.this.notifyDataSetChanged();
                        return true;
                    case 202:
                        // 状态冲突：恢复勾选与标题样式
                        itemViewHolder.ckb_enable.setOnCheckedChangeListener(null);
                        // The item's status was never changed locally, so it still holds the value
                        // from before the tick.
                        itemViewHolder.ckb_enable.setChecked(scheduleList.getStatus()==1);
                        if(itemViewHolder.ckb_enable.isChecked()){
                            SpannableString spannableString= new SpannableString(scheduleList.getTitle());
                            spannableString.setSpan(new StrikethroughSpan(), 0, scheduleList.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            itemViewHolder.tv_title.setText(spannableString);
                            itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.dark_text));
                        }else{
                            itemViewHolder.tv_title.setText(scheduleList.getTitle());
                            if(TextUtils.isEmpty(scheduleList.getNextTime())||DateUtils.string2Date(scheduleList.getNextTime(),"yyyy-MM-dd HH:mm:ss").getTime()>=new Date().getTime()){
                                itemViewHolder.tv_title.setTextColor(mActivity.getColor(R.color.black_text));
                            }else{
                                itemViewHolder.tv_title.setTextColor(mActivity.getColor(cn.belsavan.locktable.R.color.deep_red));
                            }
                        }
                        ScheduleListAdapter.this.notifyDataSetChanged();
                        Toast.makeText(mActivity,R.string.sched_conflict_list_hint,Toast.LENGTH_SHORT).show();
                        return true;
                    case 253:
                        // The activity's listener reloads the whole list. That reload brings in
                        // the server's new status for this item.
                        listener.onStatusChange(status);
                        return true;
                }

                return false;
            }
        });
        thread.start();
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_time;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_time=itemView.findViewById(R.id.tv_time);
        }
    }
    private static class ItemViewHolder extends RecyclerView.ViewHolder{
        private CheckBox ckb_enable;
        private TextView tv_title;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ckb_enable=itemView.findViewById(R.id.ckb_enable);
            tv_title=itemView.findViewById(R.id.tv_title);
        }
    }
    /**
     * Called with the status (1 or 0) after the server accepts a change.
     */
    public interface DataStatusListener{
        void onStatusChange(int mark);
    }
}
