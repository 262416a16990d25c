/*
 * Hashes text with MD5 and renders the digest as lowercase hex.
 */
package mobi.zendanix.integrate.util;

import java.security.MessageDigest;

public class SignUtil {

	/** UTF-8 字节的 MD5，小写十六进制 */
	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask keeps each byte unsigned so it prints as exactly two digits,
				// giving 32 characters for 16 bytes. Any exception, including one from a null
				// text, returns "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
