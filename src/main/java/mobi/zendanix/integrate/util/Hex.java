/*
 * Parses hexadecimal text into bytes.
 */
package mobi.zendanix.integrate.util;

public class Hex {

	/** 十六进制文本转字节，两个字符一个字节 */
	public static byte[] toBytes(String hex) {
		// An odd trailing character is ignored: "abc" yields one byte, 0xab. A pair that is not
		// hex throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
