/*
 * Stand-in for the statistics SDK's event info: each setter writes one field of the event, kept as
 * JSON so that ZendaNixTjSdk (the stand-in) can log and keep it.
 */
package mobi.zendanix.tj;

import org.json.JSONException;
import org.json.JSONObject;

public class ZendaNixTjEventInfo {

	private final JSONObject json = new JSONObject();
	private ExtInfo extInfo;

	public void setSdkId(String v) { put("sdk_id", v); }
	public void setChannelId(String v) { put("channel_id", v); }
	public void setChannelLabel(String v) { put("channel_label", v); }
	public void setChannelVersion(String v) { put("channel_version", v); }
	public void setSdkVersion(String v) { put("sdk_version", v); }
	public void setGameName(String v) { put("game_name", v); }
	public void setGameId(int v) { put("game_id", v); }
	public void setPackageId(int v) { put("package_id", v); }
	public void setEventKey(String v) { put("event_key", v); }
	public void setCoreUser(String v) { put("core_user", v); }
	public void setOpenId(String v) { put("open_id", v); }
	public void setChannelInfo(String v) { put("channel_info", v); }
	public void setChannelAlter(String v) { put("channel_alter", v); }
	public void setRoleLoginOpenId(String v) { put("role_login_open_id", v); }
	public void setRoleLoginCoreUser(String v) { put("role_login_core_user", v); }

	public ExtInfo getExtInfo() {
		if (extInfo == null) {
			extInfo = new ExtInfo();
			put("ext_info", extInfo.json);
		}
		return extInfo;
	}

	/** 事件的全部字段 */
	public JSONObject toJson() {
		return json;
	}

	private void put(String key, Object value) {
		put(json, key, value);
	}

	static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// 只有 NaN 之类的数值会到这里
		}
	}

	/** 事件的扩展信息 */
	public static class ExtInfo {

		final JSONObject json = new JSONObject();

		public void setAppId(String v) { put(json, "app_id", v); }
		public void setKey(String v) { put(json, "key", v); }
		public void setVip(String v) { put(json, "vip", v); }
		public void setLevel(String v) { put(json, "level", v); }
		public void setRoleName(String v) { put(json, "role_name", v); }
		public void setRoleId(String v) { put(json, "role_id", v); }
		public void setServerName(String v) { put(json, "server_name", v); }
		public void setServerId(String v) { put(json, "server_id", v); }
		public void setTotalCoin(String v) { put(json, "total_coin", v); }
		public void setSociaty(String v) { put(json, "sociaty", v); }
		public void setExtInfo(String v) { put(json, "ext_info", v); }
		public void setCastleRank(String v) { put(json, "castle_rank", v); }
	}
}
