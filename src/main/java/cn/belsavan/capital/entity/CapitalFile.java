/*
 * Serializable record describing one file; CapitalFileAdapter reads its name for the icon, its
 * short name, its size and its creation date.
 */
package cn.belsavan.capital.entity;

import java.io.Serializable;

public class CapitalFile implements Serializable {
    /**
     * No setters exist, so these values only arrive through deserialization or reflection.
     */
    private String id,dirId,name,sname,filetype,md5sum,url,cuId,billId,cdate;
    /**
     * filesize is an int, so it cannot hold sizes above Integer.MAX_VALUE bytes.
     */
    private int filesize,linknum,isCurrentUserUpload,zbFileType,idx;
    private boolean bcrypt,breadonly;

    public String getId() {
        return id;
    }

    public String getDirId() {
        return dirId;
    }

    public String getName() {
        return name;
    }

    public String getSname() {
        return sname;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getFilesize() {
        return filesize;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public String getUrl() {
        return url;
    }

    public int getLinknum() {
        return linknum;
    }

    public String getCuId() {
        return cuId;
    }

    public boolean isBcrypt() {
        return bcrypt;
    }

    public boolean isBreadonly() {
        return breadonly;
    }

    public int getIsCurrentUserUpload() {
        return isCurrentUserUpload;
    }

    public String getBillId() {
        return billId;
    }

    public int getZbFileType() {
        return zbFileType;
    }

    public int getIdx() {
        return idx;
    }

    /**
     * Shown as-is in the file list row, with no parsing.
     */
    public String getCdate() {
        return cdate;
    }
}
