/*
 * Shared envelope parser for the data replies. parse builds the JSON object, rejects anything but
 * code 0 with a data object, and hands data to the subclass's parseData.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.net.ResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务端应答 {"code": 0, "msg": "", "data": {...}}：code 为 0 且有 data 时交给 parseData，否则返回 null
 */
abstract class DataRequest<T> implements ResultParser<T> {

    @Override
    public T parse(String jsonClear) {
        try {
            JSONObject json = new JSONObject(jsonClear);
            JSONObject data = json.optJSONObject("data");
            // A missing code defaults to -1 and so counts as failure; {"code":0} without data also
            // returns null.
            if (json.optInt("code", -1) != 0 || data == null) {
                return null;
            }
            return parseData(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected abstract T parseData(JSONObject data) throws JSONException;
}
