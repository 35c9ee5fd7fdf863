/*
 * Shows the detail of one circulated OA work item and offers the actions allowed on it: urge,
 * undo, undo end, node control and delete. The item arrives as an OAWorkProcess in the launching
 * intent, and initData checks it together with the flag. initListener sets button visibility from
 * the flag and the item's bend value. getData loads views, bill detail, attachments, undo
 * permission and travel detail into mWork, mCanUnDo and mTravelDetails, then a 253 message lets
 * initShow fill the layout, while 252 leads to the data error path. Every action that succeeds
 * returns RESULT_OK and closes the page.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OATravelDetailInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickOaProcess;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.util.VacationNetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*********************************OA工作传阅详细*******************************************************/
public class OaWorkProcessDetailActivity extends BaseActivity {
    // 请求码
    private static final int URGE_CODE = 100;
    /**
     * Request codes for the pages launched from here; onActivityResult acts only on CTRL_CODE, and
     * URGE_CODE results are left to the superclass.
     */
    private static final int CTRL_CODE = 101;
   
    /**
     * Starts the page for a result, with the item stored under "work" and the mode under "flag";
     * initData rejects any flag other than 0, 1 or 2.
     */
    public static void gotoOaWorkProcessDetailActivity(Activity activity, int requestCode, OAWorkProcess workProcess, int flag) {
        Intent it = new Intent(activity, OaWorkProcessDetailActivity.class);
        it.putExtra("work", workProcess);
        it.putExtra("flag", flag);
        activity.startActivityForResult(it, requestCode);
    }

    // 控件属性
    private Button mBtn_ctrl, mBtn_del;
    private Button mBtn_urge, mBtn_undo, mBtn_undoEnd;
    private ImageView mImg_set; // 更多
    /**
     * Shared click handler for the attachment views built in initShow; it is created in
     * initListener, so it is null before that.
     */
    private View.OnClickListener mOnClickAttachment;
    private LinearLayout mLay_bill_item; // 单据内容

    // 传递参数
    private OAWorkProcess mWorkProcess;
    /**
     * Built from mWorkProcess inside getData and filled there with views, detail and files; it
     * stays null until that load runs.
     */
    private OAWork mWork;
    /**
     * Mode from the launcher, 0, 1 or 2; mode 2 is the one that offers urge, node control and
     * delete for unfinished items.
     */
    private int mFlag;

    /**
     * Set from the server's undo answer in getData, and read in initShow only when the flag is not
     * 2.
     */
    private boolean mCanUnDo = false;
    /**
     * Rows of travel detail, each a String array handed to UiUtil.setOADetail; it stays empty
     * unless the flow is TRAVEL and the detail query returns a list.
     */
    private List<String[]> mTravelDetails = new ArrayList<>();

    @Override
    protected boolean initData() {
        mWorkProcess = (OAWorkProcess) getIntent().getSerializableExtra("work");
        mFlag = getIntent().getIntExtra("flag", -1);
        // A missing item, or any flag outside 0 to 2 (including the -1 default for a missing
        // extra), goes to the error path and stops setup.
        if (mWorkProcess == null || (!(0 == mFlag || 1 == mFlag || 2 == mFlag))) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.oa_workprocess_workdetail));

        mLay_bill_item = (LinearLayout) findViewById(R.id.lay_bill_item);
        mImg_set = (ImageView) findViewById(R.id.set);
        // The top-right image opens the process view, but its click listener is only set in
        // initShow, after mWork has been loaded.
        mImg_set.setImageResource(R.mipmap.tit_process);

        mBtn_urge = (Button) findViewById(R.id.btn_urge);
        mBtn_undo = (Button) findViewById(R.id.btn_undo);
        mBtn_ctrl = (Button) findViewById(R.id.btn_ctrl);
        mBtn_del = (Button) findViewById(R.id.btn_del);
        mBtn_undoEnd = (Button) findViewById(R.id.btn_undoEnd);
    }

    @Override
    public void initListener() {
        mOnClickAttachment = new OnClickAttachmentBlank(mActivity);

        mBtn_urge.setOnClickListener(this);
        mBtn_undo.setOnClickListener(this);
        mBtn_ctrl.setOnClickListener(this);
        mBtn_del.setOnClickListener(this);
        mBtn_undoEnd.setOnClickListener(this);

        // All five buttons start hidden and the rules below reveal some of them; undo is decided
        // later, in initShow.
        mBtn_urge.setVisibility(View.GONE);
        mBtn_undo.setVisibility(View.GONE);
        mBtn_ctrl.setVisibility(View.GONE);
        mBtn_del.setVisibility(View.GONE);
        mBtn_undoEnd.setVisibility(View.GONE);

        if (2 == mFlag) {
            // 未结束的工作可进行催办、节点控制
            mBtn_urge.setVisibility(View.VISIBLE);
            mBtn_undo.setVisibility(View.GONE);
            mBtn_ctrl.setVisibility(View.VISIBLE);
        } else {
            mBtn_urge.setVisibility(View.VISIBLE);
            mBtn_undo.setVisibility(View.GONE); // 一开始不显示, 根据后台数据 决定是否显示
            mBtn_ctrl.setVisibility(View.GONE);
        }
        // 流程已结束：隐藏催办和节点控制
        if (1 == mWorkProcess.getBend()) {
            mBtn_urge.setVisibility(View.GONE);
            mBtn_ctrl.setVisibility(View.GONE);
            // Undo end is offered only in mode 2 on a finished item; for example, flag 2 with bend
            // 1 leaves this as the only visible button.
            if (2 == mFlag){
                mBtn_undoEnd.setVisibility(View.VISIBLE);
            }
        }
        // Delete shows only in mode 2 for an unfinished item, so flag 2 with bend 0 ends with
        // urge, node control and delete visible.
        int visiable = View.GONE;
        if (2 == mFlag && mWorkProcess.getBend() == 0){
            visiable = View.VISIBLE;
        }
        mBtn_del.setVisibility(visiable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_urge: // 催办
                // The urge page takes a list, so the single item is wrapped in a one-element list.
                List<OAWorkProcess> list = new ArrayList<>();
                list.add(mWorkProcess);
                OaWorkProcessUrgeActivity.gotoOaWorkProcessUrgePage(mActivity, URGE_CODE, list, mFlag);
                break;
            case R.id.btn_undo: // 撤销
                new AlertDialog.Builder(mActivity).setTitle(R.string.remind).setMessage("是否撤销?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On success the caller gets RESULT_OK and this page closes; on
                                // failure the page stays open as it was.
                                OANetHelper.doProcessUndo(mActivity, mWorkProcess.getBill_id(), mWorkProcess, new OANetHelper.DoOptListener() {
                                    @Override
                                    public void onSuccess() {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                break;
            case R.id.btn_undoEnd: // 撤销结束
                new AlertDialog.Builder(mActivity).setTitle(R.string.remind).setMessage("是否撤销结束?撤销结束后流程会回到结束前的最后一步。")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                OANetHelper.doWorkUndoEnd(mActivity, mWorkProcess.getBill_id(), mWorkProcess, new OANetHelper.DoOptListener() {
                                    @Override
                                    public void onSuccess() {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                break;
            case R.id.btn_ctrl: // 节点控制
                // The result of node control is handled in onActivityResult, which closes this
                // page when that page returns RESULT_OK.
                OaWorkProcessCtrlActivity.gotoProcessCtrlPage(mActivity, CTRL_CODE, mWorkProcess);
                break;
            case R.id.btn_del: // 删除
                // Delete sends mWork, which getData fills, together with the bill id taken from
                // the item.
                new AlertDialog.Builder(mActivity).setTitle(R.string.remind).setMessage(R.string.oa_workprocess_hint_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 删除
                                OANetHelper.doWorkDel(mActivity, mWorkProcess.getBill_id(), mWork, new OANetHelper.DoOptListener() {
                                    @Override
                                    public void onSuccess() {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed() {
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                break;
        }
    }

    @Override
    public void getData() {
        // The loading steps run in order inside run, and each one depends on the mWork built in
        // the first step. A step that gets null returns without sending 253, so initShow never
        // runs; only the paths that send 252 reach initDataError.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils mOkHttpUtils, Handler handler) throws Exception {
                // 获取detail数据
                mWork = mWorkProcess.parse2Work();
                // If the item cannot be turned into a work object, 252 is sent and handleMessage
                // routes it to initDataError.
                if (mWork == null) {
                    handler.sendEmptyMessage(252);
                    return;
                }
                // 查找OA_VIEW数据
                mWork.setViews(OANetHelper.getView(thread, mOkHttpUtils, mWorkProcess.getFlow_code(), handler));
                if (mWork.getViews() == null) {
                    return;
                }
                // 附加API查询
                if (mWork.getType_id() != null) {
                    // Extra views are queried only when the work has a type id; without one, none
                    // are set here.
                    mWork.setViewAdds(VacationNetHelper.getAddView(thread, mOkHttpUtils, handler, mWork.getType_id()));
                }
                // 对生成的view进行排序
                Collections.sort(mWork.getViews(), new Comparator<OAView>() { // 对显示顺序进行排序
                    @Override
                    public int compare(OAView o1, OAView o2) {
                        // Sorts views by brow, then by bcol within the same row; for example
                        // (2,1), (1,3), (1,0) become (1,0), (1,3), (2,1).
                        if (o1.getBrow() == o2.getBrow()) {
                            if (o1.getBcol() < o2.getBcol()) {
                                return -1;
                            } else if (o1.getBcol() > o2.getBcol()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else {
                            if (o1.getBrow() < o2.getBrow()) {
                                return -1;
                            } else if (o1.getBrow() > o2.getBrow()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });
                // 读取详细数据
                ProcResult res = OANetHelper.getBillInfo(thread, mOkHttpUtils, mWorkProcess.getBill_id(),
                        mWorkProcess.getFlow_code(), handler);
                // Without bill detail nothing more is loaded and initShow is not reached.
                if (res == null) {
                    return;
                }
                // Merges the fetched bill detail into mWork, and initShow later renders it row by
                // row.
                mWork.compareDetail(res);
                // 获取附件
                List<OAFile> files = OANetHelper.getBillFile(thread, mOkHttpUtils, mWorkProcess.getBill_id(), handler);
                // A null attachment list counts as an error only for flows other than CHECK, IMPT,
                // VACATION and TRAVEL; those four flows carry on with no files set.
                if (files == null && !mWork.getFlow_code().equals("WOA_CHECK")
                        && !mWork.getFlow_code().equals("WOA_IMPT")
                        && !mWork.getFlow_code().equals("WOA_VACATION")
                        && !mWork.getFlow_code().equals("WOA_TRAVEL")) {
                    Message msg = Message.obtain();
                    msg.what = 252;
                    msg.obj = "查询不到正文或附件";
                    handler.sendMessage(msg);
                    return;
                }
                // The file list replaces mWork's files only when the query returned one.
                if (files != null) {
                    mWork.setFiles(files);
                }
                // 考勤申诉，附加“考勤记录”的附件
                if (mWork.getFlow_code().equals("WOA_CHECK")
                        || mWork.getFlow_code().equals("WOA_IMPT")) {
                    // 获取考勤引用的单据号
                    String checkBillId = mWork.getCheckBillIDFromDetail(res);
                    // Attendance flows also attach the files of the bill that their detail refers
                    // to; a null result here stops the load before 253 is sent.
                    List<OAFile> checkFiles = OANetHelper.getBillFile(thread, mOkHttpUtils, checkBillId, handler);
                    if (checkFiles == null) {
                        return;
                    }
                    mWork.addFiles(checkFiles);
                }
                // 查询是否可撤销
                String canUndo = OANetHelper.getCanUndo(thread, mOkHttpUtils, mWorkProcess.getBill_id());
                // The answer is read as an integer, so "1" enables undo and "0" does not; a null
                // answer leaves mCanUnDo false.
                if (canUndo != null) {
                    mCanUnDo = Integer.parseInt(canUndo) > 0;
                }
                
                // 加载出差明细
                if(OANetHelper.TRAVEL.equals(mWork.getFlow_code())){
                    // Travel rows are looked up by the work's bill id, and a null answer keeps the
                    // empty list.
                    List<OATravelDetailInfo> detailInfos = VacationNetHelper.getTravelDetail(thread,mOkHttpUtils,handler,OAWork.getWorkBillId(mWork));
                    if(detailInfos != null) {
                        mTravelDetails = OATravelInfo.getTravelDetails(detailInfos);
                    }
                }
                // Reached only after every step above has succeeded; this is the single place that
                // triggers initShow.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Returns true for 252 and 253, which it handles; any other code returns false.
                boolean flag = true;
                if (253 == msg.what) {
                    initShow();
                    UiUtil.setOAHintArrow(mActivity.getWindow().getDecorView());
                } else if (252 == msg.what) {
                    initDataError(true);
                } else {
                    flag = false;
                }
                return flag;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Runs only after a 253 message, once mWork, mCanUnDo and mTravelDetails hold the loaded data.
     * It fills the header from the item, then adds the detail rows, the attachments and the undo
     * button.
     */
    private void initShow() {
        // 设置显示
        UiUtil.setTextView(mActivity, R.id.tv_title, mWorkProcess.getTitle());
        UiUtil.setTextView(mActivity, R.id.tv_time, mWorkProcess.getUdate()); // 传阅时间
        UiUtil.setTextView(mActivity, R.id.tv_source, mWorkProcess.getDept_name()); // 来源单位
        UiUtil.setTextView(mActivity, R.id.sent_ngr, mWorkProcess.getCu_name()); // 拟稿人

        // 设置详细
        if (mWork.getDetail() != null) {
            // Old rows are cleared only when there is detail; the travel rows are appended after
            // the bill rows in the same layout.
            mLay_bill_item.removeAllViews();
            for (String[] detail : mWork.getDetail()) {
                // 显示附加信息
                UiUtil.setOADetail(this, mLay_bill_item, detail);
            }
        }
        for (String[] detail : mTravelDetails) {
            // 显示出差明细
            UiUtil.setOADetail(this, mLay_bill_item, detail);
        }

        // 主标题附件
        if (mWork.getFileByType(1) != null && mWork.getFileByType(1).length == 1) { // 如果有主标题
            // The main file section is shown only when exactly one type 1 file exists; zero files
            // or several leave it untouched.
            findViewById(R.id.fj_sub).setVisibility(View.VISIBLE);
            UiUtil.dealText(mActivity, (ImageView) findViewById(R.id.context_icon), (TextView) findViewById(R.id.sent_fj),
                    mWork.getFileByType(1)[0], mOnClickAttachment);
        }
        if (mWork.getFileByType(2) != null && mWork.getFileByType(2).length > 0) { // 附件
            // All type 2 files go to the attachment area.
            LinearLayout lay_sub_fj = (LinearLayout) findViewById(R.id.sub_operate);
            UiUtil.dealFj(mActivity, lay_sub_fj, 3, mWork.getFileByType(2), mOnClickAttachment);
        }

        mImg_set.setOnClickListener(new OnClickOaProcess(mActivity, mWork));

        // In modes 0 and 1, undo shows only when the server allows it and the item is unfinished;
        // mode 2 never changes this button here.
        if (2 != mFlag) {
            if (mCanUnDo && mWorkProcess.getBend() == 0) {
                mBtn_undo.setVisibility(View.VISIBLE);
            } else {
                mBtn_undo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful node control closes this page with RESULT_OK; every result is still
        // passed on to the superclass.
        if (requestCode == CTRL_CODE && Activity.RESULT_OK == resultCode) { // 节点控制
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_workprocess_detail;
    }
}
