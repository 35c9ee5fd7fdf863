/*
 * Serializable id/name pair for single-choice options, plus a helper that turns an array of
 * options into their names.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 单选项（编号 + 名称）
 */
public class ChooseNode implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //选项名称数组，顺序与选项一致
    public static String[] getNames(ChooseNode[] nodes) {
        // A null array gives an empty array; a null element throws, because getName is called on
        // it.
        if (nodes == null)
            return new String[0];
        String[] names = new String[nodes.length];
        // Names keep the array's order, so a chosen index in the names maps back to the same
        // option.
        for (int i = 0; i < nodes.length; i++) {
            names[i] = nodes[i].getName();
        }
        return names;
    }
}
