/*
 * ResultBase subclass whose getData returns a single AppVersion, or null until the field is set.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;

public class ResultAppVersionLast extends ResultBase{
    private AppVersion data;

    public AppVersion getData() {
        return data;
    }
}
