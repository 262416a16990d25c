/*
 * Stores strings in one lazily built SmCacheManager, passing every value through Codec.encode on
 * write and Codec.decode on read.
 */
package mobi.zendanix.integrate.data;

import android.content.Context;

import com.sm.multiplecache.SmCacheManager;

import mobi.zendanix.integrate.util.Codec;
import mobi.zendanix.integrate.util.StringUtil;

public class CacheUtil {

    private static SmCacheManager cacheManager;

    /**
     * Double-checked creation keeps a single instance per process, built from the application
     * context so the manager does not hold on to an activity.
     */
    private static SmCacheManager getCacheManager(Context context) {
        if (cacheManager == null) {
            synchronized (SmCacheManager.class) {
                if (cacheManager == null) {
                    cacheManager = new SmCacheManager.Builder(
                            context.getApplicationContext())
                            .build();
                }
            }
        }
        return cacheManager;
    }

    /**
     * A missing or empty entry comes back as an empty string, so callers never get null; the
     * stored object is cast to String before decoding.
     */
    public static String getString(Context context, String key) {
        Object obj = getCacheManager(context).get(key);
        if (obj != null) {
            String encoded = (String) obj;
            if (!StringUtil.isEmpty(encoded)) {
                return Codec.decode(encoded);
            }
        }
        return "";
    }

    public static void putString(Context context, String key, String value) {
        getCacheManager(context).put(key, Codec.encode(value));
    }

    public static void clearCache(Context context) {
        getCacheManager(context).clear();
    }
}
