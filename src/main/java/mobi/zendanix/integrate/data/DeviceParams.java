/*
 * Builds the JSON body sent with requests: it starts from the caller's JSON text, adds channel,
 * game, package and device fields, and keeps the device info and doubtable id in static fields
 * between calls.
 */
package mobi.zendanix.integrate.data;

import android.content.Context;
import android.text.TextUtils;

import mobi.zendanix.integrate.game.Constants;
import mobi.zendanix.integrate.util.DeviceInfo;
import mobi.zendanix.integrate.util.DeviceInfoProvider;
import mobi.zendanix.tj.ZendaNixTjSdk;

import org.json.JSONObject;

public class DeviceParams {

    /**
     * Set true to make the next buildRequestParams reload device info; that call clears it again.
     */
    public static boolean deviceInfoDirty;

    private static DeviceInfo deviceInfo;

    private static String doubtableId;

    /**
     * If baseParams is not valid JSON the parse throws before json is assigned, so an empty object
     * is returned; an error after that returns the object filled so far. Keys in baseParams with
     * the same names are overwritten.
     */
    public static JSONObject buildRequestParams(Context context, String baseParams, boolean needChannel) {
        JSONObject json = null;
        try {
            if (TextUtils.isEmpty(baseParams)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(baseParams);
            }

            // With needChannel false, fixed channel and serial values replace the ones from
            // Constants.
            if (needChannel) {
                json.put("channel_id", Constants.CHANNEL_ID);
                json.put("channel_version", Constants.CHANNEL_VERSION);
                json.put("serial_id", Constants.SERIAL_ID);
                json.put("serial_version", Constants.SERIAL_VERSION);
            } else {
                json.put("serial_id", 1);
                json.put("serial_version", "3.0.0");
                json.put("channel_id", 57);
                json.put("channel_version", "3.0.0");
            }

            json.put("subject_id", Constants.SUBJECT_ID);
            json.put("platform", "1");
            json.put("game_id", Constants.ZENDANIX_GAME_ID);
            json.put("package_id", Constants.ZENDANIX_PACKET_ID);
            json.put("device_code", Constants.DEVICE_ID);
            json.put("device_key", ZendaNixTjSdk.getDeviceKey(context));

            if (null == deviceInfo || deviceInfoDirty) {
                deviceInfo = DeviceInfoProvider.getDeviceInfo(context);
                deviceInfoDirty = false;
            }
            // When no device info is available the five fields are still sent, as empty strings.
            if (deviceInfo != null) {
                json.put("imei", deviceInfo.getImei());
                json.put("imsi", deviceInfo.getImsi());
                json.put("mac", deviceInfo.getMac());
                json.put("android_id", deviceInfo.getAndroidId());
                json.put("android_serial_number", deviceInfo.getSerialNumber());
            }
            else {
                json.put("imei", "");
                json.put("imsi", "");
                json.put("mac", "");
                json.put("android_id", "");
                json.put("android_serial_number", "");
            }

            // ShareCacheUtil returns an empty string when no id is stored, so the shared cache is
            // read again on each call until a value appears; after that the held id is reused.
            if (TextUtils.isEmpty(doubtableId)) {
                doubtableId = ShareCacheUtil
                        .getCache(context, CacheKeys.DEVICE_DOUBTABLE_ID_CACHE_KEY);
            }
            json.put("doubtable_id", doubtableId);
            json.put("msa_oaid", ZendaNixTjSdk.getOAID());
            json.put("sdk_full_version", ZendaNixTjSdk.getSdkFullVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json == null ? new JSONObject() : json;
    }
}
