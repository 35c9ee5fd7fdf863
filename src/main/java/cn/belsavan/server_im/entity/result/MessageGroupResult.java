/*
 * Response wrapper carrying exactly one group message as its data.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_GroupMessage;

public class MessageGroupResult extends ResultBase {
    private IM_GroupMessage data;

    public IM_GroupMessage getData() {
        return data;
    }
}
