/*
 * Answers of the permission flow: PermissionHelper reports the system's answer through onGranted or
 * onDenied, and PermissionDialog reports its confirm button through onConfirmed.
 */
package mobi.zendanix.integrate.activity.view;

public interface PermissionListener {

	/**
	 * 所有权限都已授予
	 * 
	 * @param grantResults
	 *            系统返回的授权结果
	 */
	void onGranted(int[] grantResults);

	/**
	 * 有权限被拒绝
	 */
	void onDenied();

	/**
	 * 用户在权限说明弹窗中点击了确定
	 */
	void onConfirmed();
}
