/*
 * Tree node carrying an id, display text, level, an int leaf flag, a checked flag and a state
 * string, with children forming its subtree.
 */
package cn.belsavan.capital.entity;

import java.util.List;

/**
 * 按节点流程逐步到达的目标
 */
public class CapitalEle {
    private String id;
    private String text;
    private int levelNum;
    private int isLeaf;//是否最后一级
    private boolean checked;//选上否
    private String state;

    /**
     * Each child is itself a CapitalEle, so the tree can be walked recursively; the list stays
     * null when nothing sets it.
     */
    private List<CapitalEle> children;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getLevelNum() {
        return levelNum;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public boolean isChecked() {
        return checked;
    }

    public List<CapitalEle> getChildren() {
        return children;
    }

    public String getState() {
        return state;
    }
}
