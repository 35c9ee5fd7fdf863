/*
 * Encrypts and decrypts with AES where the key and the plaintext are both hex strings. Encryption
 * turns hex plaintext into raw cipher bytes, and decryption turns those bytes back into a hex
 * string. Both use CBC with PKCS5 padding and the same fixed IV, so output from one method is
 * valid input to the other.
 */
package cn.belsavan.mobileoffice_cn.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	/**
	 * 加密
	 *
	 * @param keyBytes
	 *            16进制的密钥
	 * @param sSrc
	 *            原文
	 * @throws Exception
	 */
	public static byte[] aesEncryptToBytes( String keyBytes, String sSrc) throws Exception {
		try {
			// The hex key must decode to 16, 24 or 32 bytes, otherwise cipher.init throws.
			SecretKeySpec skeySpec = new SecretKeySpec(DataFormater.hexStringToBytes(keyBytes), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Sixteen zero bytes; decryption below uses the same IV, as it must for CBC.
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(DataFormater.hexStringToBytes(sSrc));

			return encrypted;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex);
		}
	}


	public static String aesDecryptByBytes(String keyBytes,  byte[] sSrc) throws Exception {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(DataFormater.hexStringToBytes(keyBytes), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] recoverByte;

			recoverByte = cipher.doFinal(sSrc);
			String originalString = DataFormater.bytesToHexString(recoverByte);
			return originalString;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex);
		}
	}
}
