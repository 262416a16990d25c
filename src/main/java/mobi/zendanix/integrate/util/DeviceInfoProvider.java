/*
 * Collects device identifiers into a DeviceInfo. Each source is read in its own try block, so a
 * refusal or failure empties only the fields that source fills. Fields that cannot be read keep
 * the empty default.
 */
package mobi.zendanix.integrate.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 读取设备允许应用读取的信息，拒绝或出错的项为 ""
 */
public class DeviceInfoProvider {

	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		// The phone identifiers are read only when READ_PHONE_STATE is granted; otherwise imei and
		// imsi stay empty.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// If getSubscriberId throws, imei keeps the value already set and only imsi stays
				// empty.
				info.setImei(orEmpty(tm.getDeviceId()));
				info.setImsi(orEmpty(tm.getSubscriberId()));
			} catch (Exception e) {
				// 系统拒绝读取
			}
		}
		try {
			info.setAndroidId(orEmpty(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID)));
		} catch (Exception e) {
			// ignore
		}
		try {
			// Build.SERIAL is a static field read; orEmpty maps a null value to "".
			info.setSerialNumber(orEmpty(Build.SERIAL));
		} catch (Exception e) {
			// ignore
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// A null WifiManager or connection info throws NullPointerException here, and the
			// catch leaves mac empty.
			info.setMac(orEmpty(wm.getConnectionInfo().getMacAddress()));
		} catch (Exception e) {
			// ignore
		}
		return info;
	}

	/**
	 * Maps null results to "" so the fields keep DeviceInfo's non-null defaults.
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
