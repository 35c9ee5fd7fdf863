/*
 * Opens system settings screens for this package: the request to exempt it from battery
 * optimization, and its app details page. isIgnoringBatteryOptimizations reports whether the
 * exemption is already granted. Both openers catch ActivityNotFoundException, so on a device
 * without the screen only a stack trace is logged.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 电池优化白名单与自启动设置
 */
public class BatteryHelper {

    public static boolean isIgnoringBatteryOptimizations(Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return pm != null && pm.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The "package:" uri names the app that the system dialog is about.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开本应用的设置页，由用户允许自启动
     */
    public static void openAutoStart(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
