/*
 * Keeps the app running as a foreground service by posting a persistent notification when the
 * service is created and removing it when the service is destroyed. Tapping the notification opens
 * SplashActivity. Its action button sends a broadcast to the nested CancelNotificationReceiver,
 * which asks the application to log out.
 */
package cn.belsavan.mobileoffice_cn.logic;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.NotifyChannelUtil;

/**
 * 程序前台服务
 */
public class ForegroundService extends Service {

    /**
     * Id under which startForeground posts the service notification.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // 设置Service为前台服务
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                new Intent(this, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The intent names the nested receiver class explicitly, so the exit-button tap is
        // delivered only to CancelNotificationReceiver.
        PendingIntent cancelNotify = PendingIntent.getBroadcast(this,
                0,
                new Intent(this, CancelNotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = NotifyChannelUtil.buildServiceNotify(this,
                "woa.belsavan.cn/channel/foregroundService",
                getString(R.string.wait_for_network),
                R.mipmap.ic_launcher,
                getString(R.string.app_name),
                getString(R.string.wait_for_network),
                pendingIntent);
        builder.addAction(R.mipmap.notify_exit_32, "退出登录", cancelNotify);

        // Posting the notification during onCreate makes the service foreground from the moment it
        // exists; the notification stays until onDestroy.
        startForeground(NOTIFICATION_ID, builder.build());

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    /**
     * 服务结束时移除前台通知
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
    }

    /**
     * Declared static, so it can be created without an enclosing service instance when the
     * explicit broadcast from the notification arrives.
     */
    public static class CancelNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ForegroundService", "click to logout");
            // 点击通知中的退出按钮时注销
            MoaApplication.getInstance().logout();
        }
    }


}
