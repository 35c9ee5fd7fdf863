/*
 * Stand-in for the Base64 codec class the app imports under this package name (a repackaged
 * commons-codec). It hands on to java.util.Base64: encoding without line breaks, decoding that
 * skips characters outside the Base64 alphabet (line breaks, spaces).
 */
package org.apaches.commons.codec.binary;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static String encodeBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decodeBase64(String data) {
        return decodeBase64(data.getBytes(StandardCharsets.UTF_8));
    }
}
