/*
 * Shows one completed OA work item passed in the intent and lets the user undo it when the server
 * allows. getData starts two worker threads at once: one loads the form views, bill detail and
 * flow-specific extras into mWork, and the other asks whether undo is allowed. When the detail
 * load posts 253, its handler renders the detail and only then starts getDataFile, which needs
 * mCheckBillID, to load the body, attachments and review records. A confirmed, successful undo
 * returns RESULT_OK and finishes, which makes OaDoneActivity reload its list.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OADoneWork;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OATravelDetailInfo;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickOaProcess;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.util.VacationNetHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OaDoneEditActivity extends BaseActivity{
    /**
     * Item read from the "work" extra. The worker threads fill its views, detail, files and travel
     * rows, and the UI methods read them back.
     */
    private OADoneWork mWork;
    /**
     * Set by the undo-check thread; initShowAsync shows the undo button only when it is true.
     */
    private boolean mCanUnDo  = false;
    private Button mBtn_undo;
    private ImageView mImg_set;
    private LinearLayout mLay_bill_item;
    /**
     * Bill ID of the linked check document for WOA_CHECK and WOA_IMPT, and null for every other
     * flow. It is written by the detail thread and read by the file thread and the process-chart
     * listener, so it is volatile.
     */
    private volatile String mCheckBillID;
    /**
     * Review records for the linked bill, loaded only for WOA_CHECK and WOA_IMPT; for other flows
     * it is still null when passed to dealAcceptInfo.
     */
    private List<OAAcceptInfo> mAcceptInfos;

    private View.OnClickListener mOnClickAttachment;

    @Override
    protected boolean initData() {
        // A missing extra is reported through initDataError, and initData returns false.
        mWork = (OADoneWork) getIntent().getSerializableExtra("work");
        if (mWork==null){
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_workprocess_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity,R.id.back);
        UiUtil.setTextView(mActivity,R.id.title_text,getString(R.string.oa_workprocess_workdetail));
        mLay_bill_item = (LinearLayout) findViewById(R.id.lay_bill_item);
        mImg_set = (ImageView) findViewById(R.id.set);
        mImg_set.setImageResource(R.mipmap.tit_process);
        //按钮
        mBtn_undo = (Button) findViewById(R.id.btn_undo);
        //待办底部
        Button btn_urge = (Button) findViewById(R.id.btn_urge);
        Button btn_ctrl = (Button) findViewById(R.id.btn_ctrl);
        Button btn_del = (Button) findViewById(R.id.btn_del);
        Button btn_undoEnd = (Button) findViewById(R.id.btn_undoEnd);
        // These four bottom buttons are hidden on this screen. Only the undo button can appear,
        // and initListener hides it as well until the undo check allows it.
        btn_urge.setVisibility(View.GONE);
        btn_ctrl.setVisibility(View.GONE);
        btn_del.setVisibility(View.GONE);
        btn_undoEnd.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mOnClickAttachment = new OnClickAttachmentBlank(mActivity);
        mBtn_undo.setOnClickListener(this);
        mBtn_undo.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_undo) {//撤销
                AlertDialog.Builder undoDialog = new AlertDialog.Builder(mActivity);
                // The undo request is sent only after the user confirms; cancel just closes the
                // dialog.
                undoDialog.setTitle(R.string.remind).setMessage("是否撤销?").setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OANetHelper.doProcessUndo(mActivity, mWork.getBill_id(), mWork.getFlow_name(), mWork.getTitle(),
                                        mWork.getFlow_code(), new OANetHelper.DoOptListener() {
                                            @Override
                                            public void onSuccess() {
                                                // RESULT_OK tells OaDoneActivity to reload its list
                                                // from page 1; a failed undo leaves this screen as
                                                // it is.
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void onFailed() {
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * 获取数据
     */
    @Override
    public void getData() {
        AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler callHandler) throws Exception {
                // Form view definitions for the flow; a null result ends run without posting 253.
                mWork.setViews(OANetHelper.getView(thread, okHttpUtils, mWork.getFlow_code(),callHandler));
                if (null == mWork.getViews()) {
                    return ;
                }
                // Extra views are fetched only when the item has a type ID.
                if (mWork.getType_id()!=null)
                    mWork.setViewAdds(VacationNetHelper.getAddView(thread, okHttpUtils,callHandler, mWork.getType_id()));
                // Orders views by row, then by column, both ascending. Views at (row 2, col 1),
                // (1, 3) and (1, 1) become (1, 1), (1, 3), (2, 1); equal row and column compare as
                // 0.
                Collections.sort(mWork.getViews(), new Comparator<OAView>() {
                    @Override
                    public int compare(OAView v1, OAView v2) {
                        if (v1.getBrow() == v2.getBrow()) {
                            if (v1.getBcol() < v2.getBcol()) {
                                return -1;
                            } else if (v1.getBcol() > v2.getBcol()) {
                                return 1;
                            }else
                                return 0;
                        } else {
                            if (v1.getBrow() < v2.getBrow()) {
                                return -1;
                            } else if (v1.getBrow() > v2.getBrow()) {
                                return 1;
                            }else
                                return 0;
                        }
                    }
                });
                //详情
                ProcResult ret = OANetHelper.getBillInfo(thread, okHttpUtils, mWork.getBill_id(), mWork.getFlow_code(),callHandler);
                // A null bill info ends run without posting 253.
                if (ret==null)return ;
                // mWork's detail is filled from this result. For WOA_CHECK and WOA_IMPT the linked
                // bill ID is also taken from it, and the later file, review and process-chart
                // lookups use that ID.
                mWork.compareDetail(ret);


                //检查项加载联查单，加载附件和阅批时，是加载联查的bill_id
                if (mWork.getFlow_code().equals("WOA_CHECK") || mWork.getFlow_code().equals("WOA_IMPT"))
                    mCheckBillID = mWork.getCheckBillIDFromDetail(ret);
                //处理出差
                if (mWork.getFlow_code().equals("WOA_TRAVEL")){
                   // Travel rows are set only when the fetch returns a list; on null, mWork keeps
                   // whatever travel rows it already held.
                   List<OATravelDetailInfo> travelDetailInfos = VacationNetHelper.getTravelDetail(thread, okHttpUtils, callHandler, mWork.getBill_id());
                   if (travelDetailInfos!=null)
                       mWork.setTravelDetails(travelDetailInfos);
                }
                // Posted only after every step above has succeeded.
                callHandler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    // Rendering and the file load wait for this message, so getDataFile runs with
                    // mCheckBillID already set.
                    initShow();
                    //流程图
                    mImg_set.setOnClickListener(new OnClickOaProcess(mActivity,mWork.getBill_id(),mCheckBillID));
                    getDataFile();
                }
                else if(247 == msg.what){

                }else {
                    // Any code other than 253 and 247 is reported through initDataError and
                    // returns false; 247 is accepted with nothing shown.
                    initDataError(true);
                    return false;
                }
                return true;
            }
        });
        // Loading hint for the detail thread only; the file and undo-check threads set none.
        mThread.setHintMsg(getString(R.string.loading_wait));
        // The undo check starts right after this without waiting, so its handler can run before or
        // after the detail handler.
        mThread.start();

        //是否可以撤回
        getDataAsync();
    }

    /**
     * Started only from the detail handler. For the check flows it makes a second file lookup on
     * mCheckBillID.
     */
    private void getDataFile(){
        AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler callHandler) throws Exception {
                // Files of the item's own bill.
                List<OAFile> file = OANetHelper.getBillFile(thread, okHttpUtils, mWork.getBill_id(),callHandler);
                //除以下流程外，查询不到正文或附件时报错
                if (null == file&&!mWork.getFlow_code().equals("WOA_CHECK") && !mWork.getFlow_code().equals("WOA_IMPT") && !mWork.getFlow_code().equals("WOA_VACATION") &&!mWork.getFlow_code().equals("WOA_TRAVEL")) {
                    // A null file list is an error, posted as 252 with a message. The exceptions
                    // are WOA_CHECK, WOA_IMPT, WOA_VACATION and WOA_TRAVEL, which continue without
                    // files.
                    Message msg = Message.obtain();
                    msg.obj = "查询不到正文或附件";
                    msg.what = 252;
                    callHandler.sendMessage(msg);
                    return ;
                }
                // For the exempt flows, a null list leaves mWork's files unset.
                if (file!=null)
                    mWork.setFiles(file);

                // The linked check bill's files are appended to the item's own, and its review
                // records are loaded into mAcceptInfos.
                if (mWork.getFlow_code().equals("WOA_CHECK") || mWork.getFlow_code().equals("WOA_IMPT")) {
                    //第二次查正文附件，查检查项和加班单据
                    List<OAFile> file1 = OANetHelper.getBillFile(thread, okHttpUtils, mCheckBillID,callHandler);
                    if (null != file1)
                        mWork.addFiles(file1);
                    //阅批
                    mAcceptInfos = OANetHelper.loadCheckAccept(thread, okHttpUtils, mCheckBillID, callHandler);
                }


                callHandler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    initShowFile();
                } else if(247 == msg.what){

                }else {
                    // The 252 from the missing-file case lands here and is reported through
                    // initDataError.
                    initDataError(true);
                    return false;
                }
                return true;
            }
        });

        mThread.start();
    }

    private void getDataAsync(){
        AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler callHandler) throws Exception {
                // The server answer is a count held as a string. Any value above 0 enables undo,
                // so "1" allows it; null or 0 keeps the button hidden.
                String result = OANetHelper.getCanUndo(thread, okHttpUtils, mWork.getBill_id());
                mCanUnDo = (result != null && Integer.parseInt(result) > 0);
                callHandler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    initShowAsync();
                    // The hint arrow is applied to the whole window once the undo state is known.
                    UiUtil.setOAHintArrow(mActivity.getWindow().getDecorView());
                } else if(247 == msg.what){

                }else {
                    initDataError(true);
                    return false;
                }
                return true;
            }
        });

        mThread.start();
    }

    private void initShow(){
        // Header fields are read from mWork after compareDetail has filled it.
        UiUtil.setTextView(mActivity,R.id.tv_title,mWork.getTitle());
        UiUtil.setTextView(mActivity,R.id.tv_time,mWork.getUdate());
        UiUtil.setTextView(mActivity,R.id.tv_source,mWork.getDept_name());
        UiUtil.setTextView(mActivity,R.id.sent_ngr,mWork.getCu_name());
        //明细
        if (mWork.getDetail()!=null) {
            // Detail rows are cleared and redrawn only when a detail list exists; each String[]
            // becomes one row.
            mLay_bill_item.removeAllViews();
            for (String[] rows : mWork.getDetail()) {
                UiUtil.setOADetail(this, mLay_bill_item, rows);
            }
        }
        // Travel rows are appended after the detail rows.
        if (mWork.getFlow_code().equals("WOA_TRAVEL")){
            for(String[] row:mWork.getTravelDetails())
                UiUtil.setOADetail(this,mLay_bill_item,row);
        }
    }

    private void initShowFile(){
        //正文
        if (mWork.getFileByType(1)!=null&&mWork.getFileByType(1).length==1) {
            // The body section appears only when exactly one type-1 file exists; zero files or
            // several leave it hidden.
            findViewById(R.id.fj_sub).setVisibility(View.VISIBLE);
            UiUtil.dealText(mActivity, (ImageView) findViewById(R.id.context_icon), (TextView) findViewById(R.id.sent_fj), mWork.getFileByType(1)[0], mOnClickAttachment);
        }
        //附件
        if (mWork.getFileByType(2)!=null&&mWork.getFileByType(2).length>0) {
            // Type-2 files are attachments, and dealFj gets start position 3. Review records go
            // right after them, so with 2 attachments dealAcceptInfo gets 3 + 2 = 5. Review
            // records are drawn only when at least one attachment exists.
            LinearLayout mLayAttach = (LinearLayout) findViewById(R.id.sub_operate);
            UiUtil.dealFj(mActivity, mLayAttach,3,mWork.getFileByType(2),mOnClickAttachment);
            UiUtil.dealAcceptInfo(mActivity,mLayAttach, 3+mWork.getFileByType(2).length,mAcceptInfos);
        }
    }

    /**
     * Runs from the undo-check handler, which may come before the detail handler while
     * mCheckBillID is still null; the detail handler sets the process-chart listener again once
     * the ID is known.
     */
    private void initShowAsync(){
        //流程图
        mImg_set.setOnClickListener(new OnClickOaProcess(mActivity,mWork.getBill_id(),mCheckBillID));
        //撤回
        if (mCanUnDo)
            mBtn_undo.setVisibility(View.VISIBLE);
        else
            mBtn_undo.setVisibility(View.GONE);

    }

}
