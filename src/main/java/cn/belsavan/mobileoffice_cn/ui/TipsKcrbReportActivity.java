/*
 * Shows a daily stock report as a vertical list of cards, one per TipsKcrb record, with amounts in
 * yuan or ten-thousand yuan. getData starts mDate at today, fetches the holiday list, keeps
 * DateUtils.getLastWorkDate's result as mDate, then enables the date picker and calls getReports.
 * getReports loads the records for mDate into mData, and its handler rebuilds the list through
 * initReport and addProcessLayout. Picking a date or tapping the unit label both call getReports
 * again, so mDate and mUnit are the state that every load and render reads.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entity.TipsKcrb;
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

public class TipsKcrbReportActivity extends BaseActivity {

    /**
     * mTv_date comes from the layout while mTv_unit is built in code; mTv_date gets its click
     * listener only once the holiday lookup succeeds.
     */
    private TextView mTv_date,mTv_unit;
    /**
     * Date in yyyy-MM-dd form that every report request sends; written by getData and by the date
     * picker.
     */
    private String mDate;
    private LinearLayout mLay_report;
    /**
     * Replaced wholesale by each load; initReport treats null the same as an empty list.
     */
    private List<TipsKcrb> mData = new ArrayList<>();
    /**
     * Defaults to WanYuan, which is why initViews starts the label with the btn_switch_false
     * drawable.
     */
    private UnitType mUnit = UnitType.WanYuan;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, "库存日报表");
        mLay_report = (LinearLayout) findViewById(R.id.lay_report);
        ImageView set=(ImageView) findViewById(R.id.set);
        // The unit label takes the set icon's layout params with a wrap-content width, then goes
        // into the title bar at child index 3, so that bar must already hold at least three
        // children.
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
    protected int getLayoutId() {
        return R.layout.activity_tips_kcrb_report;
    }

    @Override
    public void initListener() {
        mTv_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the only two units; the drawable follows the same rule as
                // initViews, btn_switch_false for WanYuan and btn_switch_true for Yuan.
                mUnit=UnitType.WanYuan == mUnit ? UnitType.Yuan : UnitType.WanYuan;
                mTv_unit.setText(mUnit.getHintUnit());
                mTv_unit.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,ContextCompat.getDrawable(mActivity, mUnit == UnitType.WanYuan ?
                                R.drawable.btn_switch_false : R.drawable.btn_switch_true), null);
                // The unit is applied only while rendering, yet this refetches the report for the
                // current mDate rather than re-rendering mData.
                getReports();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the date view is handled here; other ids are left to super.onClick.
        if (v.getId() ==R.id.tv_getdate){
            // The picker helper receives mTv_date, and the text it reports becomes the new mDate
            // before a fresh load.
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
        // Today as yyyy-MM-dd is the starting point that getLastWorkDate adjusts; a unit toggle
        // before the lookup finishes still loads with this value.
        mDate = DateUtils.data2String(new Date(), "yyyy-MM-dd");
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread object, OkHttpUtils okHttpUtils, Handler handler) {
                try {
                    List<Holiday> vacations = VacationNetHelper.getHoliday(object, okHttpUtils, handler);
                    // A null holiday list ends run without posting 253, so the date label keeps no
                    // listener and no report is loaded.
                    if (vacations == null) return;
                    mDate = DateUtils.getLastWorkDate(vacations, mDate);
                    // 253 hands control to handleMessage, which shows the date and starts the
                    // report load.
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are posted with code 254 and the exception text as msg.obj.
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
                        // The listener is attached only here, after the work date is known, so the
                        // picker cannot open earlier; text and tag both get the final mDate before
                        // getReports reads it.
                        mTv_date.setOnClickListener(TipsKcrbReportActivity.this);
                        mTv_date.setText(mDate);
                        mTv_date.setTag(mDate);
                        getReports();
                        return true;
                    case 252://获取服务器数据出错
                        initDataError(true);
                        return false;
                    // Code 247 shows msg.obj as a short toast only when it is a String; other
                    // payloads are dropped but the message still counts as handled.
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
                    // mData is overwritten directly with the helper's result, which initReport
                    // later reads from handleMessage.
                    mData = ReportNetHelper.loadTipsKcrb(object, okHttpUtils, handler, mDate);
                    // On a null result run ends without posting a success message.
                    if (mData == null) return;
                    handler.sendEmptyMessage(253);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // initReport runs before the switch, so the list is rebuilt from mData for every
                // code that arrives, error codes included.
                initReport();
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

    private void initReport() {
        // Cleared first so a null or empty result leaves the screen blank instead of showing the
        // previous date's cards.
        mLay_report.removeAllViews();
        if (mData == null || mData.isEmpty()) return;
        LayoutInflater inflater = (LayoutInflater) mActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < mData.size(); i++) {
            // The position flags choose the card background; with one record both are true, and
            // with three records the middle card gets neither.
            addProcessLayout(inflater, mData.get(i), i == 0, i == (mData.size() - 1));
        }
    }

    private void addProcessLayout(LayoutInflater inflater, TipsKcrb kcrb, boolean isFirst, boolean isLast) {
        // Inflated with mLay_report as parent only for layout params, then filled and added at the
        // end, so no half-filled card is attached.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_tipskcrb, mLay_report, false);
        ((TextView) layout.findViewById(R.id.tips_kcrb_acc_code)).setText(kcrb.getAcc_code());
        ((TextView) layout.findViewById(R.id.tips_kcrb_acc_name)).setText(kcrb.getAcc_name());
        // In WanYuan mode the amount string is parsed and divided by 10000, e.g. "1234500" becomes
        // 123.45 and then "123.45"; in Yuan mode the raw string passes through untouched, so only
        // WanYuan mode throws on a null or non-numeric amount.
        String tips_kcrb_pre_amt =String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(kcrb.getPre_amt())/10000:kcrb.getPre_amt());
        String tips_kcrb_now_inc =String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(kcrb.getNow_inc())/10000:kcrb.getNow_inc());
        String tips_kcrb_now_pay =String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(kcrb.getNow_pay())/10000:kcrb.getNow_pay());
        String tips_kcrb_now_amt =String.valueOf(mUnit==UnitType.WanYuan?Double.parseDouble(kcrb.getNow_amt())/10000:kcrb.getNow_amt());
        ((TextView) layout.findViewById(R.id.tips_kcrb_pre_amt))
                .setText(DataFormater.getMoneyFormat(tips_kcrb_pre_amt,mUnit.getStrUnit()));
        ((TextView) layout.findViewById(R.id.tips_kcrb_now_inc))
                .setText(DataFormater.getMoneyFormat(tips_kcrb_now_inc,mUnit.getStrUnit()));
        ((TextView) layout.findViewById(R.id.tips_kcrb_now_pay))
                .setText(DataFormater.getMoneyFormat(tips_kcrb_now_pay,mUnit.getStrUnit()));
        ((TextView) layout.findViewById(R.id.tips_kcrb_now_amt))
                .setText(DataFormater.getMoneyFormat(tips_kcrb_now_amt,mUnit.getStrUnit()));
        setBackGroundForLayout(layout, isFirst, isLast);
        mLay_report.addView(layout);
    }

    /**
     * Four cases by position: a lone card, the first card, the last card and any card in between
     * each get a separate drawable.
     */
    private void setBackGroundForLayout(View layout, boolean isFirst, boolean isLast) {
        if (isFirst && isLast) {
            layout.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
        } else if (isFirst) {
            layout.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
        } else if (isLast) {
            layout.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
        } else {
            layout.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
        }
    }

    /**
     * Each constant pairs the label shown on the title-bar toggle with the unit suffix passed to
     * DataFormater.getMoneyFormat.
     */
    private enum UnitType{
        Yuan(0,"单位:元","元"),WanYuan(1,"单位:万元","万元");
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
