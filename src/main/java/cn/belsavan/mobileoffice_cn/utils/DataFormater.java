/*
 * Turns raw values into display strings and decodes chat payloads that arrive as hex text. Each
 * chat parser first runs hexStringToBytes. It then reads byte 1 as the message kind and byte 3 as
 * a subtype, and uses byteArrayToInt to read big-endian four-byte fields such as lengths and ids
 * at fixed offsets. Message bodies are decoded as GB2312, and intToByteArray builds the same
 * integer layout in reverse. The money, hex, MD5 and array-membership helpers stand alone and
 * share no state.
 */
package cn.belsavan.mobileoffice_cn.utils;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;

public class DataFormater {

	/**
	 * Parses the amount with the same pattern it formats with, so "1234.5" becomes "1,234.50" and
	 * then "1,234.50 CNY" for type "CNY"; if parsing fails, the input comes back unchanged and
	 * without the suffix.
	 */
	public static String getMoneyFormat(String arg_money, String type) {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		try {
			Number number = df.parse(arg_money);
			arg_money = df.format(number);
			arg_money += " " + type;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return arg_money;
	}

	/**
	 * Same formatting as the two-argument version, without the trailing unit text; unparsable
	 * input is returned as given.
	 */
	public static String getMoneyFormat(String arg_money) {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		try {
			Number number = df.parse(arg_money);
			arg_money = df.format(number);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return arg_money;
	}

	/**
	 * 讲byte数组转换为int型数据
	 * 
	 * @param b
	 *            byte数组
	 * @return int型数据
	 */

	public static int byteArrayToInt(byte[] b) {
		// Reads four bytes big-endian, with b[0] as the high byte, masking each with 0xFF so
		// negative bytes don't sign-extend: {0,0,1,2} gives 258. A first byte of 0x80 or more
		// yields a negative int, which the chat parsers check for.
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}

	/**
	 * Convert byte[] to hex
	 * string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。
	 * 
	 * @param src
	 *            byte[] data
	 * 
	 * @return hex string
	 */

	public static String bytesToHexString(byte[] src) {

		StringBuilder stringBuilder = new StringBuilder("");

		// Null or empty input gives null, not an empty string.
		if (src == null || src.length <= 0) {

			return null;
		}

		for (int i = 0; i < src.length; i++) {

			// Masking maps the signed byte to 0..255 so -1 becomes ff instead of a sign-extended
			// ffffffff.
			int v = src[i] & 0xFF;

			String hv = Integer.toHexString(v);

			// Values under 16 give a single digit, so a leading 0 keeps every byte two characters
			// wide: 10 becomes 0a.
			if (hv.length() < 2) {
				stringBuilder.append(0);

			}

			stringBuilder.append(hv);
		}
		return stringBuilder.toString();

	}

	/**
	 * * Convert hex string to byte[]
	 * 
	 * @param hexString
	 *            the hex string
	 * 
	 * @return byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input gives null.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Uppercasing lets lowercase digits match the uppercase table in charToByte.
		hexString = hexString.toUpperCase();
		// Two characters make one byte; with an odd length, the integer division drops the last
		// character.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high digit is shifted left four bits and ORed with the low digit: "3F" gives
			// 3<<4 | 15 = 63.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * * Convert char to byte
	 * 
	 * @param c
	 *            char
	 * 
	 * @return byte
	 */
	private static byte charToByte(char c) {
		// The digit's position in the table is its value; a character outside the table gives
		// indexOf -1, cast to byte -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/*
	 * 字符串转MD5
	 */
	public static String stringToMd5(String plainText) {
		try {
			// Hashes the UTF-8 bytes with MD5 and builds 32 lowercase hex characters; if the
			// algorithm or charset is unavailable, the error is logged and an empty string is
			// returned.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(plainText.getBytes("UTF-8"));

			int i;

			StringBuilder buf = new StringBuilder(b.length * 2);
			for (byte value : b) {
				i = value;
				// Java bytes are signed, so adding 256 maps -1 to 255 before the hex conversion.
				if (i < 0)
					i += 256;
				// A value under 16 gets a leading zero so each byte stays two digits.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			return buf.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 处理一对一聊天消息的方法
	 */
	public static String chatMsgParse(String msg) {

		try {
			if (msg.isEmpty()) {
				return "";
			}

			byte[] buf = hexStringToBytes(msg);
			// Defaults to the hex input itself, so a payload whose kind is neither 1 nor 2, or
			// that has at most 2 bytes, comes back as raw hex.
			String content = msg;

			/****** 类型为文本消息 ******/
			if (buf.length > 2 && buf[1] == 1) {

				// Kind 1 is text: everything after the two-byte header is the body, so a 6-byte
				// payload yields a 4-byte body.
				byte[] byteContent = new byte[buf.length - 2];
				// 复制消息内容
				System.arraycopy(buf, 2, byteContent, 0, byteContent.length);

				content = new String(byteContent, "gb2312");
			}

			/****** 类型为文件消息 ******/
			else if (buf.length > 2 && buf[1] == 2) {
				// Kind 2 clears the content, so file messages with an unknown subtype or at most 4
				// bytes give an empty string.
				content = "";

				/****** 判断文件类型 ******/
				if (buf.length > 4) {
					// textfile
					if (buf[3] == 0x01) {

						// 文件类型结束
						int posTypeEnd = 18;
						// Subtype 1 keeps a big-endian body length in bytes 14..17, and the body
						// starts at byte 18.
						byte[] posFileLength = { buf[14], buf[15], buf[16], buf[17] };
						int fileLength = byteArrayToInt(posFileLength);
						// A length with its high bit set reads as negative and returns the failure
						// text.
						if (fileLength < 0) {
							return "消息解析失败";
						}
						// The body size is the smaller of the declared length and the bytes
						// actually present. A truncated payload therefore yields what is there: 30
						// bytes with a declared length of 20 give 30 - 18 = 12 bytes.
						byte[] strFile = new byte[buf.length - posTypeEnd >= fileLength ? fileLength : buf.length - posTypeEnd];

						if (buf.length - posTypeEnd < fileLength) {
							System.arraycopy(buf, posTypeEnd, strFile, 0, buf.length - posTypeEnd);
						} else {
							System.arraycopy(buf, posTypeEnd, strFile, 0, fileLength);
						}
						content = new String(strFile, "gb2312");
					}

					// file
					else if (buf[3] == 0x02) {
						// 文件类型结束
						int posTypeEnd = 16;
						// Subtype 2 uses the same scheme with a shorter header: length in bytes
						// 12..15 and body from byte 16; bytes 4..11 hold the two ints that
						// chatSidParse and chatFileMsgIdParse read.
						byte[] posFileLength = { buf[12], buf[13], buf[14], buf[15] };
						int fileLength = byteArrayToInt(posFileLength);
						if (fileLength < 0) {
							return "消息解析失败";
						}
						byte[] strFile = new byte[buf.length - posTypeEnd >= fileLength ? fileLength : buf.length - posTypeEnd];

						if (buf.length - posTypeEnd < fileLength) {
							System.arraycopy(buf, posTypeEnd, strFile, 0, buf.length - posTypeEnd);
						} else {
							System.arraycopy(buf, posTypeEnd, strFile, 0, fileLength);
						}
					
							content = new String(strFile, "gb2312");
						
					}

					else if (buf[3] == 0x03) {
						// Subtype 3 is not decoded; a localized resource string is shown instead.
						content = MoaApplication.getInstance().getString(R.string.unsupport_msg);
					}

				}
			}
			return content;
		} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception: an unsupported charset, or a fixed offset past
		// the end of a short payload, such as subtype 1 with fewer than 18 bytes.
		return "消息解析失败";
	}

	/**
	 * Maps the same header bytes to a display type. The default is TEXT, which also covers kind 1;
	 * for kind 2, subtype 1 gives TEXT, 2 gives FILE and 3 gives PIC, and every other combination
	 * stays TEXT.
	 */
	public static IM_MessageLine.MessageType chatMsgTypeParse(String msg) {
		IM_MessageLine.MessageType type = IM_MessageLine.MessageType.TEXT;
		if (msg.isEmpty()) {
			return type;
		}

		byte[] buf = hexStringToBytes(msg);

		/****** 类型为文本消息 ******/
		if (buf.length > 2 && buf[1] == 1) {
			type = IM_MessageLine.MessageType.TEXT;
		}

		/****** 类型为文件消息 ******/
		else if (buf.length > 2 && buf[1] == 2) {
			/****** 判断文件类型 ******/
			if (buf.length > 4) {
				switch (buf[3]) {
				case 1:
					type = IM_MessageLine.MessageType.TEXT;
					break;
				case 2:
					type = IM_MessageLine.MessageType.FILE;
					break;
				case 3:
					type = IM_MessageLine.MessageType.PIC;
					break;

				default:
					break;
				}
			}
		}
		return type;
	}
	
	/**
	 * Only kind 2 with subtype 2 produces a value: the big-endian int in bytes 8..11, returned as
	 * decimal text; every other case, including empty input, returns "-1".
	 */
	public static String chatFileMsgIdParse(String msg) {
		if (msg.isEmpty()) {
			return "-1";
		}

		byte[] buf = hexStringToBytes(msg);
		String content = "-1";

		/****** 类型为文本消息 ******/
		if (buf.length > 2 && buf[1] == 1) {
		}

		/****** 类型为文件消息 ******/
		else if (buf.length > 2 && buf[1] == 2) {

			/****** 判断文件类型 ******/
			if (buf.length > 4) {
				switch (buf[3]) {
				case 1:

					break;
				case 2:
					byte[] byteFileKey = { buf[8], buf[9], buf[10], buf[11] };
					int fileId = byteArrayToInt(byteFileKey);
					content = String.valueOf(fileId);
					break;

				default:
					break;
				}

			}
		}
		return content;
	}
	
	/**
	 * Same as chatFileMsgIdParse, but reads bytes 4..7 of the kind 2, subtype 2 header.
	 */
	public static String chatSidParse(String msg) {
		if (msg.isEmpty()) {
			return "-1";
		}

		byte[] buf = hexStringToBytes(msg);
		String content = "-1";

		/****** 类型为文本消息 ******/
		if (buf.length > 2 && buf[1] == 1) {
		}

		/****** 类型为文件消息 ******/
		else if (buf.length > 2 && buf[1] == 2) {

			/****** 判断文件类型 ******/
			if (buf.length > 4) {
				switch (buf[3]) {
				case 1:

					break;
				case 2:
					byte[] byteFileKey = { buf[4], buf[5], buf[6], buf[7] };
					int fileId = byteArrayToInt(byteFileKey);
					content = String.valueOf(fileId);
					break;

				default:
					break;
				}

			}
		}
		return content;
	}

	public static boolean strArrContainCheck(String[] members, String user) {
		// A null array gives false; equals is called on each element, so elements must be
		// non-null, while a null user simply matches nothing.
		if (members == null) {
			return false;
		}
		for (String member : members) {
			if (member.equals(user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解析群消息
	 */
	public static String chatGroupMsgParse(String msg) {
		try {
			if (msg.isEmpty()) {
				return "";
			}

			byte[] buf = hexStringToBytes(msg);
			// Raw hex is returned when the kind isn't 1. Group payloads use kind 1 with a 12-byte
			// header: subtype in byte 3 and body length in bytes 8..11.
			String content = msg;

			/****** 类型为文本消息 ******/
			if (buf.length > 2 && buf[1] == 1) {
				content = "";
				// 消息头结束
				int posHeadEnd = 12;

				/****** 判断消息类型 ******/
				if (buf.length > 4) {
					switch (buf[3]) {

					case 1:// 纯文本消息
					case 2:// 文本消息和系统消息组合
					case 4:// 创建群组
					case 5:// 更改群组信息
					case 6:// 更改群成员列表
					case 7:// 移出群聊
					case 8:// 邀请入群
					{
						byte[] posFileLength = { buf[8], buf[9], buf[10], buf[11] };
						int fileLength = byteArrayToInt(posFileLength);
						// A length that is negative or longer than the bytes after the header is
						// rejected rather than truncated: a 20-byte payload allows at most 8.
						if (fileLength < 0 || fileLength > buf.length - posHeadEnd) {
							return "消息解析失败";
						}
						byte[] strFile = new byte[fileLength];
						System.arraycopy(buf, posHeadEnd, strFile, 0, strFile.length);
						content = new String(strFile, "gb2312");
						break;
					}

					// Subtype 3 reads its body with the same header layout as the other subtypes.
					case 3:// 创建群组音频
					{
						byte[] posFileLength = { buf[8], buf[9], buf[10], buf[11] };
						int fileLength = byteArrayToInt(posFileLength);
						if (fileLength < 0 || fileLength > buf.length - posHeadEnd) {
							return "消息解析失败";
						}
						byte[] strFile = new byte[fileLength];
						System.arraycopy(buf, posHeadEnd, strFile, 0, strFile.length);
						content = new String(strFile, "gb2312");
						break;
					}

					default:
						break;
					}
				}
			}
			return content;
		} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return "消息解析失败";
	}

	/**
	 * * Parse Group Message Type
	 * 
	 * @param msg
	 *            the content
	 * 
	 * @return GroupMessageType
	 */
	public static byte chatGroupMsgTypeParse(String msg) {
		try {
			// Returns byte 3 for a kind 1 payload longer than 4 bytes and -1 otherwise; the value
			// matches the switch labels in chatGroupMsgParse.
			byte[] buf = hexStringToBytes(msg);

			/****** 类型为文本消息 ******/
			if (buf.length > 2 && buf[1] == 1) {

				/****** 判断消息类型 ******/
				if (buf.length > 4) {
					return buf[3];
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 将int转为高字节在前，低字节在后的byte数组
	 */
	public static byte[] intToByteArray(int n) {
		// Inverse of byteArrayToInt, highest byte first, so 258 becomes {0,0,1,2}.
		byte[] b = new byte[4];
		b[0] = (byte) (n >> 24 & 0xff);
		b[1] = (byte) (n >> 16 & 0xff);
		b[2] = (byte) (n >> 8 & 0xff);
		b[3] = (byte) (n & 0xff);
		return b;
	}
}
