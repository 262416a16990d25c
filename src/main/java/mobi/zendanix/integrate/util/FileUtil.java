/*
 * Reads asset text files and deletes files, reporting failure through return values instead of
 * exceptions.
 */
package mobi.zendanix.integrate.util;

import android.content.Context;

import java.io.File;

import mobi.zendanix.integrate.net.HttpClient;

public class FileUtil {

	/** 读取 assets 下的文本文件，不存在时返回 "" */
	public static String readFile(Context context, String name) {
		try {
			// Any error, including a missing asset, returns ""; the bytes are decoded as UTF-8.
			return new String(HttpClient.readAll(context.getAssets().open(name)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean delete(File file) {
		// Returns false for null, for a file that does not exist, or when deletion fails.
		return file != null && file.exists() && file.delete();
	}
}
