/*
 * Provides a search form for documents already handled in the office workflow, then passes the
 * entered criteria to OaHistorySearchResultActivity. The work type from the launch Intent picks
 * everything: IOA_Send, IOA_Accept and IOA_Ask each have their own layout, field set and parameter
 * keys. Any other name is accepted only if OANetHelper.getWorkTypeByNameHistory resolves it, and
 * it then uses the info layout. mWorkType is set only in getLayoutId, yet initViews, getData and
 * search all read it. getData fetches the urgency, secrecy and type choice lists on a worker
 * thread, and only after it succeeds are the chooser fields made clickable. search reads tags from
 * the date and chooser views and text from the free-text views.
 */
package cn.belsavan.mobileoffice_cn.ui.oahistory;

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

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 协同办公 -----》综合查询
 */
public class OaHistorySearchActivity extends BaseActivity {

    /**
     * Both extras are required here. getLayoutId rejects a missing worktype, and initData rejects
     * a missing flag (read with -1 as the default).
     */
    public static void gotoOASearchActivity(Activity act, WorkType workType, int flag) {
        Intent intent = new Intent(act, OaHistorySearchActivity.class);
        intent.putExtra("worktype", workType);
        intent.putExtra("flag", flag);
        act.startActivity(intent);
    }

    /**
     * Which of these views get bound depends on the work type in initViews; the others stay null.
     * For example, internal_people is bound only for IOA_Ask, and sent_drafter only for IOA_Send.
     * date_start, date_end, grade and urgent are bound for every type.
     */
    private TextView date_start, date_end, grade, type, tit, unit,
            urgent, number, sent_drafter, internal_people, incoming_bh;

    private WorkType mWorkType;

    private int mFlag;
    /**
     * These are filled on the worker thread in getData and read in handleMessage to build the
     * choosers. mTypes stays null for info-type work types.
     */
    private OAEleInfo[] mExigences, mTypes, mSecrets;
    @Override
    protected int getLayoutId() {

        // Keeps the soft keyboard hidden when the form opens, so the form is visible instead of
        // the keyboard popping up on the first text field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mWorkType = (WorkType) getIntent().getSerializableExtra("worktype");
        if (null == mWorkType) {
            // A missing work type ends here with layout id 0, before the name switch, which would
            // otherwise dereference null.
            initDataError(true);
            return 0;
        }
        int layoutid;
        // The name is first mapped to a small key (-1 when unknown), and the key then picks the
        // layout. For example, "IOA_Accept" gives key 1 and activity_accept_search.
        int key=-1;
        switch (mWorkType.getmName()) {
            case "IOA_Send":
                key=0;
                break;
            case "IOA_Accept":
                key=1;
                break;
            case "IOA_Ask":
                key=2;
                break;
        }

        switch (key) {
            case 0:
                layoutid = R.layout.activity_sent_search;
                break;
            case 1:
                layoutid = R.layout.activity_accept_search;
                break;
            case 2:
                layoutid = R.layout.activity_internal_search;
                break;
            default:
                // An unknown name counts as valid only if the history lookup resolves it;
                // otherwise it is treated as an error, just like a missing work type.
                if (null==OANetHelper.getWorkTypeByNameHistory(mWorkType.getmName())) {
                    initDataError(true);
                    return 0;
                }
                layoutid =R.layout.activity_info_search;
        }
        return layoutid;

    }
    @Override
    protected boolean initData() {
        // -1 stands for a missing flag; any other value is kept and forwarded unchanged to the
        // result screen in search.
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mFlag == -1) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.search);
        UiUtil.bindBack(mActivity, R.id.back);

        date_start = (TextView) findViewById(R.id.date_start);
        date_start.setOnClickListener(this);

        date_end = (TextView) findViewById(R.id.date_end);
        date_end.setOnClickListener(this);

        findViewById(R.id.search_btn).setOnClickListener(this);

        grade = (TextView) findViewById(R.id.grade);
        urgent = (TextView) findViewById(R.id.urgent);

        // Each branch binds the view ids found in that type's layout, so this switch has to stay
        // in step with the one in getLayoutId.
        switch (mWorkType.getmName()) {
            case "IOA_Send":
                type = (TextView) findViewById(R.id.sent_type);
                tit = (TextView) findViewById(R.id.sent_tit);
                number = (TextView) findViewById(R.id.sent_number);

                sent_drafter = (TextView) findViewById(R.id.sent_drafter);

                break;
            case "IOA_Accept":
                type = (TextView) findViewById(R.id.incoming_type);
                tit = (TextView) findViewById(R.id.incoming_tit);
                number = (TextView) findViewById(R.id.incoming_number);
                incoming_bh = (TextView) findViewById(R.id.incoming_bh);
                unit = (TextView) findViewById(R.id.unit);

                // The "FLAVOR" value comes from the local database, and for "zmd" the sender unit
                // row is hidden. The unit view is still bound, so search still reads its text.
                DBUtils utils=new DBUtils();
                String f= (String) utils.selectGradle("FLAVOR");
                if (f.equals("zmd")){
                    findViewById(R.id.lay_accpet_unit).setVisibility(View.GONE);
                }

                break;
            case "IOA_Ask":
                type = (TextView) findViewById(R.id.internal_type);
                tit = (TextView) findViewById(R.id.internal_tit);
                number = (TextView) findViewById(R.id.internal_number);

                internal_people = (TextView) findViewById(R.id.internal_people);

                break;
            default:
                // Info-type layouts hide the info, urgency and grade rows and bind only type and
                // title. search sends only those two fields for these types.
                if (null!=OANetHelper.getWorkTypeByNameHistory(mWorkType.getmName())) {
                    findViewById(R.id.lay_info).setVisibility(View.GONE);
                    findViewById(R.id.lay_urgent).setVisibility(View.GONE);
                    findViewById(R.id.lay_grade).setVisibility(View.GONE);

                    type= (TextView) findViewById(R.id.info_type);
                    tit= (TextView) findViewById(R.id.info_title);
                }
                break;
        }
    }

    @Override
    public void getData() {
        AsyOkHttpThread thread_type = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler hand) throws Exception {

                // The elements are fetched in order: urgency, then secrecy, then type. A null
                // result stops the run before the later elements are requested.
                Object[] objexigences = OANetHelper.getHistoryEleInfo(thread, utils, "ELE_EXIGENCE", hand);
                if (objexigences == null) return;
                mExigences = OAEleInfo.getEleArr(objexigences);

                Object[] objjmidu = OANetHelper.getHistoryEleInfo(thread, utils, "ELE_SECRET", hand);
                if (objjmidu == null) return;
                mSecrets = OAEleInfo.getEleArr(objjmidu);


                Object[] objects=null;
                switch (mWorkType.getmName()) {
                    case "IOA_Send":
                        objects = OANetHelper.getHistoryEleInfo(thread, utils, "DOC_SEND_TYPE", hand);
                        break;
                    case "IOA_Accept":
                        objects = OANetHelper.getHistoryEleInfo(thread, utils, "DOC_ACCEPT_TYPE", hand);
                        break;
                    case "IOA_Ask":
                        objects = OANetHelper.getHistoryEleInfo(thread, utils, "DOC_ASK_TYPE", hand);
                        break;
                    default:
                        // An unresolved name reports failure code 252. A resolved info name
                        // reports success (253) at once. objects then stays null, so the run ends
                        // at the null check below with mTypes unset.
                        if (null==OANetHelper.getWorkTypeByNameHistory(mWorkType.getmName())) {
                            hand.sendEmptyMessage(252);
                            return;
                        }
                        // 信息类无类型要素，直接成功
                        hand.sendEmptyMessage(253);
                }
                if (objects == null) return;
                mTypes = OAEleInfo.getEleArr(objects);

                // If any converted array is null, failure 252 is reported with a text reason, so
                // handleMessage never builds a chooser from a null list.
                if (mExigences == null || mSecrets == null || mTypes == null) {
                    Message msg = Message.obtain();
                    msg.what = 252;
                    msg.obj = "有要素为空";
                    hand.sendMessage(msg);
                    return;
                }
                hand.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean flag = false;
                // Only 253 counts as success; every other code goes to initDataError. On success
                // each named type gets a type chooser, info types get none, and all types get
                // grade (secrecy) and urgent (urgency) choosers.
                if (msg.what == 253) {
                    flag = true;
                    switch (mWorkType.getmName()) {
                        case "IOA_Send":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.sent_type)));
                            break;
                        case "IOA_Accept":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.incoming_type)));

                            break;
                        case "IOA_Ask":
                            type.setOnClickListener(new OnOaEleChooseClick(mActivity, mTypes, (TextView) findViewById(R.id.internal_type)));

                            break;
                    }
                    grade.setOnClickListener(new OnOaEleChooseClick(mActivity, mSecrets, (TextView) findViewById(R.id.grade)));
                    urgent.setOnClickListener(new OnOaEleChooseClick(mActivity, mExigences, (TextView) findViewById(R.id.urgent)));
                } else {
                    initDataError(true);
                }
                return flag;
            }
        });
        thread_type.start();
    }

    @Override
    public void onClick(View v) {
        // Date taps pass the tapped view itself to the date picker dialog, so one handler serves
        // both the start and end dates.
        switch (v.getId()) {
            case R.id.search_btn:
                search();
                break;
            case R.id.date_start:
                AppUtil.ShowDatePickerDialog(mActivity, date_start);
                break;
            case R.id.date_end:
                AppUtil.ShowDatePickerDialog(mActivity, date_end);
                break;
        }
    }

    public void search(){
        Intent intent = new Intent(mActivity, OaHistorySearchResultActivity.class);
        Map<String, String> param = new HashMap<>();
        // toString is called directly on each tag, so the date and chooser views must already
        // carry a tag when the button is pressed; otherwise this throws a NullPointerException.
        param.put("dateStart", date_start.getTag().toString());
        param.put("dateEnd", date_end.getTag().toString());
        param.put("secret_id", grade.getTag().toString());
        param.put("exigence_id", urgent.getTag().toString());
        // Parameter keys depend on the work type. For example, IOA_Ask sends askType, askTit,
        // askUser and askZh, along with the four shared date, secrecy and urgency keys.
        switch (mWorkType.getmName()) {
            case "IOA_Ask":
                param.put("askType", type.getTag().toString());
                param.put("askTit", tit.getText().toString());
                param.put("askUser", internal_people.getText().toString());
                param.put("askZh", number.getText().toString());
                break;
            case "IOA_Accept":
                param.put("acceptType", type.getTag().toString());
                param.put("acceptTit", tit.getText().toString());
                param.put("acceptBh", incoming_bh.getText().toString());
                param.put("comDept", unit.getText().toString());
                param.put("acceptZh", number.getText().toString());
                break;
            case "IOA_Send":
                param.put("sendType", type.getTag().toString());
                param.put("sendTit", tit.getText().toString());
                param.put("sendUser", sent_drafter.getText().toString());
                param.put("sendZh", number.getText().toString());
                break;
            default:
                if (null!=OANetHelper.getWorkTypeByNameHistory(mWorkType.getmName())) {
                    param.put("infoType", type.getTag().toString());
                    param.put("infoTit", tit.getText().toString());
                }
        }
        // The cast selects the Serializable overload of putExtra. This works because the map is a
        // HashMap, which is Serializable.
        intent.putExtra("param", (Serializable) param);
        intent.putExtra("worktype", mWorkType);
        intent.putExtra("flag", mFlag);
        mActivity.startActivity(intent);
    }

}
