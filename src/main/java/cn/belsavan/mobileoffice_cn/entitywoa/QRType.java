/*
 * Read-only holder of a single type string.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class QRType {
    private String type;

    public String getType() {
        return type;
    }
}
