/*
 * Drives one full app start in a single Robolectric run. It gives StubBackend a notice, sets a
 * Wi-Fi network, and opens the splash from the launcher intent. From then on, each intent a screen
 * records is turned into a real activity by hand. Between steps it waits on the main looper for
 * dialogs, ticks and accepts the agreement, grants the asked permissions, dismisses the notice,
 * drains started intents to find an update screen, and logs in. StubBackend is static state, so it
 * is reset before the start and stopped after it.
 */
package mobi.zendanix.integrate;

import static mobi.zendanix.integrate.Support.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import mobi.zendanix.integrate.activity.view.RequestPermissionActivity;
import mobi.zendanix.integrate.activity.view.SplashActivity;
import mobi.zendanix.stub.GameActivity;
import mobi.zendanix.stub.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start: runs the app as a device does, against the stand-in backend, prints each step and
 * saves a PNG of each screen under target/start/. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void stop() {
        // Runs after the test even when a step throws, so the StubBackend started in start() never
        // outlives the run.
        StubBackend.stop();
    }

    private static void say(String s) {
        System.out.println("[start] " + s);
    }

    /**
     * Robolectric only records startActivity calls, so each recorded intent is built into its
     * activity here. setup() takes it through create, start, resume and visible.
     */
    private static <T extends Activity> T launch(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        StubBackend.reset();
        // Added before start so that the notice dialog shown after the permission step has
        // content.
        StubBackend.addNotice("开服公告", "<p>欢迎来到<b>游戏</b>，今日全服双倍经验。</p>");
        StubBackend.start();
        // The active network is set before the splash, so every connectivity check during the
        // start sees a connected Wi-Fi network.
        setNetwork(ConnectivityManager.TYPE_WIFI);

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = launch(launcher, SplashActivity.class);
        say("launcher intent started " + splash.getClass().getSimpleName());
        shot(splash, "1-splash");
        // Advances the looper clock by 3.5 s, past the splash's fade (StartTest uses 3.1 s), so
        // its delayed start of the main activity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent main = shadowOf(splash).getNextStartedActivity();
        say("splash fade ended, started " + main.getAction() + " -> "
                + app().getPackageManager().resolveActivity(main, 0).activityInfo.name
                + (splash.isFinishing() ? ", splash finished" : ""));

        GameActivity game = launch(main, GameActivity.class);
        // The dialog may wait on work outside the main looper, so waitFor idles and polls in real
        // time, for up to 10 s.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing(), 10000);
        Dialog agreement = latestDialog();
        shot(game, "2-game");
        shot(agreement, "3-agreement");
        say("agreement dialog waiting for the player:\n" + texts(root(agreement)));

        // Clicks the first clickable ImageView in the agreement (its tick box) before pressing the
        // agree text.
        clickable(root(agreement), ImageView.class).performClick();
        click(root(agreement), "同意");
        // The agreement starts RequestPermissionActivity, which is recorded on the game's shadow.
        Intent ask = shadowOf(game).getNextStartedActivity();
        say("agreed; started " + ask.getComponent().getClassName());
        RequestPermissionActivity request = launch(ask, RequestPermissionActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        say("system asked for " + String.join(", ", asked.requestedPermissions));
        shadowOf(request.getApplication()).grantPermissions(asked.requestedPermissions);
        // The callback is called by hand with two GRANTED entries, so it lines up with
        // requestedPermissions only when exactly two are asked.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        say("permissions granted; RequestPermissionActivity " + (request.isFinishing() ? "finished" : "still open"));

        // Waits for a showing dialog other than the agreement. If none comes in 10 s, notice stays
        // null and the block is skipped.
        waitFor(() -> dialogAfter(agreement) != null, 10000);
        Dialog notice = dialogAfter(agreement);
        if (notice != null) {
            shot(notice, "4-notice");
            say("notice shown:\n" + texts(root(notice)));
            notice.dismiss();
        }
        Intent update;
        // Skips started intents that have no component and stops at the first explicit one, or at
        // null once the queue is empty.
        do {
            update = shadowOf(game).getNextStartedActivity();
        } while (update != null && update.getComponent() == null);
        say("update screen: " + (update == null ? "none (no update served)" : update.getComponent().getClassName()));

        game.loginButton.performClick();
        // The status text starts with this prefix after both a success and a failure, so the wait
        // ends on either outcome.
        waitFor(() -> game.status.getText().toString().startsWith("登录"), 10000);
        // A last idle runs anything still posted to the main looper before the screenshot is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        shot(game, "5-login");
        say("login: " + game.status.getText());
        // Prints every request StubBackend recorded during the run, as host plus path.
        for (StubBackend.Request r : StubBackend.requests()) {
            say("backend got " + r.host + r.path);
        }
    }
}
