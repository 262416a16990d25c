/*
 * Returns the content string of a get_user_mem reply, or an empty string when the key is absent.
 */
package mobi.zendanix.integrate.model.request;

import org.json.JSONObject;

/**
 * 用户存档（get_user_mem）：返回存档文本
 */
public class UserMemRequest extends DataRequest<String> {

    @Override
    protected String parseData(JSONObject data) {
        return data.optString("content");
    }
}
