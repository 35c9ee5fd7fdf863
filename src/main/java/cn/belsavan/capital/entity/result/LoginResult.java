/*
 * Response wrapper for a login reply, carrying a token, the CapitalUser, the CapitalDept and a
 * sysYear value on top of ResultBase.
 */
package cn.belsavan.capital.entity.result;

import cn.belsavan.capital.entity.CapitalDept;
import cn.belsavan.capital.entity.CapitalUser;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

public class LoginResult extends ResultBase {

    private String token;

    private CapitalUser user;

    private CapitalDept dept;

    /**
     * Stays 0 when the field is never filled.
     */
    private int sysYear;

    public String getToken() {
        return token;
    }

    public CapitalUser getUser() {
        return user;
    }

    public CapitalDept getDept() {
        return dept;
    }

    public int getSysYear() {
        return sysYear;
    }
}
