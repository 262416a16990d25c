/*
 * String keys for entries kept in the encoded caches; AutoLoginManager stores its JSON array of
 * accounts under AUTO_LOGIN_DATA_CACHE_KEY, and DeviceParams reads the device doubtable id through
 * ShareCacheUtil.
 */
package mobi.zendanix.integrate.data;

public class CacheKeys {

	public final static String TIANYI_PHONE_CACHE_KEY = "cache_tianyi_phone";

	public final static String CORE_USER_LIST_CACHE_KEY = "cache_core_user_list";

	public final static String AUTO_LOGIN_DATA_CACHE_KEY = "cache_auto_login_data";

	public final static String AUTO_LOGIN_SHOW_ACCOUNT_INDEX_KEY = "cache_auto_login_show_account_index";

	public final static String LAST_LOGIN_CORE_USER_KEY = "cache_last_login_core_user";

	public final static String DEVICE_DOUBTABLE_ID_CACHE_KEY = "cache_device_doubtable_id";

	public final static String DEVICE_KEY_CACHE_KEY = "cache_device_key";

	public final static String CORE_USER_BY_OPENID_KEY = "cache_core_user_by_openid";
}
