/*
 * Robolectric tests that drive DefaultGameMethod as a game does, through GameActivity, against
 * StubBackend, and check the requests sent, the statistics events ZendaNixTjSdk recorded, the
 * cached identity and what the listeners heard. open() builds the activity and then sets recording
 * listeners; login() and heard() poll with waitFor because answers arrive off the test thread.
 * Requests are compared by the last segment of their path, and events by the order of their
 * event_key values.
 */
package mobi.zendanix.integrate.game;

import static mobi.zendanix.integrate.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.integrate.activity.view.GameUpdateActivity;
import mobi.zendanix.integrate.activity.view.InfoDialog;
import mobi.zendanix.integrate.data.CacheUtil;
import mobi.zendanix.integrate.data.ShareCacheUtil;
import mobi.zendanix.integrate.model.UserMemInfo;
import mobi.zendanix.integrate.net.ResultCallback;
import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.stub.GameActivity;
import mobi.zendanix.stub.StubBackend;
import mobi.zendanix.stub.StubChannelGameMethod;
import mobi.zendanix.tj.ZendaNixTjSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel jobs (notice, login, pay, logout and exit, role report, archive) as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    private GameActivity game;
    private DefaultGameMethod sdk;
    /**
     * Set by the login listener; null means no login success has arrived yet.
     */
    private UserInfo user;
    /**
     * Every listener call other than a login success is appended here as text, and tests compare
     * its exact order.
     */
    private final List<String> said = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // loginAccount and openId are static, so they are cleared by hand; otherwise a previous
        // test's signed-in identity would carry over.
        DefaultGameMethod.loginAccount = "";
        DefaultGameMethod.openId = "";
        StubBackend.reset();
        // The backend is reset before it starts, so notices, updates, delays and requests recorded
        // by another test are gone; tearDown stops it.
        StubBackend.start();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** The game opens; started: no agreement to show and permissions granted, so the SDK starts. */
    private void open(boolean started) {
        // With started false, no agreement values are set and no permissions are granted, so the
        // start waits at the agreement dialog (state 0), as the login tests rely on.
        if (started) {
            StubBackend.setAgreement(0, 0);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() runs GameActivity.onCreate, which sets the game's own listeners and calls the
        // SDK's onCreate; the recording listeners are set after that.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        sdk = DefaultGameMethod.getInstance();
        sdk.setGameSDKLoginListener(new GameSDKLoginListener() {
            public void onLoginSuccess(UserInfo info) {
                user = info;
            }

            public void onLoginFailed(int code, String msg) {
                said.add("login failed " + code + " " + msg);
            }
        });
        sdk.setGameSDKLogoutListener(() -> said.add("logout"));
        sdk.setGameSDKPaymentListener((code, msg) -> said.add("pay failed " + code + " " + msg));
        sdk.setGameSDKExitListener(new GameSDKExitListener() {
            public void onExit(int code, String msg) {
                said.add("exit " + code + " " + msg);
            }

            public void onCancel(int code, String msg) {
                said.add("cancel " + code + " " + msg);
            }
        });
    }

    private void login() {
        user = null;
        // Waits up to ten seconds for onLoginSuccess; a login failure only lands in said, so here
        // it surfaces as a failed assertTrue.
        sdk.login(game);
        assertTrue(waitFor(() -> user != null, 10000));
    }

    private boolean heard(String s) { // the listeners' calls are in said
        return waitFor(() -> said.contains(s), 10000);
    }

    /**
     * Keeps only what follows the last '/', so a path ending in /user_verify is listed as
     * user_verify.
     */
    private static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (StubBackend.Request r : StubBackend.requests()) {
            paths.add(r.path.substring(r.path.lastIndexOf('/') + 1));
        }
        return paths;
    }

    /** The first statistics event with this key. */
    private static JSONObject event(String key) {
        for (JSONObject e : ZendaNixTjSdk.events()) {
            if (key.equals(e.optString("event_key"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Needs at least one event, because substring(1) drops the leading space and throws on an
     * empty builder; the same holds for fields with no names.
     */
    private static String keys() {
        StringBuilder sb = new StringBuilder();
        for (JSONObject e : ZendaNixTjSdk.events()) {
            sb.append(' ').append(e.optString("event_key"));
        }
        return sb.substring(1);
    }

    /**
     * optString gives "" for an absent field, so a missing value shows as an empty slot between
     * two spaces, as child_channel_info does in the pay test.
     */
    private static String fields(JSONObject o, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(' ').append(o.optString(n));
        }
        return sb.substring(1);
    }

    /**
     * All values are fixed except the type, which selects the scene the SDK reports or checks.
     */
    private static RoleInfo role(String type) {
        RoleInfo r = new RoleInfo();
        r.setRoleType(type);
        r.setRoleId("r1");
        r.setRoleName("剑客");
        r.setLevel("12");
        r.setAreaId("s3");
        r.setArea("三区");
        r.setVip("2");
        return r;
    }

    /**
     * Depth-first search: the w == null condition stops the loop as soon as one child subtree
     * returns a WebView.
     */
    private static WebView webView(View v) {
        WebView w = v instanceof WebView ? (WebView) v : null;
        for (int i = 0; w == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            w = webView(((ViewGroup) v).getChildAt(i));
        }
        return w;
    }

    @Test
    public void noticeShowsTheFirstOfTheListAndNothingWithoutOne() throws Exception {
        StubBackend.addNotice("开服公告", "<p>全服<b>双倍</b>经验</p>");
        StubBackend.addNotice("第二条", "<p>旧</p>");
        open(true);
        // open(true) lets the SDK start, and the start itself shows the notice dialog without any
        // call from the test.
        assertTrue(waitFor(() -> latestDialog() instanceof InfoDialog && latestDialog().isShowing(), 10000));
        Dialog notice = latestDialog();
        assertNotNull(findText(root(notice), "开服公告"));
        // Only the first notice is shown; the second one's title is absent.
        assertNull(findText(root(notice), "第二条"));
        assertEquals("<p>全服<b>双倍</b>经验</p>", shadowOf(webView(root(notice))).getLastLoadDataWithBaseURL().data);
        clickable(root(notice), ImageView.class).performClick();
        assertFalse(notice.isShowing());

        StubBackend.clearNotices();
        sdk.resolveNotice(game);
        // The last index exceeds the first only once a second channel_msg request is recorded;
        // after it, no new dialog may appear within 1.5 seconds, since the list is now empty.
        assertTrue(waitFor(() -> paths().lastIndexOf("channel_msg") > paths().indexOf("channel_msg"), 10000));
        assertFalse(waitFor(() -> dialogAfter(notice) != null, 1500));
    }

    @Test
    public void loginChecksForUpdateThenSignsInAndKeepsTheIdentity() throws Exception {
        open(false);
        assertTrue(waitFor(() -> latestDialog() != null, 10000)); // the start waits at the agreement: state 0
        login();
        String device = Prefs.get(game).getString("stub_channel_open_id", "");
        // get_agree was sent at the start, then the first login sends update_app for the update
        // check, and only after that user_verify.
        assertEquals("[get_agree, update_app, user_verify]", paths().toString());
        // The stub channel's open id is open_ plus the device value it saved in Prefs, and the
        // core user is core_ plus the same value; channel label "0" and the SDK's 32-character
        // session id come with it.
        assertEquals("open_" + device + " 0 " + sdk.getSdkSessionId(),
                user.getLoginAccount() + " " + user.getChannelLabel() + " " + user.getSessionId());
        assertEquals(32, user.getSessionId().length());
        assertEquals("core_" + device + " open_" + device, DefaultGameMethod.loginAccount + " " + DefaultGameMethod.openId);
        // The map from open id to core user is kept as a JSON string in the private cache.
        JSONObject map = new JSONObject(CacheUtil.getString(game, "cache_core_user_by_openid"));
        assertEquals("core_" + device, map.getString("open_" + device));
        assertTrue(ShareCacheUtil.getCache(game, "cache_device_doubtable_id").startsWith("dbt_"));
        // register is sent only on the first login, while each login adds login and online_v2.
        assertEquals("register login online_v2", keys());
        assertEquals("0 open_" + device, fields(event("login"), "channel_alter", "open_id"));

        StubBackend.clearRequests();
        login(); // the check has finished: straight to the channel's sign-in, no second register
        assertEquals("[user_verify]", paths().toString());
        assertEquals("register login online_v2 login online_v2", keys());
    }

    @Test
    public void loginWaitingOnAWeakUpdateSignsInBesideItsScreen() {
        // This update differs from the forced one in the next test only in its third argument, "2"
        // here against "1".
        StubBackend.setUpdate(2, StubBackend.UPDATE_URL, "2", "建议更新", "1");
        open(false);
        assertTrue(waitFor(() -> latestDialog() != null, 10000)); // state 0: login runs the check
        login();
        // The update screen was started, yet login still succeeded, since login() returned only
        // after onLoginSuccess.
        assertEquals(GameUpdateActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFailsDuringAForcedUpdateAndPassesARefusalOn() {
        StubBackend.setUpdate(2, StubBackend.UPDATE_URL, "1", "必须更新", "1");
        open(true);
        // With the SDK started, the forced update opens GameUpdateActivity by itself, with no
        // login.
        assertTrue(waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 10000));
        assertEquals(GameUpdateActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        sdk.login(game);
        // said is read without waiting, so this failure is delivered synchronously inside login().
        assertEquals("[login failed -1 登录失败]", said.toString());

        // An empty user id from the channel gives failure 1001, and the success listener is never
        // called.
        sdk.verifyLogin(game, StubChannelGameMethod.CHANNEL_APP_ID, "", "token", "");
        assertTrue(heard("login failed 1001 用户标识为空"));
        assertNull(user);
    }

    @Test
    public void payOrdersWithTheSavedRoleAndReportsAFailedOrder() throws Exception {
        open(false);
        login();
        String firstOpenId = DefaultGameMethod.openId, firstCore = DefaultGameMethod.loginAccount;
        user = null;
        // After this second sign-in the map holds two open ids; the order below still carries the
        // first account's ids: the open id set on the saved role and the core user the map gives
        // for it.
        sdk.verifyLogin(game, StubChannelGameMethod.CHANNEL_APP_ID, "second", "token", ""); // a second account: the map has two
        assertTrue(waitFor(() -> user != null, 10000));
        RoleInfo role = role("enterServer");
        role.setOpenId(firstOpenId);
        sdk.saveRoleInfo(game, role);

        PayInfo pay = new PayInfo();
        pay.setTotalFee("600");
        pay.setCpOrderId("cp-1");
        pay.setProductId("gem60");
        pay.setProductName("60宝石");
        pay.setExt(new JSONObject().put("note", "n1"));
        StubBackend.clearRequests();
        sdk.pay(game, pay);
        // The stub channel answers this payment with -2 未支付 through the payment listener, and
        // get_order_id is the only backend request.
        assertTrue(heard("pay failed -2 未支付"));
        assertEquals("[get_order_id]", paths().toString());
        JSONObject order = StubBackend.requests().get(0).json();
        assertEquals("600 cp-1 gem60 60宝石 " + firstOpenId + " " + firstCore,
                fields(order, "amount", "co_order_id", "product_id", "product_name", "cp_open_id", "core_user"));
        // other_ext holds the game's ext field note, an empty child_channel_info, and the saved
        // role's id, name, level and vip.
        assertEquals("n1  r1 剑客 12 2", fields(order.getJSONObject("other_ext"),
                "note", "child_channel_info", "role_id", "role_name", "role_rank", "role_vip"));

        // With the backend stopped the order id cannot be fetched, and the listener hears -1 get
        // orderId failed.
        StubBackend.stop();
        sdk.pay(game, pay);
        assertTrue(heard("pay failed -1 get orderId failed"));
    }

    @Test
    public void logoutReportsAndClearsAndExitAsksByState() throws Exception {
        open(false);
        login();
        String core = DefaultGameMethod.loginAccount;
        // When signed in, exit asks 注销或退出, and its positive button logs out: the listener hears
        // logout, logout and stop_online are added as events, and the static identity is emptied.
        sdk.exit(game);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注销或退出", shadowOf(asked).getTitle());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(heard("logout"));
        assertEquals("register login online_v2 logout stop_online", keys());
        assertEquals(core, event("logout").getString("core_user"));
        assertEquals("", DefaultGameMethod.loginAccount + DefaultGameMethod.openId);

        // 0 means the back key rather than a button; after each choice the main looper is idled,
        // so the listener call runs before the next exit.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, 0, DialogInterface.BUTTON_POSITIVE};
        for (int button : buttons) {
            sdk.exit(game);
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("退出", shadowOf(exit).getTitle());
            if (button == 0) {
                exit.onBackPressed();
            } else {
                exit.getButton(button).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Negative gives cancel 1, back gives cancel 2 and positive gives exit 0; only the exit
        // adds destroy_online.
        assertEquals("[logout, cancel 1 cancel, cancel 2 cancel, exit 0 exit]", said.toString());
        assertEquals("register login online_v2 logout stop_online destroy_online", keys());
    }

    @Test
    public void roleReportSendsItsEventAndCheckNamesTheMissingField() throws Exception {
        open(false);
        login();
        String[] types = {"enterServer", "levelUp", "castleRank", "createRole", "exitServer"};
        for (String type : types) {
            sdk.saveRoleInfo(game, role(type));
        }
        // Five reports add three events, in this order.
        assertEquals("register login online_v2 role_login role_rank castle_rank", keys());
        JSONObject e = event("role_login");
        // The role event carries the current static open id and core user.
        assertEquals(DefaultGameMethod.openId + " " + DefaultGameMethod.loginAccount,
                fields(e, "role_login_open_id", "role_login_core_user"));
        assertEquals("role_login 剑客 r1 12 三区 s3",
                fields(e.getJSONObject("ext_info"), "key", "role_name", "role_id", "level", "server_name", "server_id"));

        RoleInfo r = role("enterServer");
        r.setRoleName("");
        // The toast names the scene and the empty field; castleRank is refused by the check, and
        // role() sets no create time, so createRole fails once checkTime is true.
        assertEquals("false 登录角色 角色名 为空", check(r, false));
        assertEquals("false 未定义的角色场景", check(role("castleRank"), false));
        assertEquals("false 创建角色 角色创建时间错误", check(role("createRole"), true));
        assertEquals("true 登录角色成功", check(role("enterServer"), false)); // no create time asked for
    }

    /** checkRoleInfo's answer and its last toast. */
    private String check(RoleInfo r, boolean checkTime) {
        // Gives the boolean result, a space, and the text of the latest toast.
        return sdk.checkRoleInfo(game, r, true, checkTime) + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void archiveUploadedIsFetchedBack() {
        // The archive calls need only the opened activity, with no login.
        open(false);
        Object[] got = new Object[2];
        String archive = "{\"level\":7,\"bag\":[\"剑\"]}";
        // uploadUserMem is static and fetchUserMem is on the instance; the upload's success gives
        // a UserMemInfo, and the fetch returns the archive string unchanged.
        DefaultGameMethod.uploadUserMem(game, archive, keep(got, 0));
        assertTrue(waitFor(() -> got[0] != null, 10000));
        // On failure the message shows the code and text that keep() stored as a string.
        assertTrue(String.valueOf(got[0]), got[0] instanceof UserMemInfo);
        sdk.fetchUserMem(keep(got, 1));
        assertTrue(waitFor(() -> got[1] != null, 10000));
        assertEquals(archive, got[1]);
    }

    /**
     * Stores either the success result or "code msg" in slot i, so the test polls one slot
     * whatever the outcome.
     */
    private static <T> ResultCallback<T> keep(Object[] got, int i) {
        return new ResultCallback<T>() {
            public void onSuccess(T result) {
                got[i] = result;
            }

            public void onFailure(int code, String msg) {
                got[i] = code + " " + msg;
            }
        };
    }
}
