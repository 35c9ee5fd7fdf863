/*
 * Response wrapper holding a list of chat messages, which the forward page parses with Gson.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_Message;

import java.util.List;

public class MessageRecordResult extends ResultBase {
    private List<IM_Message> data;

    public List<IM_Message> getData() {
        return data;
    }
}
