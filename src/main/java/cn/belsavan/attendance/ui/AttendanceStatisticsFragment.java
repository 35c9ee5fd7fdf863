/*
 * Shows the signed-in user's attendance statistics for one month and lets them pick an earlier
 * month. initData derives the current year and month. initViews binds the views and starts the
 * first getData. Picking a month in the date dialog updates cacheYear and cacheMonth, then calls
 * getData again. getData runs two independent background requests: one loads the attendance group
 * into mGroup and enables its detail link, the other loads the month's figures into mData. Their
 * handlers fill the count rows through setStatisticData or zero them through clearStatisticData,
 * and setAttNum formats each count and sets whether its row is clickable.
 */
package cn.belsavan.attendance.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.belsavan.attendance.entity.AttendanceGroup;
import cn.belsavan.attendance.entity.result.AttendanceGroupResult;
import cn.belsavan.attendance.entity.result.ClockInRecordStatisticResult;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FixedHoloDatePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

public class AttendanceStatisticsFragment extends BaseFragment {
    /**
     * Set when a month is picked and cleared by the statistics handler whatever message arrives,
     * so a second pick made while that query is in flight is ignored instead of starting
     * overlapping requests.
     */
    private boolean isLoading=false;
    /**
     * Written on the request thread in getData and read by the group handler and the detail click;
     * it stays null until a group request succeeds, which is why the detail link starts
     * unclickable.
     */
    private AttendanceGroup mGroup;
    /**
     * Holds only the first entry of the returned detail list; setStatisticData and the row click
     * listeners read it, so it must be set before they run.
     */
    private ClockInRecordStatisticResult.Data.ClockInRecordStatisticList mData;

    /**
     * Count labels; each pairs with the ConstraintLayout row of the same suffix below, and
     * setAttNum always writes the pair together.
     */
    private TextView mTv_date, mTv_name, mTv_group_name, mTv_group_name_detail,
            mTv_pjgs, mTv_cqts, mTv_xxts, mTv_cdcs,
            mTv_ztcs, mTv_qkcs, mTv_qjts, mTv_ccts,
            mTv_bkcs, mTv_jbsc, mTv_qqcs;
    private LinearLayout mLay_date;
    /**
     * Tappable rows around each count; setStatisticData attaches a history-list listener to every
     * row except pjgs and jbsc.
     */
    private ConstraintLayout mLay_pjgs, mLay_cqts, mLay_xxts, mLay_cdcs,
            mLay_ztcs, mLay_qkcs, mLay_qjts, mLay_ccts, mLay_bkcs,
            mLay_jbsc, mLay_qqcs;

    //查询年月最大值
    private int mMaxYear = 0, mMaxMonth = 0;
    //缓存存放上次查询时的年月.默认当前日期，可以由用户选择以前年月查询
    private int cacheYear=-1,cacheMonth=-1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_att_statistics;
    }

    @Override
    public void initData() {
        super.initData();

        //获取当前系统日期.月份从0开始
        Calendar calendar = Calendar.getInstance();
        mMaxYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so the 1-based maximum adds one: in March, MONTH is 2 and
        // mMaxMonth becomes 3.
        mMaxMonth = calendar.get(Calendar.MONTH) + 1;
        cacheYear=mMaxYear;
        // cacheMonth keeps the 0-based value (2 in March) because it goes straight into the date
        // picker, and it only gets +1 when sent as the request parameter.
        cacheMonth=calendar.get(Calendar.MONTH);//记住月份从0开始
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        super.initViews(savedInstanceState, view);

        mLay_date = view.findViewById(R.id.lay_date);
        mTv_date = view.findViewById(R.id.tv_getdate);
        mTv_name = view.findViewById(R.id.tv_name);
        // The name comes from the shared login helper, not from either request, so it shows before
        // any data loads.
        mTv_name.setText(OANetHelper.getUserName());
        mTv_group_name = view.findViewById(R.id.tv_group_name);
        mTv_group_name_detail = view.findViewById(R.id.tv_group_name_detail);

        mLay_pjgs = view.findViewById(R.id.lay_pjgs);
        mLay_cqts = view.findViewById(R.id.lay_cqts);
        mLay_xxts = view.findViewById(R.id.lay_xxts);
        mLay_cdcs = view.findViewById(R.id.lay_cdcs);
        mLay_ztcs = view.findViewById(R.id.lay_ztcs);
        mLay_qkcs = view.findViewById(R.id.lay_qkcs);
        mLay_qjts = view.findViewById(R.id.lay_qjts);
        mLay_ccts = view.findViewById(R.id.lay_ccts);
        mLay_bkcs = view.findViewById(R.id.lay_bkcs);
        mLay_jbsc = view.findViewById(R.id.lay_jbsc);
        mLay_qqcs = view.findViewById(R.id.lay_qqcs);

        mTv_pjgs = view.findViewById(R.id.tv_pjgs);
        mTv_cqts = view.findViewById(R.id.tv_cqts);
        mTv_xxts = view.findViewById(R.id.tv_xxts);
        mTv_cdcs = view.findViewById(R.id.tv_cdcs);
        mTv_ztcs = view.findViewById(R.id.tv_ztcs);
        mTv_qkcs = view.findViewById(R.id.tv_qkcs);
        mTv_qjts = view.findViewById(R.id.tv_qjts);
        mTv_ccts = view.findViewById(R.id.tv_ccts);
        mTv_bkcs = view.findViewById(R.id.tv_bkcs);
        mTv_jbsc = view.findViewById(R.id.tv_jbsc);
        mTv_qqcs = view.findViewById(R.id.tv_qqcs);
        //以下统计项默认隐藏
        mLay_pjgs.setVisibility(View.GONE);
        // setAttNum and the row listeners never change visibility, so these five rows, pjgs
        // included, stay hidden whatever the server returns.
        mLay_ztcs.setVisibility(View.GONE);
        mLay_bkcs.setVisibility(View.GONE);
        mLay_jbsc.setVisibility(View.GONE);
        mLay_qqcs.setVisibility(View.GONE);


        // setChoseDate takes a 1-based month, so the 1-based mMaxMonth is passed here, not
        // cacheMonth.
        setChoseDate(mMaxYear, mMaxMonth);

        // The initial load runs with isLoading still false; only picks made in the date dialog set
        // it.
        getData();
    }

    @Override
    public void initListener() {
        super.initListener();
        mLay_date.setOnClickListener(this);
        mTv_group_name_detail.setOnClickListener(this);
        // Must come after setOnClickListener, which marks an Android view clickable; the group
        // handler turns clicking back on once mGroup has been filled.
        mTv_group_name_detail.setClickable(false);//默认false,只有获取到考勤组数据后才对查看详情，启用功能
    }

    /**
     * 点击事件
     * */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_date) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // The Holo-themed dialog opens on the last queried month, since cacheYear and
                    // cacheMonth are already in picker form with a 0-based month, and falls back
                    // to today if the cache is unset; onDateSet ignores the day.
                    FixedHoloDatePickerDialog dateDlg = new FixedHoloDatePickerDialog(
                            new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light_Dialog),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker v,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is 0-based, so it is cached as-is for the next
                                    // dialog and request and shifted by one only for the label:
                                    // picking April gives monthOfYear 3, cacheMonth 3 and a label
                                    // ending in -04.
                                    if (!isLoading){
                                        isLoading = true;
                                        cacheYear=year;
                                        cacheMonth=monthOfYear;
                                        setChoseDate(year, monthOfYear+1);
                                        getData();
                                    }
                                }
                            }, cacheYear>0?cacheYear : calendar.get(Calendar.YEAR),
                            cacheMonth>=0?cacheMonth:calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    DatePicker datePick = dateDlg.getDatePicker();
                    // The picker's cap is the first day of the current month, built as year-MM-01
                    // 01:00:00 and parsed by DateTime.parseDate, so later months cannot be chosen;
                    // in March the string ends in -03-01 01:00:00.
                    String strMonth = formatMonth(mMaxMonth);
                    datePick.setMaxDate(DateTime.parseDate(mMaxYear + "-" + strMonth + "-01 01:00:00").getTime());
                    dateDlg.setTitle("请选择查询月份");
                    dateDlg.show();
                } catch (Exception e) {
                    // Any exception while building the cap or showing the dialog is only printed,
                    // and the tap then does nothing.
                    e.printStackTrace();
                }
        } else if (id == R.id.tv_group_name_detail) {
                // This view is clickable only after the group handler enabled it, so mGroup holds
                // the last group loaded.
                AttendanceGroupActivity.gotoThisPage(mActivity, mGroup);
        }
    }

    /**
     * 获取考勤数据
     * 包括获取考勤组信息和考勤统计信息
     * */
    @Override
    public void getData() {
        // The two requests start back to back and may finish in either order; they write separate
        // fields and views, so their order does not matter.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread easyThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                // The group request sends no parameters and is not tied to the month, yet getData
                // re-sends it on every month pick.
                HashMap<String, String> params = new HashMap<>();
                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_GET_RULEGROUP, params);
                // When dealResponse returns true, it has already posted 249 (GetDataException),
                // which handleMessage leaves to the default toast.
                if (easyThread.dealResponse(response)) return;

                // requireNonNull throws out of run when the response has no body, instead of
                // calling string() on null.
                String content = Objects.requireNonNull(response.body()).string();
                AttendanceGroupResult result = new Gson().fromJson(easyThread.dealAESResult(content), AttendanceGroupResult.class);

                Message msg = Message.obtain();
                // Success is a code string equal to "200"; a null code falls into the error branch
                // without throwing, because the literal is the receiver of equals.
                if ("200".equals(result.getCode())) {
                    // Written on the request thread; the 253 handler reads it after sendMessage,
                    // so this assignment must stay before the send.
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
                // 253 means success and 252 a server-reported error with its text in obj;
                // returning false for any other code hands it back to AsyOkHttpThread's default
                // handling.
                boolean result = true;
                switch (msg.what) {
                    case 253:
                        mTv_group_name.setText(mGroup.getGroupName());
                        mTv_group_name_detail.setClickable(true);//获取到考勤组数据后才启用点击查看详情功能
                        break;
                    case 252:
                        // A 252 whose server message is null is dropped with no log and no toast.
                        if (msg.obj != null) {
                            Log.e("ClockInFragment","getDataError:"+msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }).start();

        // Only this request gets setHintMsg, so the loading hint shown during a load belongs to
        // the statistics request, not the group request.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread easyThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                HashMap<String, String> params = new HashMap<>();
                // cacheYear and cacheMonth are read on the request thread when it runs, so they
                // must be set before getData is called, as onDateSet does.
                params.put("year", String.valueOf(cacheYear));
                params.put("month", String.valueOf(cacheMonth+1));//修正缓存月份，获取时的月份是从1开始
                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_CLOCKIN_STATISTIC, params);
                if (easyThread.dealResponse(response)) return;

                String content = Objects.requireNonNull(response.body()).string();
                ClockInRecordStatisticResult result = new Gson().fromJson(easyThread.dealAESResult(content), ClockInRecordStatisticResult.class);

                Message msg = Message.obtain();
                if ("200".equals(result.getCode())) {
                    // A 200 with a null or empty detail list becomes code 247, so the screen
                    // zeroes out instead of keeping the previous month's figures.
                    if (result.getData().getDataDetail() != null && !result.getData().getDataDetail().isEmpty()) {
                        // Further entries in the detail list are ignored.
                        mData = result.getData().getDataDetail().get(0);
                        msg.what = 253;
                    } else {
                        msg.what = 247;
                    }
                } else {
                    msg.what = 252;
                    msg.obj = result.getMsg();
                }
                handler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                // Cleared before the switch, so every outcome, including codes left to the default
                // handling, lets the next month pick through.
                isLoading=false;
                switch (msg.what) {
                    case 253:
                        setStatisticData();
                        break;
                    case 247:
                        Toast.makeText(mActivity, R.string.attendance_statistic_no_data, Toast.LENGTH_SHORT).show();
                        // Also removes the row listeners, so taps cannot open history lists built
                        // from the previously loaded mData.
                        clearStatisticData();
                        break;
                    case 252:
                        if (msg.obj != null) {
                            Log.e("ClockInFragment","getDataError:"+msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();

    }

    /**
     * Fills every count row from mData and wires its tap to the matching record list; it must run
     * after mData is set, as the 253 handler does. The listeners read mData only when tapped, so
     * they open the most recently loaded month's lists.
     */
    private void setStatisticData() {
        // Neutral counts use black from the locktable resources, the cdcs and ztcs rows yellow,
        // and the qkcs and qqcs rows red; setAttNum replaces any of these with dark_text when the
        // count is zero.
        setAttNum(mLay_pjgs, mTv_pjgs, mData.getPjGs(), cn.belsavan.locktable.R.color.black);
        setAttNum(mLay_cqts, mTv_cqts, mData.getCqTs(), cn.belsavan.locktable.R.color.black);
        mLay_cqts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getCqList(), getString(R.string.attendance_statistic_cqts));
            }
        });
        setAttNum(mLay_xxts, mTv_xxts, mData.getXxTs(), cn.belsavan.locktable.R.color.black);
        mLay_xxts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getXxList(), getString(R.string.attendance_statistic_xxts));
            }
        });
        setAttNum(mLay_cdcs, mTv_cdcs, mData.getCdCs(), R.color.bg_yellow);
        mLay_cdcs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getCdList(), getString(R.string.attendance_statistic_cdcs));
            }
        });
        setAttNum(mLay_ztcs, mTv_ztcs, mData.getZtCs(), R.color.bg_yellow);
        mLay_ztcs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getZtList(), getString(R.string.attendance_statistic_ztcs));
            }
        });
        // This row shows getWdkCs with getWdkCsList; the qqcs row further down is the one fed by
        // getQkCs and getQkList.
        setAttNum(mLay_qkcs, mTv_qkcs, mData.getWdkCs(), R.color.bg_red);
        mLay_qkcs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getWdkCsList(), getString(R.string.attendance_statistic_qkcs));
            }
        });
        setAttNum(mLay_qjts, mTv_qjts, mData.getQjTs(), cn.belsavan.locktable.R.color.black);
        mLay_qjts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getQjList(), getString(R.string.attendance_statistic_qjts));
            }
        });
        setAttNum(mLay_ccts, mTv_ccts, mData.getCcTs(), cn.belsavan.locktable.R.color.black);
        mLay_ccts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getCcTsList(), getString(R.string.attendance_statistic_ccts));
            }
        });
        setAttNum(mLay_bkcs, mTv_bkcs, mData.getBkCs(), cn.belsavan.locktable.R.color.black);
        mLay_bkcs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getBkList(), getString(R.string.attendance_statistic_bkcs));
            }
        });
        // jbsc, like pjgs, gets a value but no listener, so it only displays its count.
        setAttNum(mLay_jbsc, mTv_jbsc, mData.getJbSc(), cn.belsavan.locktable.R.color.black);
        setAttNum(mLay_qqcs, mTv_qqcs, mData.getQkCs(), R.color.bg_red);
        mLay_qqcs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceHistoryListActivity.gotoThisPage(mActivity, mData.getQkList(), getString(R.string.attendance_statistic_qqcs));
            }
        });
    }

    /**
     * Resets every row to 0 and drops the listeners; the dark_text passed matches what setAttNum
     * applies to zero anyway.
     */
    private void clearStatisticData() {
        setAttNum(mLay_pjgs, mTv_pjgs, 0,R.color.dark_text);
        setAttNum(mLay_cqts, mTv_cqts, 0,R.color.dark_text);
        mLay_cqts.setOnClickListener(null);
        setAttNum(mLay_xxts, mTv_xxts, 0,R.color.dark_text);
        mLay_xxts.setOnClickListener(null);
        setAttNum(mLay_cdcs, mTv_cdcs, 0,R.color.dark_text);
        mLay_cdcs.setOnClickListener(null);
        setAttNum(mLay_ztcs, mTv_ztcs, 0,R.color.dark_text);
        mLay_ztcs.setOnClickListener(null);
        setAttNum(mLay_qkcs, mTv_qkcs, 0,R.color.dark_text);
        mLay_qkcs.setOnClickListener(null);
        setAttNum(mLay_qjts, mTv_qjts, 0,R.color.dark_text);
        mLay_qjts.setOnClickListener(null);
        setAttNum(mLay_ccts, mTv_ccts, 0,R.color.dark_text);
        mLay_ccts.setOnClickListener(null);
        setAttNum(mLay_bkcs, mTv_bkcs, 0,R.color.dark_text);
        mLay_bkcs.setOnClickListener(null);
        setAttNum(mLay_jbsc, mTv_jbsc, 0,R.color.dark_text);
        setAttNum(mLay_qqcs, mTv_qqcs, 0,R.color.dark_text);
        mLay_qqcs.setOnClickListener(null);
    }

    /**
     * 设置选择的日期
     */
    private void setChoseDate(int year, int month) {
        // month is 1-based here, and callers add one to picker months before calling; a month of 4
        // gives a label ending in -04.
        String strMonth = formatMonth(month);
        String date = year + "-" + strMonth;
        mTv_date.setText(date);
    }

    /**
     * 格式化月份
     */
    private String formatMonth(int month) {
        // Pads single-digit months with a leading zero: 3 becomes "03" while 11 stays "11"; both
        // the label and the picker's cap string use it.
        String strMonth;
        if (month < 10)
            strMonth = "0" + month;
        else
            strMonth = "" + month;
        return strMonth;
    }

    /**
     * 设置考勤项数据内容
     * */
    private void setAttNum(ConstraintLayout lay, TextView tv,
                           double number,int color) {


        // An exact zero shows "0" rather than "0.0", in dark text, and the layout is disabled (the
        // listeners set after this call make it clickable again). Other values use
        // String.valueOf(double), so 3 shows "3.0" and 7.5 shows "7.5".
        if (number == 0) {
            tv.setText("0");
            tv.setTextColor(mActivity.getColor(R.color.dark_text));
            lay.setClickable(false);
            lay.setEnabled(false);
        } else {
            // The zero test is exact, so a small nonzero count such as 0.01 lands here and shows
            // "0.01" in the given colour.
            tv.setText(String.valueOf(number));
            tv.setTextColor(mActivity.getColor(color));
            lay.setClickable(true);
            lay.setEnabled(true);
        }
    }

}
