/*
 * ResultBase subclass carrying one WOAFile object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.WOAFile;

public class ResultWOAFile extends ResultBase {

    private WOAFile data;

    public WOAFile getData() {
        return data;
    }
}
