/*
 * Keeps a record of accounts that have logged in, stored as one JSON array string in CacheUtil
 * under AUTO_LOGIN_DATA_CACHE_KEY, with one object per core user. The three save methods each read
 * the array, update the first object whose core_user matches or append a new one, and write the
 * whole array back; the two lookups scan the same array. saveAutoLogin and saveLoginAccount first
 * merge their arguments into the static currentUser and write from it, so values from earlier
 * calls carry over until reset clears it. A parse or JSON error is printed and nothing is written
 * back.
 */
package mobi.zendanix.integrate.data;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoLoginManager {

    /**
     * Shared by every static method and created lazily by getCurrentUser, so code that goes
     * through that method never sees null.
     */
    private static LoginUserInfo currentUser;

    /**
     * Drops the accumulated user so the next getCurrentUser starts from a fresh LoginUserInfo; the
     * cached JSON array is not touched.
     */
    public static void reset() {
        currentUser = null;
    }

    public static LoginUserInfo getCurrentUser() {
        if (currentUser == null) {
            currentUser = new LoginUserInfo();
        }
        return currentUser;
    }

    /**
     * Only non-empty arguments overwrite currentUser fields, except the password, which falls back
     * to APP_KEY when empty, so this call always leaves a password set. The cache is written only
     * once isDone reports the user complete.
     */
    public static void saveAutoLogin(Context context, String coreUser,
                                     String nickName, String password) {

        // 先判断空情况
        if (!TextUtils.isEmpty(coreUser)) {
            getCurrentUser().setCoreUser(coreUser);
        }
        if (!TextUtils.isEmpty(nickName)) {
            getCurrentUser().setNickName(nickName);
        }
        if (!TextUtils.isEmpty(password)) {
            getCurrentUser().setPassword(password);
        } else {
            getCurrentUser().setPassword(LoginDataKeys.APP_KEY);
        }

        if (getCurrentUser().isDone()) {
            String cacheAutoLoginData = CacheUtil.getString(context,
                    CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY);
            try {
                JSONArray rootArray = null;
                if (!TextUtils.isEmpty(cacheAutoLoginData)) {
                    rootArray = new JSONArray(cacheAutoLoginData);
                    boolean isFind = false;
                    for (int index = 0; index < rootArray.length(); index++) {
                        JSONObject item = rootArray.optJSONObject(index);
                        String itemCoreUser = item
                                .optString(LoginDataKeys.CORE_USER_KEY);
                        // Only the first record with the same core_user is updated and the loop
                        // stops there; on a match only nick_name changes, so a password stored
                        // earlier for that user is kept.
                        if (getCurrentUser().getCoreUser()
                                .equals(itemCoreUser)) {
                            item.put(LoginDataKeys.NICK_NAME_KEY,
                                    getCurrentUser().getNickName());
                            isFind = true;
                            break;
                        }
                    }
                    // No record matched, so a full record with core user, nick name and password
                    // is appended; for example, a cache holding one record for u1 plus a save for
                    // u2 gives two records.
                    if (!isFind) {
                        JSONObject item = new JSONObject();
                        item.put(LoginDataKeys.CORE_USER_KEY, getCurrentUser()
                                .getCoreUser());
                        item.put(LoginDataKeys.NICK_NAME_KEY, getCurrentUser()
                                .getNickName());
                        item.put(LoginDataKeys.PASS_WORD_KEY, getCurrentUser()
                                .getPassword());
                        rootArray.put(item);
                    }
                } else {
                    // An empty or missing cache starts a new array holding just this user.
                    rootArray = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put(LoginDataKeys.CORE_USER_KEY, getCurrentUser()
                            .getCoreUser());
                    item.put(LoginDataKeys.NICK_NAME_KEY, getCurrentUser()
                            .getNickName());
                    item.put(LoginDataKeys.PASS_WORD_KEY, getCurrentUser()
                            .getPassword());
                    rootArray.put(item);
                }
                // The whole array is rewritten as one string; CacheUtil encodes it before storing.
                CacheUtil.putString(context,
                        CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY, rootArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like saveAutoLogin but records the login account, with no password fallback, so nothing is
     * written unless currentUser holds both a core user and a password, possibly set by an earlier
     * call.
     */
    public static void saveLoginAccount(Context context, String coreUser,
                                        String account, String password) {
        // 先判空情况
        if (!TextUtils.isEmpty(coreUser)) {
            getCurrentUser().setCoreUser(coreUser);
        }
        if (!TextUtils.isEmpty(account)) {
            getCurrentUser().setLoginAccount(account);
        }
        if (!TextUtils.isEmpty(password)) {
            getCurrentUser().setPassword(password);
        }

        if (!TextUtils.isEmpty(getCurrentUser().getCoreUser())
                && !TextUtils.isEmpty(getCurrentUser().getPassword())) {
            String cacheAutoLoginData = CacheUtil.getString(context,
                    CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY);
            try {
                JSONArray rootArray = null;
                if (!TextUtils.isEmpty(cacheAutoLoginData)) {
                    rootArray = new JSONArray(cacheAutoLoginData);
                    boolean isFind = false;
                    for (int index = 0; index < rootArray.length(); index++) {
                        JSONObject item = rootArray.optJSONObject(index);
                        String itemCoreUser = item
                                .optString(LoginDataKeys.CORE_USER_KEY);
                        // On a match the password is replaced, and the account only if the
                        // argument is non-empty; the check uses the argument, not currentUser, so
                        // an account set by an earlier call is not written here.
                        if (getCurrentUser().getCoreUser()
                                .equals(itemCoreUser)) {
                            item.put(LoginDataKeys.PASS_WORD_KEY,
                                    getCurrentUser().getPassword());
                            if (!TextUtils.isEmpty(account)) {
                                item.put(LoginDataKeys.LOGIN_ACCOUNT_KEY, account);
                            }
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        JSONObject item = new JSONObject();
                        item.put(LoginDataKeys.CORE_USER_KEY, getCurrentUser()
                                .getCoreUser());
                        item.put(LoginDataKeys.PASS_WORD_KEY, getCurrentUser()
                                .getPassword());
                        // Uses the account argument as given, not the login account held in
                        // currentUser.
                        item.put(LoginDataKeys.LOGIN_ACCOUNT_KEY, account);
                        rootArray.put(item);
                    }
                } else {
                    rootArray = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put(LoginDataKeys.CORE_USER_KEY, getCurrentUser()
                            .getCoreUser());
                    item.put(LoginDataKeys.PASS_WORD_KEY, getCurrentUser()
                            .getPassword());
                    item.put(LoginDataKeys.LOGIN_ACCOUNT_KEY, account);
                    rootArray.put(item);
                }
                CacheUtil.putString(context,
                        CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY, rootArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the nick_name of the first record whose core_user equals coreUser, or an empty
     * string when coreUser is empty, nothing matches or the cache is empty; an empty cache string
     * fails to parse as an array and lands in the catch.
     */
    public static String getNickNameByCoreUser(Context context, String coreUser) {
        if (TextUtils.isEmpty(coreUser)) {
            return "";
        }
        String autoLoginData = CacheUtil.getString(context,
                CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY);
        try {
            JSONArray rootArray = new JSONArray(autoLoginData);
            for (int index = 0; index < rootArray.length(); index++) {
                JSONObject item = rootArray.optJSONObject(index);
                String itemCoreUser = item.optString(LoginDataKeys.CORE_USER_KEY);
                if (coreUser.equals(itemCoreUser)) {
                    return item.optString(LoginDataKeys.NICK_NAME_KEY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Looks the account up in two passes, first against login_account in every record, then
     * against phone_number, so a login-account match wins even when an earlier record holds that
     * value as its phone number. Returns an empty string when nothing matches or the cache is
     * missing.
     */
    public static String getPasswordByAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String autoLoginData = CacheUtil.getString(context,
                CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY);
        try {
            JSONArray rootArray = new JSONArray(autoLoginData);
            for (int index = 0; index < rootArray.length(); index++) {
                JSONObject item = rootArray.optJSONObject(index);
                String loginAccount = item
                        .optString(LoginDataKeys.LOGIN_ACCOUNT_KEY);
                if (account.equals(loginAccount)) {
                    return item.optString(LoginDataKeys.PASS_WORD_KEY);
                }
            }

            for (int index = 0; index < rootArray.length(); index++) {
                JSONObject item = rootArray.optJSONObject(index);
                String phoneNumber = item
                        .optString(LoginDataKeys.PHONE_NUMBER_KEY);
                if (account.equals(phoneNumber)) {
                    return item.optString(LoginDataKeys.PASS_WORD_KEY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Upserts a record for coreUser without touching currentUser: an empty coreUser does nothing,
     * and every other field is written only when non-empty, so existing values survive. For
     * example, a record with core_user u1 and nick_name a, given password p and nick name b, ends
     * with core_user u1, nick_name b and pass_word p.
     */
    public static void saveAccountInfo(Context context, String coreUser,
                                       String loginAccount, String password, String phoneNumber,
                                       String nickName) {
        if (TextUtils.isEmpty(coreUser)) {
            return;
        }

        String cacheAutoLoginData = CacheUtil.getString(context,
                CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY);
        try {
            JSONArray rootArray = null;
            if (!TextUtils.isEmpty(cacheAutoLoginData)) {
                rootArray = new JSONArray(cacheAutoLoginData);
                boolean isFind = false;
                for (int index = 0; index < rootArray.length(); index++) {
                    JSONObject item = rootArray.optJSONObject(index);
                    String itemCoreUser = item
                            .optString(LoginDataKeys.CORE_USER_KEY);
                    if (coreUser.equals(itemCoreUser)) {
                        if (!TextUtils.isEmpty(loginAccount)) {
                            item.put(LoginDataKeys.LOGIN_ACCOUNT_KEY,
                                    loginAccount);
                        }
                        if (!TextUtils.isEmpty(password)) {
                            item.put(LoginDataKeys.PASS_WORD_KEY, password);
                        }
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            item.put(LoginDataKeys.PHONE_NUMBER_KEY,
                                    phoneNumber);
                        }
                        if (!TextUtils.isEmpty(nickName)) {
                            item.put(LoginDataKeys.NICK_NAME_KEY, nickName);
                        }

                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    JSONObject item = new JSONObject();
                    item.put(LoginDataKeys.CORE_USER_KEY, coreUser);
                    if (!TextUtils.isEmpty(loginAccount)) {
                        item.put(LoginDataKeys.LOGIN_ACCOUNT_KEY, loginAccount);
                    }
                    if (!TextUtils.isEmpty(password)) {
                        item.put(LoginDataKeys.PASS_WORD_KEY, password);
                    }
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        item.put(LoginDataKeys.PHONE_NUMBER_KEY, phoneNumber);
                    }
                    if (!TextUtils.isEmpty(nickName)) {
                        item.put(LoginDataKeys.NICK_NAME_KEY, nickName);
                    }
                    rootArray.put(item);
                }
            } else {
                rootArray = new JSONArray();
                JSONObject item = new JSONObject();
                item.put(LoginDataKeys.CORE_USER_KEY, coreUser);
                if (!TextUtils.isEmpty(loginAccount)) {
                    item.put(LoginDataKeys.LOGIN_ACCOUNT_KEY, loginAccount);
                }
                if (!TextUtils.isEmpty(password)) {
                    item.put(LoginDataKeys.PASS_WORD_KEY, password);
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    item.put(LoginDataKeys.PHONE_NUMBER_KEY, phoneNumber);
                }
                if (!TextUtils.isEmpty(nickName)) {
                    item.put(LoginDataKeys.NICK_NAME_KEY, nickName);
                }
                rootArray.put(item);
            }

            CacheUtil.putString(context, CacheKeys.AUTO_LOGIN_DATA_CACHE_KEY,
                    rootArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
