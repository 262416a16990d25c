/*
 * Wraps one private SharedPreferences file behind a lazily created process-wide instance. Every
 * put uses commit, so the write finishes before the call returns.
 */
package mobi.zendanix.integrate.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，一个 SharedPreferences 文件
 */
public class Prefs {

	private static final String FILE_NAME = "zendanix_sdk_prefs";

	/**
	 * Created by the first getInstance call; later calls ignore their context argument.
	 */
	private static Prefs instance;

	private final SharedPreferences sp;

	private Prefs(Context context) {
		// Using the application context keeps the singleton from holding on to whichever activity
		// first asked for it.
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that two threads making the first call cannot build two instances.
	 */
	public static synchronized Prefs getInstance(Context context) {
		if (instance == null) {
			instance = new Prefs(context);
		}
		return instance;
	}

	/**
	 * Shorter alias for getInstance.
	 */
	public static Prefs get(Context context) {
		return getInstance(context);
	}

	public long getLong(String key, long def) {
		return sp.getLong(key, def);
	}

	public void putLong(String key, long value) {
		// commit blocks the calling thread until the file is written, and its success result is
		// discarded; remove and the other puts behave the same.
		sp.edit().putLong(key, value).commit();
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
