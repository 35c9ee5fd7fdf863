/*
 * Serializable bean for one document body or attachment: id, title, type, path and directory, each
 * with a plain getter and setter.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 正文/附件（filetype 1 正文，2 附件）
 */
public class Attachment implements Serializable {

    private String fileid;
    private String filetitle;
    /**
     * Per the class note, 1 means body and 2 means attachment; an unset value reads 0, which is
     * neither.
     */
    private int filetype;
    /**
     * Path and directory are kept as separate strings; nothing here joins them.
     */
    private String filepath;
    private String filedir;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFiletitle() {
        return filetitle;
    }

    public void setFiletitle(String filetitle) {
        this.filetitle = filetitle;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFiledir() {
        return filedir;
    }

    public void setFiledir(String filedir) {
        this.filedir = filedir;
    }
}
