/*
 * Holds what the game receives after a successful login: the login account, a channel label and a
 * session id. It is a plain bean with no checks, so each field stays null until its setter is
 * called.
 */
package mobi.zendanix.integrate.game;

/**
 * 登录成功后交给游戏的用户信息
 */
public class UserInfo {

    private String loginAccount;
    private String channelLabel;  //渠道标签
    private String sessionId;

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getChannelLabel() {
        return channelLabel;
    }

    public void setChannelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
