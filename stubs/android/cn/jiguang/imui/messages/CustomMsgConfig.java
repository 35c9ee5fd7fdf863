// Stand-in for the Aurora IMUI library (cn.jiguang.imui): a view type with its layout and holder class.
package cn.jiguang.imui.messages;

import cn.jiguang.imui.commons.models.IMessage;

public class CustomMsgConfig {
    final int viewType;
    final int resourceId;
    final boolean isSender;
    final Class<? extends BaseMessageViewHolder> clazz;

    /**
     * clazz needs a public (View, boolean isSender) constructor.
     */
    public CustomMsgConfig(int viewType, int resourceId, boolean isSender,
                           Class<? extends BaseMessageViewHolder> clazz) {
        this.viewType = viewType;
        this.resourceId = resourceId;
        this.isSender = isSender;
        this.clazz = clazz;
    }
}
