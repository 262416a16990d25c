/*
 * Installs a downloaded APK and keeps the update bookkeeping (download URL, target version code,
 * download code) in two stores, Prefs and DownloadStore. The getters read Prefs first and fall
 * back to DownloadStore when Prefs holds the unset default. They then copy whatever they found
 * into the other store, so each store can restore the other. updateDownloadUrl and
 * updateVersionCode save a value only when it differs from the stored one, then call forceUpdate.
 * installApk finds the local file with DownloadConfig.getApkPath, checks that it belongs to this
 * app and starts the system installer.
 */
package com.veldezo.zendanix.sdk.strongupdate.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.integrate.util.FileUtil;
import com.veldezo.zendanix.sdk.base.util.NumberUtil;
import mobi.zendanix.integrate.util.ToastUtil;
import mobi.zendanix.integrate.download.DownloadConfig;
import com.veldezo.zendanix.sdk.strongupdate.download.DownloadStore;

import java.io.File;

public class ApkInstaller {
    public static final String KEY_DOWNLOAD_CODE = "sm_update_app_download_code";
    public static final String KEY_DOWNLOAD_URL = "sm_update_app_download_url";
    public static final String KEY_VERSION_CODE = "sm_update_app_version_code";

    /**
     * 无异常
     */
    public static final int STATUS_SUCCESS = 1;
    /**
     * 有异常
     */
    public static final int STATUS_ERROR = 2;
    /**
     * 文件缺失
     */
    public static final int STATUS_MISSING = 3;

    /**
     * Marks a new version as available and stores -1 as the download code in both stores; -1 is
     * the same value getDownloadCode uses for "nothing stored".
     */
    public static void forceUpdate(Context context) {
        DownloadConfig.hasNewVersion = true;
        saveDownloadCode(context, -1);
    }

    /**
     * getPackageArchiveInfo parses the file on disk and returns null if it is not a readable
     * package, so callers treat null as a bad download.
     */
    private static PackageInfo getArchiveInfo(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
    }

    /**
     * Returns -1 when the lookup throws, so a caller comparing versions sees any server code of 0
     * or more as newer.
     */
    public static int getCurrentVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getCurrentVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Outcomes: a null context returns silently and an empty URL only shows a toast, with no
     * callback in either case; a missing file gives STATUS_MISSING; a bad or foreign archive is
     * deleted and gives STATUS_ERROR. onSuccess means the installer screen was launched, not that
     * the install finished.
     */
    public static void installApk(final Context context, String downloadUrl,
                                  InstallCallback callback) {

        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.show(context, "installApk download url is null");
            return;
        }
        String filePath = DownloadConfig.getApkPath(context, downloadUrl);
        File file = new File(filePath);
        if(file.exists()){
            PackageInfo packageInfo = getArchiveInfo(context, filePath);
            // Deleting the file means a second call with the same URL reports STATUS_MISSING
            // instead of STATUS_ERROR again.
            if (packageInfo == null || !isSamePackage(packageInfo, context)) {
                FileUtil.delete(new File(filePath));
                if (callback != null) {
                    callback.onError(STATUS_ERROR, "安装包错误，是否重新下载？");
                }
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The context may not be an Activity, and starting an activity from such a context
            // needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,context.getPackageName() + ".zendanix.fileprovider",
                        file);
                // Without the grant flags the installer app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // The APK MIME type routes the intent to the package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            if(callback != null){
                callback.onSuccess();
            }
        }else{
            if(callback != null){
                callback.onError(STATUS_MISSING,"安装包已被删除，是否重新下载？");
            }
        }
    }

    /**
     * The archive counts as valid only if its package name equals this app's, e.g. "com.a.b"
     * against "com.a.b" is true.
     */
    private static boolean isSamePackage(PackageInfo packageInfo, Context context) {
        if (packageInfo == null) {
            return false;
        }
        String packageName = context.getPackageName();
        return packageInfo.packageName.equals(packageName);
    }

    /**
     * Each save writes both stores so that the read-back getters can restore either one.
     */
    public static void saveDownloadCode(Context context, int downloadCode) {
        Prefs.getInstance(context).putInt(KEY_DOWNLOAD_CODE,
                downloadCode);
        DownloadStore.save(context, Integer.toString(downloadCode),
                KEY_DOWNLOAD_CODE);
    }

    public static void saveDownloadUrl(Context context, String downloadUrl) {
        Prefs.getInstance(context).putString(KEY_DOWNLOAD_URL,
                downloadUrl);
        DownloadStore.save(context, downloadUrl, KEY_DOWNLOAD_URL);
    }

    public static void saveVersionCode(Context context, int versionCode) {
        Prefs.getInstance(context).putInt(KEY_VERSION_CODE,
                versionCode);
        DownloadStore.save(context, Integer.toString(versionCode),
                KEY_VERSION_CODE);
    }

    /**
     * Reads the value from local storage, falling back to the download store,
     * and keeps both copies in sync.
     */
    public static int getVersionCode(Context context) {
        // -1 is the unset marker, so a stored -1 always triggers the fallback. Example: Prefs is
        // empty and DownloadStore holds "42", so 42 is parsed, copied into Prefs and returned.
        int versionCode = -1;
        try {
            versionCode = Prefs.getInstance(context).getInt(
                    KEY_VERSION_CODE, -1);
            if (versionCode == -1) {
                versionCode = NumberUtil.parseInt(DownloadStore.load(context, KEY_VERSION_CODE));
                if (versionCode != -1) {
                    Prefs.getInstance(context).putInt(
                            KEY_VERSION_CODE, versionCode);
                }
            } else {
                DownloadStore.save(context, Integer.toString(versionCode),
                        KEY_VERSION_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The return in finally hands back the last value assigned before any exception, e.g.
            // -1 if Prefs threw.
            return versionCode;
        }

    }

    /**
     * Follows the same pattern as getVersionCode. After forceUpdate both stores hold -1, so this
     * returns -1 until a new code is saved.
     */
    public static int getDownloadCode(Context context) {
        int code = -1;
        try {
            code = Prefs.getInstance(context).getInt(
                    KEY_DOWNLOAD_CODE, -1);
            if (code == -1) {
                code = NumberUtil.parseInt(DownloadStore.load(context, KEY_DOWNLOAD_CODE));
                if (code != -1) {
                    Prefs.getInstance(context).putInt(
                            KEY_DOWNLOAD_CODE, code);
                }
            } else {
                DownloadStore.save(context, Integer.toString(code),
                        KEY_DOWNLOAD_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return code;
        }

    }

    /**
     * An empty string marks "unset". A non-empty Prefs value is also written back to DownloadStore
     * on every read.
     */
    public static String getDownloadUrl(Context context) {
        String url = "";
        try {
            url = Prefs.getInstance(context).getString(
                    KEY_DOWNLOAD_URL, "");
            if (TextUtils.isEmpty(url)) {
                url = DownloadStore.load(context, KEY_DOWNLOAD_URL);
                if (!TextUtils.isEmpty(url)) {
                    Prefs.getInstance(context).putString(
                            KEY_DOWNLOAD_URL, url);
                }
            } else {
                DownloadStore.save(context, url, KEY_DOWNLOAD_URL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return url;
        }

    }

    /**
     * Returns true only for a non-empty URL that differs from the stored one. Example: stored "a",
     * new "b" is saved, forceUpdate runs and it returns true; new "a" writes nothing and returns
     * false.
     */
    public static boolean updateDownloadUrl(Context context, String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)
                && !downloadUrl.equals(getDownloadUrl(context))) {
            try {
                saveDownloadUrl(context, downloadUrl);
                forceUpdate(context);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Accepts any int. A stored -1 compared with a new -1 returns false, while any other change is
     * saved and forces an update.
     */
    public static boolean updateVersionCode(Context context, int versionCode) {
        if (versionCode != getVersionCode(context)) {
            try {
                saveVersionCode(context, versionCode);
                forceUpdate(context);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * onError status is STATUS_ERROR or STATUS_MISSING, with a user-facing message asking whether
     * to download again.
     */
    public interface InstallCallback {
        void onSuccess();
        void onError(int status,String msg);
    }
}
