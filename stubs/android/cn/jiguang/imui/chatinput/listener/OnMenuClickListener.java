// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the actions of ChatInputView.
package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.model.FileItem;

import java.util.List;

public interface OnMenuClickListener {
    /**
     * @return true when the text was taken (the input is then cleared)
     */
    boolean onSendTextMessage(CharSequence input);

    void onSendFiles(List<FileItem> list);

    /**
     * The switchTo* methods return true to let the input view open the item's panel.
     */
    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();
}
