/*
 * Encrypts strings with DES into lowercase hex and decrypts such hex back to strings. The key is
 * the first 8 bytes of the key string, zero-padded when shorter. Text uses the platform default
 * charset in both directions. A null source or key returns null instead of throwing.
 */
package cn.belsavan.mobileoffice_cn.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密解密
 */
public class DESHelper {
	/**
	 * 加密
	 */
	public static String getDES(String src, String key) throws Exception {
		String resultString = null;
		if (src == null || key == null)
			return null;
		Key secretKey = getKey(key);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// 正式执行加密操作
		resultString = byteArr2HexStr(cipher.doFinal(src.getBytes()));
		return resultString;
	}

	/**
	 * 解密
	 */
	public static String getDESOri(String src, String key) throws Exception {
		if (src == null || key == null)
			return null;
		Key secretKey = getKey(key);
		Cipher cipher = Cipher.getInstance("DES");// Cipher对象实际完成解密操作
		cipher.init(Cipher.DECRYPT_MODE, secretKey);      // 用密匙初始化Cipher对象
		byte[] resultByte = cipher.doFinal(hexStr2ByteArr(src));
		String resultString = new String(resultByte);
		return resultString;
	}

	/**
	 * 转密钥：取字符串前8个字节，不足补0
	 */
	private static Key getKey(String keyStr) {
		// Uses the default charset, so a non-ASCII character takes several of the eight bytes; for
		// example key "abc" gives a, b, c and then five zero bytes, while longer keys are cut at
		// eight.
		byte[] input = keyStr.getBytes();
		byte[] result = new byte[8];
		for (int i = 0; i < input.length; i++) {
			if (i >= 8) {
				break;
			}
			result[i] = input[i];
		}
		SecretKey securekey = new SecretKeySpec(result, "DES");
		return securekey;
	}

	private static String byteArr2HexStr(byte[] arrB) {
		int iLen = arrB.length;
		// 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			// For example byte -1 becomes 255 and is written "ff"; byte 10 gets a leading zero and
			// is written "0a".
			int intTmp = arrB[i];
			// 把负数转换为正数
			while (intTmp < 0) {
				intTmp = intTmp + 256;
			}
			// 小于0F的数需要在前面补0
			if (intTmp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * 将16进制字符串转换成为字节数组
	 *
	 * @param strIn
	 * @return
	 */
	private static byte[] hexStr2ByteArr(String strIn) {
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;
		// 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
		byte[] arrOut = new byte[iLen / 2];
		// Reads two characters per byte, so the input must be even-length hex; for example "0aff"
		// gives the bytes 10 and -1.
		for (int i = 0; i < iLen; i += 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}
}
