/*
 * Response wrapper whose data holds a list of group messages rather than a single one.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_GroupMessage;

import java.util.List;

public class MessageGroupRecordResult extends ResultBase {

    private List<IM_GroupMessage> data;

    public List<IM_GroupMessage> getData() {
        return data;
    }
}
