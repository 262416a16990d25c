/*
 * Holds a logged-in user's account details as plain fields with getters and setters. isDone
 * reports whether the record is usable, and it requires only a core user and a nickname.
 */
package mobi.zendanix.integrate.data;

import android.text.TextUtils;

public class LoginUserInfo {
	private String coreUser;

	private String openId;

	private String loginAccount;

	private String password;

	private String phoneNumber;

	private String nickName;

	private String lastLoginTime;

	private String extraData;

	/**
	 * True only when both coreUser and nickName are non-empty. TextUtils.isEmpty treats null and
	 * "" alike, so a user with an openId and an account but no nickname is still not done.
	 */
	public boolean isDone() {
		if (TextUtils.isEmpty(getCoreUser())
				|| TextUtils.isEmpty(getNickName())) {
			return false;
		}
		return true;
	}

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
