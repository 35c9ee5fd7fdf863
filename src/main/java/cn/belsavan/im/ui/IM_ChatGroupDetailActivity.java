/*
 * Shows one chat group's name, bulletin and member grid, and opens the group's record search. The
 * group arrives as a Serializable IM_Group inside the launching Intent. initData unpacks it and
 * creates the two member lists that initViews hands to the adapter and the screen, so initData has
 * to run before initViews. getData starts a background load in which the worker thread fills
 * mDataCache and signals 253; handleMessage then copies that cache into mData, the adapter's list,
 * and refreshes the grid.
 */
package cn.belsavan.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.im.entity.IM_User;
import cn.belsavan.im.ui.adapter.IM_ChatGroupMemberAdapter;
import cn.belsavan.im.utils.IMNetHelper;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.view.MaxGridView;

import java.util.ArrayList;
import java.util.List;

public class IM_ChatGroupDetailActivity extends BaseActivity {

    private static final int REQ_RECORD = 1;
    private MaxGridView mGv_group_person;
    private TextView mTv_group_name;
    private TextView mTv_group_notice;
    private LinearLayout mLay_group_record;
    private TextView mBtn_delete;

    private IM_ChatGroupMemberAdapter mAdapter;
    private List<IM_User> mData;
    private List<IM_User> mDataCache;
    private IM_Group mImGroup;
    private ImageView mIv_set;

    /**
     * The group is nested as "group" inside a Bundle stored under "data"; initData reads exactly
     * these keys, so both sides must change together.
     */
    public static void gotoThisPage(Activity activity, int reqcode, IM_Group group) {
        Intent intent = new Intent(activity, IM_ChatGroupDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, reqcode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_groupdetail;
    }

    @Override
    protected boolean initData() {
        // Each missing piece (the Intent, the bundle or the group) is reported through
        // initDataError(true) and returns false before the lists are created.
        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        mImGroup = (IM_Group) bundle.getSerializable("group");
        if (mImGroup == null) {
            initDataError(true);
            return false;
        }
        mDataCache = new ArrayList<>();
        mData = new ArrayList<>();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.chat_room_detail_msg));
        mIv_set = (ImageView) findViewById(R.id.set);
        mIv_set.setVisibility(View.INVISIBLE);

        mGv_group_person = (MaxGridView) findViewById(R.id.rcy_group_person);
        mGv_group_person.setNumColumns(5);
        // The adapter keeps the mData list itself, so members appear only after loadGroupMember
        // refills that list and calls notifyDataSetChanged.
        mAdapter = new IM_ChatGroupMemberAdapter(mData, this);
        mGv_group_person.setAdapter(mAdapter);

        LinearLayout llFile = (LinearLayout) findViewById(R.id.lay_group_file);
        llFile.setVisibility(View.GONE);

        mTv_group_name = (TextView) findViewById(R.id.tv_group_name);
        mTv_group_notice = (TextView) findViewById(R.id.tv_group_notice);
        mLay_group_record = (LinearLayout) findViewById(R.id.lay_group_record);

        mBtn_delete = (TextView) findViewById(R.id.btn_delete);
        mBtn_delete.setVisibility(View.GONE);

        setData();
    }

    @Override
    public void initListener() {
        mLay_group_record.setOnClickListener(this);
        mBtn_delete.setOnClickListener(this);
    }

    @Override
    public void getData() {
        loadGroupMember();
    }

    private void setData() {
        mTv_group_name.setText(mImGroup.getName());
        mTv_group_notice.setText(mImGroup.getBulletin());
    }

    @Override
    public void onClick(View view) {
        // Only the record row is handled here, and REQ_RECORD is the request code used for the
        // search screen's result.
        switch (view.getId()) {
            case R.id.lay_group_record:
                IM_ChatGroupSearchRecordActivity.gotoThisPage(mActivity, REQ_RECORD, mImGroup);
                break;
            default:
                break;
        }
    }

    private void loadGroupMember() {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread task, OkHttpUtils httpUtils, Handler handler) throws Exception {
                // A null result ends the task without sending a message, so the grid keeps
                // whatever it showed before, which is empty on the first load.
                List<IM_User> list = IMNetHelper.getGroupUser(task, httpUtils, handler, mImGroup.getId());
                if (list == null) {
                    return;
                }
                // The worker thread writes only the cache; mData, which the adapter reads, is
                // changed in handleMessage instead.
                mDataCache.clear();
                mDataCache.addAll(list);
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 253 is the private signal sent by run above, and any other message is left
                    // unhandled by returning false.
                    case 253:
                        mData.clear();
                        mData.addAll(mDataCache);
                        mAdapter.notifyDataSetChanged();
                        return true;
                }

                return false;
            }
        });
        thread.setHintMsg(getString(R.string.loading_wait)).start();
    }
}
