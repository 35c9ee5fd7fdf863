/*
 * ResultBase subclass carrying one LoginFromPT object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.LoginFromPT;

public class ResultLoginFromPT extends ResultBase {
    private LoginFromPT data;

    public LoginFromPT getData() {
        return data;
    }

}
