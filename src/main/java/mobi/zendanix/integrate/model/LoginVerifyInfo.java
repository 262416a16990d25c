/*
 * Holds the result of a login verification. LoginVerifyRequest copies each string key of the
 * reply's data object into the matching field and sets register from is_register.
 */
package mobi.zendanix.integrate.model;

/**
 * 登录验证结果（user_verify）
 */
public class LoginVerifyInfo {

    /**
     * AgreementRequest-style optString parsing means that, once parsed, a key absent from the
     * reply gives an empty string here rather than null; before parsing, every field is null.
     */
    private String coreUser;
    private String openId;
    private String loginAccount;
    private String sdkUserId;
    private String sdkSessionId;
    private String sessionId;
    private String doubtableId;
    /**
     * Filled with optBoolean, so it stays false when is_register is missing or is not a boolean.
     */
    private boolean register;  //新注册账号

    public String getCoreUser() {
        return coreUser;
    }

    public void setCoreUser(String coreUser) {
        this.coreUser = coreUser;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public String getSdkSessionId() {
        return sdkSessionId;
    }

    public void setSdkSessionId(String sdkSessionId) {
        this.sdkSessionId = sdkSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDoubtableId() {
        return doubtableId;
    }

    public void setDoubtableId(String doubtableId) {
        this.doubtableId = doubtableId;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
