/*
 * Reads the active network and passes it, as a WwNetworkInfo holding a state and a lower-cased
 * APN, to the application's onNetworkChange on each broadcast. getNetworkState sorts a connected
 * mobile network into MB_LT, MB_DX or MB_YD by its APN. Any other connected network is reported as
 * WIFI, including a mobile one with an unknown or null APN. No connection is reported as None with
 * an empty APN.
 */
package cn.belsavan.mobileoffice_cn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.belsavan.mobileoffice_cn.entity.WwNetworkInfo;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;

public class NetworkManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast re-reads the current state from ConnectivityManager and does not use the
        // intent's extras.
        MoaApplication.getInstance().onNetworkChange(getNetworkState(context));
    }

    public static WwNetworkInfo getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        WwNetworkInfo.NetworkState state = null;
        String apn = "";
        if (activeNetworkInfo != null &&  activeNetworkInfo.isConnected()){
            // getExtraInfo can be null; apn then stays null and reaches the WwNetworkInfo
            // constructor as null with state WIFI.
            apn = activeNetworkInfo.getExtraInfo();
            if (apn != null){
                apn = apn.toLowerCase();
            }
            // only mobile networks are classified by carrier APN
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                    apn!= null){
                // Example: an extra info of "3GNET" is lower-cased to "3gnet" and gives MB_LT,
                // while "cmwap" gives MB_YD.
                switch (apn) {
                    case "uninet":
                    case "uniwap":
                    case "3gnet":
                    case "3gwap":
                        state = WwNetworkInfo.NetworkState.MB_LT;
                        break;
                    case "ctlte":
                    case "ctnet":
                    case "ctwap":
                        state = WwNetworkInfo.NetworkState.MB_DX;
                        break;
                    case "cmnet":
                    case "cmwap":
                        state = WwNetworkInfo.NetworkState.MB_YD;
                        break;
                    default:
                        state = WwNetworkInfo.NetworkState.WIFI;
                        break;
                }
            }
            else {
                state = WwNetworkInfo.NetworkState.WIFI;
            }
        }
        else{
            state = WwNetworkInfo.NetworkState.None;
            apn = "";
        }

        final WwNetworkInfo netInfo = new WwNetworkInfo(state,apn);

        return netInfo;
    }
}
