package cn.belsavan.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点: built by TreeListViewAdapter from the fields id, pId, code, name, level_num, is_leaf of the
 * caller's data class.
 */
public class Node {
    private String id = "";
    private String pId = "";
    private String code = "";
    private String name = "";
    private String levelNum;
    private String isLeaf;
    private int level;
    private boolean expand;
    private boolean checked;
    private int icon = -1;
    private Node parent;
    private final List<Node> children = new ArrayList<>();

    public Node() {
    }

    public Node(String id, String pId, String code, String name) {
        this.id = id;
        this.pId = pId;
        this.code = code;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(String levelNum) {
        this.levelNum = levelNum;
    }

    void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    /** The is_leaf value when the data has one ("1" = leaf), else: no children. */
    public boolean isLeaf() {
        if (isLeaf != null && !isLeaf.isEmpty()) return "1".equals(isLeaf);
        return children.isEmpty();
    }

    /** Depth in the tree, roots = 0. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        if (!expand) {
            for (Node c : children) c.setExpand(false);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Icon resource of the row, -1 = none. */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /** True when every ancestor is expanded, i.e. the row is shown. */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
