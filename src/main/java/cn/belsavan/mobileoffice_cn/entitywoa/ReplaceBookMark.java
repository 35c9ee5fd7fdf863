/*
 * Read-only holder of a single file id string.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class ReplaceBookMark {
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}
