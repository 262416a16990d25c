/*
 * Key names used in each account object of the auto-login JSON array; APP_KEY is the password
 * saveAutoLogin stores when none is given.
 */
package mobi.zendanix.integrate.data;

// 有账号登录时存储据账号容器中的键名
public class LoginDataKeys {

	public final static String CORE_USER_KEY = "core_user";
	public final static String OPEN_ID_KEY = "open_id";
	public final static String LOGIN_ACCOUNT_KEY = "login_account";
	public final static String PHONE_NUMBER_KEY = "phone_number";
	public final static String PASS_WORD_KEY = "pass_word";
	public final static String NICK_NAME_KEY = "nick_name";

	public final static String AUTO_LOGIN_DATA_FILE = "rh_auto_login_data";

	public static final String APP_KEY = "YOUR_APP_KEY";

}
