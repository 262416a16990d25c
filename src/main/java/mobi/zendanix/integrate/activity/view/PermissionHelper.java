/*
 * Runs a permission request from RequestPermissionActivity with request code 9101 and reports the
 * system's answer to the listener set last: every permission granted goes to onGranted, anything
 * else to onDenied (in agreement mode to onGranted too). After answering it finishes the activity
 * it was asked from. All state is static, so each setter replaces what an earlier caller set.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

	static final int REQUEST_CODE = 9101;

	private static PermissionListener permissionListener;
	/**
	 * Set by DefaultGameMethod.requestPermissions, the request made after the agreement dialog:
	 * the player has agreed, so that one request's answer, whatever it is, goes to onGranted and
	 * the game starts. The answer clears it.
	 */
	private static boolean agreementMode;
	/**
	 * Set by DefaultGameMethod.checkPermissionsAndStart. Only kept: what ysdk needs is decided
	 * there when onDenied brings the flow back.
	 */
	private static boolean ysdkChannel;

	private static Activity requestActivity;
	private static String[] requestedPermissions;

	public static void setPermissionListener(PermissionListener listener) {
		permissionListener = listener;
	}

	static PermissionListener getPermissionListener() {
		return permissionListener;
	}

	public static void setAgreementMode(boolean mode) {
		agreementMode = mode;
	}

	public static void setYsdkChannel(boolean ysdk) {
		ysdkChannel = ysdk;
	}

	public static boolean hasPermissions(String[] permissions, Context context) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		requestActivity = activity;
		requestedPermissions = permissions;
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		answer(grantResults);
	}

	/**
	 * Back from another screen: the answer is the permissions' state as they are now.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		int[] grantResults = new int[requestedPermissions.length];
		for (int i = 0; i < requestedPermissions.length; i++) {
			grantResults[i] = ContextCompat.checkSelfPermission(requestActivity, requestedPermissions[i]);
		}
		answer(grantResults);
	}

	private static void answer(int[] grantResults) {
		// An empty result means the request was interrupted, which grants nothing.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted || agreementMode) {
			permissionListener.onGranted(grantResults);
		} else {
			permissionListener.onDenied();
		}
		agreementMode = false;
		requestActivity.finish();
	}
}
