/*
 * ResultBase subclass whose getData returns the LoginData object stored in data.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.LoginData;

public class ResultLogin extends ResultBase {
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
