/*
 * Read-only serializable record of one file, of the kind Meeting keeps in its agendas and files
 * lists. It holds ids, name, size, checksum, link count, URL, directory details, creator and
 * department. Only getters are defined, so the values stay as they were when the object was
 * filled.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class MeetingFile implements Serializable {

    private String id;
    private String bill_id;
    private String file_id;
    private int idx;
    private String file_name;
    /**
     * Stored as a long, so file sizes above the int range still fit.
     */
    private long filesize;
    /**
     * Holds the checksum as text; nothing in this class computes or checks it against the file.
     */
    private String md5sum;
    private int linknum;
    private String file_url;
    private String dir_id;
    private String dir_name;
    private int dir_enable;

    private String cu_id;
    private String cu_code;
    private String cu_name;

    private String dept_id;
    private String dept_code;
    private String dept_name;

    private String cdate;

    public String getId() {
        return id;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getFile_id() {
        return file_id;
    }

    public int getIdx() {
        return idx;
    }

    public String getFile_name() {
        return file_name;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public int getLinknum() {
        return linknum;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getDir_id() {
        return dir_id;
    }

    public String getDir_name() {
        return dir_name;
    }

    public int getDir_enable() {
        return dir_enable;
    }

    public String getCu_id() {
        return cu_id;
    }

    public String getCu_code() {
        return cu_code;
    }

    public String getCu_name() {
        return cu_name;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getCdate() {
        return cdate;
    }
}
