/*
 * Shows the full detail of one important-work record that the caller passes in the Intent.
 * initData reads the record, finds the three containers and starts a background request. The
 * request's run method fills four lists: items, item details, department statuses and files. It
 * then posts message 253, and the handler builds one title tab per item and shows the first item.
 * showThisItem rebuilds the item card, its attachments and its task rows, each matched to the item
 * by id. The mExt flag is shared by the arrow toggle and every card, so the expanded state carries
 * over when the user switches items.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.Attachment;
import cn.belsavan.mobileoffice_cn.entity.OAImpFile;
import cn.belsavan.mobileoffice_cn.entity.OAImpItem;
import cn.belsavan.mobileoffice_cn.entity.OAImpItemDetail;
import cn.belsavan.mobileoffice_cn.entity.OAImpItemDetailDept;
import cn.belsavan.mobileoffice_cn.entity.OAImpWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickAttachmentBlank;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OAImpWorkHelper;

import java.util.ArrayList;
import java.util.List;

public class OaImportantWorkDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the Intent extra "work". Its id is the key for the detail request, and its fields
     * fill the header views.
     */
    private OAImpWork mOaImpWork;
    /**
     * One entry per item. The list is cleared and refilled on each fetch, and its order sets the
     * tab numbering and which item shows first.
     */
    private List<OAImpItem> itemsArr;
    //重点工作详情
    private List<OAImpItemDetail> itemDetailsArr;
    //单位办情况
    private List<OAImpItemDetailDept> itemDetailDepthsArr;
    //附件列表
    private List<OAImpFile> mFiles;

    /**
     * The tab views, kept in the same order as itemsArr so a tap can reset every tab's highlight.
     */
    private List<LinearLayout> itemTvLayout;
    private LinearLayout itemTitleLayout;
    private LinearLayout taskLayout;
    private LinearLayout itemLayout;
    /**
     * The item card now on screen. It is replaced on each showThisItem call, and the arrow toggle
     * shows or hides its optional sections.
     */
    private LinearLayout mCurItem;
    /**
     * True when the item card's optional sections are expanded. showThisItem applies it to each
     * new card, so the state survives switching items.
     */
    private boolean mExt;
    /**
     * A rotation of 90 marks the collapsed state and 270 the expanded state, kept in step with
     * mExt.
     */
    private ImageView mImg_arrow;

    private LayoutInflater mInflater;

    /**
     * Passed to UiUtil.dealFj for the attachment rows. It is created in initListener.
     */
    private View.OnClickListener mOnClickAttachment;

    /**
     * Starts the screen for a result under requestCode. The work travels as a Serializable extra,
     * which initData reads back with getSerializableExtra.
     */
    public static void gotoOaImportantWorkDetail(Activity activity, int requestCode, OAImpWork work) {
        Intent intent = new Intent(activity, OaImportantWorkDetailActivity.class);
        intent.putExtra("work", work);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_important_work_detail;
    }

    @Override
    protected boolean initData() {
        // Starts collapsed, matching the 90-degree arrow set in initViews.
        mExt = false;
        mOaImpWork = (OAImpWork) getIntent().getSerializableExtra("work");
        // Without a work there is no id to request and no header to fill, so the error is reported
        // and false is returned.
        if (mOaImpWork == null) {
            initDataError(true);
            return false;
        }

        mInflater = LayoutInflater.from(mActivity);

        itemTitleLayout = findViewById(R.id.itemTitleLayout);
        taskLayout = findViewById(R.id.taskLayout);
        itemLayout = findViewById(R.id.itemLayout);

        // Called after the containers are found, because the handler callback inflates views into
        // them.
        getImpWorkDetailList();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.importantWorkDetail));

        ((TextView) findViewById(R.id.work_title)).setText(mOaImpWork.getTitle());
        ((TextView) findViewById(R.id.work_type)).setText(mOaImpWork.getSmall_type_name());
        ((TextView) findViewById(R.id.work_zh)).setText(mOaImpWork.getZh());
        ((TextView) findViewById(R.id.work_time)).setText(mOaImpWork.getFrom_time());
        mImg_arrow = findViewById(R.id.img_arrow);
        // 90 degrees is the collapsed position, matching mExt being false.
        mImg_arrow.setRotation(90);
    }

    @Override
    public void initListener() {
        // Uses mImg_arrow, which initViews assigns, so initViews must run before this method.
        mOnClickAttachment = new OnClickAttachmentBlank(this);
        mImg_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the arrow, then applies the change to the seven sections of
                // the current card. If no card exists yet, only the flag changes, and showThisItem
                // applies it when the card is built.
                if (mExt) {
                    mExt = false;
                    mImg_arrow.setRotation(90);
                    if (mCurItem != null) {
                        mCurItem.findViewById(R.id.lay01).setVisibility(View.GONE);
                        mCurItem.findViewById(R.id.lay_score).setVisibility(View.GONE);
                        mCurItem.findViewById(R.id.lay_a_leader).setVisibility(View.GONE);
                        mCurItem.findViewById(R.id.lay_m_dept).setVisibility(View.GONE);
                        mCurItem.findViewById(R.id.lay_m_user).setVisibility(View.GONE);
                        mCurItem.findViewById(R.id.lay_file).setVisibility(View.GONE);
                        mCurItem.findViewById(R.id.lay_files).setVisibility(View.GONE);

                    }
                } else {
                    mExt = true;
                    mImg_arrow.setRotation(270);
                    if (mCurItem != null) {
                        mCurItem.findViewById(R.id.lay01).setVisibility(View.VISIBLE);
                        mCurItem.findViewById(R.id.lay_score).setVisibility(View.VISIBLE);
                        mCurItem.findViewById(R.id.lay_a_leader).setVisibility(View.VISIBLE);
                        mCurItem.findViewById(R.id.lay_m_dept).setVisibility(View.VISIBLE);
                        mCurItem.findViewById(R.id.lay_m_user).setVisibility(View.VISIBLE);
                        mCurItem.findViewById(R.id.lay_file).setVisibility(View.VISIBLE);
                        mCurItem.findViewById(R.id.lay_files).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

//======================================= get ImportantWord Detail=======================================

    /**
     * get important work detail
     */
    private void getImpWorkDetailList() {
        AsyOkHttpThread asyncThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread source, OkHttpUtils okUtil, Handler handler) throws Exception {
                // Runs inside the async thread, so it only fills the lists and then signals the
                // handler. All view work is left to handleMessage.
                List<ProcResult> results = OAImpWorkHelper.getImpWorkDetail(source, okUtil, mOaImpWork.getId());
                // On a failed result it returns without sending 253, so no tabs or cards are
                // built.
                if (!OAImpWorkHelper.checkOaResult(handler, results)) {
                    return;
                }
                // The items are required: a null result aborts the whole load. The three lists
                // after it are optional, and a null result leaves that list as it was.
                Object[] os = OAImpWorkHelper.checkResAndGetData(handler, results, 2, 8, OAImpItem.class);
                if (os == null) {
                    return;
                }
                // The existing list is reused and cleared, so a repeat fetch does not duplicate
                // entries.
                if (itemsArr == null) {
                    itemsArr = new ArrayList<>();
                } else {
                    itemsArr.clear();
                }
                // The instanceof check skips entries of any other type and null entries.
                for (Object o : os) {
                    if (o instanceof OAImpItem) {
                        itemsArr.add((OAImpItem) o);
                    }
                }

                // Optional. If absent, itemDetailsArr keeps its previous contents, or stays null,
                // which hides the task area.
                os = OAImpWorkHelper.checkResAndGetData(handler, results, 4, 10, OAImpItemDetail.class);
                if (os != null) {
                    if (itemDetailsArr == null) {
                        itemDetailsArr = new ArrayList<>();
                    } else {
                        itemDetailsArr.clear();
                    }
                    for (Object o : os) {
                        if (o instanceof OAImpItemDetail) {
                            itemDetailsArr.add((OAImpItemDetail) o);
                        }
                    }
                }

                // Optional department statuses, later matched to details by item_detail_id.
                os = OAImpWorkHelper.checkResAndGetData(handler, results, 5, 11, OAImpItemDetailDept.class);
                if (os != null) {
                    if (itemDetailDepthsArr == null) {
                        itemDetailDepthsArr = new ArrayList<>();
                    } else {
                        itemDetailDepthsArr.clear();
                    }
                    for (Object o : os) {
                        if (o instanceof OAImpItemDetailDept) {
                            itemDetailDepthsArr.add((OAImpItemDetailDept) o);
                        }
                    }
                }
                // Optional attachments, later matched to items by doc_id. If mFiles stays null, no
                // attachment rows are built.
                os = OAImpWorkHelper.checkResAndGetData(handler, results, 6, 12, OAImpFile.class);
                if (os != null) {
                    if (mFiles == null) {
                        mFiles = new ArrayList<>();
                    } else {
                        mFiles.clear();
                    }
                    for (Object o : os) {
                        if (o instanceof OAImpFile) {
                            mFiles.add((OAImpFile) o);
                        }
                    }
                }
                // 253 tells handleMessage that the lists are filled. handleMessage treats any
                // other message as an error.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Builds the tabs first, then shows item 0, which is the tab createItem
                // highlights.
                if (253 == msg.what) {
                    createItem();
                    // With no items, nothing is shown under the header.
                    if (itemsArr.size() != 0) {
                        OAImpItem item = itemsArr.get(0);
                        showThisItem(item);
                    }
                    return true;
                } else {
                    // Any other message is logged when it carries an object, and false is returned
                    // to leave it unhandled here.
                    if (msg.obj != null) {
                        Log.e("OaImportantWorkDetail", "getDataError:" + msg.obj);
                    }
                    return false;
                }
            }
        });
        asyncThread.start();
    }

    /**
     * Inflates one numbered tab per item into itemTitleLayout. For example, three items give the
     * tabs 事项1, 事项2 and 事项3, with the first one highlighted.
     */
    private void createItem() {
        // A single item needs no tab strip; handleMessage still shows it through showThisItem.
        if (itemsArr.size() == 1) {
            //若只有一条数据 则直接显示
            return;
        }
        // Cleared so the highlight reset only loops over the tabs from this build.
        if (itemTvLayout == null) {
            itemTvLayout = new ArrayList<>();
        } else {
            itemTvLayout.clear();
        }
        for (int i = 0; i < itemsArr.size(); i++) {
            // Final, so each tab's listener captures its own item.
            final OAImpItem oaImpItem = itemsArr.get(i);
            final LinearLayout lay01 = (LinearLayout) mInflater.inflate(R.layout.item_work_item_title, itemTitleLayout, false);
            ((TextView) lay01.findViewById(R.id.itemTitle)).setText("事项" + (i + 1));
            itemTvLayout.add(lay01);
            // Highlights the first tab, to match handleMessage showing item 0.
            if (i == 0) {
                ((TextView) lay01.findViewById(R.id.itemTitle)).setTextColor(getColor(R.color.blue01));
                UiUtil.setViewBg(lay01.findViewById(R.id.line_label), R.color.blue01);
            }
            lay01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tab to black with a transparent underline, then highlights the
                    // tapped one and shows its item.
                    for (LinearLayout linearLayout : itemTvLayout) {
                        ((TextView) linearLayout.findViewById(R.id.itemTitle)).setTextColor(getColor(R.color.black));
                        UiUtil.setViewBg(linearLayout.findViewById(R.id.line_label), R.color.transparency);
                    }
                    ((TextView) v.findViewById(R.id.itemTitle)).setTextColor(getColor(R.color.blue01));
                    UiUtil.setViewBg(v.findViewById(R.id.line_label), R.color.blue01);
                    showThisItem(oaImpItem);
                }
            });
            itemTitleLayout.addView(lay01);
        }
    }

    /**
     * Replaces the item card and task rows with those for this item. The card's optional sections
     * follow mExt.
     */
    private void showThisItem(OAImpItem item) {
        // Clears the old card so that only one card is ever shown.
        itemLayout.removeAllViews();
        mCurItem = (LinearLayout) mInflater.inflate(R.layout.item_work_item_info, itemLayout, false);
        // Applies the current expand state to the new card, so switching tabs keeps the sections
        // open or closed.
        mCurItem.findViewById(R.id.lay01).setVisibility((mExt)?View.VISIBLE:View.GONE);
        mCurItem.findViewById(R.id.lay_score).setVisibility((mExt)?View.VISIBLE:View.GONE);
        mCurItem.findViewById(R.id.lay_a_leader).setVisibility((mExt)?View.VISIBLE:View.GONE);
        mCurItem.findViewById(R.id.lay_m_dept).setVisibility((mExt)?View.VISIBLE:View.GONE);
        mCurItem.findViewById(R.id.lay_m_user).setVisibility((mExt)?View.VISIBLE:View.GONE);
        mCurItem.findViewById(R.id.lay_file).setVisibility((mExt)?View.VISIBLE:View.GONE);
        mCurItem.findViewById(R.id.lay_files).setVisibility((mExt)?View.VISIBLE:View.GONE);

        ((TextView) mCurItem.findViewById(R.id.item)).setText(item.getTitle());
        ((TextView) mCurItem.findViewById(R.id.wh)).setText(item.getZh());
        ((TextView) mCurItem.findViewById(R.id.deadline)).setText(item.getDeadline());
        ((TextView) mCurItem.findViewById(R.id.m_dept)).setText(item.getM_dept_name());
        ((TextView) mCurItem.findViewById(R.id.m_user)).setText(item.getM_user_name());
        ((TextView) mCurItem.findViewById(R.id.score)).setText(String.valueOf(item.getScore()));
        ((TextView) mCurItem.findViewById(R.id.m_leader)).setText(item.getM_leader());
        ((TextView) mCurItem.findViewById(R.id.a_leader)).setText(item.getA_leader());

        // Collects only the files whose doc_id equals this item's id, each as an attachment with
        // filetype 2. If mFiles is null, the lay_files container is left as inflated.
        if (mFiles != null) {
            //附件
            List<Attachment> list = new ArrayList<>();
            for (OAImpFile file : mFiles) {
                if (file.getDoc_id().equals(item.getId())) {
                    Attachment attachment = new Attachment();
                    attachment.setFileid(file.getFile_id());
                    attachment.setFilepath(file.getFile_url());
                    attachment.setFiletype(2);
                    attachment.setFiletitle(file.getFile_name());
                    list.add(attachment);
                }
            }
            // Passed even when empty, so dealFj gets an array for every item that has a file list.
            Attachment[] mAttachments = list.toArray(new Attachment[0]);
            LinearLayout lay_colFiles = mCurItem.findViewById(R.id.lay_files);
            UiUtil.dealFj(mActivity, lay_colFiles, 0, mAttachments, mOnClickAttachment);
        }
        itemLayout.addView(mCurItem);

        // Removes the previous item's rows before adding this item's.
        taskLayout.removeAllViews();
        // If there are no details at all, the task area is hidden. If details exist but none match
        // this item, the area stays visible but empty.
        if (itemDetailsArr != null && !itemDetailsArr.isEmpty()) {
            taskLayout.setVisibility(View.VISIBLE);
            for (OAImpItemDetail detail : itemDetailsArr) {
                // Keeps only details whose item_id equals this item's id.
                if (detail.getItem_id().equals(item.getId())) {
                    //单位办信息
                    LinearLayout taskView = (LinearLayout) mInflater.inflate(R.layout.item_work_task, taskLayout, false);
                    ((TextView) taskView.findViewById(R.id.task_title)).setText(detail.getTitle());

                    // Takes the first department entry whose item_detail_id equals this detail's
                    // id. The break skips later matches.
                    if (itemDetailDepthsArr != null) {
                        for (OAImpItemDetailDept oaImpItemDetailDept : itemDetailDepthsArr) {
                            if (oaImpItemDetailDept.getItem_detail_id().equals(detail.getId())) {
                                ((TextView) taskView.findViewById(R.id.zr_dept)).setText(oaImpItemDetailDept.getD_dept_name());
                                ((TextView) taskView.findViewById(R.id.zr_user)).setText(oaImpItemDetailDept.getD_user_name());
                                ((TextView) taskView.findViewById(R.id.reply)).setText(oaImpItemDetailDept.getReply());
                                ((TextView) taskView.findViewById(R.id.reply)).setTextColor(getColor(R.color.opinion_purple));

                                // The states 未下达 and 已结束 give a blue left bar and 进行中 gives a
                                // green one. Any other state keeps the layout's default
                                // background.
                                switch (oaImpItemDetailDept.getReply_state()) {
                                    case "未下达":
                                    case "已结束":
                                        taskView.findViewById(R.id.state_view).setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_left_corner_blue_line));
                                        break;
                                    case "进行中":
                                        taskView.findViewById(R.id.state_view).setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_left_corner_green_line));
                                        break;
                                }
                                break;
                            }
                        }
                    }

                    ((TextView) taskView.findViewById(R.id.a_user)).setText(detail.getA_user());
                    ((TextView) taskView.findViewById(R.id.a_dept)).setText(detail.getA_dept());
                    ((TextView) taskView.findViewById(R.id.reply_info)).setText(detail.getReply());
                    ((TextView) taskView.findViewById(R.id.reply_time)).setText(detail.getDeadline());

                    // Each task row starts with its four detail sections collapsed.
                    taskView.findViewById(R.id.lay01).setVisibility(View.GONE);
                    taskView.findViewById(R.id.lay02).setVisibility(View.GONE);
                    taskView.findViewById(R.id.lay03).setVisibility(View.GONE);
                    taskView.findViewById(R.id.lay04).setVisibility(View.GONE);

                    // The button's text serves as the state. If it reads open_info, the four
                    // sections are shown and the text becomes close_info; otherwise they are
                    // hidden and the text goes back to open_info.
                    taskView.findViewById(R.id.switch_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView tv = (TextView) v;
                            if (tv.getText().equals(getString(R.string.open_info))) {
                                taskView.findViewById(R.id.lay01).setVisibility(View.VISIBLE);
                                taskView.findViewById(R.id.lay02).setVisibility(View.VISIBLE);
                                taskView.findViewById(R.id.lay03).setVisibility(View.VISIBLE);
                                taskView.findViewById(R.id.lay04).setVisibility(View.VISIBLE);
                                tv.setText(R.string.close_info);
                            } else {
                                taskView.findViewById(R.id.lay01).setVisibility(View.GONE);
                                taskView.findViewById(R.id.lay02).setVisibility(View.GONE);
                                taskView.findViewById(R.id.lay03).setVisibility(View.GONE);
                                taskView.findViewById(R.id.lay04).setVisibility(View.GONE);
                                tv.setText(R.string.open_info);
                            }
                        }
                    });

                    taskLayout.addView(taskView);
                }
            }
        } else {
            taskLayout.setVisibility(View.GONE);
        }
    }
}
