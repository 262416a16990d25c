/*
 * Reads one application meta-data value from the manifest as text; the caller's default comes back
 * when there is no meta-data, no such key, or the lookup throws.
 */
package mobi.zendanix.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class MetaDataUtil {

	public static String getString(Context context, String key, String def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// "true"、数字等值在 manifest 编译后不是字符串，统一转成文本
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? def : String.valueOf(value);
		} catch (Exception e) {
			return def;
		}
	}
}
