/*
 * Parses a get_agree reply into AgreementInfo after DataRequest has checked the code and pulled
 * out data. Missing version keys become 0 and missing strings become empty strings.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.model.AgreementInfo;

import org.json.JSONObject;

public class AgreementRequest extends DataRequest<AgreementInfo> {

    @Override
    protected AgreementInfo parseData(JSONObject data) {
        AgreementInfo info = new AgreementInfo();
        info.setPrivacyVersion(data.optInt("privacy_version"));
        info.setUserVersion(data.optInt("user_version"));
        info.setPrivacyPolicy(data.optString("privacy_policy"));
        info.setUserAgreement(data.optString("user_agreement"));
        return info;
    }
}
