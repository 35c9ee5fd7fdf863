/*
 * ResultBase subclass with an OrgData list that, unlike the other data results, has a setter and
 * package access.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.OrgData;

import java.util.List;

public class ResultOrgList extends ResultBase {
    List<OrgData> data;

    public List<OrgData> getData() {
        return data;
    }

    public void setData(List<OrgData> data) {
        this.data = data;
    }
}
