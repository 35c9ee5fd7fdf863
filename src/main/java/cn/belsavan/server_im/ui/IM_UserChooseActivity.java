/*
 * Lets the user pick people and/or IM groups from a tree and hands the choice back to the caller
 * through setResult. gotoOaUserChoosePage passes the ChooseRound and ChooseType as extras, and
 * initData refuses a launch where either is missing. getData fetches all users on a worker and
 * builds mShowList as a flat list of department nodes with user leaves, plus a "group" root whose
 * leaves come from IM_Static. It prunes childless branches, and its handler then builds the tree
 * adapter. Single mode finishes on the first leaf tap with an IM_UserChoose, while multiple mode
 * finishes when the confirm icon is pressed, returning user and group lists and an "all" flag that
 * the static getters read back.
 */
package cn.belsavan.server_im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.entity.TreeLevelNode;
import cn.belsavan.mobileoffice_cn.ui.adapter.NBYBUserChooseEleAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.entity.IM_Group;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.entity.IM_User;
import cn.belsavan.server_im.entity.IM_UserChoose;
import cn.belsavan.view.tree.Node;
import cn.belsavan.view.tree.TreeListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IM_UserChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Single returns as soon as a leaf is tapped; Multiple returns the checked leaves when confirm
     * is pressed.
     */
    public enum ChooseType implements Serializable {
        Single, Multiple
    }

    /**
     * All shows both sources, User shows only departments and users, and Group shows only the
     * "group" root with its groups.
     */
    public enum ChooseRound implements Serializable {
        All, User, Group
    }

    private ChooseType mType;
    private ChooseRound mRound;
    /**
     * Tree links are made through parent_id, and "group" is the id reserved for the group root.
     * sendOK matches the adapter's nodes back to these entries.
     */
    private List<TreeLevelNode> mShowList = new ArrayList<>();
    private NBYBUserChooseEleAdapter<TreeLevelNode> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_userchoose;
    }

    /**
     * The result is read back with the static getters below, which use the same "data", "user",
     * "group", "choose" and "all" keys.
     */
    public static void gotoOaUserChoosePage(Activity act, int requestCode, ChooseRound round, ChooseType type) {
        Intent intent = new Intent(act, IM_UserChooseActivity.class);
        intent.putExtra("round", round);
        intent.putExtra("type", type);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * On a single-choice result the bundle holds no "user" key, so this yields null. The same
     * holds for getGroupMultResult and the "group" key.
     */
    public static List<IM_User> getUserMultResult(Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        return (List<IM_User>) bundle.getSerializable("user");
    }

    public static List<IM_Group> getGroupMultResult(Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        return (List<IM_Group>) bundle.getSerializable("group");
    }

    public static IM_UserChoose getChooseResult(Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        return (IM_UserChoose) bundle.getSerializable("choose");
    }

    /**
     * Stays false unless a multiple-choice result set it.
     */
    public static boolean isAll(Intent intent) {
        return intent.getBooleanExtra("all", false);
    }

    @Override
    protected boolean initData() {
        if (getIntent() != null) {
            mRound = (ChooseRound) getIntent().getSerializableExtra("round");
            mType = (ChooseType) getIntent().getSerializableExtra("type");
            if (mRound == null || mType == null) {
                initDataError(true);
                return false;
            }
        } else {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle saveInstance) {
        UiUtil.bindBack(this, R.id.back);
        TextView title_text = findViewById(R.id.title_text);
        title_text.setText(R.string.oa_user_choose);
        ImageView iv_set = findViewById(R.id.set);
        iv_set.setVisibility(View.VISIBLE);
        // The header's set icon becomes the confirm button, which routes through onClick to
        // sendOK.
        iv_set.setImageResource(R.mipmap.tit_confirm);
        iv_set.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set) {
            sendOK();
        }
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
                List<OAUser> allUser = OANetHelper.getAllUser(thread, utils, handler);

                // When the user fetch yields null, run returns without sending 253.
                if (allUser == null) return;

                mShowList.clear();
                Map<String, String[]> ids = new HashMap<>();
                // ids records which departments already have a node, so each department is added
                // exactly once, when its first user appears.
                if (mRound == ChooseRound.All || mRound == ChooseRound.User) {
                    for (OAUser user : allUser) {
                        if (!ids.containsKey(user.getDept_id())) {
                            TreeLevelNode dept_node = new TreeLevelNode();
                            ids.put(user.getDept_id(), new String[]{user.getDept_id(), user.getDept_code(), user.getDept_name()});
                            dept_node.setChr_id(user.getDept_id());
                            dept_node.setChr_code(user.getDept_code());
                            dept_node.setChr_name(user.getDept_name());
                            dept_node.setParent_id(user.getPid());
                            dept_node.setIs_leaf("0");
                            // A department takes its level from the user record, and its users sit
                            // one level deeper; for example, a level 2 department holds level 3
                            // users.
                            dept_node.setLevel_num(String.valueOf(user.getLevel_num()));
                            mShowList.add(dept_node);
                        }
                        // Users with an empty id or the code "Admin" get no leaf, although their
                        // department node is still added.
                        if (!TextUtils.isEmpty(user.getUser_id()) && !user.getUser_code().equals("Admin")) {
                            TreeLevelNode user_node = new TreeLevelNode();
                            user_node.setChr_id(user.getUser_id());
                            user_node.setChr_code(user.getUser_code());
                            user_node.setChr_name(user.getUser_name());
                            user_node.setParent_id(user.getDept_id());
                            user_node.setIs_leaf("1");
                            user_node.setLevel_num(String.valueOf(user.getLevel_num() + 1));
                            mShowList.add(user_node);
                        }
                    }
                }
                if (mRound == ChooseRound.All || mRound == ChooseRound.Group) {
                    TreeLevelNode group_node = new TreeLevelNode();
                    group_node.setChr_id("group");
                    group_node.setChr_code("0");
                    group_node.setChr_name("我的群聊");
                    group_node.setParent_id("");
                    group_node.setIs_leaf("0");
                    group_node.setLevel_num("0");
                    // The group root is inserted at index 0, so it precedes the departments, while
                    // its group leaves are appended after them.
                    mShowList.add(0, group_node);
                    for (IM_Group group : IM_Static.getIMGroup()) {
                        TreeLevelNode user_node = new TreeLevelNode();
                        user_node.setChr_id(group.getId());
                        user_node.setChr_code("");
                        user_node.setChr_name(group.getName());
                        user_node.setParent_id("group");
                        user_node.setIs_leaf("1");
                        user_node.setLevel_num("1");
                        mShowList.add(user_node);
                    }
                }

                // Departments with no remaining users are pruned before the list reaches the
                // adapter.
                removeAllNullDept();

                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (253 == msg.what) {
                    initEleListView();
                } else {
                    initDataError(true);
                }
                return true;
            }

        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void initEleListView() {
        ListView lv_user = (ListView) findViewById(R.id.lv_user);
        try {
            mAdapter = new NBYBUserChooseEleAdapter<TreeLevelNode>(lv_user, this, mShowList, 10, mType == ChooseType.Single);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Only leaf taps in single mode produce a result; other taps are left to the
                    // adapter.
                    if (mType == ChooseType.Single && node.isLeaf()) {
                        Bundle bundle = new Bundle();
                        IM_UserChoose user = new IM_UserChoose();
                        // A leaf counts as a group only when its parent is the "group" root.
                        if (node.getpId().equals("group")) {
                            user.setType("group");
                        } else {
                            user.setType("user");
                        }
                        user.setId(node.getId());
                        user.setName(node.getName());
                        bundle.putSerializable("choose", user);
                        Intent intent = new Intent();
                        intent.putExtra("data", bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onCheckChange(Node node, int position, List<Node> allSelectedNode) {

                }
            });

            lv_user.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            // If the adapter cannot be built, mAdapter stays null and sendOK later returns without
            // a result.
            e.printStackTrace();
        }
    }

    private void sendOK() {
        if (mAdapter == null) return;
        List<Node> users = mAdapter.getAllNode();
        List<IM_User> mSelectUsers = new ArrayList<>();
        List<IM_Group> mSelectGroup = new ArrayList<>();
        for (Node node : users) {
            // A node is matched back by both id and parent id, so a user and a group that share an
            // id are still told apart.
            if (node.isChecked() && node.isLeaf() && !node.getpId().isEmpty()) {
                for (TreeLevelNode user : mShowList) {
                    if (node.getId().equals(user.getChr_id()) && node.getpId().equals(user.getParent_id())) {
                        if ("group".equals(user.getParent_id())) {
                            IM_Group group = new IM_Group();
                            group.setId(user.getChr_id());
                            group.setName(user.getChr_name());
                            mSelectGroup.add(group);
                        } else {
                            mSelectUsers.add(new IM_User(user.getChr_id(), user.getChr_name()));
                        }
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", (Serializable) mSelectUsers);
        bundle.putSerializable("group", (Serializable) mSelectGroup);
        intent.putExtra("data", bundle);
        // Counts every leaf in mShowList, and "all" is true when the selections equal that count.
        // For example, 3 users and 2 groups give 5 leaves, so checking all 5 sets it to true.
        int user = 0;
        for (TreeLevelNode node : mShowList) {
            if ("1".equals(node.getIs_leaf())) {
                user++;
            }
        }

        intent.putExtra("all", (mSelectUsers.size() + mSelectGroup.size()) == user);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Repeats passes until one removes nothing. Each pass collects branch ids, drops any that some
     * node names as its parent, and removes the nodes that remain. For example, with A holding
     * only an empty B, pass 1 removes B, pass 2 removes A, and pass 3 stops. An empty "group" root
     * is removed the same way.
     */
    private void removeAllNullDept() {
        while (true) {
            Map<String, String> temp = new HashMap<>();
            for (TreeLevelNode node : mShowList) {
                if (node.getIs_leaf().equals("0")) {
                    temp.put(node.getChr_id(), "");
                }
            }
            for (TreeLevelNode node : mShowList) {
                temp.remove(node.getParent_id());
            }
            int conut = 0;
            for (int i = 0; i < mShowList.size(); i++) {
                TreeLevelNode node = mShowList.get(i);
                if (temp.containsKey(node.getChr_id())) {
                    mShowList.remove(node);
                    conut++;
                    // Steps back after a removal, because the following elements shift down by one
                    // and would otherwise be skipped.
                    i--;
                }
            }
            if (conut == 0) {
                break;
            }
        }
    }
}
