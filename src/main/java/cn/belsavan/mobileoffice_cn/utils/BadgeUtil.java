/*
 * Sets the launcher icon's badge by broadcasting BADGE_COUNT_UPDATE with the count, the package
 * and the launch activity's class name; resetBadgeCount sends zero.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（未读数）：按启动器支持的广播方式设置
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        // Negative counts are clamped, so -3 is sent as 0.
        if (count < 0) {
            count = 0;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no class name to send, so nothing is broadcast.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }
}
