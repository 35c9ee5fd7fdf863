/*
 * Creates home-screen shortcuts into the app in two ways: by returning a shortcut description as
 * an Activity result, or by asking the launcher to add one. createShortCutActive pins a
 * ShortcutInfo built by createNougatShortCut through ShortcutManager on API 26 and above. Below
 * that it falls back to the INSTALL_SHORTCUT broadcast. registerNougatShortCut installs a list of
 * ShortcutInfo objects as the app's dynamic shortcuts.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsActivity;

import java.util.List;

/**
 * 快捷方式工具类
 */
public class ShortCutUtils {
    
    /**
     * Shortcut ID; ShortcutManager identifies a shortcut by this string, so reusing it refers to
     * the same shortcut.
     */
    public static final String ContactsShortCutID = "moa.belsavan.cn/shortCut/contacts";

    /**
     * 创建快捷方式
     */
    public static void createShortCut(Activity activity, Class clazz, String shortCutName, int iconId) {
        // Result for the caller of an activity started to create a shortcut: name, icon and launch
        // intent go back through setResult, which the caller receives once the activity finishes.
        Intent resultIntent = new Intent();
        //快捷方式的名字
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
        //快捷方式的图标
        Parcelable iconRes = Intent.ShortcutIconResource.fromContext(activity, iconId);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        //点击快捷方式跳转的Activity页面
        Intent clickIntent = new Intent(activity, clazz);
        // Marks launches that come from the shortcut.
        clickIntent.putExtra("isWidget", true);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, clickIntent);
        activity.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * 创建快捷方式-向Launcher安装快捷方式
     */
    public static void createShortCutActive(Context context, String shortCutID, Class clazz, String shortCutName, String longCutName, int iconId) {
//创建快捷方式
        if (Build.VERSION.SDK_INT >= 26) {
            //8.0以上
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // Pinning is attempted only when the launcher supports pin requests; otherwise nothing
            // happens on API 26 and above.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo pinShortcutInfo = createNougatShortCut(context, shortCutID, clazz, shortCutName, longCutName, iconId);
                Intent pinnedShortcutCallbackIntent = new Intent(context, OaContactsActivity.class);
                // Broadcast sent when the pin succeeds; Android 12 and later require a mutability
                // flag on every PendingIntent.
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        } else {
            //8.0以下添加的方式
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建（不一定有效，申请权限的app被清理内存后，还是可以多次创建快捷方式）
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, iconId);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // Below API 26 the shortcut always opens OaContactsActivity, whatever clazz is.
            Intent intent1 = new Intent(context, OaContactsActivity.class);
            intent1.putExtra("isWidget", true);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
            context.sendBroadcast(addShortcutIntent);
            Toast.makeText(context, "快捷方式添加成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建快捷方式ShortInfo
     */
    public static ShortcutInfo createNougatShortCut(Context context, String shortCutID, Class clazz, String shortCutName, String longCutName, int iconId) {
        Intent shortCut = new Intent(context, clazz);//目标Activity，必须和清单文件中设置一致
        // ShortcutInfo.Builder.setIntent rejects an intent without an action, so ACTION_VIEW is
        // set first.
        shortCut.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, shortCutID)//无需与静态ShorCut中配置的ID相同
                .setShortLabel(shortCutName)//短文本
                .setLongLabel(longCutName)//长文本
                .setIcon(Icon.createWithResource(context, iconId))//图标资源
                .setIntent(shortCut)//目标Intent
                .build();
    }

    /**
     * 刷新快捷方式
     */
    public static void registerNougatShortCut(Context context, List<ShortcutInfo> shortcutInfos) {
        // setDynamicShortcuts replaces the app's whole set of dynamic shortcuts with this list.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            shortcutManager.setDynamicShortcuts(shortcutInfos);
        }
    }
}
