/*
 * Serializable record of one chat-group file and the user fields attached to it. Every field has a
 * plain getter and setter, with no checks or links between fields.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A file shared in a chat group. id is the group-file id; file_sid and file_id locate the stored
 * file for download; file_size is decimal text; file_type "1" is a directory.
 */
public class File_ChatGroupFile implements Serializable {
    /**
     * Not used by the share download path: shareGroupFileByFid builds its request from file_id and
     * file_sid instead.
     */
    private String id;
    /**
     * Passed with file_id to DownLoadHelper.makeFTPParams as the sid argument in
     * ShareUtil.shareGroupFileByFid. There, file_name is also used as the download name.
     */
    private String file_sid;
    private String file_id;
    private String file_name;
    /**
     * Stored as text with no parsing here. Callers converting it to a number must handle null or
     * non-numeric values.
     */
    private String file_size;
    /**
     * A String here, unlike the numeric file type that ShareUtil checks on InOutFile. Compare it
     * with "1".equals(...), not ==.
     */
    private String file_type;
    /**
     * Kept exactly as set; nothing here computes or checks the digest.
     */
    private String file_md5;
    /**
     * The user_* fields are set and read independently, and nothing here keeps them consistent
     * with each other.
     */
    private String user_sid;
    private String user_dcode;
    private String user_dname;
    private String user_id;
    private String user_code;
    private String user_name;
    /**
     * Stored as a mutable Date; both the getter and the setter pass the same instance through.
     */
    private Date ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile_sid() {
        return file_sid;
    }

    public void setFile_sid(String file_sid) {
        this.file_sid = file_sid;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getUser_sid() {
        return user_sid;
    }

    public void setUser_sid(String user_sid) {
        this.user_sid = user_sid;
    }

    public String getUser_dcode() {
        return user_dcode;
    }

    public void setUser_dcode(String user_dcode) {
        this.user_dcode = user_dcode;
    }

    public String getUser_dname() {
        return user_dname;
    }

    public void setUser_dname(String user_dname) {
        this.user_dname = user_dname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }
}
