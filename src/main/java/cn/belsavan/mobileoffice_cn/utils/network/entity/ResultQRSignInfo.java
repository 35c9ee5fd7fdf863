/*
 * ResultBase subclass carrying one QRSignInfo object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.QRSignInfo;

public class ResultQRSignInfo extends ResultBase {
    private QRSignInfo data;

    public QRSignInfo getData() {
        return data;
    }
}
