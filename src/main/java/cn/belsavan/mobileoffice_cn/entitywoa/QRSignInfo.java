/*
 * Read-only holder for one sign-in entry: id, name, start and end dates, address, creator and
 * type, plus an int enabled value. Dates stay as unparsed text.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class QRSignInfo {
    private String id,name,sdate,edate,addr,cuId,cuName,typeId,typeName;
    /**
     * enabled is an int, so an unset value reads as 0, not null.
     */
    private int enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSdate() {
        return sdate;
    }

    public String getEdate() {
        return edate;
    }

    public String getAddr() {
        return addr;
    }

    public String getCuId() {
        return cuId;
    }

    public String getCuName() {
        return cuName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getEnabled() {
        return enabled;
    }
}
