package cn.belsavan.mobileoffice_cn.utils;

import android.os.Build;

/**
 * Each check is inclusive, so later releases also return true. Android 8.0 maps to API 26, because
 * API 27 is 8.1.
 */
public class SdkVerCheckUtils {
    /**
     * 判定是否是 Android 12 及以上
     * @return boolean
     */
    public static boolean isGreaterAndroid12() {
        return Build.VERSION.SDK_INT >= 31;
    }
    
    /**
     * 判定是否是 Android 11 及以上
     * @return boolean
     */
    public static boolean isGreaterAndroid11() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * 判定是否是 Android 10 及以上
     *
     * @return boolean
     */
    public static boolean isGreaterAndroid10() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * 判定是否是 Android 9.0 及以上
     *
     * @return boolean
     */
    public static boolean isGreaterAndroid9() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * 判定是否是 Android 8.0 及以上
     *
     * @return boolean
     */
    public static boolean isGreaterAndroid8() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
