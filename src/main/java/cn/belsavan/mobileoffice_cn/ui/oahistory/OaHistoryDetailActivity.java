/*
 * Shows one historical document, passed in as an OAHistoryWork from the list page, which opens
 * this screen for result. initData checks the extras and sets the title from the work type found
 * for the item's flow code. getData then runs one chain in run: it fetches the view layout and
 * sorts it, fetches the detail values by the item's id and pairs them with the views, then fetches
 * the attachments. Each result is stored on mWork, and the chain stops early when a helper returns
 * null. When it succeeds it posts 253, and handleMessage calls initShow to fill the screen from
 * mWork.
 */
package cn.belsavan.mobileoffice_cn.ui.oahistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAFile;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryAskInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryInfoInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistorySendInfo;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryWork;
import cn.belsavan.mobileoffice_cn.entity.OAView;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickHistoryAttachmentBlank;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickHistoryOaProcess;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 历史公文详情页面
 */
public class OaHistoryDetailActivity extends BaseActivity {
    /**
     * Container into which one row per detail entry is rebuilt by initShow.
     */
    private LinearLayout mLay_bill_item;
    /**
     * The document from the intent; getData sets its views, detail and files before initShow reads
     * them.
     */
    private OAHistoryWork mWork;
    private int mFlag;

    /**
     * One attachment click listener shared by every attachment view built in initShow.
     */
    private View.OnClickListener mOnClickAttachment;

    /**
     * Started for result with the caller's request code, so the list page's onActivityResult hears
     * back when this page finishes.
     */
    public static void gotoOaHistoryDetailActivity(Activity activity,
                                                   int requestCode, OAHistoryWork work, int flag) {
        Intent intent = new Intent(activity, OaHistoryDetailActivity.class);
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
        mWork = (OAHistoryWork) getIntent().getSerializableExtra("work");
        mFlag = getIntent().getIntExtra("flag", -1);
        // Same missing-extras check as the list page: a null work, or the -1 flag default, ends
        // setup.
        if (mWork == null || -1 == mFlag) {
            initDataError(true);
            return false;
        }
        // 返回true，去初始化布局，反之不进行布局初始化
        TextView title = (TextView) findViewById(R.id.title_text);
        // An unknown flow code also ends setup, so the later steps can rely on a known type.
        WorkType type = OANetHelper
                .getWorkTypeByNameHistory(mWork.getFlow_code());
        if (type == null) {
            initDataError(true);
            return false;
        }
        title.setText(type.getmTitle() + "详情");
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        mLay_bill_item = (LinearLayout) findViewById(R.id.lay_bill_item);
        // 设置"流程状态"按钮
        ImageView statusImageView = (ImageView) findViewById(R.id.set);
        // The set button becomes the process-status button, and the delete button is hidden on
        // this page.
        statusImageView.setImageResource(R.mipmap.tit_process);
        findViewById(R.id.btn_del).setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mOnClickAttachment = new OnClickHistoryAttachmentBlank(mActivity);
        LinearLayout ll_blts01 = (LinearLayout) findViewById(R.id.ll_blts01);
        LinearLayout ll_blts02 = (LinearLayout) findViewById(R.id.ll_blts02);
        // Both ll_blts layouts are hidden on this page.
        ll_blts01.setVisibility(View.GONE);
        ll_blts02.setVisibility(View.GONE);

        // Tapping the process button opens the process view for this same work item.
        findViewById(R.id.set).setOnClickListener(new OnClickHistoryOaProcess(mActivity, mWork));
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity,
                new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean handle = true;
                        // 253 is the success code from run and 252 the missing-id code; any other
                        // code returns false, meaning it is not handled here.
                        if (253 == msg.what) {
                            // 去初始化布局
                            initShow();
                            UiUtil.setOAHintArrow(mActivity.getWindow()
                                    .getDecorView());
                        } else if (252 == msg.what) {
                            initDataError(true);
                        } else {
                            handle = false;
                        }
                        return handle;
                    }

                    @Override
                    public void run(AsyOkHttpThread asyOkHttpThread,
                                    OkHttpUtils helper, Handler handler) throws Exception {
                        // 获取view
                        mWork.setViews(OANetHelper.getView(
                                asyOkHttpThread,
                                helper,
                                mWork.getFlow_code().contains("IOA_Message") ? "IOA_Message"
                                        : mWork.getFlow_code(), handler));
                        // A null view list ends the chain, and no message is posted from here.
                        if (mWork.getViews() == null)
                            return;
                        // 对获取到的数据进行排序，按行由小到大，同行按列由小到大
                        Collections.sort(mWork.getViews(),
                                new Comparator<OAView>() {
                                    // Sorts by row, then by column, so entries at (row 2, col 1),
                                    // (1, 3) and (1, 1) end up as (1, 1), (1, 3), (2, 1).
                                    @Override
                                    public int compare(OAView o1, OAView o2) {
                                        if (o1.getBrow() == o2.getBrow()) {
                                            if (o1.getBcol() < o2.getBcol())
                                                return -1;
                                            else if (o1.getBcol() > o2
                                                    .getBcol())
                                                return 1;
                                            else
                                                return 0;
                                        } else {
                                            if (o1.getBrow() < o2.getBrow())
                                                return -1;
                                            else if (o1.getBrow() > o2
                                                    .getBrow())
                                                return 1;
                                            else
                                                return 0;
                                        }
                                    }
                                });
                        // The id comes from whichever of the four known subclasses mWork is; any
                        // other class leaves it null, which posts 252.
                        String id = null;
                        if (mWork instanceof OAHistoryAcceptInfo) {
                            id = ((OAHistoryAcceptInfo) mWork).getId();
                        }
                        if (mWork instanceof OAHistorySendInfo) {
                            id = ((OAHistorySendInfo) mWork).getId();
                        }
                        if (mWork instanceof OAHistoryAskInfo) {
                            id = ((OAHistoryAskInfo) mWork).getId();
                        }
                        if (mWork instanceof OAHistoryInfoInfo) {
                            id = ((OAHistoryInfoInfo) mWork).getId();
                        }
                        if (null == id) {
                            handler.sendEmptyMessage(252);
                            return;
                        }
                        // 获取detail信息
                        ProcResult detailResult = OANetHelper
                                .getHistoryBillInfo(asyOkHttpThread, helper, id,
                                        mWork.getFlow_code(), handler);
                        if (detailResult == null)
                            return;
                        // 对detail信息与显示内容 并 for data detail 进行配对
                        mWork.compareDetail(detailResult);
                        // 获取附件
                        List<OAFile> files = OANetHelper.getHistoryBillFile(
                                asyOkHttpThread, helper, id,
                                mWork.getFlow_code(), mWork.getArchivesid(),
                                handler);
                        if (files == null)
                            return;

                        // Files are stored and 253 is posted only after all three fetches have
                        // returned non-null.
                        mWork.setFiles(files);
                        handler.sendEmptyMessage(253);
                    }
                }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    /**
     * Runs from handleMessage after 253, so views, detail and files are already on mWork.
     */
    private void initShow() {
        UiUtil.setTextView(mActivity, R.id.tv_title, mWork.getTitle());
        // Stays empty only for a subclass outside the four checked, but such an item has a null id
        // and never reaches 253.
        String cDate = "";
        if (mWork instanceof OAHistoryAcceptInfo) {
            OAHistoryAcceptInfo info = (OAHistoryAcceptInfo) mWork;
            cDate = info.getCdate();
        }
        if (mWork instanceof OAHistorySendInfo) {
            OAHistorySendInfo info = (OAHistorySendInfo) mWork;
            cDate = info.getCdate();
        }
        if (mWork instanceof OAHistoryAskInfo) {
            OAHistoryAskInfo info = (OAHistoryAskInfo) mWork;
            cDate = info.getCdate();
        }
        if (mWork instanceof OAHistoryInfoInfo) {
            OAHistoryInfoInfo info = (OAHistoryInfoInfo) mWork;
            cDate = info.getCdate();
        }
        UiUtil.setTextView(mActivity, R.id.tv_time, cDate);
        UiUtil.setTextView(mActivity, R.id.tv_source, mWork.getDept_name());
        UiUtil.setTextView(mActivity, R.id.sent_ngr, mWork.getCu_name());
        if (mWork.getDetail() != null) {
            // Old rows are removed first, so the detail rows are never added twice; each String[]
            // becomes one row.
            mLay_bill_item.removeAllViews();
            for (String[] detail : mWork.getDetail()) {
                UiUtil.setOADetail(this, mLay_bill_item, detail);
            }
        }
        // The fj_sub slot is shown only when there is exactly one type-1 file; zero or several
        // leave it as it is.
        if (mWork.getFileByType(1) != null && mWork.getFileByType(1).length == 1) {
            findViewById(R.id.fj_sub).setVisibility(View.VISIBLE);
            UiUtil.dealText(mActivity,
                    (ImageView) findViewById(R.id.context_icon),
                    (TextView) findViewById(R.id.sent_fj),
                    mWork.getFileByType(1)[0], mOnClickAttachment);
        }
        // Any number of type-2 files are laid out into sub_operate.
        if (mWork.getFileByType(2) != null && mWork.getFileByType(2).length > 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.sub_operate);
            UiUtil.dealFj(mActivity, layout, 3, mWork.getFileByType(2),
                    mOnClickAttachment);
        }
    }

}
