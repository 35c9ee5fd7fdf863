/*
 * Chat message model that adapts a server record to the IMessage interface of the jiguang IMUI
 * list, which reads its id, sender, text, time, progress and file path through the overridden
 * getters. The view type and delivery status are worked out on every call by comparing cu_id with
 * the logged-in user's id from OANetHelper, unless setOverType or setOverStatus has pinned a
 * value. Setters fill the record field by field.
 */
package cn.belsavan.im.entity;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;
import java.util.HashMap;

public class IM_Message implements IMessage, Serializable {

    /**
     * These are plain int view types for file messages, which getType returns in place of a
     * MessageType ordinal when msg_type is 2.
     */
    public final static int SEND_FILE = 13;
    public final static int RECEIVE_FILE = 14;

    private String cg_id;
    private String cu_id;
    private String cu_code;
    private String cu_name;
    private String cu_login_code;
    private int id;
    private String msg;
    private int msg_type;// 0 文本 1图片 2文件
    private String file_id;
    private String filesize;
    private int unreadnum = -1; // 已读消息数量 明细里
    /**
     * Progress defaults to 1 and reaches the list as a string through getProgress.
     */
    private int progress = 1;
    private String cdate;
    private String file_path = "";

    private boolean updateAvatar = true;

    /**
     * A non-null overStatus replaces the derived status, and overType does the same for the view
     * type, with -1 meaning no override.
     */
    private MessageStatus overStatus;
    private int overType = -1;

    @Override
    public String getMsgId() {
        // The int id becomes a string by concatenation, so id 42 yields "42".
        return id + "";
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public IM_User getFromUser() {
        // A new IM_User is built on each call, with cu_id, cu_code and cu_name filling its
        // user_id, user_code and user_name, so its getId returns this message's cu_id.
        return new IM_User(cu_id, cu_code, cu_name);
    }

    @Override
    public String getProgress() {
        return progress + "";
    }

    @Override
    public int getUnReadNum() {
        return unreadnum;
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
    public long getDuration() {
        return 0;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public String getTimeString() {
        return cdate;
    }

    @Override
    public int getType() {
        // An override set through setOverType wins and skips the sender check entirely.
        if (overType != -1) {
            return overType;
        }
        boolean isOutgoing = OANetHelper.getUserID().equals(cu_id);
        int type;
        // For example, msg_type 2 from the logged-in user yields SEND_FILE (13) and from anyone
        // else yields RECEIVE_FILE (14); any value other than 0, 1 or 2 is shown as an EVENT.
        switch (msg_type) {
            case 0:
                type = isOutgoing ? MessageType.SEND_TEXT.ordinal() : MessageType.RECEIVE_TEXT.ordinal();
                break;
            case 1:
                type = isOutgoing ? MessageType.SEND_IMAGE.ordinal() : MessageType.RECEIVE_IMAGE.ordinal();
                break;
            case 2:
                type = isOutgoing ? SEND_FILE : RECEIVE_FILE;
                break;
            default:
                type = MessageType.EVENT.ordinal();
                break;
        }
        return type;
    }

    @Override
    public MessageStatus getMessageStatus() {
        if (overStatus != null) {
            return overStatus;
        } else {
            // Without an override, a message is always reported as succeeded: sent when cu_id is
            // the logged-in user's id, received otherwise.
            boolean isOutgoing = OANetHelper.getUserID().equals(cu_id);
            return isOutgoing ? MessageStatus.SEND_SUCCEED : MessageStatus.RECEIVE_SUCCEED;
        }
    }

    @Override
    public String getText() {
        return msg;
    }

    @Override
    public String getMediaFilePath() {
        return file_path;
    }

    /**
     * Passing -1 clears the override, so getType derives the type again.
     */
    public void setOverType(int type) {
        this.overType = type;
    }

    /**
     * Passing null clears the override, so getMessageStatus derives the status again.
     */
    public void setOverStatus(MessageStatus status) {
        this.overStatus = status;
    }

    public String getCg_id() {
        return cg_id;
    }

    public void setCg_id(String cg_id) {
        this.cg_id = cg_id;
    }

    public String getCu_id() {
        return cu_id;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    public String getCu_code() {
        return cu_code;
    }

    public void setCu_code(String cu_code) {
        this.cu_code = cu_code;
    }

    public String getCu_name() {
        return cu_name;
    }

    public void setCu_name(String cu_name) {
        this.cu_name = cu_name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_id() {
        return file_id;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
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
}
