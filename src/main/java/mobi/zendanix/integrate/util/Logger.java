/*
 * Sends SDK messages to the Android log under one fixed tag.
 */
package mobi.zendanix.integrate.util;

import android.util.Log;

/**
 * SDK 日志，统一一个 tag
 */
public class Logger {

	private static final String TAG = "ZendaNixSDK";

	/**
	 * log and debug both write at debug level; i writes at info level and error at error level.
	 */
	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
