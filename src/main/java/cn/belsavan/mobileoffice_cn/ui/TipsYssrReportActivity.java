/*
 * Shows a budget income report as a scrolling table with a locked header row and first column, one
 * row per TipsYssr record with five period amounts in yuan or ten-thousand yuan. getData sets
 * mDate to today, fetches the holiday list, keeps DateUtils.getLastWorkDate's result, then enables
 * the date picker and calls getReports. getReports stores the records in mData, and its handler
 * runs parseData, which turns them into string rows in mReports and hands those to initTable to
 * build a fresh LockTableView. The date picker and the unit toggle each trigger getReports again,
 * so mDate and mUnit are read by every load and render.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.belsavan.locktable.locktableview.LockTableView;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entity.TipsYssr;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.ReportNetHelper;
import cn.belsavan.vacation.askele.Holiday;
import cn.belsavan.vacation.util.VacationNetHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TipsYssrReportActivity extends BaseActivity {

    /**
     * mTv_date comes from the layout while mTv_unit is built in code; mTv_date gets its click
     * listener only after the holiday lookup succeeds.
     */
    private TextView mTv_date,mTv_unit;
    /**
     * Date in yyyy-MM-dd form sent with every report request; written by getData and by the date
     * picker.
     */
    private String mDate;
    /**
     * Replaced by each load and set to null when the load throws, which makes parseData clear the
     * table.
     */
    private List<TipsYssr> mData = new ArrayList<>();
     /**
      * Table model given to LockTableView: row 0 holds the seven column headers and each later row
      * one record; it is cleared and refilled in place, never reassigned.
      */
     private final ArrayList<ArrayList<String>> mReports = new ArrayList<>();
    /**
     * Defaults to WanYuan, matching the btn_switch_false drawable that initViews sets first.
     */
    private UnitType mUnit = UnitType.WanYuan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tips_yssr_report;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, "预算收入报表");
        ImageView set=(ImageView) findViewById(R.id.set);
        // The unit label takes the set icon's layout params with a wrap-content width and is
        // inserted into the title bar at child index 3, so that bar must already hold at least
        // three children.
        mTv_unit = new TextView(this);
        ViewGroup.LayoutParams unitLayoutParams=set.getLayoutParams();
        unitLayoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        mTv_unit.setLayoutParams(unitLayoutParams);
        mTv_unit.setGravity(Gravity.CENTER);
        mTv_unit.setTextColor(getColor(R.color.tit_blue));
        ((LinearLayout) findViewById(R.id.lay_title)).addView(mTv_unit, 3);
        mTv_unit.setText(mUnit.getHintUnit());
        mTv_unit.setCompoundDrawablesWithIntrinsicBounds(null,
                null,ContextCompat.getDrawable(mActivity, R.drawable.btn_switch_false), null);
        mTv_unit.setCompoundDrawablePadding(10);
        mTv_date = (TextView) findViewById(R.id.tv_getdate);
    }

    @Override
    public void initListener() {
        mTv_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the only two units; btn_switch_false marks WanYuan and
                // btn_switch_true marks Yuan, as in initViews.
                mUnit=UnitType.WanYuan == mUnit ? UnitType.Yuan : UnitType.WanYuan;
                mTv_unit.setText(mUnit.getHintUnit());
                mTv_unit.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,ContextCompat.getDrawable(mActivity, mUnit == UnitType.WanYuan ?
                                R.drawable.btn_switch_false : R.drawable.btn_switch_true), null);
                // The unit is applied only in parseData, yet this refetches the report for the
                // current mDate rather than rebuilding from mData.
                getReports();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the date view is handled here; other ids are left to super.onClick.
        if (v.getId() ==R.id.tv_getdate){
            // The picker helper receives mTv_date, and the text it reports becomes mDate before a
            // fresh load.
            AppUtil.ShowDatePickerDialogByDefTime(mActivity, mTv_date, new AppUtil.DatePickerListener() {
                @Override
                public void onDateSelected(String text) {
                    mDate = text;
                    getReports();
                }
            });
        }
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    public void getData() {
        // Today as yyyy-MM-dd is the value getLastWorkDate adjusts; a unit toggle before the
        // lookup finishes still loads with it.
        mDate = DateUtils.data2String(new Date(), "yyyy-MM-dd");
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread object, OkHttpUtils okHttpUtils, Handler handler) {
                try {
                    List<Holiday> vacations = VacationNetHelper.getHoliday(object, okHttpUtils, handler);
                    // A null holiday list ends run without posting 253, so the date label keeps no
                    // listener and no report is requested.
                    if (vacations == null) return;
                    mDate = DateUtils.getLastWorkDate(vacations, mDate);
                    // 253 hands control to handleMessage, which shows the date and starts the
                    // report load.
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures go out with code 254 and the exception text as msg.obj.
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253://获取服务器数据成功
                        // The picker becomes reachable only here, after the work date is known;
                        // text and tag both get the final mDate before getReports reads it.
                        mTv_date.setOnClickListener(TipsYssrReportActivity.this);
                        mTv_date.setText(mDate);
                        mTv_date.setTag(mDate);
                        getReports();
                        return true;
                    case 252://获取服务器数据出错
                        initDataError(true);
                        return false;
                    // Code 247 shows msg.obj as a short toast only when it is a String; other
                    // payloads are ignored but the message still counts as handled.
                    case 247:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                // Any code not listed above, 254 included, returns false.
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void getReports() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread object, OkHttpUtils okHttpUtils, Handler handler) {
                try {
                    // mData is overwritten directly with the helper's result, which parseData
                    // reads later from handleMessage.
                    mData = ReportNetHelper.loadTipsYssr(object, okHttpUtils, handler, mDate);
                    if (mData == null) return;
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nulling mData here means a parseData call afterwards clears the table
                    // instead of keeping the previous date's rows.
                    mData = null;
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // parseData runs before the switch, so the table is rebuilt or cleared for every
                // code that arrives, error codes included.
                parseData();
                switch (msg.what) {
                    case 253://获取服务器数据成功
                        return true;
                    case 252://获取服务器数据出错
                        initDataError(true);
                        return false;
                    case 247:
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void parseData() {
        // A null or empty result clears both the model and the container, so no header-only table
        // is shown.
        if (mData == null || mData.isEmpty()) {
            mReports.clear();
            ((LinearLayout) findViewById(R.id.lay_report)).removeAllViews();
           return;
        }
        // Rows are built in a local list first so that a failed conversion leaves mReports and the
        // shown table unchanged.
        List<ArrayList<String>> mRecords = new ArrayList<>();
        ArrayList<String> reportItem=new ArrayList<>();
        // Seven header columns in the same order as each record row: name, code, then the day,
        // ten-day, month, quarter and year amounts.
        reportItem.add("科目名称");
        reportItem.add("科目代码");
        reportItem.add("日累计金额");
        reportItem.add("旬累计金额");
        reportItem.add("月累计金额");
        reportItem.add("季累计金额");
        reportItem.add("年累计金额");
        mRecords.add(reportItem);
        try {
        for (TipsYssr tipsYssr : mData) {
            ArrayList<String> record=new ArrayList<>();
            record.add(tipsYssr.getBs_name());
            record.add(tipsYssr.getBs_code());
            // In WanYuan mode each amount is parsed and divided by 10000, e.g. "50000" becomes 5.0
            // and then "5.0" before formatting; in Yuan mode the raw string is passed through
            // untouched.
            String day = String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(tipsYssr.getM_day())/10000:tipsYssr.getM_day());
            String halfmonth = String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(tipsYssr.getM_halfmonth())/10000:tipsYssr.getM_halfmonth());
            String month = String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(tipsYssr.getM_month())/10000:tipsYssr.getM_month());
            String quarter = String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(tipsYssr.getM_quarter())/10000:tipsYssr.getM_quarter());
            String year = String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(tipsYssr.getM_year())/10000:tipsYssr.getM_year());

            record.add(DataFormater.getMoneyFormat(day,mUnit.getStrUnit()));
            record.add(DataFormater.getMoneyFormat(halfmonth,mUnit.getStrUnit()));
            record.add(DataFormater.getMoneyFormat(month,mUnit.getStrUnit()));
            record.add(DataFormater.getMoneyFormat(quarter,mUnit.getStrUnit()));
            record.add(DataFormater.getMoneyFormat(year,mUnit.getStrUnit()));
            mRecords.add(record);
        }
        } catch (NumberFormatException | NullPointerException e) {
            // One null or non-numeric amount stops the whole rebuild, so the earlier model and
            // table stay on screen.
            return;
        }
        // The model is swapped only after every record converted, keeping header and rows
        // consistent for initTable.
        mReports.clear();
        mReports.addAll(mRecords);
        initTable();
    }

    private void initTable() {
        LinearLayout layout_report = (LinearLayout) findViewById(R.id.lay_report);
        // Old table views are removed and a new LockTableView is built on each render rather than
        // updating the existing one.
        layout_report.removeAllViews();
        LockTableView mLockTableView = new LockTableView(this, layout_report, mReports);
        // Column 0 (names) gets 120 and column 1 (codes) gets 60, while the other columns stay
        // between the 20 minimum and the 240 maximum.
        mLockTableView.setLockFristColumn(true) //是否锁定第一列
                .setLockFristRow(true) //是否锁定第一行
                .setMaxColumnWidth(240) //列最大宽度
                .setMinColumnWidth(20) //列最小宽度
                .setColumnWidth(1,60)//设置指定列宽度
                .setMinRowHeight(10)//行最小高度
                .setMaxRowHeight(60)//行最大高度
                .setTextViewSize(16) //单元格字体大小
                .setCellPadding(8) //设置单元格内边距
                .setFristRowBackGroudColor(R.color.table_head)//表头背景色
                .setTableHeadTextColor(R.color.beijin) //表头字体颜色
                .setTableContentTextColor(R.color.border_color)//单元格字体颜色
                .setNullableString("N/A") //设置空值代替符
                .setOnItemSeletor(R.color.dashline_color)//设置点击某行某列某格背景色
                .setColumnWidth(0,120)
                .show(); //显示表格

        // Pull refresh and load-more are switched off; reloads come only from the date picker and
        // the unit toggle.
        mLockTableView.getTableScrollView().setPullRefreshEnabled(false);
        mLockTableView.getTableScrollView().setLoadingMoreEnabled(false);
    }

    /**
     * Each constant pairs the label shown on the title-bar toggle with the unit suffix passed to
     * DataFormater.getMoneyFormat.
     */
    private enum UnitType{
        Yuan(0,"单位:    元","元"),WanYuan(1,"单位:万元","万元");
        int idx ;String hintUnit;String strUnit;
        UnitType(int idx, String hintUnit, String strUnit) {
            this.idx = idx;
            this.hintUnit = hintUnit;
            this.strUnit = strUnit;
        }

        public int getIdx() {
            return idx;
        }

        public String getHintUnit() {
            return hintUnit;
        }

        public String getStrUnit() {
            return strUnit;
        }
    }
}
