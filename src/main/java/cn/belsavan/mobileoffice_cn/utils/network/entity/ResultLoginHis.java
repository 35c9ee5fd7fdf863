/*
 * ResultBase subclass holding a list of UserLoginHistory records in data, which is null, not
 * empty, when unset.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.UserLoginHistory;

import java.util.List;

public class ResultLoginHis extends ResultBase {
    private List<UserLoginHistory> data;

    public List<UserLoginHistory> getData() {
        return data;
    }
}
