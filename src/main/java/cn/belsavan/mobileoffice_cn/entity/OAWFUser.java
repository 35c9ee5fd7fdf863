/*
 * Holds one workflow handler for a flow node, plus a check flag that the UI sets. getChosenRecever
 * turns the checked handlers into a list of receivers.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程经办人（按节点）
 */
public class OAWFUser implements Serializable {

    private int cur_node_id;
    //节点名称
    private String name;
    private String user_id;
    private String user_code;
    private String user_name;
    private String dept_id;
    private String dept_name;

    /**
     * Set through setCheck. Only users with this flag true are passed on by getChosenRecever.
     */
    private boolean check;

    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getName() {
        return name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    //勾选的经办人转为接收人
    public static List<OARecver> getChosenRecever(List<OAWFUser> users) {
        List<OARecver> list = new ArrayList<>();
        // A null list gives an empty list, not null.
        if (users == null)
            return list;
        for (OAWFUser u : users) {
            if (u.check) {
                OARecver r = new OARecver(u.user_id, u.dept_id, u.user_name);
                // List.contains compares with OARecver.equals, so checked entries it calls equal
                // give a single receiver, kept at the first one's place.
                if (!list.contains(r))
                    list.add(r);
            }
        }
        return list;
    }
}
