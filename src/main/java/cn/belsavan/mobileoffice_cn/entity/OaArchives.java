/*
 * Plain holder of an archive category's ID, type, title and Oid, all strings, each with a matching
 * getter and setter.
 */
package cn.belsavan.mobileoffice_cn.entity;

//办文类别
public class OaArchives {
    /**
     * Setters store values without checks, so each field stays null until it is set; unlike most
     * sibling entities, this class is not Serializable.
     */
    private String archivesID;
    private String archivesType;
    private String  archivesTitle;
    private String  archivesOid;

    public String getArchivesID() {
        return archivesID;
    }
    public void setArchivesID(String archivesID) {
        this.archivesID = archivesID;
    }
    public String getArchivesType() {
        return archivesType;
    }
    public void setArchivesType(String archivesType) {
        this.archivesType = archivesType;
    }
    public String getArchivesTitle() {
        return archivesTitle;
    }
    public void setArchivesTitle(String archivesTitle) {
        this.archivesTitle = archivesTitle;
    }
    public String getArchivesOid() {
        return archivesOid;
    }
    public void setArchivesOid(String archivesOid) {
        this.archivesOid = archivesOid;
    }
}
