/*
 * Lets the user pick the next workflow node and that node's receivers for a request record, then
 * submits the request. The record arrives as the "work" extra. getData fetches the next nodes,
 * selects the first, and loads its receivers (loadRecver) and step config (loadConfig) on a worker
 * thread before changeViewData builds the list adapters on the UI thread. mSelectProcess, mRecer
 * and mProcType form the shared state: changeStep swaps them, the radio group rebuilds adapters
 * from mRecer, and doOpt copies the selection into the record, posts it, and finishes with
 * RESULT_OK on a "200" reply. A separate search scrolls the receiver list to successive name
 * matches.
 */
package cn.belsavan.vacation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.ChooseNode;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealOrderAdapter;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.OaDealAdapterUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.askele.VacationInputData;
import cn.belsavan.vacation.askele.VacationOptNode;
import cn.belsavan.vacation.util.VacationNetHelper;

import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

public class VacationOptActivity extends BaseActivity {


    /**
     * Request record passed in by the caller; doOpt writes the chosen users, node, mode, notice
     * text and flags into it and reads it back into the submission map.
     */
    private VacationInputData mInputData;
    /**
     * Receivers of the currently selected node; loadRecver replaces it, and every adapter rebuild
     * reads from it.
     */
    private List<OARecver> mRecer;
    /**
     * Parallel arrays built in getData from the server's node list: mProcNames[i] is the name of
     * mProcNodes[i], so the picker dialog's index can go straight into changeStep.
     */
    private ChooseNode[] mProcNodes;
    private String[] mProcNames;
    private LinearLayout mBxbl;
    private View line;
    private TextView mProcess;
    private EditText mzdblr;
    private SwipeMenuRecyclerView mTopList, mBottomList;    // 接收人管理
    /**
     * Node whose id is queried for receivers and config and sent as per_node_id; getData starts it
     * at the first returned node.
     */
    private ChooseNode mSelectProcess;
    /**
     * Adapter whose selected rows doOpt submits; it is rebuilt on every mode change and is null
     * until the first adapter is built.
     */
    private OaDealAdapter mAdapter;
    /**
     * Second adapter from order mode; search reads its data only while mProcType is "3".
     */
    private OaDealAdapter mOrderAdapter;
    private LinearLayout mShowlayout;
    private RadioGroup mRGType;
    private RadioButton mStep2, mStep3, mStep4;
    private CheckBox mSendCall, mSendSms, mBackDel;
    private EditText mPrompt, mEt_receSearch;
    private ImageView mImg_doSearch;
    private String mProcType; //0记录,1自选,2单步,3顺序,4并发


    /**
     * Does nothing when either argument is null; the caller learns the outcome through
     * onActivityResult with the given request code, where RESULT_OK means the submission was
     * accepted.
     */
    public static void gotoThisPage(Activity activity, int code, VacationInputData in) {
        if (activity == null || in == null) {
            return;
        }
        Intent intent = new Intent(activity, VacationOptActivity.class);
        intent.putExtra("work", in);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected int getLayoutId() {
        // Set while the layout is resolved, so the keyboard stays hidden when the page opens even
        // though it has text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.activity_oa_opt;
    }

    @Override
    protected boolean initData() {
        // A missing intent and a missing or wrong-typed extra both lead to initDataError(true) and
        // false; initViews later dereferences mInputData without a check.
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        mInputData = (VacationInputData) intent.getSerializableExtra("work");
        if (mInputData == null) {
            initDataError(true);
            return false;
        }
        // Starts empty so adapter builds and searches have a list before any receivers load.
        mRecer = new ArrayList<>();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, "接收人选择");
        mProcess = findViewById(R.id.processnode);
        mBxbl = findViewById(R.id.bxbl);

        mBxbl.setVisibility(View.GONE);

        mzdblr = findViewById(R.id.zdblr);
        mTopList = findViewById(R.id.topList);
        mBottomList = findViewById(R.id.bottomList);
        mTopList.setLayoutManager(new LinearLayoutManager(this));
        // Drag-reordering is enabled only on the top list, which is shown just in order mode
        // ("3").
        mTopList.setLongPressDragEnabled(true);
        mBottomList.setLayoutManager(new LinearLayoutManager(this));
        line = findViewById(R.id.line);

        mShowlayout = findViewById(R.id.process_type_show);
        mRGType = findViewById(R.id.rg_processtype);
        mStep2 = findViewById(R.id.next_step2);
        mStep3 = findViewById(R.id.next_step3);
        mStep4 = findViewById(R.id.next_step4);
        mSendCall = findViewById(R.id.ckb_oa_call);
        mSendCall.setChecked(false);
        // Call and SMS notices are offered only when the input record allows them; both start
        // unchecked, so doOpt sends "0" unless the user opts in.
        mSendCall.setVisibility(mInputData.isCanCall() ? View.VISIBLE : View.GONE);
        mSendSms = findViewById(R.id.ckb_oa_sms);
        mSendSms.setChecked(false);
        mSendSms.setVisibility(mInputData.isCanSms() ? View.VISIBLE : View.GONE);
        mBackDel = findViewById(R.id.ckb_oa_backdel);
        mBackDel.setChecked(false);
        mBackDel.setVisibility(View.GONE);
        mPrompt = findViewById(R.id.ed_prompt);
        mEt_receSearch = findViewById(R.id.et_opt_recever_search);
        mEt_receSearch.setHint("输入名称快速定位");
        mImg_doSearch = findViewById(R.id.img_rece_search);
    }

    @Override
    public void initListener() {
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        mRGType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ignores changes while no multi-step mode applies; changeViewData clears the
                // group with check(-1) in that state, and this guard keeps that from rebuilding an
                // adapter.
                if (mProcType == null || mProcType.equals("0")) {
                    return;
                }

                // Each choice rebuilds the adapters from mRecer and sets mProcType to the code
                // doOpt sends as in_mult; only order mode also shows the top list and divider.
                switch (checkedId) {
                    case R.id.next_step2:
                        mTopList.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        mProcType = "2";
                        mAdapter = OaDealAdapterUtils.doSingleDeal(mActivity, mBottomList, mRecer);
                        break;
                    case R.id.next_step3:
                        mTopList.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        mProcType = "3";
                        OaDealOrderAdapter[] adapters = OaDealAdapterUtils.doOrderDeal(mActivity, mTopList, mBottomList, mRecer);
                        mAdapter = adapters[0];
                        mOrderAdapter = adapters[1];
                        break;
                    case R.id.next_step4:
                        mProcType = "4";
                        mTopList.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
                        break;
                }
            }
        });

        mProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is offered only when there is more than one node to choose from.
                if (mProcNames == null || mProcNames.length <= 1) {
                    return;
                }
                new AlertDialog.Builder(mActivity)
                        .setItems(mProcNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeStep(which);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        mImg_doSearch.setOnClickListener(this);
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread obj, OkHttpUtils http, Handler mHandler) throws Exception {
                // Runs on AsyOkHttpThread's worker and reports back through handler codes, 253 for
                // success and 252 for failure.
                List<VacationOptNode> nodes = VacationNetHelper.getNextFlow(obj, http, mInputData);
                if (nodes == null || nodes.size() <= 0) {
                    mHandler.sendEmptyMessage(252);
                    return;
                }
                // Node ids arrive as strings and are parsed to int here; they go back to the
                // server as strings through String.valueOf.
                mProcNodes = new ChooseNode[nodes.size()];
                mProcNames = new String[nodes.size()];
                for (int i = 0; i < nodes.size(); i++) {
                    VacationOptNode node = nodes.get(i);
                    ChooseNode chooseNode = new ChooseNode();
                    chooseNode.setId(Integer.parseInt(node.getId()));
                    chooseNode.setName(node.getName());
                    mProcNodes[i] = chooseNode;
                    mProcNames[i] = chooseNode.getName();
                }
                // The first node is preselected so loadRecver and loadConfig have an id to query.
                mSelectProcess = mProcNodes[0];
                // A failed receiver load returns without posting anything itself; only an empty
                // node list or a failed config load posts 252 in this method.
                if (!loadRecver(obj, http, mHandler)) {
                    return;
                }
                if (!loadConfig(obj, http, mHandler)) {
                    mHandler.sendEmptyMessage(252);
                    return;
                }
                // 253 is posted only after nodes, receivers and config have all loaded.
                mHandler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 253 shows the loaded data and 247 is consumed quietly; every other code, 252
                // included, goes to initDataError(true).
                switch (msg.what) {
                    case 247:
                        return true;
                    case 253:
                        changeViewData();
                        return true;
                    default:
                        initDataError(true);
                        return false;
                }
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not only when the page is first created.
        UiUtil.setOAHintArrow(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                doOpt();
                break;
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.img_rece_search:
                // The query is trimmed and lower-cased here, which is why doSearch compares it
                // against lower-cased pinyin.
                doSearch(mEt_receSearch.getText().toString().trim().toLowerCase());
                break;
        }
    }

    private void changeStep(int index) {

        // The previous node and list are captured before the switch because loadRecver overwrites
        // mRecer even when it fails, and the 252 branch needs them; the label shows the new node
        // straight away.
        final ChooseNode prevProcess = mSelectProcess;
        final List<OARecver> prevRecer = mRecer;
        mSelectProcess = mProcNodes[index];
        mProcess.setText(mSelectProcess.getName());
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread obj, OkHttpUtils http, Handler mHandler) throws Exception {

                // Unlike getData, a failed receiver load here posts 252 so the node switch is
                // rolled back.
                if (!loadRecver(obj, http, mHandler)) {
                    mHandler.sendEmptyMessage(252);
                    return;
                }
                // mProcType is reassigned by loadConfig only after a successful config read, so
                // the rollback does not need to save it.
                if (!loadConfig(obj, http, mHandler)) {
                    mHandler.sendEmptyMessage(252);
                    return;
                }
                mHandler.sendEmptyMessage(253);

            }

            @Override
            public boolean handleMessage(Message msg) {
                // Success re-renders. A failure restores the previous node and returns false, so
                // a failed node switch does not close the page the way a failed first load does.
                switch (msg.what) {
                    case 253:
                        changeViewData();
                        return true;
                    case 252:
                        mSelectProcess = prevProcess;
                        mRecer = prevRecer;
                        mProcess.setText(mSelectProcess.getName());
                        break;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private boolean loadRecver(AsyOkHttpThread obj, OkHttpUtils http, Handler mHandler) throws Exception {

        // mRecer is replaced by the returned list, or by an empty list when the request fails.
        List<OARecver> recvs = VacationNetHelper.getRecvs(obj, http, String.valueOf(mSelectProcess.getId()), "OPT_NEXT", mHandler);
        mRecer = recvs != null ? recvs : new ArrayList<>();
        // An empty list counts as failure just like null, so a node with no receivers cannot
        // become the selection.
        return recvs != null && !recvs.isEmpty();
    }

    private boolean loadConfig(AsyOkHttpThread obj, OkHttpUtils http, Handler mHandler) throws Exception {
        // The step config comes back as a table; each row becomes one map entry, keyed by its K
        // column with its V2 column as the value.
        ProcResult result = OANetHelper.getStepConfig(obj, http, String.valueOf(mSelectProcess.getId()), "OPT_NEXT", mHandler);
        if (result == null) {
            return false;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < result.getRow(); i++) {
            // A row lacking either column keeps the empty-string default for it, and a later row
            // with the same K overwrites an earlier one.
            String key = "", value = "";
            for (int j = 0; j < result.getCol(); j++) {
                if (result.getColName(j).equals("K")) {
                    key = result.getData(i, j);
                } else if (result.getColName(j).equals("V2")) {
                    value = result.getData(i, j);
                }
            }
            map.put(key, value);
        }

        // Example: a row with K=NEXT_MULT and V2=3 sets mProcType to "3"; with no such row the
        // mode falls back to "0".
        if (map.containsKey("NEXT_MULT")) {
            mProcType = map.get("NEXT_MULT");
        } else {
            mProcType = "0";
        }
        return true;
    }

    private void changeViewData() {
        mProcess.setText(mSelectProcess.getName());
        // Mode "0" or unset hides the mode panel and uses a single-choice list; the radio group is
        // cleared only if something is checked.
        if (mProcType == null || mProcType.equals("0")) {
            mShowlayout.setVisibility(View.GONE);
            mTopList.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            mAdapter = OaDealAdapterUtils.doSingleDeal(this, mBottomList, mRecer);
            if (mRGType.getCheckedRadioButtonId() != -1) {
                mRGType.check(-1);
            }
            return;
        }
        // For any other mode the panel is shown, and only the options that mode permits stay
        // enabled.
        mShowlayout.setVisibility(View.VISIBLE);
        switch (mProcType) {
            // Mode "1" enables all three options and defaults to concurrent, rewriting mProcType
            // to "4" so the submitted in_mult and later checks see the concrete choice.
            case "1":
                mStep2.setEnabled(true);
                mStep3.setEnabled(true);
                mStep4.setEnabled(true);
                mRGType.check(R.id.next_step4);
                mTopList.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                mProcType = "4";
                mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
                break;
            case "2":
                mStep2.setEnabled(true);
                mStep3.setEnabled(false);
                mStep4.setEnabled(false);
                mRGType.check(R.id.next_step2);
                mTopList.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                mAdapter = OaDealAdapterUtils.doSingleDeal(mActivity, mBottomList, mRecer);
                break;
            // Order mode is the only one that shows the top list and keeps both adapters: index 0
            // supplies the selection doOpt submits, and index 1 feeds search.
            case "3":
                mStep2.setEnabled(false);
                mStep3.setEnabled(true);
                mStep4.setEnabled(false);
                mRGType.check(R.id.next_step3);
                mTopList.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                OaDealOrderAdapter[] adapters = OaDealAdapterUtils.doOrderDeal(mActivity, mTopList, mBottomList, mRecer);
                mAdapter = adapters[0];
                mOrderAdapter = adapters[1];
                break;
            case "4":
                mStep2.setEnabled(false);
                mStep3.setEnabled(false);
                mStep4.setEnabled(true);
                mRGType.check(R.id.next_step4);
                mTopList.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
                break;
        }
    }

    /**
     * 执行提交操作，检查是否有人员
     */
    private void doOpt() {
        List<OARecver> data = mAdapter == null ? new ArrayList<>() : mAdapter.getmSelectData(); // no receivers loaded
        // Nothing selected, or no adapter yet, stops here with a prompt and sends no request.
        if (data.isEmpty()) {
            Toast.makeText(mActivity, "请选择人员", Toast.LENGTH_SHORT).show();
            return;
        }
        // The chosen users, node, mode, notice text and call/SMS flags are written into mInputData
        // before the request and stay there even if the submission fails.
        String str = OARecver.getSendStr(data);
        this.mInputData.setUsers(str);
        this.mInputData.setIn_tip(mPrompt.getText().toString());
        this.mInputData.setPer_node_id(String.valueOf(mSelectProcess.getId()));
        this.mInputData.setIn_mult(mProcType);
        this.mInputData.setIsCall(mSendCall.isChecked() ? "1" : "0");
        this.mInputData.setIsSms(mSendSms.isChecked() ? "1" : "0");
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread obj, OkHttpUtils http, Handler mHandler) throws Exception {

                // The fixed fields go in first and the caller's form input follows through putAll,
                // so form entries can replace those six keys; every key put after putAll in turn
                // wins over a form entry with the same name.
                Map<String, String> map = new HashMap<>();
                map.put("FLOW_CODE", mInputData.getFlow_code());
                map.put("FLOW_ID", mInputData.getFlow_id());
                map.put("TYPE_ID", mInputData.getType_id());
                map.put("TITLE", mInputData.getTitle());
                map.put("STATUS", mInputData.getStatus());
                map.put("FJ_NAME", mInputData.getFj_name());

                map.putAll(mInputData.getUserInput());
                // Only the WOA_TRAVEL flow sends the detail array.
                if ("WOA_TRAVEL".equals(mInputData.getFlow_code())) {
                    map.put("detailArrayStr", mInputData.getDetailArrayStr());
                }
                map.put("issms", mInputData.getIsSms());
                map.put("iscall", mInputData.getIsCall());
                map.put("fjids", mInputData.getFjids());
                map.put("users", mInputData.getUsers());
                map.put("per_node_id", mInputData.getPer_node_id());
                map.put("in_mult", mInputData.getIn_mult());

                map.put("bdef", mInputData.getDefOpns());
                // The opinion is always sent empty from this page.
                map.put("in_opinion", "");
                map.put("in_tip", mInputData.getIn_tip());
                map.put("node_id", mInputData.getNode_id());

                Response response = http.postAESRequest(UrlAddress.VACATION_INPUT, map);
                // When dealResponse reports that it handled the response, nothing is posted from
                // here.
                if (obj.dealResponse(response)) {
                    return;
                }

                String result = Objects.requireNonNull(response.body()).string();

                Gson gson = new Gson();
                // The body passes through dealAESResult before Gson parsing; only code "200"
                // counts as success, and any other code posts 252 with the server's message.
                ResultBase base = gson.fromJson(obj.dealAESResult(result), ResultBase.class);
                Message msg = Message.obtain();
                if ("200".equals(base.getCode())) {
                    msg.what = 253;
                } else {
                    msg.what = 252;
                    msg.obj = base.getMsg();
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Success returns RESULT_OK to the caller and closes the page; a 252 whose message
                // is not a String shows a generic error instead.
                if (msg.what == 253) {
                    setResult(RESULT_OK);
                    finish();
                } else if (msg.what == 252) {
                    String error;
                    if (msg.obj instanceof String) {
                        error = (String) msg.obj;
                    } else {
                        error = "提交失败，请联系管理员";
                    }
                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                } else {
                    return false;
                }
                return true;
            }
        }).setHintMsg("正在提交").start();
    }


    /**
     * Search state shared between the worker's run and the UI's handle: curIndex is the last hit
     * shown, lastSearchStr is the query it belongs to, and isSearching blocks overlapping
     * searches.
     */
    private int curIndex = 0;
    private String lastSearchStr = "";
    private boolean isSearching = false;
    /**
     * Handler code for a search started while another is running; kept apart from 252 and 253.
     */
    private static final int SEARCHING = 1000;

    private void doSearch(String strSearch) {
        AsyncProcess process = new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess callback, Context context) {
                // Posts SEARCHING if another search holds the flag; the check in doSearch normally
                // prevents the worker from starting at all.
                if (isSearching) {
                    callback.sendEmptyMessage(SEARCHING);
                    return;
                }
                isSearching = true;
                // A new query starts from the top; repeating the same query continues after the
                // last hit.
                if (!lastSearchStr.equals(strSearch)) {
                    lastSearchStr = strSearch;
                    curIndex = 0;
                }
                Message msg = callback.newMsg();
                // In order mode the second adapter's data is searched, while the scroll below
                // always targets mBottomList.
                List<OARecver> data = mAdapter.getData();
                if ("3".equals(mProcType) && mOrderAdapter != null) {
                    data = mOrderAdapter.getData();
                }
                for (int i = 0; i < data.size(); i++) {
                    OARecver recver = data.get(i);
                    String value = recver.getUser_name();
                    // A name matches if it contains the query as typed, if its lower-cased pinyin
                    // contains it, or if the lower-cased result of PinYin.getUpperCase on that
                    // pinyin contains it; only a match past curIndex is taken, so index 0 is never
                    // a hit.
                    if (value.contains(strSearch) || PinYin.getPinYin(value).toLowerCase().contains(strSearch) || PinYin.getUpperCase(PinYin.getPinYin(value)).toLowerCase().contains(strSearch)) {
                        if (i > curIndex) {
                            msg.arg1 = i;
                            break;
                        }
                    }
                    // Example: hits at 2 and 5 with curIndex 5; reaching the end with no newer hit
                    // sets i to -1 and curIndex to 0, so the loop restarts at 0 and returns 2.
                    // This happens at most once, because curIndex is 0 afterwards.
                    if (i == data.size() - 1) {
                        // wrap around once to search again from the start
                        if (curIndex != 0) {
                            i = -1;
                            curIndex = 0;
                        }
                    }
                }
                // The loop stores only indices greater than curIndex, which is never negative, so
                // a stored hit is always above zero.
                if (msg.arg1 > 0) {
                    msg.what = 253;
                } else {
                    msg.what = 252;
                }
                callback.sendMessage(msg);
            }

            @Override
            public boolean handle(Context mContext, Message msg) {
                switch (msg.what) {
                    // Returns without clearing isSearching, because the search already running
                    // still owns the flag.
                    case SEARCHING:
                        Toast.makeText(mActivity, "上次查询未结束,请勿快速点击", Toast.LENGTH_SHORT).show();
                        return true;
                    // 252 and 253 both clear the flag and scroll; on 252 curIndex keeps its value,
                    // which is 0 if the loop wrapped.
                    case 252:
                        break;
                    case 253:
                        curIndex = msg.arg1;
                        break;
                    default:
                        isSearching = false;
                        return false;
                }
                isSearching = false;
                // Any exception while scrolling is reported to the user as no further results.
                try {
                    mBottomList.smoothScrollToPosition(curIndex);
                } catch (Exception e) {
                    Toast.makeText(mActivity, "未找到更多查询内容", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The worker starts only when no search is running, so a quick second tap does nothing.
        if (!isSearching) {
            process.start();
        }
    }
}
