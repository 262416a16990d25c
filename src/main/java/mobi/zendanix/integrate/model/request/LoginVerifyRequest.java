/*
 * Maps the data object of a user_verify reply onto LoginVerifyInfo, one key per field. Absent
 * string keys become empty strings, and an absent is_register becomes false.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.model.LoginVerifyInfo;

import org.json.JSONObject;

public class LoginVerifyRequest extends DataRequest<LoginVerifyInfo> {

    @Override
    protected LoginVerifyInfo parseData(JSONObject data) {
        LoginVerifyInfo info = new LoginVerifyInfo();
        info.setCoreUser(data.optString("core_user"));
        info.setOpenId(data.optString("open_id"));
        info.setLoginAccount(data.optString("login_account"));
        info.setSdkUserId(data.optString("sdk_user_id"));
        info.setSdkSessionId(data.optString("sdk_session_id"));
        info.setSessionId(data.optString("session_id"));
        info.setDoubtableId(data.optString("doubtable_id"));
        info.setRegister(data.optBoolean("is_register"));
        return info;
    }
}
