/*
 * Shows the details of one OA workflow bill and lets the user delete it. initData takes the OAWork
 * and a flag from the intent and needs the flow code to map to a WorkType, which supplies the
 * title. getData runs one background chain that loads the flow's view layout, optional add-views,
 * bill info, attachments, any linked check bill's files and accept info, and any travel details,
 * all stored on mWork. It then posts 253, whose handler renders through initShow. The delete
 * button appears only for flag 1, refuses finished flows and, after a confirmed server delete,
 * returns RESULT_OK to the caller.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OATravelDetailInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entitywoa.OAViewAdd;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickOaProcess;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.util.VacationNetHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OaDetailActivity extends BaseActivity {
    private final String TAG = "OaDetailActivity";
    private OAWork mWork;
    /**
     * -1 marks a missing flag and aborts the page; 1 shows the delete button.
     */
    private int mFlag;
    private LinearLayout mLay_bill_item;
    /**
     * Set only for WOA_CHECK and WOA_IMPT flows during loading; handleMessage uses it to rebind
     * the process button to the linked check bill.
     */
    private String mCheckBillID;
    /**
     * Shared by the main-text view and the attachment list; created in initListener, which must
     * run before initShow uses it.
     */
    private View.OnClickListener mOnClickAttachment;
    /**
     * Loaded only for check flows; otherwise it stays null and is still passed to dealAcceptInfo.
     */
    private List<OAAcceptInfo> mAcceptInfos;
    private Button mBtn_del;

    /**
     * @param activity    上下文
     * @param requestCode 请求码
     * @param work        头明细bean
     * @param flag        为1时显示删除按钮
     */
    public static void gotoOaDetailActivity(Activity activity, int requestCode, OAWork work, int flag) {
        Intent intent = new Intent(activity, OaDetailActivity.class);
        intent.putExtra("work", work);
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.activity_oa_detail_layout;
    }

    @Override
    protected boolean initData() {
        mWork = (OAWork) getIntent().getSerializableExtra("work");
        // Defaulting to -1 lets a missing flag be told apart; either a missing work or a missing
        // flag aborts the page.
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mWork == null || -1 == mFlag) {
            initDataError(true);
            return false;
        } else {
            TextView title_text = (TextView) findViewById(R.id.title_text);
            // An unknown flow code also aborts; a known one sets the title to the type's title
            // plus "详情".
            WorkType workType = OANetHelper.getWorkTypeByName(mWork.getFlow_code());
            if (workType == null) {
                initDataError(true);
                return false;
            } else {
                title_text.setText(workType.getmTitle() + "详情");
            }
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        mLay_bill_item = (LinearLayout) findViewById(R.id.lay_bill_item);
        ((ImageView) findViewById(R.id.set)).setImageResource(R.mipmap.tit_process);
        mBtn_del = (Button) findViewById(R.id.btn_del);
        // Only flag 1 shows delete, so a page opened with any other flag has no delete path.
        mBtn_del.setVisibility(1 == mFlag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        mOnClickAttachment = new OnClickAttachmentBlank(mActivity);
        LinearLayout ll_blts01 = (LinearLayout) findViewById(R.id.ll_blts01);
        LinearLayout ll_blts02 = (LinearLayout) findViewById(R.id.ll_blts02);
        // Both blocks are hidden on every open of this page.
        ll_blts01.setVisibility(View.GONE);
        ll_blts02.setVisibility(View.GONE);

        // First bound without a check bill id; for check flows handleMessage later replaces this
        // listener.
        findViewById(R.id.set).setOnClickListener(new OnClickOaProcess(mActivity, mWork));

        mBtn_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_del) {
            // A finished flow only gets a toast and no confirmation dialog.
            final String finalBill_id = OAWork.getWorkBillId(mWork);
            if (OAWork.getWorkEnd(mWork)) {
                toastEnd();
                return;
            }
            new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                    .setMessage("是否删除此项流程?")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On success the page returns RESULT_OK and closes; onFailed does
                            // nothing, so the page stays open.
                            OANetHelper.doWorkDel(mActivity, finalBill_id, mWork, new OANetHelper.DoOptListener() {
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
                    .create().show();
        }
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread hand, OkHttpUtils utils, Handler handler) throws Exception {
                // Each step that gets null stops the chain without sending 253, so nothing is
                // rendered; the views are stored on mWork before that check.
                List<OAView> viewResult = OANetHelper.getView(hand, utils, mWork.getFlow_code(), handler);
                mWork.setViews(viewResult);
                if (mWork.getViews() == null) {
                    return;
                }
                Log.i(TAG, "getViews result " + mWork.getViews());

                // Add-views are fetched only when the work has a type_id.
                if (mWork.getType_id() != null) {
                    List<OAViewAdd> viewAddResult = VacationNetHelper.getAddView(hand, utils, handler, mWork.getType_id());
                    mWork.setViewAdds(viewAddResult);
                    Log.i(TAG, "getViews result " + mWork.getViewAdds());
                }
                // Sorts by row, then by column, both ascending; for (row,col) pairs (1,2), (0,5),
                // (1,0) the order becomes (0,5), (1,0), (1,2).
                Collections.sort(mWork.getViews(), new Comparator<OAView>() {
                    @Override
                    public int compare(OAView lhs, OAView rhs) {
                        if (lhs.getBrow() == rhs.getBrow()) {
                            if (lhs.getBcol() < rhs.getBcol()) {
                                return -1;
                            } else if (lhs.getBcol() > rhs.getBcol()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (lhs.getBrow() < rhs.getBrow()) {
                            return -1;
                        } else if (lhs.getBrow() > rhs.getBrow()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                // The same bill id serves the bill info, file and travel-detail requests.
                String bill_id = OAWork.getWorkBillId(mWork);
                Log.i(TAG, "bill_id result " + bill_id);
                ProcResult result = OANetHelper.getBillInfo(hand, utils, bill_id, mWork.getFlow_code(), handler);
                if (result == null) {
                    return;
                }
                Log.i(TAG, "detail result " + result);
                // The fetched info is applied to mWork through compareDetail; getDetail is what
                // initShow later renders.
                mWork.compareDetail(result);
                Log.i(TAG, "work detail result " + mWork.getDetail());

                List<OAFile> resultFile = OANetHelper.getBillFile(hand, utils, bill_id, handler);
                if (null == resultFile) {
                    // A missing file list is tolerated only for these four flow codes; any other
                    // code sends 252 with a message and stops. handleMessage treats 252 like any
                    // unknown code and calls initDataError(true).
                    if (mWork.getFlow_code().equals("WOA_CHECK") ||
                            mWork.getFlow_code().equals("WOA_IMPT") || mWork.getFlow_code().equals("WOA_VACATION")
                            || mWork.getFlow_code().equals("WOA_TRAVEL")) {

                    } else {
                        Message msg = Message.obtain();
                        msg.obj = "查询不到正文或附件";
                        msg.what = 252;
                        handler.sendMessage(msg);
                        return;
                    }
                }

                // A null list leaves mWork's existing files in place.
                if (resultFile != null) {
                    mWork.setFiles(resultFile);
                }
                Log.i(TAG, "files result " + mWork.getFiles());
                if (mWork.getFlow_code().equals("WOA_CHECK") || mWork.getFlow_code().equals("WOA_IMPT")) {
                    // For check and import flows the linked check bill id comes from the detail;
                    // its files are appended to the bill's own, and its accept info is loaded.
                    mCheckBillID = mWork.getCheckBillIDFromDetail(result);
                    Log.i(TAG, "check mCheckBillID result " + mCheckBillID);
                    List<OAFile> checkFiles = OANetHelper.getBillFile(hand, utils, mCheckBillID, handler);
                    if (checkFiles != null) {
                        mWork.addFiles(checkFiles);
                    }
                    Log.i(TAG, "check checkFiles result " + checkFiles);
                    mAcceptInfos = OANetHelper.loadCheckAccept(hand, utils, mCheckBillID, handler);
                    Log.i(TAG, "check mAcceptInfos result " + mAcceptInfos);
                }
                // Travel rows are fetched only when the work object is an OATravelInfo, and stored
                // only when the result is non-null.
                if (mWork instanceof OATravelInfo) {
                    List<OATravelDetailInfo> result1 = VacationNetHelper.getTravelDetail(hand, utils, handler, OAWork.getWorkBillId(mWork));
                    if (result1 != null) {
                        ((OATravelInfo) mWork).setTravelDetails(result1);
                    }
                }
                // Sent only after every step has passed.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandled = true;
                if (253 == msg.what) {
                    // Renders first, then adds hint arrows over the whole window, then rebinds the
                    // process button when a check bill id was found.
                    initShow();
                    UiUtil.setOAHintArrow(mActivity.getWindow().getDecorView());

                    if (!TextUtils.isEmpty(mCheckBillID)) {
                        findViewById(R.id.set).setOnClickListener(new OnClickOaProcess(mActivity, mWork, mCheckBillID));
                    }
                } else if (msg.what == 247) {

                } else {
                    // Every code other than 253 and 247 ends in initDataError(true) and is
                    // reported as not handled.
                    initDataError(true);
                    isHandled = false;
                }
                return isHandled;
            }
        }).setHintMsg(getString(R.string.dealing)).start();
    }

    /**
     * Runs on the UI thread after loading; fills the header, the detail rows, the main text,
     * attachments and accept info from mWork.
     */
    private void initShow() {
        UiUtil.setTextView(mActivity, R.id.tv_title, mWork.getTitle());
        String date = OAWork.getWorkCDate(mWork);
        UiUtil.setTextView(mActivity, R.id.tv_time, date);
        UiUtil.setTextView(mActivity, R.id.tv_source, mWork.getDept_name());
        UiUtil.setTextView(mActivity, R.id.sent_ngr, mWork.getCu_name());

        if (mWork.getDetail() != null) {
            // Clearing first keeps a repeated render from duplicating rows; detail rows are added
            // in list order.
            mLay_bill_item.removeAllViews();
            for (String[] vals : mWork.getDetail()) {
                UiUtil.setOADetail(this, mLay_bill_item, vals);
            }
        }
        if (mWork instanceof OATravelInfo) {
            // Travel rows go after the detail rows in the same container.
            for (String[] vals : ((OATravelInfo) mWork).getTravelDetails()) {
                UiUtil.setOADetail(this, mLay_bill_item, vals);
            }
        }
        // 设置正文
        if (mWork.getFileByType(1) != null
                && mWork.getFileByType(1).length == 1) {
            // The main-text block is shown only when there is exactly one type-1 file; zero or
            // several leave it as the layout set it.
            findViewById(R.id.fj_sub).setVisibility(View.VISIBLE);
            ImageView ico = (ImageView) findViewById(R.id.context_icon);
            TextView txt = (TextView) findViewById(R.id.sent_fj);
            UiUtil.dealText(mActivity, ico, txt, mWork.getFileByType(1)[0], mOnClickAttachment);
        }
        // 设置附件及审核信息
        if (mWork.getFileByType(2) != null
                && mWork.getFileByType(2).length > 0) {
            LinearLayout sub_operate = (LinearLayout) findViewById(R.id.sub_operate);
            // Attachments are inserted into sub_operate from index 3, and accept info follows at 3
            // plus the attachment count, so two attachments put accept info at 5; with no type-2
            // files, accept info is not shown either.
            UiUtil.dealFj(mActivity, sub_operate, 3, mWork.getFileByType(2), mOnClickAttachment);
            UiUtil.dealAcceptInfo(mActivity, sub_operate, 3 + mWork.getFileByType(2).length, mAcceptInfos);
        }
    }

    private void toastEnd() {
        Toast.makeText(mActivity, "该流程已结束，不能删除", Toast.LENGTH_SHORT).show();
    }
}
