/*
 * Shows the element tree for the table named by the table_name extra as a checkable list and
 * returns the chosen elements to the caller. getData posts the capital year and table name from a
 * background thread, flattens the nested reply into TreeLevelNode rows and hands them to the main
 * thread. There setData builds the adapter and re-checks the nodes saved in the static CHECKED
 * list. The confirm icon runs setOk, which joins the checked codes and names with commas, saves
 * the checked nodes to CHECKED for the next visit, and finishes with result code ELERESULT.
 */
package cn.belsavan.capital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.capital.entity.CapitalEle;
import cn.belsavan.capital.entity.result.EleResult;
import cn.belsavan.capital.utils.CapitalAddress;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.entity.TreeLevelNode;
import cn.belsavan.mobileoffice_cn.ui.adapter.EleAdapter;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.view.tree.Node;
import cn.belsavan.view.tree.TreeListViewAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

/**
 * 要素树页面
 */
public class CapitalEleListActivity extends BaseActivity {

    /**
     * Result code passed to setResult. It is 1, not RESULT_OK (-1), so callers have to test for
     * this value.
     */
    public static final int ELERESULT = 1;
    /**
     * Static, so the selection outlives this activity: setOk replaces it, and setDefaultCheck
     * reads it when the tree next loads.
     */
    public static List<Node> CHECKED = new ArrayList<>();
    private String mTable_name;
    ArrayList<TreeLevelNode> mData = new ArrayList<>();
    private EleAdapter<TreeLevelNode> mAdapter;
    private ListView mListView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_elelist;
    }

    @Override
    protected boolean initData() {

        mTable_name = getIntent().getStringExtra("table_name");
        // A missing or empty table name calls initDataError and returns false.
        if (TextUtils.isEmpty(mTable_name)) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.elelist);
        mListView = findViewById(R.id.lv_elelist);

        ImageView set = findViewById(R.id.set);
        set.setVisibility(View.VISIBLE);
        set.setImageResource(R.mipmap.tit_confirm);
        // A View holds one click listener, so if initListener's registration on the same icon runs
        // later, it replaces this one.
        set.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOk();
            }
        });
    }

    @Override
    public void getData() {

        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                HashMap<String, String> map = new HashMap<>();
                //请求参数
                map.put("year", StaticData.getgCapitalYear());
                map.put("tableName", mTable_name);
                map.put("code", "");
                // Every request sends an empty code and level 2. The top items of the reply become
                // level 1 rows.
                map.put("level", "2");
                Gson gson = new Gson();
                String param = gson.toJson(map);
                Response response = okHttpUtils.postJsonCapitalRequest(CapitalAddress.ELE_LIST, param);
                // When dealResponse returns true, run ends here without sending a message.
                if (thread.dealResponse(response)) return;

                String jsonStr = Objects.requireNonNull(response.body()).string();
                EleResult eleResult = gson.fromJson(jsonStr, EleResult.class);
                // Server code "0" is success. Any other code sends 252, which shows the failure
                // toast and closes the page.
                if (Objects.equals("0", eleResult.getCode())) {
                    List<CapitalEle> data1 = eleResult.getData();

                    ArrayList<TreeLevelNode> data = parseData(data1, "", 1);
                    Message msg = handler.obtainMessage();
                    msg.what = 253;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    mData.clear();
                    // The old rows are replaced rather than appended to, so a repeated load shows
                    // each row once.
                    mData.addAll((ArrayList<TreeLevelNode>) msg.obj);
                    setData();
                } else if (msg.what == 247) {
                    Toast.makeText(mActivity, "未查询到要素", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 252 || msg.what == 254) {
                    Toast.makeText(mActivity, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
                    finish();
                } else return false;

                return true;
            }
        });
        thread.start();
    }

    /**
     * Flattens the tree depth first: each element is followed at once by all its descendants.
     * parent_id is the parent's id ("" at the top), and level counts from 1. For example, A (id 1)
     * with child B (id 11) gives A at level 1 with parent "", then B at level 2 with parent 1.
     */
    private ArrayList<TreeLevelNode> parseData(List<CapitalEle> data, String parent_id, int level) {
        ArrayList<TreeLevelNode> nodeList = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            CapitalEle e = data.get(i);
            TreeLevelNode node = new TreeLevelNode();
            node.setChr_id(e.getId());
            node.setParent_id(parent_id);
            node.setChr_code(e.getId());
            // Every occurrence of the id is removed from the text, so text "101 Salaries" with id
            // "101" gives the name " Salaries".
            node.setChr_name(e.getText().replace(e.getId(), ""));
            node.setLevel_num(String.valueOf(level));
            // Only a null children list makes a leaf. An empty list is marked "0", and its
            // recursion adds no rows.
            node.setIs_leaf(e.getChildren() == null ? "1" : "0");

            nodeList.add(node);
            if (node.getIs_leaf().equals("0")) {
                nodeList.addAll(parseData(e.getChildren(), e.getId(), level + 1));
            }
        }
        return nodeList;
    }

    private void setData() {

        try {
            // The constructor can throw IllegalAccessException. Then the stack trace is printed
            // and the list stays without an adapter.
            mAdapter = new EleAdapter<TreeLevelNode>(mListView, this, mData, 10, false);
            // Must come after the adapter is created because it reads the adapter's nodes, and
            // before setAdapter so the list is attached with the saved checks already set.
            setDefaultCheck();
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                }

                @Override
                public void onCheckChange(Node node, int position, List<Node> checkNodes) {
                }
            });
            mListView.setAdapter(mAdapter);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /***
     * 设置默认选中的要素
     */
    private void setDefaultCheck() {
        // Marks the first node in the new tree whose id matches each saved node as checked. Saved
        // nodes with no match are ignored. The cost is the saved count times the node count.
        List<Node> nodes = CHECKED;
        if (nodes.isEmpty()) return;
        List<Node> allNode = mAdapter.getAllNode();
        for (Node node : nodes
        ) {
            for (int i = 0; i < allNode.size(); i++) {
                Node cacheNode = allNode.get(i);
                if (node.getId().equals(allNode.get(i).getId())) {
                    cacheNode.setChecked(true);
                    allNode.set(i, cacheNode);
                    break;
                }
            }
        }
        mAdapter.setAllNode(allNode);
    }

    /**
     * 选择后的结果
     */
    private void setOk() {
        try {
            StringBuilder setCode = new StringBuilder();
            StringBuilder setName = new StringBuilder();
            List<Node> defaultCheck = new ArrayList<>();
            List<Node> allNode = mAdapter.getAllNode();
            for (Node node:allNode) {
                if(node.isChecked()){
                    // A checked node with an empty id discards everything collected and stops the
                    // scan, so the result is two empty strings and CHECKED becomes empty.
                    if (node.getId().isEmpty()) {
                        setCode = new StringBuilder();
                        setName = new StringBuilder();
                        defaultCheck.clear();
                        break;
                    }else{
                        defaultCheck.add(node);
                        setCode.append(node.getCode()).append(",");
                        setName.append(node.getName()).append(",");
                    }
                }
            }
            // Drops the trailing comma: codes 101 and 102 build "101,102," and become "101,102".
            if (setCode.length() > 0) {
                setCode = new StringBuilder(setCode.substring(0, setCode.length() - 1));
            }
            if (setName.length() > 0) {
                setName = new StringBuilder(setName.substring(0, setName.length() - 1));
            }
            CHECKED = defaultCheck;

            Intent intent = new Intent();
            intent.putExtra("elesql", setCode.toString());
            intent.putExtra("elename", setName.toString());
            setResult(ELERESULT, intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
