/*
 * Stand-in for the statistics SDK and its server. Each event it is given is written as one log line
 * of JSON (tag "ZendaNixTj") and kept in a static list that events() reads back. The device key is a
 * random UUID made once and kept in SharedPreferences.
 */
package mobi.zendanix.tj;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ZendaNixTjSdk {

	private static final String TAG = "ZendaNixTj";
	private static final List<JSONObject> EVENTS = new ArrayList<JSONObject>();
	private static boolean debug;
	private static ZendaNixTjEventInfo baseInfo;

	public static void setDebug(boolean value) {
		debug = value;
	}

	/** 保存公共信息（渠道、游戏等），之后的事件都带上这些字段 */
	public static void create(Context context, ZendaNixTjEventInfo info) {
		baseInfo = info;
		getDeviceKey(context);
	}

	public static void initTj(Context context, ZendaNixTjEventInfo info) {
		baseInfo = info;
		ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
		event.setEventKey("init");
		tjEvent(context, event);
	}

	public static void tjEvent(Context context, ZendaNixTjEventInfo event) {
		try {
			JSONObject json = new JSONObject();
			if (baseInfo != null) {
				copy(baseInfo.toJson(), json);
			}
			copy(event.toJson(), json);
			json.put("device_key", getDeviceKey(context));
			synchronized (EVENTS) {
				EVENTS.add(json);
			}
			if (debug) {
				Log.i(TAG, json.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "tjEvent failed", e);
		}
	}

	/** 已记录的事件 */
	public static List<JSONObject> events() {
		synchronized (EVENTS) {
			return new ArrayList<JSONObject>(EVENTS);
		}
	}

	public static synchronized String getDeviceKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences("zendanix_tj", Context.MODE_PRIVATE);
		String key = sp.getString("device_key", null);
		if (key == null) {
			key = UUID.randomUUID().toString();
			sp.edit().putString("device_key", key).commit();
		}
		return key;
	}

	public static String getOAID() {
		return "";
	}

	public static String getSdkFullVersion() {
		return "1.0.0";
	}

	private static void copy(JSONObject from, JSONObject to) throws Exception {
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			to.put(key, from.get(key));
		}
	}
}
