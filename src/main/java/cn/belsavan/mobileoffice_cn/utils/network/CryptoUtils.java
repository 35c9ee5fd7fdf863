/*
 * Collects the app's cryptographic helpers: RSA key-pair generation, Base64-wrapped RSA encryption
 * and decryption with either key, AES-CBC encryption of strings and of streams, random strings,
 * and MD5 hex keys for a disk cache. Each RSA call turns a Base64 key string into a key object and
 * sets up a cipher. It then pushes the bytes through encryptAndDecrypt in slices sized for the
 * direction. The AES calls share getKey, which fits any string key to 16 bytes, and one fixed IV
 * constant, so text encrypted here decrypts with the same key string. The private key is read and
 * written through Config.SharedConfig under a single entry.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import cn.belsavan.mobileoffice_cn.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 加密工具类
 */
public class CryptoUtils {

    /**
     * Map keys under which generator returns the Base64 public and private keys.
     */
    public static final String PRIVATE_KEY = "privateKey";
    public static final String PUBLIC_KEY = "publicKey";
    private static final String ALGORITHM = "RSA";
    /**
     * Modulus size in bits. A 2048-bit key gives 256-byte RSA blocks, which sets
     * MAX_DECRYPT_BLOCK. PKCS#1 v1.5 padding takes 11 of those bytes, which leaves the 245 of
     * MAX_ENCRYPT_BLOCK.
     */
    private static final Integer KEY_LENGTH = 2048;
    private static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
    private static final int MAX_ENCRYPT_BLOCK = 245;
    private static final int MAX_DECRYPT_BLOCK = 256;
    /**
     * Config entry name shared by getBindPriKey and setBindPriKey.
     */
    private static final String LOCAL_PRI_KEY = "LOCAL_PRI";
    /**
     * Character pools for createRandomStr: 62 letters and digits in general, or the ten digits
     * when onlyNum is set.
     */
    private static final String STR_TABLE = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String NUM_TABLE = "1234567890";
    /**
     * Transformation for the AES string methods. The IV below is fed in as its 16 UTF-8 bytes,
     * which is one AES block.
     */
    private static final String AES_PADDING = "AES/CBC/PKCS7Padding";
    private static final String AES_ivParameter = "1234567812345678";
    public static final String AES_KEY = "1234567812345678";

    /**
     * 公私钥生成
     */
    public static Map<String,String> generator() throws NoSuchAlgorithmException {
        // Each call produces a fresh pair. The public key is X.509 encoded and the private key
        // PKCS#8 encoded, the forms that getPublicKey and getPrivateKey parse back.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(KEY_LENGTH, new SecureRandom());//初始化密钥生成器，KEY_LENGTH指定密钥长度；new SecureRandom()表示使用安全伪随机数生成器来生成密钥
        KeyPair keyPair = generator.generateKeyPair();//生成密钥对
        // 获取公钥和密钥
        RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
        Map<String, String> keys = new HashMap<>();
        String publicKeyString = new String(Base64.encodeBase64(publicKey.getEncoded()));//通过RSA算法的公钥格式，获得公钥的编码字节数组，并用Base64编码，得到公钥的Base64编码字符串
        String privateKeyString = new String(Base64.encodeBase64(privateKey.getEncoded()));
        // Both keys go back as Base64 text, so they can be stored or sent as strings.
        keys.put(PUBLIC_KEY, publicKeyString) ;
        keys.put(PRIVATE_KEY, privateKeyString) ;
        return keys;
    }

    /**
     * 公钥加密
     * @param str 明文
     * @param publicKey 已经被Base64编码加密超做成字符串的公钥
     * @return 经Base64编码的密文字符串
     */
    public static String encryptByPubKey(String str,String publicKey) throws Exception {
        RSAPublicKey key = getPublicKey(publicKey);//获取公钥
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The UTF-8 plaintext is cut into 245-byte pieces, and each piece becomes one 256-byte
        // block. A 300-byte input therefore yields 512 bytes of ciphertext before Base64.
        byte[] out = encryptAndDecrypt(str.getBytes(StandardCharsets.UTF_8), cipher,MAX_ENCRYPT_BLOCK);
        return Base64.encodeBase64String(out);
    }

    /**
     * 私钥加密
     * @param str 明文
     * @param privateKey 已经被Base64编码加密超做成字符串的私钥
     * @return 经Base64编码的密文字符串
     */
    public static String encryptByPriKey(String str,String privateKey) throws Exception {
        RSAPrivateKey key = getPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        // Output from the private key is what decryptByPubKey reverses. The same 245-byte chunking
        // applies.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] out = encryptAndDecrypt(str.getBytes(StandardCharsets.UTF_8),cipher,MAX_ENCRYPT_BLOCK);
        return Base64.encodeBase64String(out);
    }

    /**
     * 私钥解密
     * @param str 已被Base64编码加密超做成字符串的密文
     * @param privateKey 已经被Base64编码加密超做成字符串的密钥
     * @return 明文
     */
    public static String decryptByPriKey(String str,String privateKey) throws Exception  {
        RSAPrivateKey key = getPrivateKey(privateKey);// 获取密钥
        byte[] data = Base64.decodeBase64(str.getBytes(StandardCharsets.UTF_8));// 通过Base64解码将str文本转为数字形式的字节数组
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);// 加密提供类的对象初始化
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Ciphertext is consumed in 256-byte blocks, the output size of each encrypted piece, so
        // its length has to be a multiple of 256.
        byte[] out = encryptAndDecrypt(data,cipher,MAX_DECRYPT_BLOCK);
        return new String(out);
    }

    /**
     * 公钥解密
     * @param str 已被Base64编码加密超做成字符串的密文
     * @param publicKey 已经被Base64编码加密超做成字符串的公钥
     * @return 明文
     */
    public static String decryptByPubKey(String str,String publicKey) throws Exception  {
        RSAPublicKey key = getPublicKey(publicKey);// 获取公钥
        byte[] data = Base64.decodeBase64(str.getBytes(StandardCharsets.UTF_8));// 通过Base64解码将str文本转为数字形式的字节数组
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);// 加密提供类的对象初始化
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Reverses encryptByPriKey block by block.
        byte[] out = encryptAndDecrypt(data,cipher,MAX_DECRYPT_BLOCK);
        return new String(out);
    }

    /**
     * 已经被Base64编码加密超做成字符串的公钥解密为RSAPublicKey
     * @param key 已经被Base64编码加密超做成字符串的公钥
     * @return RSAPublicKey
     */
    private static RSAPublicKey getPublicKey(String key)throws Exception{
        byte[] keyBytes = Base64.decodeBase64(key);
        // Expects X.509 SubjectPublicKeyInfo bytes, the form generator emits. Other encodings make
        // generatePublic throw.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * 已经被Base64编码加密超做成字符串的私钥解密为RSAPrivateKey
     * @param key 已经被Base64编码加密超做成字符串的私钥
     * @return RSAPrivateKey
     */
    private static RSAPrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes = Base64.decodeBase64(key);
        // Expects PKCS#8 bytes, as produced by generator.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    }

    /**
     * 巨型明文 分段加解密方法
     * @param bytes 明文字节数组
     * @param cipher 对象
     * @param max 每段最大字节数
     * @return 字节流
     */
    private static byte[] encryptAndDecrypt(byte[] bytes,Cipher cipher,int max) throws Exception{
        // Each slice of at most max bytes goes through its own doFinal, so every RSA block is a
        // complete operation, and the outputs are joined in input order. An empty input skips the
        // loop and returns an empty array.
        int inputLen = bytes.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;
        while (inputLen - offSet > 0) {// 分段处理，每段最多 max 字节
            // The last slice takes whatever is left. For 500 bytes and max 245, the calls cover
            // 245, 245 and 10 bytes.
            byte[] cache = (inputLen - offSet) > max? cipher.doFinal(bytes, offSet, max) : cipher.doFinal(bytes, offSet, inputLen - offSet);
            out.write(cache, 0, cache.length);
            // The offset is recomputed from the slice count as i*max, giving 245, then 490, then
            // 735, which ends the loop for 500 bytes.
            offSet = (++i) * max;
        }
        byte[] out_ = out.toByteArray();
        out.close();
        return out_;
    }

    /**
     * 从Config.SharedConfig中读取本地私钥
     */
    public static String getBindPriKey(){
        // Builds a new SharedConfig on every call and reads the LOCAL_PRI_KEY entry, passing an
        // empty string as the fallback argument.
        return new Config.SharedConfig().getConfig(LOCAL_PRI_KEY,"") ;
    }

    /**
     * 将本地私钥保存到Config.SharedConfig
     */
    public static void setBindPriKey(String pri){
        // Writes the entry that getBindPriKey reads.
        new Config.SharedConfig().putConfigSync(LOCAL_PRI_KEY,pri);
    }

    /**
     * 加密
     * @param plainText 明文
     * @param sKey 密钥
     * @return 已被Base64编码加密超做成字符串的密文
     */
    public static String aesEncrypt(String plainText, String sKey) throws Exception {
        // Key and IV are derived the same way as in aesDecrypt, so a value encrypted here decrypts
        // there with the same key string.
        SecretKey key = getKey(sKey);
        IvParameterSpec ivSpec = new IvParameterSpec(CryptoUtils.AES_ivParameter.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(AES_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        byte[] bytesStr = plainText.getBytes(StandardCharsets.UTF_8);
        // PKCS7 padding always adds 1 to 16 bytes. A 10-byte text gives 16 bytes of ciphertext,
        // and a 16-byte text gives 32.
        return Base64.encodeBase64String(cipher.doFinal(bytesStr));
    }

    /**
     * 解密
     * @param sCipher 已被Base64编码加密超做成字符串的密文
     * @param enc_din 密钥
     * @return 明文
     */
    public static String aesDecrypt(String sCipher, String enc_din) throws Exception {
        byte[] cyBytes = Base64.decodeBase64(sCipher.getBytes(StandardCharsets.UTF_8));
        SecretKey key = getKey(enc_din);
        IvParameterSpec ivSpec = new IvParameterSpec(AES_ivParameter.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(AES_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        // doFinal throws when the padding does not check out, as happens with a wrong key or
        // damaged input.
        byte[] decrypted = cipher.doFinal(cyBytes);
        return new String(decrypted,StandardCharsets.UTF_8);
    }

    /*
    不满足AES加密所需的128位（16字节）密钥长度，需先转成128位
     */
    private static SecretKey getKey(String sKey) {
        // Fits any key string to exactly 16 bytes. Shorter UTF-8 keys are zero-padded on the right
        // and longer ones truncated, so "abc" becomes a, b, c plus 13 zero bytes. Any two keys
        // that share their first 16 bytes give the same AES key.
        byte[] key = new byte[16];
        Arrays.fill(key,(byte) 0);
        byte[] keyBytes = sKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyBytes,0,key,0,Math.min(keyBytes.length,16));
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Receives the running total of bytes written to the output after each buffer.
     */
    public interface OnFileCryptoListener {
        void onUpdate(long length);
    }

    /**
     * 文件加密
     * @param fileInputStream 需加密的输入流
     * @param sKey 密钥
     * @param fileOutputStream 已被加密的输出流（需预先设定完保存的路径）
     * @param defaultBufferLen 缓冲区大小
     * @param listener 加密进度回调 计算方法为 已加密字节数/文件总字节数
     */
    public static void aesEncryptFile(InputStream fileInputStream, String sKey, OutputStream fileOutputStream, int defaultBufferLen, OnFileCryptoListener listener) throws Exception {
        aesEncodeFile(fileInputStream,sKey,fileOutputStream,Cipher.ENCRYPT_MODE,defaultBufferLen,listener);
    }

    /**
     * 文件解密
     * @param fileInputStream 需解密的输入流
     * @param sKey 密钥
     * @param fileOutputStream 已被解密的输出流（需预先设定完保存的路径）
     * @param defaultBufferLen 缓冲区大小
     * @param listener 解密进度回调 计算方法为 已解密字节数/文件总字节数
     */
    public static void aesDecryptFile(InputStream fileInputStream, String sKey,OutputStream fileOutputStream,int defaultBufferLen,OnFileCryptoListener listener) throws Exception {
        aesEncodeFile(fileInputStream,sKey,fileOutputStream,Cipher.DECRYPT_MODE,defaultBufferLen,listener);
    }

    /**
     * 文件加解密
     * @param fileInputStream 需处理的输入流
     * @param sKey 密钥
     * @param fileOutputStream 处理后的输出流（需预先设定完保存的路径）
     * @param fileCryptoMode 文件加解密模式
     * @param defaultBufferLen 缓冲区大小
     * @param listener 进度回调 计算方法为 已处理字节数/文件总字节数
     */
    private static void aesEncodeFile(InputStream fileInputStream, String sKey,OutputStream fileOutputStream,int fileCryptoMode,int defaultBufferLen,OnFileCryptoListener listener) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException {
        SecretKey key = getKey(sKey);
        IvParameterSpec ivSpec = new IvParameterSpec(AES_ivParameter.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(fileCryptoMode, key, ivSpec);
        // Wrapping the source means each read returns bytes that are already transformed. The
        // cipher's final block is only produced at the end of the stream.
        CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream,cipher);
        int read;
        long already = 0;
        byte[] bytes = new byte[defaultBufferLen];
        // Each pass copies up to defaultBufferLen transformed bytes. The count given to the
        // listener is output bytes, which is more than the input when encrypting (by the padding)
        // and less when decrypting.
        while ((read = cipherInputStream.read(bytes,0,defaultBufferLen)) != -1) {
            already += read;
            fileOutputStream.write(bytes, 0, read);
            // The listener is called unconditionally, so callers must pass one.
            listener.onUpdate(already);
        }
        // Closing the cipher stream also closes fileInputStream. fileOutputStream is left open for
        // the caller to flush and close.
        cipherInputStream.close();
    }

    /**
     * 随机字符串
     * @param length 生成的随机字符串的长度
     * @return 生成的随机字符串
     */
    public static String createRandomStr(int length) {
        // Delegates with the full alphanumeric table.
        return createRandomStr(length,false);
    }

    /**
     * 随机字符串
     * @param length 生成的随机字符串的长度
     * @param onlyNum 是否只包含数字
     * @return 生成的随机字符串
     */
    public static String createRandomStr(int length,boolean onlyNum) {
        String table = onlyNum ? NUM_TABLE : STR_TABLE;
        int len = table.length();
        // Each character is drawn uniformly and independently from the table. A length of 0 or
        // less yields an empty string.
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(table.charAt(random.nextInt(len)));
        }
        return builder.toString();
    }

    /**
     * 生成磁盘缓存用的MD5键
     * @param key String
     * @return String
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 gives 16 bytes, which become 32 lowercase hex characters.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes("utf-8"));
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // If MD5 or UTF-8 is unavailable, the key falls back to the decimal String.hashCode,
            // which is much shorter and collides more often.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param bytes byte数组
     * @return 16进制字符串
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255 before formatting. Single digits get
            // a leading zero, so 0x0A prints as 0a and every byte takes two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
