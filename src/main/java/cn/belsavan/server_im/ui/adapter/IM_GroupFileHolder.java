package cn.belsavan.server_im.ui.adapter;

import android.view.View;

import cn.belsavan.server_im.entity.IM_GroupMessage;

/**
 * 群聊,文件: the file row of IM_FileHolder for group messages.
 */
public class IM_GroupFileHolder extends IM_FileHolder<IM_GroupMessage> {

    public IM_GroupFileHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
    }
}
