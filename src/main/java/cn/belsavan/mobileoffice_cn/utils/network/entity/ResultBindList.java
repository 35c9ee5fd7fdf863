/*
 * ResultBase subclass carrying a list of UserBindList in data; getData returns null if it is
 * unset.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.UserBindList;

import java.util.List;

public class ResultBindList extends ResultBase {
    private List<UserBindList> data;

    public List<UserBindList> getData() {
        return data;
    }
}
