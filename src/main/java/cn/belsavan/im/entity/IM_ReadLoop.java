/*
 * Serializable pair of a group message id and a count, exposed through getters.
 */
package cn.belsavan.im.entity;

import java.io.Serializable;

public class IM_ReadLoop implements Serializable {
    private int id; // 群消息id
    private int unreadnum; // 已读消息数量

    public int getId() {
        return id;
    }

    public int getUnreadnum() {
        return unreadnum;
    }
}
