/*
 * Describes a file by name, size, MD5 and maximum cache value, all kept as strings that callers
 * must parse themselves.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class WOAFile {
    private String fileName;
    private String size;
    private String md5;
    private String maxCache;

    public String getMaxCache() {
        return maxCache;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }
}
