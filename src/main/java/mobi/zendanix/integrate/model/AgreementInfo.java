/*
 * Carries the agreement data that AgreementRequest reads from the data object of a get_agree
 * reply: two integer version numbers and two strings for the privacy policy and the user
 * agreement.
 */
package mobi.zendanix.integrate.model;

/**
 * 隐私协议信息（get_agree）
 */
public class AgreementInfo {

    /**
     * AgreementRequest fills both versions with optInt, so a missing or non-numeric key arrives
     * here as 0.
     */
    private int privacyVersion;  //隐私政策版本
    private int userVersion;  //用户协议版本
    private String privacyPolicy;  //隐私政策地址
    private String userAgreement;  //用户协议地址

    public int getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(int privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public int getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(int userVersion) {
        this.userVersion = userVersion;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    @Override
    public String toString() {
        // Prints all four fields in one line for logging; a string field never set prints as null.
        return "AgreementInfo{privacyVersion=" + privacyVersion + ", userVersion=" + userVersion
                + ", privacyPolicy=" + privacyPolicy + ", userAgreement=" + userAgreement + "}";
    }
}
