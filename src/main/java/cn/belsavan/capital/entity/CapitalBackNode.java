/*
 * Holds a return target node as an id and text, and filterNode keeps only nodes whose id appears
 * in the fixed SUPPORT_BACK_NODE list.
 */
package cn.belsavan.capital.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 退回节点
 */
public class CapitalBackNode implements Serializable {
    private String id;
    private String text;
    private final static String[] SUPPORT_BACK_NODE = new String[]{
            "node_001",
            "node_002",
            "node_003",
            "node_004",
            "node_005",
            "node_006"};

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * 过滤支持的节点
     */
    public static List<CapitalBackNode> filterNode(List<CapitalBackNode> list){
        // Works on a copy, so the input list is left unchanged; order is kept, and a node with a
        // null id is dropped.
        List<CapitalBackNode> result = new ArrayList<>(list);
        for(CapitalBackNode node : list){
            boolean flag = false;
            for(String id : SUPPORT_BACK_NODE){
                if(id.equals(node.id)){
                    flag = true;
                    break;
                }
            }
            // remove relies on equals, which this class does not override, so it removes that same
            // instance.
            if(!flag) result.remove(node);
        }
        return result;
    }
}
