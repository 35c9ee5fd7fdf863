/*
 * Drives a screen for handling one workflow task: it loads the task, the bill, its files and the
 * allowed operations, shows them, and sends the operation the user picks. getData, getDataFile and
 * getDataAsync run network work on background threads. Their results meet on the UI thread through
 * the shared mWork object and the fileLoadState counter, so the file section is drawn only once
 * both the file list and the task data have arrived. A body document opened in WPS can be edited.
 * A save broadcast from WPS sets mSaveFlag, which makes the next operation upload the edited file
 * first and makes leaving the screen ask for confirmation.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.os.Build;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wps.moffice.service.doc.WdProtectionType;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.Attachment;
import cn.belsavan.mobileoffice_cn.entity.ChooseNode;
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OAPhrase;
import cn.belsavan.mobileoffice_cn.entity.OATaskInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelDetailInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickOaProcess;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileUpLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsAIDL;
import cn.belsavan.vacation.util.VacationNetHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Client code supplies the work either as a serialized OAWork under "work", or as the loose extras
 * written by getOAEditPageIntent. In the second case the task id must first be looked up from the
 * bill id.
 */
public class OaEditActivity extends BaseActivity {

    /**
     * Request code whose RESULT_OK closes this screen in onActivityResult. OPT_REQUEST_NBYB is not
     * checked there, so a result under that code leaves the screen open.
     */
    private static final int OPT_REQUEST = 1;
    private static final int OPT_REQUEST_NBYB = 2;
    /**
     * True when the screen was opened by bill id. Then the task id is fetched in getData, and
     * getDataAsync waits until that fetch has succeeded.
     */
    private boolean mNotify = false;
    /**
     * Tracks the two loads that feed initShowFile. getDataFile finishing first sets 1, and
     * getDataAsync finishing first sets 2. Whichever finishes second sets 3 and calls
     * initShowFile, which moves it to 4 so the files are drawn once. For example, with async first
     * the state goes 0→2, then 3, then 4.
     */
    private int fileLoadState = 0;
    /**
     * Set by the WPS save broadcast and cleared after a successful upload. While it is true, an
     * operation goes through upFile, and back asks before discarding edits.
     */
    private boolean mSaveFlag = false;
    private View.OnClickListener mOnClickAttachment;
    private String mCheckBillID;    //巡查巡察单ID
    private LinearLayout mLay_bill_item;
    private LinearLayout mll_blts01, mll_blts02;
    private OAWork mWork;
    /**
     * Random per-screen directory name. OnClickAttachmentBlank and upFile both use it, so upFile
     * finds the edited body copy that this screen opened.
     */
    private String mTempDir;
    /**
     * Filled only for WOA_CHECK and WOA_IMPT flows, from the linked check bill, and drawn after
     * the attachments.
     */
    private List<OAAcceptInfo> mAcceptInfos;
    //出差信息
    private List<OATravelDetailInfo> mTravelDetail;
    /**
     * User phrases fetched in getDataAsync and merged with the work's default shortcuts in
     * initShowAsync.
     */
    private List<OAPhrase> mPhrase;

    /**
     * Created in initShowFile only when body editing is allowed on all three checks. While it is
     * null, the WPS broadcasts are ignored.
     */
    private WpsAIDL mWpsAIDL;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity.
     * The bill id extra is what makes initData take the by-bill-id path.
     */
    public static Intent getOAEditPageIntent(Context context, String bill_id, String flow_code, String title, String time) {
        Intent intent = new Intent(context, OaEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bill_id", bill_id);
        intent.putExtra("code", flow_code);
        intent.putExtra("title", title);
        intent.putExtra("time", time);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        // Keeps the soft keyboard hidden when the screen opens, even though the layout holds the
        // opinion field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.activity_oa_edit_layout;
    }

    @Override
    protected boolean initData() {
        // A fresh directory name for each screen instance, so edited copies from other screens
        // never mix in.
        mTempDir = UUID.randomUUID().toString();
        // Opened by bill id: only the bill id, flow code, title and date are known, and the task
        // id stays unset until getData looks it up.
        if (getIntent().hasExtra("bill_id")) {
            mWork = new OAWork();
            mWork.setBill_id(getIntent().getStringExtra("bill_id"));
            mWork.setFlow_code(getIntent().getStringExtra("code"));
            mWork.setTitle(getIntent().getStringExtra("title"));
            mWork.setBdate(getIntent().getStringExtra("time"));
            mNotify = true;
        } else {
            mWork = (OAWork) getIntent().getSerializableExtra("work");
        }
        // Both launch paths can leave mWork null, for example when the "work" extra is missing.
        // The screen then reports an error and returns false.
        if (mWork == null) {
            initDataError(true);
            return false;
        }

        TextView titleText = findViewById(R.id.title_text);
        WorkType workTypeByName = OANetHelper.getWorkTypeByName(mWork.getFlow_code());
        // An unknown flow code fails the same way, since the title and later flow-specific
        // handling depend on the work type.
        if (workTypeByName == null) {
            initDataError(true);
            return false;
        }
        titleText.setText(workTypeByName.getmTitle() + "办理");

        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLay_bill_item = findViewById(R.id.lay_bill_item);
        mll_blts01 = findViewById(R.id.ll_blts01);
        mll_blts02 = findViewById(R.id.ll_blts02);

        ((ImageView) findViewById(R.id.set)).setImageResource(R.mipmap.tit_process);

        // The help page is shown only the first time: the flag is marked read before the page
        // opens.
        if (FlagHelper.getExplainFlag(FlagHelper.ExplainType.Edit)) {
            FlagHelper.setExplainRead(FlagHelper.ExplainType.Edit);
            ExplainActivity.gotoExplainPage(this, ExplainActivity.getOaEditHelpRes());
        }

    }

    @Override
    public void initListener() {
        // The attachment handler shares mTempDir with upFile. initShowFile can later switch it to
        // open the body in WPS.
        mOnClickAttachment = new OnClickAttachmentBlank(mActivity, mTempDir);
        // This process button knows only mWork. getDataAsync replaces it with one that also
        // carries the linked check bill id, once that id is known.
        findViewById(R.id.set).setOnClickListener(new OnClickOaProcess(mActivity, mWork));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catchBack();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each operation button carries its operation code as its tag. The two codes checked first
        // are handled locally and need no opinion.
        final String thisOptName = (String) v.getTag();
        if ("OPT_REPLY".equals(thisOptName)) {
            getReplyStr();
            return;
        }
        if ("OPT_YBQK".equals(thisOptName)) {
            OaNbybInfoStepActivity.gotoYBQKAcivity(mActivity, mWork);
            return;
        }
        final String opinion = ((EditText) findViewById(R.id.opinion)).getText().toString();
        // An opinion is required only when getMustOpinion is 1. For example, "  " with mustOpinion
        // 1 shows the prompt, while with mustOpinion 0 it is stored as the opinion, untrimmed.
        if (!TextUtils.isEmpty(opinion.trim()) || mWork.getMustOpinion() != 1) {
            mWork.setOpinion(opinion);
            // Marks whether the user left the default opinion text exactly as given. Any edit,
            // even whitespace, counts as not default.
            if (!TextUtils.isEmpty(mWork.getDefOpns()) && mWork.getDefOpns().equals(opinion)) {
                mWork.setDefOpinion(true);
            } else {
                mWork.setDefOpinion(false);
            }
            OAFlowOpt findOpt = null;
            // Matches the tag against the codes fetched in getDataAsync, plus OPT_REPLY when
            // initShowAsync added it. An unknown code does nothing.
            for (OAFlowOpt thisOpt : mWork.getOpts()) {
                if (thisOpt.getCode().equals(thisOptName)) {
                    findOpt = thisOpt;
                    break;
                }
            }
            if (findOpt == null) return;
            final OAFlowOpt finalThisOpt = findOpt;
            // After a WPS save, the edited body must be uploaded first. upFile calls doOpt only
            // once the upload returns a new content id.
            if (mSaveFlag) {
                upFile(finalThisOpt);
                return;
            }

            doOpt(finalThisOpt);

        } else {
            Toast.makeText(mActivity, "请输入意见", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main load of the task and bill. Its background steps end with message 253 for success, or
     * 252 with arg1 1000 for a task that can no longer be handled. An early return sends nothing
     * from here, so any error message must come from the helper it passed the handler to.
     */
    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // A null task id sends 254, which closes the screen. "-1" means the bill has
                // already been handled.
                if (mNotify) {
                    String taskid = OANetHelper.getTaskIdByBillId(thread, okHttpUtils, mWork.getBill_id());
                    if (taskid == null) {
                        handler.sendEmptyMessage(254);
                        return;
                    }
                    if ("-1".equals(taskid)) {
                        Message m = Message.obtain();
                        m.what = 252;
                        m.arg1 = 1000;
                        m.obj = "该业务已被办理";
                        handler.sendMessage(m);

                        return;
                    }
                    mWork.setTask_id(Integer.parseInt(taskid));
                }
                // The task state decides everything below: "0" means the task can be handled, and
                // "1", "2" and any other value each become a closing toast.
                String getTaskState = OANetHelper.getTaskState(thread, okHttpUtils, String.valueOf(mWork.getTask_id()));
                Message message = Message.obtain();
                message.what = 252;
                message.arg1 = 1000;
                switch (getTaskState) {
                    case "0":
                        List<OAView> views = OANetHelper.getView(thread, okHttpUtils, mWork.getFlow_code(), handler);
                        mWork.setViews(views);
                        // A null view list ends the load without a message from here. The helper
                        // received the handler and may have reported the failure itself.
                        if (mWork.getViews() == null) return;
                        if (mWork.getType_id() != null) {
                            mWork.setViewAdds(VacationNetHelper.getAddView(thread, okHttpUtils, handler, mWork.getType_id()));
                        }
                        // Orders the fields by row, then by column. For example, (row 2, col 1),
                        // (1, 3), (1, 2) becomes (1, 2), (1, 3), (2, 1).
                        Collections.sort(mWork.getViews(), new Comparator<OAView>() {
                            @Override
                            public int compare(OAView oaView, OAView t1) {
                                if (oaView.getBrow() == t1.getBrow()) {
                                    if (oaView.getBcol() < t1.getBcol()) return -1;
                                    if (oaView.getBcol() > t1.getBcol()) return 1;
                                    return 0;
                                }
                                if (oaView.getBrow() < t1.getBrow()) return -1;
                                if (oaView.getBrow() > t1.getBrow()) return 1;
                                return 0;
                            }
                        });
                        // compareDetail fills the work's detail rows from the bill data, using the
                        // sorted views. initShow draws these rows.
                        ProcResult billinfo = OANetHelper.getBillInfo(thread, okHttpUtils, mWork.getBill_id(), mWork.getFlow_code(), handler);
                        if (billinfo == null) return;
                        mWork.compareDetail(billinfo);
                        // Check and import flows are tied to a separate check bill. Its files and
                        // accept records are loaded too, and its id is kept in mCheckBillID.
                        if (mWork.getFlow_code().equals("WOA_CHECK") || mWork.getFlow_code().equals("WOA_IMPT")) {
                            mCheckBillID = mWork.getCheckBillIDFromDetail(billinfo);
                            List<OAFile> files = OANetHelper.getBillFile(thread, okHttpUtils, mCheckBillID, handler);
                            // The bill's own file list may arrive before or after this one.
                            if (files != null) {
                                synchronized (mWork) {
                                    if (mWork.getFiles() == null) mWork.setFiles(files);
                                    else mWork.addFiles(files);
                                }
                            }
                            mAcceptInfos = OANetHelper.loadCheckAccept(thread, okHttpUtils, mCheckBillID, handler);
                        }
                        // Only a fully loaded bill reaches 253, the one message that draws the
                        // screen.
                        handler.sendEmptyMessage(253);
                        return;
                    case "1":
                        message.obj = "当前业务已经被办理";
                        break;
                    case "2":
                        message.obj = "无法办理（委托被取消）";
                        break;
                    default:
                        message.obj = "查询业务状态失败,请刷新重试";
                        break;
                }
                handler.sendMessage(message);

            }

            @Override
            public boolean handleMessage(Message msg) {
                // Any message other than 253 and 247 ends the screen. A 252 with arg1 1000 shows
                // its text and returns RESULT_OK. Other failures just finish when opened by bill
                // id, and show the data error otherwise.
                if (253 == msg.what) {
                    initShow();
                    // opened by bill id: the task id is known only now
                    if (mNotify) getDataAsync();
                } else if (247 != msg.what) {
                    if (1000 == msg.arg1 && 252 == msg.what) {
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                    if (mNotify) {
                        finish();
                    } else {
                        initDataError(true);
                    }
                    return false;
                }
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();

        // The file list does not depend on the task id, so it always loads in parallel. The task
        // data loads in parallel only when the task id is already known.
        getDataFile();
        if (!mNotify) getDataAsync();
    }

    /**
     * Loads the bill's own body and attachment files. It reports 253 to the fileLoadState
     * handshake, or 252 to close the screen.
     */
    private void getDataFile() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                List<OAFile> files = OANetHelper.getBillFile(thread, okHttpUtils, mWork.getBill_id(), handler);
                // Having no files at all is fatal except for the check, import, vacation and
                // travel flows. For those, a null list still reports success, with no files added.
                if (files == null) {
                    if (!mWork.getFlow_code().equals("WOA_CHECK") && !mWork.getFlow_code().equals("WOA_IMPT")
                            && !mWork.getFlow_code().equals("WOA_VACATION")
                            && !mWork.getFlow_code().equals("WOA_TRAVEL")) {
                        Message m = Message.obtain();
                        m.obj = "查询不到正文或附件";
                        m.what = 252;
                        handler.sendMessage(m);
                        return;
                    }
                }
                // Keeps the linked bill's files if the main load has added them already.
                if (files != null) {
                    // Locks the same mWork as the linked-file merge in getData. The bill's own
                    // files come first, followed by any linked files already added.
                    synchronized (mWork) {
                        if (mWork.getFiles() != null) files.addAll(mWork.getFiles());
                        mWork.setFiles(files);
                    }
                }
                // Only counts toward the handshake. Drawing waits in initShowFile until
                // getDataAsync has also reported.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // This side marks state 1, or completes state 2 to 3. Since the handler runs on
                // the UI thread, the two loads cannot both see state 0.
                if (253 == msg.what) {
                    if (fileLoadState == 0) {
                        fileLoadState = 1;
                    } else if (fileLoadState == 2) {
                        fileLoadState = 3;
                        initShowFile();
                    }
                } else if (247 != msg.what) {
                    // Unlike getData, this handler closes on any 252 without checking arg1, which
                    // is how the "no body or attachments" message ends the screen.
                    if (252 == msg.what) {
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                    initDataError(true);
                    return false;
                }
                return true;
            }
        }).start();
    }

    /**
     * Fetches the task info, the allowed operations, the step configs for OPT_NONE and OPT_BACK,
     * travel legs and phrases, in that order. A null task info, operation list or OPT_NONE config
     * stops the chain without reaching 253.
     */
    private void getDataAsync() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                OATaskInfo taskInfo = OANetHelper.getTaskInfoById(thread, okHttpUtils, mWork, handler);
                // Each helper received the handler, so an early return here leaves any error
                // reporting to that helper.
                if (taskInfo == null) return;
                mWork.setTaskInfo(taskInfo);
                List<OAFlowOpt> opts = OANetHelper.getFlowOpt(thread, okHttpUtils, mWork, handler);
                if (opts == null) return;
                mWork.setOpts(opts);
                // Both step configs are looked up by the current node id, which comes from the
                // task info just stored.
                ProcResult nodes = OANetHelper.getStepConfig(thread, okHttpUtils, String.valueOf(mWork.getTaskInfo().getCur_node_id()), "OPT_NONE", handler);
                if (nodes == null) return;
                mWork.getWorkConfig(nodes);
                // The OPT_BACK result is handed to getBackConfig without a null check.
                nodes = OANetHelper.getStepConfig(thread, okHttpUtils, String.valueOf(mWork.getTaskInfo().getCur_node_id()), "OPT_BACK", handler);
                mWork.getBackConfig(nodes);
                if (mWork.getFlow_code().equals("WOA_TRAVEL")) {
                    List<OATravelDetailInfo> travelDetail = VacationNetHelper.getTravelDetail(thread, okHttpUtils, handler, mWork.getBill_id());
                    if (travelDetail != null) mTravelDetail = travelDetail;
                }
                // Phrases are stored as returned, even null, and are merged with the defaults in
                // initShowAsync.
                mPhrase = OANetHelper.getPhrase(thread, okHttpUtils, handler);
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Advances the file handshake before drawing the task part. So when the file list
                // came first, the files appear together with the operations.
                if (253 == msg.what) {
                    if (fileLoadState == 0) {
                        fileLoadState = 2;
                    } else if (fileLoadState == 1) {
                        fileLoadState = 3;
                        initShowFile();
                    }
                    initShowAsync();
                    UiUtil.setOAHintArrow(mActivity.getWindow().getDecorView());
                    // mCheckBillID is set during getData, so by now the process button can show
                    // the linked check bill's flow as well.
                    if (!TextUtils.isEmpty(mCheckBillID))
                        findViewById(R.id.set).setOnClickListener(new OnClickOaProcess(mActivity, mWork, mCheckBillID));
                } else if (247 != msg.what) {
                    if (252 == msg.what) {
                        if (msg.obj instanceof String) {
                            Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                    initDataError(true);
                    return false;
                }
                return true;
            }
        }).start();
    }

    /**
     * Draws the header fields and the bill's detail rows. Rows are cleared first so a redraw does
     * not duplicate them.
     */
    private void initShow() {
        UiUtil.setTextView(mActivity, R.id.tv_title, mWork.getTitle());
        UiUtil.setTextView(mActivity, R.id.tv_time, mWork.getBdate());
        UiUtil.setTextView(mActivity, R.id.tv_source, mWork.getDept_name());
        UiUtil.setTextView(mActivity, R.id.sent_ngr, mWork.getCu_name());
        // Detail rows exist only if getData stored them through compareDetail. Without them, the
        // row area is left as it is.
        if (mWork.getDetail() != null) {
            mLay_bill_item.removeAllViews();
            for (String[] temp : mWork.getDetail()) {
                UiUtil.setOADetail(this, mLay_bill_item, temp);
            }
            // The task data (fileLoadState 2 and up) may have come first: its travel legs follow
            // the rows again.
            if (fileLoadState >= 2) addTravelLegs();
        }

    }

    /**
     * Called by whichever load finishes second. The state check turns extra calls into no-ops.
     */
    private void initShowFile() {
        if (fileLoadState != 3) return;
        fileLoadState = 4;
        // Body editing through WPS needs the global switch, the upload flag and the work's own
        // permission. The same three checks guard upFile.
        if (OANetHelper.isCanEditContent() && FlagHelper.getUpContent() && mWork.isCanEditContent()) {
            mWpsAIDL = new WpsAIDL(mActivity);
            ((OnClickAttachmentBlank) mOnClickAttachment).setContentOpenByWps(true, mWpsAIDL);
        }
        // The body row is shown only when there is exactly one type 1 file. Zero or several leave
        // it hidden.
        if (mWork.getFileByType(1) != null && mWork.getFileByType(1).length == 1) {
            findViewById(R.id.fj_sub).setVisibility(View.VISIBLE);
            UiUtil.dealText(mActivity, (ImageView) findViewById(R.id.context_icon), (TextView) findViewById(R.id.sent_fj), mWork.getFileByType(1)[0], mOnClickAttachment);
        }
        // Type 2 files are listed as attachments. The accept records follow them, placed at 3 plus
        // the attachment count, so two attachments put the accept records at 5.
        if (mWork.getFileByType(2) != null && mWork.getFileByType(2).length > 0) {
            LinearLayout lay_fj = findViewById(R.id.sub_operate);
            UiUtil.dealFj(mActivity, lay_fj, 3, mWork.getFileByType(2), mOnClickAttachment);
            UiUtil.dealAcceptInfo(mActivity, lay_fj, 3 + mWork.getFileByType(2).length, mAcceptInfos);
        }

    }

    /**
     * Shows the handling tip, builds the opinion shortcuts and operation buttons, then appends
     * travel legs. It runs only after getDataAsync has succeeded.
     */
    private void initShowAsync() {
        // The two tip rows are shown or hidden together, based only on whether a tip text exists.
        if (!TextUtils.isEmpty(mWork.getTaskInfo().getTip())) {
            mll_blts01.setVisibility(View.VISIBLE);
            mll_blts02.setVisibility(View.VISIBLE);
            UiUtil.setTextView(mActivity, R.id.tv_blts_person, mWork.getTaskInfo().getP_done_uname());
            UiUtil.setTextView(mActivity, R.id.tv_blts, mWork.getTaskInfo().getTip());
        } else {
            mll_blts01.setVisibility(View.GONE);
            mll_blts02.setVisibility(View.GONE);
        }
        ChooseNode[] des;
        try {
            // Default shortcuts come first, then the user phrases whose names match no default.
            // For example, defaults [A, B] and user phrases [B, C] give [A, B, C].
            ChooseNode[] defArr = mWork.getDefShort();
            ChooseNode[] phrase_user = OAPhrase.getUserPhrase(mPhrase);
            List<ChooseNode> forAdd = new ArrayList<>();
            for (ChooseNode tempPhrase_user : phrase_user) {
                boolean flag = false;
                for (ChooseNode tempDefArr : defArr) {
                    if (tempPhrase_user.getName().equals(tempDefArr.getName())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) forAdd.add(tempPhrase_user);
            }
            ChooseNode[] addArr = forAdd.toArray(new ChooseNode[0]);
            des = Arrays.copyOf(defArr, defArr.length + addArr.length);
            System.arraycopy(addArr, 0, des, defArr.length, addArr.length);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The reply entry is put first among the operations, only for check and import flows where
        // the reply may be edited. onClick handles it by its "OPT_REPLY" code.
        if ((mWork.getFlow_code().equals("WOA_CHECK") || mWork.getFlow_code().equals("WOA_IMPT")) && mWork.isCanEditReply()) {
            mWork.getOpts().add(0, new OAFlowOpt("0", "OPT_REPLY", "落实情况"));
        }
        // The activity is passed in as the listener, so operation clicks reach onClick.
        UiUtil.doOperation(mWork, this, this, des);
        addTravelLegs();

    }

    /**
     * Travel flows append each leg below the detail rows. It does nothing until getDataAsync has
     * stored the legs.
     */
    private void addTravelLegs() {
        if (mWork.getFlow_code().equals("WOA_TRAVEL") && mTravelDetail != null) {
            List<String[]> travelDetails = OATravelInfo.getTravelDetails(mTravelDetail);
            for (String[] travelDetail : travelDetails) {
                UiUtil.setOADetail(this, mLay_bill_item, travelDetail);
            }
        }
    }


    /**
     * Listens for the WPS save and close broadcasts each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.wps.moffice.file.save");
        filter.addAction("cn.wps.moffice.file.close");
        // WPS sends these from its own app: on Android 13+ the receiver must be registered exported.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not registered when the screen closed in onCreate (onStart never ran).
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result under OPT_REQUEST closes this screen and passes RESULT_OK on to
        // its caller.
        if (requestCode == OPT_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        catchBack();
    }

    /**
     * The back key is routed to catchBack on its down event. Returning true marks every key as
     * handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            catchBack();
        }
        return true;
    }


    /**
     * Uploads the edited body from this screen's temp directory, then runs the operation. If the
     * file is missing or the upload fails, the operation is not run and mSaveFlag stays set.
     */
    private void upFile(final OAFlowOpt finalThisOpt) {
        if (OANetHelper.isCanEditContent() && FlagHelper.getUpContent() && mWork.isCanEditContent()) {
            Attachment[] mianwen = mWork.getFileByType(1);
            if (mianwen == null) {
                doOpt(finalThisOpt);
                return;
            }
            try {
                String fileName = FileUtil.getFileName(mianwen[0].getFilepath());
                // Files of type 2 are stored locally with their file id in front of the name, so
                // the same prefix is added to find the saved copy.
                if (2 == mianwen[0].getFiletype()) fileName = mianwen[0].getFileid() + fileName;
                File thisFile = new File(FileUtil.getPublicPath() + "content/" + mTempDir + "/" + FileUtil.subFileName(fileName));
                if (thisFile.exists()) {
                    FileUpLoadHelper helper = new FileUpLoadHelper(mActivity, FileUpLoadHelper.UpType.WOA,
                            FileUpLoadHelper.makeWOAParams(thisFile.getName(), FileUtil.md5(thisFile)), thisFile) {
                        @Override
                        public boolean handleMessage(Message msg) {
                            boolean handle = super.handleMessage(msg);
                            // Success needs both message 253 and a returned id. That id becomes
                            // the work's new content id before doOpt sends the operation.
                            if (msg.what == 253 && msg.obj != null) {
                                mWork.setNewContentId((String) msg.obj);
                                doOpt(finalThisOpt);
                                mSaveFlag = false;
                            } else if (msg.what == 251 || msg.what == 254) {
                                Toast.makeText(mActivity, "上传文件失败，请保持网络稳定", Toast.LENGTH_SHORT).show();
                            }
                            return handle;
                        }
                    };
                    helper.start();

                } else {
                    Toast.makeText(mActivity, "未找到要上传的文件", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(mActivity, "保存正文修改内容失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Finishing operations are sent straight away with default arguments and close the screen on
     * success. Delete first asks for confirmation. The rest open a follow-up screen.
     */
    private void doOpt(final OAFlowOpt finalThisOpt) {
        switch (finalThisOpt.getCode()) {
            case "OPT_BLWC":
            case "OPT_DELAY":
            case "OPT_YBWC":
            case "OPT_HQWC":
                // On failure nothing happens here, and the screen stays open for another try.
                OANetHelper.doOpt(mActivity, mWork, finalThisOpt, null, "", "0", "0", false,
                        "", "", false, false, false, new OANetHelper.DoOptListener() {
                            @Override
                            public void onSuccess() {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                break;
            // Deleting asks for confirmation and then sends the same request as the direct
            // operations.
            case "OPT_DEL":
                AlertDialog dialog1 = new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                        .setMessage(R.string.oa_hint_will_do)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                OANetHelper.doOpt(mActivity, mWork, finalThisOpt, null, "", "0", "0", false, "",
                                        "", false, false, false, new OANetHelper.DoOptListener() {
                                            @Override
                                            public void onSuccess() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void onFailed() {

                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog1.show();
                break;
            // This screen is started with OPT_REQUEST_NBYB, so its result does not close this one.
            case "OPT_NBYB":
                OaNbybStepActivity.gotoNBYBActivity(mActivity, OPT_REQUEST_NBYB, mWork, finalThisOpt);
                break;
            case "OPT_END_REJECT":
            case "OPT_END_OK":
            case "OPT_END":
                OaOptEndActivity.gotoOptEndPage(mActivity, OPT_REQUEST, mWork, finalThisOpt);
                break;
            default:
                OaOptActivity.gotoDoOptActivity(mActivity, OPT_REQUEST, mWork, finalThisOpt);

                break;
        }

    }

    /**
     * Leaving with unsaved WPS edits asks first. Without edits, or with uploads turned off, the
     * screen simply closes.
     */
    private void catchBack() {
        if (mSaveFlag && FlagHelper.getUpContent()) {
            AlertDialog dialog1 = new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                    .setMessage("检测到已对正文进行修改,是否放弃修改并退出？")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog1.show();
        } else {
            finish();
        }
    }

    /**
     * Runs off the UI thread after WPS closes the body. If the document is protected, protection
     * is set again to read-only.
     */
    private void protectWord() {
        new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess async, Context context) {
                try {
                    // Any failure from the WPS service is only logged.
                    if (mWpsAIDL.isProtect()) {
                        mWpsAIDL.setProtect("<WPS_PROTECT_PASSWORD>", WdProtectionType.wdAllowOnlyReading);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                return false;
            }
        }).start();

    }

    /**
     * Ignores the broadcasts unless WPS was set up in initShowFile and uploads are enabled.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWpsAIDL == null || intent.getAction() == null || !FlagHelper.getUpContent()) return;
            String action = intent.getAction();
            switch (action) {
                case "cn.wps.moffice.file.save":
                    // Only a save marks the body as changed. Closing WPS does not clear the flag.
                    mSaveFlag = true;
                    break;
                case "cn.wps.moffice.file.close":
                    protectWord();
                    break;
            }
        }
    };


    /**
     * Reads the current reply for the reply dialog. Its title comes from the view whose field code
     * is REPLY, and its text from that column in the first row of the bill data.
     */
    private void getReplyStr() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                ProcResult billinfo = OANetHelper.getBillInfo(thread, okHttpUtils, mWork.getBill_id(), mWork.getFlow_code(), handler);
                // With no bill data or no rows, nothing is sent and no dialog appears.
                if (billinfo == null || billinfo.getRow() == 0) return;
                String[] result = new String[2];
                // When several views match, the last one wins. With no match, the title stays
                // null.
                for (OAView view : mWork.getViews()) {
                    if (view.getSfd_code().equals("REPLY")) {
                        result[0] = view.getDetail_name();
                    }
                }
                int cols = billinfo.getCol();
                // The reply is taken from row 0 only. A missing REPLY column leaves the text null,
                // and the dialog then starts empty.
                for (int i = 0; i < cols; i++) {
                    String item = billinfo.getColName(i);
                    if (item.equals("REPLY")) {
                        result[1] = billinfo.getData(0, i);
                    }
                }
                Message m = Message.obtain();
                m.what = 253;
                m.obj = result;
                handler.sendMessage(m);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Only 253 is handled here. Other messages return false and are left to the thread
                // helper.
                if (msg.what == 253) {
                    if (msg.obj != null) {
                        String[] replyStr = (String[]) msg.obj;
                        showReplyDialog(replyStr[0], replyStr[1]);

                    }
                    return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();

    }

    /**
     * Shows the reply in an editable dialog. A non-empty text is saved through doChangeReply, and
     * refreshDetail then redraws the detail rows.
     */
    private void showReplyDialog(String mTitle, String mReply) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setPadding((int) getResources().getDimension(R.dimen.dip10), 0,
                (int) getResources().getDimension(R.dimen.dip10), 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText opinionEt = new EditText(mActivity);
        // A null or empty reply starts the field empty.
        opinionEt.getText().append(TextUtils.isEmpty(mReply) ? "" : mReply);
        layout.addView(opinionEt);
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(mTitle)
                .setIcon(0).setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        String opinion = opinionEt.getText().toString();
                        if (opinion.isEmpty()) {
                            Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT).show();
                        } else {
                            OANetHelper.doChangeReply(mActivity, mWork, opinion, new OANetHelper.DoOptListener() {
                                @Override
                                public void onSuccess() {
                                    refreshDetail();
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                        // keep the dialog open while the input is empty
                        try {
                            // Sets the dialog's internal showing flag before the button closes it.
                            // An empty text leaves it false so the dialog stays up, and a
                            // non-empty text sets it true so the dialog closes.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, !opinion.isEmpty());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        try {
                            // An empty OK may have left the flag false, so cancel sets it back to
                            // true and the dialog can close.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();


        dialog.show();
    }

    /**
     * Reloads only the bill data and redraws the detail rows. This path serves check and import
     * flows, which never have travel legs.
     */
    private void refreshDetail() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                ProcResult billinfo = OANetHelper.getBillInfo(thread, okHttpUtils, mWork.getBill_id(), mWork.getFlow_code(), handler);
                if (billinfo == null || billinfo.getRow() == 0) return;
                mWork.compareDetail(billinfo);
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    // When the reloaded detail is null, the old rows stay on screen.
                    if (mWork.getDetail() != null) {
                        mLay_bill_item.removeAllViews();
                        for (String[] temp : mWork.getDetail()) {
                            UiUtil.setOADetail(mActivity, mLay_bill_item, temp);
                        }
                    }
                    return true;
                }
                return false;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }
}
