/*
 * Exercises the strong update against StubBackend, covering the check at start-up and at login,
 * the prompt, the download and the install. setUp clears the SDK statics, the DownloadConfig flag
 * and the DownloadManager singleton, and serves a start with no agreement and permissions granted.
 * The helpers start GameActivity and then either wait until the update check settles in
 * strongUpdateState 1, or capture the GameUpdateActivity intent and build that screen. Each dialog
 * is then found as the one after the last, and taps idle the looper. StubBackend's request log,
 * counted by path suffix, shows how many checks and downloads ran.
 */
package mobi.zendanix.integrate;

import static android.Manifest.permission.*;
import static android.net.ConnectivityManager.*;
import static mobi.zendanix.integrate.Support.*;
import static mobi.zendanix.stub.StubBackend.OTHER_URL;
import static mobi.zendanix.stub.StubBackend.UPDATE_URL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.veldezo.entity.SDKInitInfo;
import com.veldezo.zendanix.sdk.base.constant.Constants;
import com.veldezo.zendanix.sdk.strongupdate.install.ApkInstaller;
import com.veldezo.zendanix.sdk.strongupdate.install.UpdateChecker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import mobi.zendanix.integrate.activity.view.DownloadDialog;
import mobi.zendanix.integrate.activity.view.GameUpdateActivity;
import mobi.zendanix.integrate.activity.view.UpdatePromptDialog;
import mobi.zendanix.integrate.download.DownloadConfig;
import mobi.zendanix.integrate.download.DownloadManager;
import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.stub.GameActivity;
import mobi.zendanix.stub.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update: the check at start-up and login, the prompt, the download, the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The content URI the install intent must carry for apkFile(), compared as a string.
     */
    private static final String APK = "content://mobi.zendanix.integrate.zendanix.fileprovider/zendanix_apk/mobi.zendanix.integrate/apk/update.apk";
    /**
     * The game activity of the current test, set by startGame.
     */
    private GameActivity game;
    /**
     * Kept as a field because the waitFor lambdas store the captured intent here; a lambda cannot
     * assign a local variable.
     */
    private Intent next;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // A static flag that would otherwise carry over from the previous test.
        DownloadConfig.hasNewVersion = false;
        setStatic(DownloadManager.class, "instance", null);
        StubBackend.reset();
        StubBackend.setAgreement(0, 0);
        StubBackend.start();
        // Both permissions are granted up front, so the start opens no RequestPermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubBackend.stop();
    }

    /** The game starts (no agreement, permissions granted: straight to startSdk). */
    private void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Starts the game, whose n-th update check ends in state 1 with no update screen. */
    private void startWithoutUpdate(int n) {
        startGame();
        // n counts every update_app request since setUp. A test that restarts the game therefore
        // expects 1, 2, 3 in turn.
        assertTrue(waitFor(() -> requests("update_app") == n && updateState() == 1, 10000));
        // Null means the start opened no update screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Starts the game with this update served; returns the update screen the start opens. */
    private GameUpdateActivity startUpdate(String url, String type) {
        StubBackend.setUpdate(2, url, type, "<b>2.0</b> 新版本", "1");
        startGame();
        // The assignment inside the lambda keeps the captured intent in next, for the caller's
        // assertions.
        assertTrue(waitFor(() -> (next = shadowOf(game).getNextStartedActivity()) != null, 10000));
        // Built from next, so the screen reads the url, content and coercion extras the start put
        // in.
        return Robolectric.buildActivity(GameUpdateActivity.class, next).setup().get();
    }

    private static File apkFile() {
        // Under the app's external files folder, matching the path inside APK. mkdirs lets the
        // tests write the file directly.
        File apk = new File(app().getExternalFilesDir(null), "zendanix/mobi.zendanix.integrate/apk/update.apk");
        apk.getParentFile().mkdirs();
        return apk;
    }

    private static int updateState() {
        try {
            // strongUpdateState is private and is read by reflection. Checked exceptions are
            // wrapped so that the method can be used inside a BooleanSupplier.
            Field f = DefaultGameMethod.class.getDeclaredField("strongUpdateState");
            f.setAccessible(true);
            return f.getInt(DefaultGameMethod.getInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String status() {
        return game.status.getText().toString();
    }

    private static long requests(String path) {
        // Matches by path suffix. For example, "update.apk" counts every download request, resumed
        // ones included.
        return StubBackend.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }

    private static Dialog waitDialogAfter(Dialog d) {
        assertTrue(waitFor(() -> dialogAfter(d) != null, 10000));
        return dialogAfter(d);
    }

    /** Clicks the text and lets the main looper run (alert dialogs answer through it). */
    private static void tap(Dialog d, String text) {
        click(root(d), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Dialog d, String text) {
        // Matches a substring of all texts under the dialog, so a button's text counts as well.
        return texts(root(d)).contains(text);
    }

    @Test
    public void forcedUpdateAtStartUp() throws Exception {
        // Leaves a one-byte file and CODE_FINISHED, as an earlier download would. The start must
        // still store version 2 and UPDATE_URL and open the prompt.
        Files.write(apkFile().toPath(), new byte[1]); // an earlier version's finished download
        ApkInstaller.saveDownloadCode(app(), DownloadManager.CODE_FINISHED);
        startUpdate(UPDATE_URL, "1");
        assertEquals(GameUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UPDATE_URL, next.getStringExtra("url"));
        assertFalse(next.getBooleanExtra("weak_coercion", true));
        assertEquals("<b>2.0</b> 新版本", next.getStringExtra("content"));
        assertFalse(next.getBooleanExtra("isLandscape", true));
        assertEquals(2, ApkInstaller.getVersionCode(app()));
        assertEquals(UPDATE_URL, ApkInstaller.getDownloadUrl(app()));
        Dialog prompt = latestDialog();
        // Type "1" is forced, so the prompt offers only the update button.
        assertTrue(prompt instanceof UpdatePromptDialog && shows(prompt, "立即更新") && !shows(prompt, "暂不更新"));

        game.loginButton.performClick();
        // With a forced update pending, login fails at once with -1, and no wait is needed.
        assertEquals("登录失败：-1 登录失败", status());
    }

    @Test
    public void noUpdateForThisStartLetsLoginOn() {
        StubBackend.setUpdate(2, UPDATE_URL, "1", "", "2"); // for another scene
        startWithoutUpdate(1);
        StubBackend.setUpdate(1, UPDATE_URL, "1", "", "1"); // not newer
        startWithoutUpdate(2);
        StubBackend.clearUpdate();
        startWithoutUpdate(3);
        game.loginButton.performClick(); // state 1: no new check
        assertTrue(waitFor(() -> status().startsWith("登录成功"), 10000));
        // Still three: the login in state 1 made no further update_app request.
        assertEquals(3, requests("update_app"));
    }

    @Test
    public void loginChecksWhenTheStartCouldNot() throws Exception {
        StubBackend.stop(); // no network: the start stops at the agreement, before startSdk
        startGame();
        game.loginButton.performClick();
        assertTrue(waitFor(() -> "登录失败：-1 登录失败".equals(status()), 15000));
        // State 0 shows the check never ran.
        assertEquals(0, updateState());

        StubBackend.down("service-one.example");
        StubBackend.down("backup-one.example");
        StubBackend.start(); // api hosts answer HTTP 500: a failure other than -1
        game.loginButton.performClick();
        assertTrue(waitFor(() -> status().startsWith("登录成功"), 15000));
        // State 1 shows the login ran the check that the start could not.
        assertEquals(1, updateState());
    }

    @Test
    public void weakUpdateSkippedForSevenDays() {
        GameUpdateActivity screen = startUpdate(UPDATE_URL, "2");
        // Type "2" is the weak update, so the prompt can be skipped.
        assertTrue(next.getBooleanExtra("weak_coercion", false));
        Dialog prompt = latestDialog();
        assertTrue(findText(root(prompt), "七天不再提示").isShown());
        // The prompt's first clickable ImageView is the seven-day tick box, ticked before
        // skipping.
        clickable(root(prompt), android.widget.ImageView.class).performClick();
        tap(prompt, "暂不更新");
        assertTrue(screen.isFinishing());
        // The saved skip time must be less than a minute old, which proves the skip was just
        // recorded.
        assertTrue(System.currentTimeMillis() - Prefs.get(app()).getLong("not_show_update", 0) < 60000);

        // The same update is still served, but after the skip the second check opens no screen.
        startWithoutUpdate(2);
    }

    @Test
    public void wifiDownloadToInstaller() throws Exception {
        // Wi-Fi is active, so the download starts without the mobile-data question.
        setNetwork(TYPE_WIFI);
        GameUpdateActivity screen = startUpdate(UPDATE_URL, "1");
        Dialog prompt = latestDialog();
        tap(prompt, "立即更新");
        // tap idled the looper, so the download dialog already replaces the prompt.
        Dialog dl = dialogAfter(prompt);
        assertTrue(dl instanceof DownloadDialog && !prompt.isShowing());
        assertTrue(waitFor(() -> shows(dl, "下载完成"), 10000));
        assertTrue(shows(dl, "100.00%") && findText(root(dl), "立即安装").isShown() && !findText(root(dl), "取消下载").isShown());
        File apk = apkFile(); // in DownloadConfig's folder
        // The saved file must equal the APK that StubBackend serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("target/stub-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // On completion the screen starts the installer by itself, with the APK's content URI and
        // the package-archive type.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK, install.getData().toString());

        // With the file deleted, the install tap asks to download again. Quitting the game then
        // finishes both activities.
        apk.delete();
        tap(dl, "立即安装");
        assertTrue(shows(dialogAfter(dl), "安装包已被删除，是否重新下载？"));
        tap(dl, "退出游戏");
        assertTrue(screen.isFinishing() && game.isFinishing());
    }

    @Test
    public void offWifiAskCancelAndServerError() {
        // No Wi-Fi is set here, so the update tap asks before downloading.
        startUpdate(UPDATE_URL, "2");
        Dialog prompt = latestDialog();
        // A 2 s delay keeps the download in flight long enough to cancel it.
        StubBackend.setDelay(2000);
        tap(prompt, "立即更新");
        Dialog ask = dialogAfter(prompt);
        assertTrue(shows(ask, "当前不是Wi-Fi连接，继续下载？"));
        tap(ask, "是");
        Dialog dl = dialogAfter(ask);
        assertTrue(dl instanceof DownloadDialog);
        assertTrue(waitFor(() -> requests("update.apk") == 1, 5000));
        assertFalse(DownloadManager.getInstance().isIdle());
        tap(dl, "取消下载");
        // Cancelling leaves DownloadManager idle at once and brings the prompt back.
        assertTrue(DownloadManager.getInstance().isIdle());
        Dialog again = dialogAfter(dl);
        assertTrue(again instanceof UpdatePromptDialog && !dl.isShowing());

        StubBackend.setDelay(0);
        // Every later download answers HTTP 500, which must end in the failure text and this
        // toast.
        StubBackend.setStatus(500);
        setNetwork(TYPE_WIFI);
        tap(again, "立即更新");
        Dialog retryDownload = dialogAfter(again);
        assertTrue(waitFor(() -> shows(retryDownload, "下载失败"), 10000));
        assertEquals("服务器配置错误，请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apkOfAnotherPackage() {
        setNetwork(TYPE_WIFI);
        GameUpdateActivity screen = startUpdate(OTHER_URL, "1");
        Dialog prompt = latestDialog();
        click(root(prompt), "立即更新");
        Dialog dl = dialogAfter(prompt);
        Dialog error = waitDialogAfter(dl);
        assertTrue(shows(error, "安装包错误，是否重新下载？"));
        // The wrong APK is not kept at its path, and no installer is started.
        assertFalse(new File(DownloadConfig.getApkPath(app(), OTHER_URL)).exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Retrying downloads it again, so the count reaches 2 and the same error comes back.
        tap(error, "是");
        Dialog errorAgain = waitDialogAfter(error);
        assertEquals(2, requests("other.apk"));
        tap(errorAgain, "否");
        // Declining returns to the update prompt, and the download dialog is gone.
        assertTrue(dialogAfter(errorAgain) instanceof UpdatePromptDialog && !dl.isShowing());
    }

    @Test
    public void resumesPartialFileAndAfterReconnect() throws Exception {
        setNetwork(TYPE_WIFI);
        // an earlier run saved this update and got half the file (here: marked)
        ApkInstaller.updateVersionCode(app(), 2);
        ApkInstaller.updateDownloadUrl(app(), UPDATE_URL);
        DownloadConfig.hasNewVersion = false;
        // Writes zero bytes for half the served APK's length, rounded down, so only the rest is
        // fetched. For example, a 1001-byte APK leaves 500 bytes on disk.
        Files.write(apkFile().toPath(), new byte[(int) new File("target/stub-update.apk").length() / 2]);
        GameUpdateActivity screen = startUpdate(UPDATE_URL, "1");
        // straight to the download of the missing half (Range): the marked half stays, the APK is bad
        Dialog dl = ShadowDialog.getShownDialogs().get(0), error = latestDialog();
        assertTrue(dl instanceof DownloadDialog && shows(dl, "下载完成") && shows(error, "安装包错误，是否重新下载？"));

        // A 3 s delay keeps the retried download running while the network goes away.
        StubBackend.setDelay(3000);
        tap(error, "是");
        assertTrue(waitFor(() -> requests("update.apk") == 2, 5000));
        // With no active network and StubBackend stopped, the download pauses and DownloadManager
        // goes idle.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StubBackend.stop(); // the connection drops: paused
        assertTrue(waitFor(() -> DownloadManager.getInstance().isIdle(), 5000));
        StubBackend.setDelay(0);
        StubBackend.start();
        setNetwork(TYPE_MOBILE);
        // The broadcast reports a mobile network, so the download waits on the question instead of
        // resuming.
        app().sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        Dialog ask = waitDialogAfter(error);
        assertTrue(shows(ask, "当前不是Wi-Fi连接，继续下载？"));
        tap(ask, "否");
        setNetwork(TYPE_WIFI);
        // Back on Wi-Fi, the broadcast resumes the download without asking. It is the third
        // download: the resumed half, the retry, and this one.
        app().sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> shows(dl, "下载完成"), 10000));
        assertEquals(3, requests("update.apk"));
    }

    @Test
    public void updateCheckerAndDownloadStore() {
        Context c = app();
        Prefs prefs = Prefs.get(c);
        String urlKey = Constants.StorageKeys.updateUrlKey;
        // The check runs with zero and empty arguments and a new SDKInitInfo. Its result comes
        // back later, so every step polls.
        Runnable check = () -> UpdateChecker.checkForUpdate(c, 0, "", 0, false, new SDKInitInfo());
        StubBackend.setUpdate(2, UPDATE_URL, "1", "", "3"); // show time 3: kept for later
        check.run();
        // The URL and type of a deferred update are saved to prefs under the SDK's storage keys.
        assertTrue(waitFor(() -> UPDATE_URL.equals(prefs.getString(urlKey, "")), 10000));
        assertEquals("1", prefs.getString(Constants.StorageKeys.updateTypeKey, ""));
        StubBackend.clearUpdate();
        check.run();
        // When no update is served, the saved URL is cleared again.
        assertTrue(waitFor(() -> prefs.getString(urlKey, "").isEmpty(), 10000));
        for (String type : new String[] {"1", "2"}) { // forced, then weak
            StubBackend.setUpdate(2, UPDATE_URL, type, "", "1");
            check.run();
            // No activity exists here, so the update screen is started from the application
            // context.
            assertTrue(waitFor(() -> (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
            assertEquals(UPDATE_URL, next.getStringExtra("url"));
            Robolectric.buildActivity(GameUpdateActivity.class, next).setup();
            Dialog prompt = latestDialog();
            assertTrue(prompt instanceof UpdatePromptDialog && shows(prompt, "立即更新"));
            // Only the weak type "2" offers the skip button.
            assertEquals("2".equals(type), shows(prompt, "暂不更新"));
        }

        ApkInstaller.updateVersionCode(c, 3);
        ApkInstaller.updateDownloadUrl(c, OTHER_URL);
        ApkInstaller.saveDownloadCode(c, 1);
        // The three values stay readable after this preferences file is cleared, so ApkInstaller
        // does not depend on it for them.
        c.getSharedPreferences("zendanix_sdk_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(3, ApkInstaller.getVersionCode(c));
        assertEquals(OTHER_URL, ApkInstaller.getDownloadUrl(c));
        assertEquals(1, ApkInstaller.getDownloadCode(c));
    }
}
