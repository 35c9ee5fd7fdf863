// Stand-in server for the app's OA back end: the RSA/AES/MD5 work of the mboApi protocol, seen from the server side.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** RSA in 245/256-byte blocks (PKCS#1 v1.5), AES-128-CBC with the fixed IV, lower-case hex MD5, Base64. */
public final class Crypto {
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/CBC/PKCS5Padding"; // same bytes as the client's PKCS7Padding
    private static final byte[] IV = "1234567812345678".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TABLE = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final KeyPair pair;

    Crypto() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048, RANDOM);
            pair = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** X.509 SubjectPublicKeyInfo, Base64: the form NetWorkStatic holds. */
    public String publicKey() {
        return b64(pair.getPublic().getEncoded());
    }

    /** A request's "data" of the bind/login family, encrypted with our public key. */
    String decryptWithServerKey(String data) throws Exception {
        return new String(rsa(Cipher.DECRYPT_MODE, pair.getPrivate(), unb64(data)), StandardCharsets.UTF_8);
    }

    /** The "hash" of an AES reply: md5hex(text) encrypted with our private key. */
    String serverHash(String text) throws Exception {
        return b64(rsa(Cipher.ENCRYPT_MODE, pair.getPrivate(), md5Hex(utf8(text)).getBytes(StandardCharsets.UTF_8)));
    }

    /** An RSA reply, encrypted with the phone's public key "pk". */
    static String encryptForClient(String text, String pk) throws Exception {
        return b64(rsa(Cipher.ENCRYPT_MODE, publicKeyOf(pk), utf8(text)));
    }

    /** Checks a request's "hash" (md5hex of the JSON, encrypted with the phone's private key) against its pk. */
    static boolean clientHashMatches(String json, String hash, String pk) {
        try {
            String md5 = new String(rsa(Cipher.DECRYPT_MODE, publicKeyOf(pk), unb64(hash)), StandardCharsets.UTF_8);
            return md5.equals(md5Hex(utf8(json)));
        } catch (Exception e) {
            return false;
        }
    }

    static String aesEncrypt(String text, String key) throws Exception {
        return b64(aes(Cipher.ENCRYPT_MODE, key, utf8(text)));
    }

    static String aesDecrypt(String data, String key) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key, unb64(data)), StandardCharsets.UTF_8);
    }

    /** Whole-buffer AES with the session key (key = first 16 UTF-8 bytes, zero-padded). */
    static byte[] aes(int mode, String key, byte[] in) throws Exception {
        byte[] k = new byte[16];
        byte[] kb = utf8(key);
        System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
        Cipher c = Cipher.getInstance(AES);
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(IV));
        return c.doFinal(in);
    }

    static String md5Hex(byte[] in) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(in)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomStr(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(TABLE.charAt(RANDOM.nextInt(TABLE.length())));
        }
        return sb.toString();
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static PublicKey publicKeyOf(String pk) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(unb64(pk)));
    }

    private static byte[] rsa(int mode, Key key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(RSA);
        c.init(mode, key);
        int block = mode == Cipher.ENCRYPT_MODE ? 245 : 256;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) {
            out.write(c.doFinal(in, off, Math.min(block, in.length - off)));
        }
        return out.toByteArray();
    }
}
