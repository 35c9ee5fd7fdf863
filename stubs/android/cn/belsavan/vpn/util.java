/*
 * Stand-in for the VPN client library (cn.belsavan.vpn.util). The maker's client builds a VPN
 * tunnel to a gateway; here the tunnel is a plain TCP connection to the gateway's port, held
 * open until disconnect(). connect() reports the result the library's way, as a broadcast "VPN_CONNECTED" (or
 * "VPN_FAILED" with the string resource "vpn_err_msg") carrying the caller's "vpn_id".
 */
package cn.belsavan.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class util {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static final String ACTION_CONNECTED = "VPN_CONNECTED";
    public static final String ACTION_FAILED = "VPN_FAILED";

    private static final int DEFAULT_PORT = 10443;
    private static final int TIMEOUT_MS = 5000;

    private static util sInstance;
    private volatile int mState = STATE_IDLE;
    private Socket mTunnel;

    public static synchronized util getInstance() {
        if (sInstance == null) {
            sInstance = new util();
        }
        return sInstance;
    }

    /**
     * True when the system already allows this app's VPN; otherwise the system's consent screen
     * is started for a result with requestCode and false is returned.
     */
    public boolean prepareVpnService(Activity activity, int requestCode) {
        Intent intent = VpnService.prepare(activity);
        if (intent == null) {
            return true;
        }
        activity.startActivityForResult(intent, requestCode);
        return false;
    }

    public int getVpnState() {
        return mState;
    }

    /**
     * Connects to the gateway ("host" or "host:port") on a worker thread; the result is
     * broadcast (package-local) with the given id.
     */
    public void connect(final Context context, final String gateway, final long vpnId) {
        mState = STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result;
                Socket tunnel = open(gateway);
                if (tunnel != null) {
                    setTunnel(tunnel);
                    mState = STATE_CONNECTED;
                    result = new Intent(ACTION_CONNECTED);
                } else {
                    mState = STATE_IDLE;
                    result = new Intent(ACTION_FAILED);
                    result.putExtra("vpn_err_msg", R.string.vpn_connect_failed);
                }
                result.putExtra("vpn_id", vpnId);
                result.setPackage(context.getPackageName());
                context.sendBroadcast(result);
            }
        }, "vpn-connect").start();
    }

    public void disconnect() {
        setTunnel(null);
        mState = STATE_IDLE;
    }

    private synchronized void setTunnel(Socket tunnel) {
        if (mTunnel != null) {
            try {
                mTunnel.close();
            } catch (IOException e) {
                // already closed
            }
        }
        mTunnel = tunnel;
    }

    private static Socket open(String gateway) {
        if (gateway == null || gateway.trim().isEmpty()) {
            return null;
        }
        String host = gateway.trim();
        int port = DEFAULT_PORT;
        int idx = host.lastIndexOf(':');
        if (idx > 0) {
            try {
                port = Integer.parseInt(host.substring(idx + 1));
                host = host.substring(0, idx);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return s;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // not open
            }
            return null;
        }
    }
}
