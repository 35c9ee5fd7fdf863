/*
 * ResultBase subclass carrying one UserBindInfo in data, returned as is by getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.UserBindInfo;

public class ResultBind extends ResultBase {
    private UserBindInfo data;

    public UserBindInfo getData() {
        return data;
    }
}
