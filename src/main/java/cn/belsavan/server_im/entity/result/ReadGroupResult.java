/*
 * Response wrapper whose data splits members into read and unread user lists.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_User;

import java.util.List;

public class ReadGroupResult extends ResultBase {

    private Read data;

    public Read getData() {
        return data;
    }

    /**
     * Non-static inner class, so every Read instance needs an enclosing ReadGroupResult.
     */
    public class Read {
        List<IM_User> readMember;
        List<IM_User> unreadMember;

        public List<IM_User> getReadMember() {
            return readMember;
        }

        public List<IM_User> getUnreadMember() {
            return unreadMember;
        }
    }

}
