/*
 * Stores and reads four FTP user values and a bound user name as string entries in SharedConfig,
 * each under its own fixed key. Every getter returns null when nothing is stored, and every setter
 * writes with putConfigSync. Each call creates a new SharedConfig, so the class holds no state of
 * its own.
 */
package cn.belsavan.mobileofficeassistant.utils;

import cn.belsavan.mobileoffice_cn.utils.Config.SharedConfig;

public class FTPStatic {

    private static final String KEY_USERID = "USERID_FTP";

    private static final String KEY_USERCODE = "USERCODE_FTP";

    private static final String KEY_USERDIV = "USERDIV_FTP";

    private static final String KEY_USERTYPE = "USERTYPE_FTP";

    /**
     * Unlike the four keys above it, this key has no FTP suffix.
     */
    private static final String KEY_BIND = "USER_BIND";

    /**
     * 获取userid
     * @return String
     */
    public static String getUserId(){
        SharedConfig sc = new SharedConfig();
        // A null default means callers must handle a missing user id.
        return sc.getConfig(KEY_USERID, null);
    }

    /**
     * 设置userid
     * @param val
     */
    public static void setUserId(String val){
        SharedConfig sc = new SharedConfig();
        // A null val is passed through to SharedConfig as is.
        sc.putConfigSync(KEY_USERID, val);
    }

    /**
     * 获取UserCode
     * @return String
     */
    public static String getUserCode(){
        SharedConfig sc = new SharedConfig();
        return sc.getConfig(KEY_USERCODE, null);
    }

    /**
     * 设置UserCode
     * @param val
     */
    public static void setUserCode(String val){
        SharedConfig sc = new SharedConfig();
        sc.putConfigSync(KEY_USERCODE, val);
    }

    /**
     * 获取UserDiv
     * @return String
     */
    public static String getUserDiv(){
        SharedConfig sc = new SharedConfig();
        return sc.getConfig(KEY_USERDIV, null);
    }

    /**
     * 设置UserDiv
     * @param val
     */
    public static void setUserDiv(String val){
        SharedConfig sc = new SharedConfig();
        sc.putConfigSync(KEY_USERDIV, val);
    }

    /**
     * 获取UserType
     * @return String
     */
    public static String getUserType(){
        SharedConfig sc = new SharedConfig();
        return sc.getConfig(KEY_USERTYPE, null);
    }

    /**
     * 设置UserType
     * @param val
     */
    public static void setUserType(String val){
        SharedConfig sc = new SharedConfig();
        sc.putConfigSync(KEY_USERTYPE, val);
    }


    /**
     * 获取绑定的用户信息
     * @return String
     */
    public static String getUserBind(){
        SharedConfig sc = new SharedConfig();
        // Returns the name saved by setUserBind, or null if none was saved.
        return sc.getConfig(KEY_BIND, null);
    }

    /**
     * 设置绑定的用户信息
     * @param username
     */
    public static void setUserBind(String username){
        SharedConfig sc = new SharedConfig();
        sc.putConfigSync(KEY_BIND, username);
    }

}
