/*
 * Resolves a host name to a numeric address string through the platform resolver; a literal IP
 * comes back as given, and failure yields an empty string.
 */
package cn.belsavan.mobileoffice_cn.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainParse {

    /**
     * 一般IP地址会采用点分法：a.b.c.d;
     * 当网址为域名地址时，只需带入该域名进行转换
     *
     * @param domain 域名
     * @return 转换后的IP地址，失败返回空字符串
     */
    public static String parse2Ip(String domain) {
        String ip = "";
        try {
            if (domain != null && domain.length() != 0) {
                // getByName may block on a network lookup, so on Android it must not be called
                // from the main thread.
                InetAddress address = InetAddress.getByName(domain);
                ip = address.getHostAddress();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }
}
