/*
 * Keeps the app's login and key state in one place. User identity, session, department, phone and
 * IM token values are read and written through a new Config.SharedConfig on each call, so they are
 * stored there. The AES keys live only in static fields of this process. There are two parallel
 * sets, a plain one and one with the _PT suffix, each with its own session, user keys and AES key.
 * A login or AES check passes only once a non-empty value has been stored, and the server public
 * keys come from the settings table with built-in defaults.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.Config;

public class NetWorkStatic {

    private static String KEY_CLIENT_PUB = "";
    /**
     * This key is held only in memory, not in SharedConfig, and checkAES stays false until
     * setKeyServerAes stores a non-empty key.
     */
    private static String KEY_SERVER_AES = "";

    /*服务端公匙*/
    private static final String KEY_SERVER_PUB = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1wg7mXJk+EoI236HnKFeb4pAp/W8Qo7/l777sFmMD7zupAe0I/ZsfnoWIuFCl/PnC1cy2Ge0WLiAXDBDVqlREN1NrGMFS9rMZ1tjynb4KK/kWWi63+tPrvbHGyNFg29Tr5RS6DhDtTeZKjbGg6oNMaIXlFQUjEvDHnqXUDUy/1hIXn+XFzLrG/L385x/hVlj/34fpMil66NdHFVNLdyfEeiAOzNA95L6MY8GQgBCIoBbKA5V3LV+zUAyoZI8YOhJS5dVL9mzf+X5E/nKrDuLaWC1dPxoe0dUvRJGyY4goYRfnmH9o3SiKElZLqeYe1sW+LFuHA/1QkDuLFcD2fjqPwIDAQAB";
    /**
     * This is the default for getKeyServerPub_PT when the settings table has no usable
     * server_rsa_pk value; its text matches KEY_SERVER_PUB.
     */
    private static final String KEY_SERVER_PUB_PT = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1wg7mXJk+EoI236HnKFeb4pAp/W8Qo7/l777sFmMD7zupAe0I/ZsfnoWIuFCl/PnC1cy2Ge0WLiAXDBDVqlREN1NrGMFS9rMZ1tjynb4KK/kWWi63+tPrvbHGyNFg29Tr5RS6DhDtTeZKjbGg6oNMaIXlFQUjEvDHnqXUDUy/1hIXn+XFzLrG/L385x/hVlj/34fpMil66NdHFVNLdyfEeiAOzNA95L6MY8GQgBCIoBbKA5V3LV+zUAyoZI8YOhJS5dVL9mzf+X5E/nKrDuLaWC1dPxoe0dUvRJGyY4goYRfnmH9o3SiKElZLqeYe1sW+LFuHA/1QkDuLFcD2fjqPwIDAQAB";

    /*用户信息*/

    //AES秘钥
    private static String KEY_SERVER_AES_PT = "";

    //用户ID
    private static final String KEY_USERID_PT = "USERID_PT";
    //用户名
    private static final String KEY_USERNAME_PT = "USERNAME_PT";
    //用户识别码
    private static final String KEY_USERCODE_PT = "USERCODE_PT";
    //登陆的ticket
    private static final String KEY_SESSION_PT = "USERSESSION_PT";

    /**
     * This is the SharedConfig key for the department id, and like KEY_TOKEN_IM it has no separate
     * _PT counterpart.
     */
    private static final String KEY_DEPTID = "USERDEPTID";


    private static final String KEY_TOKEN_IM = "USERTOKEN_IM";


    public static String getKeyClientPub() {

        // Returns null when nothing is stored, because null is the default passed to getConfig.
        return new Config.SharedConfig().getConfig(KEY_CLIENT_PUB, null);

    }

    public static void setKeyClientPub(String clientPub) {
        new Config.SharedConfig().putConfigSync(KEY_CLIENT_PUB, clientPub);
    }

    /**
     * Returns whatever setKeyServerAes last set in this process, and never reads SharedConfig.
     */
    public static String getKeyServerAes() {
        return KEY_SERVER_AES;
    }

    //写入AES秘钥
    public synchronized static void setKeyServerAes(String keyServerAes) {
        KEY_SERVER_AES = keyServerAes;
    }

    //检测是否获取AES秘钥
    public static boolean checkAES() {
        // TextUtils.isEmpty counts both null and a zero-length string as missing.
        return !TextUtils.isEmpty(KEY_SERVER_AES);
    }

    //用户ID
    private static final String KEY_USERID = "USERID";
    //用户名
    private static final String KEY_USERNAME = "USERNAME";
    //用户识别码 user_real_id
    private static final String KEY_USERREALCODE = "USERREALCODE";
    //用户识别码 userId
    private static final String KEY_USERCODE = "USERCODE";
    //用户所属机构
    private static final String KEY_USERORG = "USERORG";
    //用户所属中心
    private static final String KEY_USERDIV = "USERDIV";
    //登陆的ticket
    private static final String KEY_SESSION = "USERSESSION";

    public static String getUserId() {

        // Each user getter builds a fresh SharedConfig and passes null as the default, so callers
        // must handle null until the matching setter has run.
        return new Config.SharedConfig().getConfig(KEY_USERID, null);

    }

    public static void setUserId(String userId) {

        // Each setter stores its value through putConfigSync under the same key that its getter
        // reads.
        new Config.SharedConfig().putConfigSync(KEY_USERID, userId);

    }

    public static String getUserName() {

        return new Config.SharedConfig().getConfig(KEY_USERNAME, null);

    }

    public static void setUserName(String userName) {

        new Config.SharedConfig().putConfigSync(KEY_USERNAME, userName);

    }

    public static String getUserRealCode() {

        // USERREALCODE and USERCODE are separate keys, so setting one code leaves the other
        // unchanged.
        return new Config.SharedConfig().getConfig(KEY_USERREALCODE, null);

    }

    public static void setUserRealCode(String userRealCode) {

        new Config.SharedConfig().putConfigSync(KEY_USERREALCODE, userRealCode);

    }

    public static String getUserCode() {

        return new Config.SharedConfig().getConfig(KEY_USERCODE, null);

    }

    public static void setUserCode(String userCode) {

        new Config.SharedConfig().putConfigSync(KEY_USERCODE, userCode);

    }

    public static String getUserOrgId() {

        return new Config.SharedConfig().getConfig(KEY_USERORG, null);

    }

    public static void setUserOrgId(String userOrgId) {

        new Config.SharedConfig().putConfigSync(KEY_USERORG, userOrgId);

    }

    public static String getUserDiv() {

        return new Config.SharedConfig().getConfig(KEY_USERDIV, null);

    }

    public static void setUserDiv(String userDiv) {

        new Config.SharedConfig().putConfigSync(KEY_USERDIV, userDiv);

    }

    public static boolean checkLogin() {

        // A login counts only when the stored session is neither null nor empty, so storing an
        // empty session makes this return false.
        return !TextUtils.isEmpty(getSession());
    }

    public static String getSession() {

        return new Config.SharedConfig().getConfig(KEY_SESSION, null);

    }

    public static void setSession(String session) {

        new Config.SharedConfig().putConfigSync(KEY_SESSION, session);

    }

    public static String getDeptId() {
        return new Config.SharedConfig().getConfig(KEY_DEPTID, null);

    }

    public static void setDeptId(String departId) {

        new Config.SharedConfig().putConfigSync(KEY_DEPTID, departId);

    }

    //电话号码
    private static final String KEY_USER_TEL = "USERTEL";

    public static String getUserTel() {

        return new Config.SharedConfig().getConfig(KEY_USER_TEL, null);

    }

    /**
     * Only a number of exactly 11 characters after trim is masked. If nothing is stored, the
     * default of an empty string applies and the result is empty, not null.
     */
    public static String getUserTelSec() {
        //隐藏中间的电话号码   13800000000-------->138****0000

        String userTel = new Config.SharedConfig().getConfig(KEY_USER_TEL, "").trim();

        if (!TextUtils.isEmpty(userTel) && userTel.length() == 11) {

            // Keeps characters 0 to 2 and 7 to 10, so 13800000000 becomes 138****0000.
            return userTel.substring(0, 3) + "****" + userTel.substring(7);
        }
        else {
            // Any other length, including a number stored with a country prefix, gives an empty
            // string.
            return "";
        }

    }

    public static void setUserTel(String userCode) {

        // Stores the full number, and getUserTelSec masks it only when it is read back.
        new Config.SharedConfig().putConfigSync(KEY_USER_TEL, userCode);

    }

    public static String getKeyServerAes_PT() {
        // This AES key is separate from KEY_SERVER_AES, so checkAES and checkAES_PT can differ.
        return KEY_SERVER_AES_PT;
    }

    public synchronized static void setKeyServerAes_PT(String KEY_SERVER_AES_PT) {
        NetWorkStatic.KEY_SERVER_AES_PT = KEY_SERVER_AES_PT;
    }

    public static boolean checkAES_PT() {
        return !TextUtils.isEmpty(KEY_SERVER_AES_PT);
    }

    public static String getUserId_PT() {

        return new Config.SharedConfig().getConfig(KEY_USERID_PT, null);
    }

    public static void setUserId_PT(String userId_PT) {
        new Config.SharedConfig().putConfigSync(KEY_USERID_PT, userId_PT);
    }

    public static String getUserName_PT() {
        return new Config.SharedConfig().getConfig(KEY_USERNAME_PT, null);
    }

    public static void setUserName_PT(String userName_PT) {
        new Config.SharedConfig().putConfigSync(KEY_USERNAME_PT, userName_PT);
    }

    public static String getUserCode_PT() {
        return new Config.SharedConfig().getConfig(KEY_USERCODE_PT, null);
    }

    public static void setUserCode_PT(String userCode_PT) {
        new Config.SharedConfig().putConfigSync(KEY_USERCODE_PT, userCode_PT);
    }

    public static boolean checkLogin_PT() {
        // Checks only the _PT session, so a session stored through setSession does not count here.
        return !TextUtils.isEmpty(getSession_PT());
    }

    public static String getSession_PT() {
        return new Config.SharedConfig().getConfig(KEY_SESSION_PT, null);
    }

    public static void setSession_PT(String session_pt) {
        new Config.SharedConfig().putConfigSync(KEY_SESSION_PT, session_pt);
    }

    public static String getToken_IM() {
        return new Config.SharedConfig().getConfig(KEY_TOKEN_IM, null);
    }

    public static void setToken_IM(String session_pt) {
        // Stores the IM token under its own key, apart from both sessions.
        new Config.SharedConfig().putConfigSync(KEY_TOKEN_IM, session_pt);
    }


    /**
     * 获取服务端公匙
     */
    public static String getKeyServerPub() {
        // Reads the settings row on every call, so a stored key overrides the built-in default
        // without a restart.
        return keyFromSettings(KEY_SERVER_PUB);
    }

    public static String getKeyServerPub_PT() {
        return keyFromSettings(KEY_SERVER_PUB_PT);
    }

    /** The server key held in the settings row "server_rsa_pk" when there is one, else the given default. */
    private static String keyFromSettings(String def) {
        // selectGradle returns an Object, and anything other than a non-empty String, including
        // null, falls back to the default passed in.
        Object pk = new DBUtils().selectGradle("server_rsa_pk");
        return pk instanceof String && !((String) pk).isEmpty() ? (String) pk : def;
    }


}
