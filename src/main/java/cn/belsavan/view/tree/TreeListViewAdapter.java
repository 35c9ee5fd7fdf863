/*
 * Turns a flat list of caller objects into a tree of Nodes and shows the expanded part of it in a
 * ListView. Fields are read by reflection, and nodes are linked to parents through pId. The result
 * is flattened depth-first into mAllNodes, each parent followed by its subtree. mNodes is the
 * visible subset in the same order, and it is rebuilt on every notifyDataSetChanged. A row tap
 * toggles a branch, and a tap on the row's check box checks or unchecks the node with all its
 * descendants. The subclass builds each row in getConvertView, and this class indents the row and
 * wires its check box.
 */
package cn.belsavan.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.belsavan.mobileoffice_cn.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器: turns the caller's rows (fields id, pId, code, name, level_num, is_leaf, read by
 * reflection) into a tree of Nodes shown in the ListView. A tap on a branch opens or closes it; the
 * row's check box checks a node and everything under it. Levels below defaultExpandLevel start
 * open. With isHide the rows have no check box (single choice by tapping).
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * Callbacks for row taps and for check changes; onCheckChange receives every checked node,
     * including hidden ones.
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);

        void onCheckChange(Node node, int position, List<Node> checkNodes);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    /**
     * All nodes in depth-first order; mNodes filters this list and so keeps the same order.
     */
    protected List<Node> mAllNodes;
    protected List<Node> mNodes = new ArrayList<>();
    protected boolean isHide;
    private OnTreeNodeClickListener mListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mTree = mTree;
        this.isHide = isHide;
        // The tree must be built before filterVisible, which reads mAllNodes.
        mAllNodes = buildNodes(datas, defaultExpandLevel);
        filterVisible();
        // Sets the ListView's item click listener, replacing any listener it already had.
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the visible rows, not mAllNodes.
                Node n = mNodes.get(position);
                // Only branches toggle; closing a branch also closes its descendants through
                // Node.setExpand.
                if (!n.isLeaf()) {
                    n.setExpand(!n.isExpand());
                    // The overridden notify rebuilds mNodes, so the branch's rows appear or
                    // disappear.
                    notifyDataSetChanged();
                }
                if (mListener != null) mListener.onClick(n, position);
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        mListener = listener;
    }

    private static String read(Object o, String fieldName) throws IllegalAccessException {
        // Walks up through superclasses so inherited fields are found too; the most-derived
        // class's field wins.
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                Object v = f.get(o);
                // Non-string values are turned into strings, e.g. the int 3 becomes "3".
                return v == null ? null : String.valueOf(v);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // A missing field gives null. nz turns that into "" for id, pId, code and name, while
        // level_num and is_leaf stay null.
        return null;
    }

    private List<Node> buildNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        Map<String, Node> byId = new HashMap<>();
        for (T t : datas) {
            Node n = new Node(nz(read(t, "id")), nz(read(t, "pId")), nz(read(t, "code")), nz(read(t, "name")));
            n.setLevelNum(read(t, "level_num"));
            n.setIsLeaf(read(t, "is_leaf"));
            nodes.add(n);
            // With duplicate ids, the first node is the one children attach to; the later ones are
            // still added as nodes.
            if (!byId.containsKey(n.getId())) byId.put(n.getId(), n);
        }
        List<Node> roots = new ArrayList<>();
        for (Node n : nodes) {
            // An empty pId, an unknown parent id or a node that is its own parent makes the node a
            // root.
            Node p = n.getpId().isEmpty() ? null : byId.get(n.getpId());
            if (p != null && p != n) {
                n.setParent(p);
                p.getChildren().add(n);
            } else {
                roots.add(n);
            }
        }
        List<Node> sorted = new ArrayList<>();
        // Roots, and the children under each parent, keep the order of the input data.
        for (Node r : roots) addDepthFirst(r, sorted, defaultExpandLevel);
        return sorted;
    }

    private void addDepthFirst(Node n, List<Node> out, int defaultExpandLevel) {
        out.add(n);
        // Opens branches above the given depth: defaultExpandLevel 1 opens only the roots (level
        // 0), and 0 opens none.
        if (!n.isLeaf()) n.setExpand(n.getLevel() < defaultExpandLevel);
        setIcon(n);
        for (Node c : n.getChildren()) addDepthFirst(c, out, defaultExpandLevel);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private void setIcon(Node n) {
        // Leaves get -1, meaning no icon; branches get the open or closed icon.
        n.setIcon(n.isLeaf() ? -1 : (n.isExpand() ? R.mipmap.tree_ex : R.mipmap.tree_ec));
    }

    private void filterVisible() {
        mNodes.clear();
        if (mAllNodes == null) return;
        for (Node n : mAllNodes) {
            // A node is shown when all its ancestors are open; its icon is refreshed here because
            // its expand state may have changed.
            if (n.isParentExpand()) {
                setIcon(n);
                mNodes.add(n);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        filterVisible();
        super.notifyDataSetChanged();
    }

    /**
     * Applies the same state to the whole subtree below the node.
     */
    private void setChecked(Node n, boolean checked) {
        n.setChecked(checked);
        for (Node c : n.getChildren()) setChecked(c, checked);
    }

    /**
     * Collects from mAllNodes in tree order, so collapsed rows that are checked are included.
     */
    private List<Node> getCheckedNodes() {
        List<Node> list = new ArrayList<>();
        for (Node n : mAllNodes) {
            if (n.isChecked()) list.add(n);
        }
        return list;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a node's id changes as rows above it open or close.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Node node = mNodes.get(position);
        View row = getConvertView(node, position, convertView, parent);
        // Indents 20 dp per level: level 2 at density 2 gives 80 px, replacing whatever left
        // padding the subclass set.
        row.setPadding(node.getLevel() * dp(20), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        CompoundButton box = findCheckBox(row);
        if (box != null) {
            // The listener is set again on each call because rows are recycled and the node for a
            // given row view changes.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(node, !node.isChecked());
                    notifyDataSetChanged();
                    if (mListener != null) mListener.onCheckChange(node, position, getCheckedNodes());
                }
            });
        }
        return row;
    }

    private int dp(int v) {
        return (int) (v * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Depth-first search for the first CompoundButton in the row; a row without one gets no check
     * handling.
     */
    private static CompoundButton findCheckBox(View v) {
        if (v instanceof CompoundButton) return (CompoundButton) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CompoundButton b = findCheckBox(g.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * The subclass builds or recycles the row for the node; afterwards, getView sets its left
     * padding and its check box click.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
