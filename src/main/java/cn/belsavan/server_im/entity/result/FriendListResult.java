/*
 * Response wrapper whose data holds the friend list as user records.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_User;

import java.util.List;

public class FriendListResult extends ResultBase {
    private List<IM_User> data;

    public List<IM_User> getData() {
        return data;
    }
}
