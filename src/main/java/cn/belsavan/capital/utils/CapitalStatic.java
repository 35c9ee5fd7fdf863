/*
 * Persists the user id and user code in shared config under fixed keys, with each call creating a
 * new SharedConfig.
 */
package cn.belsavan.capital.utils;

import cn.belsavan.mobileoffice_cn.utils.Config;

public class CapitalStatic {
    private static final String KEY_USERID = "USERID_LSZB";
    private static final String KEY_USERCODE = "USERCODE_LSZB";

    public static String getUserId() {
        // Returns null when no user id has been stored.
        return new Config.SharedConfig().getConfig(KEY_USERID, null);
    }

    public static void setUserId(String userId) {
        new Config.SharedConfig().putConfigSync(KEY_USERID, userId);
    }

    public static String getUserCode() {
        // Also returns null when no user code has been stored.
        return new Config.SharedConfig().getConfig(KEY_USERCODE, null);
    }

    public static void setUserCode(String userCode) {
        new Config.SharedConfig().putConfigSync(KEY_USERCODE, userCode);
    }
}
