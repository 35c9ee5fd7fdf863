/*
 * Carries the extra per-message detail that IM_Message and IM_GroupMessage reach through
 * getContentClob: a notice type, an image thumbnail id, file size and type, and forwarding data.
 * It is plain state with getters and setters, and its members do not depend on each other. It is
 * Serializable so it can travel inside the serializable message classes.
 */
package cn.belsavan.server_im.entity;

import java.io.Serializable;
import java.util.List;

public class ContentClob implements Serializable {
    private String noticeType = "";
    private String imageThumbnailId = "";
    private long fileSize = 0L;
    private String fileType = "";

    /**
     * Ids of forwarded messages. This stays null until it is set, unlike the string fields, which
     * start as empty strings.
     */
    private List<Long> forwardMessageList;

    private Integer forwardMessageOrigin;

    private String forwardMessageOriginName;


    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getImageThumbnailId() {
        // Maps a null stored through the setter back to "", as getFileType does. getNoticeType has
        // no such guard and returns null after setNoticeType(null).
        return imageThumbnailId == null ? "" : imageThumbnailId;
    }

    public void setImageThumbnailId(String imageThumbnailId) {
        this.imageThumbnailId = imageThumbnailId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType == null ? "" : fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<Long> getForwardMessageList() {
        return forwardMessageList;
    }

    public void setForwardMessageList(List<Long> forwardMessageList) {
        this.forwardMessageList = forwardMessageList;
    }

    public Integer getForwardMessageOrigin() {
        return forwardMessageOrigin;
    }

    public void setForwardMessageOrigin(Integer forwardMessageOrigin) {
        this.forwardMessageOrigin = forwardMessageOrigin;
    }

    public String getForwardMessageOriginName() {
        return forwardMessageOriginName;
    }

    public void setForwardMessageOriginName(String forwardMessageOriginName) {
        this.forwardMessageOriginName = forwardMessageOriginName;
    }
}
