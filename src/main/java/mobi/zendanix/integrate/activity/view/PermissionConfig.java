/*
 * The permission groups the agreement dialog can list. The four arrays are parallel: index i is one
 * group with its manifest permissions, its name, what it is used for, and its state (0 = not
 * requested, 1 = requested by the manifest, set by DefaultGameMethod.collectPermissionStatus).
 * Index 5 (设备) and 8 (存储) are the groups the SDK itself asks for and are listed first.
 */
package mobi.zendanix.integrate.activity.view;

import android.Manifest;

public class PermissionConfig {

	public static String[][] permissionGroups = new String[][] {
			{ Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
			{ Manifest.permission.CAMERA },
			{ Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS },
			{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
			{ Manifest.permission.RECORD_AUDIO },
			{ Manifest.permission.READ_PHONE_STATE },
			{ Manifest.permission.BODY_SENSORS },
			{ Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
					Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS },
			{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
			{ Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
					Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
					Manifest.permission.PROCESS_OUTGOING_CALLS } };

	public static String[] permissionNames = new String[] { "日历", "相机", "通讯录", "位置", "麦克风", "设备", "传感器",
			"短信", "存储", "电话" };

	public static String[] permissionDescriptions = new String[] { "读取和添加日程提醒", "拍摄照片和视频", "读取联系人信息",
			"获取位置信息", "录制语音", "确定设备ID等信息", "读取传感器数据", "收发短信", "用户缓存信息", "拨打电话" };

	public static int[] permissionStates = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
