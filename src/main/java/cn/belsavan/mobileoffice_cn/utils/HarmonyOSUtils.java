/*
 * Detects the device OS brand and reads a secure setting and system properties, using reflection
 * for the brand class and hidden property API so the code still runs where they are absent.
 * isHarmonyOs depends on osBrandName, and readPureModeState checks isHarmonyOs before reading the
 * setting; each lookup catches failures and returns an empty string, a default or false.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class HarmonyOSUtils {

    //鸿蒙判断
    public static boolean isHarmonyOs() {
        // An empty brand, as returned when the reflected class is missing, gives false.
        String brandName = osBrandName();
        return brandName.contains("harmony");
    }

    public static String osBrandName() {
        try {
            // The looked-up method is invoked statically, so the Class object passed as receiver
            // is ignored.
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            // 方法调用
            return (String) method.invoke(clz);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    public static String harmonyOsv() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * 判断纯净模式
     */
    public static boolean readPureModeState(Context context) {
        // Returns true only when the brand check passes and the secure setting reads 0; an absent
        // setting also reads as 0 through the default, while a null context or a read error leaves
        // false.
        if (!isHarmonyOs()) return false;
        boolean flag = false;
        if (context != null) {
            try {
                int state = Settings.Secure.getInt(context.getContentResolver(),
                        "pure_mode_state", 0);
                if (state == 0) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Calls the hidden SystemProperties.get(String) reflectively; an empty result or any failure
     * yields defaultValue.
     */
    private static String getProp(String property, String defaultValue) {
        String value;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, property);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }
}
