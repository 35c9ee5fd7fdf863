/*
 * Registers the app's notification channels, then builds and posts notifications for them.
 * createNotifyChannel must run on Android 8.0 or later before any channel ID constant is used,
 * because a notification posted to an unregistered channel is not shown there. Each build method
 * returns a NotificationCompat.Builder, or null without a Context. Callers pass that builder to
 * sendNotify, which picks an ID from a small rotating counter, or to sendDownLoadNotify, which
 * takes the caller's ID so one progress notification can be updated in place. Channel names and
 * descriptions are string resources read once, when the class loads.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;

import java.util.ArrayList;
import java.util.List;

public class NotifyChannelUtil {
    //常驻服务
    public static final String foregroundServiceID = "woa.belsavan.cn/channel/foregroundService";
    //聊天消息
    public static final String chatNotifyID = "woa.belsavan.cn/channel/chatNotify";
    //OA通知消息
    public static final String oaNotifyID = "woa.belsavan.cn/channel/oaNotify";
    public static final String yszxNotifyID = "woa.belsavan.cn/channel/yszxNotify";
    public static final String zjjkNotifyID = "woa.belsavan.cn/channel/zjjkNotify";
    //请假消息
    public static final String vacationNotifyID = "woa.belsavan.cn/channel/vacationNotify";
    //下载通知消息
    public static final String downNotifyID = "woa.belsavan.cn/channel/downNotify";

    /**
     * These are resolved through MoaApplication.getInstance() during class initialization, so the
     * first method call on this class must happen after that instance is available. Referencing
     * the public ID constants alone does not load the class, since they are compile-time
     * constants. The resolved strings stay fixed for the life of the process.
     */
    private static final String foregroundServiceName = MoaApplication.getInstance().getString(R.string.channel_foreground);
    private static final String foregroundServiceDescription = MoaApplication.getInstance().getString(R.string.channel_foregroundServiceDescription);

    private static final String chatNotifyName = MoaApplication.getInstance().getString(R.string.channel_chat);
    private static final String chatNotifyDescription = MoaApplication.getInstance().getString(R.string.channel_chatDescription);

    private static final String oaNotifyName = MoaApplication.getInstance().getString(R.string.channel_oa);
    private static final String oaNotifyDescription = MoaApplication.getInstance().getString(R.string.channel_oaNotifyDescription);

    private static final String yszxNotifyName = MoaApplication.getInstance().getString(R.string.channel_yszx);
    private static final String yszxNotifyDescription = MoaApplication.getInstance().getString(R.string.channel_yszxNotifyDescription);

    private static final String zjjkNotifyName = MoaApplication.getInstance().getString(R.string.channel_zjjk);
    private static final String zjjkNotifyDescription = MoaApplication.getInstance().getString(R.string.channel_zjjkNotifyDescription);

    private static final String vacationNotifyName = MoaApplication.getInstance().getString(R.string.channel_vacation);
    private static final String vacationNotifyDescription = MoaApplication.getInstance().getString(R.string.channel_vacationNotifyDescription);

    private static final String downNotifyName = MoaApplication.getInstance().getString(R.string.channel_downNotifyName);
    private static final String downNotifyDescription = MoaApplication.getInstance().getString(R.string.channel_downNotifyDescription);

    //通知ID的循环计数
    private static int channelCount = 100;
    /**
     * channelCount is incremented before use, so posting starts at 101. Once the count passes this
     * bound it wraps back to 100, which gives twelve IDs, 100 through 111.
     */
    private static final int channelMaxCount = 110;

    /**
     * On versions before 8.0 this does nothing, because channels do not exist there and
     * NotificationCompat ignores the channel ID. Registering an existing ID again only updates its
     * name and description. Android keeps the importance, light and vibration settings it first
     * stored, so edits to buildChannel or buildDownChannel reach only new installs or a channel
     * that was deleted and recreated.
     */
    public static void createNotifyChannel() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager systemService = (NotificationManager) MoaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channels = new ArrayList<>();
            channels.add(buildChannel(foregroundServiceName, foregroundServiceID, foregroundServiceDescription));
            channels.add(buildChannel(chatNotifyName, chatNotifyID, chatNotifyDescription));
            channels.add(buildChannel(oaNotifyName, oaNotifyID, oaNotifyDescription));
            channels.add(buildChannel(yszxNotifyName, yszxNotifyID, yszxNotifyDescription));
            channels.add(buildChannel(zjjkNotifyName, zjjkNotifyID, zjjkNotifyDescription));
            channels.add(buildChannel(vacationNotifyName, vacationNotifyID, vacationNotifyDescription));
            // The download channel is built separately so that frequent progress updates stay
            // silent and low priority.
            channels.add(buildDownChannel(downNotifyName, downNotifyID, downNotifyDescription));
            if (systemService != null) {
                systemService.createNotificationChannels(channels);
            }
        }
    }

    //删除渠道
    public static void deleteNotifyChannel(String channelId) {
        // The channel is removed by its ID; a null system service is skipped silently.
        NotificationManager systemService = (NotificationManager) MoaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null) {
            systemService.deleteNotificationChannel(channelId);
        }
    }

    //构建常驻通知
    public static NotificationCompat.Builder buildServiceNotify(Context ctx, String channelID, String Ticker, int iconRes, String contentTitle, String contentMsg, PendingIntent intent) {
        // A null Context yields null rather than a builder; both send methods skip a null builder,
        // so nothing is posted.
        if (ctx == null)
            return null;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelID);
        // Auto-cancel is off, so tapping does not remove the notification. The caller supplies the
        // PendingIntent, and the large icon is decoded from iconRes on every call.
        notificationBuilder.setTicker(Ticker)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), iconRes))
                .setContentTitle(contentTitle)
                .setContentText(contentMsg)
                .setContentIntent(intent)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher_push)
                .setChannelId(channelID)
                .setColor(ctx.getResources().getColor(R.color.black_text));
        return notificationBuilder;
    }

    //构建普通通知
    public static NotificationCompat.Builder buildNotify(Context ctx, String channelID, String Ticker, String contentTitle, String contentMsg, Intent targetIntent) {
        if (ctx == null)
            return null;
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification built from an equal
        // Intent shares one PendingIntent. Equality covers action, data, component and categories,
        // but not extras. That shared PendingIntent's extras are replaced by the latest call, so
        // tapping an older notification delivers the newest extras. This method requests a mutable
        // PendingIntent, while buildNotifyChat requests an immutable one; otherwise the two build
        // the same notification.
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelID);
        notificationBuilder.setTicker(Ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentMsg)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher_push)
                .setChannelId(channelID)
                .setColor(ctx.getResources().getColor(R.color.black_text));
        return notificationBuilder;
    }

    //构建聊天通知
    public static NotificationCompat.Builder buildNotifyChat(Context ctx, String channelID, String Ticker, String contentTitle, String contentMsg, Intent targetIntent) {
        if (ctx == null)
            return null;
        // The same request-code-0 sharing described for buildNotify applies here.
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelID);
        notificationBuilder.setTicker(Ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentMsg)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher_push)
                .setChannelId(channelID)
                .setColor(ctx.getResources().getColor(R.color.black_text));
        return notificationBuilder;
    }

    //构建进度通知
    public static NotificationCompat.Builder buildProcessNotify(Context ctx, String channelID, String Ticker, int largeIcon, String contentTitle, String contentMsg, Intent targetIntent, int processNow, int maxProcess) {
        if (ctx == null)
            return null;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelID);
        // setProgress takes the maximum first and the current value second, and draws a
        // determinate bar. For example, processNow 40 with maxProcess 200 shows the bar one fifth
        // full.
        notificationBuilder.setTicker(Ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentMsg)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.tit_download_white)
                .setChannelId(channelID)
                .setProgress(maxProcess, processNow, false)
                .setColor(ctx.getResources().getColor(R.color.black_text));
        // -1 is the sentinel for "no large icon"; any other value is decoded as a drawable
        // resource.
        if (largeIcon != -1) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), largeIcon));
        }
        // Without a target intent the notification has no tap action and auto-cancel stays off.
        // With one, a tap opens the activity and dismisses the notification.
        if (targetIntent != null) {
            PendingIntent intent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(intent)
                    .setAutoCancel(true);
        }
        return notificationBuilder;
    }

    //发送通知，通知ID在100到111之间循环
    public static void sendNotify(Context ctx, NotificationCompat.Builder builder) {
        // Trace: the counter starts at 100, so the first call posts with 101; once it has reached
        // 111, the next call resets it to 100. Because the same ID replaces a shown notification,
        // each post replaces the one sent twelve calls earlier, if that one is still visible.
        if (channelCount > channelMaxCount) {
            channelCount = 100;
        } else {
            channelCount++;
        }
        sendNotify(ctx, channelCount, builder);
    }

    //发送通知
    private static void sendNotify(Context ctx, int ID, NotificationCompat.Builder builder) {
        // ctx must be non-null, since getSystemService is called on it before any check; a null
        // builder or manager posts nothing.
        NotificationManager systemService = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null && builder != null) {
            systemService.notify(ID, builder.build());
        }
    }

    //专门发送下载的通知
    public static void sendDownLoadNotify(Context ctx, int ID, NotificationCompat.Builder builder) {
        // The caller owns the ID, so posting repeatedly with one ID updates the same notification,
        // as progress from buildProcessNotify needs. An ID from 100 to 111 can be overwritten by
        // the rotating counter in sendNotify.
        NotificationManager systemService = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null && builder != null) {
            systemService.notify(ID, builder.build());
        }
    }

    //Notification Channel
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel buildChannel(String name, String channelId, String Description) {
        // Default importance lets these notifications make sound and appear in the shade. The
        // vibration pattern alternates off and on times in milliseconds: wait 100, vibrate 200,
        // pause 300, vibrate 200. Public lockscreen visibility shows full content on the lock
        // screen.
        NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(Description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 200});
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return mChannel;
    }

    //Notification 专用于下载的Channel
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel buildDownChannel(String name, String channelId, String Description) {
        // Low importance gives no sound and no heads-up display. Lights, badge, vibration and
        // sound are also switched off explicitly, and the pattern {0} holds only a zero delay, so
        // it never buzzes.
        NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(Description);
        mChannel.enableLights(false);
        mChannel.setShowBadge(false);
        mChannel.enableVibration(false);
        mChannel.setVibrationPattern(new long[]{0});
        mChannel.setSound(null, null);
        mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return mChannel;
    }
}
