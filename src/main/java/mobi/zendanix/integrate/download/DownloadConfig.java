/*
 * Shared static settings for update package storage: the target folder, a flag that forces a fresh
 * download, and the mapping from a download URL to its local file path.
 */
package mobi.zendanix.integrate.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 更新包的存放位置与状态
 */
public class DownloadConfig {

	/** 更新包目录，相对于应用的外部文件目录；GameUpdateActivity 设为 "zendanix/<包名>/apk" */
	public static String apkDirectory = "zendanix/apk";

	/** 有新的版本或新的下载地址：已有的文件作废，需重新下载（ApkInstaller.forceUpdate 置为 true） */
	public static boolean hasNewVersion = false;

	/**
	 * 下载地址对应的 apk 文件路径：getExternalFilesDir(null)/apkDirectory/地址最后一段
	 */
	public static String getApkPath(Context context, String url) {
		// The file is named after the URL's last path segment, so .../pkg/game_2.apk becomes
		// game_2.apk. A URL with no path falls back to update.apk.
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "update.apk";
		}
		File dir = new File(context.getExternalFilesDir(null), apkDirectory);
		return new File(dir, name).getAbsolutePath();
	}
}
