/*
 * ResultBase subclass whose getData returns a list of AppVersion, which is null rather than empty
 * when unset.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;

import java.util.List;

public class ResultAppVersionList extends ResultBase{
    private List<AppVersion> data;

    public List<AppVersion> getData() {
        return data;
    }

}
