/*
 * Treats any set_user_mem reply with code 0 and a data object as success, returning an empty
 * UserMemInfo.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.model.UserMemInfo;

import org.json.JSONObject;

public class SetUserMemRequest extends DataRequest<UserMemInfo> {

    @Override
    protected UserMemInfo parseData(JSONObject data) {
        return new UserMemInfo();
    }
}
