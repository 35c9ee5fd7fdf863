/*
 * Shows the details of one vacation or travel workflow item that arrives in the intent, and offers
 * the actions its state allows. initData checks the intent and sets the title. initViews and
 * initPageType then set up the delete, recall/close and report buttons, and for travel items add
 * print and record icons. getData loads the form views, bill detail, files and travel rows on a
 * worker thread into the shared mWork, and sends message 253 so that initShow fills the page on
 * the main thread. The delete, recall and close actions end with RESULT_OK and finish(), which
 * lets the caller reload.
 */
package cn.belsavan.vacation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OATravelDetailInfo;
import cn.belsavan.mobileoffice_cn.entity.OATravelInfo;
import cn.belsavan.mobileoffice_cn.entity.OAVacationInfo;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickOaProcess;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickRecord;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickTravelPrint;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationReportDown;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.util.VacationNetHelper;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 假期流程的详情页面
 */
public class VacationDetailActivity extends BaseActivity {
    /**
     * Log tag; the anonymous download helper in getBbReport also reads it through
     * VacationDetailActivity.this.TAG.
     */
    private final String TAG = "OaDetailActivity";
    /**
     * Request code handed to OnClickTravelPrint; onActivityResult matches it to start the print
     * request.
     */
    private final int TRAVEL_PRINT = 1;   // 差旅跳转的打印预览码
    /**
     * Request code handed to OnClickRecord when the travel record icon is tapped.
     */
    private final int TRAVEL_RECORD = 0;   // 跳转的查看差旅记录
    /**
     * Shared between threads: the getData worker fills its views, added views, detail, files and
     * travel details, and initShow reads them on the main thread after message 253.
     */
    private OAWork mWork;   // 流程
    /**
     * -1 means the flag extra was missing and initData rejects the page; 1 means the item came
     * from the drafts box, which shows the delete button.
     */
    private int mFlag;
    /**
     * Row container for the bill detail lines; initShow clears and refills it.
     */
    private LinearLayout mLay_bill_item;

    /**
     * mBtn_cancel starts hidden, and initPageType relabels and shows it for recall or close.
     */
    private Button mBtn_del, mBtn_cancel, mBtn_report;

    /**
     * Title-bar process icon; its layout params are copied onto the print and record icons that
     * initPageType adds.
     */
    private ImageView mImg;
    /**
     * Created in initListener and given by initShow to the body and attachment views, so
     * attachment taps share one handler.
     */
    private View.OnClickListener mOnClickAttachment;

    /**
     * 跳到这里来！
     *
     * @param activity    调用页
     * @param requestCode 返回重新加载码
     * @param work        操作流程
     * @param flag        用来标记是否是草稿箱  1是从草稿箱跳过来（用来控制流程的删除按钮的一些事情）
     */
    public static void gotoThisActivity(Activity activity, int requestCode, OAWork work, int flag) {
        // Puts the work item and flag in the intent and starts for a result; the caller's
        // requestCode comes back with RESULT_OK after a successful delete, recall or close.
        Intent intent = new Intent(activity, VacationDetailActivity.class);
        intent.putExtra("work", work);
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return R.layout.activity_oa_vacation_detail_layout;
    }

    @Override
    protected boolean initData() {
        // The work extra must be a Serializable OAWork; the flag defaults to -1 so that a missing
        // flag can be detected.
        mWork = (OAWork) getIntent().getSerializableExtra("work");
        mFlag = getIntent().getIntExtra("flag", -1);
        // Both the work item and the flag are required; initDataError is called and false returned
        // so the page does not go on with incomplete data.
        if (mWork == null || -1 == mFlag) {
            initDataError(true);
            return false;
        }
        TextView title = (TextView) findViewById(R.id.title_text);  // 设置流程中文名称
        // The flow code must map to a registered WorkType; an unknown code is treated as a data
        // error just like a missing extra.
        WorkType workType = OANetHelper.getWorkTypeByName(mWork.getFlow_code());
        if (null == workType) {
            initDataError(true);
            return false;
        }
        // The title is the type's title followed by "详情".
        title.setText(workType.getmTitle() + "详情");
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        mLay_bill_item = (LinearLayout) findViewById(R.id.lay_bill_item);
        mImg = (ImageView) findViewById(R.id.set);
        mImg.setImageResource(R.mipmap.tit_process);
        mBtn_report = (Button) findViewById(R.id.btn_report);  //按钮布局
        mBtn_del = (Button) findViewById(R.id.btn_del);
        // 删除按钮只有从草稿箱跳过来的页面 才有删除按钮
        mBtn_del.setVisibility(1 == mFlag ? View.VISIBLE : View.GONE);
        mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Hidden by default; initPageType shows it only when a recall or close action applies.
        mBtn_cancel.setVisibility(View.GONE);
        // Must run after mImg is found, because the travel icons created there copy mImg's layout
        // params.
        initPageType();
    }

    @Override
    public void initListener() {
        // A single attachment handler, reused by initShow for the body file and every attachment.
        mOnClickAttachment = new OnClickAttachmentBlank(mActivity);
        LinearLayout ll_blts01 = (LinearLayout) findViewById(R.id.ll_blts01);
        LinearLayout ll_blts02 = (LinearLayout) findViewById(R.id.ll_blts02);
        // Both hint rows are always hidden on this page.
        ll_blts01.setVisibility(View.GONE);
        ll_blts02.setVisibility(View.GONE);
        // The process icon opens the process view for this work item.
        mImg.setOnClickListener(new OnClickOaProcess(mActivity, mWork));
        // Only the report and delete buttons go through onClick; the recall/close button gets its
        // own listeners in initPageType.
        mBtn_report.setOnClickListener(this);
        mBtn_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                // The bill id is read before the dialog is built so the confirm listener can
                // capture it as a final local.
                final String finalBillId = OAWork.getWorkBillId(mWork);   // 工作流流程的id
                // An ended flow cannot be deleted, so a toast is shown and no dialog opens.
                if (OAWork.getWorkEnd(mWork)) {
                    toastEnd();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.remind)
                        .setMessage("是否删除此项流程?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On success RESULT_OK is set and the page finishes so the caller
                                // reloads; onFailed does nothing here.
                                OANetHelper.doWorkDel(mActivity, finalBillId, mWork, new OANetHelper.DoOptListener() {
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
                        .setNegativeButton(R.string.cancel, null).create().show();
                break;
            case R.id.btn_report:
                getBbReport();
                break;
        }
    }

    @Override
    public void getData() {
        //子线程获取view和bill_id中的信息并显示到页面中
        AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // setViews is called before the null check, so a null result is also stored on
                // mWork.
                List<OAView> OAViews = OANetHelper.getView(thread, okHttpUtils, mWork.getFlow_code(), handler);
                mWork.setViews(OAViews);
                if (mWork.getViews() == null) return;
                Log.i(TAG, "getViews result " + mWork.getViews());
                //获取假期流程新增流程的views
                if (mWork.getType_id() != null) {
                    mWork.setViewAdds(VacationNetHelper.getAddView(thread, okHttpUtils, handler, mWork.getType_id()));
                    Log.i(TAG, "getViews result " + mWork.getViewAdds());
                }
                // 通过行列排序办法
                Collections.sort(mWork.getViews(), new Comparator<OAView>() {
                    @Override
                    public int compare(OAView o1, OAView o2) {
                        if (o1.getBrow() != o2.getBrow()) {   // 行不等 以行为准
                            if (o1.getBrow() < o2.getBrow()) {
                                return -1;
                            }
                            if (o1.getBrow() > o2.getBrow()) {
                                return 1;
                            }
                        } else {                               // 行相等 比较列
                            if (o1.getBcol() < o2.getBcol()) {
                                return -1;
                            }
                            if (o1.getBcol() > o2.getBcol()) {
                                return 1;
                            }
                        }
                        return 0;
                    }
                });

                String bill_id = OAWork.getWorkBillId(mWork);
                Log.i(TAG, "bill_id result " + bill_id);
                // Bill info is fetched with the same bill id and flow code; a null result stops
                // the load without updating the UI.
                ProcResult result = OANetHelper.getBillInfo(thread, okHttpUtils, bill_id, mWork.getFlow_code(), handler);
                if (result == null) return;
                Log.i(TAG, "detail result " + result);
                // Turns the bill result into the detail rows that initShow draws into
                // mLay_bill_item.
                mWork.compareDetail(result);   // 通过返回的信息动态显示该结果
                Log.i(TAG, "work detail result " + mWork.getDetail());

                // 文件可能有，可能没有
                List<OAFile> files = OANetHelper.getBillFile(thread, okHttpUtils, bill_id, handler);
                // Missing files are fatal for every flow except WOA_VACATION and WOA_TRAVEL.
                // Message 252 is neither 253 nor 247, so handleMessage calls initDataError.
                if (files == null && !mWork.getFlow_code().equals("WOA_VACATION") && !mWork.getFlow_code().equals("WOA_TRAVEL")) {
                    Message message = Message.obtain();
                    message.obj = "查询不到正文或附件";
                    message.what = 252;
                    handler.sendMessage(message);
                    return;
                }

                // A null file list leaves the files already held by mWork unchanged.
                if (files != null)
                    mWork.setFiles(files);
                Log.i(TAG, "files result " + mWork.getFiles());
                // 差旅明细获取差旅Id
                if (mWork instanceof OATravelInfo) {
                    List<OATravelDetailInfo> detailInfos = VacationNetHelper.getTravelDetail(thread, okHttpUtils, handler, OAWork.getWorkBillId(mWork));
                    if (detailInfos != null)
                        ((OATravelInfo) mWork).setTravelDetails(detailInfos);
                }

                // Sent only after every step has succeeded, so initShow sees complete data.
                handler.sendEmptyMessage(253);    // 最后的时候才发送， 更新ui
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                // 253 draws the page; 247 is ignored and still returns true; any other code is
                // treated as a load failure and returns false.
                if (253 == msg.what) {
                    initShow();                                      // 主线程中 显示bill_item 和该条流程内容
                    UiUtil.setOAHintArrow(mActivity.getWindow().getDecorView());
                } else if (msg.what != 247) {
                    initDataError(true);
                    result = false;
                }
                return result;
            }
        });
        // Starts the worker with the "dealing" hint text.
        mThread.setHintMsg(getString(R.string.dealing)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and of the request codes only TRAVEL_PRINT has a case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TRAVEL_PRINT:   //差旅打印
                    Boolean isPrint = (Boolean) data.getSerializableExtra("print");
                    if (isPrint) {
                        // When the print screen reports print, a second worker fetches the image
                        // id for this bill, and VacationNetHelper.doPrint handles the worker's
                        // messages.
                        AsyOkHttpThread asyOkHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                            @Override
                            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                                String billId = OAWork.getWorkBillId(mWork);
                                VacationNetHelper.getImgId(billId, mWork, okHttpUtils, thread, handler);
                            }

                            @Override
                            public boolean handleMessage(Message msg) {
                                // 打印差旅
                                return VacationNetHelper.doPrint(mActivity, msg);
                            }
                        });
                        asyOkHttpThread.setHintMsg(mActivity.getString(R.string.loading_wait)).start();
                    }
                    break;
            }
        }
    }

    /**
     * 初始化页面类型，包括控制按钮文字、是否显示和点击事件
     */
    private void initPageType() {
        // Any exception thrown while checking the conditions below is caught at the end: a toast
        // is shown and the buttons stay as far as they were set.
        try {
            if (mWork instanceof OAVacationInfo) {
                OAVacationInfo vacationInfo = ((OAVacationInfo) mWork);
                // For a vacation with bold 0, status 2 always allows recall. Status 3 allows
                // recall only while s_date is still in the future. For example, status 3 with
                // s_date tomorrow shows recall, and status 3 with s_date yesterday falls to the
                // close case below.
                if (vacationInfo.getBold() == 0 && // 审批中的，或审批通过且尚未开始的可撤销
                        (vacationInfo.getStatus() == 2 ||
                                ((vacationInfo.getStatus() == 3 && (DateUtils.string2Date(vacationInfo.getS_date(), "yyyy-MM-dd HH:mm:ss").getTime() > new Date().getTime()))))) {
                    mBtn_cancel.setText(R.string.recall_ask);
                    mBtn_cancel.setVisibility(View.VISIBLE);  // 显示撤销申请按钮
                    mBtn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintOpt(OPT_TYPE.CANCEL_VACATION);     // 撤销申请
                        }
                    });
                }

                // 审批通过且已经开始的可以销假
                if (vacationInfo.getBold() == 0 && vacationInfo.getStatus() == 3 &&
                        (DateUtils.string2Date(vacationInfo.getS_date(), "yyyy-MM-dd HH:mm:ss").getTime() <= new Date().getTime())) {
                    mBtn_cancel.setText(R.string.cancel_ask);
                    mBtn_cancel.setVisibility(View.VISIBLE);  // 显示销假按钮
                    mBtn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintOpt(OPT_TYPE.CLOSE_VACATION);      // 销假
                        }
                    });
                }
            } else if (mWork instanceof OATravelInfo) {
                OATravelInfo travelInfo = ((OATravelInfo) mWork);
                // Title bar that receives the extra travel icons.
                LinearLayout mLayTitle = (LinearLayout) findViewById(R.id.lay_title);

                // 动态在该控件中添加ImageView打印图片
                ImageView printImg = new ImageView(this);
                printImg.setImageResource(R.mipmap.tit_printpreview);
                printImg.setPadding(
                        ViewCalc.dip2px(this, 8),  // 添加图片，距离各边空白，
                        ViewCalc.dip2px(this, 8),
                        ViewCalc.dip2px(this, 8),
                        ViewCalc.dip2px(this, 8));
                printImg.setLayoutParams(mImg.getLayoutParams());
                // 一个坑 因为mlayTitle是linearLayout，所以要设置index
                mLayTitle.addView(printImg, 2);

                // The last argument is true only for bold 0 and flag 1, the same condition that
                // adds the record icon below.
                printImg.setOnClickListener(new OnClickTravelPrint(mActivity, mWork, TRAVEL_PRINT, travelInfo.getBold() == 0 && travelInfo.getFlag() == 1));

                // 打印按钮的右边加一个查看差旅记录
                if (travelInfo.getBold() == 0 && travelInfo.getFlag() == 1) {
                    ImageView recordImg = new ImageView(this);
                    recordImg.setImageResource(R.mipmap.book_chat);
                    recordImg.setPadding(ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8),
                            ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8));
                    recordImg.setLayoutParams(mImg.getLayoutParams());
                    mLayTitle.addView(recordImg, 3);
                    recordImg.setOnClickListener(new OnClickRecord(mActivity, mWork, TRAVEL_RECORD));
                }

                // 差旅的撤销和假期一样，销差时字变化
                if (travelInfo.getBold() == 0 &&
                        (travelInfo.getStatus() == 2 ||
                                ((travelInfo.getStatus() == 3 && (DateUtils.string2Date(travelInfo.getS_date(), "yyyy-MM-dd HH:mm:ss").getTime() > new Date().getTime()))))) {
                    mBtn_cancel.setText(R.string.recall_ask);
                    mBtn_cancel.setVisibility(View.VISIBLE);  // 显示撤销申请按钮
                    mBtn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintOpt(OPT_TYPE.CANCEL_VACATION);     // 撤销申请
                        }
                    });
                }

                if (travelInfo.getBold() == 0 && travelInfo.getStatus() == 3 &&
                        (DateUtils.string2Date(travelInfo.getS_date(), "yyyy-MM-dd HH:mm:ss").getTime() <= new Date().getTime())) {
                    // Same status 3, already-started rule as for vacations, but with the travel
                    // close label.
                    mBtn_cancel.setText(R.string.cancel_ask_travel);
                    mBtn_cancel.setVisibility(View.VISIBLE);  // 显示销差按钮
                    mBtn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintOpt(OPT_TYPE.CLOSE_VACATION);      // 销差
                        }
                    });
                }
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "初始化操作按钮失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 创建的流程的title层的创建页面
    private void initShow() {
        // Runs on the main thread after message 253 and reads what the worker stored in mWork.
        UiUtil.setTextView(mActivity, R.id.tv_title, mWork.getTitle());  // 填充主题
        String time = OAWork.getWorkCDate(mWork);    // 工作流的创建时间
        UiUtil.setTextView(mActivity, R.id.tv_time, time);
        UiUtil.setTextView(mActivity, R.id.tv_source, mWork.getDept_name()); // 创建人的部门
        UiUtil.setTextView(mActivity, R.id.sent_ngr, mWork.getCu_name()); //创建人
        if (mWork.getDetail() != null) {     // bill_item区域的  关于请假人信息的显示  关于差旅人信息的显示
            // The container is cleared before the rows are added, so a repeated call does not
            // duplicate rows.
            mLay_bill_item.removeAllViews();     // 统一中文名字和value的处理 在一个方法里
            for (String[] detail : mWork.getDetail()) {
                UiUtil.setOADetail(this, mLay_bill_item, detail);
            }
        }

        // 差旅需要把差旅行程单写在bill_item中
        if (mWork instanceof OATravelInfo) {
            // For travel items, the trip rows are appended after the bill detail rows in the same
            // container.
            for (String[] detail : ((OATravelInfo) mWork).getTravelDetails()) {
                UiUtil.setOADetail(this, mLay_bill_item, detail);
            }
        }

        // 正文只有1个时显示正文区域
        if (mWork.getFileByType(1) != null && mWork.getFileByType(1).length == 1) {
            findViewById(R.id.fj_sub).setVisibility(View.VISIBLE);   // 整个正文区域
            UiUtil.dealText(mActivity, (ImageView) findViewById(R.id.context_icon),
                    (TextView) findViewById(R.id.sent_fj), mWork.getFileByType(1)[0], mOnClickAttachment);
        }

        // Type-2 files are drawn as attachments into sub_operate, all using the shared attachment
        // handler.
        if (mWork.getFileByType(2) != null && mWork.getFileByType(2).length > 0) {   // 添加附件
            LinearLayout mLay_sub_operate = (LinearLayout) findViewById(R.id.sub_operate);
            UiUtil.dealFj(mActivity, mLay_sub_operate, 3, mWork.getFileByType(2), mOnClickAttachment);
        }
    }

    /**
     * 流程已结束时弹出信息
     */
    private void toastEnd() {
        Toast.makeText(mActivity, "该流程已结束，不能删除", Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出指定提示框（是否执行操作）
     */
    private void hintOpt(final OPT_TYPE opt_type) {
        // The dialog text is an operation-specific sentence followed by "是否执行操作?". For example,
        // CLOSE_VACATION gives "该操作会使此申请在当前时段提前结束，是否执行操作?".
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String time = "";
        switch (opt_type) {
            case CANCEL_VACATION:
                time = "该操作会使此申请不再生效，";
                break;
            case CLOSE_VACATION:
                time = "该操作会使此申请在当前时段提前结束，";
                break;
        }
        time += "是否执行操作?";
        builder.setTitle(R.string.remind)
                .setMessage(time)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same opt_type picks the request that is sent when OK is tapped.
                        switch (opt_type) {
                            case CANCEL_VACATION:
                                // 撤销申请
                                VacationNetHelper.doCancelVacation(mActivity, mWork, new OANetHelper.DoOptListener() {
                                    @Override
                                    public void onSuccess() {
                                        // Success sets RESULT_OK and finishes so the caller
                                        // reloads; failure only shows a toast and keeps the page
                                        // open.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed() {
                                        Toast.makeText(mActivity, "取消失败，请检查该假期是否符合取消条件", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case CLOSE_VACATION:
                                // 销假
                                VacationNetHelper.doCloseVacation(mActivity, mWork, new OANetHelper.DoOptListener() {
                                    @Override
                                    public void onSuccess() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed() {
                                        Toast.makeText(mActivity, "销假/销差失败，请检查该假期是否符合销假/销差条件", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    // 操作类型
    private enum OPT_TYPE {
        /**
         * Both vacations and travel use these two values; only the button label differs between
         * them.
         */
        CLOSE_VACATION,  // 销假
        CANCEL_VACATION  // 撤销申请
    }

    // 获取报备表
    private void getBbReport() {
        // Asks the server for the report file id, and if it gets one, downloads the file and opens
        // it.
        AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // Request parameters are the bill id, org id, type id and flow code; they are sent
                // with postAESRequest and the reply is decoded with dealAESResult.
                HashMap<String, String> params = new HashMap<>();
                params.put("billId", OAWork.getWorkBillId(mWork));
                params.put("orgId", OANetHelper.getOrgId());
                params.put("typeId", mWork.getType_id());
                params.put("flowCode", mWork.getFlow_code());
                Response response = okHttpUtils.postAESRequest(UrlAddress.VACATION_BBB, params);
                // When dealResponse returns true, the run ends without a message of its own.
                if (thread.dealResponse(response)) return;
                String res = Objects.requireNonNull(response.body()).string();
                res = thread.dealAESResult(res);
                Gson gson = new Gson();
                ResultVacationReportDown result = gson.fromJson(res, ResultVacationReportDown.class);
                Message message = Message.obtain();
                // Code "200" sends 253 with the file id; any other code sends 252 with the
                // server's msg.
                if ("200".equals(result.getCode())) {
                    String fileId = result.getData().getFileId();
                    message.what = 253;
                    message.obj = fileId;
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isContinue = true;
                // 253 with an empty id means no report exists; a non-empty id starts the download.
                // A null obj does nothing.
                if (msg.what == 253) {
                    if (msg.obj != null) {
                        String fileId = (String) msg.obj;
                        if (fileId.isEmpty()) {
                            Toast.makeText(mActivity, "未查询到报备表", Toast.LENGTH_SHORT).show();
                        } else {
                            // The download name is FileUtil.getEllipsisFileName(fileId) plus
                            // ".docx".
                            FileDownLoadHelper helper = new FileDownLoadHelper(mActivity, FileDownLoadHelper.DownType.WOA,
                                    FileDownLoadHelper.makeWOAParams(fileId), FileUtil.getEllipsisFileName(fileId) + ".docx", "travelReport") {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // The overridden handler opens the file itself on 253, shows a
                                    // toast on 251 or 254, and always passes the message on to
                                    // super.
                                    if (msg.what == 253 && msg.obj != null) { //打开文件
                                        String PathDir = (String) msg.obj;
                                        FileUtil.openFile(PathDir, VacationDetailActivity.this.mActivity);
                                    } else if (msg.what == 251 || msg.what == 254) {
                                        Toast.makeText(VacationDetailActivity.this.mActivity, "下载报备表失败，请保持网络稳定", Toast.LENGTH_SHORT).show();
                                        Log.e(VacationDetailActivity.this.TAG, "下载报备表失败，请保持网络稳定");
                                    }
                                    return super.handleMessage(msg);
                                }
                            };

                            // Automatic opening is off because the handler above opens the file on
                            // 253.
                            helper.setIsOpenFile(false);
                            helper.setIsReqPer(true);    //真实路径模式，读写权限
                            helper.setIsCanBackFor(false);
                            helper.setIsDownForever(true);
                            helper.setIsPubPic(false);     // 为补充真实路径模式
                            helper.start();
                        }
                    }
                } else if (msg.what == 252) {
                    Toast.makeText(mActivity, "获取报备表失败", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "获取报备表失败");
                } else {
                    // Any other message code returns false.
                    isContinue = false;
                }
                return isContinue;
            }
        });
        // The worker starts with a "fetching report" hint text.
        mThread.setHintMsg("正在获取报备表").start();
    }
}
