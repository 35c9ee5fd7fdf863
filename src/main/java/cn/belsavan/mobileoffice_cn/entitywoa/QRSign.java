/*
 * Carries the id of the sign-in activity read from a scanned QR code.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import java.io.Serializable;

/**
 * 扫码签到二维码中的签到活动
 */
public class QRSign implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
