/*
 * Models one group-chat message for the cn.jiguang IMUI list through IMessage. It stores the raw
 * fields and turns them into the view type, status, display text and sender the list asks for.
 * getType and getMessageStatus decide direction by comparing sendId with OANetHelper.getUserID().
 * Sender lookup goes through IM_Static's shared user list, so results depend on that global state
 * at call time. Extra detail lives in a ContentClob that getContentClob creates lazily.
 */
package cn.belsavan.server_im.entity;

import android.text.TextUtils;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.HashMap;

public class IM_GroupMessage implements IMessage, Serializable {

    /**
     * View-type codes that getType returns for files and forwards. Text, image and event messages
     * use MessageType ordinals instead.
     */
    public static final int SEND_FILE = 13;
    public static final int RECEIVE_FILE = 14;
    public static final int SEND_FORWARD = 15;
    public static final int RECEIVE_FORWARD = 16;

    private long id;
    private String sendId;
    private String content;
    private int contentType;
    private String fileId;
    private int status;
    private String sendTime;
    private String groupId;
    private String sendNickName;
    /**
     * Starts at -1 until setUnReadNum assigns a count, and getUnReadNum returns it unchanged.
     */
    private int unreadMembercount = -1;
    private String showTime;
    /**
     * getProgress returns this as text, so the default reads as "1".
     */
    private int progress = 1;
    private String file_path = "";
    private boolean updateAvatar = true;
    private boolean isSelected = false;
    private String deviceType;

    private ContentClob contentClob;

    private String[] atUserIds;

    public IM_GroupMessage() {

    }

    @Override
    public String getMsgId() {
        return String.valueOf(id);
    }

    @Override
    public IM_User getFromUser() {
        IM_User user = IM_Static.getIMUserById(sendId);
        // An unknown sender becomes a throwaway user whose display name is sendNickName, or sendId
        // when no nickname was set. That user is not added to IM_Static.
        return user != null ? user : new IM_User(sendId, sendNickName == null ? sendId : sendNickName);
    }

    /**
     * Cases 10 and 11 name the sender (its nickname when it is not in IM_Static's user list).
     * Types 1, 2 and all others return the raw content.
     */
    @Override
    public String getText() {
        switch (contentType) {
            case 1:
                return content;
            case 2:
                return content;
            case 10:
                return getFromUser().getDisplayName() + "撤回一条消息";
            case 11:
                return getFromUser().getDisplayName() + "已读";
            default:
                return content;

        }
    }

    @Override
    public boolean isUpdateAvatar() {
        return updateAvatar;
    }

    @Override
    public void setUpdateAvatar(boolean updateAvatar) {
        this.updateAvatar = updateAvatar;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getTimeString() {
        // Returns null, not "", when showTime is null or empty.
        if (!TextUtils.isEmpty(showTime)) {
            return showTime;
        }
        return null;
    }

    @Override
    public String getProgress() {
        return String.valueOf(progress);
    }

    @Override
    public int getUnReadNum() {
        return unreadMembercount;
    }

    @Override
    public int getType() {
        // Self is true only when sendId equals the current user id, so a null sendId maps to the
        // received forms. For example, contentType 4 from someone else gives RECEIVE_FILE (14),
        // contentType 6 from self gives SEND_FORWARD (15), and an unlisted type such as 10 gives
        // the EVENT ordinal.
        boolean self = OANetHelper.getUserID().equals(sendId);
        switch (contentType) {
            case 1:
                return self ? MessageType.SEND_TEXT.ordinal() : MessageType.RECEIVE_TEXT.ordinal();
            case 3:
                return self ? MessageType.SEND_IMAGE.ordinal() : MessageType.RECEIVE_IMAGE.ordinal();
            case 2:
            case 4:
            case 5:
                return self ? SEND_FILE : RECEIVE_FILE;
            case 6:
                return self ? SEND_FORWARD : RECEIVE_FORWARD;
            default:
                return MessageType.EVENT.ordinal();
        }
    }

    @Override
    public MessageStatus getMessageStatus() {
        // The fully qualified name reaches this package's status codes, because the unqualified
        // MessageStatus is the type being returned. Any status that matches neither UNSEND nor
        // SENDFAIL reads as succeeded, in the direction the sender check chose.
        if (OANetHelper.getUserID().equals(sendId)) {
            if (status == cn.belsavan.server_im.entity.MessageStatus.UNSEND.code().intValue()) {
                return MessageStatus.SEND_GOING;
            }
            if (status == cn.belsavan.server_im.entity.MessageStatus.SENDFAIL.code().intValue()) {
                return MessageStatus.SEND_FAILED;
            }
            return MessageStatus.SEND_SUCCEED;
        } else {
            if (status == cn.belsavan.server_im.entity.MessageStatus.UNSEND.code().intValue()) {
                return MessageStatus.RECEIVE_GOING;
            }
            if (status == cn.belsavan.server_im.entity.MessageStatus.SENDFAIL.code().intValue()) {
                return MessageStatus.RECEIVE_FAILED;
            }
            return MessageStatus.RECEIVE_SUCCEED;
        }
    }

    @Override
    public String getMediaFilePath() {
        return file_path;
    }

    @Override
    public long getDuration() {
        // Always 0, and getExtras always returns null, since neither value is stored.
        return 0;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setSendNickName(String sendNickName) {
        this.sendNickName = sendNickName;
    }

    public void setUnReadNum(int unreadMembercount) {
        this.unreadMembercount = unreadMembercount;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setContentClob(ContentClob contentClob) {
        this.contentClob = contentClob;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSendId() {
        // Null or empty values come back as "", here and in the other TextUtils-guarded getters.
        // getSendTime and getAtUserIds return their fields as stored.
        return TextUtils.isEmpty(sendId) ? "" : sendId;
    }

    public String getFileId() {
        return TextUtils.isEmpty(fileId) ? "" : fileId;
    }

    public int getContentType() {
        return contentType;
    }

    public int getStatus() {
        return status;
    }

    public long getId() {
        return id;
    }

    public ContentClob getContentClob() {
        // Creates and keeps an empty ContentClob on first call, so the result is never null and
        // edits made to it persist on this message.
        if (contentClob == null) {
            contentClob = new ContentClob();
        }
        return contentClob;
    }

    public String getDeviceType() {
        return TextUtils.isEmpty(deviceType) ? "" : deviceType;
    }

    public String getGroupId() {
        return TextUtils.isEmpty(groupId) ? "" : groupId;
    }

    public String getSendNickName() {
        return TextUtils.isEmpty(sendNickName) ? "" : sendNickName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String[] getAtUserIds() {
        return atUserIds;
    }


    public String getImageId() {
        // Prefers the thumbnail id when a ContentClob exists and holds a non-empty one; otherwise
        // it uses the raw fileId, which, unlike getFileId, can be null. Reading the field directly
        // avoids creating a ContentClob the way getContentClob would.
        String photoID = fileId;
        if (contentClob != null && !TextUtils.isEmpty(contentClob.getImageThumbnailId())) {
            photoID = contentClob.getImageThumbnailId();
        }
        return photoID;
    }
}
