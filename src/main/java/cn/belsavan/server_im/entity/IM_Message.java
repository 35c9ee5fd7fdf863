/*
 * Models one one-to-one chat message for the cn.jiguang IMUI list through IMessage, storing sender
 * and recipient ids, content, type code, status and file data. getType and getMessageStatus
 * compare sendId with OANetHelper.getUserID() to pick the sent or received form. getFromUser and
 * getText resolve the sender through IM_Static's shared user list. Its type and status mapping
 * matches IM_GroupMessage. It differs in the unread default, the fallback sender name and the
 * prefix it adds for type 100.
 */
package cn.belsavan.server_im.entity;

import android.text.TextUtils;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.HashMap;

public class IM_Message implements IMessage, Serializable {


    /**
     * File and forward view codes that getType returns. Text, image and event messages use
     * MessageType ordinals instead.
     */
    public static final int SEND_FILE = 13;

    public static final int RECEIVE_FILE = 14;

    public static final int SEND_FORWARD = 15;
    public static final int RECEIVE_FORWARD = 16;

    private long id;
    private int status;
    private String sendId;
    private String recvId;
    private String content;
    private int contentType;
    private String fileId;
    private String sendTime;
    /**
     * getUnReadNum returns this unchanged, and it stays -2 when setUnreadnum was never called.
     */
    private int unreadnum = -2;
    private String showTime;
    private int progress = 1;
    private String file_path = "";
    private boolean updateAvatar = true;
    private boolean isSelected = false;

    private ContentClob contentClob;

    @Override
    public String getMsgId() {
        return String.valueOf(id);
    }

    @Override
    public IM_User getFromUser() {
        IM_User user = IM_Static.getIMUserById(sendId);
        // An unknown sender becomes a throwaway user named by sendId, so its display text and
        // avatar fall back to the id. That user is not stored in IM_Static.
        return user != null ? user : new IM_User(sendId, sendId);
    }


    /**
     * Cases 10 and 11 name the sender (its id when it is not in IM_Static's user list). Type 100 gets a fixed prefix; every other type returns content unchanged.
     */
    @Override
    public String getText() {
        switch (contentType) {
            case 10:
                return getFromUser().getDisplayName() + "撤回一条消息";
            case 11:
                return getFromUser().getDisplayName() + "已读";
            case 100:
                return "通知:" + content;
            default:
                return content;

        }
    }

    public String getSendId() {
        // Null or empty becomes "" in this getter and in getRecvId and getFileId. getSendTime
        // returns its field as stored.
        return TextUtils.isEmpty(sendId) ? "" : sendId;
    }

    public String getRecvId() {
        return TextUtils.isEmpty(recvId) ? "" : recvId;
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


    @Override
    public String getProgress() {
        return String.valueOf(progress);
    }

    @Override
    public int getUnReadNum() {
        return unreadnum;
    }

    @Override
    public int getType() {
        // Self is true only when sendId equals the current user id, so a null sendId maps to the
        // received forms. For example, contentType 5 from another user yields RECEIVE_FILE (14),
        // while type 100 falls to the EVENT ordinal.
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
        // Returns null rather than "" when no display time is set.
        if (!TextUtils.isEmpty(showTime)) {
            return showTime;
        }
        return null;
    }

    @Override
    public MessageStatus getMessageStatus() {
        // The qualified name reaches this package's status codes, because the unqualified
        // MessageStatus is the returned type. A status matching neither UNSEND nor SENDFAIL reads
        // as succeeded, in the direction the sender check chose.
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
        // Always 0, and getExtras always returns null, since nothing here stores either value.
        return 0;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }


    public long getId() {
        return id;
    }

    public ContentClob getContentClob() {
        // Creates and keeps an empty ContentClob on first call, so the result is never null and
        // changes to it stay on this message.
        if (contentClob == null) {
            contentClob = new ContentClob();
        }
        return contentClob;
    }


    public String getSendTime() {
        return sendTime;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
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

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setContentClob(ContentClob contentClob) {
        this.contentClob = contentClob;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setUnreadnum(int unreadnum) {
        this.unreadnum = unreadnum;
    }


    public String getImageId() {
        // Uses the thumbnail id when a ContentClob exists with a non-empty one; otherwise it
        // returns the raw fileId, which can be null, unlike getFileId. Reading the field directly
        // means no ContentClob gets created.
        String photoID = fileId;
        if (contentClob != null && !TextUtils.isEmpty(contentClob.getImageThumbnailId())) {
            photoID = contentClob.getImageThumbnailId();
        }
        return photoID;
    }
}
