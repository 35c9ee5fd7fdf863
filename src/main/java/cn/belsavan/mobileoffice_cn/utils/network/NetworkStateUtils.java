/*
 * Answers two connectivity questions about the active network reported by ConnectivityManager.
 * Both go through getNetworkInfo and return false when there is no active network.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkStateUtils {

    /**
     * 当前的网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * 当前wifi是否可用
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Requires the active network to be of Wi-Fi type and also the Wi-Fi radio, read through
        // the application context's WifiManager, to be enabled.
        return info != null &&
                info.isAvailable() &&
                info.getType() == ConnectivityManager.TYPE_WIFI &&
                ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

}
