/*
 * Shows one month's leave or travel records grouped by type, with a day total for each type.
 * initData checks the intent extras and picks the element code for the page type, and setShowDate
 * fixes the month in mDate. getData runs on an AsyOkHttpThread and loads, in order, the holiday
 * list, the type list and the month's work records into mTempData. It then sends message 253,
 * whose handler copies the records into mVacation and rebuilds mStatistics. The list adapter
 * shares mStatistics. Picking a month in the date dialog sets mDate again and repeats getData.
 */
package cn.belsavan.vacation;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FixedHoloDatePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.adapter.VacationStatisticsAdapter;
import cn.belsavan.vacation.askele.Holiday;
import cn.belsavan.vacation.askele.VacationStatic;
import cn.belsavan.vacation.askele.VacationStatistics;
import cn.belsavan.vacation.util.VacationNetHelper;
import cn.belsavan.view.expandablelistview.CustomExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VacationStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Records currently shown. Refilled from mTempData only when message 253 is handled, so the
     * background run never writes the list the statistics are built from.
     */
    private final ArrayList<OAWork> mVacation = new ArrayList<>();
    /**
     * Filled by the background run in getData, then copied into mVacation on message 253.
     */
    private ArrayList<OAWork> mTempData = new ArrayList<>();
    /**
     * One group per type from mVacationTypes. The adapter holds this same list instance, so it is
     * cleared and refilled in place and never replaced.
     */
    private final List<VacationStatistics> mStatistics = new ArrayList<>();
    /**
     * First day of the selected month at 00:00:00, set only by setShowDate. getData reads it to
     * build the query range, so it must be set before getData runs.
     */
    private Date mDate;
    /**
     * Element code sent to getEleInfo to fetch the list of travel or vacation types.
     */
    private String ELE_TYPE_CODE;
    private VacationStatisticsAdapter mAdapter;
    private TextView mTv_time;
    private OAEleInfo[] mVacationTypes;
    private String PAGE_TYPE;
    /**
     * -1 is the default for a missing "flag" extra and makes initData fail.
     */
    private int mFlag;
    private WorkType mWorkType;
    private boolean isAnnual;

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        MoreGridItem item = (MoreGridItem) intent.getSerializableExtra("item");
        if (item == null) {
            initDataError(true);
            return false;
        }
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mWorkType == null || mFlag == -1) {
            initDataError(true);
            return false;
        }
        // Page type comes from parameter index 1 of the launching item. It only selects
        // ELE_TYPE_CODE; the record class is chosen later from mWorkType.
        PAGE_TYPE = item.getParamByList(1);
        if (PAGE_TYPE == null) {
            initDataError(true);
            return false;
        } else {
            switch (PAGE_TYPE) {
                case "WOA_TRAVEL":
                    ELE_TYPE_CODE = "DOC_TRAVEL_TYPE";
                    break;
                case "WOA_VACATION":
                    ELE_TYPE_CODE = "DOC_VACATION_TYPE";
                    break;
                default:
                    initDataError(true);
                    return false;
            }
        }
        return true;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.statistics));
        TextView tv_uname = (TextView) findViewById(R.id.tv_uname);
        tv_uname.setText(OANetHelper.getUserName());
        mTv_time = (TextView) findViewById(R.id.tv_time);
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based; setShowDate adds one for both the label and the stored
        // date.
        setShowDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vacationstatistics;
    }


    @Override
    public void initListener() {
        findViewById(R.id.ll_time).setOnClickListener(this);
        CustomExpandableListView exList = (CustomExpandableListView) findViewById(R.id.exList);
        // The adapter is bound to mStatistics, so showVacationStatistics only has to refill that
        // list and notify.
        mAdapter = new VacationStatisticsAdapter(mStatistics, mActivity);
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i is the group, which is the type, and i1 is the record inside that group.
                // Returning false leaves the click unconsumed.
                OAWork vacationInfo = mStatistics.get(i).getVacationList().get(i1);
                VacationDetailActivity.gotoThisActivity(mActivity, 0, vacationInfo, 0);
                return false;
            }
        });
        exList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_time:
                showDateChoose();
                break;
            default:
        }
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                //请求节假日
                List<Holiday> holidays = VacationNetHelper.getHoliday(asyOkHttpThread, okHttpUtils, handler);
                if (holidays == null) {
                    return;
                }
                // Holidays are stored in VacationStatic before any record is loaded.
                VacationStatic.setHOLIDAYS(holidays);
                //请求出差或休假类型
                Object[] cObj = OANetHelper.getEleInfo(asyOkHttpThread, okHttpUtils, ELE_TYPE_CODE, handler);
                if (cObj == null) {
                    return;
                }
                // Set on the background thread and read later by showVacationStatistics, which
                // runs only after message 253.
                mVacationTypes = OAEleInfo.getEleArr(cObj);
                // 请求OA信息
                Calendar c = Calendar.getInstance();
                c.setTime(mDate);
                // The range covers the whole month of mDate. Start is day 1, and end is the last
                // day given by getActualMaximum at 23:59:59, so a 30-day month ends on day 30 and
                // February on day 28 or 29.
                String startTime = DateUtils.getData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
                String endTime = DateUtils.getTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.getActualMaximum(Calendar.DATE), 23, 59, 59);
                List<ProcResult> rets = OANetHelper.getPLWorkByTime(asyOkHttpThread, okHttpUtils, startTime, endTime, "");
                // This message is used only for the unsupported work type case below.
                Message msg = Message.obtain();
                if (!OANetHelper.checkOaResult(handler, rets)) {
                    return;
                }
                int nTotalRow = OANetHelper.checkTotalRow(handler, rets);
                if (-1 == nTotalRow) {
                    return;
                }
                Class objClazz;
                // The entity class that rows are parsed into depends on the work type's name. Any
                // other name reports "unSupport Object" through message 252.
                switch (mWorkType.getmName()) {
                    case "WOA_VACATION":
                        objClazz = OAVacationInfo.class;
                        break;
                    case "WOA_TRAVEL":
                        objClazz = OATravelInfo.class;
                        break;
                    default:
                        msg.what = 252;
                        msg.obj = "unSupport Object";
                        handler.sendMessage(msg);
                        return;
                }

                //保存获取的数据
                Object[] values1;
                // A null result from checkRowAndCursor ends the run without touching mTempData.
                if (null == (values1 = OANetHelper.checkRowAndCursor(handler, rets, objClazz, true))) {
                    return;
                }
                // The list is reused and cleared, so stale rows from an earlier month never mix
                // with new ones.
                if (mTempData == null) {
                    mTempData = new ArrayList<>();
                } else {
                    mTempData.clear();
                }
                // Only OAWork instances are kept. Each is stamped with the work type's code and
                // title before it is added.
                for (Object data : values1) {
                    if (data instanceof OAWork) {
                        ((OAWork) data).setFlow_code(mWorkType.getmName());
                        ((OAWork) data).setFlow_name(mWorkType.getmTitle());
                        mTempData.add(((OAWork) data));
                    }
                }
                // Hands off to handleMessage, where the shown list is replaced.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    // Replacing the contents rather than the list keeps the same instance that
                    // showVacationStatistics iterates.
                    mVacation.clear();
                    mVacation.addAll(mTempData);
                    //处理显示数据
                    showVacationStatistics();
                } else if (247 == msg.what) {//没有当月数据
                    Toast.makeText(mActivity, "未查询到当月数据", Toast.LENGTH_SHORT).show();
                } else if (252 == msg.what) {
                    if (msg.obj != null) {
                        Log.e("OaActivity", "getDataError:" + msg.obj);
                        Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Builds one empty group per type, then adds each record whose status is 3 or 5 to the first
     * group whose code equals the record's type code, summing r_duration into vDay. For example,
     * two such records of one type with durations "1.5" and "0.5" give that group two children and
     * 2.0 days. Records with any other status, or with no matching type, are dropped.
     */
    private void showVacationStatistics() {
        // Fallback so that the label and mDate are set even if no month was chosen yet.
        if (mDate == null) {
            Calendar c = Calendar.getInstance();
            setShowDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        }
        mStatistics.clear();
        //初始化list
        for (OAEleInfo type : mVacationTypes) {
            VacationStatistics statistics = new VacationStatistics();
            List<OAWork> list = new ArrayList<>();
            statistics.setVacationList(list);
            statistics.setvType(type);
            mStatistics.add(statistics);
        }
        //填充天数
        for (OAWork vacation : mVacation) {
            if (vacation instanceof OAVacationInfo) {
                OAVacationInfo vacationInfo = (OAVacationInfo) vacation;
                if (vacationInfo.getStatus() == 3 || vacationInfo.getStatus() == 5) {
                    for (VacationStatistics statistics : mStatistics) {
                        if (statistics.getvType().getCode().equals(vacationInfo.getType_code())) {
                            statistics.getVacationList().add(vacationInfo);
                            // parseDouble throws on a null or non-numeric duration, which would
                            // abort the rebuild.
                            double duration = Double.parseDouble(vacationInfo.getR_duration());
                            statistics.setvDay(statistics.getvDay()+duration);
                            // break stops after the first matching group, so a duplicated type
                            // code never counts a record twice.
                            break;
                        }
                    }
                }
            }
            // A separate instanceof check, so travel records are grouped and summed the same way
            // as vacation records.
            if (vacation instanceof OATravelInfo) {
                OATravelInfo tripInfo = (OATravelInfo) vacation;
                if (tripInfo.getStatus() == 3 || tripInfo.getStatus() == 5) {
                    for (VacationStatistics statistics : mStatistics) {
                        if (statistics.getvType().getCode().equals(tripInfo.getType_code())) {
                            statistics.getVacationList().add(tripInfo);
                            double duration = Double.parseDouble(tripInfo.getR_duration());
                            statistics.setvDay(statistics.getvDay()+duration);
                            break;
                        }
                    }
                }
            }
        }
        // Called once after both loops, so the list redraws with the complete groups.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a month picker that starts on today. Its maximum date is 01:00 on the first day of the
     * current month, so later months cannot be chosen.
     */
    private void showDateChoose() {
        final Calendar c = Calendar.getInstance();
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity,
                android.R.style.Theme_Holo_Light_Dialog);
        final FixedHoloDatePickerDialog dialog = new FixedHoloDatePickerDialog(wrapper
                , new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the year and month are used; the chosen day is ignored.
                setShowDate(year, monthOfYear);
                getData();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        // For zero-based month 2 the string has month "3" and day "01". Adding one converts the
        // month to the calendar number that parseDate reads.
        picker.setMaxDate(DateTime.parseDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-01 01:00:00").getTime());

        dialog.setTitle(R.string.select_month);
        dialog.show();
    }

    /**
     * month is zero-based. For year Y and month 0, the label reads Y, the year string, 1 and the
     * month string. mDate becomes day 1 of that month at 00:00:00, built by formatting the date
     * and parsing it back with "yyyy-MM-dd HH:mm:ss".
     */
    private void setShowDate(int year, int month) {
        String time = year + getResources().getString(R.string.year) +
                (month + 1) + getResources().getString(R.string.month);
        mTv_time.setText(time);
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.string2Date(DateUtils.getTime(year, month + 1, 1, 0, 0, 0), "yyyy-MM-dd HH:mm:ss"));
        mDate = c.getTime();
    }
}
