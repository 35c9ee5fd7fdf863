/*
 * Response wrapper carrying a single login record as its data.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_Login;

public class LoginResult extends ResultBase {
    private IM_Login data;

    public IM_Login getData() {
        return data;
    }
}
