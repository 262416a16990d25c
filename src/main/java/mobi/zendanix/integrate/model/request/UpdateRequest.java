/*
 * Parses update_app replies without the DataRequest envelope check. A non-zero code or a missing
 * data object still yields an UpdateInfo; only text that is not a JSON object yields null.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.model.UpdateInfo;
import mobi.zendanix.integrate.net.ResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新检查（update_app）：任何应答都返回 UpdateInfo，code 原样保留，由调用方判断 "0"
 */
public class UpdateRequest implements ResultParser<UpdateInfo> {

    @Override
    public UpdateInfo parse(String jsonClear) {
        try {
            JSONObject json = new JSONObject(jsonClear);
            UpdateInfo info = new UpdateInfo();
            // optString turns a numeric code into text, so 0 becomes "0", the form the caller
            // compares against.
            info.setCode(json.optString("code"));
            JSONObject data = json.optJSONObject("data");
            // Without data, versionCode stays 0 and the other data fields stay null.
            if (data != null) {
                info.setVersionCode(data.optInt("version_code"));
                info.setUrl(data.optString("url"));
                info.setUpdateType(data.optString("update_type"));
                info.setContent(data.optString("content"));
                info.setScene(data.optString("scene"));
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
