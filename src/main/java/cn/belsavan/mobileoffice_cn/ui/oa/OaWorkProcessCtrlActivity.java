/*
 * Lets the user pick one or more trace records of a workflow bill and submit their ids to the
 * server. getData loads the bill's records into mData in the background and, on message 253,
 * setCtrlView builds one row per step from them. Tapping an enabled row clears every other row and
 * calls reviewCtrl, which puts that single record in mChoseData. For a parallel step (mult 4),
 * reviewCtrl instead offers follow-up chains built by addOther and checkboxes built by addMult,
 * and mChoseData holds whatever the user ticks there. doCtrl joins mChoseData into a comma list,
 * confirms, sends it and returns RESULT_OK on success.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAWorkCtrl;
import cn.belsavan.mobileoffice_cn.entity.OAWorkProcess;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.util.ArrayList;
import java.util.List;

public class OaWorkProcessCtrlActivity extends BaseActivity {
    private OAWorkProcess mWork;
    /**
     * mData holds every trace record as loaded, including hidden duplicates; mChoseData holds the
     * records that doCtrl will submit and is refilled each time a row is chosen.
     */
    private List<OAWorkCtrl> mData, mChoseData;
    private RadioGroup mLay_bill_item;
    /**
     * Inflated rows in display order, each tagged with its record, so a row click can hide and
     * uncheck all the others.
     */
    private List<View> mCtrlViews;
    private LayoutInflater mInflater;
    private Button mBtn_ctrl;

    /**
     * The extra key "work" must match the one initData reads back, and the caller gets RESULT_OK
     * on its requestCode only after a successful submit.
     */
    public static void gotoProcessCtrlPage(Activity context, int requestCode, OAWorkProcess w) {
        Intent intent = new Intent(context, OaWorkProcessCtrlActivity.class);
        intent.putExtra("work", w);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData() {
        mWork = (OAWorkProcess) getIntent().getSerializableExtra("work");
        // Without the bill there is nothing to load, so the error screen is shown and false is
        // returned before any list is created.
        if (mWork == null) {
            initDataError(true);
            return false;
        } else {
            mData = new ArrayList<>();
            mCtrlViews = new ArrayList<>();
            mChoseData = new ArrayList<>();
            mInflater = LayoutInflater.from(mActivity);
            return true;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.oa_workprocess_title_ctrl));
        mLay_bill_item = (RadioGroup) findViewById(R.id.lay_bill_item);
        mBtn_ctrl = (Button) findViewById(R.id.btn_ctrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_workprocess_ctrl;
    }

    @Override
    public void initListener() {
        mBtn_ctrl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_ctrl == v.getId()) {
            doCtrl();
        }
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread o, OkHttpUtils okHttp, Handler handler) throws Exception {
                // Runs off the UI thread; a null result returns without sending 253, so the rows
                // are left unbuilt.
                List<OAWorkCtrl> data = OANetHelper.getWFTrace(o, okHttp, mWork.getBill_id(), 0, handler);
                if (data == null) {
                    return;
                }
                // mData is replaced in place rather than reassigned, because the row click
                // handlers read this same list.
                mData.clear();
                mData.addAll(data);
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 253 is sent only by run above after mData is filled; the rows are built here
                // because views may only be touched on the UI thread.
                if (253 == msg.what) {
                    setCtrlView();
                    View root = mActivity.getWindow().getDecorView();
                    UiUtil.setOAHintArrow(root);
                    return true;
                } else if (252 == msg.what) {
                    initDataError(true);
                    return true;
                } else {
                    return false;
                }
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void setCtrlView() {
        mLay_bill_item.removeAllViews();
        mCtrlViews.clear();
        // Tracks whether the last shown row was parallel, so consecutive mult 4 records collapse
        // into one row; with mult values 4, 4, 1, 4 the rows shown are the first, third and
        // fourth. A skipped record leaves isMult true, so a whole run collapses, not just a pair.
        boolean isMult = false;
        for (final OAWorkCtrl work : mData) {
            //1.避免多人并行再次显示
            if (work.getMult() == 4 && isMult) {
                continue;
            } else {
                isMult = work.getMult() == 4;

            }

            final View rootView = mInflater.inflate(R.layout.item_oa_workprocess_ctrl, mLay_bill_item, false);
            // The tag lets reviewCtrl recover the row's record from the view alone.
            rootView.setTag(work);
            mCtrlViews.add(rootView);

            final RadioButton btn_radio = (RadioButton) rootView.findViewById(R.id.btn_radio);
            //2.同一并行组中存在状态为1的记录时，不可选择
            if (isMult) {
                // Any record in mData sharing this pid with state 1 disables the collapsed
                // parallel row, even records that were skipped above.
                for (OAWorkCtrl workItem : mData) {
                    if (workItem.getPid() == work.getPid() && workItem.getState() == 1) {
                        btn_radio.setEnabled(false);
                        break;
                    }
                }
            }
            //3.状态为1时，不可选择
            if (1 == work.getState() || !btn_radio.isEnabled()) {
                // A disabled row gets no click listener, so it can never be chosen.
                btn_radio.setEnabled(false);
            } else {
                //4.主布局点击后，选中RadioButton
                LinearLayout lay_main = (LinearLayout) rootView.findViewById(R.id.lay_main);
                // The radios sit inside inflated rows rather than directly in the RadioGroup, so
                // exclusive selection is enforced here by hand.
                lay_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking an already checked row does nothing, which keeps the current
                        // sub-choices and mChoseData intact.
                        if (!btn_radio.isChecked()) {
                            //设置其他RadioButton未选中
                            for (View chose : mCtrlViews) {
                                //隐藏其他并行审批
                                ((LinearLayout) chose.findViewById(R.id.lay_mult_choose)).setVisibility(View.GONE);
                                //取消选中其他
                                ((RadioButton) chose.findViewById(R.id.btn_radio)).setChecked(false);
                            }
                            btn_radio.setChecked(true);
                            //处理审核走向
                            reviewCtrl(rootView);
                        }
                    }
                });
            }

            TextView tv_node = (TextView) rootView.findViewById(R.id.tv_node);
            TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            TextView tv_time = (TextView) rootView.findViewById(R.id.tv_time);

            tv_node.setText(work.getNodeShowName());
            // A collapsed parallel row shows a fixed label in place of a single user name.
            tv_name.setText(isMult ? "多人并行" : work.getUserShowName());
            tv_time.setText(work.getUdate());

            mLay_bill_item.addView(rootView);
        }
    }

    /**
     * mChoseData is cleared first, so only the latest row's choice is ever submitted; for a
     * parallel row it stays empty until the user ticks something below.
     */
    private void reviewCtrl(View rootView) {
        mChoseData.clear();
        final OAWorkCtrl work = (OAWorkCtrl) rootView.getTag();
        //如果是并行需要添加其他操作
        if (work.getMult() == 4) {
            LinearLayout lay_mult_choose = (LinearLayout) rootView.findViewById(R.id.lay_mult_choose);
            lay_mult_choose.removeAllViews();
            lay_mult_choose.setVisibility(View.VISIBLE);
            // Every record sharing the row's pid, including the row's own record; addOther removes
            // chain members from this list before addMult uses it, so the two calls must run in
            // this order.
            List<OAWorkCtrl> ctrlList = new ArrayList<>();
            for (OAWorkCtrl workItem : mData) {
                if (workItem.getPid() == work.getPid()) {
                    ctrlList.add(workItem);
                }
            }
            //1.其他操作验证添加
            addOther(lay_mult_choose, ctrlList);

            //2.并行操作多选添加
            addMult(lay_mult_choose, ctrlList);
        } else {
            //否则直接获取当前操作人
            mChoseData.add(work);
        }
    }

    /**
     * Builds chains of records where each one's opid equals the previous one's id, and offers each
     * chain of two or more as a radio group so only one member can be picked.
     */
    private void addOther(LinearLayout lay_mult_choose, List<OAWorkCtrl> ctrlList) {
        //其他人员操作验证结果记录
        final List<List<OAWorkCtrl>> otherWorkList = new ArrayList<>();
        //1.获取比对其他操作人员
        for (OAWorkCtrl workItem1 : ctrlList) {
            //跟随其他人员的记录不单独起链
            boolean isFollower = false;
            // A record whose opid matches any id in the group is a follower and is reached through
            // its lead's chain, so it starts no chain of its own.
            for (OAWorkCtrl lead : ctrlList) {
                if (lead.getId() == workItem1.getOpid()) {
                    isFollower = true;
                }
            }
            if (isFollower) {
                continue;
            }
            int id = workItem1.getId();
            final List<OAWorkCtrl> otherWork = new ArrayList<>();
            otherWork.add(workItem1);
            // One pass in list order: with A(id 1), B(opid 1, id 2), C(opid 2) listed in that
            // order the chain is A, B, C, since id advances after each match.
            for (OAWorkCtrl workItem2 : ctrlList) {
                if (workItem2.getOpid() == id) {
                    otherWork.add(workItem2);
                    id = workItem2.getId();
                }
            }
            //其他操作有效时，添加
            if (otherWork.size() > 1) {
                // A lone record (size 1) gets no radio group and stays in ctrlList, so addMult
                // gives it a checkbox instead.
                RadioGroup rg = new RadioGroup(mActivity);
                rg.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
                for (OAWorkCtrl workItem : otherWork) {
                    RadioButton rb = new RadioButton(mActivity);
                    rb.setText(workItem.getUserShowName());
                    // The radio id is the record id, which is how the listener below maps
                    // checkedId back to a record.
                    rb.setId(workItem.getId());
                    rg.addView(rb);
                }
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Removes every chain member and re-adds only the checked one, so a chain
                        // never contributes more than one record to mChoseData.
                        for (OAWorkCtrl w : otherWork) {
                            mChoseData.remove(w);
                            if (w.getId() == checkedId) {
                                mChoseData.add(w);
                            }
                        }
                    }
                });
                lay_mult_choose.addView(rg);
                otherWorkList.add(otherWork);
            }
        }
        //2.其他操作排除参与并行操作
        removeOtherFromMult(otherWorkList, ctrlList);
    }

    /**
     * Mutates ctrlList in place so records already offered in a chain get no checkbox as well.
     */
    private void removeOtherFromMult(List<List<OAWorkCtrl>> otherWorkList, List<OAWorkCtrl> ctrlList) {
        for (List<OAWorkCtrl> otherWork : otherWorkList) {
            for (OAWorkCtrl work : otherWork) {
                ctrlList.remove(work);
            }
        }
    }

    /**
     * Each remaining record gets a checkbox that adds or removes it in mChoseData, so any number
     * may be picked.
     */
    private void addMult(LinearLayout lay_mult_choose, List<OAWorkCtrl> ctrlList) {
        for (final OAWorkCtrl oAWorkCtrl : ctrlList) {
            CheckBox cb = new CheckBox(mActivity);
            cb.setText(oAWorkCtrl.getUserShowName());
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mChoseData.add(oAWorkCtrl);
                    } else {
                        mChoseData.remove(oAWorkCtrl);
                    }
                }
            });
            lay_mult_choose.addView(cb);
        }
    }

    /**
     * An empty choice, including a parallel row with nothing ticked yet, only shows a toast.
     */
    private void doCtrl() {
        if (mChoseData.isEmpty()) {
            Toast.makeText(mActivity, R.string.oa_workprocess_ctrl_null, Toast.LENGTH_SHORT).show();
        } else {
            // Ids are joined in choice order with no trailing comma, e.g. ids 12 and 15 give
            // "12,15" and a count of "2".
            final StringBuilder ctrlIds = new StringBuilder();
            for (int i = 0; i < mChoseData.size(); i++) {
                ctrlIds.append(mChoseData.get(i).getId());
                if (i != mChoseData.size() - 1) {
                    ctrlIds.append(",");
                }
            }
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.oa_workprocess_ctrl_hint)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OANetHelper.doProcessUndoByTaskId(mActivity, ctrlIds.toString(), String.valueOf(mChoseData.size()), mWork, new OANetHelper.DoOptListener() {
                                @Override
                                public void onSuccess() {
                                    // Only a successful submit closes the page and reports
                                    // RESULT_OK to the caller.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                // On failure the page stays open with the current choice, so the
                                // user can try again.
                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        }
    }
}
