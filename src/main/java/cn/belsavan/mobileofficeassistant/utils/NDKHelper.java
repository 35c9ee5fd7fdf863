/*
 * Initializes the native SharedLib with the app version code, a key read from a raw resource, the
 * device signature, and the FTP server address, port and TCP buffer length kept in the local
 * database, then logs those settings.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class NDKHelper {
    public static void initNDK() {
        EquipmentMsgUtil deviceInfo = new EquipmentMsgUtil(MoaApplication.getInstance().getApplicationContext());
        DBUtils dbUtils = new DBUtils();

        String ipAddr = (String) dbUtils.selectGradle("server_ip_ftp");
        // selectGradle returns Object, and these casts unbox Integer values, so the stored port
        // and buffer length must be integers.
        int port = (int) dbUtils.selectGradle("server_port_ftp");
        int tcpLength = (int) dbUtils.selectGradle("ftp_tcp_buf");
        SharedLib.initial(getVersion(), loadVerkey(), deviceInfo.getAllSign(), ipAddr, port, tcpLength, 10000);
        Log.i("App initial", "NDK Initial params:Service = " + ipAddr + "," + port +
                ",tcp_buf_len = " + tcpLength + ",sign_key = " + deviceInfo.getAllSign());
    }

    private static int getVersion() {
        // Stays 0 if the package lookup throws.
        int v = 0;
        try {
            v = MoaApplication.getInstance().getPackageManager().getPackageInfo(MoaApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private static byte[] loadVerkey() {
        Resources r = MoaApplication.getInstance().getResources();
        AssetFileDescriptor afd = r.openRawResourceFd(R.raw.ver_sign);
        int len = (int) afd.getLength();
        byte[] buf = new byte[len];
        try {
            InputStream inStream = afd.createInputStream();
            // A single read must fill the whole buffer; a short read or an IOException makes the
            // key null rather than partial.
            if (inStream.read(buf, 0, len) != len) buf = null;
        } catch (IOException e) {
            e.printStackTrace();
            buf = null;
        }
        return buf;
    }


}
