/*
 * Shows the user's attendance group rules and lets them clock in. Setup calls getData, which loads
 * the group; setRule then builds one card per clock-in slot, and getClockInRecord with
 * refreshClockInRecord fills those cards and the done/required count. Each location update from
 * AttendanceHelper starts checkClockIn, which asks the server whether the current coordinate and
 * Wi-Fi allow clocking in. setClockState turns that answer into the button's text, background and
 * click handler. A click posts the clock-in through doClockIn, and a success reloads the records.
 * Each request runs in an AsyOkHttpThread callback and reports back through its handler with
 * message codes 253 (success) and 252 (failure).
 */
package cn.belsavan.attendance.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.attendance.entity.AttendanceClass;
import cn.belsavan.attendance.entity.AttendanceGroup;
import cn.belsavan.attendance.entity.ClockInRecord;
import cn.belsavan.attendance.entity.ClockInTime;
import cn.belsavan.attendance.entity.result.AttendanceGroupResult;
import cn.belsavan.attendance.entity.result.ClockInCheckCResult;
import cn.belsavan.attendance.entity.result.ClockInRecordResult;
import cn.belsavan.attendance.utils.AttendanceHelper;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 打卡页面
 */
public class ClockInFragment extends BaseFragment {
    /**
     * Views of the inflated layout, looked up once in initViews; mTv_clock is the clock-in button
     * and mTv_clock_hint shows the range or error hint.
     */
    private TextView mTv_name, mTv_group_name, mTv_group_name_detail, mTv_att_count, mTv_clock, mTv_clock_hint;
    private LinearLayout mLay_classes;
    /**
     * Card views in the order setRule inflates them across all classes; refreshClockInRecord
     * matches each card's position against ClockInRecord.getIdx.
     */
    private List<View> mClassViews;
    /**
     * Replaced as a whole by getClockInRecord on success, then read by refreshClockInRecord.
     */
    private List<ClockInRecord> mClockInRecords;
    /**
     * Latest location fix, or null after a location failure; checkClockIn and doClockIn read it.
     */
    private AMapLocation mCurLocal;
    private AttendanceGroup mGroup;
    /**
     * The first three hold the last check result, with -1 meaning no result yet. mRuleCount counts
     * required slots and mClockInCount counts the required slots already clocked.
     */
    private int mClockInTimeNum = -1, mClockInType = -1, mClockInStatus = -1, mRuleCount = 0, mClockInCount = 0;
    /**
     * Incremented by each checkClockIn so that only the newest check's response updates the
     * button.
     */
    private int mCheckSeq = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_clockin;
    }

    @Override
    public void initData() {
        super.initData();
        // Created before initViews runs getData, because setRule and refreshClockInRecord use both
        // lists without null checks.
        mClassViews = new ArrayList<>();
        mClockInRecords = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        super.initViews(savedInstanceState, contentView);
        mTv_name = (TextView) contentView.findViewById(R.id.tv_name);
        mTv_group_name = (TextView)  contentView.findViewById(R.id.tv_group_name);
        mTv_group_name_detail = (TextView) contentView.findViewById(R.id.tv_group_name_detail);
        mTv_att_count = (TextView)  contentView.findViewById(R.id.tv_att_count);
        mTv_clock = (TextView)  contentView.findViewById(R.id.tv_clock);
        mTv_clock_hint = (TextView)  contentView.findViewById(R.id.tv_clock_hint);
        mLay_classes = (LinearLayout)  contentView.findViewById(R.id.lay_classes);

        mTv_name.setText(OANetHelper.getUserName());
        // The button stays disabled until a clock-in check succeeds and setClockState enables it.
        mTv_clock.setEnabled(false);
        mTv_clock.setText("不可打卡");
        mTv_clock.setBackgroundResource(R.mipmap.attendance_clock_btn02);
        //获取班次规则和打卡信息
        getData();
    }

    @Override
    public void initListener() {
        super.initListener();
        // Each location update replaces mCurLocal and starts a new server check.
        AttendanceHelper.initLocation(mActivity, new AttendanceHelper.LocationListener() {
            @Override
            public void localChange(AMapLocation aMapLocation) {
                mCurLocal = aMapLocation;

                // mCurLocal must be assigned first, because the check's run method reads it when
                // building the coordinate.
                checkClockIn();
            }

            @Override
            public boolean onFailed() {
                // Clearing the location makes doClockIn refuse to submit until a new fix arrives.
                mCurLocal = null;
                Toast.makeText(mActivity, R.string.attendance_location_deny, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        // Clicks come back to this fragment's onClick, which opens the group detail page.
        mTv_group_name_detail.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_group_name_detail:
                // Passes the group that getData last stored in mGroup.
                AttendanceGroupActivity.gotoThisPage(mActivity, mGroup);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates, so no further checks are started once the fragment is destroyed.
        AttendanceHelper.stopLocation();
    }

    @Override
    public void getData() {
        //获取考勤组及考勤班次数据
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread why, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // The request carries no parameters.
                HashMap<String, String> params = new HashMap<>();

                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_GET_RULEGROUP, params);

                // When dealResponse returns true, run stops and no message is sent, so
                // handleMessage gets neither 253 nor 252.
                if (why.dealResponse(response)) {
                    return;
                }
                // requireNonNull throws if the response has no body.
                String strData = Objects.requireNonNull(response.body()).string();
                AttendanceGroupResult result = new Gson()
                        .fromJson(why.dealAESResult(strData), AttendanceGroupResult.class);//解密数据，并解析
                Message msg = Message.obtain();
                // Only the string code "200" counts as success; any other code sends the server's
                // message with 252.
                if ("200".equals(result.getCode())) {
                    // mGroup is stored before the message is sent, so setRule sees it when 253 is
                    // handled.
                    mGroup = result.getData();
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case 253://网络请求数据成功

                        // setRule must run first: refreshClockInRecord, reached through
                        // getClockInRecord, reads mClassViews and mRuleCount, which setRule
                        // builds.
                        setRule();
                        getClockInRecord();

                        break;
                    case 252://网络请求数据失败

                        // A failure shows the server message only when there is one; a null
                        // message is neither logged nor shown.
                        if (msg.obj != null) {
                            Log.e("ClockInFragment", "getDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        // Message codes other than 253 and 252 are reported as not handled.
                        result = false;
                        break;
                }
                return result;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();

    }

    /**
     * 设置班次规则到界面
     */
    private void setRule() {
        try {
            mTv_group_name.setText(mGroup.getGroupName());
            // Clearing the old cards and the list keeps a repeated load from duplicating cards or
            // shifting card positions.
            mLay_classes.removeAllViews();
            mClassViews.clear();
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Both counts are rebuilt from scratch for the current rules.
            mRuleCount = 0;
            mClockInCount = 0;
            //根据班次信息显示或记录班次打卡视图
            for (AttendanceClass aClass : mGroup.getClassesRules()) {
                List<ClockInTime> timeObj = aClass.getTimeObj();
                // One card per time slot. Cards are numbered across classes, so two classes with
                // two slots each give positions 0 to 3.
                for (int i = 0; i < timeObj.size(); i++) {
                    View item = inflater.inflate(R.layout.item_clockin_class, mLay_classes, false);
                    LinearLayout lay_clock_in = item.findViewById(R.id.lay_clock_in);
                    TextView tv_clock_in_time_rule = item.findViewById(R.id.tv_clock_in_time_rule);
                    TextView tv_clock_in_time = item.findViewById(R.id.tv_clock_in_time);
                    // Fixed card width of 40% of the screen, for example 1080 px wide gives 432
                    // px.
                    int cardWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                    ViewGroup.LayoutParams params = lay_clock_in.getLayoutParams();
                    params.width = cardWidth;
                    lay_clock_in.setLayoutParams(params);//设置打卡矩形框固定大小

                    ClockInTime clockInTime = timeObj.get(i);
                    tv_clock_in_time_rule.setText(clockInTime.getShowTime());
                    tv_clock_in_time.setText(clockInTime.getShowClockInTime());
                    // The slot object is kept as the view's tag.
                    tv_clock_in_time.setTag(clockInTime);

                    // A slot without a flag is required. Otherwise the flags are read by slot
                    // position, where 0 marks an optional slot.
                    if (aClass.getIsMustDk().size() <= i || aClass.getIsMustDk().get(i) != 0) {
                        mRuleCount++;
                        // This first count comes from the slot data; refreshClockInRecord later
                        // recounts from the server records.
                        if (clockInTime.hasClockIn()) {
                            mClockInCount++;
                        }
                    } else {
                        //非必须打卡的隐藏打卡区域，包括班次打卡记录
                        lay_clock_in.setVisibility(View.GONE);
                    }
                    mLay_classes.addView(item);
                    mClassViews.add(item);
                }
            }
            // For example, 1 of 3 required slots done shows "已打卡 1/3".
            String countShow = "已打卡 " + mClockInCount + "/" + mRuleCount;
            mTv_att_count.setText(countShow);
        } catch (Exception e) {
            // The error is logged and then rethrown unchecked, so a malformed group fails the 253
            // handling instead of leaving a half-built list.
            Log.e("ClockInsetRule", e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * 检查打卡时间
     */
    private void checkClockIn() {
        // The sequence number is captured before the request, so the handler can tell whether a
        // newer check has started since.
        final int seq = ++mCheckSeq;
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread why, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // The coordinate is sent as "latitude,longitude" from mCurLocal as it is when run
                // executes.
                params.put("coordinate", mCurLocal.getLatitude() + "," + mCurLocal.getLongitude());
                params.put("wifiName", AppUtil.getWifiSSID(mActivity));

                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_CLOCKIN_CHECK, params);

                if (why.dealResponse(response)) {
                    return;
                }
                String strData = Objects.requireNonNull(response.body()).string();
                ClockInCheckCResult result = new Gson()
                        .fromJson(why.dealAESResult(strData), ClockInCheckCResult.class);//解密数据，并解析
                Message msg = Message.obtain();
                // Codes "200" and "202" are both treated as a usable check result.
                if ("200".equals(result.getCode()) || "202".equals(result.getCode())) {

                    // The values travel with the message and are stored on the main thread when
                    // 253 is handled, just before setClockState reads them.
                    msg.obj = new int[]{result.getData().getTimeNum(), result.getData().getType(),
                            result.getData().getStatus()};
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case 253://网络请求数据成功

                        // A response from an older check is dropped, so a slow reply cannot
                        // overwrite a newer state.
                        if (seq == mCheckSeq) {
                            int[] data = (int[]) msg.obj;
                            mClockInTimeNum = data[0];
                            mClockInType = data[1];
                            mClockInStatus = data[2];
                            setClockState();
                        }
                        break;
                    case 252://网络请求数据失败

                        // Stale failures are dropped too, so they cannot disable a button that a
                        // newer check enabled.
                        if (seq != mCheckSeq) {
                            break;
                        }
                        if (msg.obj instanceof String) {
                            mTv_clock_hint.setText((String) msg.obj);
                        }
                        // A current failure puts the button back into its initial disabled state.
                        mTv_clock.setEnabled(false);
                        mTv_clock.setText("不可打卡");
                        mTv_clock.setBackgroundResource(R.mipmap.attendance_clock_btn02);
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }).start();
    }

    /**
     * 设置打卡按钮状态
     */
    private void setClockState() {
        String strStatus = "";
        int backId = 0;
        // Type 0 names the connected Wi-Fi, type 1 shows the located address, and any other type
        // clears the hint.
        switch (mClockInType) {
            case 0://WIFI字样
                String wifiShow = "已进入Wi-Fi考勤范围: " + AppUtil.getWifiSSID(mActivity);
                mTv_clock_hint.setText(wifiShow);
                break;
            case 1://地图位置打卡范围
                // The hint is set only while a location is known; otherwise the previous hint text
                // stays.
                if (mCurLocal != null) {
                    String strScope = "已进入定位考勤范围: " + mCurLocal.getAddress();
                    mTv_clock_hint.setText(strScope);//打卡提示，WIFI名称，或地图上显示打卡范围

                }
                break;
            default:
                mTv_clock_hint.setText("");//打卡提示为空

                break;
        }
        //按钮文字显示
        switch (mClockInTimeNum) {
            case 0:
                mTv_clock.setText("上班打卡");
                mTv_clock.setEnabled(true);
                mTv_clock.setBackgroundResource(R.mipmap.attendance_clock_btn);

                break;
            case 1:
                mTv_clock.setText("下班打卡");
                mTv_clock.setEnabled(true);
                mTv_clock.setBackgroundResource(R.mipmap.attendance_clock_btn);

                break;
            default:
                mTv_clock.setText("不可打卡");
                mTv_clock.setEnabled(false);
                mTv_clock.setBackgroundResource(R.mipmap.attendance_clock_btn02);

                break;
        }
        //状态文字及背景图片
        switch (mClockInStatus) {
            case 2:
                strStatus = "迟到打卡";
                backId=R.mipmap.attendance_clock_btn_org;
                break;
            case 3:
                strStatus = "早退打卡";
                backId=R.mipmap.attendance_clock_btn_org;
                break;
            case 4:
                strStatus = "缺勤打卡";
                backId=R.mipmap.attendance_clock_btn_org;
                break;
            case 5:
                strStatus = "加班打卡";
                backId=R.mipmap.attendance_clock_btn;
                break;
            default:

                break;
        }


        // The status overrides apply only to an enabled button, so a disabled one keeps "不可打卡".
        if (mTv_clock.isEnabled()) {
            if (!TextUtils.isEmpty(strStatus)) {
                mTv_clock.setText(strStatus);
            }
            if (backId!=0) {
                mTv_clock.setBackgroundResource(backId);
            }
            // The status text is fixed when the listener is built, but mClockInStatus is read
            // again when the button is clicked.
            final String finalStrStatus = strStatus;
            mTv_clock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 clocks in at once; any other status asks for confirmation first,
                    // for example status 2 asks "当前为迟到打卡, 是否仍要打卡?".
                    if (mClockInStatus != 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        String strMsg = "当前为" + finalStrStatus + ", 是否仍要打卡?";
                        builder.setTitle(R.string.remind).setMessage(strMsg)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doClockIn();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .setCancelable(false)
                                .create().show();
                    } else {
                        doClockIn();
                    }
                }
            });
        }
    }

    /**
     * 打卡
     */
    private void doClockIn() {
        // The location is copied so that a later failure that clears mCurLocal does not affect the
        // request already built from it.
        final AMapLocation local = mCurLocal;
        if (local == null) {
            Toast.makeText(mActivity, R.string.attendance_location_deny, Toast.LENGTH_LONG).show();
            return;
        }
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread why, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // Unlike the check request, the clock-in also sends the address text as placeDesc.
                params.put("coordinate", local.getLatitude() + "," + local.getLongitude());
                params.put("placeDesc", local.getAddress());
                params.put("wifiName", AppUtil.getWifiSSID(mActivity));

                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_CLOCKIN, params);

                if (why.dealResponse(response)) {
                    return;
                }
                String strData = Objects.requireNonNull(response.body()).string();
                ResultBase result = new Gson()
                        .fromJson(why.dealAESResult(strData), ResultBase.class);//解密数据，并解析
                Message msg = Message.obtain();
                if ("200".equals(result.getCode())) {
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case 253://网络请求数据成功

                        // Reloading the records fills the clocked time on the card and updates the
                        // count.
                        getClockInRecord();

                        new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                                .setMessage("打卡成功")
                                .setPositiveButton("我知道了", null)
                                .setCancelable(true)
                                .create().show();

                        break;
                    // Failure messages with 252 fall here and are reported as not handled, so this
                    // callback shows nothing for them.
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * 获取打卡记录
     */
    private void getClockInRecord() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread why, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // The record request carries no parameters.
                HashMap<String, String> params = new HashMap<>();
                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_CLOCKIN_DETAIL, params);
                if (why.dealResponse(response)) {
                    return;
                }
                String strData = Objects.requireNonNull(response.body()).string();
                ClockInRecordResult result = new Gson()
                        .fromJson(why.dealAESResult(strData), ClockInRecordResult.class);//解密数据，并解析
                Message msg = Message.obtain();
                if ("200".equals(result.getCode())) {
                    // The list is replaced before the message is sent, so refreshClockInRecord
                    // reads the new records.
                    mClockInRecords = result.getData().getDataList();
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Only success triggers a refresh, and the handler returns false in every case.
                if (msg.what == 253) {//获取打卡记录成功后，更新界面
                    refreshClockInRecord();
                }
                return false;
            }
        }).start();
    }

    /**
     * 刷新打卡记录到页面上
     */
    private void refreshClockInRecord() {
        try {
            // The count is rebuilt from the records, replacing the value setRule derived from the
            // slot data.
            mClockInCount = 0;
            // Card position i pairs with the first record whose idx equals i; the break skips any
            // later records with the same idx.
            for (int i = 0; i < mClassViews.size(); i++) {
                View item = mClassViews.get(i);
                TextView tv_clock_in_time = item.findViewById(R.id.tv_clock_in_time);
                for (ClockInRecord record : mClockInRecords) {
                    if (i == record.getIdx()) {
                        // Hidden optional cards are neither filled nor counted, so the count stays
                        // comparable to mRuleCount.
                        if (item.findViewById(R.id.lay_clock_in).getVisibility() == View.VISIBLE) {
                            record.setRecordShow(mActivity, tv_clock_in_time);
                            // Records with status 0 are shown but not counted; for example, idx 0
                            // with status 1 and idx 1 with status 0 give a count of 1.
                            if (record.getStatus() != 0) {
                                mClockInCount++;//打卡次数计数
                            }
                        }
                        break;
                    }
                }
            }
            String attCountShow = "已打卡 " + mClockInCount + "/" + mRuleCount;
            mTv_att_count.setText(attCountShow);
        } catch (Exception e) {
            Log.e("ClockInRecord", e.toString());
        }
    }
}
