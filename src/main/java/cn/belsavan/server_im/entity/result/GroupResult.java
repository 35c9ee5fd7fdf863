/*
 * Response wrapper whose data holds a list of group records.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_Group;

import java.util.List;

public class GroupResult extends ResultBase {
    private List<IM_Group> data;

    public List<IM_Group> getData() {
        return data;
    }
}
