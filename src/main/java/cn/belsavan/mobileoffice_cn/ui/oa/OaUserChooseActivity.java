/*
 * Lets the user pick OA recipients from a department tree built from the full user list. Callers
 * open it with one of the two static launchers, passing the already chosen recipients and,
 * optionally, a list that limits who may be shown. initData copies these extras. getData fetches
 * all users, builds department and user nodes, prunes empty departments, then posts message 253 so
 * the tree adapter is built and the current recipients are pre-checked. The confirm button maps
 * checked user nodes back to OARecver objects and returns them under "receiver" with an "all"
 * flag; callers read both through getResult and isAll.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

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
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.entity.TreeLevelNode;
import cn.belsavan.mobileoffice_cn.ui.adapter.NBYBUserChooseEleAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.tree.Node;
import cn.belsavan.view.tree.TreeListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OaUserChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the incoming recipients, used only to pre-check nodes, and is then cleared and reused
     * by sendOK as the result list.
     */
    private List<OARecver> mChosen = new ArrayList<>();
    /**
     * Raw users from the server, kept so checked nodes can be mapped back to full user records
     * when confirming.
     */
    private List<OAUser> mList = new ArrayList<>();
    private NBYBUserChooseEleAdapter<TreeLevelNode> mAdapter;

    /**
     * True only when a "limit" extra exists and is non-empty; an empty limit list behaves as no
     * limit at all.
     */
    private boolean hasLimit = false;
    private List<OARecver> mLimit = new ArrayList<>();

    /**
     * Flat node list for the tree: department nodes have is_leaf "0", user nodes "1", and each
     * node points to its parent through parent_id.
     */
    private List<TreeLevelNode> mShowList = new ArrayList<>();

    /**
     * The list is cast to Serializable, so it must be a serializable list type such as ArrayList
     * or the cast throws ClassCastException.
     */
    public static void gotoOaUserChoosePage(Activity activity, int requestCode, List<OARecver> Recv) {
        Intent intent = new Intent(activity, OaUserChooseActivity.class);
        intent.putExtra("receiver", (Serializable) Recv);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void gotoOaUserLimitPage(Activity activity, int requestCode, List<OARecver> Limit, List<OARecver> Recv) {
        Intent intent = new Intent(activity, OaUserChooseActivity.class);
        intent.putExtra("limit", (Serializable) Limit);
        intent.putExtra("receiver", (Serializable) Recv);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unchecked cast; returns null when the result carries no "receiver" extra.
     */
    public static List<OARecver> getResult(Intent intent) {
        return (List<OARecver>) intent.getSerializableExtra("receiver");
    }

    /**
     * Defaults to false when the extra is missing.
     */
    public static boolean isAll(Intent intent) {
        return intent.getBooleanExtra("all", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oauserchoose;
    }

    @Override
    protected boolean initData() {
        if (getIntent() == null) {
            initDataError(true);
            return false;
        }
        if (getIntent().hasExtra("limit")) {
            mLimit.clear();
            List<OARecver> data = (List<OARecver>) getIntent().getSerializableExtra("limit");
            if (data != null) {
                mLimit.addAll(data);
            }
            hasLimit = !mLimit.isEmpty();
        }

        mChosen.clear();
        // An absent "receiver" extra leaves mChosen empty, so nothing is pre-checked.
        List<OARecver> data = (List<OARecver>) getIntent().getSerializableExtra("receiver");
        if (data != null) {
            mChosen.addAll(data);
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.oa_user_choose);
        ImageView set = (ImageView) findViewById(R.id.set);
        set.setVisibility(View.VISIBLE);
        set.setImageResource(R.mipmap.tit_confirm);
        set.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set:
                sendOK();
                break;
        }
    }

    @Override
    public void getData() {
        AsyOkHttpThread asyOkHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                List<OAUser> list = OANetHelper.getAllUser(asyOkHttpThread, okHttpUtils, handler);
                // A null list returns without sending 253, so no tree is built.
                if (list == null) {
                    return;
                }
                mList.clear();
                mList.addAll(list);

                mShowList.clear();
                //列表去掉了Admin用户，会导致可能有部门无分组
                HashMap<String, String[]> hasId = new HashMap<>();
                //保存部门
                for (OAUser user : mList) {
                    // The first user seen for a dept_id creates that department node, using this
                    // user's pid and level_num; later users of the same department add no second
                    // node.
                    if (!hasId.containsKey(user.getDept_id())) {
                        hasId.put(user.getDept_id(), new
                                String[]{user.getDept_id(), user.getDept_code(), user.getDept_name()});
                        TreeLevelNode dept = new TreeLevelNode();
                        dept.setChr_id(user.getDept_id());
                        dept.setChr_code(user.getDept_code());
                        dept.setChr_name(user.getDept_name());
                        dept.setParent_id(user.getPid());
                        dept.setIs_leaf("0");//不是叶子节点
                        dept.setLevel_num(String.valueOf(user.getLevel_num()));
                        mShowList.add(dept);
                    }
                    //保存用户
                    if (!TextUtils.isEmpty(user.getUser_id())) {
                        // A user is kept if some limit entry matches both its user id and dept id,
                        // or has an empty user id and the same dept id. For example, a limit entry
                        // with user "" and dept "D1" admits every user in D1.
                        if (hasLimit) {
                            boolean isExist = false;
                            for (OARecver arecver : mLimit) {
                                if (arecver.getUser_id().equals(user.getUser_id()) && arecver.getDept_id().equals(user.getDept_id())) {
                                    isExist = true;
                                    break;
                                }
                                //无用户id时按部门匹配
                                if (TextUtils.isEmpty(arecver.getUser_id()) && arecver.getDept_id().equals(user.getDept_id())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                continue;
                            }
                        }
                        //去掉Admin用户
                        if (user.getUser_code().equals("Admin")) {
                            continue;
                        }
                        TreeLevelNode dept = new TreeLevelNode();
                        dept.setChr_id(user.getUser_id());
                        dept.setChr_code(user.getUser_code());
                        dept.setChr_name(user.getUser_name());
                        dept.setParent_id(user.getDept_id());
                        dept.setIs_leaf("1");//是叶子节点
                        // Users sit one level below their department, e.g. a department at level 2
                        // gets users at level 3.
                        dept.setLevel_num(String.valueOf(user.getLevel_num() + 1));
                        mShowList.add(dept);
                    }
                }
                // Pruning has to finish before message 253, because the adapter is built from
                // mShowList when that message is handled.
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
        });
        asyOkHttpThread.setHintMsg(getString(R.string.loading_wait)).start();
    }

    private void initEleListView() {
        ListView listView = (ListView) findViewById(R.id.lv_user);
        try {
            // If the constructor throws, mAdapter stays null, no list is shown, and sendOK returns
            // early.
            mAdapter = new NBYBUserChooseEleAdapter<>(listView, OaUserChooseActivity.this, mShowList, 10, false);
            // Runs before setAdapter so the first render already shows the pre-checked users.
            setDefaultCheck();
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) { //单击事件不处理
                }

                @Override
                public void onCheckChange(Node node, int position, List<Node> allNodes) { //选中事件不处理
                }
            });

            listView.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据已选接收人初始化选中用户
     */
    private void setDefaultCheck() {
        // Matches on user id only: for each recipient, the first node whose id equals that id is
        // checked, so a user listed under two departments is checked only once.
        List<Node> checkUser = new ArrayList<>();
        for (OARecver recver : mChosen) {
            Node node = new Node();
            node.setId(recver.getUser_id());
            checkUser.add(node);
        }
        // With no incoming recipients, the adapter's nodes are left untouched.
        if (!checkUser.isEmpty()) {
            List<Node> allNode = mAdapter.getAllNode();
            for (Node r : checkUser) {
                for (int i = 0; i < allNode.size(); i++) {
                    Node node = allNode.get(i);
                    if (r.getId().equals(allNode.get(i).getId())) {
                        //选中此节点
                        node.setChecked(true);
                        allNode.set(i, node);
                        break;
                    }
                }
            }
            mAdapter.setAllNode(allNode);
        }
    }


    private void sendOK() {
        if (mAdapter == null) {
            return;
        }
        mChosen.clear();
        List<Node> allChecked = mAdapter.getAllNode();
        for (Node node : allChecked) {
            // Only checked leaves with a non-empty parent id become recipients; checked department
            // nodes are ignored.
            if (node.isChecked() && node.isLeaf() && !node.getpId().isEmpty()) {
                if (hasLimit) {
                    // The first limit entry that fits decides. An exact user and department match
                    // adds that limit entry's own object. A department-wide entry builds a new
                    // recipient from the matching entry in mList. Either case breaks out, so later
                    // limit entries are not consulted.
                    for (OARecver rec : mLimit) {
                        if (node.getId().equals(rec.getUser_id()) && node.getpId().equals(rec.getDept_id())) {
                            mChosen.add(rec);
                            break;
                        } else if (rec.getUser_id().isEmpty() && node.getpId().equals(rec.getDept_id())) {
                            //无用户id时按部门匹配
                            for (OAUser user : mList) {
                                if (node.getId().equals(user.getUser_id()) && node.getpId().equals(user.getDept_id())) {
                                    rec = new OARecver();
                                    rec.setFromOAUser(user);
                                    mChosen.add(rec);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    // Without a limit, the first user in mList with the same user id and dept id
                    // becomes the recipient.
                    for (OAUser ou : mList) {
                        if (node.getId().equals(ou.getUser_id()) && node.getpId().equals(ou.getDept_id())) {
                            OARecver rec = new OARecver();
                            rec.setFromOAUser(ou);
                            mChosen.add(rec);
                            break;
                        }
                    }
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("receiver", (Serializable) mChosen);
        if (hasLimit) {
            // Counts limit entries with a non-empty getId. For example, 3 entries of which 2 have
            // ids give count 2, and choosing 2 recipients sets "all" to true.
            int count = 0;
            for (OARecver rec :
                    mLimit) {
                //有些带部门无用户
                if (!TextUtils.isEmpty(rec.getId())) {
                    count++;
                }
            }
            intent.putExtra("all", mChosen.size() == count);
        } else {
            // Counts users with an id that are not Admin, matching what the tree shows. For
            // example, 5 users, one of them Admin, give count 4, so only 4 chosen recipients set
            // "all" to true.
            int count = 0;
            for (OAUser rec :
                    mList) {
                //有些带部门无用户
                if (!TextUtils.isEmpty(rec.getUser_id()) && !"Admin".equals(rec.getUser_code())) {
                    count++;
                }
            }
            intent.putExtra("all", mChosen.size() == count);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Each pass first marks every department, then unmarks any department that is some node's
     * parent, then deletes those still marked. Deleting an empty child can leave its parent empty,
     * so passes repeat until one removes nothing. For example, if A is the parent of B and B has
     * no users, pass 1 removes B, pass 2 removes A, and pass 3 removes nothing and exits.
     */
    private void removeAllNullDept() {
        //移除所有无用户情况
        while (true) {//反复移除，直到没有空部门
            int rCount = 0;//移除个数
            HashMap<String, String> parentMap = new HashMap<>();
            for (TreeLevelNode node : mShowList) {
                if (node.getIs_leaf().equals("0")) {
                    //先认为没有子部门也没有用户
                    parentMap.put(node.getChr_id(), "");
                }
            }
            for (TreeLevelNode node : mShowList) {
                //如果存在子节点，也取消
                parentMap.remove(node.getParent_id());
            }
            for (int i = 0; i < mShowList.size(); i++) {
                TreeLevelNode node = mShowList.get(i);
                if (parentMap.containsKey(node.getChr_id())) {
                    // remove(Object) shifts later elements left, so i-- makes the loop revisit the
                    // index that now holds the next node.
                    mShowList.remove(node);
                    i--;
                    rCount++;
                }
            }
            if (rCount == 0) {
                break;
            }
        }

    }
}
