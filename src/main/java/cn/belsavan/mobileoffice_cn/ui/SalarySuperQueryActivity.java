/*
 * Looks up one person's salary for a chosen month from a name and a six-character code, then shows
 * the result as label and value rows. On start, getData fetches the latest available year and
 * month for both the current and the old data on a background thread, preselects the current
 * maximum, and uses it to cap the month picker. A search loads the user first. It then compares
 * the chosen month with the old maximum to pick one of two column-and-detail request pairs, and
 * writes the values into the shared column lists. The callback's handleMessage then builds either
 * the current or the old layout from those lists, using the same comparison.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.WWSalCol;
import cn.belsavan.mobileoffice_cn.entity.WWSalDetail;
import cn.belsavan.mobileoffice_cn.entity.YTHSalCol;
import cn.belsavan.mobileoffice_cn.entity.YTHSalDetail;
import cn.belsavan.mobileoffice_cn.entity.YTHSalaryUser;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FixedHoloDatePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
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
 * 高级查询
 */

public class SalarySuperQueryActivity extends BaseActivity {
    /**
     * Views bound in initViews; mLay_data holds the single result card and is cleared before every
     * render.
     */
    private EditText mEt_user_name;
    private EditText mEt_user_sfz;
    private TextView mTv_month;
    private TextView mTv_search;
    private LinearLayout mLay_data;
    private ScrollView mScr_data;
    private LayoutInflater mLif;

    /**
     * Latest year and month with current data, with a 1-based month. They stay 0 until getMaxMonth
     * succeeds, and they set the picker's upper bound.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    /**
     * Boundary between the two data sets. Chosen months after this year and month use the current
     * requests, and months at or before it use the old ones.
     */
    private int mOldMaxYear = 0;
    private int mOldMaxMonth = 0;
    /**
     * Year and 1-based month used by the search. A value of 0 means no month is chosen yet, and
     * the search button then refuses to run.
     */
    private int mChoseYear = 0;
    private int mChoseMonth = 0;

    /**
     * Last date picked in the dialog, with a 0-based month as DatePicker reports it. A value of -1
     * means nothing has been picked yet, so the dialog opens on today.
     */
    private int cacheYear = -1;
    private int cacheMonth = -1;

    /**
     * Stored only after each validation step passes. The picker's listener checks them to decide
     * whether to search again right away.
     */
    private String mInputUserName;
    private String mInputUserSfz;
    /**
     * First entry returned by loadUserInfo. Both render methods read its department name and card
     * number.
     */
    private YTHSalaryUser mUserSalUser;
    /**
     * Replaced wholesale by doSalarySearch on the worker thread, and each element then receives
     * its value through setData before rendering.
     */
    private List<YTHSalCol>mYTHSal=new ArrayList<>();
    private List<WWSalCol>mWWSal=new ArrayList<>();
    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_salarysuperquery;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text,getString(R.string.salary_super_search));
        mEt_user_name=(EditText)findViewById(R.id.et_user_name);
        mEt_user_sfz=(EditText)findViewById(R.id.et_user_sfz);
        mTv_month=(TextView)findViewById(R.id.tv_month);
        mTv_search=(TextView)findViewById(R.id.tv_search);
        mLay_data=(LinearLayout)findViewById(R.id.lay_data);
        mScr_data=(ScrollView)findViewById(R.id.scr_data);
        // Inflater used by both render methods to build the card and its rows.
        mLif=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void initListener() {
        mTv_month.setOnClickListener(this);
        mTv_search.setOnClickListener(this);
    }

    @Override
    public void getData() {
        // Starts the max-month request, which on success also fills the month label through
        // setChoseDate.
        getMaxMonth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_month:
                try {
                    Calendar c=Calendar.getInstance();
                    // The dialog opens on the cached pick when there is one, otherwise on today.
                    // cacheMonth is tested with >= 0 because January is 0. For example, after
                    // picking March 2023 it reopens with year 2023 and month 2.
                    FixedHoloDatePickerDialog dlg=new FixedHoloDatePickerDialog(
                            new ContextThemeWrapper(SalarySuperQueryActivity.this, android.R.style.Theme_Holo_Light_Dialog),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // The 0-based month is kept for reopening the dialog, and the
                                    // month plus one goes to setChoseDate. For example,
                                    // monthOfYear 0 becomes mChoseMonth 1, shown as 01.
                                    SalarySuperQueryActivity.this.cacheYear = year;
                                    SalarySuperQueryActivity.this.cacheMonth = monthOfYear;
                                    setChoseDate(year,monthOfYear+1);

                                    // Re-runs the query automatically only once a search button
                                    // press has stored both inputs. Before that, picking a month
                                    // only updates the label.
                                    if(!TextUtils.isEmpty(mInputUserName)&&!TextUtils.isEmpty(mInputUserSfz)){
                                        doSalarySearch();
                                    }
                                }
                            },
                            this.cacheYear>0?this.cacheYear:c.get(Calendar.YEAR),
                            this.cacheMonth>=0?this.cacheMonth:c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)
                    );
                    DatePicker dp=dlg.getDatePicker();
                    // Upper bound is the first day of the maximum month. For example, 2024 and 3
                    // give "2024-03-01 01:00:00". Any exception from parsing or building the
                    // dialog is caught and only printed, so the dialog is not shown.
                    String sMaxMonth=formatMonth(mMaxMonth);
                    dp.setMaxDate(DateTime.parseDate(mMaxYear+"-"+sMaxMonth+"-01 01:00:00").getTime());
                    dlg.setTitle("请选择查询月份");
                    dlg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_search:
                // Hides the keyboard and clears old results before validating, so a rejected input
                // leaves the result area empty.
                KeyBoard.hideInput(mActivity,mTv_search);
                mLay_data.removeAllViews();

                // Checks run in order: a non-empty name, then a code of exactly six characters
                // after trimming, then a chosen month. Each field is stored only once its own
                // check passes, so an earlier field can be updated even when a later check fails.
                if(mEt_user_name==null||mEt_user_name.getText().toString().trim().isEmpty()){
                    Toast.makeText(mActivity,R.string.salary_toast_input_name,Toast.LENGTH_SHORT).show();
                    return;
                }
                mInputUserName=mEt_user_name.getText().toString().trim();
                if(mEt_user_sfz==null||mEt_user_sfz.getText().toString().trim().isEmpty()||mEt_user_sfz.getText().toString().trim().length()!=6){
                    Toast.makeText(mActivity,R.string.salary_toast_input_sfz,Toast.LENGTH_SHORT).show();
                    return;
                }
                mInputUserSfz=mEt_user_sfz.getText().toString().trim();
                if(mChoseYear==0||mChoseMonth==0){
                    Toast.makeText(mActivity,R.string.salary_toast_input_month,Toast.LENGTH_SHORT).show();
                    return;
                }
                doSalarySearch();
                break;
        }
    }
    /**
     * Renders the current-format result. It returns without touching the layout when the list is
     * empty. Header rows show the typed name and the user's department and card. Then one row per
     * column whose visible flag is 1 follows, in list order, which doSalarySearch has sorted by
     * idx.
     */
    private void setSalaryData(){
        if(mYTHSal.isEmpty()){
            return;
        }
        mLay_data.removeAllViews();
        View mSalaryView=mLif.inflate(R.layout.item_salary_super,mLay_data,false);

        LinearLayout mLay_user_salary=(LinearLayout)mSalaryView.findViewById(R.id.lay_user_salary);
        TextView mTv_user_en_data=(TextView)mSalaryView.findViewById(R.id.tv_user_en);
        TextView mTv_userdata=(TextView)mSalaryView.findViewById(R.id.tv_user_en_data);
        TextView mTv_user_dept=(TextView)mSalaryView.findViewById(R.id.tv_user_dept);
        TextView mTv_dept=(TextView)mSalaryView.findViewById(R.id.tv_user_dept_data);
        TextView mTv_user_gzkh=(TextView)mSalaryView.findViewById(R.id.tv_user_gzkh);
        TextView mTv_gzkh=(TextView)mSalaryView.findViewById(R.id.tv_user_gzkh_data);

        mTv_user_en_data.setText("姓名");
        mTv_userdata.setText(mInputUserName);
        mTv_user_dept.setText("所属部门");
        mTv_dept.setText(mUserSalUser.getSal_agency_name());
        mTv_user_gzkh.setText("工资卡号");
        mTv_gzkh.setText(mUserSalUser.getShowSal_card());

        for (int i=0;i<mYTHSal.size();i++) {
            if(mYTHSal.get(i).getVisible()==1){
                YTHSalCol temp=mYTHSal.get(i);
                View item=mLif.inflate(R.layout.dynreport_salary_super,mLay_user_salary,false);
                TextView tv=(TextView)item.findViewById(R.id.tv_reportdetail);
                TextView tv_data=(TextView)item.findViewById(R.id.tv_reportdetaildata);
                tv.setText(temp.getField_name());

                // Each value is passed through the money formatter with the 元 suffix.
                tv_data.setText(DataFormater.getMoneyFormat(temp.getData(),"元"));
                mLay_user_salary.addView(item);

            }
        }

        mLay_data.addView(mSalaryView);
    }
    /**
     * Same card as setSalaryData, but for the old format. Columns are filtered by is_show == 1 and
     * labelled with field_cname, and the list keeps the order the server returned.
     */
    private void setOldSalaryData(){
        if(mWWSal.isEmpty()){
            return;
        }
        mLay_data.removeAllViews();
        View mSalaryView=mLif.inflate(R.layout.item_salary_super,mLay_data,false);

        LinearLayout mLay_user_salary=(LinearLayout)mSalaryView.findViewById(R.id.lay_user_salary);
        TextView mTv_user_en_data=(TextView)mSalaryView.findViewById(R.id.tv_user_en);
        TextView mTv_userdata=(TextView)mSalaryView.findViewById(R.id.tv_user_en_data);
        TextView mTv_user_dept=(TextView)mSalaryView.findViewById(R.id.tv_user_dept);
        TextView mTv_dept=(TextView)mSalaryView.findViewById(R.id.tv_user_dept_data);
        TextView mTv_user_gzkh=(TextView)mSalaryView.findViewById(R.id.tv_user_gzkh);
        TextView mTv_gzkh=(TextView)mSalaryView.findViewById(R.id.tv_user_gzkh_data);

        mTv_user_en_data.setText("姓名");
        mTv_userdata.setText(mInputUserName);
        mTv_user_dept.setText("所属部门");
        mTv_dept.setText(mUserSalUser.getSal_agency_name());
        mTv_user_gzkh.setText("工资卡号");
        mTv_gzkh.setText(mUserSalUser.getShowSal_card());
        for (int i=0;i<mWWSal.size();i++) {
            if(mWWSal.get(i).getIs_show()==1){
                WWSalCol temp=mWWSal.get(i);
                View item=mLif.inflate(R.layout.dynreport_salary_super,mLay_user_salary,false);
                TextView tv=(TextView)item.findViewById(R.id.tv_reportdetail);
                TextView tv_data=(TextView)item.findViewById(R.id.tv_reportdetaildata);
                tv.setText(temp.getField_cname());
                tv_data.setText(DataFormater.getMoneyFormat(temp.getData(),"元"));
                mLay_user_salary.addView(item);

            }
        }

        mLay_data.addView(mSalaryView);
    }
    private void clearSalData(){
        mLay_data.removeAllViews();
    }
    /**
     * Runs four max-value requests one after another, and each result must parse as an integer. A
     * parse or network error is caught and sent with the exception text under a code this
     * handleMessage does not handle. Only a zero current maximum is reported as an error. A zero
     * old maximum passes.
     */
    private void getMaxMonth(){
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils client, Handler handler) {
                try {
                    mMaxYear=Integer.parseInt(SalaryNetHelper.getMaxYear(thread,client));
                    mMaxMonth=Integer.parseInt(SalaryNetHelper.getMaxMonth(thread,client));
                    mOldMaxYear=Integer.parseInt(SalaryNetHelper.getMaxYearOld(thread,client));
                    mOldMaxMonth=Integer.parseInt(SalaryNetHelper.getMaxMonthOld(thread,client));
                    if(mMaxYear==0||mMaxMonth==0){
                        handler.sendEmptyMessage(252);
                    }else{
                        handler.sendEmptyMessage(253);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg=handler.obtainMessage();
                    msg.what=254;
                    msg.obj=e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 253:
                        // On success, the latest current month becomes the default query month.
                        setChoseDate(mMaxYear,mMaxMonth);
                        return true;
                    case 252:
                        Toast.makeText(mActivity,R.string.salary_toast_month_error,Toast.LENGTH_SHORT).show();
                        return false;
                    default:
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }
    /**
     * The worker thread loads the user, then the columns and detail for the chosen month. Any
     * empty or null step sends the no-result code and stops, so the lists may be left partly
     * replaced.
     */
    private void doSalarySearch(){
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils client, Handler handler) {
                try {
                    List<YTHSalaryUser> mYTHUser=SalaryNetHelper.loadUserInfo(thread,client,handler,mInputUserSfz,mInputUserName);
                    if(mYTHUser==null||mYTHUser.isEmpty()){
                        handler.sendEmptyMessage(252);
                        return;
                    }
                    mUserSalUser=mYTHUser.get(0);
                    // Example with an old maximum of 2019/6. Choosing 2019/7 or 2020/1 takes the
                    // current branch, while choosing 2019/6 or earlier takes the old branch.
                    if(mChoseYear>mOldMaxYear||(mChoseYear==mOldMaxYear&&mChoseMonth>mOldMaxMonth)){
                        // Columns for the current format are requested per year only. Values come
                        // from the first detail row, looked up by each column's field_code.
                        mYTHSal=SalaryNetHelper.loadSalCol(thread,client,handler,String.valueOf(mChoseYear));
                        if(mYTHSal==null){
                            handler.sendEmptyMessage(252);
                            return;
                        }
                        List<YTHSalDetail>mSalary=SalaryNetHelper.loadSalData(thread,client,handler,mUserSalUser.getSal_per_id(),mChoseYear+"",mChoseMonth+"");
                        if(mSalary==null||mSalary.isEmpty()){
                            handler.sendEmptyMessage(252);
                            return;
                        }
                        YTHSalDetail detail=mSalary.get(0);
                        for (final YTHSalCol yt : mYTHSal) {
                            yt.setData((String)detail.getByAttributeName(yt.getField_code()));
                        }
                        // Sorts by idx ascending, which fixes the row order used by setSalaryData.
                        Collections.sort(mYTHSal, new Comparator<YTHSalCol>() {
                            @Override
                            public int compare(YTHSalCol o1, YTHSalCol o2) {
                                return Integer.compare(o1.getIdx(), o2.getIdx());
                            }
                        });
                        //在此获取数据结束
                    }else{
                        // Old-format columns depend on the user's ic id, card, year and month.
                        mWWSal=SalaryNetHelper.loadSalColOld(thread,client,handler,mUserSalUser.getSal_ic_id(),mUserSalUser.getSal_card(),mChoseYear+"",mChoseMonth+"");
                        if(mWWSal==null){
                            handler.sendEmptyMessage(252);
                            return;
                        }
                        // Builds a string with a leading comma from the column field names. For
                        // example, fields A and B give ",s.A,s.B", and loadSalDataOld receives it
                        // as its first argument after the handler.
                        StringBuilder sb= new StringBuilder();
                        for(WWSalCol item:mWWSal){
                            sb.append(",s.").append(item.getField_name());
                        }
                        List<WWSalDetail> mSalary=SalaryNetHelper.loadSalDataOld(thread,client,handler,sb.toString(),mUserSalUser.getSal_ic_id(),mUserSalUser.getSal_card(),mChoseYear+"",mChoseMonth+"");
                        if(mSalary==null||mSalary.isEmpty()){
                            handler.sendEmptyMessage(252);
                            return;
                        }
                        WWSalDetail detail=mSalary.get(0);
                        for (final WWSalCol yt : mWWSal) {
                            // Values are looked up by field_name, not field_cname. Concatenating
                            // with "" turns a null attribute into the text "null".
                            yt.setData(""+detail.getByAttributeName(yt.getField_name()));
                        }
                    }
                    handler.sendEmptyMessage(253);
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg=handler.obtainMessage();
                    msg.what=254;
                    msg.obj=e.toString();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 253:
                        // Applies the same boundary test as the worker, so it picks the render
                        // method that matches the branch that loaded the data.
                        mLay_data.removeAllViews();
                        if(mChoseYear>mOldMaxYear||(mChoseYear==mOldMaxYear&&mChoseMonth>mOldMaxMonth)){
                            setSalaryData();
                        }else{
                            setOldSalaryData();
                        }
                        break;
                    case 252:
                        // A failed or empty lookup clears the card and shows the no-result toast.
                        clearSalData();
                        Toast.makeText(mActivity,R.string.salary_toast_no_result,Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Other codes, including the exception message, are left unhandled here by
                        // returning false.
                        return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }
    /**
     * Expects a 1-based month. For example, 2024 and 3 set the label to "2024年03月".
     */
    private void setChoseDate(int year,int month){
        mChoseYear=year;
        mChoseMonth=month;
        String sMonth=year+"年"+formatMonth(month)+"月";
        mTv_month.setText(sMonth);
    }
    /**
     * Pads one-digit months with a zero, so 3 becomes "03" and 12 stays "12". The picker's date
     * string needs this.
     */
    private String formatMonth(int month){
        return month<10?"0"+month:month+"";
    }
}
