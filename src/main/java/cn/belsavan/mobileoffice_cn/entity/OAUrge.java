/*
 * Holds the read-only reminder details for one item, bill_title, cur_node_sname and recv_uname,
 * each returned exactly as stored.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 催办：业务当前办理信息
 */
public class OAUrge implements Serializable {

    private String bill_title;
    private String cur_node_sname;
    private String recv_uname;

    public String getBill_title() {
        return bill_title;
    }

    public String getCur_node_sname() {
        return cur_node_sname;
    }

    public String getRecv_uname() {
        return recv_uname;
    }
}
