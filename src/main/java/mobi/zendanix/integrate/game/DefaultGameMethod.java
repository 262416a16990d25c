/*
 * Base implementation of the game SDK interface: it loads configuration, runs the privacy
 * agreement and permission flow, checks for updates, verifies logins with the backend, creates
 * payment orders and reports statistics events. Control enters through applicationInit (reads the
 * data.sm config into Constants and prepares the statistics object), then onCreate (agreement or
 * permission flow), which ends in startSdk (update check, notice, start hooks). login is gated by
 * the update state that checkUpdate sets, and pay asks the server for an order id before handing
 * off to a hook. Channel subclasses override the empty hooks and the label getters. The login
 * identity lives in static fields and the agreement state in Prefs keys, so all instances and
 * later launches share them.
 */
package mobi.zendanix.integrate.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import mobi.zendanix.integrate.activity.view.ConfirmDialog;
import mobi.zendanix.integrate.activity.view.GameUpdateActivity;
import mobi.zendanix.integrate.activity.view.InfoDialog;
import mobi.zendanix.integrate.activity.view.PermissionConfig;
import mobi.zendanix.integrate.activity.view.PermissionDialog;
import mobi.zendanix.integrate.activity.view.PermissionHelper;
import mobi.zendanix.integrate.activity.view.PermissionListener;
import mobi.zendanix.integrate.activity.view.PrivacyDialog;
import mobi.zendanix.integrate.activity.view.RequestPermissionActivity;
import mobi.zendanix.integrate.data.CacheUtil;
import mobi.zendanix.integrate.data.DeviceParams;
import mobi.zendanix.integrate.data.ShareCacheUtil;
import mobi.zendanix.integrate.model.AgreementInfo;
import mobi.zendanix.integrate.model.LoginVerifyInfo;
import mobi.zendanix.integrate.model.NoticeInfo;
import mobi.zendanix.integrate.model.OrderInfo;
import mobi.zendanix.integrate.model.UpdateInfo;
import mobi.zendanix.integrate.model.UserMemInfo;
import mobi.zendanix.integrate.model.request.AgreementRequest;
import mobi.zendanix.integrate.model.request.LoginVerifyRequest;
import mobi.zendanix.integrate.model.request.NoticeRequest;
import mobi.zendanix.integrate.model.request.OrderRequest;
import mobi.zendanix.integrate.model.request.SetUserMemRequest;
import mobi.zendanix.integrate.model.request.UpdateRequest;
import mobi.zendanix.integrate.model.request.UserMemRequest;
import mobi.zendanix.integrate.net.ApiRequest;
import mobi.zendanix.integrate.net.ResultCallback;
import mobi.zendanix.integrate.ui.loading.ActivityProvider;
import com.veldezo.zendanix.sdk.strongupdate.install.ApkInstaller;
import mobi.zendanix.integrate.util.FileUtil;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.integrate.util.SignUtil;
import mobi.zendanix.integrate.util.StringUtil;
import mobi.zendanix.tj.ZendaNixTjEventInfo;
import mobi.zendanix.tj.ZendaNixTjSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认sdk接口实现类
 */
public class DefaultGameMethod implements GameMethodInterface {

    /**
     * Returned by getInstance; nothing shown here assigns it, so whatever creates the SDK must set
     * it before getInstance, applicationInit or verifyLogin's success path read it.
     */
    protected static DefaultGameMethod instance;    //单例
    /**
     * Static, so the value is shared by every instance and survives until the process ends.
     */
    private static String cachedUserId = "";
    /**
     * Core user account from the last successful login verification; clearLoginInfo resets it to
     * an empty string on logout and on clearSdk.
     */
    public static String loginAccount = "";         //登录账号
    /**
     * Open id from the last verified login; it is the fallback used by resolveOpenId and by
     * payment orders when no role is saved.
     */
    public static String openId = "";               //open_id

    protected GameSDKExitListener exitListener;         //exit监听器
    protected Activity activity;                        //当前activity对象
    protected int smLoginState;                         //登录参数is_sm值
    protected JSONObject gameConfig;
    protected GameSDKWelcomeListener welcomeListener;   //welcome监听器
    protected GameSDKInitListener initListener;         //init监听器
    protected GameSDKLoginListener loginListener;       //login监听器
    protected GameSDKLogoutListener logoutListener;     //logout监听器
    protected GameSDKPaymentListener paymentListener;   //支付监听器
    protected GameSDKPreventAddictionListener preventAddictionListener; //防沉迷监听器
    protected GameSDKDevelopListener developListener;   //开发接口监听器
    /**
     * When true, logout runs performLogout instead of onLogoutHook, saveRoleInfo skips
     * onRoleSaved, and the login statistics event gets channel alter "0" instead of "1".
     */
    protected boolean channelLoggedIn;                  //第三方登陆
    /**
     * Built once in applicationInit and reused by startSdk for ZendaNixTjSdk.initTj, so
     * applicationInit must run before startSdk.
     */
    private ZendaNixTjEventInfo tjEventInfo;            //统计对象
    protected RoleInfo roleInfo;                        //角色信息
    protected Context context;
    private String gameName = "未命名";                  //游戏名
    private String sdkUserId = "";
    private String sdkSessionId = "";

    protected final boolean enableLogin = true;             //启用SDK登出
    private final boolean enablePay = true;                 //启用SDK支付
    protected final boolean enableExit = true;              //启用SDK退出
    protected final boolean enableDevelop = false;          //启用SDK自定义接口
    protected boolean debugMode = false;                    //启用日志SDK调试模式
    /**
     * Set to true by performLogout and back to false when verifyLogin succeeds.
     */
    protected boolean needReverify = false;
    /**
     * Makes sure the check-update callbacks start the channel login at most once per update check;
     * startSdk resets it to false.
     */
    private boolean channelLoginStarted = false;
    /**
     * 0 means no update check has finished yet, 1 means no update or a weak update, 2 means a
     * forced update is showing; login() branches on these values.
     */
    private int strongUpdateState = 0;
    protected final int smLoginOff = 0;
    protected final int smLoginOn = 1;
    protected final int updateStateUnchecked = 0;
    protected final int updateStateNormal = 1;
    protected final int updateStateForced = 2;
    /**
     * 1 makes exit() show a plain exit dialog, any other value shows the logout-or-exit dialog;
     * performLogout turns 2 back into 1.
     */
    protected int sdkState = 1;
    /**
     * Attached to every statistics event and to the payment order's extension object;
     * requestOrderId sends "" in its place when it is null.
     */
    protected String childChannelInfo = "";

    /**
     * Default listener handed to PermissionHelper by checkPermissionsAndStart: a grant starts the
     * SDK, a denial runs the permission check again (which shows the dialog again), and a confirm
     * records that the user acknowledged the request.
     */
    public PermissionListener permissionListion = new PermissionListener() {
        @Override
        public void onGranted(int[] grantResults) {
            startSdk(activity);
        }

        @Override
        public void onDenied() {
            checkPermissionsAndStart(activity);
        }

        @Override
        public void onConfirmed() {
            // checkPermissionsAndStart reads this flag through isPermissionsConfirmed; once it is
            // set, the non-ysdk path starts the SDK even if the permissions are still missing.
            Prefs.get(activity).putBoolean("permissions_confirm", true);
        }
    };

    /**
     * The context argument is ignored; the context field is only set in applicationInit.
     */
    protected DefaultGameMethod(Context c) {
    }

    /**
     * Returns the 0/1/2 value that checkUpdate writes and login() reads.
     */
    private int getStrongUpdateState() {
        return strongUpdateState;
    }

    private void setStrongUpdateState(int strongUpdateState) {
        this.strongUpdateState = strongUpdateState;
    }

    //获取角色信息
    protected RoleInfo getRoleInfo() {
        return roleInfo;
    }

    protected void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    //获取游戏名
    public String getGameName() {
        return gameName;
    }

    //设置游戏名
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Throws instead of creating an instance, so callers fail fast if the singleton was never set
     * up.
     */
    public static DefaultGameMethod getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalArgumentException("You should use applicationInit(Context context) to initialize sdk.");
    }

    /**
     * The Context argument is ignored; this behaves exactly like getInstance().
     */
    public static DefaultGameMethod getInstance(Context c) {
        return getInstance();
    }

    public void setGameSDKInitListener(GameSDKInitListener l) {
        initListener = l;
    }

    public void setGameSDKLoginListener(GameSDKLoginListener l) {
        loginListener = l;
    }

    public void setGameSDKLogoutListener(GameSDKLogoutListener l) {
        logoutListener = l;
    }

    public void setGameSDKPaymentListener(GameSDKPaymentListener l) {
        paymentListener = l;
    }

    public void setGameSDKExitListener(GameSDKExitListener l) {
        exitListener = l;
    }

    public void setGameSDKPreventAddictionListener(GameSDKPreventAddictionListener l) {
        preventAddictionListener = l;
    }

    public void setGameSDKDevelopListener(GameSDKDevelopListener l) {
        developListener = l;
    }

    //上传用户存档
    protected static void uploadUserMem(Context context, String content, ResultCallback<UserMemInfo> callback) {
        // When signing gives an empty string the method returns without a request or a callback;
        // content that is not valid JSON-object text (the JSONException is caught below) fails the
        // callback.
        ApiRequest<UserMemInfo> request = new ApiRequest<>(context, null, new SetUserMemRequest(), callback);
        String apiSign = "";
        JSONObject object = DeviceParams.buildRequestParams(context, apiSign, true);
        if (object != null) {
            try {
                String sign = buildSignature(context, object);
                if (!TextUtils.isEmpty(sign)) {
                    object.put("key", sign);
                    JSONObject params = new JSONObject(content);
                    object.put("data", params);
                    request.request("https://service-two.example/rh_center/set_user_mem", object.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(-1, "数据解析失败");
            }
        }
    }

    //获取用户存档
    protected void fetchUserMem(ResultCallback<String> callback) {
        // Uses the activity field, so it needs onCreate or login to have run first; as in
        // uploadUserMem, an empty signature means no request and no callback.
        ApiRequest<String> request = new ApiRequest<>(activity, null, new UserMemRequest(), callback);
        String apiSign = "";
        JSONObject object = DeviceParams.buildRequestParams(activity, apiSign, true);
        if (object != null) {
            try {
                String sign = buildSignature(activity, object);
                if (!TextUtils.isEmpty(sign)) {
                    object.put("key", sign);
                    request.request("https://service-two.example/rh_center/get_user_mem", object.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Signs the concatenation of the android_id and android_serial_number request fields with the
     * package name; optString yields "" for a missing key, so for example ids "a1" and "s2" with
     * package "com.x" sign "a1s2com.x", and a null params gives "" (which makes the callers skip
     * their request).
     */
    private static String buildSignature(Context context, JSONObject params) {
        String signature = "";
        if (params != null) {
            String androidId = params.optString("android_id");
            String androidSerialNumber = params.optString("android_serial_number");
            signature = SignUtil.sign(androidId + androidSerialNumber + context.getPackageName());
        }
        return signature;
    }

    /**
     * Must run before onCreate and before startSdk: it fills the static Constants read by later
     * requests and builds tjEventInfo for startSdk.
     */
    @Override
    public void applicationInit(Context context) {
        logDebug("super applicationInit");
        this.context = context;

        //禁用Android 9的API限制
        disableHiddenApiWarning();

        // data.sm is expected to hold a JSON object; ZENDANIX_GAME_ID is read with getInt, which
        // throws if it is missing, so no Constants are set from the file, while the optional keys
        // below fall back to their listed defaults.
        String data = FileUtil.readFile(context, "data.sm");
        try {
            // gameConfig is kept on the instance even if a later required key fails, since it is
            // assigned before getInt runs.
            gameConfig = new JSONObject(data);
            Constants.ZENDANIX_GAME_ID = gameConfig.getInt("ZENDANIX_GAME_ID");
            Constants.ZENDANIX_PACKET_ID = gameConfig.optInt("ZENDANIX_PACKET_ID", 0);
            Constants.CHECK_PACKAGE = gameConfig.optString("CHECK_PACKAGE", "cl");

            Constants.SDK_ID = gameConfig.optString("SDK_ID", "");
            Constants.CHANNEL_ID = gameConfig.optString("CHANNEL_ID", "");
            Constants.CHANNEL_VERSION = gameConfig.optString("CHANNEL_VERSION", "");
            Constants.SERIAL_ID = gameConfig.optString("SERIAL_ID", "");
            Constants.SERIAL_VERSION = gameConfig.optString("SERIAL_VERSION", "");
            Constants.SUBJECT_ID = gameConfig.optString("SUBJECT_ID", "1");
            Constants.PY_ID = gameConfig.optString("PY_ID", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Constants.APP_VERSION_NAME = ApkInstaller.getCurrentVersionName(context);
            Constants.APP_VERSION_CODE = ApkInstaller.getCurrentVersionCode(context);
            // Version lookups sit in their own try so that a failure here does not undo the config
            // values already read.
            Constants.CHANNEL_SDK_VERSION = this.getVersion();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        logDebug("statistics create");

        try {
            // The statistics info takes its channel label, versions and game name through the
            // static instance rather than this; any exception, including one from a null instance,
            // is caught and only printed, leaving tjEventInfo possibly half filled.
            tjEventInfo = new ZendaNixTjEventInfo();
            tjEventInfo.setSdkId(Constants.SDK_ID);
            tjEventInfo.setChannelId(Constants.CHANNEL_ID);
            tjEventInfo.setChannelLabel(instance.getInnerChannelLabel());
            tjEventInfo.setChannelVersion(instance.getVersion());
            tjEventInfo.setSdkVersion(instance.getZendanixVersion());
            tjEventInfo.setGameName(instance.getGameName());
            tjEventInfo.setGameId(Constants.ZENDANIX_GAME_ID);
            tjEventInfo.setPackageId(Constants.ZENDANIX_PACKET_ID);
            // Statistics debug output is turned on with a fixed true, whatever the debugMode field
            // holds.
            ZendaNixTjSdk.setDebug(true);
            ZendaNixTjSdk.create(context, tjEventInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //禁用不合法API检查
    private void disableHiddenApiWarning() {
        // Only API level 28 is handled; every other level returns at once.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }

        try {
            // First block: loads a hidden framework class and makes one of its constructors
            // accessible; it has its own try so a failure here does not skip the second block.
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = cls.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Second block: gets the current ActivityThread through its static accessor and sets
            // its mHiddenApiWarningShown flag to true, so the platform acts as if the hidden-API
            // warning had already been shown.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field field = cls.getDeclaredField("mHiddenApiWarningShown");
            field.setAccessible(true);
            field.setBoolean(currentActivityThread, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启动SDK，在隐私协议和权限流程通过后调用
     *
     * @param activity 进入游戏的Activity
     */
    protected void startSdk(Activity activity) {
        //登录前先初始化统计
        ZendaNixTjSdk.initTj(activity, tjEventInfo);

        // Order matters: statistics are initialised first so later events have a session; device
        // info is marked dirty before the hook and the network calls below build their parameters.
        DeviceParams.deviceInfoDirty = true;
        onSdkStarted(activity);

        // Resetting to 0 before checking means a login() call that arrives before this check
        // answers sees state 0 and starts its own check with showLogin true, which is the one that
        // goes on to the channel login.
        channelLoginStarted = false;
        setStrongUpdateState(updateStateUnchecked);
        this.checkUpdate(activity, false, "1", null);

        //处理公告
        resolveNotice(activity);

        onStartHook(activity);
    }

    @Override
    public void onCreate(final Activity activity) {
        logDebug("super onCreate");
        // Stored for later use by methods that read the field (fetchUserMem,
        // isPermissionsConfirmed, resolveCoreUser, statistics reports).
        this.activity = activity;

        //协议相关
        if (!"ysdk".equals(getInnerChannelLabel())) {
            // The exact label "ysdk" skips the server agreement and goes straight to the
            // permission flow; the base label never matches, so the base class always fetches the
            // agreement.
            fetchAgreement(activity);
        } else {
            this.checkPermissionsAndStart(activity);
        }
    }

    //检测协议
    private void fetchAgreement(final Activity activity) {
        // Success goes to handleAgreement; failure shows a blocking retry/exit dialog, so startup
        // cannot continue until the fetch succeeds or the player quits.
        ApiRequest<AgreementInfo> request = new ApiRequest<>(activity, null, new AgreementRequest(), new ResultCallback<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo result) {
                Logger.debug("获取协议成功");
                handleAgreement(activity, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("获取协议失败");
                showNetworkErrorDialog(activity);
            }
        });

        String sign = "";
        boolean needChannel = true;
        // The built parameters are used without a null check, unlike the signed requests above.
        JSONObject jsonObject = DeviceParams.buildRequestParams(activity, sign, needChannel);
        String params = jsonObject.toString();
        request.request("https://service-one.example/rh_api/service/new_custom/get_agree", params);
    }

    /**
     * Decides between starting at once, showing the normal agreement dialog, showing the forced
     * one, or falling back to the plain permission flow when there is no agreement.
     */
    private void handleAgreement(Activity activity, AgreementInfo result) {
        if (result != null) {
            Logger.debug(result.toString());
            // The agreement counts as present only when both the privacy and the user-agreement
            // version are non-zero; a null result or a zero version uses the permission flow
            // instead.
            if (result.getPrivacyVersion() != 0 && result.getUserVersion() != 0) { //有协议
                // The hook runs whenever an agreement exists, before any dialog is shown or
                // accepted.
                onAgreementAccepted(activity);
                int privacyVersion = Prefs.get(activity).getInt("privacy_version", 0);
                int userVersion = Prefs.get(activity).getInt("user_version", 0);

                boolean isAgree = Prefs.get(activity).getBoolean("read_agree_state", false);
                // Must run before getNewlyRequestedPermissions: it marks PermissionConfig.permissionStates
                // from the manifest, and getNewlyRequestedPermissions compares those states against the
                // saved list.
                final String permStatus = collectPermissionStatus(activity);

                // A newer server version on either document prompts again; for example a stored
                // privacy version 3 against a server version 4 takes this branch even when the
                // user version is unchanged.
                if (result.getPrivacyVersion() > privacyVersion || result.getUserVersion() > userVersion) { //协议有新版本，需要再次提示
                    if (isAgree) {
                        String newPermissionList = getNewlyRequestedPermissions(activity);
                        showForcedAgreement(activity, result, newPermissionList);
                    } else {
                        showAgreement(activity, result, permStatus);
                    }
                } else {
                    // Same versions and already agreed: start directly unless the manifest now
                    // asks for permission groups that were not in the saved list, in which case
                    // the forced dialog lists just those.
                    if (isAgree) {
                        String newPermissionList = getNewlyRequestedPermissions(activity);
                        if (!TextUtils.isEmpty(newPermissionList)) {
                            showForcedAgreement(activity, result, newPermissionList);
                        } else {
                            startSdk(activity);
                        }
                    } else {
                        showAgreement(activity, result, permStatus);
                    }
                }
            } else { //没有协议，走原来的权限流程
                this.checkPermissionsAndStart(activity);
            }
        } else {  //没有协议，走原来的权限流程
            this.checkPermissionsAndStart(activity);
        }
    }

    /**
     * Clears the agreed flag unless agree_to_login is set, so the next handleAgreement shows the
     * agreement dialog again.
     */
    protected void resetAgreeState(Activity activity) {
        boolean isAgreeToLogin = Prefs.get(activity).getBoolean("agree_to_login", false);
        if (!isAgreeToLogin) {
            Prefs.get(activity).putBoolean("read_agree_state", false);
        }
    }

    //协议拉取失败弹窗
    private void showNetworkErrorDialog(final Activity activity) {
        // Retry calls fetchAgreement again and may bring this dialog back; exit clears the SDK and
        // reports code 0 to the exit listener.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("网络异常")
                .setMessage("初始化失败，请检查网络")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchAgreement(activity);
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearSdk();
                        if (exitListener != null) {
                            exitListener.onExit(0, "exit");
                        }
                    }
                })
                .show();
        // Set after show() so neither the back key nor a tap outside closes it; the player must
        // pick one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    //新申请的权限
    private String getNewlyRequestedPermissions(Activity activity) {

        // Result lines use the same "name：description" text as the agreement dialog; an empty
        // result means nothing new needs consent.
        String newPermissionList = "";

        // Written by saveAgreement as one integer per permission index, each followed by a
        // newline.
        String savedStatesText = Prefs.get(activity).getString("agree_permissions_list", "");
        // split drops trailing empty strings, so "1\n0\n" becomes two entries; an empty stored
        // value gives one empty entry whose parse fails below and counts as 0.
        String[] savedStates = savedStatesText.split("\n");

        for (int i = 0; i < PermissionConfig.permissionStates.length; i++) {
            // Indexes past the end of the stored list are not compared, so they never appear in
            // the result.
            if (i < savedStates.length) {
                int savedState = 0;
                try {
                    // An unparseable entry keeps savedState at 0, so a requested group at that index is
                    // treated as newly requested.
                    savedState = Integer.valueOf(savedStates[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Lists only groups that went from not requested to requested; for example stored
                // "0\n1\n" with current states [1,1,…] lists index 0 only, because index 1 was
                // already 1.
                if (PermissionConfig.permissionStates[i] > savedState) {
                    if (PermissionConfig.permissionStates[i] == 1) {
                        newPermissionList += PermissionConfig.permissionNames[i] + "：" + PermissionConfig.permissionDescriptions[i] + "\n";
                    }
                }
            }
        }

        return newPermissionList;
    }

    private void showAgreement(Activity activity, final AgreementInfo info, final String permStatus) {
        showAgreementDialog(activity, info, permStatus, false);
    }

    //强制弹窗
    private void showForcedAgreement(Activity activity, AgreementInfo info, String permStatus) {
        // The forced variant differs only in the mode flag passed to PrivacyDialog; the permStatus
        // text here is the list of newly requested permissions.
        showAgreementDialog(activity, info, permStatus, true);
    }

    /**
     * Both buttons save the agreement: confirm also starts the permission request, which starts
     * the SDK when granted, while "暂不同意" starts the SDK at once.
     */
    private void showAgreementDialog(final Activity activity, final AgreementInfo info, final String permStatus, boolean forceMode) {
        PrivacyDialog dialog;
        dialog = new PrivacyDialog(activity, "温馨提示", permStatus, forceMode,
                "同意", "暂不同意", info.getUserAgreement(), info.getPrivacyPolicy());
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                requestPermissions(activity, info);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                saveAgreementAndStart(activity, info);
            }
        });
        dialog.show();
    }

    //保存协议状态
    protected void saveAgreementAndStart(Activity activity, AgreementInfo info) {
        // Saving first means the next launch with the same versions and permissions starts
        // directly without a dialog.
        saveAgreement(activity, info);
        startSdk(activity);
    }

    /**
     * Records the accepted versions, the agreed flag and a snapshot of the current permission
     * states that getNewlyRequestedPermissions compares against later.
     */
    private void saveAgreement(Activity activity, AgreementInfo info) {
        Prefs.get(activity).putInt("user_version", info.getUserVersion());
        Prefs.get(activity).putInt("privacy_version", info.getPrivacyVersion());
        Prefs.get(activity).putBoolean("read_agree_state", true);

        // For example states [1,0,1] are stored as "1\n0\n1\n".
        String savedStatesText = "";
        for (int item : PermissionConfig.permissionStates) {
            savedStatesText += item + "\n";
        }
        Prefs.get(activity).putString("agree_permissions_list", savedStatesText);
    }

    //申请权限
    protected void requestPermissions(final Activity activity, AgreementInfo info) {

        // The same two permissions that checkPermissionsAndStart checks.
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The agreement is saved before the request, so a later launch treats it as accepted even
        // if the permission request is denied.
        saveAgreement(activity, info);

        PermissionHelper.setAgreementMode(true);

        // Local listener: only onGranted starts the SDK; denial and confirmation do nothing here.
        PermissionListener grantListener = new PermissionListener() {
            @Override
            public void onGranted(int[] grantResults) {
                startSdk(activity);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onConfirmed() {

            }
        };
        // PermissionHelper is set through static setters, so this replaces any listener installed
        // earlier, including the field permissionListion.
        PermissionHelper.setPermissionListener(grantListener);

        // The permission request runs in a separate activity that gets the permission names as an
        // extra.
        Intent intent = new Intent(activity, RequestPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
    }

    //收集权限状态
    private String collectPermissionStatus(Context context) {
        // Returns the dialog text listing each permission group the app's manifest requests, and
        // as a side effect marks those groups as 1 in PermissionConfig.permissionStates.
        String permissionStr = "";
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            // Reads the requested permissions of this package from the package manager; any
            // failure is caught below and returns the text built so far, which is "" if the
            // failure came before the second loop.
            PackageInfo packageWithPermissions = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageWithPermissions.requestedPermissions;

            // A group is marked once any of its member permissions appears; marked groups are
            // skipped, so later matches cannot change them.
            for (int i = 0; i < requestedPermissions.length; i++) {
                String requestedPermission = requestedPermissions[i];
                Logger.debug(i + "--" + requestedPermission);
                for (int j = 0; j < PermissionConfig.permissionGroups.length; j++) {
                    if (PermissionConfig.permissionStates[j] != 1) {
                        for (String groupPermission : PermissionConfig.permissionGroups[j]) {
                            if (groupPermission.equals(requestedPermission)) {
                                PermissionConfig.permissionStates[j] = 1;
                                break;
                            }
                        }
                    }
                }
            }

            // States are read after the marking loop, so groups set by an earlier call stay listed
            // even if the manifest no longer asks for them.
            for (int i = 0; i < PermissionConfig.permissionStates.length; i++) {
                String groupLine = "";
                if (PermissionConfig.permissionStates[i] == 1) {
                    groupLine = " - " + PermissionConfig.permissionNames[i] + "：" + PermissionConfig.permissionDescriptions[i] + "\n";
                }

                // Groups 5 and 8 are put in front of the text; 8 is added after 5, so with every
                // group requested the order is 8, 5, 0, 1, 2, 3, 4, 6, 7, 9.
                if (i == 5 || i == 8) {
                    permissionStr = groupLine + permissionStr;
                } else {
                    permissionStr += groupLine;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug(permissionStr);
        return permissionStr;
    }

    //检查权限，如果不满足，添加弹窗，申请权限
    private void checkPermissionsAndStart(final Activity activity) {

        // Here the label is compared ignoring case, while onCreate compares it exactly.
        boolean isYsdkChannel = getInnerChannelLabel().equalsIgnoreCase("ysdk");

        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!isYsdkChannel) {
            // The dialog is shown only when a permission is missing and the user has never
            // confirmed it; after a confirm the SDK starts even without the permissions.
            if (!PermissionHelper.hasPermissions(permissions, activity) && !isPermissionsConfirmed()) {//未取得所有权限
                logInfo("请求权限组有权限没有被授予，开启弹窗进行权限请求的操作");
                PermissionHelper.setPermissionListener(permissionListion);
                PermissionHelper.setYsdkChannel(isYsdkChannel);
                PermissionDialog dialog = new PermissionDialog(activity, permissions);
                dialog.show();
            } else {
                startSdk(activity);
            }
        } else {  //ysdk
            // For ysdk, all permissions granted, or phone state granted plus an earlier confirm,
            // is enough to start; otherwise the dialog is shown, whose denial path loops back
            // here.
            if (PermissionHelper.hasPermissions(permissions, activity)) {//取得所有权限
                startSdk(activity);
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && isPermissionsConfirmed()) {
                    //READ_PHONE_STATE 已授权并点过确认后，即可启动SDK
                    startSdk(activity);
                } else {
                    logInfo("请求权限组有权限没有被授予，开启弹窗进行权限请求的操作");
                    PermissionHelper.setPermissionListener(permissionListion);
                    PermissionHelper.setYsdkChannel(isYsdkChannel);

                    PermissionDialog dialog = new PermissionDialog(activity, permissions);
                    dialog.show();
                }
            }
        }
    }

    //是否已确认权限
    protected boolean isPermissionsConfirmed() {
        // Reads Prefs through the activity field; any exception, such as one caused by a null
        // activity after onDestroy, counts as not confirmed.
        try {
            return Prefs.get(activity).getBoolean("permissions_confirm", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only for the four fixed labels compared below.
     */
    private boolean isSpecialChannel() {
        String zendanixLabel = getInnerChannelLabel();
        boolean isBcChannel = zendanixLabel.equals("bc");
        boolean isZendanixChannel = zendanixLabel.equals("zendanix");
        boolean isLenovoChannel = zendanixLabel.equals("lenovo");
        boolean isSMTest = zendanixLabel.equals("smtest");
        return isBcChannel || isZendanixChannel || isLenovoChannel || isSMTest;
    }

    /**
     * 检测升级相关
     *
     * @param activity  进入游戏的Activity
     * @param showLogin 是否要在后续执行登录操作
     */
    protected void checkUpdate(final Activity activity, final boolean showLogin, final String scene, final GameUpdateActivity.DismissListener dismissListener) {
        // Orientation is read once when the request is built and passed on to the update screen.
        final boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        ApiRequest<UpdateInfo> request = new ApiRequest<>(activity, null, new UpdateRequest(), new ResultCallback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo result) {
                // An update is shown only when the server code is "0", a URL is given, the server
                // versionCode is above the installed one and the server's scene equals
                // the scene this check asks for; anything else falls to the no-update branch.
                if ("0".equals(result.getCode()) && !StringUtil.isEmpty(result.getUrl()) && result.getVersionCode() > ApkInstaller.getCurrentVersionCode(activity) && scene.equals(result.getScene())) {
                    Logger.debug("strongUpdate onSuccess");

                    //如果已显示强更，则什么都不调
                    if (getStrongUpdateState() == updateStateForced) {
                        // State 2 means the forced update screen is already up, so a second
                        // response must not launch it again.
                        Logger.debug("strongUpdate is already showed");
                        return;
                    }

                    // Weak update type "2": state becomes 1, so login() goes straight to the
                    // channel login later, even while the weak update screen is open; a login
                    // that waits on this check starts the channel login as well.
                    if ("2".equals(result.getUpdateType())) { //弱更
                        //7天内不再提示
                        setStrongUpdateState(updateStateNormal);
                        // Holds a millisecond time stamp; the default 0 makes the difference below
                        // huge, so the first weak update is always shown.
                        long lastShowTime = Prefs.get(activity).getLong("not_show_update", 0);
                        // The window is 604,800,000 ms; for example a stamp of 1,000,000,000 and a
                        // current time of 1,300,000,000 differ by 300,000,000, so the dialog is
                        // skipped and only the pending login continues.
                        if (System.currentTimeMillis() - lastShowTime < DateUtils.WEEK_IN_MILLIS) {
                            if (showLogin) {
                                if (!channelLoginStarted) {
                                    channelLoginStarted = true;
                                    startChannelLogin(activity);
                                }
                            }
                            return;
                        }
                        if (showLogin && !channelLoginStarted) {
                            channelLoginStarted = true;
                            startChannelLogin(activity);
                        }
                    } else {  //强更
                        // A forced update clears the weak-update stamp, so a later weak update is
                        // shown at once instead of waiting out the seven days.
                        Prefs.get(activity).putLong("not_show_update", 0); //重置弱更的不显示时间
                        setStrongUpdateState(updateStateForced);
                    }

                    // Version and URL are saved before the update activity starts, since they are
                    // persisted for use outside this callback.
                    ApkInstaller.updateVersionCode(activity, result.getVersionCode());
                    ApkInstaller.updateDownloadUrl(activity, result.getUrl());

                    // Listeners reach the update activity through static setters, so the latest
                    // check's listeners replace those of any earlier check.
                    GameUpdateActivity.setGameSDKExitListener(exitListener);
                    GameUpdateActivity.setDismissListener(dismissListener);
                    Intent intent = new Intent(activity, GameUpdateActivity.class);
                    // CLEAR_TOP reuses an existing update activity in the task instead of stacking
                    // another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", result.getUrl());
                    intent.putExtra("weak_coercion", "2".equals(result.getUpdateType()));
                    intent.putExtra("content", result.getContent());
                    intent.putExtra("isLandscape", isLandscape);
                    activity.startActivity(intent);
                } else { //无需更新
                    // No update: state 1 lets login() proceed; scene "2" also tells the dismiss
                    // listener that the update step was skipped.
                    setStrongUpdateState(updateStateNormal);
                    if (showLogin) {
                        if (!channelLoginStarted) {
                            channelLoginStarted = true;
                            startChannelLogin(activity);
                        }
                    }

                    if ("2".equals(scene)) {
                        if (dismissListener != null) {
                            dismissListener.onSkipped();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Codes other than -1 are handled like "no update", so login can still proceed.
                if (code != -1) {
                    setStrongUpdateState(updateStateNormal);
                    if (showLogin) {
                        if (!channelLoginStarted) {
                            channelLoginStarted = true;
                            startChannelLogin(activity);
                        }
                    }

                    logDebug("no update version:" + code + ":" + msg);
                } else {
                    // Code -1 is treated as no network: the state is left unchanged (for example
                    // 0), so the next login() runs a fresh update check; loginListener must be set
                    // when showLogin is true.
                    if (showLogin) {
                        showToast(activity, "无网络连接，请检查网络设置");
                        loginListener.onLoginFailed(-1,
                                "登录失败");
                    }
                    logDebug("check update version on failure:" + code + ":" + msg);
                }

            }
        });

        try {
            JSONObject jsonObject = DeviceParams.buildRequestParams(activity, "", true);
            // Adds an empty spread channel id to the common device parameters; a null parameter
            // object throws here and is caught, so no request is sent.
            jsonObject.put("spread_channel_id", "");
            String params = jsonObject.toString();
            request.request("https://service-one.example/rh_api/service/update/update_app", params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示公告
     *
     * @param activity
     */
    protected void resolveNotice(final Activity activity) {
        // Failures are only logged, so a missing notice never blocks startup.
        ApiRequest<NoticeInfo> request = new ApiRequest<>(activity, null, new NoticeRequest(), new ResultCallback<NoticeInfo>() {
            @Override
            public void onSuccess(NoticeInfo result) {
                if (result != null) {
                    Logger.debug("获取公告成功显示公告");
                    String title = "";
                    String content = "";
                    List<NoticeInfo.NoticeItem> list = result.getNoticeList();
                    // Only the first notice item is shown; a null or empty list shows nothing.
                    if (list != null && list.size() > 0) {
                        title = list.get(0).getTitle();
                        content = list.get(0).getContent();

                        showNoticeDialog(activity, title, content);
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("获取公告失败");
                logInfo("no notice");
            }
        });

        String sign = "";
        boolean needChannel = true;
        JSONObject jsonObject = DeviceParams.buildRequestParams(activity, sign, needChannel);
        String params = jsonObject.toString();
        request.request("https://service-one.example/rh_api/service/message/channel_msg", params);
    }

    private void showNoticeDialog(Activity activity, String title, String content) {
        InfoDialog dialog = new InfoDialog(activity, title, content);
        dialog.show();
    }

    @Override
    public void onStop(Activity activity) {
        logDebug("super onStop");
    }

    //应用销毁，释放资源
    @Override
    public void onDestroy(Activity activity) {
        // clearSdk runs before the fields are cleared, because its statistics report still reads
        // the activity field.
        logDebug("super onDestroy");

        clearSdk();

        // After this, code that reads the activity or context field sees null until onCreate or
        // login sets it again.
        this.activity = null;
        this.context = null;
    }

    /**
     * Runs the release hook, clears the login identity, then reports "destroy_online"; an
     * exception stops the steps after it and is only printed.
     */
    protected void clearSdk() {
        try {
            onReleaseResources();

            clearLoginInfo();

            reportDestroyOnline();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        logDebug("super onResume");
    }

    @Override
    public void onPause(Activity activity) {
        logDebug("super onPause");
    }

    @Override
    public void onStart(Activity activity) {
        logDebug("super onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        logDebug("super onRestart");
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration config) {
        logDebug("super onConfigurationChanged");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        logDebug("super onActivityResult");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        logDebug("super onNewIntent");
    }

    @Override
    public void login(final Activity activity) {

        // Updates the activity field so later login callbacks and caches use the current activity.
        logDebug("super login");
        this.activity = activity;

        // 0 runs an update check that then starts the channel login itself; 1 logs in directly; 2
        // (forced update) and any other value report failure code -1 to loginListener, which must
        // be set.
        int strongUpdateState = getStrongUpdateState();
        if (strongUpdateState == updateStateUnchecked) {
            logDebug("smSdk strongUpdateState " + strongUpdateState);
            checkUpdate(activity, true, "1", null);
            return;
        } else if (strongUpdateState == updateStateNormal) {
            logDebug("smSdk strongUpdateState " + strongUpdateState);
            startChannelLogin(activity);
        } else if (strongUpdateState == updateStateForced) {
            logDebug("smSdk strongUpdateState " + strongUpdateState);
            loginListener.onLoginFailed(-1,
                    "登录失败");
        } else {
            logDebug("smSdk strongUpdateState 非法值" + strongUpdateState);
            loginListener.onLoginFailed(-1,
                    "登录失败");
        }
    }

    /**
     * Empty in the base class; the update check calls it when it is time to start a channel's own
     * login.
     */
    protected void startChannelLogin(final Activity activity) {
        logDebug("channelSdkLogin");
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        logDebug("super pay");
        // Order creation starts on the UI thread because the request is given an ActivityProvider
        // built from this activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestOrderId(activity, payInfo);
            }
        });
    }

    /**
     * 注销
     *
     * @param activity 当前activity
     */
    @Override
    public void logout(Activity activity) {
        logDebug("super logout");
        // Without a channel login only the hook runs, so no logout event is reported and the login
        // info stays in place.
        if (!channelLoggedIn) {
            onLogoutHook(activity);
        } else {
            performLogout(activity);
        }
    }

    /**
     * Reports before clearing: reportLogout reads getLoginAccount, so clearing first would send an
     * empty account; logoutListener must be set, as it is called without a null check.
     */
    protected void performLogout(final Activity activity) {
        needReverify = true;
        // Only state 2 is reset, so the next exit() shows the plain exit dialog.
        if (sdkState == 2) {
            sdkState = 1;
            channelLoggedIn = false;
        }
        reportLogout();
        reportStopOnline();
        clearLoginInfo();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutListener.onLogoutSuccess();
            }
        });
    }

    /**
     * These reports read the activity field, so they need onCreate or login to have set it.
     */
    private void reportLogout() {
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey("logout");
        event.setCoreUser(getLoginAccount());
        event.setChannelInfo(childChannelInfo);
        ZendaNixTjSdk.tjEvent(activity, event);
    }

    private void reportStopOnline() {
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey("stop_online");
        event.setChannelInfo(childChannelInfo);
        ZendaNixTjSdk.tjEvent(activity, event);
    }

    private void reportDestroyOnline() {
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey("destroy_online");
        event.setChannelInfo(childChannelInfo);
        ZendaNixTjSdk.tjEvent(activity, event);
    }

    /**
     * 加载设备ID，返回是否为空
     *
     * @param activity
     */
    protected boolean loadDeviceId(final Activity activity) {
        // Returns true when the stored device id is empty, which is the opposite of a success
        // flag; it also overwrites Constants.DEVICE_ID with the stored value, even an empty one.
        Constants.DEVICE_ID = Prefs.get(activity).getString("device_id", "");
        return TextUtils.isEmpty(Constants.DEVICE_ID);
    }

    /**
     * 获取登录账号
     *
     * @return 登录账号
     */
    protected String getLoginAccount() {
        // Never returns null, so callers can check it with isEmpty and concatenate it safely.
        return loginAccount == null ? "" : loginAccount;
    }

    /**
     * 设置登录账号
     */
    protected void setLoginAccount(String loginAccount) {
        DefaultGameMethod.loginAccount = loginAccount;
    }

    /**
     * Static, so it is shared with code outside any instance and survives across instances.
     */
    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String oid) {
        openId = oid;
    }

    /**
     * Backed by the static cachedUserId, so every instance sees the same value.
     */
    protected String getCachedUserId() {
        return cachedUserId;
    }

    protected void setCachedUserId(String cid) {
        cachedUserId = cid;
    }

    /**
     * Never returns null; getSdkSessionId, in contrast, returns the field as it is.
     */
    protected String getSdkUserId() {
        return sdkUserId == null ? "" : sdkUserId;
    }

    protected void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    protected String getSdkSessionId() {
        return sdkSessionId;
    }

    protected void setSdkSessionId(String sdkSessionId) {
        this.sdkSessionId = sdkSessionId;
    }

    /**
     * 清理登录账号
     */
    protected void clearLoginInfo() {
        // Only the account and open id are cleared; the SDK user id, session id and cached user id
        // keep their values.
        setLoginAccount("");
        setOpenId("");
    }

    /**
     * Being logged in is judged only by a non-empty login account; the activity argument is not
     * used.
     */
    protected boolean checkLoggedIn(final Activity activity) {
        if (TextUtils.isEmpty(getLoginAccount())) {
            logInfo("未登录");
            return false;
        }
        return true;
    }

    /**
     * 退出方法
     *
     * @param activity 当前activity
     */
    @Override
    public void exit(final Activity activity) {
        // With state 1 (no channel logout) only quitting is offered; otherwise the player can also
        // log out.
        logDebug("super exit");
        if (sdkState == 1) {
            showExitDialog(activity);
        } else {
            showLogoutOrExitDialog(activity);
        }
    }

    /**
     * Callback codes: onExit 0 for "是", onCancel 1 for "否", onCancel 2 when the dialog is
     * dismissed with back; each is skipped when no exit listener is set.
     */
    protected void showExitDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("退出").setMessage("确定要退出游戏吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logInfo("exit, on exit");
                        clearSdk();
                        if (exitListener != null) {
                            exitListener.onExit(0, "exit");
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logInfo("exit, on cancel");
                        if (exitListener != null) {
                            exitListener.onCancel(1, "cancel");
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        logInfo("exit, on cancel");
                        if (exitListener != null) {
                            exitListener.onCancel(2, "cancel");
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Builds and shows the dialog on the calling thread, unlike showExitDialog, so callers must
     * already be on the UI thread.
     */
    protected void showLogoutOrExitDialog(final Activity activity) {
        logInfo("smSdkExit");
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("注销或退出").setMessage("请选择您想要的操作").setPositiveButton("注销", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes through logout(), so the channelLoggedIn check still decides between the
                // hook and a full logout.
                logout(activity);
            }
        }).setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logInfo("确定退出");
                clearSdk();
                if (exitListener != null) {
                    exitListener.onExit(0, "exit");
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logInfo("取消");
                if (exitListener != null) {
                    exitListener.onCancel(1, "cancel");
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logInfo("退出取消");
                if (exitListener != null) {
                    exitListener.onCancel(2, "cancel");
                }
            }
        }).show();
    }

    /**
     * 设置悬浮按钮
     * @param activity
     * @param isShow
     */
    @Override
    public void showFloatButton(Activity activity, boolean isShow) {
        // The base class only logs; channel subclasses override it to show or hide their floating
        // button.
        logDebug("super showFloatButton " + isShow);
    }

    @Override
    public void saveRoleInfo(final Activity activity, final RoleInfo roleInfo) {
        logDebug("super saveRoleInfo");
        try {
            // Reporting also stores the role, which requestOrderId later reads for the order's
            // role fields and open id.
            this.reportRoleInfo(activity, roleInfo);

            // The hook runs only when no channel login is active; exceptions from either step are
            // caught and only printed.
            if (!channelLoggedIn) {
                this.onRoleSaved(activity, roleInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void gainGameCoin(final Activity activity, GameCoinInfo gameCoinInfo) {
        logDebug("super gainGameCoin");
        // The base class forwards to an empty hook with the event name; the consume variant below
        // passes "coin_consume".
        this.onGameCoinEvent(activity, gameCoinInfo, "coin_get");
    }

    @Override
    public void consumeGameCoin(final Activity activity, GameCoinInfo gameCoinInfo) {
        logDebug("super consumeGameCoin");
        this.onGameCoinEvent(activity, gameCoinInfo, "coin_consume");
    }

    /**
     * 检查是否存在游戏社区
     *
     * @param activity     启动游戏的activity
     * @param fromAutoShow 是否在启动游戏的时候调用
     */
    @Override
    public boolean checkGameCommunity(Activity activity, boolean fromAutoShow) {
        // The base class reports that no community exists.
        logDebug("checkGameCommunity called, return false");
        return false;
    }

    @Override
    public void getGameCommunity(final Activity activity) {
        logDebug("getGameCommunity called");
    }

    @Override
    public void checkPreventAddiction(Activity activity, boolean fromAutoShow) {
        // Always reports false when a listener is set, and does nothing when none is set.
        if (preventAddictionListener != null)
            preventAddictionListener.onResult(false);
    }

    /**
     * Checks the role field by field and stops at the first problem with a log and a toast;
     * isSuccess also toasts the role and the success text, and checkTime also requires a non-zero
     * create time.
     */
    protected boolean checkRoleInfo(Activity activity, RoleInfo roleInfo, boolean isSuccess, boolean checkTime) {
        // A null activity makes showToast return at once, so this case is only logged.
        if (activity == null) {
            logDebug("saveRoleInfo() activty is null");
            showToast(activity, "saveRoleInfo() activty is null");
            return false;
        }
        if (roleInfo == null) {
            logDebug("saveRoleInfo() roleInfo is null");
            showToast(activity, "saveRoleInfo() roleInfo is null");
            return false;
        }

        logDebug("saveRoleInfo():" + roleInfo.toString());
        if (isSuccess)
            showToast(activity, roleInfo.toString());

        // Only the four role types below pass; anything else, including types that
        // mapRoleTypeToEvent accepts, fails here.
        String roleType = roleInfo.getRoleType();
        String message = "";
        if (TextUtils.isEmpty(roleType)) {
            logDebug("角色上传场景为空");
            showToast(activity, "角色上传场景为空");
            return false;
        } else if (roleType.equals("createRole")) {
            message = "创建角色";
        } else if (roleType.equals("levelUp")) {
            message = "升级角色";
        } else if (roleType.equals("enterServer")) {
            message = "登录角色";
        } else if (roleType.equals("exitServer")) {
            message = "退出角色";
        } else {
            logDebug("未定义的角色场景");
            showToast(activity, "未定义的角色场景");
            return false;
        }

        // The message gathers the scene and the failing field; for example enterServer with an empty
        // role name gives "登录角色 角色名 为空".
        if (TextUtils.isEmpty(roleInfo.getRoleId())) {
            message += " 角色ID 为空";
            logDebug(message);
            showToast(activity, message);
            return false;
        }
        if (TextUtils.isEmpty(roleInfo.getRoleName())) {
            message += " 角色名 为空";
            logDebug(message);
            showToast(activity, message);
            return false;
        }
        if (TextUtils.isEmpty(roleInfo.getLevel())) {
            message += " 角色等级 为空";
            logDebug(message);
            showToast(activity, message);
            return false;
        }
        if (TextUtils.isEmpty(roleInfo.getAreaId())) {
            message += " 角色区服ID 为空";
            logDebug(message);
            showToast(activity, message);
            return false;
        }
        if (TextUtils.isEmpty(roleInfo.getArea())) {
            message += " 角色区服名称 为空";
            logDebug(message);
            showToast(activity, message);
            return false;
        }
        if (checkTime && roleInfo.getRoleCreateTime() == 0) {
            message += " 角色创建时间错误";
            logDebug(message);
            showToast(activity, message);
            return false;
        }
        // A passing role gives for example "创建角色成功" for createRole.
        message += "成功";
        logDebug(message);
        if (isSuccess)
            showToast(activity, message);
        return true;
    }

    /**
     * 设置横竖屏
     */
    public static void setScreentOrient(int screenOrient) {
        Logger.i("super setScreentOrient " + screenOrient);
        // Only 1, 2 and 4 are accepted; any other value is ignored and the previous orientation is
        // kept.
        if (screenOrient == 1 || screenOrient == 2 || screenOrient == 4) {
            Constants.SCREENT_ORIENT = screenOrient;
        }
    }

    /**
     * Goes through Logger, while logDebug below always writes to the platform log whatever
     * debugMode holds.
     */
    protected void logInfo(String msg) {
        Logger.debug(msg);
    }

    protected void logDebug(String msg) {
        Log.v("gamesdk_debug", "" + msg);
    }

    protected void requestOrderId(final Activity activity, final PayInfo payInfo) {
        // Success hands the server's order to onPayOrderCreated; failure calls paymentListener
        // with the server's code, so paymentListener must be set before pay.
        ApiRequest<OrderInfo> request = new ApiRequest<>(activity, new ActivityProvider(activity), new OrderRequest(), new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo result) {
                logInfo("get orderId success");
                onPayOrderCreated(activity, payInfo, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                logInfo("get orderId failed:" + code + msg);
                paymentListener.onPayFailed(code, "get orderId failed");
            }
        });

        String sign = "";
        boolean needChannel = true;
        // If building the parameters returns null, params stays "" and the request is still sent
        // with an empty body.
        JSONObject jsonObject = DeviceParams.buildRequestParams(activity, sign, needChannel);

        String params = "";
        if (jsonObject != null) {
            try {
                jsonObject.put("py_id", Constants.PY_ID);
                // Two fixed channel labels send py_version "2"; every other label sends an empty
                // value.
                if ("vivo".equals(getInnerChannelLabel()) || "huawei2".equals(getInnerChannelLabel())) {
                    jsonObject.put("py_version", "2");
                } else {
                    jsonObject.put("py_version", "");
                }
                jsonObject.put("amount", payInfo.getTotalFee());
                jsonObject.put("co_order_id", payInfo.getCpOrderId());
                jsonObject.put("role_server_id", payInfo.getGameServerId());
                jsonObject.put("ratio", payInfo.getRatio());
                jsonObject.put("coin_name", payInfo.getCoinName());
                jsonObject.put("app_id", payInfo.getAppId());
                jsonObject.put("product_id", payInfo.getProductId());
                jsonObject.put("product_name", payInfo.getProductName());
                RoleInfo roleInfo = getRoleInfo();
                // With a saved role, its open id is used and resolved through the cached open-id
                // map; otherwise the globally stored open id and login account are sent.
                if (roleInfo != null) {
                    jsonObject.put("cp_open_id", this.resolveOpenId(roleInfo.getOpenId()));

                    jsonObject.put("core_user", this.resolveCoreUser(roleInfo.getOpenId()));
                } else {
                    jsonObject.put("cp_open_id", getOpenId());

                    jsonObject.put("core_user", this.getLoginAccount());
                }

                // A missing ext object is replaced by a new one, so the null check below always
                // passes; the role fields are added only when a role has been saved.
                JSONObject extendJson = payInfo.getExt();
                if (extendJson == null) {
                    extendJson = new JSONObject();
                }
                if (extendJson != null) {
                    extendJson.put("child_channel_info", childChannelInfo == null ? "" : childChannelInfo);
                    if (roleInfo != null) {
                        extendJson.put("role_id", roleInfo.getRoleId());
                        extendJson.put("role_name", roleInfo.getRoleName());
                        extendJson.put("role_rank", roleInfo.getLevel());
                        extendJson.put("role_vip", roleInfo.getVip());
                    }
                }
                jsonObject.put("other_ext", extendJson);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Serialized even after a JSONException, so the fields put before the failure are
            // still sent.
            params = jsonObject.toString();
        }

        request.request("https://service-three.example/rh_api/get_order_id", params);
    }

    //验证登录方法
    protected void verifyLogin(final Activity activity, String otherAppId, final String openId,
                               String otherToken, String sign) {
        // Shorthand that passes an empty extend string; the next overload adds a null JSON
        // extension.
        verifyLogin(activity, otherAppId, openId, otherToken, sign, "");
    }

    //验证登录方法
    protected void verifyLogin(final Activity activity, String otherAppId, final String openId,
                               String otherToken, String sign, String extend) {
        verifyLogin(activity, otherAppId, openId, otherToken, sign, extend, null);
    }

    //验证登录方法
    protected void verifyLogin(final Activity activity, String otherAppId, final String openId,
                               String otherToken, String sign, String extend, JSONObject jsonExt) {

        logInfo("login verifying...");

        // On success the identity is stored before the login listener runs, so the game's callback
        // can already read the login account and open id; loginListener must be set.
        ApiRequest<LoginVerifyInfo> request = new ApiRequest<>(activity, new ActivityProvider(activity), new LoginVerifyRequest(), new ResultCallback<LoginVerifyInfo>() {
            @Override
            public void onSuccess(LoginVerifyInfo result) {
                logInfo("login verify success：LoginAccount=" + result.getLoginAccount());
                needReverify = false;
                handleLoginSuccess(result);

                UserInfo info = new UserInfo();
                // The UserInfo given to the game carries the open id as its login account, not the
                // core user.
                info.setLoginAccount(result.getOpenId());
                info.setChannelLabel(instance.getChannelLabel());
                info.setSessionId(result.getSessionId());
                loginListener.onLoginSuccess(info);
            }

            @Override
            public void onFailure(int code, String msg) {
                logInfo("login verify failed：" + code + "，" + msg);
                // Server failure codes and messages are passed to the game as they are.
                loginListener.onLoginFailed(code, msg);
            }
        });

        String apiSign = "";
        boolean needChannel = true;
        JSONObject jsonObject = DeviceParams.buildRequestParams(activity, apiSign, needChannel);
        String params = "";
        if (jsonObject != null) {
            try {
                jsonObject.put("timestamp", System.currentTimeMillis());
                jsonObject.put("other_app_id", otherAppId);
                jsonObject.put("other_open_id", openId);
                jsonObject.put("other_token", otherToken);
                // The "yxf" label sends the sign as a parsed JSON object; a sign that is not valid
                // JSON throws, is caught, and leaves params as "", which is still sent.
                if ("yxf".equals(getInnerChannelLabel())) {
                    jsonObject.put("other_sign", new JSONObject(sign));
                } else {
                    jsonObject.put("other_sign", sign);
                }
                // With is_sm 0 (channel login) the channel's extend data and optional JSON
                // extension are sent; any other value sends the open id as other_ext instead.
                int smState = getSmLoginState();
                jsonObject.put("is_sm", smState);
                if (smState == smLoginOff) {
                    jsonObject.put("other_ext", extend);

                    if (jsonExt != null) {
                        jsonObject.put("other_json_ext", jsonExt);
                    }
                } else {
                    jsonObject.put("other_ext", openId);
                }

                params = jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Sent even when building the parameters failed, in which case the body is an empty
        // string.
        request.request("https://service-two.example/rh_center/user_verify", params);
    }

    protected int getSmLoginState() {
        return smLoginState;
    }

    protected void setSmLoginState(int smLoginState) {
        this.smLoginState = smLoginState;
    }

    /**
     * Stores the verified identity, keeps the open-id to core-user map in the cache, saves the
     * doubtable id, and reports the register, login and online statistics events.
     */
    protected void handleLoginSuccess(LoginVerifyInfo result) {
        try {
            setLoginAccount(result.getCoreUser());
            setOpenId(result.getOpenId());
            setSdkUserId(result.getSdkUserId());
            setSdkSessionId(result.getSdkSessionId());

            // The map lets resolveCoreUser find a core user from a role's open id; for example a
            // cache of {"o1":"u1"} after a login as o2/u2 becomes {"o1":"u1","o2":"u2"}.
            if (!TextUtils.isEmpty(result.getOpenId())) {
                String json = CacheUtil.getString(activity, "cache_core_user_by_openid");
                logInfo("sdk login success, read coreUserByOpenIds:" + json);
                JSONObject jsonObject = null;
                // A missing or corrupt cache entry starts a new empty map, which drops any earlier
                // mappings.
                if (TextUtils.isEmpty(json)) {
                    jsonObject = new JSONObject();
                } else {
                    try {
                        jsonObject = new JSONObject(json);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        jsonObject = new JSONObject();
                    }
                }
                jsonObject.put(result.getOpenId(), result.getCoreUser());
                CacheUtil.putString(activity, "cache_core_user_by_openid", jsonObject.toString());
                logInfo("sdk login success, save coreUserByOpenIds:" + jsonObject.toString());
            }

            // Only non-empty ids are written, so an empty response does not clear an id already
            // saved.
            String id = result.getDoubtableId();
            if (!TextUtils.isEmpty(id)) {
                ShareCacheUtil.putCache(activity, "cache_device_doubtable_id", id);
            }

            if (result != null) {
                // The register event is sent only for newly registered accounts, before the login
                // and online events.
                if (result.isRegister()) {
                    ZendaNixTjEventInfo registerEvent = new ZendaNixTjEventInfo();
                    registerEvent.setEventKey("register");
                    registerEvent.setOpenId(result.getOpenId());
                    registerEvent.setCoreUser(result.getLoginAccount());
                    registerEvent.setChannelInfo(childChannelInfo);
                    ZendaNixTjSdk.tjEvent(activity, registerEvent);
                }

                ZendaNixTjEventInfo loginEvent = new ZendaNixTjEventInfo();
                loginEvent.setEventKey("login");
                loginEvent.setOpenId(result.getOpenId());
                loginEvent.setCoreUser(result.getLoginAccount());
                loginEvent.setChannelInfo(childChannelInfo);
                // "0" marks a channel login and "1" a non-channel login, as read from
                // channelLoggedIn.
                loginEvent.setChannelAlter(channelLoggedIn ? "0" : "1");
                ZendaNixTjSdk.tjEvent(activity, loginEvent);

                ZendaNixTjEventInfo onlineEvent = new ZendaNixTjEventInfo();
                onlineEvent.setEventKey("online_v2");
                onlineEvent.setCoreUser(result.getLoginAccount());
                onlineEvent.setChannelInfo(childChannelInfo);
                ZendaNixTjSdk.tjEvent(activity, onlineEvent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void reportActivate(final Activity activity, String activateJson) {
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        event.setEventKey("activate");
        // The activation JSON is carried in the appId slot of the event's extension info.
        event.getExtInfo().setAppId(activateJson);
        event.setChannelInfo(childChannelInfo);
        ZendaNixTjSdk.tjEvent(activity, event);
    }

    /**
     * Stores the role for later payment orders, then sends one statistics event for the mapped
     * role type; null arguments are only logged.
     */
    protected void reportRoleInfo(final Activity activity, RoleInfo roleInfo) {
        if (activity == null) {
            logDebug("saveRoleInfo() activty is null");
            return;
        }
        if (roleInfo == null) {
            logDebug("saveRoleInfo() roleInfo is null");
            return;
        }

        logDebug(roleInfo.toString());
        // Saved before the type is mapped, so even exitServer and unknown types replace the stored
        // role.
        setRoleInfo(roleInfo);
        // Only role_login, role_rank and castle_rank produce an event; role_create and unmapped
        // types return without one.
        String eventKey = mapRoleTypeToEvent(roleInfo.getRoleType());
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        ZendaNixTjEventInfo event = new ZendaNixTjEventInfo();
        if ("role_login".equals(eventKey)) {
            event.setEventKey(eventKey);
            event.setRoleLoginOpenId(this.resolveOpenId(roleInfo.getOpenId()));
            event.setRoleLoginCoreUser(this.resolveCoreUser(roleInfo.getOpenId()));
        } else if ("role_rank".equals(eventKey)) {
            event.setEventKey(eventKey);
            event.setRoleLoginOpenId(this.resolveOpenId(roleInfo.getOpenId()));
            event.setRoleLoginCoreUser(this.resolveCoreUser(roleInfo.getOpenId()));
        } else if ("castle_rank".equals(eventKey)) {
            event.setEventKey(eventKey);
            event.setRoleLoginOpenId(this.resolveOpenId(roleInfo.getOpenId()));
            event.setRoleLoginCoreUser(this.resolveCoreUser(roleInfo.getOpenId()));
        } else {
            return;
        }

        // The same role details are sent for every event key, with the key repeated in the
        // extension info.
        event.getExtInfo().setKey(eventKey);
        event.getExtInfo().setVip(roleInfo.getVip());
        event.getExtInfo().setLevel(roleInfo.getLevel());
        event.getExtInfo().setRoleName(roleInfo.getRoleName());
        event.getExtInfo().setRoleId(roleInfo.getRoleId());
        event.getExtInfo().setServerName(roleInfo.getArea());
        event.getExtInfo().setServerId(roleInfo.getAreaId());
        event.getExtInfo().setTotalCoin(roleInfo.getTotalCoin());
        event.getExtInfo().setSociaty(roleInfo.getSociaty());
        event.getExtInfo().setExtInfo(roleInfo.getExtInfo());
        event.getExtInfo().setCastleRank(roleInfo.getCastleRank());
        event.setChannelInfo(childChannelInfo);
        ZendaNixTjSdk.tjEvent(activity, event);
    }

    /**
     * Empty or null open ids fall back to the one stored at login.
     */
    protected String resolveOpenId(String openId) {
        return TextUtils.isEmpty(openId) ? getOpenId() : openId;
    }

    /**
     * Looks up the core user for the given open id in the cached map; for example open id "o2"
     * with cache {"o2":"u2"} gives "u2", and a miss, an empty id or a corrupt cache falls back to
     * the login account.
     */
    protected String resolveCoreUser(String openId) {
        String coreUser = "";
        if (!TextUtils.isEmpty(openId)) {
            String json = CacheUtil.getString(activity, "cache_core_user_by_openid");
            logInfo("role login, read coreUserByOpenIds:" + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    coreUser = jsonObject.optString(openId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return TextUtils.isEmpty(coreUser) ? this.getLoginAccount() : coreUser;
    }

    /**
     * Maps the game's role type to a statistics key; null, empty, exitServer and unknown types all
     * give "".
     */
    private String mapRoleTypeToEvent(String roleType) {

        if (TextUtils.isEmpty(roleType)) {
            return "";
        }
        String eventKey = "";
        if (roleType.equals("createRole")) {
            eventKey = "role_create";
        } else if (roleType.equals("levelUp")) {
            eventKey = "role_rank";
        } else if (roleType.equals("enterServer")) {
            eventKey = "role_login";
        } else if (roleType.equals("castleRank")) {
            eventKey = "castle_rank";
        } else if (roleType.equals("exitServer")) {
            eventKey = "";
        }

        return eventKey;
    }

    /**
     * Does nothing for a null activity or an empty message, so callers need not check either; the
     * toast is always posted to the UI thread.
     */
    protected void showToast(final Activity activity, final String msg) {
        if (activity == null || TextUtils.isEmpty(msg)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Ignores its argument; the statistics debug mode is set on in applicationInit regardless.
     */
    public static void setDebug(boolean mode) {
    }

    /**
     * Empty hooks for channel subclasses; onReleaseResources runs first in clearSdk, and
     * onPayOrderCreated runs once the server returns an order.
     */
    protected void onReleaseResources() {
    }

    protected void onExtraEvent(Activity activity, String eventDesc) {
    }

    protected void onGameCoinEvent(final Activity activity, GameCoinInfo gameCoinInfo, String event) {
    }

    protected void onPayOrderCreated(final Activity activity, PayInfo payInfo, OrderInfo orderInfo) {
    }

    protected void onRoleSaved(final Activity activity, RoleInfo roleInfo) {
    }

    public void clearCacheTest(Activity activity) {
    }

    protected void onAgreementAccepted(Activity activity) {
    }

    public void developMethod(DevelopRequestInfo info) {
    }

    public void developMethod2(DevelopRequestInfo info) {
    }

    public void developMethod3(DevelopRequestInfo info) {
    }

    /**
     * Sent to the game in UserInfo after login; channel subclasses override it.
     */
    @Override
    public String getChannelLabel() {
        return "0";
    }

    /**
     * 获取渠道标签
     *
     * @return 渠道标签
     */
    public String getInnerChannelLabel() {
        // Placeholder label for the base package; onCreate, checkPermissionsAndStart,
        // requestOrderId and verifyLogin compare this value against fixed channel labels.
        return "白包";
    }

    @Override
    public String getZendanixBranchVersion() {
        return "";
    }

    @Override
    public String getZendanixVersion() {
        // Reported as the statistics SDK version in applicationInit.
        return "2.0.18";
    }

    @Override
    public String getVersion() {
        // Stored as Constants.CHANNEL_SDK_VERSION and sent as the statistics channel version.
        return "0";
    }

    /**
     * Start and logout hooks: onSdkStarted runs in startSdk before the update check, onStartHook
     * after the notice request, and onLogoutHook when logout is called without a channel login.
     */
    protected void onSdkStarted(Activity activity) {
    }

    protected void onLogoutHook(Activity activity) {
    }

    protected void onStartHook(Activity activity) {
    }
}
