/*
 * Screen that ends or rejects an OA workflow item. It takes the work item and the chosen operation
 * from its launch intent, loads every workflow participant for the bill in a background thread,
 * and shows them grouped by node with checkboxes. Two more recipient lists, issue receivers and
 * other notice receivers, are filled by round trips to OaUserChooseActivity and shown in their own
 * lists. Pressing OK joins the checked participants with the other receivers into a notice string
 * and sends the operation through OANetHelper.doOpt. On success, vacation and travel flows also
 * update the application status before RESULT_OK goes back to the caller.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.OAWFUser;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.ui.adapter.NBYBHasChooseAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.vacation.util.VacationNetHelper;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程办结、驳回
 */
public class OaOptEndActivity extends BaseActivity {

    /**
     * Issue-receiver section: the tappable row opens the chooser, the text shows whether anyone is
     * chosen, and the chosen list stays hidden while it is empty.
     */
    private LinearLayout mLay_end_issue_people;
    private TextView mTv_issue_chosen_people;
    private LinearLayout mLay_end_issue_chosen;
    private NBYBHasChooseAdapter mIssueAdapter;
    private CheckBox mCkb_issue_sms;
    private CheckBox mCkb_issue_nocopy;
    /**
     * Container that addWFUserView fills with one block per workflow node.
     */
    private LinearLayout mLay_process_people;
    /**
     * Other-receiver section, laid out and updated the same way as the issue section.
     */
    private LinearLayout mLay_end_other_people;
    private TextView mTv_end_other_chosen_people;
    private LinearLayout mLay_end_other_chosen;
    private NBYBHasChooseAdapter mOtherAdapter;
    private CheckBox mCkb_oa_call;
    private CheckBox mCkb_oa_sms;
    private EditText mEd_callcontent;
    /**
     * Request codes that tell onActivityResult which chooser returned; they differ so neither list
     * receives the other's result.
     */
    private static final int ISSUE_REQUEST=100;
    private static final int OTHER_REQUEST=101;
    /**
     * Workflow participants loaded in getData; the row checkboxes write their check state straight
     * into these objects, and doEnd reads the checked ones back.
     */
    private List<OAWFUser> mData;
    /**
     * Chosen issue receivers, sent by doEnd as the next-user string.
     */
    private List<OARecver> mIssueUser;
    /**
     * Extra notice receivers, appended after the checked participants in doEnd.
     */
    private List<OARecver> mOtherUser;
    /**
     * Both come from the launch intent and are non-null whenever initData has returned true.
     */
    private OAWork mWork;
    private OAFlowOpt mOpt;

    /**
     * 打开办结页面
     * @param activity
     * @param request
     * @param work
     * @param opt
     */
    public static void gotoOptEndPage(Activity activity, int request, OAWork work, OAFlowOpt opt){
        // initData reads back the extras keyed "work" and "opt". The caller's request code comes
        // back with RESULT_OK only after the end operation and any status change succeed.
        Intent intent=new Intent(activity,OaOptEndActivity.class);
        intent.putExtra("work",work);
        intent.putExtra("opt",opt);
        activity.startActivityForResult(intent,request);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_opt_end;
    }

    @Override
    protected boolean initData() {
        // Both extras are required; if either is missing, the error state is shown and false is
        // returned before any list is created.
        mWork = (OAWork) getIntent().getSerializableExtra("work");
        mOpt = (OAFlowOpt) getIntent().getSerializableExtra("opt");
        if(mWork==null || mOpt==null){
            initDataError(true);
            return false;
        }
        // Created empty here; the adapters, the participant view and doEnd all work on these same
        // list objects.
        mData =new ArrayList<>();
        mIssueUser =new ArrayList<>();
        mOtherUser =new ArrayList<>();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity,R.id.back);
        // The title is the chosen operation's name.
        UiUtil.setTextView(mActivity, R.id.title_text,mOpt.getName());

        mLay_end_issue_people = (LinearLayout) findViewById(R.id.lay_end_issue_people);
        mTv_issue_chosen_people=(TextView) findViewById(R.id.tv_end_issue_chosen_people);
        mLay_end_issue_chosen = (LinearLayout) findViewById(R.id.lay_end_issue_chosen);
        // Hidden until onActivityResult receives a non-empty selection for this section.
        mLay_end_issue_chosen.setVisibility(View.GONE);
        SwipeMenuRecyclerView issuerecver=(SwipeMenuRecyclerView) findViewById(R.id.lv_end_issue_chosen);
        issuerecver.setLayoutManager(new LinearLayoutManager(this));
        mIssueAdapter = new NBYBHasChooseAdapter(this, mIssueUser);
        issuerecver.setAdapter(mIssueAdapter);
        mCkb_issue_sms = (CheckBox) findViewById(R.id.ckb_issue_sendsms);
        mCkb_issue_nocopy = (CheckBox) findViewById(R.id.ckb_issue_no_copy);

        mLay_process_people = (LinearLayout) findViewById(R.id.lay_process_people);

        mLay_end_other_people = (LinearLayout) findViewById(R.id.lay_end_other_people);
        mTv_end_other_chosen_people=(TextView) findViewById(R.id.tv_end_other_chosen_people);
        mLay_end_other_chosen = (LinearLayout) findViewById(R.id.lay_end_other_chosen);
        mLay_end_other_chosen.setVisibility(View.GONE);
        SwipeMenuRecyclerView otherrecver =(SwipeMenuRecyclerView) findViewById(R.id.lv_end_other_chosen);
        otherrecver.setLayoutManager(new LinearLayoutManager(this));
        mOtherAdapter = new NBYBHasChooseAdapter(this, mOtherUser);
        otherrecver.setAdapter(mOtherAdapter);
        mCkb_oa_call = (CheckBox) findViewById(R.id.ckb_oa_call);
        mCkb_oa_sms = (CheckBox) findViewById(R.id.ckb_oa_sms);
        mEd_callcontent = (EditText) findViewById(R.id.ed_callcontent);
    }

    @Override
    public void initListener() {
        mLay_end_issue_people.setOnClickListener(this);
        mLay_end_other_people.setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread baseThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // Runs off the UI thread and fetches every participant for the work's bill id. A
                // null result returns without posting a message, so no node rows are built.
                final List<OAWFUser> users = OANetHelper.getWFAllUser(baseThread,okHttpUtils,mWork.getBill_id(),handler);
                if(users==null)
                    return;
                // The list is refilled in place because the row checkboxes and doEnd use this same
                // object; message 253 then hands rendering to the handler side.
                mData.clear();
                mData.addAll(users);
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                // 253 builds the participant rows, 252 switches to the load-error state, and any
                // other code is left unhandled by returning false.
                if(253 ==msg.what){
                    addWFUserView();
                }else if(252 == msg.what){
                    initDataError(true);
                }else
                    return false;
                return true;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiUtil.setOAHintArrow(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // OK submits and cancel closes with no result set. Each section row opens the user
            // chooser, passing that section's current selection.
            case R.id.bt_ok:
                doEnd();
                break;
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.lay_end_issue_people:
                OaUserChooseActivity.gotoOaUserChoosePage(mActivity,ISSUE_REQUEST, mIssueUser);
                break;
            case R.id.lay_end_other_people:
                OaUserChooseActivity.gotoOaUserChoosePage(mActivity,OTHER_REQUEST, mOtherUser);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled return, or one with no data, leaves the previous selection untouched.
        // Otherwise the section's list is replaced by the chooser's result, and the header text
        // and list visibility follow whether that result is empty.
        if(ISSUE_REQUEST==requestCode){
            if(RESULT_OK==resultCode &&data!=null){
                List<OARecver> result = OaUserChooseActivity.getResult(data);
                mIssueUser.clear();
                mIssueUser.addAll(result);
                mIssueAdapter.notifyDataSetChanged();
                if(mIssueUser.isEmpty()) {
                    mLay_end_issue_chosen.setVisibility(View.GONE);
                    mTv_issue_chosen_people.setText(R.string.please_check);
                }else {
                    mLay_end_issue_chosen.setVisibility(View.VISIBLE);
                    mTv_issue_chosen_people.setText(R.string.ischecked);
                }
            }
        }else if(OTHER_REQUEST ==requestCode){
            if(RESULT_OK==resultCode &&data!=null){
                List<OARecver> result = OaUserChooseActivity.getResult(data);
                mOtherUser.clear();
                mOtherUser.addAll(result);
                mOtherAdapter.notifyDataSetChanged();
                if(mOtherUser.isEmpty()) {
                    mLay_end_other_chosen.setVisibility(View.GONE);
                    mTv_end_other_chosen_people.setText(R.string.please_check);
                }else {
                    mLay_end_other_chosen.setVisibility(View.VISIBLE);
                    mTv_end_other_chosen_people.setText(R.string.ischecked);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one block per distinct cur_node_id, in mData order, labelled with the getName() of
     * that node's first user. Users in a block sit two per row: a user fills the right checkbox of
     * a row whose right slot holds no OAWFUser, otherwise a new row is inflated with the user on
     * the left. Example: node N with users a, b, c gives row1 = a|b and row2 = c|empty. The node's
     * row list is kept in the node checkbox's tag so later users of the same node find it.
     */
    private void addWFUserView() {
        LayoutInflater inflater=LayoutInflater.from(mActivity);
        // Maps node id to its inflated block, so a repeated node id reuses its block instead of
        // adding a duplicate.
        Map<Object,View> unames=new HashMap<>();
        for(final OAWFUser u:mData){
            LinearLayout userlay;
            CheckBox nodeckb;
            final List<View> userlays;
            if( unames.containsKey(u.getCur_node_id())){
                View v=unames.get(u.getCur_node_id());
                userlay=(LinearLayout)v.findViewById(R.id.lay_node);
                nodeckb=(CheckBox)v.findViewById(R.id.ckb_node_name);
                userlays=(List<View>)nodeckb.getTag();
            }else {
                View unamev=inflater.inflate(R.layout.item_oa_opt_endflow,mLay_process_people,false);
                userlay=(LinearLayout)unamev.findViewById(R.id.lay_node);
                nodeckb=(CheckBox) unamev.findViewById(R.id.ckb_node_name);
                nodeckb.setText(u.getName());
                userlays =new ArrayList<>();
                mLay_process_people.addView(unamev);
                unames.put(u.getCur_node_id(),unamev);
            }
            // b stays true only when no row had a free right slot, which makes the code below add
            // a new row.
            boolean b=true;
            for(View v:userlays){
                CheckBox rightckb=(CheckBox)v.findViewById(R.id.ckb_user_right);
                if(rightckb.getTag() instanceof OAWFUser){
                    continue;
                }
                b=false;
                rightckb.setText(u.getUser_name());
                rightckb.setTag(u);
                rightckb.setVisibility(View.VISIBLE);
                // Each user checkbox mirrors its state into the tagged OAWFUser, and that state is
                // what doEnd later reads.
                rightckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(rightckb.getTag() instanceof OAWFUser){
                            ((OAWFUser)rightckb.getTag()).setCheck(isChecked);
                        }
                    }
                });
            }
            if(b){
                View leftuserv=inflater.inflate(R.layout.item_oa_opt_endflow_user,userlay,false);
                CheckBox leftckb=(CheckBox) leftuserv.findViewById(R.id.ckb_user_left);
                leftckb.setText(u.getUser_name());
                leftckb.setTag(u);
                leftckb.setVisibility(View.VISIBLE);
                leftckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(leftckb.getTag() instanceof OAWFUser){
                            ((OAWFUser)leftckb.getTag()).setCheck(isChecked);
                        }
                    }
                });
                userlays.add(leftuserv);
                userlay.addView(leftuserv);
            }
            // Checking or unchecking a node applies the same state to every user checkbox in its
            // rows and to their OAWFUser objects. The listener is set again for each user of the
            // node, each time over the same row list.
            nodeckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for(View uv:userlays){
                        CheckBox cl=(CheckBox)uv.findViewById(R.id.ckb_user_left);
                        CheckBox cr=(CheckBox)uv.findViewById(R.id.ckb_user_right);
                        if(cl.getTag() instanceof OAWFUser){
                            cl.setChecked(isChecked);
                            ((OAWFUser)cl.getTag()).setCheck(isChecked);
                        }
                        if(cr.getTag() instanceof OAWFUser){
                            cr.setChecked(isChecked);
                            ((OAWFUser)cr.getTag()).setCheck(isChecked);
                        }
                    }
                }
            });
            // Stored after any new row is added, so the next user of this node sees the updated
            // list.
            nodeckb.setTag(userlays);
        }
    }


    /**
     * 执行办结驳回
     */
    public void doEnd() {
        // Issue receivers become the next-user string. Checked participants followed by the other
        // receivers become the notice string; both strings are joined by OARecver.getSendStr.
        String nextuser = OARecver.getSendStr(mIssueUser);
        List<OARecver> oarecvers=new ArrayList<>();
        oarecvers.addAll(OAWFUser.getChosenRecever(mData));
        oarecvers.addAll(mOtherUser);
        String noticeuids = OARecver.getSendStr(oarecvers);
        // Checkbox states and the call content are read at the moment OK is pressed. onFailed does
        // nothing here, so the screen stays open.
        OANetHelper.doOpt( mActivity,mWork, mOpt,null, "","0","0",
                false,noticeuids, "",mCkb_issue_nocopy.isChecked(),
                mCkb_oa_call.isChecked(), mCkb_oa_sms.isChecked(), nextuser,mEd_callcontent.getText().toString(),
                mCkb_issue_sms.isChecked(),new OANetHelper.DoOptListener() {
                    @Override
                    public void onSuccess() {
                        changeState();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * Only flows coded WOA_VACATION or WOA_TRAVEL make the extra status call; a null flow code
     * takes the direct-finish branch.
     */
    private void changeState() {
        if( mWork.getFlow_code()!=null &&
                (mWork.getFlow_code().equals("WOA_VACATION")||mWork.getFlow_code().equals("WOA_TRAVEL"))) {
            //申请单据办结后修改申请单状态
            String flag = "3";
            // The flag is 3 by default and 4 only when the operation code is OPT_END_REJECT; for
            // example, OPT_END_OK yields 3.
            if (!mOpt.getCode().equals("OPT_END_OK") && mOpt.getCode().equals("OPT_END_REJECT")) {
                flag = "4";
            }
            VacationNetHelper.doChangeStatus(mActivity, mWork, flag, new OANetHelper.DoOptListener() {
                @Override
                public void onSuccess() {
                    // The screen closes with RESULT_OK only after the status update succeeds; on
                    // failure a toast is shown and the screen stays open.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed() {
                    Toast.makeText(mActivity, "修改状态失败", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }
}
