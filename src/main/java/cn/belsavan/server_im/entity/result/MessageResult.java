/*
 * Response wrapper carrying one chat message as its data.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_Message;

public class MessageResult extends ResultBase {
    private IM_Message data;

    public IM_Message getData() {
        return data;
    }
}
