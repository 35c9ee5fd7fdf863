/*
 * Shows one schedule entry for editing (title, content, one time, a repeat cycle, an SMS flag and
 * an enabled checkbox) and talks to the server through AsyOkHttpThread to load, save, delete and
 * change its status. Opened with a serialized Schedule, it reloads that entry by id. Opened
 * without the data bundle, it starts an empty form set to the current time. Each request's run may
 * replace mSchedule and then posts a Message whose what is 253 for success, 252 for an error text
 * or 202 for a conflict, and handleMessage acts on that code. mIsChanged tracks unsaved edits so
 * that back asks before leaving, while mChoseDate and mCycle hold the time and cycle that doSave
 * sends.
 */
package cn.belsavan.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.TimePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.schedule.entity.Schedule;
import cn.belsavan.schedule.entity.result.ScheduleResult;
import cn.belsavan.schedule.entity.result.ScheduleStatusResult;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Response;

public class ScheduleActivity extends BaseActivity {
    private static final String TAG = "ScheduleActivity";
    private TextView mTv_save, mTv_time, mTv_cycle;
    private CheckBox mCkb_enable;
    private EditText mEt_title, mEt_content;
    private ImageView mImg_set, mImg_send_sms;
    /**
     * Null means the entry is not on the server yet. doSave fills it with the returned id, and
     * refreshData replaces it with the server copy.
     */
    private Schedule mSchedule;
    /**
     * Repeat type sent as ctype0: 0 none, 1 day, 2 week, 3 month. This matches both the setDefData
     * switch and the order of the cycle dialog items.
     */
    private int mCycle = 0;
    /**
     * Chosen time kept in the server format "yyyy-MM-dd HH:mm:ss" and sent as sub_time0. The
     * screen shows it reformatted as "yyyy年MM月dd日 HH时mm分".
     */
    private String mChoseDate;
    /**
     * Last state passed to changeTextStatus, so the focus listener can rebuild the same styling.
     */
    private boolean mIsChecked = false;
    /**
     * Set by the text watcher on any edit or setText. catchBack reads it to decide whether to ask
     * before closing.
     */
    private boolean mIsChanged = false;
    private boolean mIsSendSms = false;

    /**
     * The schedule always travels inside a Bundle under "data". A null schedule still produces
     * that bundle, which initData reports as an error; only an intent without the bundle opens the
     * empty form.
     */
    public static void gotoThisPage(Activity mActivity, int requestCode, Schedule mSchedule) {
        Intent mIntent = new Intent(mActivity, ScheduleActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("schedule", mSchedule);
        mIntent.putExtra("data", b);
        mActivity.startActivityForResult(mIntent, requestCode);
    }

    @Override
    protected boolean initData() {
        Intent mIntent = getIntent();
        // A missing intent or bundle is not an error: mSchedule stays null and the screen works as
        // a new entry.
        if (mIntent == null) return true;
        Bundle mBundle = mIntent.getBundleExtra("data");
        if (mBundle == null) return true;
        mSchedule = (Schedule) mBundle.getSerializable("schedule");
        // The bundle exists but holds no schedule, so initDataError is reported and false is
        // returned.
        if (mSchedule == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.schedule));
        mCkb_enable = (CheckBox) findViewById(R.id.ckb_enable);
        mEt_title = (EditText) findViewById(R.id.et_title);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mTv_time = (TextView) findViewById(R.id.tv_time);
        mTv_cycle = (TextView) findViewById(R.id.tv_cycle);
        mTv_save = (TextView) findViewById(R.id.tv_save);
        mImg_set = (ImageView) findViewById(R.id.set);
        // The shared title-bar "set" icon serves as the delete button on this screen; onClick
        // routes R.id.set to showDeleteDialog.
        mImg_set.setVisibility(View.VISIBLE);
        mImg_set.setImageResource(R.mipmap.tit_delete);
        mImg_send_sms = (ImageView) findViewById(R.id.img_send_sms);
        // SMS starts off. setDefData switches it on when an existing entry has bsms 1.
        mImg_send_sms.setImageResource(R.mipmap.btn_switch_false);
        // Either fills the form with defaults at once or starts the server load for the existing
        // entry.
        refreshData();
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.back).setOnClickListener(this);
        mTv_time.setOnClickListener(this);
        mTv_cycle.setOnClickListener(this);
        mTv_save.setOnClickListener(this);
        mImg_set.setOnClickListener(this);
        mImg_send_sms.setOnClickListener(this);

        View.OnFocusChangeListener mListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Text typed at either end of the title or content falls outside the exclusive
                // strikethrough span, so the span is rebuilt for the whole text whenever focus
                // moves. The text itself stays the same, so the change flag and cursor are kept.
                boolean mWasChanged = mIsChanged;
                int mSelection = ((EditText) view).getSelectionStart();
                changeTextStatus(mIsChecked);
                if (mSelection >= 0) ((EditText) view).setSelection(mSelection);
                mIsChanged = mWasChanged;
            }
        };
        mEt_title.setOnFocusChangeListener(mListener);
        mEt_content.setOnFocusChangeListener(mListener);

        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change counts, including programmatic setText from changeTextStatus
                // and setDefData. Those callers reset the flag themselves where needed.
                mIsChanged = true;
            }
        };
        mEt_title.addTextChangedListener(mTextWatcher);
        mEt_content.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                catchBack();
                break;
            case R.id.set:
                showDeleteDialog();
                break;
            case R.id.tv_time:
                showTimeDialog();
                break;
            case R.id.tv_cycle:
                showCycleDialog();
                break;
            case R.id.tv_save:
                doSave();
                break;
            case R.id.img_send_sms:
                // Only the local flag and icon change here; the value reaches the server as bsms
                // on the next save.
                if (mIsSendSms) {
                    mIsSendSms = false;
                    mImg_send_sms.setImageResource(R.mipmap.btn_switch_false);
                } else {
                    mIsSendSms = true;
                    mImg_send_sms.setImageResource(R.mipmap.btn_switch_true);
                }
                break;
        }
    }

    private void setDefData() {
        // New entry: the current time is formatted into mChoseDate and parsed back for display, so
        // both views of the time hold the same value, and the cycle starts at none.
        if (mSchedule == null) {
            mChoseDate = DateUtils.data2String(new Date(), "yyyy-MM-dd HH:mm:ss");
            mTv_time.setText(DateUtils.data2String(DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日 HH时mm分"));
            mCycle = 0;
            mTv_cycle.setText(R.string.sched_cycle_none);
        } else {
            mEt_title.setText(TextUtils.isEmpty(mSchedule.getTitle()) ? "" : mSchedule.getTitle());
            mEt_content.setText(TextUtils.isEmpty(mSchedule.getContent()) ? "" : mSchedule.getContent());

            // bsms is 1 for on; any other value leaves the switch off.
            mIsSendSms = mSchedule.getBsms() == 1;
            mImg_send_sms.setImageResource(mIsSendSms ? R.mipmap.btn_switch_true : R.mipmap.btn_switch_false);

            // The listener is detached before setChecked so that loading the entry does not count
            // as a user toggle and send a status request, then reattached.
            mCkb_enable.setOnCheckedChangeListener(null);
            mCkb_enable.setChecked(mSchedule.getStatus() == 1);
            changeTextStatus(mSchedule.getStatus() == 1);
            mCkb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    changeTextStatus(b);
                    // Checked maps to status 1 and unchecked to 0, the same mapping used when
                    // loading.
                    doChangeStatus(b ? 1 : 0);
                }
            });
            // Only the first sub is shown and edited; doSave sends its id as time_id0.
            if (mSchedule.getSubs() != null && !mSchedule.getSubs().isEmpty()) {
                Schedule.ScheduleSub mSub = (Schedule.ScheduleSub) mSchedule.getSubs().get(0);
                // nextTime is preferred over subTime when both are present. If neither is set,
                // mChoseDate keeps its earlier value.
                if (!TextUtils.isEmpty(mSub.getNextTime())) {
                    mTv_time.setText(DateUtils.data2String(DateUtils.string2Date(mSub.getNextTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日 HH时mm分"));
                    mChoseDate = mSub.getNextTime();
                    // A next time that is already past is shown in red.
                    if (DateUtils.string2Date(mSub.getNextTime(), "yyyy-MM-dd HH:mm:ss").getTime() < new Date().getTime())
                        mTv_time.setTextColor(mActivity.getColor(cn.belsavan.locktable.R.color.deep_red));
                } else if (!TextUtils.isEmpty(mSub.getSubTime())) {
                    mTv_time.setText(DateUtils.data2String(DateUtils.string2Date(mSub.getSubTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日 HH时mm分"));
                    mChoseDate = mSub.getSubTime();
                }
                // The raw ctype is kept even when it is outside 0..3; in that case the cycle label
                // keeps its previous text.
                mCycle = mSub.getCtype();
                switch (mSub.getCtype()) {
                    case 0:
                        mTv_cycle.setText(R.string.sched_cycle_none);
                        break;
                    case 1:
                        mTv_cycle.setText(R.string.sched_cycle_day);
                        break;
                    case 2:
                        mTv_cycle.setText(R.string.sched_cycle_week);
                        break;
                    case 3:
                        mTv_cycle.setText(R.string.sched_cycle_month);
                        break;
                }
            }
        }
    }

    /**
     * 状态改变文字变灰
     */
    private void changeTextStatus(boolean b) {
        mIsChecked = b;
        // Reading plain strings drops any earlier span, so each call starts from unstyled text
        // before adding the strikethrough again.
        String mTitle = mEt_title.getText().toString(), mContent = mEt_content.getText().toString();
        if (b) {
            SpannableString mSpannableString = new SpannableString(mTitle);
            StrikethroughSpan mStrikethroughSpan = new StrikethroughSpan();
            // The span covers the whole text; for empty text it has zero length.
            mSpannableString.setSpan(mStrikethroughSpan, 0, mTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString mSpannableString2 = new SpannableString(mContent);
            StrikethroughSpan mStrikethroughSpan2 = new StrikethroughSpan();
            mSpannableString2.setSpan(mStrikethroughSpan2, 0, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // These setText calls fire the text watcher and set mIsChanged, which the focus
            // listener and refreshData undo afterwards.
            mEt_title.setText(mSpannableString);
            mEt_content.setText(mSpannableString2);

            mEt_title.setTextColor(getColor(R.color.dark_text));
            mEt_content.setTextColor(getColor(R.color.dark_text));
        } else {

            // Setting the plain string removes the strikethrough span.
            mEt_title.setText(mTitle);
            mEt_content.setText(mContent);

            mEt_title.setTextColor(getColor(R.color.black_text));
            mEt_content.setTextColor(getColor(R.color.black_text));
        }
    }

    /**
     * 显示时间选择弹框
     */
    private void showTimeDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.TimePickerDialogInterface() {

            @Override
            public void positiveListener(TimePickerDialog dialog) {
                // Seconds are fixed at 0, so the time holds only minutes.
                mChoseDate = DateUtils.getTime(dialog.getYear(), dialog.getMonth(), dialog.getDay(), dialog.getHour(), dialog.getMinute(), 0);
                mTv_time.setText(TextUtils.isEmpty(mChoseDate) ? "" : DateUtils.data2String(DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日 HH时mm分"));
                // The colour is chosen again on every pick: red for a past time, normal for a
                // future one.
                if (DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss").getTime() < new Date().getTime())
                    mTv_time.setTextColor(mActivity.getColor(cn.belsavan.locktable.R.color.deep_red));
                else
                    mTv_time.setTextColor(mActivity.getColor(R.color.black_text));
            }

            @Override
            public void negativeListener(TimePickerDialog dialog) {

            }
        });
        // The dialog is shown first and then given the current mChoseDate.
        timePickerDialog.showDateAndTimePickerDialog(0, null, null);
        timePickerDialog.setChoseDate(DateUtils.string2Date(mChoseDate, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 显示周期选择弹框
     */
    private void showCycleDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        final String[] mData = {getString(R.string.sched_cycle_none), getString(R.string.sched_cycle_day), getString(R.string.sched_cycle_week), getString(R.string.sched_cycle_month)};
        mBuilder.setTitle(R.string.sched_cycle_choose).setItems(mData, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item index is the cycle code. For example, tapping the third item (week)
                // gives which 2, so ctype0 is sent as "2".
                mCycle = which;
                if (which >= 0 && which < mData.length) mTv_cycle.setText(mData[which]);
            }
        }).setCancelable(true).create().show();
    }

    private void showDeleteDialog() {
        // An unsaved entry has no server id, so only a hint is shown.
        if (mSchedule == null) Toast.makeText(mActivity, R.string.sched_empty_delete_hint, Toast.LENGTH_SHORT).show();
        else
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.sched_delete_hint)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDel();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
    }

    private void showConflictDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.remind)
                .setMessage(R.string.sched_conflict_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloading replaces the title, content, time and cycle on screen with the
                        // server copy, so local edits are lost after confirming.
                        refreshData();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void showSaveDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.remind)
                .setMessage(R.string.sched_save_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes the screen without saving the edits.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void refreshData() {
        // Nothing to fetch for a new entry, so the form is filled locally with no request.
        if (mSchedule == null) {
            setDefData();
            return;
        }
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 252 carries the server message in obj; the form keeps whatever it showed
                    // before.
                    case 252:
                        if (msg.obj != null) {
                            Log.e(TAG, "getDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 253:
                        // The flag is cleared after setDefData because its setText calls, and
                        // changeTextStatus, mark the text as changed even though it now matches
                        // the server.
                        setDefData();
                        mIsChanged = false;
                        break;
                    default:
                        // Codes this callback does not know are reported as not handled by
                        // returning false.
                        return false;
                }
                return true;
            }

            @Override
            public void run(AsyOkHttpThread mBaseAsyOkHttpThread, OkHttpUtils mUtils, Handler mHandler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", mSchedule.getId());
                Response mResponse = mUtils.postAESRequest(UrlAddress.SCHED_GET_SINGEL, params);
                // When dealResponse returns true, run stops without posting any message, so
                // handleMessage is not called for this request.
                if (mBaseAsyOkHttpThread.dealResponse(mResponse)) return;
                String mResult = mBaseAsyOkHttpThread.dealAESResult(Objects.requireNonNull(mResponse.body()).string());
                ScheduleResult mScheduleResult = new Gson().fromJson(mResult, ScheduleResult.class);
                Message msg = Message.obtain();
                // Success rebuilds mSchedule from the response's schedule bill and attaches the
                // sub list, which setDefData then reads for time and cycle.
                if ("200".equals(mScheduleResult.getCode())) {
                    mSchedule = mScheduleResult.getData().getSchedBill();
                    mSchedule.setSubs(mScheduleResult.getData().getSchedSubList());
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = mScheduleResult.getMsg();
                }
                mHandler.sendMessage(msg);
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void doSave() {
        String mTitle = mEt_title.getText().toString(), mContent = mEt_content.getText().toString();
        // An entry needs a title or content; both empty stops here before any request.
        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mContent)) {
            Toast.makeText(mActivity, R.string.sched_empty_hint, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent)) {
            // A missing title is taken from the first 8 characters of the content. For example,
            // content "Buy milk and eggs" gives the title "Buy milk". Content of 8 characters or
            // fewer is used whole.
            mTitle = mContent.length() <= 8 ? mContent : mContent.substring(0, 8);
            mEt_title.setText(mTitle);
        }
        // A new entry always has a time from setDefData. An existing entry whose first sub had
        // neither time leaves this empty and stops here.
        if (TextUtils.isEmpty(mChoseDate)) {
            Toast.makeText(mActivity, R.string.sched_empty_date_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // The title may have been reassigned above, so a final copy is passed into the callback.
        final String finalTitle = mTitle;
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 202 asks whether to reload the server copy instead of saving.
                    case 202:
                        showConflictDialog();
                        break;
                    case 252:
                        if (msg.obj != null) {
                            Log.e(TAG, "SaveDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 253:
                        Toast.makeText(mActivity, R.string.sched_save_success, Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        // Reloading picks up the new ver and sub ids from the server, also for a
                        // schedule created here (run keeps the id the server answers).
                        refreshData();
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void run(AsyOkHttpThread mBaseAsyOkHttpThread, OkHttpUtils mUtils, Handler mHandler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // A new entry sends no id, ver or time_id0, only the fields below.
                if (mSchedule != null) {
                    params.put("id", mSchedule.getId());
                    params.put("ver", String.valueOf(mSchedule.getVer()));
                    // The first sub's id, if any, is sent as time_id0, matching the single time
                    // shown in setDefData.
                    if (mSchedule.getSubs() != null && !mSchedule.getSubs().isEmpty())
                        params.put("time_id0", ((Schedule.ScheduleSub) mSchedule.getSubs().get(0)).getId());
                }
                params.put("title", finalTitle);
                params.put("content", mContent);
                params.put("bsms", mIsSendSms ? "1" : "0");
                params.put("sub_time0", mChoseDate);
                params.put("ctype0", String.valueOf(mCycle));
                // The request carries one time slot, using the 0 suffix on sub_time0, ctype0 and
                // time_id0.
                Response mResponse = mUtils.postAESRequest(UrlAddress.SCHED_EDIT, params);
                if (mBaseAsyOkHttpThread.dealResponse(mResponse)) return;
                String mResult = mBaseAsyOkHttpThread.dealAESResult(Objects.requireNonNull(mResponse.body()).string());
                ResultBase mResultBase = new Gson().fromJson(mResult, ResultBase.class);
                Message msg = Message.obtain();
                if ("200".equals(mResultBase.getCode())) {
                    msg.what = 253;
                    // For a new entry the response's data field is read as a plain string and kept
                    // as the new id, so later delete and status requests have an id to send.
                    if (mSchedule == null) {
                        mSchedule = new Schedule();
                        mSchedule.setId(JsonParser.parseString(mResult).getAsJsonObject().get("data").getAsString());
                    }
                } else if ("202".equals(mResultBase.getCode())) msg.what = 202;
                else {
                    msg.what = 252;
                    msg.obj = mResultBase.getMsg();
                }
                mHandler.sendMessage(msg);
            }
        }).setHintMsg(getString(R.string.sched_saving)).start();
    }

    private void doDel() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 252:
                        if (msg.obj != null) {
                            Log.e(TAG, "DelDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 253:
                        Toast.makeText(mActivity, R.string.sched_delete_success, Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        // Deleting closes the screen; RESULT_OK is set first so the caller
                        // receives it.
                        finish();
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void run(AsyOkHttpThread mBaseAsyOkHttpThread, OkHttpUtils mUtils, Handler mHandler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // Always called with a loaded entry, because showDeleteDialog only reaches doDel
                // when mSchedule is not null.
                if (mSchedule != null) params.put("id", mSchedule.getId());
                Response mResponse = mUtils.postAESRequest(UrlAddress.SCHED_DEL, params);
                if (mBaseAsyOkHttpThread.dealResponse(mResponse)) return;
                String mResult = mBaseAsyOkHttpThread.dealAESResult(Objects.requireNonNull(mResponse.body()).string());
                ResultBase mResultBase = new Gson().fromJson(mResult, ResultBase.class);
                Message msg = Message.obtain();
                if ("200".equals(mResultBase.getCode())) msg.what = 253;
                else {
                    msg.what = 252;
                    msg.obj = mResultBase.getMsg();
                }
                mHandler.sendMessage(msg);
            }
        }).setHintMsg(getString(R.string.sched_deleting)).start();
    }

    private void doChangeStatus(final int status) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // On a conflict the checkbox keeps the user's new state unless the dialog is
                    // confirmed and the entry reloaded.
                    case 202:
                        showConflictDialog();
                        break;
                    case 252:
                        if (msg.obj != null) {
                            Log.e(TAG, "ChangeStatusDataError:" + msg.obj);
                            Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        }
                        // Reloading shows the server status again without sending a new request.
                        refreshData();
                        break;
                    case 253:
                        // The caller is told of the change, and the entry is reloaded so the
                        // checkbox, styling and ver match the server.
                        setResult(Activity.RESULT_OK);
                        refreshData();
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void run(AsyOkHttpThread mBaseAsyOkHttpThread, OkHttpUtils mUtils, Handler mHandler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // Status changes come only from the checkbox listener set up in setDefData's
                // existing-entry branch, so mSchedule is set here.
                if (mSchedule != null) {
                    params.put("id", mSchedule.getId());
                    params.put("status", String.valueOf(status));
                    // The current ver is sent with each status change; a 202 answer is routed to
                    // the conflict dialog.
                    params.put("ver", String.valueOf(mSchedule.getVer()));
                }
                Response mResponse = mUtils.postAESRequest(UrlAddress.SCHED_CHANGE_STATUS, params);
                if (mBaseAsyOkHttpThread.dealResponse(mResponse)) return;
                String mResult = mBaseAsyOkHttpThread.dealAESResult(Objects.requireNonNull(mResponse.body()).string());
                ScheduleStatusResult mScheduleStatusResult = new Gson().fromJson(mResult, ScheduleStatusResult.class);
                Message msg = Message.obtain();
                if ("200".equals(mScheduleStatusResult.getCode())) {
                    // The response data holds the new ver, stored before the reload that
                    // handleMessage starts.
                    mSchedule.setVer(mScheduleStatusResult.getData());
                    msg.what = 253;
                } else if ("202".equals(mScheduleStatusResult.getCode())) msg.what = 202;
                else {
                    msg.what = 252;
                    msg.obj = mScheduleStatusResult.getMsg();
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Routes the back action to catchBack so unsaved edits are checked first.
        catchBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key-down is consumed here, and catchBack decides whether to close; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            catchBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void catchBack() {
        // With unsaved edits, the user must confirm before the screen closes without saving.
        if (mIsChanged) {
            showSaveDialog();
        } else {
            finish();
        }
    }

}
