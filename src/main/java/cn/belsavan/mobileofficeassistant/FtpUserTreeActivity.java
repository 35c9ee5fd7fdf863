/*
 * Lets the user drill down through servers, divisions, user types, enterprises and users, and
 * returns the picked user node to the caller as the "selected" extra with RESULT_OK. Each level's
 * children are fetched on a background AsyncProcess and cached in mData, keyed by their parent
 * node. mCurParent marks the level on screen, and mShowData mirrors its children for the adapter.
 * refresh() either shows a cached level or calls loadData, whose completion message calls refresh
 * again. Back navigation climbs through getParent, and a level holding a single server or division
 * is skipped automatically.
 */
package cn.belsavan.mobileofficeassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.FtpUserTreeAdapter;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeDiv;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeEnUsr;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeNode;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeServer;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeType;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FtpUserTreeHelp;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FtpUserTreeActivity extends BaseActivity {

    private TextView mTv_tier;
    private LinearLayout mDev_line;
    FtpUserTreeAdapter mAdapter = null;
    private TextView mTv_null_hint;

    /**
     * Cache of children per parent node, with the null key holding the server list. A missing key
     * means the level was never loaded; a key with an empty array means it loaded but has no
     * children.
     */
    HashMap<FtpUserTreeNode, FtpUserTreeNode[]> mData = new HashMap<>();

    /**
     * Null stands for the top, server level; every other value is the node whose children are
     * listed.
     */
    FtpUserTreeNode mCurParent = null;
    private TextView mTitle;

    ListView mListView = null;
    List<FtpUserTreeNode> mShowData = new ArrayList<FtpUserTreeNode>();

    private boolean mType_finish = false; // the only division was selected automatically

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText(R.string.choose_friend);
        mTv_tier = (TextView) findViewById(R.id.tv_tier);
        mDev_line = (LinearLayout) findViewById(R.id.dev_line);
        mTv_null_hint = (TextView) findViewById(R.id.tv_null_hint);
        mListView = (ListView) findViewById(R.id.list);
        // The adapter keeps this same list instance, so refresh() must change mShowData in place
        // rather than replace it.
        mAdapter = new FtpUserTreeAdapter(this, mShowData);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBack();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the cached array for the current level, which matches
                // the adapter's order because refresh() copies that array into mShowData as is.
                FtpUserTreeNode[] nodes = mData.get(mCurParent);
                if (nodes != null) {
                    FtpUserTreeNode itemNode = nodes[position];
                    if (itemNode.getType() == FtpUserTreeNode.NodeType.Enterprise && ((FtpUserTreeEnUsr) itemNode).isUserEmpty()) {
                        return; // the enterprise has no user, skip it
                    }
                    // Servers, divisions, types and enterprises open a new level; a user ends the
                    // activity with the result.
                    if (itemNode.getType() != FtpUserTreeNode.NodeType.User) {
                        mCurParent = itemNode;
                        refresh();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("selected", itemNode);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    public void getData() {
        // The first call has mCurParent null, so it starts the server-list load.
        refresh();
    }

    void showBack() {
        if (mCurParent != null) {
            // A division picked automatically had no sibling to choose from, so backing out of it
            // closes the activity instead of climbing to that one-choice level.
            if (mCurParent.getType() == FtpUserTreeNode.NodeType.Div && mType_finish) {
                finish();
            } else {
                mCurParent = mCurParent.getParent();
                refresh();
            }
        } else {
            finish();
        }
    }

    /**
     * Enterprise children are only stored by loadData_eu, so an enterprise with no cache entry has
     * nothing to fetch and gets a toast. getTier runs even while a load is pending, so the
     * breadcrumb updates at once, before the new list arrives.
     */
    void refresh() {

        if (!mData.containsKey(mCurParent)) {
            if (mCurParent != null && mCurParent.getType() == FtpUserTreeNode.NodeType.Enterprise) {
                Toast.makeText(this, "No more data", Toast.LENGTH_SHORT).show();
            } else {
                loadData(mCurParent);
            }
        } else {
            FtpUserTreeNode[] nodes = mData.get(mCurParent);
            mShowData.clear();
            mShowData.addAll(Arrays.asList(nodes));

            mAdapter.notifyDataSetChanged();
        }

        getTier();
    }

    private void getTier() {

        if (!mShowData.isEmpty()) {
            // The title follows the type of the first shown item, because every entry at one level
            // shares a type.
            switch (mShowData.get(0).getType()) {
                case Server:
                    mTitle.setText(R.string.choose_server);
                    break;
                case Div:
                    mTitle.setText(R.string.choose_div);
                    break;
                case UType:
                    mTitle.setText(R.string.choose_utype);
                    break;
                case Enterprise:
                    mTitle.setText(R.string.choose_enterprise);
                    break;
                case User:
                    mTitle.setText(R.string.choose_user);
                    break;
            }

            mTv_null_hint.setVisibility(View.GONE);
            mTv_null_hint.setText("");
        } else {
            mTv_null_hint.setVisibility(View.VISIBLE);
            mTv_null_hint.setText(R.string.ftp_null_hint);
        }

        StringBuilder str = new StringBuilder();
        FtpUserTreeNode node = mCurParent;
        if (node != null) {
            // The names are prepended while walking up, so server S with division D shows as "S >
            // D > ".
            do {
                str.insert(0, node.getName() + " > ");
                node = node.getParent();
            } while (node != null);
        }

        if (str.length() == 0) {
            mTv_tier.setVisibility(View.GONE);
            mDev_line.setVisibility(View.GONE);
        } else {
            mTv_tier.setText(str.toString());
            mTv_tier.setVisibility(View.VISIBLE);
            mDev_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The background run fills mData for the node's level, releases the connection, then posts
     * 255, which handle() turns into refresh() on the UI thread. Enterprise and user nodes match
     * no branch, so only the connection is made. Message 247 steps back one level through
     * showBack().
     */
    void loadData(final FtpUserTreeNode node) {
        AsyncProcess.AsyncCallback callback = new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess p, Context ctx) {
                SharedLib lib = p.connectServer();
                if (node == null) {
                    loadData_ser(lib);
                } else {
                    FtpUserTreeNode.NodeType type = node.getType();
                    if (type == FtpUserTreeNode.NodeType.Server) {
                        loadData_div(lib, (FtpUserTreeServer) node);
                    } else if (type == FtpUserTreeNode.NodeType.Div) {
                        loadData_type((FtpUserTreeDiv) node);
                    } else if (type == FtpUserTreeNode.NodeType.UType) {
                        loadData_eu(lib, (FtpUserTreeType) node);
                    }
                }
                lib.release();
                // This is posted only after mData is filled, so the refresh it triggers finds the
                // new level in the cache.
                p.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context ctx, Message msg) {
                if (msg.what == 255) {
                    refresh();
                    return true;
                } else if (msg.what == 247) {
                    showBack();
                }
                return false;
            }
        };

        AsyncProcess process = new AsyncProcess(this, callback);
        process.showProgressDlg(R.string.loading_wait, false, false);
        process.start();
    }

    void loadData_ser(SharedLib lib) {
        FtpUserTreeServer[] sers = FtpUserTreeHelp.getServerList(lib);
        mData.put(null, sers);
        // A lone server becomes the current level and its divisions load in the same background
        // run. With one server and one division, mCurParent ends at that division and the user
        // types show directly.
        if (sers.length == 1) {
            mCurParent = sers[0];
            loadData_div(lib, sers[0]);
        }
    }

    void loadData_div(SharedLib lib, FtpUserTreeServer ser) {
        FtpUserTreeDiv[] divs = FtpUserTreeHelp.getDivList(lib, ser);
        mData.put(ser, divs);

        if (divs.length == 1) {
            mCurParent = divs[0];
            loadData_type(divs[0]);
            // This marks the division as chosen automatically, so showBack() closes the activity
            // from it.
            mType_finish = true;
        }
    }

    void loadData_type(FtpUserTreeDiv div) {
        // The types come from the division alone, with no server connection.
        FtpUserTreeType[] types = FtpUserTreeHelp.getTypeList(div);
        mData.put(div, types);
    }

    void loadData_eu(SharedLib lib, FtpUserTreeType utype) {
        FtpUserTreeEnUsr[] euMixed = FtpUserTreeHelp.getEUList(lib, utype);
        // Entries with parent id 0 form the first level under the user type.
        List<FtpUserTreeEnUsr> euList = loadData_eu_sub(euMixed, 0);

        FtpUserTreeEnUsr[] euList_arr = euList.toArray(new FtpUserTreeEnUsr[euList.size()]);
        mData.put(utype, euList_arr);

        // breadth-first walk: attach each enterprise's children by parent id
        List<FtpUserTreeEnUsr> queue = new ArrayList<FtpUserTreeEnUsr>(euList);
        while (!queue.isEmpty()) {
            FtpUserTreeEnUsr parent = queue.get(0);
            queue.remove(0);

            // Only enterprises can own children; users pass through the queue without being
            // expanded.
            if (parent.getType() == FtpUserTreeNode.NodeType.Enterprise) {
                List<FtpUserTreeEnUsr> child = loadData_eu_sub(euMixed, parent.getId());
                // For example, with E1 (id 1, pId 0), U1 (pId 1) and E2 (id 2, pId 0), the first
                // level is E1 and E2, E1 gets U1 as a child, and E2 is marked user-empty, which
                // makes the click handler ignore it.
                if (child.isEmpty()) {
                    parent.setUserEmpty(true);
                } else {
                    mData.put(parent, child.toArray(new FtpUserTreeNode[child.size()]));
                }
                queue.addAll(child);
            }
        }
    }

    /**
     * This collects the entries with the given parent id and nulls them in the shared array. Each
     * entry is then attached at most once, so the walk in loadData_eu ends even with repeated or
     * cyclic ids. The caller's array is consumed by this.
     */
    List<FtpUserTreeEnUsr> loadData_eu_sub(FtpUserTreeEnUsr[] euMixed, int pId) {

        List<FtpUserTreeEnUsr> list = new ArrayList<FtpUserTreeEnUsr>();
        for (int i = 0; i < euMixed.length; ++i) {
            if (euMixed[i] != null && euMixed[i].getPId() == pId) {
                list.add(euMixed[i]);
                euMixed[i] = null;
            }
        }

        return list;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key climbs one level, just like the on-screen back button.
        showBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ftp_user_tree;
    }
}
