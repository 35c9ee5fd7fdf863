/*
 * Edits and submits supplementary approval opinions for a work bill, with three parallel slots
 * (kz, fjz, jz), each holding a chosen user, an opinion text and a date. mOpinionData arrives
 * through the intent, or starts empty, and fills the form in initViews. Picking a user through
 * PeopleActivity writes straight into mOpinionData in onActivityResult. Dates picked in the dialog
 * live only in the TextViews until submitRecord copies them and the opinion texts back into
 * mOpinionData. submitRecord then sends the record with billId through VacationNetHelper on an
 * AsyOkHttpThread and finishes with RESULT_OK only on success.
 */
package cn.belsavan.vacation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.TimePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationOpinion;
import cn.belsavan.vacation.util.VacationNetHelper;

/**
 * 补录意见
 */
public class VacationOpinionActivity extends BaseActivity {
    /**
     * Each slot has its own set of views: a row shown once a user is chosen, select/checked
     * labels, a date text, a date-select trigger, a name field and an opinion field.
     */
    private LinearLayout lay_kz_choose_label, lay_jz_choose_label, lay_fjz_choose_label;
    private TextView tv_fjz_select, tv_jz_select, tv_kz_select, tv_kz_date_select, tv_fjz_date_select, tv_jz_date_select;
    private TextView tv_kz_date, tv_fjz_date, tv_jz_date;
    private EditText et_kz_name_view,et_fjz_name_view,et_jz_name_view,et_kzyj, et_fjzyj, et_jzyj;

    /**
     * The record shown and submitted. It is mutated in place by onActivityResult and submitRecord.
     */
    private ResultVacationOpinion mOpinionData;
    private OAWork mWork;
    /**
     * Bill id taken from mWork in initData and sent along with the opinions in submitRecord.
     */
    private String billId;

    /**
     * Request codes passed to PeopleActivity. onActivityResult uses them to decide which slot the
     * chosen user fills, so they must stay distinct.
     */
    private final int KZ_CODE = 0;
    private final int FJZ_CODE = 1;
    private final int JZ_CODE = 2;

    /**
     * The extra keys "mOpinionData" and "mWork" must match those read in initData.
     */
    public static void gotoThisPage(Activity activity, ResultVacationOpinion opinion, OAWork work, int requestCode) {
        Intent intent = new Intent(activity, VacationOpinionActivity.class);
        intent.putExtra("mOpinionData", opinion);
        intent.putExtra("mWork", work);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A missing opinion is replaced by an empty record so the form can start blank. A missing work
     * fails, because billId, needed for submission, comes only from it.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
        } else {
            mOpinionData = (ResultVacationOpinion) intent.getSerializableExtra("mOpinionData");
            if (mOpinionData == null) {
                mOpinionData = new ResultVacationOpinion();
            }
            mWork = (OAWork) intent.getSerializableExtra("mWork");
            if (mWork != null) {
                billId = OAWork.getWorkBillId(mWork);
                Log.d("查询数据:" + mOpinionData.toString());
                return true;
            }
            initDataError(true);
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vacation_opinion;
    }

    /**
     * Every slot row starts hidden and is shown only when its stored user id is non-empty. The
     * name shown comes from the separate name field.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title_text)).setText("补录意见");
        UiUtil.bindBack(this, R.id.back);

        tv_kz_select = (TextView) findViewById(R.id.kz_select);
        tv_fjz_select = (TextView) findViewById(R.id.fjz_select);
        tv_jz_select = (TextView) findViewById(R.id.jz_select);

        tv_kz_date = (TextView) findViewById(R.id.kz_date);
        tv_fjz_date = (TextView) findViewById(R.id.fjz_date);
        tv_jz_date = (TextView) findViewById(R.id.jz_date);

        tv_kz_date_select = (TextView) findViewById(R.id.kz_date_select);
        tv_jz_date_select = (TextView) findViewById(R.id.jz_date_select);
        tv_fjz_date_select = (TextView) findViewById(R.id.fjz_date_select);


        lay_kz_choose_label = (LinearLayout) findViewById(R.id.kz_choose_label);
        lay_fjz_choose_label = (LinearLayout) findViewById(R.id.fjz_choose_label);
        lay_jz_choose_label = (LinearLayout) findViewById(R.id.jz_choose_label);

        et_kz_name_view = (EditText) findViewById(R.id.kz_name);
        et_fjz_name_view = (EditText) findViewById(R.id.fjz_name);
        et_jz_name_view = (EditText) findViewById(R.id.jz_name);


        et_kzyj = (EditText) findViewById(R.id.kzyj);
        et_fjzyj = (EditText) findViewById(R.id.fjzyj);
        et_jzyj = (EditText) findViewById(R.id.jzyj);

        lay_kz_choose_label.setVisibility(View.GONE);
        lay_fjz_choose_label.setVisibility(View.GONE);
        lay_jz_choose_label.setVisibility(View.GONE);

        et_kz_name_view.setTextColor(getResources().getColor(cn.belsavan.locktable.R.color.black));
        et_fjz_name_view.setTextColor(getResources().getColor(cn.belsavan.locktable.R.color.black));
        et_jz_name_view.setTextColor(getResources().getColor(cn.belsavan.locktable.R.color.black));

        if (!TextUtils.isEmpty(mOpinionData.getKz_user())) {
            lay_kz_choose_label.setVisibility(View.VISIBLE);
            et_kz_name_view.setText(mOpinionData.getKz_name());
            tv_kz_select.setText(R.string.ischecked);
        }
        if (!TextUtils.isEmpty(mOpinionData.getFjz_user())) {
            lay_fjz_choose_label.setVisibility(View.VISIBLE);
            et_fjz_name_view.setText(mOpinionData.getFjz_name());
            tv_fjz_select.setText(R.string.ischecked);
        }
        if (!TextUtils.isEmpty(mOpinionData.getJz_user())) {
            lay_jz_choose_label.setVisibility(View.VISIBLE);
            et_jz_name_view.setText(mOpinionData.getJz_name());
            tv_jz_select.setText(R.string.ischecked);
        }
        // Opinions are copied whenever non-null, even if empty. Dates are copied only when
        // non-empty, so an empty date leaves the layout's own date text in place.
        if (mOpinionData.getKz_yj() != null){
            et_kzyj.setText(mOpinionData.getKz_yj());
        }
        if (mOpinionData.getFjz_yj() != null){
            et_fjzyj.setText(mOpinionData.getFjz_yj());
        }
        if (mOpinionData.getJz_yj() != null){
            et_jzyj.setText(mOpinionData.getJz_yj());
        }
        // A stored date also turns its text black and marks its select label as checked, just as a
        // freshly chosen user does.
        if (!TextUtils.isEmpty(mOpinionData.getKz_date())){
            tv_kz_date.setText(mOpinionData.getKz_date());
            tv_kz_date.setTextColor(getResources().getColor(cn.belsavan.locktable.R.color.black));
            tv_kz_date_select.setText(R.string.ischecked);
        }
        if (!TextUtils.isEmpty(mOpinionData.getFjz_date())){
            tv_fjz_date.setText(mOpinionData.getFjz_date());
            tv_fjz_date.setTextColor(getResources().getColor(cn.belsavan.locktable.R.color.black));
            tv_fjz_date_select.setText(R.string.ischecked);
        }
        if (!TextUtils.isEmpty(mOpinionData.getJz_date())){
            tv_jz_date.setText(mOpinionData.getJz_date());
            tv_jz_date.setTextColor(getResources().getColor(cn.belsavan.locktable.R.color.black));
            tv_jz_date_select.setText(R.string.ischecked);
        }

    }

    /**
     * super runs first so base listeners stay registered. Only the *_date_select views, not the
     * date texts, open the picker.
     */
    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.kz_label).setOnClickListener(this);
        findViewById(R.id.fjz_label).setOnClickListener(this);
        findViewById(R.id.jz_label).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        tv_kz_date_select.setOnClickListener(this);
        tv_fjz_date_select.setOnClickListener(this);
        tv_jz_date_select.setOnClickListener(this);
    }

    /**
     * Cancel finishes without setResult, so the caller sees RESULT_CANCELED. The label clicks pass
     * null as the third PeopleActivity argument.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                mActivity.finish();
                break;
            case R.id.btn_ok:
                submitRecord();
                break;
            case R.id.kz_label:
                PeopleActivity.gotoThisPage(mActivity, KZ_CODE, null);
                break;
            case R.id.fjz_label:
                PeopleActivity.gotoThisPage(mActivity, FJZ_CODE, null);
                break;
            case R.id.jz_label:
                PeopleActivity.gotoThisPage(mActivity, JZ_CODE, null);
                break;
            case R.id.kz_date_select:
                initTimeDialog(tv_kz_date);
                break;
            case R.id.fjz_date_select:
                initTimeDialog(tv_fjz_date);
                break;
            case R.id.jz_date_select:
                initTimeDialog(tv_jz_date);
        }
    }

    /**
     * Any RESULT_OK is treated as a PeopleActivity pick. A null user or an unknown request code
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            OAUser oaUser = PeopleActivity.getChooseUser(data, mActivity);
            if (null != oaUser) {
                // Each case stores code, user id and name in mOpinionData, then shows the row, the
                // name and the checked label, mirroring what initViews does for a preloaded user.
                switch (requestCode) {
                    case KZ_CODE://科长
                        mOpinionData.setKz_code(oaUser.getUser_code());
                        mOpinionData.setKz_user(oaUser.getUser_id());
                        mOpinionData.setKz_name(oaUser.getUser_name());

                        et_kz_name_view.setText(oaUser.getUser_name());
                        lay_kz_choose_label.setVisibility(View.VISIBLE);
                        tv_kz_select.setText(R.string.ischecked);
                        break;
                    case FJZ_CODE://副局长
                        mOpinionData.setFjz_code(oaUser.getUser_code());
                        mOpinionData.setFjz_user(oaUser.getUser_id());
                        mOpinionData.setFjz_name(oaUser.getUser_name());

                        et_fjz_name_view.setText(oaUser.getUser_name());
                        lay_fjz_choose_label.setVisibility(View.VISIBLE);
                        tv_fjz_select.setText(R.string.ischecked);
                        break;
                    case JZ_CODE://局长
                        mOpinionData.setJz_code(oaUser.getUser_code());
                        mOpinionData.setJz_user(oaUser.getUser_id());
                        mOpinionData.setJz_name(oaUser.getUser_name());

                        et_jz_name_view.setText(oaUser.getUser_name());
                        lay_jz_choose_label.setVisibility(View.VISIBLE);
                        tv_jz_select.setText(R.string.ischecked);
                        break;
                }
            }
        }
    }

    /**
     * The chosen time is written only into the given TextView, formatted as "yyyy-MM-dd HH:mm".
     * mOpinionData is not touched until submitRecord reads the text back. Cancelling leaves the
     * previous text.
     */
    private void initTimeDialog(final TextView view) {
        new TimePickerDialog(mActivity, new TimePickerDialog.TimePickerDialogInterface() {
            @Override
            public void positiveListener(TimePickerDialog dialog) {
                String timeStr = dialog.getDateStrByFormat("yyyy-MM-dd HH:mm");
                view.setText(timeStr);
            }

            @Override
            public void negativeListener(TimePickerDialog dialog) {
            }
        }).showDateAndTimePickerDialog(0, null, null);

    }

    /**
     * Opinion texts are always copied from the edit fields, so an empty field is sent as "" rather
     * than null, overwriting any earlier value.
     */
    private void submitRecord() {
        mOpinionData.setKz_yj(et_kzyj.getText().toString());
        mOpinionData.setFjz_yj(et_fjzyj.getText().toString());
        mOpinionData.setJz_yj(et_jzyj.getText().toString());

        // A date text still equal to the prompt "请选择时间" means nothing was picked, and it is stored
        // as "". Any other text, including a preloaded date, is sent as shown.
        String kzDate = tv_kz_date.getText().toString().equals("请选择时间")?"":tv_kz_date.getText().toString();
        String fjzDate = tv_fjz_date.getText().toString().equals("请选择时间")?"":tv_fjz_date.getText().toString();
        String jzDate = tv_jz_date.getText().toString().equals("请选择时间")?"":tv_jz_date.getText().toString();

        mOpinionData.setKz_date(kzDate);
        mOpinionData.setFjz_date(fjzDate);
        mOpinionData.setJz_date(jzDate);

        Log.d("提交:" + mOpinionData.toString());
        // run performs the request and reports the boolean outcome only as an empty message, 253
        // on success and 252 otherwise. handleMessage turns that into a toast and, on success, a
        // result.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread activity, OkHttpUtils request, Handler mHandler) throws Exception {
                boolean result = VacationNetHelper.addTravelOpinion(activity, request, mOpinionData, billId);

                if (result) {
                    mHandler.sendEmptyMessage(253);
                } else {
                    mHandler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 252:
                        // sendEmptyMessage sets no obj; a message from the server is shown after the comma.
                        Toast.makeText(mActivity, "失败" + (msg.obj == null ? "" : "," + msg.obj), Toast.LENGTH_SHORT).show();
                        break;
                    case 253:
                        Toast.makeText(mActivity, "补录意见保存成功!", Toast.LENGTH_SHORT).show();
                        //补录意见保存
                        Intent intent = getIntent();
                        intent.putExtra("print", true);
                        setResult(RESULT_OK, intent);
                        mActivity.finish();
                        break;
                }
                return msg.what == 253;
            }

        }).setHintMsg(mActivity.getString(R.string.dealing)).start();
    }

}
