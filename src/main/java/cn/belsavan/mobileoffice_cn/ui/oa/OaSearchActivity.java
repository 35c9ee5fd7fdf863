/*
 * Builds a search form for one OA work type, loads its pick-lists from the server and forwards the
 * entered criteria to OaSearchResultActivity. getLayoutId reads the work type from the Intent and
 * picks a layout by its name. initViews binds the widgets that layout has, and getData fetches the
 * exigence, secret and type element lists on a background thread. Only after a 253 message are the
 * choosers attached to the type, grade and urgent fields. search then reads each field's tag
 * (chosen id) or text into a map keyed per work type, so initViews, handleMessage and search must
 * all agree on the same type names and widget ids.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.listener.OnOaEleChooseClick;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.util.HashMap;

/**
 * Widget fields are filled per work type in initViews, so any of the type-specific ones can stay
 * null for types whose layout lacks them.
 */
public class OaSearchActivity extends BaseActivity {

    // 公共控件
    private TextView type, date_start, date_end, grade, urgent;

    // 各个控件
    private TextView internal_people, number, tit, incoming_bh, sent_drafter;     // 各个类可能用到的
    /**
     * Only bound for WOA_ACCEPT, where it supplies the "comDept" search parameter.
     */
    private TextView unit;

    /**
     * Set in getLayoutId from the "worktype" extra; its name drives every switch in this class.
     */
    private WorkType mWorkType;

    /**
     * Choice lists for urgency, secrecy and document type, written on the worker thread in getData
     * and read on the handler side to build the choosers.
     */
    private OAEleInfo[] mExigences, mSecrets, mTypes;
    /**
     * Read from the "flag" extra in initData; -1 means the extra was missing, and the value is
     * passed on unchanged to the result screen.
     */
    private int mFlag;
    /**
     * Defaults to false when started through the three-argument overload; only carried through to
     * OaSearchResultActivity.
     */
    private boolean isShowHold9;

    /**
     * 跳转到OASearch
     */
    public static void gotoOASearchActivity(Activity activity, WorkType type, int flag) {
        Intent intent = new Intent(activity, OaSearchActivity.class);
        intent.putExtra("worktype", type);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above but also puts "isShowHold9", which getLayoutId reads back with a
     * default of false.
     */
    public static void gotoOASearchActivity(Activity activity, WorkType type, int flag, boolean isShowHold9) {
        Intent intent = new Intent(activity, OaSearchActivity.class);
        intent.putExtra("worktype", type);
        intent.putExtra("flag", flag);
        intent.putExtra("isShowHold9", isShowHold9);
        activity.startActivity(intent);
    }

    /**
     * Resolves both the layout and mWorkType; returning 0 after initDataError(true) signals that
     * no layout applies.
     */
    @Override protected int getLayoutId() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        isShowHold9 = getIntent().getBooleanExtra("isShowHold9", false);
        // Without a work type none of the later switches can run, so the error path stops here.
        if (mWorkType == null) {
            initDataError(true);
            return 0;
        }
        // Ten built-in names each have a dedicated layout; any other name falls through to the
        // generic info layout.
        switch (mWorkType.getmName()) {
            case "WOA_NOTE":
                return R.layout.activity_note_search;
            case "WOA_VACATION":
                return R.layout.activity_vacation_search;
            case "WOA_TRAVEL":
                return R.layout.activity_travel_search;
            case "WOA_ZJZJ":
                return R.layout.activity_zjzj_search;
            case "WOA_ACCEPT":
                return R.layout.activity_accept_search;
            case "WOA_CHECK":
                return R.layout.activity_check_search;
            case "WOA_IMPT":
                return R.layout.activity_impt_search;
            case "WOA_ASK":
                return R.layout.activity_internal_search;
            case "WOA_LIMIT":
                return R.layout.activity_limit_search;
            case "WOA_SEND":
                return R.layout.activity_sent_search;
            default:
                // A name with no built-in layout is accepted only if OANetHelper has a
                // configuration for it; otherwise it is treated as an error, just like a missing
                // work type.
                if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) == null) {/* 说明这个WorkType根本没有相应的配置 */
                    initDataError(true);
                    return 0;
                }
                return R.layout.activity_info_search;
        }
    }

    /**
     * Requires the "flag" extra; with its default of -1 it reports a data error and returns false.
     */
    @Override
    protected boolean initData() {
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mFlag == -1) {
            initDataError(true);
            return false;
        }
        return true;
    }

    /**
     * Binds the shared date, grade and urgent fields, then the type-specific widgets whose ids
     * differ per layout.
     */
    @Override protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.search);
        UiUtil.bindBack(mActivity, R.id.back);

        date_start = (TextView) findViewById(R.id.date_start);
        date_start.setOnClickListener(this);
        date_end = (TextView) findViewById(R.id.date_end);
        date_end.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        /* 这些是所有类型的控件==============开始==============================*/
        // 秘密等级
        grade = (TextView) findViewById(R.id.grade);
        // 紧急程度
        urgent = (TextView) findViewById(R.id.urgent);
        /* 这些是所有类型的控件======================================*/

        switch (mWorkType.getmName()) {
            // Incoming documents are the only type with a separate serial number (incoming_bh) and
            // sending unit field.
            case "WOA_ACCEPT": // 收文
                type = (TextView) findViewById(R.id.incoming_type);
                tit = (TextView) findViewById(R.id.incoming_tit);
                number = (TextView) findViewById(R.id.incoming_number);
                incoming_bh = (TextView) findViewById(R.id.incoming_bh);
                unit = (TextView) findViewById(R.id.unit);
                // The value stored under "FLAVOR" is compared with "zmd"; when it matches, the
                // unit row is hidden, but unit is still bound and still read by search.
                if (((String)new DBUtils().selectGradle("FLAVOR")).equals("zmd")){
                    findViewById(R.id.lay_accpet_unit).setVisibility(View.GONE);
                }
                break;

            case "WOA_CHECK":
                type = (TextView) findViewById(R.id.check_type);
                tit = (TextView) findViewById(R.id.check_title);
                internal_people = (TextView) findViewById(R.id.check_wh);
                break;


            case "WOA_ASK": // 内部请示
                type = (TextView) findViewById(R.id.internal_type);
                tit = (TextView) findViewById(R.id.internal_tit);
                number = (TextView) findViewById(R.id.internal_number);
                internal_people = (TextView) findViewById(R.id.internal_people);
                break;

            case "WOA_SEND": // 发文
                type = (TextView) findViewById(R.id.sent_type);
                tit = (TextView) findViewById(R.id.sent_tit);
                number = (TextView) findViewById(R.id.sent_number);
                sent_drafter = (TextView) findViewById(R.id.sent_drafter);
                break;

            case "WOA_ZJZJ":
                type = (TextView) findViewById(R.id.zjzj_type);
                tit = (TextView) findViewById(R.id.zjzj_title);
                internal_people = (TextView) findViewById(R.id.zjzj_wh);
                break;

            case "WOA_NOTE":
                type = (TextView) findViewById(R.id.note_type);
                tit = (TextView) findViewById(R.id.note_title);
                internal_people = (TextView) findViewById(R.id.note_people);
                break;

            case "WOA_LIMIT":
                type = (TextView) findViewById(R.id.limit_type);
                tit = (TextView) findViewById(R.id.limit_title);
                number = (TextView) findViewById(R.id.limit_number);
                internal_people = (TextView) findViewById(R.id.limit_people);
                break;

            // WOA_IMPT reuses the check layout's ids, so its widgets and its parameter keys in
            // search match WOA_CHECK.
            case "WOA_IMPT": // 与检查共用控件
                type = (TextView) findViewById(R.id.check_type);
                tit = (TextView) findViewById(R.id.check_title);
                internal_people = (TextView) findViewById(R.id.check_wh);
                break;

            // Travel and vacation layouts have no title or number field, so tit and number stay
            // null for these types.
            case "WOA_TRAVEL": // 外出
                type = (TextView) findViewById(R.id.travel_type);
                internal_people = (TextView) findViewById(R.id.travel_drafter);
                break;

            case "WOA_VACATION": // 休假
                type = (TextView) findViewById(R.id.vacation_type);
                internal_people = (TextView) findViewById(R.id.vacation_drafter);
                break;

            // Configured non-built-in types get only a type and title field from the generic info
            // layout.
            default:
                if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) != null) {
                    type = (TextView) findViewById(R.id.info_type);
                    tit = (TextView) findViewById(R.id.info_title);
                }
                break;
        }
    }

    /**
     * Runs the element lookups off the UI thread; run() reports its result through the handler,
     * and handleMessage is called with those messages.
     */
    @Override
    public void getData() {
        AsyOkHttpThread asyOkHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                // 紧急程度
                Object[] exigenceResult = OANetHelper.getEleInfo(thread, httpUtils, "ELE_EXIGENCE", handler);
                // A null result from getEleInfo ends the thread with no further message from here,
                // so the later lookups are skipped.
                if (exigenceResult == null) return;
                mExigences = OAEleInfo.getEleArr(exigenceResult);

                // 秘密等级
                Object[] secretResult = OANetHelper.getEleInfo(thread, httpUtils, "ELE_SECRET", handler);
                if (secretResult == null) return;
                mSecrets = OAEleInfo.getEleArr(secretResult);

                // Only the type list's element code varies by work type; the exigence and secret
                // lists are the same for every type.
                Object[] docTypeResult = null;
                // 类型(Type)
                switch (mWorkType.getmName()) {
                    case "WOA_TRAVEL":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_TRAVEL_TYPE", handler);
                        break;
                    case "WOA_VACATION":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_VACATION_TYPE", handler);
                        break;
                    case "WOA_NOTE":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_NOTE_TYPE", handler);
                        break;
                    case "WOA_SEND":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_SEND_TYPE", handler);
                        break;
                    case "WOA_ZJZJ":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_ZJZJ_TYPE", handler);
                        break;
                    case "WOA_ACCEPT":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_ACCEPT_TYPE", handler);
                        break;
                    case "WOA_CHECK":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_CHECK_TYPE", handler);
                        break;
                    case "WOA_IMPT":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_IMPT_TYPE", handler);
                        break;
                    case "WOA_ASK":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_ASK_TYPE", handler);
                        break;
                    case "WOA_LIMIT":
                        docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, "DOC_LIMIT_TYPE", handler);
                        break;
                    default:
                        // 其他已配置的类型使用其自身的要素编码
                        if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) != null) {
                            // Configured types use their own element code from getWorkEleCode
                            // instead of a fixed DOC_*_TYPE code.
                            docTypeResult = OANetHelper.getEleInfo(thread, httpUtils, mWorkType.getWorkEleCode(), handler);
                        } else {
                            // An unconfigured name sends 252, which handleMessage turns into
                            // initDataError(true).
                            handler.sendEmptyMessage(252);
                            return;
                        }
                }

                // Same early exit as the two earlier lookups when the type list could not be
                // fetched.
                if (docTypeResult == null) {
                    return;
                }
                mTypes = OAEleInfo.getEleArr(docTypeResult);

                // A non-null result can still yield a null array from getEleArr; in that case 252
                // is sent with a text message instead of 253.
                if (mExigences != null && mSecrets != null && mTypes != null)
                    handler.sendEmptyMessage(253);
                else {
                    Message message = Message.obtain();
                    message.what = 252;
                    message.obj = "有要素为空";
                    handler.sendMessage(message);
                }
            }

            // Returns true for the 253 and 252 codes this screen sends and false for any other
            // code.
            @Override
            public boolean handleMessage(Message message) {
                // On 253 all three lists are ready, so each field gets a chooser that shows its
                // list and writes the choice into that same TextView.
                if (253 == message.what) {
                    // 类型
                    switch (mWorkType.getmName()) {
                        case "WOA_NOTE":
                            // findViewById here returns the same view already held in type, so the
                            // chooser updates the field the user tapped.
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.note_type)));
                            break;
                        case "WOA_VACATION":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.vacation_type)));
                            break;
                        case "WOA_TRAVEL":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.travel_type)));
                            break;
                        case "WOA_ZJZJ":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.zjzj_type)));
                            break;
                        case "WOA_ACCEPT":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.incoming_type)));
                            break;
                        case "WOA_CHECK":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.check_type)));
                            break;
                        case "WOA_IMPT":
                            // Uses check_type because WOA_IMPT shares the check layout, as in
                            // initViews.
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.check_type)));
                            break;
                        case "WOA_ASK":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.internal_type)));
                            break;
                        case "WOA_LIMIT":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.limit_type)));
                            break;
                        case "WOA_SEND":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.sent_type)));
                            break;
                        default:
                            // Repeats the configuration check so unconfigured types, which have no
                            // type widget, get no listener.
                            if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) != null) {
                                type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.info_type)));
                            }
                            break;
                    }

                    // 秘密等级
                    grade.setOnClickListener(new OnOaEleChooseClick(mActivity, mSecrets, (TextView) findViewById(R.id.grade)));
                    // 紧急程度
                    urgent.setOnClickListener(new OnOaEleChooseClick(mActivity, mExigences, (TextView) findViewById(R.id.urgent)));

                } else if (252 == message.what) {
                    // Any 252, whether from an unconfigured type or from an empty element list,
                    // goes through the same error path.
                    initDataError(true);
                } else return false;
                return true;
            }
        });
        // The hint text is set before start, so it is ready when the loading hint is shown.
        asyOkHttpThread.setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Only the two date fields and the search button register this activity as their click
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_start:
                // The picker writes the chosen date into date_start; search later reads that
                // field's tag rather than its text.
                AppUtil.ShowDatePickerDialog(mActivity, date_start);
                break;

            case R.id.date_end:
                AppUtil.ShowDatePickerDialog(mActivity, date_end);
                break;

            case R.id.search_btn:
                search();
                break;
        }
    }

    /**
     * Packs the form into a String map and starts the result screen with the same work type, flag
     * and isShowHold9 this screen received.
     */
    public void search() {
        Intent intent = new Intent(this, OaSearchResultActivity.class);
        HashMap<String, String> map = new HashMap<>();

        // Dates, secrecy and urgency use getTag, which holds the value chosen through the picker
        // or chooser, while free-text fields use getText.
        map.put("dateStart", date_start.getTag().toString());
        map.put("dateEnd", date_end.getTag().toString());
        map.put("secret_id", grade.getTag().toString());
        map.put("exigence_id", urgent.getTag().toString());

        // 类型
        switch (mWorkType.getmName()) {
            case "WOA_NOTE":
                map.put("noteType", type.getTag().toString());
                map.put("noteTit", tit.getText().toString());
                map.put("noteUser", internal_people.getText().toString());
                break;
            case "WOA_VACATION":
                map.put("vacationType", type.getTag().toString());
                map.put("vacationPeople", internal_people.getText().toString());
                break;
            case "WOA_TRAVEL":
                map.put("travelType", type.getTag().toString());
                map.put("travelPeople", internal_people.getText().toString());
                break;
            case "WOA_ZJZJ":
                map.put("zjzjType", type.getTag().toString());
                map.put("zjzjTit", tit.getText().toString());
                map.put("zjzjWh", internal_people.getText().toString());
                break;
            case "WOA_ACCEPT":
                map.put("acceptType", type.getTag().toString());
                map.put("acceptTit", tit.getText().toString());
                map.put("acceptBh", incoming_bh.getText().toString());
                map.put("comDept", unit.getText().toString());
                map.put("acceptZh", number.getText().toString());
                break;
            // Both types share one branch and the check* keys, matching the shared widgets bound
            // in initViews.
            case "WOA_CHECK":
            case "WOA_IMPT":
                map.put("checkType", type.getTag().toString());
                map.put("checkTit", tit.getText().toString());
                map.put("checkWh", internal_people.getText().toString());
                break;
            case "WOA_ASK":
                map.put("askType", type.getTag().toString());
                map.put("askTit", tit.getText().toString());
                map.put("askUser", internal_people.getText().toString());
                map.put("askZh", number.getText().toString());
                break;
            case "WOA_LIMIT":
                map.put("limitType", type.getTag().toString());
                map.put("limitTit", tit.getText().toString());
                map.put("limitUser", internal_people.getText().toString());
                map.put("limitZh", number.getText().toString());
                break;
            case "WOA_SEND":
                map.put("sendType", type.getTag().toString());
                map.put("sendTit", tit.getText().toString());
                // Send uses its own drafter widget instead of internal_people, but the value goes
                // under the key "sendUser".
                map.put("sendUser", sent_drafter.getText().toString());
                map.put("sendZh", number.getText().toString());
                break;
            // Unconfigured names add no type-specific keys, so only the four shared parameters are
            // sent.
            default:
                if (OANetHelper.getWorkTypeByName(mWorkType.getmName()) != null) {
                    map.put("infoType", type.getTag().toString());
                    map.put("infoTit", tit.getText().toString());
                }
                break;
        }

        // The HashMap is passed as a Serializable extra under "param", alongside the same
        // "worktype", "flag" and "isShowHold9" keys this screen reads.
        intent.putExtra("param", map);
        intent.putExtra("worktype", mWorkType);
        intent.putExtra("flag", mFlag);
        intent.putExtra("isShowHold9", isShowHold9);
        mActivity.startActivity(intent);
    }
}
