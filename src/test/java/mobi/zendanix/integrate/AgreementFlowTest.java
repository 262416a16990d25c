/*
 * Drives the game's first-launch agreement and permission flow under Robolectric against a stub
 * backend. The tests check which dialogs appear, what is saved in Prefs, and when the SDK start
 * runs. Each test resets state and restarts StubBackend, launches GameActivity, and waits for each
 * new dialog relative to the previous one. A start is detected by counting update_app and
 * channel_msg requests and init statistics events. Permission prompts are answered by calling
 * RequestPermissionActivity's result callback directly.
 */
package mobi.zendanix.integrate;

import static mobi.zendanix.integrate.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.zendanix.integrate.activity.view.RequestPermissionActivity;
import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.GameSDKExitListener;
import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.stub.GameActivity;
import mobi.zendanix.stub.StubBackend;
import mobi.zendanix.tj.ZendaNixTjSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The agreement and permission flow that DefaultGameMethod.onCreate runs before the SDK starts. */
@RunWith(RobolectricTestRunner.class)
public class AgreementFlowTest {

    /**
     * The two permissions the flow is expected to request, in this order; request() compares them
     * with what the activity actually asked for.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * A refusal of both permissions, used to show that the flow goes on after a denial.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // The backend is reset for every test because asked() and assertStarted count its recorded
        // requests, and leftovers from another test would shift those counts.
        StubBackend.reset();
        StubBackend.start();
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the next test can start the backend
        // again.
        StubBackend.stop();
    }

    /** A launch of the game: GameActivity calls DefaultGameMethod.getInstance().onCreate. */
    private static GameActivity game() {
        // setup() takes the activity through create, start and resume, so the flow in onCreate has
        // begun before this returns.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static Dialog next(Dialog before) {
        // Fails with "no dialog came" when no dialog newer than before appears within the 10000
        // limit. Tests pass null for the first dialog and the previous dialog after that.
        assertTrue("no dialog came", waitFor(() -> dialogAfter(before) != null, 10000));
        return dialogAfter(before);
    }

    private static int asked(String path) {
        // Counts recorded backend requests whose path ends with the suffix; asked("/get_agree")
        // grows with each retry.
        return (int) StubBackend.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }

    /** startSdk has run n times: its "init" event, the update check and the notice request. */
    private static void assertStarted(int n) {
        // Both counts must reach exactly n, and the init event count must also equal n, so a start
        // that runs twice fails as surely as one that never runs.
        assertTrue(waitFor(() -> asked("/update_app") == n && asked("/channel_msg") == n, 10000));
        assertEquals(n, ZendaNixTjSdk.events().stream().filter(e -> "init".equals(e.optString("event_key"))).count());
    }

    /** Builds the RequestPermissionActivity that the screen started and checks what it asked the system. */
    private static RequestPermissionActivity request(Activity from) {
        // The screen must have started RequestPermissionActivity. Building that activity from the
        // same intent makes it request the permissions, which the shadow then records.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        RequestPermissionActivity request = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        // The request must cover exactly ASKED under code 9101, the code the tests answer with.
        assertArrayEquals(ASKED, asked.requestedPermissions);
        assertEquals(9101, asked.requestCode);
        return request;
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void firstStartListsGroupsNeedsTickAndOpensLinks() throws Exception {
        GameActivity game = game();
        Dialog privacy = next(null);
        String text = texts(root(privacy));
        // The first-start dialog must list each permission group with its purpose, storage before
        // device.
        assertTrue(text, text.contains("\n - 存储：用户缓存信息\n - 设备：确定设备ID等信息\n\n"));

        // Agreeing without ticking the box only shows a toast: the dialog stays open and no
        // permission activity starts.
        click(root(privacy), "同意");
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());

        TextView line = (TextView) findText(root(privacy), "已阅读并同意《用户协议》和《隐私政策》");
        String[] urls = {StubBackend.USER_URL, StubBackend.PRIVACY_URL};
        // Both links sit in one TextView; offsets 6 and 13 are the opening marks of 《用户协议》 and
        // 《隐私政策》, so getSpans finds each link's ClickableSpan.
        int[] at = {6, 13};
        for (int i = 0; i < 2; i++) {
            ((Spanned) line.getText()).getSpans(at[i], at[i] + 1, ClickableSpan.class)[0].onClick(line);
            Dialog page = next(privacy);
            assertEquals(urls[i], shadowOf(webView(root(page))).getLastLoadedUrl());
            click(root(page), "　<　");
            assertFalse(page.isShowing());
            assertTrue(privacy.isShowing());
        }
        // Opening the links does not count as agreeing, so read_agree_state is still unset.
        assertFalse(Prefs.get(game).getBoolean("read_agree_state", false));
    }

    @Test
    public void agreeSavesAsksPermissionsAndStartsOnTheAnswer() throws Exception {
        // Privacy version 3 and user version 2 differ, so the two saved values can be told apart.
        StubBackend.setAgreement(3, 2);
        GameActivity game = game();
        Dialog privacy = next(null);
        // Ticks the box, the clickable ImageView, before agreeing, unlike the first test.
        clickable(root(privacy), ImageView.class).performClick();
        click(root(privacy), "同意");
        assertFalse(privacy.isShowing());
        Prefs prefs = Prefs.get(game);
        assertTrue(prefs.getBoolean("read_agree_state", false));
        assertEquals(3, prefs.getInt("privacy_version", 0));
        assertEquals(2, prefs.getInt("user_version", 0));
        // One 0 or 1 per line, ten entries, with the sixth and ninth set. Clearing the ninth makes
        // a later launch ask for storage alone, as the decline test shows.
        assertEquals("0\n0\n0\n0\n0\n1\n0\n0\n1\n0\n", prefs.getString("agree_permissions_list", ""));

        // the player has agreed: even a refusal starts the game
        RequestPermissionActivity request = request(game);
        // No update check has been sent yet: the start waits for the permission answer.
        assertEquals(0, asked("/update_app"));
        request.onRequestPermissionsResult(9101, ASKED, DENIED);
        // The permission activity finishes once it receives the answer.
        assertTrue(request.isFinishing());
        assertStarted(1);
    }

    @Test
    public void declineSavesAndStartsThenLaterStartsCompareVersionsAndGroups() throws Exception {
        StubBackend.setAgreement(3, 2);
        game();
        Dialog privacy = next(null);
        // Declining still saves the privacy version and starts the SDK once.
        click(root(privacy), "暂不同意");
        assertFalse(privacy.isShowing());
        assertEquals(3, Prefs.get(app()).getInt("privacy_version", 0));
        assertStarted(1);

        // A second launch with unchanged versions and list shows no dialog and starts again.
        game();
        assertStarted(2);
        assertNull(dialogAfter(privacy));

        // Raising the privacy version to 4 brings a short update notice that lists no permission
        // groups.
        StubBackend.setAgreement(4, 2);
        game();
        Dialog update = next(privacy);
        String text = texts(root(update));
        assertTrue(text, text.contains("　　用户协议、隐私政策或授权已更新\n"));
        assertFalse(text, text.contains("新增") || text.contains("存储"));
        // Dismissed directly so that the next dialog can be looked up after it.
        update.dismiss();

        // Versions return to the saved ones but the ninth entry is cleared, so the notice asks
        // only for storage as a new grant and leaves out device.
        StubBackend.setAgreement(3, 2);
        Prefs.get(app()).putString("agree_permissions_list", "0\n0\n0\n0\n0\n1\n0\n0\n0\n0\n");
        game();
        text = texts(root(next(update)));
        assertTrue(text, text.contains("向您新增申请以下授权：\n存储：用户缓存信息\n"));
        assertFalse(text, text.contains("设备"));
    }

    @Test
    public void agreementRequestFailingOffersRetryAndExit() throws Exception {
        // Both service hosts are taken down, so the get_agree request cannot succeed.
        StubBackend.down("service-one.example");
        StubBackend.down("backup-one.example");
        GameActivity game = game();
        String[] exit = {null};
        // The listener records the code and message it receives on exit.
        DefaultGameMethod.getInstance().setGameSDKExitListener(new GameSDKExitListener() {
            @Override
            public void onExit(int code, String msg) {
                exit[0] = code + " " + msg;
            }

            @Override
            public void onCancel(int code, String msg) {
            }
        });
        // The failure shows an AlertDialog that mentions a network error.
        AlertDialog error = (AlertDialog) next(null);
        assertTrue(texts(root(error)).contains("网络异常"));
        int before = asked("/get_agree");
        // The positive button retries: another get_agree request goes out and a new error dialog
        // appears.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog again = (AlertDialog) next(error);
        assertTrue(asked("/get_agree") > before);

        // The negative button exits: the listener gets code 0 with "exit", and no update check is
        // ever sent.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> exit[0] != null, 2000);
        assertEquals("0 exit", exit[0]);
        assertEquals(0, asked("/update_app"));
    }

    @Test
    public void noAgreementAsksOnceAndStartsAfterTheConfirm() throws Exception {
        // With privacy version 0, the first dialog is a permission notice that lists device before
        // storage.
        StubBackend.setAgreement(0, 1);
        GameActivity game = game();
        Dialog ask = next(null);
        String text = texts(root(ask));
        assertTrue(text, text.contains("权限申请") && text.contains(" - 设备：确定设备ID等信息\n - 存储：用户缓存信息\n"));
        // Confirming closes the notice and records permissions_confirm.
        click(root(ask), "确定");
        assertFalse(ask.isShowing());
        assertTrue(Prefs.get(game).getBoolean("permissions_confirm", false));

        // refused: checked again, and with the confirm recorded the SDK starts without asking again
        RequestPermissionActivity request = request(game);
        request.onRequestPermissionsResult(9101, ASKED, DENIED);
        assertTrue(request.isFinishing());
        assertStarted(1);
        // No further dialog follows the denial.
        assertNull(dialogAfter(ask));
    }
}
