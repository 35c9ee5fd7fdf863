/*
 * Shows the user's schedule entries from a chosen start date, grouped by day, with a filter for
 * undone entries and a date picker. initData fixes the default start at midnight one month back.
 * Every reload goes through getData, which posts the start date and optional status filter on a
 * background thread. The reply comes back to handleMessage on the UI thread, and dealGroup
 * rebuilds the day groups there. The adapter holds the same mGroup list, so dealGroup's in-place
 * rebuild followed by setData refreshes the view. Ticking an entry in the adapter calls back into
 * getData(false), so the list reloads after each confirmed change.
 */
package cn.belsavan.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.TimePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.schedule.entity.ScheduleList;
import cn.belsavan.schedule.entity.ScheduleListGroup;
import cn.belsavan.schedule.entity.result.ScheduleListResult;
import cn.belsavan.schedule.ui.adapter.ScheduleListAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class ScheduleListActivity extends BaseActivity {
    public static final String TAG = "ScheduleListActivity";
    private List<ScheduleList> mData;
    private List<ScheduleListGroup> mGroup;
    private LinearLayout mLay_date;
    private TextView mTv_getdate;
    private String mChoseDate;
    private ImageView mImg_set;
    private RadioButton mRb_all;
    private RadioButton mRb_undo;
    /**
     * Request code for opening ScheduleActivity from the add icon; onActivityResult reloads the
     * list only for this code with RESULT_OK.
     */
    public static final int REQ_DETAIL=1;
    /**
     * 0 sends status=0 with the query; -1 means no status parameter is sent, so the server applies
     * no status filter.
     */
    private int mFilterStatus=0;
    private ImageView mImg_refresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_list;
    }


    @Override
    protected boolean initData() {
        mData = new ArrayList<>();
        mGroup = new ArrayList<>();
        // Default start is today's date one month back, with hour, minute and second set to zero.
        // The formatted string drops milliseconds, so the result is always midnight in "yyyy-MM-dd
        // HH:mm:ss" form.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mChoseDate = DateUtils.data2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
        return true;
    }

    private ScheduleListAdapter mAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.schedule_list));

        RecyclerView mRv = findViewById(R.id.recyclerView);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter starts out with the same mGroup instance that dealGroup later clears and
        // refills.
        mAdapter = new ScheduleListAdapter(mActivity, mGroup, new ScheduleListAdapter.DataStatusListener() {
            @Override
            public void onStatusChange(int status) {
                // A status change confirmed by the server triggers a silent reload: false skips
                // the loading hint.
                ScheduleListActivity.this.getData(false);
            }
        });
        mRv.setAdapter(mAdapter);
        mImg_set = findViewById(R.id.set);
        mImg_set.setVisibility(View.VISIBLE);
        mImg_set.setImageResource(R.mipmap.tit_add);
        LinearLayout linearLayout=findViewById(R.id.lay_title);
        // The refresh icon is built in code as a 40dp square with 8dp padding and inserted at
        // child index 2 of the title bar, so the title layout must already hold at least two
        // children.
        mImg_refresh = new ImageView(this);
        mImg_refresh.setImageResource(R.mipmap.tit_refresh);
        mImg_refresh.setPadding(ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewCalc.dip2px(this,40),ViewCalc.dip2px(this,40));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin=0;
        params.setMarginEnd(0);
        mImg_refresh.setLayoutParams(params);
        linearLayout.addView(mImg_refresh,2);

        mLay_date = findViewById(R.id.lay_date);
        mTv_getdate = findViewById(R.id.tv_getdate);
        // The label shows only the date part of mChoseDate, parsed back from its full timestamp
        // form.
        mTv_getdate.setText("自" + DateUtils.data2String(DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd") + "开始");
        mRb_undo=findViewById(R.id.rb_undo);
        mRb_all=findViewById(R.id.rb_all);
        // The undo filter is the default, which matches mFilterStatus starting at 0.
        mRb_undo.setChecked(true);

    }

    @Override
    public void initListener() {
        super.initListener();
        mImg_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ScheduleActivity.class);
                startActivityForResult(intent,REQ_DETAIL);
            }
        });
        mImg_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        mRb_undo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This fires both when the undo button becomes checked and when it is unchecked,
                // so each change reloads once with the new filter.
                if(isChecked){
                    mFilterStatus=0;
                }else{
                    mFilterStatus=-1;
                }
                getData();
            }
        });
        mLay_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQ_DETAIL&&resultCode==RESULT_OK){
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void getData() {
        getData(true);
    }
    /**
     * sound chooses whether a loading hint is shown while the request runs. The request is sent
     * with the current mChoseDate and mFilterStatus values.
     */
    public void getData(boolean sound) {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thisThread, OkHttpUtils mOkHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> uParamMap = new HashMap<>();
                uParamMap.put("sdate", mChoseDate);
                if(mFilterStatus!=-1){
                    uParamMap.put("status",String.valueOf(mFilterStatus));
                }
                Response response = mOkHttpUtils.postAESRequest(UrlAddress.SCHED_GET, uParamMap);
                // When dealResponse returns true, no message is sent, so handleMessage never runs
                // for this request.
                if (thisThread.dealResponse(response)) return;
                String reStr = Objects.requireNonNull(response.body()).string();
                ScheduleListResult upData = new Gson().fromJson(thisThread.dealAESResult(reStr), ScheduleListResult.class);
                Message msg = Message.obtain();
                if ("200".equals(upData.getCode())) {
                    // The reply list travels in obj. handleMessage replaces mData and rebuilds
                    // mGroup on the UI thread, then hands the list to the adapter.
                    msg.obj = upData.getData();
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = upData.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Error path: the server message is logged and shown as a toast, and the list
                    // keeps its current contents.
                    case 252:
                        if (msg.obj != null) {
                            Log.e(TAG, "getDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case 253:
                        mData = (List<ScheduleList>) msg.obj;
                        dealGroup();
                        mAdapter.setData(mGroup);
                        return true;
                }

                return false;
            }
        });

        // The hint must be set before start() so it shows during the request.
        if (sound) {
            thread.setHintMsg(getString(R.string.loading_wait));
        }
        thread.start();
    }

    /**
     * Groups mData by day and reads the key from nextTime, falling back to subTime when nextTime
     * is empty. An item joins the first existing group whose name, a "yyyy-MM-dd" string, is
     * contained in that key. Otherwise it opens a new group named after the key's date part. For
     * example, two items on the same day share one group, and a third on another day opens a
     * second group. Group order follows the first occurrence of each day in the server reply.
     */
    private void dealGroup() {
        boolean find;
        mGroup.clear();
        for (ScheduleList item : mData) {
            find = false;
            for (ScheduleListGroup group : mGroup) {
                if(TextUtils.isEmpty(item.getNextTime())){
                   if(item.getSubTime().contains(group.getName())){
                       find = true;
                       group.getItems().add(item);
                       break;
                   }
                }else{
                    if (item.getNextTime().contains(group.getName())) {
                        find = true;
                        group.getItems().add(item);
                        break;
                    }
                }

            }
            // A new group is only made when no existing group matched, so each day name appears
            // once before the "今日" group is added.
            if (!find) {
                ScheduleListGroup nGroup;
                if(TextUtils.isEmpty(item.getNextTime())){
                     nGroup = new ScheduleListGroup(DateUtils.data2String(DateUtils.string2Date(item.getSubTime(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd"), new ArrayList<>());
                }else{
                     nGroup = new ScheduleListGroup(DateUtils.data2String(DateUtils.string2Date(item.getNextTime(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd"), new ArrayList<>());
                }
                nGroup.getItems().add(item);
                mGroup.add(nGroup);
            }
        }

        // Reversing puts the days that were first seen last at the top of the list.
        Collections.reverse(mGroup);
        ScheduleListGroup todayGroup=new ScheduleListGroup("今日",new ArrayList<>());
        String todayNa= DateUtils.data2String(new Date(), "yyyy-MM-dd");
        for (ScheduleListGroup listGroup :mGroup){
            // The "今日" group takes the same item list object as today's dated group. Today's items
            // then show twice, once under "今日" and once under their date.
            if(!TextUtils.isEmpty(todayNa)&& listGroup.getName().contains(todayNa)){
                todayGroup.setItems(listGroup.getItems());
            }
        }
        // "今日" is inserted at the top only when today has items. After this, mGroup holds one more
        // group than there are distinct days.
        if(!todayGroup.getItems().isEmpty()){
            mGroup.add(0,todayGroup);
        }
    }


    /**
     * 选择查询起始日期
     */
    private void showTimeDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.TimePickerDialogInterface() {
            @Override
            public void positiveListener(TimePickerDialog timePickerDialog) {
                // The picked day is stored at 00:00:00, and the list reloads right away with the
                // new start date.
                mChoseDate = DateUtils.getTime(timePickerDialog.getYear(), timePickerDialog.getMonth(), timePickerDialog.getDay(), 0, 0, 0);
                mTv_getdate.setText("自" +( TextUtils.isEmpty(mChoseDate)?"":
                        DateUtils.data2String(DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss")
                                , "yyyy-MM-dd")) + "开始");
                getData();
            }

            @Override
            public void negativeListener(TimePickerDialog timePickerDialog) {
            }
        });
        timePickerDialog.showDateAndTimePickerDialog(2, null, null);
        // The picker is preset to the current start date, and this call comes after the dialog is
        // shown.
        timePickerDialog.setChoseDate(DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss"));
    }

}
