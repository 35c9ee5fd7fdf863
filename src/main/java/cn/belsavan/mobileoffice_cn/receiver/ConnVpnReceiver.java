/*
 * Records the VPN result for one VPN id: a broadcast whose vpn_id matches the constructor's id
 * sets iRet to 0 on VPN_CONNECTED, or to 1 with the vpn_err_msg code on any other action. The
 * update happens under mLock, and one thread waiting on that lock is then woken.
 */
package cn.belsavan.mobileoffice_cn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.belsavan.mobileoffice_cn.utils.Log;

public class ConnVpnReceiver extends BroadcastReceiver {
    public final Object mLock = new Object();
    public int iRet = -1;
    public int mMsgId = 0;
    long mVpnId = 2131821847L;

    public ConnVpnReceiver(long id){
        mVpnId = id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without vpn_id reads as 0, so it is ignored unless the receiver was built
        // with id 0.
        final long vpnid = intent.getLongExtra("vpn_id",0);
        final String act = intent.getAction();
        Log.i("ConnVpnReceiver","vpn_id = "+vpnid+" act = "+act+" waitid = "+mVpnId);
        if (vpnid == mVpnId){
            synchronized (mLock){
                if (act.equals("VPN_CONNECTED")){
                    iRet = 0;
                }
                else {
                    iRet = 1;
                    mMsgId = intent.getIntExtra("vpn_err_msg",0);
                }

                // wake up the thread waiting for the VPN result
                mLock.notify();
            }

        }
    }
}
