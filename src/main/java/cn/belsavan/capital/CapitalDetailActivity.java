/*
 * Shows the detail page for one capital work item and lets the user act on it according to its
 * state. initData unpacks the type, state, work item and menu parameter that gotoThisPage packs
 * into the intent, and initViews relies on all four, so initData must succeed first. initViews
 * fills the read-only fields, sets up the two bottom buttons for the current state and builds the
 * opinion rows. A click starts a background request (audit, return, recall or accept); the worker
 * sends 253 on a "0" result code or 252 otherwise, and on 253 the page sets RESULT_OK and
 * finishes. mOpinion, written by the editable row's text watcher, is the comment sent by the audit
 * and return requests.
 */
package cn.belsavan.capital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.capital.entity.CapitalBackNode;
import cn.belsavan.capital.entity.CapitalMenuParam;
import cn.belsavan.capital.entity.CapitalState;
import cn.belsavan.capital.entity.CapitalStaticData;
import cn.belsavan.capital.entity.CapitalType;
import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * Detail screen for a capital item; it is its own click listener for the process icon and both
 * action buttons.
 */
public class CapitalDetailActivity extends BaseActivity {

    /**
     * Unpacked from the launch bundle in initData; the page refuses to start if any of these four
     * is null.
     */
    private CapitalType mCurrentType;
    private CapitalState mCurrentState;
    private CapitalWork mWork;
    private CapitalMenuParam mMenuParam;

    private ImageView mImg_set;

    /**
     * Container that addOpinionLay fills with one inflated opinion row per hint.
     */
    private LinearLayout mLay_opin_main;
    /**
     * Inflated opinion rows in display order; cleared together with the container on every
     * rebuild.
     */
    private List<View> mLay_opin;
    private LayoutInflater mInflater;

    /**
     * Parallel arrays from the current type: the title resource for row i and the numeric suffix
     * of the audit_desc field that row i shows. The loop runs over the hint array's length, so the
     * index array must be at least that long.
     */
    private Integer[] mCurOpinHint, mCurOpinHintIdx;

    private TextView mTv_save, mTv_aprove;

    /**
     * Window width in pixels, captured once in initViews and used by getRealLine to measure
     * opinion text.
     */
    private float mWidth;

    /**
     * mOpinion holds the latest text of the editable opinion row and is sent as "comment";
     * mOpinion2 is added as "comment1" only when non-empty.
     */
    private String mOpinion, mOpinion2;

    /**
     * 启动该页面
     */
    public static void gotoThisPage(Activity activity, int requestCode, CapitalType type, CapitalState state, CapitalWork work, CapitalMenuParam
            param) {
        // The extras go inside a nested Bundle under "data" with keys "type", "state", "work" and
        // "menuparam"; initData reads the same keys, so both sides must change together.
        Intent intent = new Intent(activity, CapitalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putSerializable("state", state);
        bundle.putSerializable("work", work);
        bundle.putSerializable("menuparam", param);
        intent.putExtra("data", bundle);
        // The caller gets RESULT_OK back through this request code only after an action request
        // succeeds.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captaildetail;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // A missing intent or a missing "data" bundle both end in initDataError(true) and a false
        // return, so initViews never sees null fields.
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (null == bundle) {
            initDataError(true);
            return false;
        }

        mCurrentType = (CapitalType) bundle.getSerializable("type");
        mCurrentState = (CapitalState) bundle.getSerializable("state");

        mWork = (CapitalWork) bundle.getSerializable("work");
        mMenuParam = (CapitalMenuParam) bundle.getSerializable("menuparam");

        // Any single missing extra is treated like a missing bundle.
        if (mCurrentType == null || mCurrentState == null || mWork == null || mMenuParam == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        // Title is the type's name followed by the detail suffix string.
        UiUtil.setTextView(mActivity, R.id.title_text, mCurrentType.getName() + getString(R.string.capital_detail));
        mImg_set = (ImageView) findViewById(R.id.set);
        mImg_set.setImageResource(R.mipmap.tit_process);

        // Stored for getRealLine, which measures opinion text against this width minus the side
        // margins.
        mWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        //重置显示信息
        ((TextView) findViewById(R.id.tv_name)).setText(mWork.getBis_name());
        ((TextView) findViewById(R.id.tv_number)).setText(mWork.getItem_no_year() + getResources().getString(R.string.year) + mWork.getItem_no() +
                getResources().getString(R.string.num));
        ((TextView) findViewById(R.id.tv_state)).setText(mWork.getShowState());
        ((TextView) findViewById(R.id.tv_budgetunit)).setText(mWork.getAgency_name());
        ((TextView) findViewById(R.id.tv_depart)).setText(mWork.getMof_dep_name());
        // The budget source row is hidden for CBJ and CBJCX only; every other type shows it.
        if (mCurrentType == CapitalType.CBJ || mCurrentType == CapitalType.CBJCX) {
            findViewById(R.id.ll_source).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_source)).setText(mWork.getBgt_source_name());
        }
        // These two rows are hidden for every type.
        findViewById(R.id.ll_gj).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_inputtime)).setText(mWork.getCreate_date());
        findViewById(R.id.ll_input_people).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_inputmoney)).setText(DataFormater.getMoneyFormat(String.valueOf(mWork.getBudget_money())) +
                getResources().getString(R.string.monetary_unit));
        ((TextView) findViewById(R.id.tv_hasmoney)).setText(DataFormater.getMoneyFormat(String.valueOf(mWork.getUsed_amount())) +
                getResources().getString(R.string.monetary_unit));
        // Office number, project number, file state and audit money rows appear only for XMZJ,
        // XMZJCX, CBJ and CBJCX; all other types hide them.
        if (mCurrentType != CapitalType.XMZJ && mCurrentType != CapitalType.XMZJCX && mCurrentType != CapitalType.CBJ && mCurrentType != CapitalType
                .CBJCX) {
            findViewById(R.id.ll_office_no).setVisibility(View.GONE);
            findViewById(R.id.ll_pro_no).setVisibility(View.GONE);
            findViewById(R.id.ll_file_state).setVisibility(View.GONE);
            findViewById(R.id.ll_audit_money).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_office_no)).setText(mWork.getOffice_no());
            ((TextView) findViewById(R.id.tv_pro_no)).setText(mWork.getPro_no());
            ((TextView) findViewById(R.id.tv_file_state)).setText(mWork.getFile_state());
            ((TextView) findViewById(R.id.tv_audit_money)).setText(DataFormater.getMoneyFormat(mWork.getAudit_money()) + getResources().getString
                    (R.string.monetary_unit));
            // For the CBJ pair the file state value from the work item is replaced by a fixed
            // string resource.
            if (mCurrentType == CapitalType.CBJ || mCurrentType == CapitalType.CBJCX) {
                ((TextView) findViewById(R.id.tv_file_state)).setText(R.string.capital_file_state_fl);
            }
        }

        //动态添加opinion
        mLay_opin_main = (LinearLayout) findViewById(R.id.ll_capital);

        mLay_opin = new ArrayList<>();
        mInflater = LayoutInflater.from(mActivity);

        // Both buttons start hidden; only the four state branches below reveal them, so any other
        // state shows no action button.
        mTv_save = (TextView) findViewById(R.id.tv_save);
        mTv_save.setVisibility(View.GONE);
        mTv_aprove = (TextView) findViewById(R.id.tv_aprove);
        mTv_aprove.setVisibility(View.GONE);
        // Pending: mTv_save acts as the return button and both start gray and disabled; the
        // editable opinion row's text watcher enables them once text is typed.
        if (mCurrentState == CapitalState.NoSure) {
            mTv_save.setVisibility(View.VISIBLE);
            mTv_save.setText(R.string.return1);
            mTv_save.setBackgroundResource(R.drawable.btn_gray);
            mTv_save.setEnabled(false);

            mTv_aprove.setVisibility(View.VISIBLE);
            mTv_aprove.setBackgroundResource(R.drawable.btn_gray);
            mTv_aprove.setEnabled(false);
        } else if (mCurrentState == CapitalState.HasSure) {
            mTv_aprove.setVisibility(View.VISIBLE);
            mTv_aprove.setText(R.string.cancle_aprove);
            mTv_aprove.setBackgroundResource(R.drawable.btn_red);
            mTv_aprove.setEnabled(true);
        } else if (mCurrentState == CapitalState.HasReturn) {
            mTv_save.setVisibility(View.VISIBLE);
            mTv_save.setText(R.string.return1);
            mTv_save.setBackgroundResource(R.drawable.btn_gray);
            mTv_save.setEnabled(false);

            mTv_aprove.setVisibility(View.VISIBLE);
            mTv_aprove.setBackgroundResource(R.drawable.btn_gray);
            mTv_aprove.setEnabled(false);
        } else if (mCurrentState == CapitalState.NoAccept) {
            mTv_save.setVisibility(View.GONE);

            mTv_aprove.setVisibility(View.VISIBLE);
            mTv_aprove.setText(R.string.accept_capital);
            mTv_aprove.setBackgroundResource(R.drawable.btn_blue);
            mTv_aprove.setEnabled(true);
        }

        // Must come after the button setup because addOpinionLay disables mTv_save again and its
        // text watcher changes both buttons.
        addOpinionLay();
    }

    @Override
    public void initListener() {
        // The activity handles these clicks in its own onClick, switching on the view id.
        mImg_set.setOnClickListener(this);

        mTv_save.setOnClickListener(this);
        mTv_aprove.setOnClickListener(this);

        findViewById(R.id.tv_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file button opens the attachment page for this work item with request code
                // 100.
                CapitalFileActivity.gotoThisPage(mActivity, 100, mWork);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // R.id.set opens the process page; tv_save and tv_aprove route to network actions by
        // current state.
        switch (view.getId()) {
            case R.id.set:
                CapitalProcessActivity.gotoThisPage(mActivity, mCurrentType, mWork);
                break;
            case R.id.tv_save:
                // In the pending and returned states the return button first fetches the nodes the
                // item may be sent back to; returnData runs only after a node is known.
                if (mCurrentState == CapitalState.NoSure || mCurrentState == CapitalState.HasReturn) {//拟退回-已退回
                    //获取可退回的节点
                    getBackNode();
                }
                break;
            case R.id.tv_aprove:
                if (mCurrentState == CapitalState.NoSure || mCurrentState == CapitalState.HasReturn) {//已同意-待处理  已修改-待处理
                    // Pending and returned states both submit an approval with the typed opinion.
                    doAudit();
                } else if (mCurrentState == CapitalState.HasSure) {//已同意-撤销
                    doRecall();
                } else if (mCurrentState == CapitalState.NoAccept) {//待受理-受理
                    // Accept is sent with receive "0".
                    doAccept(mWork, "0");
                }
                break;
        }
    }

    /**
     * Rebuilds every opinion row from scratch. For row i it reads the work item's field named
     * "audit_desc" plus the index array's entry, e.g. index 3 reads audit_desc3, shows it
     * read-only, and collapses long text behind a toggle. At most one row, chosen by task key and
     * type, is made editable and wired to the action buttons.
     */
    private void addOpinionLay() {
        mLay_opin.clear();
        mLay_opin_main.removeAllViews();

        mCurOpinHint = mCurrentType.getOpinionHint();
        mCurOpinHintIdx = mCurrentType.getOpinionHintIdx();
        for (int i = 0; i < mCurOpinHint.length; i++) {
            View view = mInflater.inflate(R.layout.item_capitalopinion, mLay_opin_main, false);
            ((TextView) view.findViewById(R.id.tv_title)).setText(mCurOpinHint[i]);
            final EditText et_opin = (EditText) view.findViewById(R.id.et_opin);
            final TextView tv_more = (TextView) view.findViewById(R.id.tv_more);

            // Only temp[0] is used; it stays "" when the field is missing or cannot be read, so
            // the row shows as empty rather than failing.
            String[] temp = new String[]{"", ""};
            try {
                // Reflection lets the index array pick the field by number instead of calling
                // audit_desc getters one by one.
                Field generatedField = mWork.getClass().getDeclaredField("audit_desc" + mCurOpinHintIdx[i]);
                generatedField.setAccessible(true);
                temp[0] = (String) generatedField.get(mWork);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }

            // TextUtils.isEmpty also covers a null field value; empty rows are disabled, two lines
            // high and have no toggle.
            if (TextUtils.isEmpty(temp[0])) {
                et_opin.setEnabled(false);
                et_opin.setLines(2);
                et_opin.setBackgroundResource(R.drawable.pop_soil_bg_gray);
                tv_more.setVisibility(View.GONE);
            } else {
                et_opin.setText(temp[0]);
                et_opin.setEnabled(false);
                et_opin.setBackgroundResource(R.drawable.pop_soil_bg_gray);
                // Text that wraps to more than three lines at the screen width is cut to three
                // lines and given an expand toggle.
                if (getRealLine(et_opin) <= 3) {
                    tv_more.setVisibility(View.GONE);
                } else {
                    et_opin.setMaxLines(3);
                    tv_more.setText(R.string.click_open);
                    tv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The toggle tells its state from the label shown: the close label
                            // collapses back to three lines and the open label expands, so the two
                            // strings must differ.
                            if (getResources().getString(R.string.click_close).equals(tv_more.getText().toString().trim())) {
                                et_opin.setMaxLines(3);
                                tv_more.setText(R.string.click_open);
                            } else if (getResources().getString(R.string.click_open).equals(tv_more.getText().toString().trim())) {
                                et_opin.setMaxLines(Integer.MAX_VALUE);
                                tv_more.setText(R.string.click_close);
                            }
                        }
                    });
                }
            }
            // Only in the pending and returned states, and only for the row whose position matches
            // CapitalStaticData.getEditableOpinionIdx for the item's task key and type, does the
            // row become editable and fully expanded.
            if ((mCurrentState == CapitalState.NoSure || mCurrentState == CapitalState.HasReturn) && i == CapitalStaticData
                    .getEditableOpinionIdx(mWork.getTask_def_key_(), mCurrentType)) {
                et_opin.setEnabled(true);
                et_opin.setMaxLines(Integer.MAX_VALUE);
                tv_more.setText(R.string.click_close);
                et_opin.setBackgroundResource(R.drawable.pop_soil);

                // Keeps the return button disabled until the user types into this row.
                mTv_save.setEnabled(false);

                // The watcher is added after any setText above, so pre-filled text does not fire
                // it and mOpinion stays unset until the user edits.
                et_opin.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit copies the text into mOpinion; empty text turns both buttons
                        // gray and disabled, any text enables return in red and approve in blue.
                        mOpinion = et_opin.getText().toString();

                        if (TextUtils.isEmpty(mOpinion)) {
                            mTv_save.setBackgroundResource(R.drawable.btn_gray);
                            mTv_save.setEnabled(false);

                            mTv_aprove.setBackgroundResource(R.drawable.btn_gray);
                            mTv_aprove.setEnabled(false);
                        } else {
                            mTv_save.setBackgroundResource(R.drawable.btn_red);
                            mTv_save.setEnabled(true);

                            mTv_aprove.setBackgroundResource(R.drawable.btn_blue);
                            mTv_aprove.setEnabled(true);
                        }
                    }
                });
            }
            // The row is tracked in mLay_opin and shown in the container in hint order.
            mLay_opin.add(view);
            mLay_opin_main.addView(view);
        }
    }

    // 获取真实行数
    private float getRealLine(TextView tv) {
        float margin = getResources().getDimension(R.dimen.edittext_width_margin);
        tv.measure(View.MeasureSpec.makeMeasureSpec((int) (mWidth - margin * 2), View
                        .MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tv.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        return tv.getLineCount();
    }

    /**
     * Posts the item's identifying fields, names, codes, budget and all nine audit_desc values to
     * the type's save URL. Its message handler returns false for both results.
     */
    private void doSave() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", mWork.getId());
                params.put("bis_name", mWork.getBis_name());
                params.put("receive_time", mWork.getReceive_time());
                params.put("budget_money", String.valueOf(mWork.getBudget_money()));
                params.put("agency_code", mWork.getAgency_code());
                params.put("agency_name", mWork.getAgency_name());
                params.put("mof_dep_code", mWork.getMof_dep_code());
                params.put("mof_dep_name", mWork.getMof_dep_name());
                params.put("bgt_source_code", mWork.getBgt_source_code());
                params.put("bgt_source_name", mWork.getBgt_source_name());
                params.put("audit_desc1", mWork.getAudit_desc1());
                params.put("audit_desc2", mWork.getAudit_desc2());
                params.put("audit_desc3", mWork.getAudit_desc3());
                params.put("audit_desc4", mWork.getAudit_desc4());
                params.put("audit_desc5", mWork.getAudit_desc5());
                params.put("audit_desc6", mWork.getAudit_desc6());
                params.put("audit_desc7", mWork.getAudit_desc7());
                params.put("audit_desc8", mWork.getAudit_desc8());
                params.put("audit_desc9", mWork.getAudit_desc9());
                // The URL is chosen by the current type, so each type may post to a different
                // endpoint.
                Response response = httpUtils.postCapitalRequest(CapitalType.getSaveUrl(mCurrentType), params);
                // When dealResponse returns true the worker stops here and sends neither 253 nor
                // 252.
                if (thread.dealResponse(response)) {
                    return;
                }
                // requireNonNull throws on a missing body; the exception leaves run, which is
                // declared to throw.
                String json = Objects.requireNonNull(response.body()).string();
                ResultBase resultbase = new Gson().fromJson(json, ResultBase.class);
                // A result code of "0" is success (253); any other code, including null, is
                // failure (252).
                if ("0".equals(resultbase.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        }).setHintMsg(getString(R.string.update_save)).start();
    }

    /**
     * Approves the current task: posts ids, task key, process instance and the opinion with
     * cond_auditResult "true". returnData posts to the same audit URL with "false", so this flag
     * is what separates approval from return.
     */
    private void doAudit() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", mWork.getId());
                params.put("taskId", mWork.getId_());
                params.put("taskKey", mMenuParam.getTaskKey());
                params.put("processInstanceId", mWork.getProc_inst_id_());
                params.put("comment", mOpinion);
                if (!TextUtils.isEmpty(mOpinion2)) {
                    params.put("comment1", mOpinion2);
                }
                params.put("cond_auditResult", String.valueOf(true));
                Response response = httpUtils.postCapitalRequest(CapitalType.getAuditUrl(mCurrentType), params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String json = Objects.requireNonNull(response.body()).string();
                ResultBase resultbase = new Gson().fromJson(json, ResultBase.class);
                if ("0".equals(resultbase.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // On success the caller is told RESULT_OK and the page closes; 252 shows a toast
                // and returns false.
                if (msg.what == 253) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                } else {
                    Toast.makeText(mActivity, "审核失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Asks the server which nodes the process may return to from the current task key. A null or
     * empty list sends 247; a list that CapitalBackNode.filterNode reduces to nothing sends 252;
     * otherwise the filtered list goes to the main thread in message 253.
     */
    private void getBackNode() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("processInstanceId", mWork.getProc_inst_id_());
                params.put("curTaskKey", mMenuParam.getTaskKey());
                Response response = httpUtils.postCapitalRequest(CapitalType.getBackNodeUrl(mCurrentType), params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String json = Objects.requireNonNull(response.body()).string();

                // Gson parses the body as a JSON array of back nodes, using a TypeToken for the
                // generic list type.
                List<CapitalBackNode> data = new Gson().fromJson(json, new TypeToken<List<CapitalBackNode>>() {
                }.getType());

                if (data == null || data.isEmpty()) {
                    handler.sendEmptyMessage(247);
                    return;
                }

                List<CapitalBackNode> filterNode = CapitalBackNode.filterNode(data);
                if (filterNode.isEmpty()) {
                    handler.sendEmptyMessage(252);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 253;
                    msg.obj = filterNode;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Any code other than 253, including 247 and 252, shows the same failure toast.
                if (msg.what == 253) {
                    final List<CapitalBackNode> filterNode = (List<CapitalBackNode>) msg.obj;

                    // A single node is used at once with no dialog; with several, a list dialog
                    // shows each node's text and the picked position sends that node's id to
                    // returnData.
                    if (filterNode.size() == 1) {
                        returnData(filterNode.get(0).getId());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        String[] info = new String[filterNode.size()];
                        for (int i = 0; i < filterNode.size(); i++) {
                            info[i] = filterNode.get(i).getText();
                        }
                        builder.setTitle("选择退回节点")
                                .setCancelable(true)
                                .setItems(info, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        returnData(filterNode.get(i).getId());
                                    }
                                });
                        // 创建对话框
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    Toast.makeText(mActivity, "获取退回节点失败", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Reached only on the 253 path, after a return or the dialog has started.
                return true;
            }
        }).setHintMsg(getString(R.string.update_save)).start();
    }

    /**
     * Returns the task to backNode: posts it as to_taskKey with the opinion and cond_auditResult
     * "false" to the same audit URL as doAudit.
     */
    private void returnData(final String backNode) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", mWork.getId());
                params.put("taskId", mWork.getId_());
                params.put("taskKey", mMenuParam.getTaskKey());
                params.put("to_taskKey", backNode);
                params.put("processInstanceId", mWork.getProc_inst_id_());
                params.put("comment", mOpinion);
                params.put("cond_auditResult", String.valueOf(false));
                Response response = httpUtils.postCapitalRequest(CapitalType.getAuditUrl(mCurrentType), params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String json = Objects.requireNonNull(response.body()).string();
                ResultBase resultbase = new Gson().fromJson(json, ResultBase.class);
                if ("0".equals(resultbase.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Success closes the page with RESULT_OK; failure leaves the page open with a
                // toast.
                if (msg.what == 253) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                } else {
                    Toast.makeText(mActivity, "退回失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Withdraws an approval: sends one "ids" value joined with '#', e.g. id "A1" and process
     * instance "P9" give "A1#P9", to the type's recall URL.
     */
    private void doRecall() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("ids", mWork.getId() + "#" + mWork.getProc_inst_id_());
                Response response = httpUtils.postCapitalRequest(CapitalType.getRecallUrl(mCurrentType), params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String json = Objects.requireNonNull(response.body()).string();
                ResultBase resultbase = new Gson().fromJson(json, ResultBase.class);
                if ("0".equals(resultbase.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                } else {
                    Toast.makeText(mActivity, "撤销失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Same "id#processInstanceId" format as doRecall, posted to the type's delete URL; success
     * finishes with RESULT_OK.
     */
    private void doDelete() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("ids", mWork.getId() + "#" + mWork.getProc_inst_id_());
                Response response = httpUtils.postCapitalRequest(CapitalType.getDeleteUrl(mCurrentType), params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String json = Objects.requireNonNull(response.body()).string();
                ResultBase resultbase = new Gson().fromJson(json, ResultBase.class);
                if ("0".equals(resultbase.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                } else {
                    Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Accepts the given work item for the current task, posting billId, taskId, the menu's task
     * key and the receive flag to the type's accept URL; onClick passes this page's item and "0".
     */
    private void doAccept(final CapitalWork work, final String receive) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handler) throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("billId", work.getId());
                params.put("taskId", work.getId_());
                params.put("taskKey", mMenuParam.getTaskKey());
                params.put("receive", receive);
                Response response = httpUtils.postCapitalRequest(CapitalType.getAccept(mCurrentType), params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String json = Objects.requireNonNull(response.body()).string();
                ResultBase resultbase = new Gson().fromJson(json, ResultBase.class);
                if ("0".equals(resultbase.getCode())) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Success closes the page with RESULT_OK; any other result shows a generic failure
                // toast.
                if (msg.what == 253) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                } else {
                    Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }
}
