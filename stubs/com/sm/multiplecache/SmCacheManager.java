/*
 * Stand-in for the outside cache library com.sm.multiplecache (not available). Values are kept in a
 * SharedPreferences file, so they outlive the manager instance; enableShare(true) uses a separate
 * "shared" file, standing in for the storage that apps share on a device.
 */
package com.sm.multiplecache;

import android.content.Context;
import android.content.SharedPreferences;

public class SmCacheManager {

	private final SharedPreferences sp;

	private SmCacheManager(Context context, boolean share) {
		sp = context.getSharedPreferences(share ? "sm_cache_shared" : "sm_cache", Context.MODE_PRIVATE);
	}

	public Object get(String key) {
		return sp.getString(key, null);
	}

	public void put(String key, Object value) {
		if (value == null) {
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, String.valueOf(value)).commit();
		}
	}

	public void clear() {
		sp.edit().clear().commit();
	}

	public static class Builder {

		private final Context context;
		private boolean share;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder enableShare(boolean share) {
			this.share = share;
			return this;
		}

		public SmCacheManager build() {
			return new SmCacheManager(context, share);
		}
	}
}
