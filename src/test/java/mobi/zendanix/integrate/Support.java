/*
 * Static helpers shared by the Robolectric tests. freshInstall nulls or empties SDK statics by
 * reflection, through setStatic. waitFor mixes main-looper idling with real-time polling, for work
 * that runs off the looper. latestDialog and dialogAfter read ShadowDialog's record of the last
 * dialog. findText, texts and clickable walk a view tree depth-first from the decor view that root
 * picks; click builds on findText, and shot draws the same view into a PNG.
 */
package mobi.zendanix.integrate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared by the tests: waiting on the main looper, the network state, finding views, screenshots. */
public final class Support {

    private Support() {
    }

    /**
     * The SDK keeps its stores and state in static fields that outlive one test's application: a test
     * calls this first so that it starts as a fresh install does.
     */
    public static void freshInstall() throws Exception {
        // Each field is set to null, so the SDK's next use does not find an instance built for a
        // previous test's application.
        setStatic(mobi.zendanix.integrate.util.Prefs.class, "instance", null);
        setStatic(mobi.zendanix.integrate.data.CacheUtil.class, "cacheManager", null);
        setStatic(mobi.zendanix.integrate.data.ShareCacheUtil.class, "cacheManager", null);
        setStatic(mobi.zendanix.integrate.data.DeviceParams.class, "doubtableId", null);
        // The array is kept and each entry is set to 0 in place.
        java.util.Arrays.fill(mobi.zendanix.integrate.activity.view.PermissionConfig.permissionStates, 0);
        // EVENTS is read from its static field and cleared in place, not replaced, so only the
        // list's contents change.
        java.lang.reflect.Field events = mobi.zendanix.tj.ZendaNixTjSdk.class.getDeclaredField("EVENTS");
        events.setAccessible(true);
        ((java.util.List<?>) events.get(null)).clear();
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not inherited ones, and throws
     * NoSuchFieldException otherwise. The null target works because the field is static.
     */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until cond holds; false after timeoutMs of real time. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        // The deadline is in nanoseconds from the monotonic clock: 10000 ms gives 10,000,000,000
        // ns.
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (System.nanoTime() < end) {
            // Idling first runs the tasks posted to the main looper, including callbacks from
            // other threads. A condition that is already true then returns on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause lets other threads progress. An interrupt ends the wait with
                // false, as a timeout does.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown after the given one (null while none). */
    public static Dialog dialogAfter(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null while the latest dialog is still before, absent or not showing. After several
        // newer dialogs it returns only the newest.
        return d != before && d != null && d.isShowing() ? d : null;
    }

    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type, with subtype 0 and marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The first view under root whose text is exactly text, or null. */
    public static View findText(View root, String text) {
        // contentEquals compares by characters, so styled text such as HTML spans matches its
        // plain string. The search is pre-order, so a parent's text wins over its children's.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text under root, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        // Includes TextView subclasses such as buttons. An empty text still adds a line.
        if (root instanceof TextView) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view of the type under root that reacts to a click (a tick box, a close icon). */
    public static View clickable(View root, Class<? extends View> type) {
        // Views of the type without a click listener, such as plain images, are passed over.
        if (type.isInstance(root) && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            // The error lists every text under root, so a failed step shows what the screen
            // offered.
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        }
        v.performClick();
    }

    public static View root(Object screen) {
        // Any argument that is neither a Dialog nor an Activity throws ClassCastException.
        return screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView();
    }

    /** Draws the screen's window into target/start/name.png. */
    public static void shot(Object screen, String name) throws Exception {
        View v = root(screen);
        // A view that has not been laid out has width or height 0, so it is drawn at 480 by 800
        // instead.
        int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // The folder is relative to the working directory. mkdirs does nothing when it already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
