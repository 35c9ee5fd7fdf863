/*
 * Builds a leave or business-trip application form from server-supplied field configuration,
 * validates it with the server, uploads voucher pictures and then submits or hands off the
 * request. initData picks the page usage and business type from the launching item. getData loads
 * holidays, the type list, the base view and the remaining annual days. getAddView loads per-type
 * extras and then createElement and setViewByData rebuild the whole form, so every type or user
 * choice re-runs that chain. Sending goes onSend, then collectFile, then a sendFile chain, then
 * sendFrom. It ends in VacationOptActivity for INPUT or doPatch for PATCH, with mChoseType,
 * mChoseUser, mAskEleList, mTempFiles and mInputData shared along the way.
 */
package cn.belsavan.vacation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entitywoa.OAViewAdd;
import cn.belsavan.mobileoffice_cn.entitywoa.WOAFileType;
import cn.belsavan.mobileoffice_cn.ui.WebActivity;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileUpLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.askele.AskEle;
import cn.belsavan.vacation.askele.AskEleAddress;
import cn.belsavan.vacation.askele.AskEleCheck;
import cn.belsavan.vacation.askele.AskEleChooseDuration;
import cn.belsavan.vacation.askele.AskEleChoosePic;
import cn.belsavan.vacation.askele.AskEleChooseType;
import cn.belsavan.vacation.askele.AskEleChooseUser;
import cn.belsavan.vacation.askele.AskEleEditMultiple;
import cn.belsavan.vacation.askele.AskEleEditSingle;
import cn.belsavan.vacation.askele.Holiday;
import cn.belsavan.vacation.askele.VacationFile;
import cn.belsavan.vacation.askele.VacationFlow;
import cn.belsavan.vacation.askele.VacationInputData;
import cn.belsavan.vacation.askele.VacationStatic;
import cn.belsavan.vacation.askele.VacationType;
import cn.belsavan.vacation.util.AskEleUtils;
import cn.belsavan.vacation.util.VacationNetHelper;
import cn.belsavan.vacation.util.VacationTimeUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * @Title: InputVacationActivity.java
 * @Description: 请假出差录入页
 */
public class InputVacationActivity extends BaseActivity implements AskEleUtils.SendAskListener {
    /**
     * Request code for VacationOptActivity; a RESULT_OK answer shows a success toast naming the
     * chosen type and closes this page.
     */
    private final static int REQ_OPT = 1000;
    /**
     * Request code for VacationHintActivity; a RESULT_OK answer continues the send with
     * collectFile, any other result leaves the form as it is.
     */
    private final static int REQ_HINT = 1001;
    /**
     * Message code that getAddView posts when no hint letter comes back; its handler treats it
     * like success, so the form is still rebuilt, only without a hint.
     */
    private final static int NO_TSH = 2000;

    /* 功能,入口类型*/
    private enum PageUsage {
        /**
         * Chosen when the item's first parameter is "0"; the finished data goes on to
         * VacationOptActivity.
         */
        INPUT,
        /**
         * Chosen for any other first parameter; it adds a required user chooser, makes voucher
         * pictures required, skips the hint page and submits directly through doPatch.
         */
        PATCH
    }

    private static final String TAG = "InputVacationActivity";

    /* 页面用途 */
    private PageUsage PAGE_USAGE;
    /* 页面业务类型,公用一个页面,首先读取传递的实体,然后决定这个页面参数 */
    private String PAGE_TYPE;
    /* 当前列表对应的配置,初始化时确定 */
    private String ELE_TYPE_CODE;

    /* 录入信息封装 */
    private VacationInputData mInputData;

    /* 录入页控件列表 */
    private List<AskEle> mAskEleList;

    /* 录入界面展示列 */
    private LinearLayout mLay_ask_view;
    /* 录入控件操作类 */
    private AskEleUtils mEleUtil;

    /* 请假类型列表 */
    private OAEleInfo[] mVacationType;
    /* 基础视图 */
    private List<OAView> mView;
    /* 附加视图 */
    private List<OAViewAdd> mViewAdd;
    /* 所选的请假类型, 用于检索添加元素,判断年假 */
    private VacationType mChoseType;
    /* 请假发起人 */
    private OAUser mChoseUser;

    /* 暂存文件列表 */
    private List<VacationFile> mTempFiles;
    /* 是否需要强制上传图片 */
    private boolean mIsUpFileType = false;
    /* 流程信息 */
    private List<VacationFlow> mFlow;
    /* 公休剩余假期 */
    private Long mLastHDays;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_ask;
    }

    /**
     * Containers are created before any check, and every failure path calls initError (toast plus
     * finish) and returns false. The page type must be exactly one of two codes, and each maps to
     * the element configuration code getData uses to fetch the type list. For example "WOA_TRAVEL"
     * gives "DOC_TRAVEL_TYPE", while an unknown code closes the page.
     */
    @Override
    protected boolean initData() {
        mInputData = new VacationInputData();
        mAskEleList = new ArrayList<>();
        mTempFiles = new ArrayList<>();

        Intent intent = getIntent();
        if (intent == null) {
            initError();
            return false;
        }
        // The launching item must be passed as a Serializable extra under "item"; its parameter
        // list supplies usage at index 0 and page type at index 1.
        MoreGridItem item = (MoreGridItem) intent.getSerializableExtra("item");
        if (item == null) {
            initError();
            return false;
        }
        //页面用途
        PAGE_USAGE = item.getParamByList(0).equals("0") ? PageUsage.INPUT : PageUsage.PATCH;

        //页面类型
        PAGE_TYPE = item.getParamByList(1);
        if (PAGE_TYPE == null) {
            initError();
            return false;
        }
        // Only these two page types are supported; the same codes are compared again in initViews,
        // getData, createElement and doPatch.
        switch (PAGE_TYPE) {
            case "WOA_VACATION":
                ELE_TYPE_CODE = "DOC_VACATION_TYPE";
                break;
            case "WOA_TRAVEL":
                ELE_TYPE_CODE = "DOC_TRAVEL_TYPE";
                break;
            default:
                initError();
                return false;
        }
        return true;
    }

    /**
     * Relies on PAGE_TYPE having been set by initData. The title is built by concatenation, so
     * "WOA_VACATION" yields "请假申请" and "WOA_TRAVEL" yields "出差申请".
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        String title = "";
        if (PAGE_TYPE.equals("WOA_VACATION")) {
            title += "请假";
        }
        if (PAGE_TYPE.equals("WOA_TRAVEL")) {
            title += "出差";
        }
        title += "申请";
        UiUtil.setTextView(mActivity, R.id.title_text, title);
        // The header's spare icon is reused as a help button that opens the matching web document
        // for the current page type.
        ImageView iv_patch = findViewById(R.id.set);
        iv_patch.setVisibility(View.VISIBLE);
        iv_patch.setImageResource(R.mipmap.tit_help);
        iv_patch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PAGE_TYPE.equals("WOA_VACATION")) {
                    WebActivity.gotoThisPage(mActivity, UrlAddress.DOC_VACATION);
                }
                if (PAGE_TYPE.equals("WOA_TRAVEL")) {
                    WebActivity.gotoThisPage(mActivity, UrlAddress.DOC_TRAVEL);
                }
            }
        });
        // Container that setViewByData clears and refills on every rebuild.
        mLay_ask_view = findViewById(R.id.lay_ask_view);
    }

    /**
     * Shared failure exit for setup and form building: shows the init error text and closes the
     * activity.
     */
    private void initError() {
        Toast.makeText(this, R.string.askele_init_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Runs the first loading steps one after another on the worker thread. Holidays are stored in
     * VacationStatic before anything else. Each helper that returns null makes run() return
     * without posting 253, so the form is never built in that case.
     */
    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils util, Handler handler) throws Exception {
                //获取节假日列表
                List<Holiday> arrayList = VacationNetHelper.getHoliday(thread, util, handler);
                if (arrayList == null) {
                    return;
                }
                VacationStatic.setHOLIDAYS(arrayList);

                //获取录入类型列表
                Object[] objects = OANetHelper.getEleInfo(thread, util, ELE_TYPE_CODE, handler);
                if (objects == null) {
                    return;
                }
                mVacationType = OAEleInfo.getEleArr(objects);

                //获取所有录入列表
                mView = OANetHelper.getInputView(thread, util, PAGE_TYPE, handler);
                if (mView == null) {
                    return;
                }

                //如果是请假,获取剩余年假
                if (PAGE_TYPE.equals("WOA_VACATION")) {
                    // The first balance query passes a null user id; getAddView repeats it with
                    // the chosen user's id once one is picked in PATCH mode. A negative answer is
                    // clamped to 0 days.
                    mLastHDays = VacationNetHelper.getHDays(thread, util, null);
                    if (mLastHDays < 0) {
                        mLastHDays = 0L;
                    }
                }

                // Only reached when every load succeeded; 253 starts getAddView, which builds the
                // form even though no type is chosen yet.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 253 moves on to getAddView, 247 closes the page through initError, and 252 shows
                // its text if it has one and then closes the page. Any other code returns false
                // and is left to default handling.
                if (253 == msg.what) {
                    getAddView();
                } else if (247 == msg.what) {
                    initError();
                } else if (252 == msg.what) {
                    if (msg.obj instanceof String) {
                        Toast.makeText(mActivity, ((String) msg.obj), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } else {
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * 刷新附加信息
     */
    private void getAddView() {
        // Called after the first load, after a type is picked, after a user is picked and when the
        // only type is auto-selected. It refreshes the user's annual balance, the picture-required
        // flag, the type's extra fields and the hint letter, then posts a code whose handler
        // rebuilds the form. Without a chosen type it only rebuilds.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils util, Handler handler) throws Exception {
                // In PATCH mode the balance must belong to the person the request is for, so it is
                // reloaded with that user's id and clamped at 0.
                if (PAGE_TYPE.equals("WOA_VACATION") && mChoseUser != null) {
                    mLastHDays = VacationNetHelper.getHDays(thread, util, mChoseUser.getUser_id());
                    if (mLastHDays < 0) {
                        mLastHDays = 0L;
                    }
                }

                // mIsUpFileType is only refreshed when a type is chosen; otherwise it keeps its
                // previous value, which createElement reads when deciding whether pictures are
                // required.
                if (mChoseType != null) {
                    mIsUpFileType = VacationNetHelper.checkUpFileNece(thread, util, mChoseType.getId());
                }

                if (mChoseType != null) {
                    // Cleared before the fetch so a failed fetch never leaves the previous type's
                    // extra fields in place; on null, run() returns without posting 253.
                    mViewAdd = null;
                    mViewAdd = VacationNetHelper.getAddView(thread, util, handler, mChoseType.getId());
                    if (mViewAdd == null) {
                        return;
                    }

                    // The hint is reset first, so a missing letter leaves it empty. An empty hint
                    // later makes needInNote false and skips the hint page.
                    mChoseType.setHintStr(null);
                    String TSH = VacationNetHelper.getTSH(thread, util, mChoseType.getId());
                    if (TSH == null) {
                        // Failure to get the hint letter still rebuilds the form, because the
                        // handler treats NO_TSH the same as 253.
                        Message message = handler.obtainMessage(NO_TSH);
                        message.obj = "未获取到提示函";
                        handler.sendMessage(message);
                        return;
                    }
                    mChoseType.setHintStr(TSH);
                }
                Message message = handler.obtainMessage(253);
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 247, 253 and NO_TSH all rebuild the form; 252 only shows its text and keeps the
                // existing form.
                if (247 == msg.what || 253 == msg.what || NO_TSH == msg.what) {
                    createElement();
                } else if (252 == msg.what) {
                    if (msg.obj instanceof String) {
                        Toast.makeText(mActivity, ((String) msg.obj), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * 计算真实时长
     */
    private void getRealDuration(final AskEleChooseDuration ele, final TextView duration) {
        new AsyOkHttpThread(InputVacationActivity.this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils util, Handler handler) {
                Long dur = VacationNetHelper.getRealDuration(thread, util,
                        DateUtils.data2String(ele.getsDate(), "yyyy-MM-dd HH:mm:ss"),
                        DateUtils.data2String(ele.geteDate(), "yyyy-MM-dd HH:mm:ss"),
                        ele.getDurationType() == 1 ? "0" : "1");
                // -1 is the failure value; the element keeps its old duration and the user is
                // asked to pick the times again.
                if (dur == -1) {
                    Message message = handler.obtainMessage(252);
                    message.obj = "计算时长失败，请重新选择时间";
                    handler.sendMessage(message);
                    return;
                }
                Message message = handler.obtainMessage(253);
                message.obj = dur;
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    // The stored value is the raw server number; only the label is converted with
                    // sec2Day and formatted, then given the "天" suffix.
                    Long durLong = (Long) (msg.obj);
                    ele.setDuration(durLong);
                    double day = VacationTimeUtils.sec2Day(durLong);
                    duration.setText(VacationTimeUtils.doubleFormat(day) + "天");
                } else if (252 == msg.what) {
                    if (msg.obj instanceof String) {
                        Toast.makeText(mActivity, ((String) msg.obj), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Rebuilds mAskEleList in a fixed order: the PATCH user chooser, the base view fields in
     * server order, the extra fields, the travel address and the voucher pictures. Until a type is
     * chosen, only the user chooser and the type chooser are added, so the first screen just asks
     * for those. It ends by redrawing through setViewByData.
     */
    private void createElement() {
        mAskEleList.clear();

        //补录时,创建选择人员
        if (PAGE_USAGE == PageUsage.PATCH) {
            // The user chooser is required and single-select, and its menu code appends "_GL" to
            // the page type, for example "WOA_VACATION_GL". A previously chosen user is restored
            // with a "name(code)" label, so rebuilding does not lose the selection.
            AskEleChooseUser ele = new AskEleChooseUser();
            ele.setId("PATCH_USER");
            ele.setSingle(true);
            ele.setNece(true);
            ele.setIconResName("ask_check");
            ele.setTitle(getString(R.string.vacation_ask_user));
            ele.setMenuScode(PAGE_TYPE + "_GL");
            if (mChoseUser != null) {
                ele.setUser(mChoseUser);
                mEleUtil.setChooseContent(ele, mChoseUser.getUser_name() + "(" + mChoseUser.getUser_code() + ")");
            }
            mAskEleList.add(ele);
        }
        //根据视图展示的控件,创建表单中的控件
        for (OAView view : mView) {
            // Fields whose show flag is 0 are skipped entirely and are therefore never collected
            // or sent.
            if (view.getMbo_show() == 0) {
                continue;
            }
            switch (view.getInput_type()) {
                case "DATE":
                    // Only the S_DATE field creates an element, and that single duration element
                    // covers both ends: collectInput writes both S_DATE and E_DATE from it, so
                    // other DATE fields add nothing.
                    if (view.getSfd_code().equals("S_DATE")) {
                        final AskEleChooseDuration chooseDuration = new AskEleChooseDuration();
                        chooseDuration.setId("DURATION");
                        chooseDuration.setSingle(true);
                        chooseDuration.setNece(view.getBempty() == 0);
                        // Defaults: accuracy 1 and limit -1; the annual-leave branch below may
                        // replace the limit.
                        chooseDuration.setTimeAccuracy(1);
                        chooseDuration.setTimeLimit(-1);
                        //设置时间变化时,可以即时刷新
                        chooseDuration.setOnClick(new AskEleUtils.TimeDurationChange() {
                            @Override
                            public void onChange(TextView view, double duration) {
                                getRealDuration(chooseDuration, view);
                            }
                        });
                        if (mChoseType != null) {
                            // A work-day type sets duration type 1, which getRealDuration sends to
                            // the server as "0".
                            chooseDuration.setDurationType(mChoseType.isWorkDay() ? 1 : 0);
                            //如果是年假,时长限制为剩余年假时长
                            if (mChoseType.getCode().startsWith("001")) {
                                double day = VacationTimeUtils.sec2Day(mLastHDays);
                                if (day <= 0) {
                                    day = -1;
                                }
                                chooseDuration.setTimeLimit(day);
                            } else if (mChoseType.getCode().startsWith("002") && mChoseType.getCode().endsWith("_0")) {
                                chooseDuration.setTimeLimit(-2);

                            }
                        }
                        if (mChoseType != null) {
                            mAskEleList.add(chooseDuration);
                        }
                    }
                    break;
                case "COMBOBOX":
                    switch (view.getSfd_code()) {
                        case "TYPE_ID": {
                            // Turns every element info from getData into a selectable type. The
                            // "001" prefix sets the annual flag to 0 and a "_0" suffix sets the
                            // work-day flag to 0. For example code "001_0" gives annual 0 and
                            // work-day 0, while "003" gives 1 and 1.
                            final AskEleChooseType chooseType = new AskEleChooseType();
                            chooseType.setId(view.getSfd_code());
                            chooseType.setSingle(true);
                            chooseType.setNece(view.getBempty() == 0);
                            chooseType.setIconResName(view.getMbo_ico());
                            chooseType.setTitle(view.getDetail_name());
                            List<VacationType> nameList = new ArrayList<>();
                            //取出数据
                            for (OAEleInfo r : mVacationType) {
                                VacationType vType = new VacationType();
                                vType.setId(r.getId());
                                vType.setCode(r.getCode());
                                vType.setName(r.getName());
                                vType.setDetail(r.getRemark());
                                //以001开头的属于年假
                                vType.setAnnual(r.getCode().startsWith("001") ? 0 : 1);
                                //如果以_0结束,就是非工作日
                                vType.setWorkDay(r.getCode().endsWith("_0") ? 0 : 1);
                                nameList.add(vType);
                            }
                            chooseType.setWaitingType(nameList);
                            // In PATCH mode a type can only be chosen after the person, because
                            // getAddView needs that user for the leave balance. A valid choice
                            // stores the type and reloads the dependent data, which rebuilds the
                            // whole form.
                            chooseType.setOnClick(new AskEleUtils.EleChooseArrayListener() {
                                @Override
                                public void onChose(int choseIndex) {
                                    if (PAGE_USAGE == PageUsage.PATCH && mChoseUser == null) {
                                        Toast.makeText(mActivity, "请先选择人员", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    mChoseType = chooseType.getChoseType();
                                    getAddView();
                                }
                            });
                            //有且仅有一个类型时,直接选中该类型
                            if (nameList.size() == 1 && mChoseType == null) {
                                mChoseType = nameList.get(0);
                                getAddView(); // loads the type's extra fields, hint letter and picture flag
                            }
                            // The rebuilt chooser is preselected with the stored type, and for
                            // annual types it also shows the remaining balance in days.
                            if (mChoseType != null) {
                                chooseType.setChoseType(mChoseType);
                                if (mChoseType.getCode().startsWith("001")) {
                                    double day = VacationTimeUtils.sec2Day(mLastHDays);
                                    chooseType.sethDays(day);
                                }
                            }
                            mAskEleList.add(chooseType);
                            break;
                        }
                        // These two codes become single checkboxes that start unchecked and are
                        // sent as "1" or "0"; they are not marked required.
                        case "TRAFFIC":
                        case "REIMBURSE":
                            AskEleCheck chooseCheck = new AskEleCheck();
                            chooseCheck.setId(view.getSfd_code());
                            chooseCheck.setSingle(true);
                            chooseCheck.setIconResName(view.getMbo_ico());
                            chooseCheck.setTitle(view.getDetail_name());
                            chooseCheck.setDefaultCheck(false);
                            if (mChoseType != null) {
                                mAskEleList.add(chooseCheck);
                            }
                            break;
                    }
                    break;
                case "EDIT":
                    // An input source turns a text field into a dropdown. The source is split on
                    // '#', its last part is split on '@', and each piece serves as id, code, name
                    // and detail. For example "X#a@b" gives options "a" and "b". A source made
                    // only of '#' splits to an empty array, which the length guard handles.
                    if (!TextUtils.isEmpty(view.getInput_from())) {
                        final AskEleChooseType chooseType = new AskEleChooseType();
                        chooseType.setId(view.getSfd_code());
                        chooseType.setSingle(true);
                        chooseType.setNece(view.getBempty() == 0);
                        chooseType.setIconResName(view.getMbo_ico());
                        chooseType.setTitle(view.getDetail_name());
                        List<VacationType> nameList = new ArrayList<>();
                        //取出数据
                        String[] arr = view.getInput_from().split("#");
                        if (arr.length > 0) {
                            String[] from = arr[arr.length - 1].split("@");
                            for (String r : from) {
                                VacationType vType = new VacationType();
                                vType.setId(r);
                                vType.setCode(r);
                                vType.setName(r);
                                vType.setDetail(r);
                                vType.setAnnual(0);
                                vType.setWorkDay(0);
                                nameList.add(vType);
                            }
                        }

                        chooseType.setWaitingType(nameList);
                        // The listener is empty; the choice lives in the element and is collected
                        // as the chosen option's id, which here is its text.
                        chooseType.setOnClick(new AskEleUtils.EleChooseArrayListener() {
                            @Override
                            public void onChose(int choseIndex) {
                            }
                        });
                        if (mChoseType != null) {
                            mAskEleList.add(chooseType);
                        }
                    } else {
                        // Short fields become a single line: max length under 4 and a title of at
                        // most 4 characters. Length 3 with title "事由" gives a single line; length
                        // 200 gives a multi-line box.
                        if (view.getLen() < 4 && view.getDetail_name().length() <= 4) {
                            AskEleEditSingle editSingle = new AskEleEditSingle();
                            editSingle.setId(view.getSfd_code());
                            editSingle.setSingle(true);
                            editSingle.setNece(view.getBempty() == 0);
                            editSingle.setIconResName(view.getMbo_ico());
                            editSingle.setTitle(view.getDetail_name());
                            if (mChoseType != null) {
                                mAskEleList.add(editSingle);
                            }
                        } else {
                            AskEleEditMultiple editMultiple = new AskEleEditMultiple();
                            editMultiple.setId(view.getSfd_code());
                            editMultiple.setSingle(true);
                            editMultiple.setNece(view.getBempty() == 0);
                            editMultiple.setIconResName(view.getMbo_ico());
                            editMultiple.setTitle(view.getDetail_name());
                            if (mChoseType != null) {
                                mAskEleList.add(editMultiple);
                            }
                        }
                    }
                    break;

            }
        }
        //根据附加视图展示的控件,创建表单中的控件
        if (mViewAdd != null) {
            for (OAViewAdd view : mViewAdd) {
                if (view.getMbo_show() == 0) {
                    continue;
                }
                switch (view.getInput_type()) {
                    case "EDIT":
                        //带有来源的编辑框,需要下拉选择
                        if (!TextUtils.isEmpty(view.getInput_from())) {
                            // Same '#'/'@' option parsing as for base fields; the last '#' segment
                            // holds the options.
                            final AskEleChooseType chooseType = new AskEleChooseType();
                            chooseType.setId(view.getSfd_code());
                            chooseType.setSingle(true);
                            chooseType.setNece(view.getBempty() == 0);
                            chooseType.setIconResName(view.getMbo_ico());
                            chooseType.setTitle(view.getDetail_name());
                            List<VacationType> nameList = new ArrayList<>();
                            //取出数据
                            String[] arr = view.getInput_from().split("#");
                            if (arr.length > 0) {
                                String[] from = arr[arr.length - 1].split("@");
                                for (String r : from) {
                                    VacationType vType = new VacationType();
                                    vType.setId(r);
                                    vType.setCode(r);
                                    vType.setName(r);
                                    vType.setDetail(r);
                                    vType.setAnnual(0);
                                    vType.setWorkDay(0);
                                    nameList.add(vType);
                                }
                            }

                            chooseType.setWaitingType(nameList);
                            chooseType.setOnClick(new AskEleUtils.EleChooseArrayListener() {
                                @Override
                                public void onChose(int choseIndex) {
                                }
                            });
                            if (mChoseType != null) {
                                mAskEleList.add(chooseType);
                            }
                        } else {
                            //没有来源,是输入框,根据长度选择单行或多行
                            if (view.getLen() < 4 && view.getDetail_name().length() <= 4) {
                                AskEleEditSingle editSingle = new AskEleEditSingle();
                                editSingle.setId(view.getSfd_code());
                                editSingle.setSingle(true);
                                editSingle.setNece(view.getBempty() == 0);
                                editSingle.setIconResName(view.getMbo_ico());
                                editSingle.setTitle(view.getDetail_name());
                                if (mChoseType != null) {
                                    mAskEleList.add(editSingle);
                                }
                            } else {
                                AskEleEditMultiple editMultiple = new AskEleEditMultiple();
                                editMultiple.setId(view.getSfd_code());
                                editMultiple.setSingle(true);
                                editMultiple.setNece(view.getBempty() == 0);
                                editMultiple.setIconResName(view.getMbo_ico());
                                editMultiple.setTitle(view.getDetail_name());
                                if (mChoseType != null) {
                                    mAskEleList.add(editMultiple);
                                }
                            }
                        }
                        break;

                }
            }
        }
        //如果是出差,需要填写出差地点
        if (PAGE_TYPE.equals("WOA_TRAVEL")) {
            AskEleAddress chooseAddress = new AskEleAddress();
            chooseAddress.setId("ADDRESS");
            chooseAddress.setSingle(true);
            //地址必填
            chooseAddress.setNece(true);
            chooseAddress.setIconResName("address");
            chooseAddress.setTitle("出差地点");
            chooseAddress.setAddressLimit(6);
            if (mChoseType != null) {
                mAskEleList.add(chooseAddress);
            }
        }
        // The picture element is always built last with at most 3 images. It is required in PATCH
        // mode or when the server flag from getAddView says a voucher is needed, and like the
        // other fields it is only shown once a type is chosen.
        AskEleChoosePic choosePic = new AskEleChoosePic();
        choosePic.setId("FILE");
        choosePic.setSingle(true);
        choosePic.setIconResName("voucher");
        choosePic.setTitle("凭证图片");
        choosePic.setImageLimit(3);
        choosePic.setNece(PAGE_USAGE == PageUsage.PATCH || mIsUpFileType);
        if (mChoseType != null) {
            mAskEleList.add(choosePic);
        }
        setViewByData();
    }

    /**
     * 根据数据结构刷新视图
     */
    private void setViewByData() {
        // A new AskEleUtils is made on every rebuild, so older element views are dropped. Any
        // element that cannot be added closes the page and stops the loop.
        mLay_ask_view.removeAllViews();
        mEleUtil = new AskEleUtils(mActivity, mLay_ask_view);
        for (int i = 0; i < mAskEleList.size(); i++) {
            AskEle e = mAskEleList.get(i);
            if (!mEleUtil.addViewByEle(e)) {
                initError();
                break;
            }
        }
        // The send bar exists only after a type is chosen; needInNote matches the test onSend uses
        // to decide whether the hint page is shown first.
        if (mChoseType != null) {
            boolean needInNote = PAGE_USAGE != PageUsage.PATCH && !TextUtils.isEmpty(mChoseType.getHintStr());
            if (mEleUtil.addSendAskView(mAskEleList, InputVacationActivity.this, needInNote) == null) {
                initError();
            }
        }
    }

    /**
     * The 10001 branch takes picked files into the first picture element. Each new file gets a
     * 1-based index: with two images already present, the next one gets 3. Any exception while
     * reading files only shows the image error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_OPT:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(mActivity, mChoseType.getName() + "发起成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case REQ_HINT:
                if (resultCode == RESULT_OK) {
                    collectFile();
                }
                break;
            case 10001:
                try {
                    if (resultCode == RESULT_OK) {
                        if (data.getData() != null) {
                            List<File> chooseFiles = FileUtil.getFilesFromIntent(this, data);
                            for (AskEle ele : mAskEleList) {
                                if (ele instanceof AskEleChoosePic) {
                                    AskEleChoosePic ele1 = (AskEleChoosePic) ele;
                                    List<VacationFile> files = ele1.getImages();
                                    for (File f : chooseFiles) {
                                        VacationFile file = new VacationFile();
                                        file.setImgUrl(f.getAbsolutePath());
                                        file.setIdx(files.size() + 1);
                                        files.add(file);
                                    }
                                    ele1.setImages(files);
                                    mEleUtil.setPicDataChanged(ele1);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.img_error, Toast.LENGTH_LONG).show();
                }
                break;
            case 10000:
                if (resultCode == RESULT_OK) {
                    // The 10000 branch stores the chosen person, relabels the user chooser as
                    // "name(code)" and calls getAddView. That reloads that user's leave balance
                    // and rebuilds the form.
                    OAUser user = mEleUtil.getResultFromChooseUser(data);
                    mChoseUser = user;
                    for (AskEle askEle : mAskEleList) {
                        if (askEle instanceof AskEleChooseUser) {
                            AskEleChooseUser ele1 = (AskEleChooseUser) askEle;
                            ele1.setUser(user);
                            mEleUtil.setChooseContent(ele1, user.getUser_name() + "(" + user.getUser_code() + ")");
                            break;
                        }
                    }
                    getAddView();
                }
                break;
        }
    }

    /**
     * 将所有录入转换成需要提交的参数
     */
    private boolean collectInput(AskEle item) {
        switch (item.getType()) {
            case DURATION_CHOOSE:
                AskEleChooseDuration ele = (AskEleChooseDuration) item;
                if ("DURATION".equals(ele.getId())) {
                    mInputData.setUserInput("S_DATE", DateUtils.data2String(ele.getsDate(), "yyyy-MM-dd HH:mm:ss"));
                    mInputData.setUserInput("E_DATE", DateUtils.data2String(ele.geteDate(), "yyyy-MM-dd HH:mm:ss"));
                    mInputData.setUserInput("DURATION", mInputData.getDurByDay(ele.getDuration()));
                } else {
                    return false;
                }
                break;
            case EDIT_MULTIPLE:
                AskEleEditMultiple multiple = (AskEleEditMultiple) item;
                mInputData.setUserInput(multiple.getId(), multiple.getContent());
                break;
            case EDIT_SINGLE_LINE:
                AskEleEditSingle single = (AskEleEditSingle) item;
                mInputData.setUserInput(single.getId(), single.getContent());
                break;
            case PIC_CHOOSE:
                AskEleChoosePic pic = (AskEleChoosePic) item;
                if ("FILE".equals(pic.getId())) {
                    // Names and fids are joined with commas in mTempFiles order, with no trailing
                    // comma. For example a.jpg/11 and b.jpg/12 give "a.jpg,b.jpg" and "11,12"; no
                    // files give empty strings.
                    StringBuilder filename = new StringBuilder();
                    StringBuilder fids = new StringBuilder();
                    for (int i = 0; i < mTempFiles.size(); i++) {
                        VacationFile r = mTempFiles.get(i);
                        filename.append(r.getFilename());
                        fids.append(r.getFid());
                        if (i < mTempFiles.size() - 1) {
                            filename.append(",");
                            fids.append(",");
                        }
                    }
                    mInputData.setFj_name(filename.toString());
                    mInputData.setFjids(fids.toString());
                } else {
                    return false;
                }
                break;
            case LOCAL_INPUT:
                AskEleAddress address = (AskEleAddress) item;
                if ("ADDRESS".equals(address.getId())) {
                    // Builds an array of route objects with unquoted keys, for example
                    // [{splace:"A",eplace:"B"}]. Entries that do not have exactly two parts are
                    // skipped. A comma is added only when something follows "[", so no comma comes
                    // before the first object.
                    StringBuilder sb = new StringBuilder();
                    List arrayList = address.getAddress();
                    sb.append("[");
                    for (int i = 0; i < arrayList.size(); i++) {
                        String[] r = (String[]) arrayList.get(i);
                        if (r.length == 2) {
                            if (sb.length() > 1) {
                                sb.append(",");
                            }
                            sb.append("{");
                            sb.append("splace:\"").append(escapeRoute(r[0])).append("\",");
                            sb.append("eplace:\"").append(escapeRoute(r[1])).append("\"}");
                        }
                    }
                    sb.append("]");
                    mInputData.setDetailArrayStr(sb.toString());
                } else {
                    return false;
                }
                break;
            case TYPE_CHOOSE:
                if (item instanceof AskEleChooseType) {
                    AskEleChooseType ele1 = (AskEleChooseType) item;
                    // A dropdown with nothing chosen is sent as an empty string rather than left
                    // out.
                    mInputData.setUserInput(ele1.getId(), ele1.getChoseType() == null ? "" : ele1.getChoseType().getId());
                }
                break;
            case USER_CHOOSE:
                if (item instanceof AskEleChooseUser) {
                    AskEleChooseUser ele1 = (AskEleChooseUser) item;
                    // The user element contributes the chosen person's id and department under
                    // fixed keys, not under its own id.
                    mInputData.setUserInput("U_ID", ele1.getUser().getUser_id());
                    mInputData.setUserInput("U_DEPT_ID", ele1.getUser().getDept_id());
                }
                break;
            case CHECK_SINGLE:
                if (item instanceof AskEleCheck) {
                    AskEleCheck ele1 = (AskEleCheck) item;
                    mInputData.setUserInput(ele1.getId(), ele1.isChecked() ? "1" : "0");
                }
                break;
        }
        return true;
    }

    /**
     * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled
     * again. For example a"b becomes a\"b. A null value is returned as null, which StringBuilder
     * appends as "null".
     */
    private static String escapeRoute(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void onSend() {
        boolean needInNote = PAGE_USAGE != PageUsage.PATCH && !TextUtils.isEmpty(mChoseType.getHintStr());
        if (needInNote) {
            VacationHintActivity.gotoThisPage(mActivity, REQ_HINT, mChoseType);
        } else {
            collectFile();

        }
    }

    /**
     * Only the first picture element is looked at. With no images and the element not required, it
     * submits without attachments. With no images and the element required, this method does
     * nothing more. With images, they are copied to mTempFiles and uploaded one at a time,
     * starting at index 0.
     */
    private void collectFile() {
        //上传凭证图片后提交表单
        for (AskEle askEle : mAskEleList) {
            if (askEle instanceof AskEleChoosePic) {
                AskEleChoosePic pic = (AskEleChoosePic) askEle;
                List<VacationFile> files = pic.getImages();
                if (files == null || files.isEmpty()) {
                    if (!pic.isNece()) {
                        mTempFiles.clear();
                        sendFrom();
                    }
                } else {
                    mTempFiles.clear();
                    mTempFiles.addAll(files);
                    sendFile(files.get(0), 0);
                }
                break;
            }
        }
    }

    /**
     * Uploads one file using its name and MD5. On success it stores the returned fid on the file
     * and chains to the next index, and after the last one it calls sendFrom. On failure codes 251
     * or 254 it shows a toast and the chain stops, so the form is not sent.
     */
    private void sendFile(final VacationFile file, final int idx) {
        File f = new File(file.getImgUrl());
        file.setFilename(f.getName());
        FileUpLoadHelper helper = new FileUpLoadHelper(mActivity, FileUpLoadHelper.UpType.WOA, FileUpLoadHelper.makeWOAByTypeParams(f.getName(), FileUtil.md5(f), WOAFileType.slaves), f) {
            @Override
            public boolean handleMessage(Message msg) {
                // The base handler runs first; success with a fid then overrides its return value.
                boolean ret = super.handleMessage(msg);
                if (msg.what == 253 && msg.obj != null) {
                    ret = true;
                    String str = (String) msg.obj;
                    file.setFid(str);
                    if (idx + 1 < mTempFiles.size()) {
                        sendFile(mTempFiles.get(idx + 1), idx + 1);
                    } else {
                        sendFrom();
                    }

                } else if (msg.what == 251 || msg.what == 254) {
                    Log.e("ReportLog", "上传文件失败");
                    Toast.makeText(InputVacationActivity.this.mActivity, "上传文件失败", Toast.LENGTH_SHORT).show();
                }
                return ret;
            }
        };
        helper.start();
    }

    /**
     * 提交表单
     */
    private void sendFrom() {
        // On the worker thread each element is first checked against server rules, if it is the
        // duration element, and then collected. The workflow start and its first node's step
        // settings are then loaded into mInputData. Any failure posts 252 and stops, so nothing is
        // handed off.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils util, Handler handler) throws Exception {
                for (AskEle ele : mAskEleList) {
                    /* 如果是时间选择的判断时间是否合法*/
                    if (ele.getType() == AskEle.AskEleType.DURATION_CHOOSE) {
                        AskEleChooseDuration choose = (AskEleChooseDuration) ele;
                        // In PATCH mode the check runs for the chosen person; for INPUT a null
                        // user id is sent.
                        Long dur = VacationNetHelper.isBValid(thread, util,
                                DateUtils.data2String(choose.getsDate(), "yyyy-MM-dd HH:mm:ss"),
                                DateUtils.data2String(choose.geteDate(), "yyyy-MM-dd HH:mm:ss"),
                                mChoseType.getId(), PAGE_USAGE == PageUsage.PATCH ? mChoseUser.getUser_id() : null);
                        // The server result must be positive and equal to the duration stored by
                        // getRealDuration. For example a check returning 5 while the element holds
                        // 4 is refused. Known codes 0 and -1 to -5 get their own messages, and the
                        // else branch picks between the mismatch and general failure texts by
                        // comparing again.
                        if (dur <= 0 || !dur.equals(choose.getDuration())) {
                            Message message = handler.obtainMessage(252);
                            if (dur == 0) {
                                message.obj = "选择日期非法，请重新选择时间";
                            } else if (dur == -1) {
                                message.obj = "当前选择日期已有假期或出差，请检查后重新选择时间";
                            } else if (dur == -2) {
                                message.obj = "休假天数不足，请重新选择时间";
                            } else if (dur == -3) {
                                message.obj = "剩余休假天数不足，请重新选择时间";
                            } else if (dur == -4) {
                                message.obj = "类型选择出错，请联系管理员";
                            } else if (dur == -5) {
                                message.obj = "工作日假期只可请当年，请重新选择时间";
                            } else {
                                if (!dur.equals(choose.getDuration())) {
                                    message.obj = "天数前后台计算不一致，请联系管理员";
                                } else {
                                    message.obj = "规则检查失败，请保持网络稳定或联系系统管理员";
                                }
                            }
                            handler.sendMessage(message);
                            return;
                        }
                    }
                    /* 收集录入内容 */
                    if (!collectInput(ele)) {
                        // Sent without a text, so the handler shows no toast for this case.
                        handler.sendEmptyMessage(252);
                        return;
                    }
                }
                //获取流程信息
                mFlow = VacationNetHelper.getWFBegin(thread, util, handler, PAGE_TYPE);
                if (mFlow == null) {
                    return;
                }
                // Loads the first flow node's step configuration with "OPT_NONE". Each row becomes
                // a key/value pair from the K and V2 columns, and a missing column leaves "" for
                // that value.
                ProcResult result = OANetHelper.getStepConfig(thread, util, String.valueOf(mFlow.get(0).getNode_id()), "OPT_NONE", handler);
                if (result != null) {
                    if (result.getType() != -1) {
                        List<String[]> arrayList = new ArrayList<>();
                        for (int i = 0; i < result.getRow(); i++) {
                            String v1 = "";
                            String v2 = "";
                            for (int j = 0; j < result.getCol(); j++) {
                                if (result.getColName(j).equals("K")) {
                                    v1 = result.getData(i, j);
                                } else if (result.getColName(j).equals("V2")) {
                                    v2 = result.getData(i, j);
                                }
                            }
                            arrayList.add(new String[]{v1, v2});
                        }

                        for (String[] r : arrayList) {
                            // Only these four keys are read: OPINION_MUST is parsed as an integer,
                            // OPINION is the default opinion, and CALL_SEND and SMS_SEND are true
                            // only for "1".
                            if (r[0].equals("OPINION_MUST")) {
                                mInputData.setMustOpinion(Integer.parseInt(r[1]));
                            }
                            if (r[0].equals("OPINION")) {
                                mInputData.setDefOpns(r[1]);
                            }
                            if (r[0].equals("CALL_SEND")) {
                                mInputData.setCanCall(r[1].equals("1"));
                            }
                            if (r[0].equals("SMS_SEND")) {
                                mInputData.setCanSms(r[1].equals("1"));
                            }
                        }
                    } else {
                        // A result of type -1 or no result at all fails the send with a text-less
                        // 252.
                        handler.sendEmptyMessage(252);
                        return;
                    }
                } else {
                    handler.sendEmptyMessage(252);
                    return;
                }
                //保存附加信息
                mInputData.setFlow_code(PAGE_TYPE);
                mInputData.setFlow_id(mFlow.get(0).getSfv_id());
                mInputData.setType_id(mChoseType.getId());
                String title = "";
                if (PAGE_USAGE == PageUsage.PATCH) {
                    title += mChoseUser.getUser_name();
                } else {
                    title += OANetHelper.getUserName();
                }
                title += "的" + mChoseType.getName() + "申请";
                mInputData.setTitle(title);
                mInputData.setStatus("2");
                mInputData.setNode_id(String.valueOf(mFlow.get(0).getNode_id()));
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean ret = false;
                if (253 == msg.what) {
                    ret = true;
                    // INPUT hands mInputData to VacationOptActivity and waits for REQ_OPT; PATCH
                    // submits directly.
                    if (PAGE_USAGE == PageUsage.INPUT) {
                        VacationOptActivity.gotoThisPage(mActivity, REQ_OPT, mInputData);
                    } else if (PAGE_USAGE == PageUsage.PATCH) {
                        doPatch();
                    } else {
                        Toast.makeText(mActivity, "无法获取录入页面类型", Toast.LENGTH_SHORT).show();
                    }
                } else if (252 == msg.what) {
                    ret = true;
                    if (msg.obj instanceof String) {
                        Toast.makeText(mActivity, ((String) msg.obj), Toast.LENGTH_SHORT).show();
                    }
                }
                return ret;
            }
        }).setHintMsg(getString(R.string.holiday_isValid)).start();

    }

    /**
     * Posts a flat, AES-wrapped parameter map to the patch endpoint with STATUS "3", SMS and call
     * off and an empty opinion. The collected user inputs are added after TYPE_ID, TITLE and the
     * other fixed keys, so an input under the same key replaces them. Only travel requests add
     * detailArrayStr.
     */
    private void doPatch() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils util, Handler handler) throws Exception {
                HashMap params = new HashMap<>();
                params.put("FLOW_CODE", mInputData.getFlow_code());
                params.put("FLOW_ID", mInputData.getFlow_id());
                params.put("TYPE_ID", mInputData.getType_id());
                params.put("TITLE", mInputData.getTitle());
                params.put("STATUS", "3");
                params.put("FJ_NAME", mInputData.getFj_name());
                params.putAll(mInputData.getUserInput());
                if ("WOA_TRAVEL".equals(mInputData.getFlow_code())) {
                    params.put("detailArrayStr", mInputData.getDetailArrayStr());
                }
                params.put("fjids", mInputData.getFjids());
                params.put("issms", "0");
                params.put("iscall", "0");
                params.put("bdef", "1");
                params.put("nocopy_send", "0");
                params.put("in_opinion", "");
                params.put("node_id", mInputData.getNode_id());
                Response response = util.postAESRequest(UrlAddress.VACATION_PATCH, params);
                // When dealResponse returns true, run() stops without posting a message.
                if (thread.dealResponse(response)) {
                    return;
                }
                // The body is decrypted with dealAESResult before being parsed as ResultBase; only
                // code "200" counts as success, and anything else posts 252 with the server
                // message.
                String json = Objects.requireNonNull(response.body()).string();
                Gson gson = new Gson();
                ResultBase result = gson.fromJson(thread.dealAESResult(json), ResultBase.class);
                Message message = Message.obtain();
                if ("200".equals(result.getCode())) {
                    message.what = 253;
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean ret = false;
                // Success reports RESULT_OK to the caller and closes the page; failure shows the
                // server message or a default text and keeps the form open for another try.
                if (msg.what == 253) {
                    ret = true;
                    setResult(RESULT_OK);
                    finish();
                } else if (msg.what == 252) {
                    ret = true;
                    String errorMsg = "提交失败，请联系管理员";
                    if (msg.obj instanceof String) {
                        errorMsg = (String) msg.obj;
                    }
                    Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                return ret;
            }
        }).setHintMsg("正在提交").start();

    }
}
