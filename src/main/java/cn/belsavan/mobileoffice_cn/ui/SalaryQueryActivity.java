/*
 * Shows the signed-in user's salary for a chosen month, switching between a binding form and a
 * detail list. checkBinding fetches the binding record. With no record it shows the form. With a
 * record, getMaxMonth reads the newest available year and month from both an old and a new salary
 * source, and bindingOrDetail(DETAIL) then loads that month through loadData. Every network step
 * is an AsyOkHttpThread whose run posts codes 253, 252 or 254 through the handler to
 * handleMessage, which updates the views. The fields written in run (binding record, max
 * year/month, column lists) are read afterwards in handleMessage. Binding success re-enters
 * checkBinding, and unbinding returns to the form.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.WWSalCol;
import cn.belsavan.mobileoffice_cn.entity.WWSalDetail;
import cn.belsavan.mobileoffice_cn.entity.YTHSalCol;
import cn.belsavan.mobileoffice_cn.entity.YTHSalDetail;
import cn.belsavan.mobileoffice_cn.entity.YTHSalaryUser;
import cn.belsavan.mobileoffice_cn.entity.YTHSalaryUserBind;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FixedHoloDatePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.SalaryNetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 工资查询主界面
 */
public class SalaryQueryActivity extends BaseActivity {
    /**
     * Container for the binding form; bindingOrDetail keeps exactly one of this and
     * mLay_detailView visible.
     */
    private LinearLayout mLay_bindingView;
    private LinearLayout mLay_detailView;
    /**
     * Tags passed to bindingOrDetail to pick which container is shown.
     */
    private final int BINDING = 0;
    private final int DETAIL = 1;
    // 绑定记录
    private YTHSalaryUserBind mUserBind;
    /**
     * Salary user fetched fresh on every loadData; its ic id and card feed the old-source queries
     * and its per id feeds the new-source query.
     */
    private YTHSalaryUser mUserSalUser;
    /**
     * Newest year/month held by the old source; any requested month at or before it is routed to
     * the old queries. A value of 0 means not loaded or unbound.
     */
    private int mOldMaxYear = 0;
    private int mOldMaxMonth = 0;
    /**
     * Newest year/month held by the new source; used for the first loaded month, the date label
     * and the picker's maximum date.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    /**
     * Last date picked in the dialog, in the picker's 0-based month form; -1 means nothing picked
     * yet, so the dialog opens on today. The month test is >= 0 because January is 0.
     */
    private int cacheYear = -1;
    private int cacheMonth = -1;
    private TextView mTv_date;
    /**
     * Target for the generated result rows; clearData empties it before each redraw.
     */
    private LinearLayout ll_reportdetail;
    private LayoutInflater lif;
    /**
     * Column definitions for the new and old sources, replaced inside loadData's run and read by
     * its handleMessage.
     */
    private List<YTHSalCol> mYTHSal = new ArrayList<>();
    private List<WWSalCol> mWWSal = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_salaryquery;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle state) {
        // checkBinding starts the whole load chain as soon as the views are looked up.
        UiUtil.bindBack(this, R.id.back);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.wage_search);
        mLay_bindingView = ((LinearLayout) findViewById(R.id.lay_bindingView));
        mLay_detailView = ((LinearLayout) findViewById(R.id.lay_detailView));
        checkBinding();
        ll_reportdetail = (LinearLayout) findViewById(R.id.lay_data);
        lif = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * BINDING hides and disables the unbind icon, so unbinding can only be reached from the detail
     * view. DETAIL enables it and labels the date with the new source's max month, unpadded. It
     * then loads that month directly, without setting isLoading.
     */
    private void bindingOrDetail(int tag) {
        switch (tag) {
            case BINDING:
                mLay_bindingView.setVisibility(View.VISIBLE);
                mLay_detailView.setVisibility(View.GONE);
                ImageView iv = ((ImageView) findViewById(R.id.set));
                iv.setVisibility(View.INVISIBLE);
                iv.setClickable(false);
                TextView mTv_binding = ((TextView) findViewById(R.id.tv_binding));
                mTv_binding.setOnClickListener(this);
                break;
            case DETAIL:
                mLay_bindingView.setVisibility(View.GONE);
                mLay_detailView.setVisibility(View.VISIBLE);
                ImageView iv1 = ((ImageView) findViewById(R.id.set));
                iv1.setVisibility(View.VISIBLE);
                iv1.setClickable(true);
                iv1.setOnClickListener(this);
                iv1.setImageResource(R.mipmap.tit_nobinding);
                mTv_date = ((TextView) findViewById(R.id.tv_getdate));
                mTv_date.setOnClickListener(this);
                mTv_date.setText(mMaxYear + "年" + mMaxMonth + "月");
                loadData(mMaxYear, mMaxMonth);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set:
                // cancelBinding runs only from the positive button; the negative button just
                // closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.salary_iscancel_binding)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelBinding();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
            case R.id.tv_getdate:
                try {
                    Calendar calendar = Calendar.getInstance();
                    Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                    FixedHoloDatePickerDialog dialog;
                    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // isLoading blocks a second pick while a picker-started load is
                            // pending; loadData's handleMessage clears it whatever the outcome.
                            if (!isLoading) {
                                // the picker works with 0-based months, the query with 1-based ones
                                cacheYear = year;
                                cacheMonth = monthOfYear;
                                // Picker months are 0-based and queries 1-based: picking the third
                                // month gives monthOfYear 2, cached as 2, queried and labelled as
                                // 3.
                                setChoseDate(year, monthOfYear + 1);
                                loadData(year, monthOfYear + 1);
                                isLoading = true;
                            }
                        }
                    };
                    // Reopens on the last pick when there is one, otherwise on the current year
                    // and month.
                    int year = cacheYear > 0 ? cacheYear : calendar.get(Calendar.YEAR);
                    int month = cacheMonth >= 0 ? cacheMonth : calendar.get(Calendar.MONTH);
                    dialog = new FixedHoloDatePickerDialog(
                            dialogContext, onDateSetListener, year, month, calendar.get(Calendar.DAY_OF_MONTH));
                    DatePicker datePicker = dialog.getDatePicker();
                    // Caps the picker at day 1 of the new source's max month. With mMaxMonth 3 the
                    // string ends in "-03-01 01:00:00", so no later month can be chosen.
                    String monthST = mMaxMonth < 10 ? "0" + mMaxMonth : "" + mMaxMonth;
                    String dateST = mMaxYear + "-" + monthST + "-01 01:00:00";
                    datePicker.setMaxDate(DateTime.parseDate(dateST).getTime());
                    dialog.setTitle("请选择查询月份");
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_binding:
                EditText user_name = ((EditText) findViewById(R.id.user_name));
                EditText user_sfz = ((EditText) findViewById(R.id.user_sfz));
                EditText user_card = (EditText) findViewById(R.id.user_card);
                String name = user_name.getText().toString();
                String user_sfz12 = user_sfz.getText().toString();
                String user_card11 = user_card.getText().toString();
                // Checks name, then ID number, then card number; only the first empty field is
                // reported. Text is not trimmed, so spaces count as input.
                if (name.isEmpty()) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                } else if (user_sfz12.isEmpty()) {
                    Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                } else if (user_card11.isEmpty()) {
                    Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
                } else {
                    bindingCmd(name, user_sfz12, user_card11);
                }
                break;
        }
    }


    // handler messages: 253 = success, 252 = failure, 254 = exception
    private void checkBinding() {
        // Only the first returned record is kept. A null or empty list leaves mUserBind unchanged,
        // and 253 is still sent, so handleMessage chooses the form or getMaxMonth from mUserBind
        // alone.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) {
                try {
                    List<YTHSalaryUserBind> tmp = SalaryNetHelper.loadUserBind(thread, utils, handler);
                    if (tmp != null && !tmp.isEmpty()) {
                        mUserBind = tmp.get(0);
                    }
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
                if (msg.what == 253) {
                    if (mUserBind == null) {
                        bindingOrDetail(BINDING);
                    } else {
                        // A bound user needs both sources' max months before the detail view can
                        // load anything.
                        getMaxMonth();
                    }
                    return true;
                }
                if (msg.what == 254) {
                    Toast.makeText(mActivity, "初始化工资查询失败,请联系管理员", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }).setHintMsg("正在查询绑定信息，请稍候...").start();
    }


    /**
     * Sends the three form values to doUserBind. A true result posts 253; false posts 252 with obj
     * "1" to mark a rejected ID/card pair.
     */
    private void bindingCmd(final String name, final String user_sfz, final String user_card) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) {
                try {
                    Message msg = handler.obtainMessage();
                    if (SalaryNetHelper.doUserBind(thread, utils, handler, user_sfz, user_card, name)) {
                        msg.what = 253;
                    } else {
                        msg.what = 252;
                        msg.obj = "1";
                    }
                    handler.sendMessage(msg);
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
                if (msg.what == 253) {
                    // Success does not switch views itself; re-running checkBinding fetches the
                    // new record and continues the normal chain.
                    checkBinding();
                    if (msg.obj != null && msg.obj.equals("-1")) {
                        Toast.makeText(mActivity, "老工资系统绑定失败", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if (msg.what == 252) {
                    if (msg.obj != null) {
                        // Obj "1" means the binding was refused; any other non-null obj gets the
                        // generic error. A 254 is left unhandled here.
                        if ("1".equals((String) msg.obj)) {
                            Toast.makeText(mActivity, "查询失败，请核实身份证与银行卡号", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "数据请求异常,请联系管理员", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        }).setHintMsg("正在绑定").start();
    }

    /**
     * Reads four values as integers; a non-numeric reply throws and becomes 254. If any value is 0
     * the detail view is never shown, only a toast.
     */
    private void getMaxMonth() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) {
                try {
                    mMaxYear = Integer.parseInt(SalaryNetHelper.getMaxYear(thread, utils));
                    mMaxMonth = Integer.parseInt(SalaryNetHelper.getMaxMonth(thread, utils));
                    mOldMaxYear = Integer.parseInt(SalaryNetHelper.getMaxYearOld(thread, utils));
                    mOldMaxMonth = Integer.parseInt(SalaryNetHelper.getMaxMonthOld(thread, utils));
                    if (mMaxYear == 0 || mMaxMonth == 0 || mOldMaxYear == 0 || mOldMaxMonth == 0) {
                        handler.sendEmptyMessage(252);
                    } else {
                        handler.sendEmptyMessage(253);
                    }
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
                if (msg.what == 253) {
                    bindingOrDetail(DETAIL);
                    return true;
                }
                if (msg.what == 252) {
                    Toast.makeText(mActivity, "获取月份失败", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Set only by the date picker path and cleared in loadData's handleMessage.
     */
    private boolean isLoading = false;

    /**
     * Loads one month's rows and redraws the list. A month goes to the old source when it is not
     * after the old max: with old max at year Y month 6, Y/6 and every month of Y-1 go old, while
     * Y/7 and Y+1 go new.
     */
    private void loadData(final int year, final int month) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) {
                try {
                    // Depends on mUserBind being set, which checkBinding guarantees before
                    // getMaxMonth and this method are reached.
                    List<YTHSalaryUser> tmpUser = SalaryNetHelper.loadUserInfo(thread, utils, handler, mUserBind.getSal_id(), mUserBind.getSal_name());
                    if (tmpUser == null || tmpUser.isEmpty()) {
                        handler.sendEmptyMessage(252);
                        return;
                    }
                    mUserSalUser = tmpUser.get(0);
                    if (year <= mOldMaxYear && (year != mOldMaxYear || month <= mOldMaxMonth)) {
                        mWWSal = SalaryNetHelper.loadSalColOld(thread, utils, handler, mUserSalUser.getSal_ic_id(), mUserSalUser.getSal_card(), year + "", month + "");
                        if (mWWSal != null) {
                            // Joins the old column field names, each prefixed with ",s.": columns
                            // a and b give ",s.a,s.b". This string is the field list passed to
                            // loadSalDataOld.
                            StringBuilder sb = new StringBuilder();
                            for (WWSalCol wc : mWWSal) {
                                sb.append(",s." + wc.getField_name());
                            }
                            List<WWSalDetail> details = SalaryNetHelper.loadSalDataOld(thread, utils, handler, sb.toString(), mUserSalUser.getSal_ic_id(), mUserSalUser.getSal_card(), year + "", month + "");
                            if (details == null || details.isEmpty()) {
                                handler.sendEmptyMessage(252);
                                return;
                            }
                            WWSalDetail detail = details.get(0);
                            for (WWSalCol wc : mWWSal) {
                                // Old-source values are money-formatted with the 元 suffix here in
                                // run, so setOldData later shows them as is.
                                wc.setData(DataFormater.getMoneyFormat(detail.getByAttributeName(wc.getField_name()) + "", "元"));
                            }
                            handler.sendEmptyMessage(253);
                        } else {
                            handler.sendEmptyMessage(252);
                        }
                    } else {
                        // New-source columns are requested by year alone; the per-month values
                        // come from loadSalData keyed by the user's per id.
                        mYTHSal = SalaryNetHelper.loadSalCol(thread, utils, handler, String.valueOf(year));
                        if (mYTHSal != null) {
                            List<YTHSalDetail> details = SalaryNetHelper.loadSalData(thread, utils, handler, mUserSalUser.getSal_per_id(), year + "", month + "");
                            if (details == null || details.isEmpty()) {
                                handler.sendEmptyMessage(252);
                                return;
                            }
                            YTHSalDetail salDetail = details.get(0);

                            for (YTHSalCol col : mYTHSal) {
                                // Each column takes the detail attribute named by its field code.
                                // A non-String value throws ClassCastException, which reaches the
                                // 254 path.
                                col.setData((String) salDetail.getByAttributeName(col.getField_code()));
                            }
                            // Sorts ascending by idx so display order follows idx rather than
                            // server order.
                            Collections.sort(mYTHSal, new Comparator<YTHSalCol>() {
                                @Override
                                public int compare(YTHSalCol o1, YTHSalCol o2) {
                                    return Integer.compare(o1.getIdx(), o2.getIdx());
                                }
                            });
                            handler.sendEmptyMessage(253);
                        } else {
                            handler.sendEmptyMessage(252);
                        }
                    }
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
                isLoading = false;
                if (msg.what == 253) {
                    clearData();
                    // Must repeat run's routing test exactly, because it decides which of the two
                    // lists run has just filled.
                    if (year <= mOldMaxYear && (year != mOldMaxYear || month <= mOldMaxMonth)) {
                        // Name and display ID rows always come first, taken from the binding
                        // record rather than the salary data.
                        setOldData("姓名", mUserBind.getSal_name());
                        setOldData("身份证号", mUserBind.getShowSal_id());
                        for (int i = 0; i < mWWSal.size(); i++) {
                            // Old columns are shown when is_show is 1. New columns are shown when
                            // visible is 1 and go through setData, which does the money
                            // formatting.
                            if (mWWSal.get(i).getIs_show() == 1) {
                                setOldData(mWWSal.get(i).getField_cname(), mWWSal.get(i).getData());
                            }
                        }
                    } else {
                        setOldData("姓名", mUserBind.getSal_name());
                        setOldData("身份证号", mUserBind.getShowSal_id());
                        for (int i = 0; i < mYTHSal.size(); i++) {
                            if (mYTHSal.get(i).getVisible() == 1) {
                                setData(mYTHSal.get(i));
                            }
                        }
                    }

                    return true;
                }
                if (msg.what == 252) {
                    // A 252 replaces the list with a single 暂无数据 row. A 254 returns false and
                    // leaves the previous rows on screen.
                    clearData();
                    setOldData("暂无数据", "");
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Calls undoUserBind. Only a true result resets the local state, and false only shows a toast.
     */
    private void cancelBinding() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) {
                try {
                    boolean result = SalaryNetHelper.undoUserBind(thread, utils, handler);
                    if (result) {
                        handler.sendEmptyMessage(253);
                    } else {
                        handler.sendEmptyMessage(252);
                    }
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
                if (msg.what == 253) {
                    // Zeroes both max months and the binding record so no stale routing or date
                    // cap survives. cacheYear/cacheMonth are kept, so the picker reopens on the
                    // last pick after rebinding.
                    mOldMaxYear = 0;
                    mOldMaxMonth = 0;
                    mUserBind = null;
                    mMaxYear = 0;
                    mMaxMonth = 0;
                    bindingOrDetail(BINDING);
                    clearData();
                    return true;
                }
                if (msg.what == 252) {
                    Toast.makeText(mActivity, "取消失败", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        }).setHintMsg("正在取消绑定").start();
    }

    private void setData(YTHSalCol col) {
        // Inflating against ll_reportdetail with attach false gives the row the container's layout
        // params; addView then appends it at the end.
        final View v = lif.inflate(R.layout.dynreport_salary, ll_reportdetail, false);
        TextView item1 = (TextView) v.findViewById(R.id.tv_reportdetail);
        TextView item2 = (TextView) v.findViewById(R.id.tv_reportdetaildata);
        item1.setText(col.getField_name());
        // New-source values are stored raw, so they are money-formatted here at render time.
        item2.setText(DataFormater.getMoneyFormat(col.getData(), "元"));
        ll_reportdetail.addView(v);
    }

    /**
     * Adds a label/value row with the strings exactly as given, used for headers, old-source
     * values and the empty notice.
     */
    private void setOldData(String item1, String item2) {
        final View v = lif.inflate(R.layout.dynreport_salary, ll_reportdetail, false);
        TextView tv_item1 = (TextView) v.findViewById(R.id.tv_reportdetail);
        TextView tv_item2 = (TextView) v.findViewById(R.id.tv_reportdetaildata);
        tv_item1.setText(item1);
        tv_item2.setText(item2);
        ll_reportdetail.addView(v);
    }

    private void clearData() {
        ll_reportdetail.removeAllViews();
    }

    /**
     * Picker-chosen dates show a zero-padded month (3 gives "03", 11 stays "11"), unlike the
     * unpadded label set in bindingOrDetail.
     */
    private void setChoseDate(int year, int month) {
        String date = year + "年" + formatMonth(month) + "月";
        mTv_date.setText(date);
    }

    private String formatMonth(int month) {
        return month < 10 ? "0" + month : "" + month;
    }
}
