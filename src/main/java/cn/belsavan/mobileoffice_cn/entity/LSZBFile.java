/*
 * Serializable, getter-only record of an attachment on the funds platform: file name, size as a
 * long, and time as an unparsed string.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 资金平台附件
 */
public class LSZBFile implements Serializable {

    private String file_name;
    private long file_size;
    private String time;

    public String getFile_name() {
        return file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getTime() {
        return time;
    }
}
