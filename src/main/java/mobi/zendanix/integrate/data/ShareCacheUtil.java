/*
 * Same encode-on-write, decode-on-read string cache as CacheUtil, but backed by a separate
 * SmCacheManager built with sharing enabled.
 */
package mobi.zendanix.integrate.data;

import android.content.Context;
import android.text.TextUtils;

import com.sm.multiplecache.SmCacheManager;

import mobi.zendanix.integrate.util.Codec;

public class ShareCacheUtil {

    private static SmCacheManager cacheManager;

    /**
     * Locks the same SmCacheManager.class object as CacheUtil, so the two lazy creations never run
     * at once, while each class still keeps its own instance.
     */
    private static SmCacheManager getCacheManager(Context context) {
        if (cacheManager == null) {
            synchronized (SmCacheManager.class) {
                if (cacheManager == null) {
                    cacheManager = new SmCacheManager.Builder(
                            context.getApplicationContext())
                            .enableShare(true)
                            .build();
                }
            }
        }
        return cacheManager;
    }

    /**
     * Missing or empty entries come back as an empty string.
     */
    public static String getCache(Context context, String key) {
        Object obj = getCacheManager(context).get(key);
        if (obj != null) {
            String encoded = (String) obj;
            if (!TextUtils.isEmpty(encoded)) {
                return Codec.decode(encoded);
            }
        }
        return "";
    }

    public static void putCache(Context context, String key, String value) {
        getCacheManager(context).put(key, Codec.encode(value));
    }

    public static void clearCache(Context context) {
        getCacheManager(context).clear();
    }
}
