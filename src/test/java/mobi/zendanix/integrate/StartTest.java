/*
 * Checks the start without a backend, after freshInstall has cleared the SDK's statics.
 * splashImageSize writes screen-adaptation metadata into the package info, builds a splash from
 * the launcher intent, and reads the size of the image's bitmap. The first test varies orientation
 * and screen size through Robolectric qualifiers. The others cover the splash's delayed hand-off
 * and its duplicate launch, applicationInit filling Constants, and the art loaded through
 * ResourceLoader, including the buttons' pressed states.
 */
package mobi.zendanix.integrate;

import static mobi.zendanix.integrate.Support.app;
import static mobi.zendanix.integrate.Support.freshInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import mobi.zendanix.integrate.activity.view.AgreeButton;
import mobi.zendanix.integrate.activity.view.PrimaryButton;
import mobi.zendanix.integrate.activity.view.SecondaryButton;
import mobi.zendanix.integrate.activity.view.SplashActivity;
import mobi.zendanix.integrate.game.Constants;
import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.resource.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash, the SDK's applicationInit and the art the screens load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    private static Intent launcher() {
        // Resolves the launcher intent from the manifest, so the splash is built as the system
        // launcher would start it.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The splash's image for the current screen, as the bitmap's size. */
    private static String splashImageSize(boolean adaptation) throws Exception {
        // The bundle replaces all of the application's metaData, so only this key is set while the
        // splash reads it. The value is the string "true" or "false".
        Bundle meta = new Bundle();
        meta.putString("SM_SCREEN_ADAPTATION", String.valueOf(adaptation));
        // Written into the package manager's own package info before the activity is built,
        // because the splash reads it during setup.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData = meta;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Depends on the layout: the content view's first child must be a ViewGroup whose first
        // child is the ImageView, or a cast throws.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // For example, a 64 by 36 bitmap gives "64x36".
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void splashPicksItsImageByOrientationAndScreenSize() throws Exception {
        // Qualifiers are set before each build. mdpi makes one dp one pixel, so this screen is
        // exactly 1920x1080 pixels.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-mdpi");
        assertEquals("64x36", splashImageSize(false));         // zendanix_channel_splash_landscape.png
        assertEquals("48x27", splashImageSize(true));          // channel_1080x1920_landscape.png
        RuntimeEnvironment.setQualifiers("w1000dp-h700dp-land-mdpi");
        assertEquals("64x36", splashImageSize(true));          // unlisted width: the plain landscape image
        RuntimeEnvironment.setQualifiers("w1080dp-h2400dp-port-mdpi");
        assertEquals("36x64", splashImageSize(false));         // zendanix_channel_splash_portrait.png
        assertEquals("27x60", splashImageSize(true));          // channel_1080x2400_portrait.png
        RuntimeEnvironment.setQualifiers("w700dp-h1000dp-port-mdpi");
        assertEquals("36x64", splashImageSize(true));          // unlisted height: the plain portrait image
    }

    @Test
    public void splashStartsTheGameAfterItsFadeAndADuplicateLaunchFinishesAtOnce() {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // 3.1 s of looper time passes the fade, so the splash's delayed start has run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent main = shadowOf(first.get()).getNextStartedActivity();
        // The splash starts an implicit intent by action, limited to this package. The manifest
        // resolves it to GameActivity.
        assertEquals("com.zendanix.channel.splash.MAIN", main.getAction());
        assertEquals(app().getPackageName(), main.getPackage());
        assertEquals("mobi.zendanix.stub.GameActivity",
                app().getPackageManager().resolveActivity(main, 0).activityInfo.name);
        assertTrue(first.get().isFinishing());

        // Built but not created, so that setIsTaskRoot(false) is in place before onCreate runs.
        // The splash then finishes at once and starts nothing.
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, launcher());
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertEquals(null, shadowOf(second.get()).getNextStartedActivity());
    }

    @Test
    public void applicationInitReadsDataSmAndKeepsTheDefaultsOfMissingKeys() throws Exception {
        // Preset to values unlike the expected ones, so that a passing assertion proves
        // applicationInit wrote them.
        Constants.ZENDANIX_GAME_ID = 0;
        Constants.CHANNEL_ID = "old";
        Constants.APP_VERSION_CODE = 0;
        // The expected values are what applicationInit reads from the app. SDK_ID and PY_ID stay
        // empty, which the test's name gives as the defaults for missing keys.
        DefaultGameMethod.getInstance().applicationInit(app());

        assertEquals(1001, Constants.ZENDANIX_GAME_ID);
        assertEquals(2001, Constants.ZENDANIX_PACKET_ID);
        assertEquals("57", Constants.CHANNEL_ID);
        assertEquals("1.0.0", Constants.SERIAL_VERSION);
        assertEquals("cl", Constants.CHECK_PACKAGE);
        assertEquals("1", Constants.SUBJECT_ID);
        assertEquals("", Constants.SDK_ID);
        assertEquals("", Constants.PY_ID);
        assertEquals(1, Constants.APP_VERSION_CODE);
        assertEquals("1.0", Constants.APP_VERSION_NAME);
    }

    @Test
    public void everyImageLoadsAndTheButtonsHaveTwoStates() {
        // Names ending in .9.png must come back as NinePatchDrawable, not as a plain bitmap
        // drawable.
        for (String name : new String[]{"update_bg.9.png", "login_bg.9.png", "agree_normal.9.png", "agree_press.9.png"}) {
            assertTrue(name, ResourceLoader.getNinePatchDrawable(app(), name) instanceof NinePatchDrawable);
        }
        for (String name : new String[]{"icon_close_black.png", "check_false.png", "check_true.png",
                "checkbox_uncheck_bg.png", "checkbox_checked_bg.png"}) {
            // Plain images only need to load; the assertion message names the file that failed.
            assertNotNull(name, ResourceLoader.getResourceDrawable(name));
        }
        for (View button : new View[]{new AgreeButton(app()), new PrimaryButton(app()), new SecondaryButton(app())}) {
            Drawable background = button.getBackground();
            // The background is set to the pressed state and its current drawable is read, then
            // reset to no state. A background with only one state would give the same object both
            // times, which assertNotSame rejects.
            background.setState(new int[]{android.R.attr.state_pressed});
            Drawable pressed = background.getCurrent();
            background.setState(new int[]{});
            assertNotNull(pressed);
            assertNotSame(button.getClass().getSimpleName(), pressed, background.getCurrent());
        }
    }
}
