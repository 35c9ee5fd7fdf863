/*
 * Holds one saved phrase entry, and converts a phrase list into ChooseNode options for a picker.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户常用语（用户配置 k=phrase）
 */
public class OAPhrase implements Serializable {

    private String id;
    private String k;
    private String v;
    private int idx;
    private String remark;

    public String getId() {
        return id;
    }

    public String getV() {
        return v;
    }

    public int getIdx() {
        return idx;
    }

    public String getRemark() {
        return remark;
    }

    //常用语选项，顺序与列表一致；无常用语时为空数组
    public static ChooseNode[] getUserPhrase(List<OAPhrase> phrases) {
        if (phrases == null)
            return new ChooseNode[0];
        ChooseNode[] nodes = new ChooseNode[phrases.size()];
        for (int i = 0; i < phrases.size(); i++) {
            ChooseNode node = new ChooseNode();
            // The node id is the list position, not the phrase's own id, so a chosen id of 2 maps
            // back to phrases.get(2). Reordering the list changes which phrase an id points at.
            node.setId(i);
            node.setName(phrases.get(i).getV());
            nodes[i] = node;
        }
        return nodes;
    }
}
