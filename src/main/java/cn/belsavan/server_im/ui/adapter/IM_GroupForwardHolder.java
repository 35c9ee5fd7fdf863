package cn.belsavan.server_im.ui.adapter;

import android.view.View;

import cn.belsavan.server_im.entity.IM_GroupMessage;

/**
 * 群聊,转发的聊天记录: the card of IM_ForwardHolder for group messages.
 */
public class IM_GroupForwardHolder extends IM_ForwardHolder<IM_GroupMessage> {

    public IM_GroupForwardHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
    }
}
