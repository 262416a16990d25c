/*
 * Converts text to and from Base64 of its UTF-8 bytes, without line breaks.
 */
package mobi.zendanix.integrate.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 请求、应答和缓存的编码：UTF-8 字节的 Base64（NO_WRAP）
 */
public class Codec {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		// A null input encodes to an empty string instead of throwing.
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	/** null、空串或不是 Base64 的文本返回 "" */
	public static String decode(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			// Invalid Base64 makes Base64.decode throw IllegalArgumentException, which is mapped
			// to "", the same result as empty input.
			return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
