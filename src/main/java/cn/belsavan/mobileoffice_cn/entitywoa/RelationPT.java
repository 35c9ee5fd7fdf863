/*
 * Read-only holder of three strings named OA, FTP and LSZB.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class RelationPT {
    private String OA,FTP,LSZB;

    public String getOA() {
        return OA;
    }

    public String getFTP() {
        return FTP;
    }

    public String getLSZB() {
        return LSZB;
    }
}
