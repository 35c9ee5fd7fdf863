/*
 * Holds one file entry tied to a message, together with sender, chat partner, chat type and send
 * time, all as strings, including the file size. Most fields have only getters, and filepath and
 * clob are the only ones with setters. The message's extra detail exists in two forms: contentClob
 * as a raw string and clob as a parsed ContentClob. Nothing in this class keeps the two in step.
 */
package cn.belsavan.server_im.entity;

public class IM_FileManager {
    private String messageId;
    private String contentClob;
    private String contentType;
    private String fileId;
    private String fileName;
    private String fileType;
    private String filepath;
    private String fileSize;
    /**
     * Parsed counterpart of the contentClob string. It is set on its own through setClob and is
     * not derived from that string.
     */
    private ContentClob clob;

    private String sendUserId;
    private String sendUsername;
    private String chatUserId;
    private String chatUsername;
    private String chatType;
    private String sendTime;
    private String self;

    public String getMessageId() {
        return messageId;
    }

    public String getContentClob() {
        return contentClob;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getSendUsername() {
        // Null becomes "" here and in getChatUsername. The other getters return their fields as
        // stored, null included.
        return sendUsername == null ? "" : sendUsername;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public String getChatUsername() {
        return chatUsername == null ? "" : chatUsername;
    }

    public String getChatType() {
        return chatType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSelf() {
        return self;
    }

    public String getFilepath() { return filepath; }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public ContentClob getClob() {
        return clob;
    }

    public void setClob(ContentClob clob) {
        this.clob = clob;
    }
}
