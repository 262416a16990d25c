/*
 * Shows a full-screen splash image from the app's assets, fades it in over three seconds and then
 * starts the game's main activity through an implicit intent kept inside this package. onCreate
 * first drops a duplicate launcher start, then picks the asset name from orientation and, when the
 * SM_SCREEN_ADAPTATION metadata is "true", from the screen's long-side pixel count. The fade's end
 * callback calls launchMainActivity, which finishes the splash. A back press sets exitOnBack, and
 * onDestroy then ends the whole process. Immersive system-UI flags are applied at creation and
 * again each time the window regains focus.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import mobi.zendanix.sdk.util.MetaDataUtil;

public class SplashActivity extends Activity {
    public static final String DEBUG_TAG = "zendanix_debug_splash";

    /**
     * Fade-in length in milliseconds. The main activity only starts when this animation ends, so
     * it is also how long the splash stays on screen.
     */
    public final int splashDuration = 3000;
    /**
     * Action of the intent sent by launchMainActivity. The main activity must declare an intent
     * filter for it in this package, or startActivity has nothing to resolve.
     */
    public final String mainAction = "com.zendanix.channel.splash.MAIN";
    /**
     * Asset used in landscape when screen adaptation is off or the screen size matches no case
     * below.
     */
    public final String landscapeSplashImage = "zendanix_channel_splash_landscape.png";
    /**
     * Portrait counterpart of landscapeSplashImage, used in the same two situations.
     */
    public final String portraitSplashImage = "zendanix_channel_splash_portrait.png";

    /**
     * Set only in onBackPressed. It tells onDestroy to end the process instead of just closing the
     * activity.
     */
    private boolean exitOnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with true, so the immersive flags are set before any focus
        // event arrives.
        setFullScreen(true);
        super.onCreate(savedInstanceState);

        //校验当前启动页是否需要启动
        try {
            // When this activity is not the root of its task, the task already holds other
            // activities.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                Log.d(DEBUG_TAG, intent.getAction());
                // A LAUNCHER-category MAIN intent in a task that is already running means the icon
                // was tapped again. Finishing here keeps a second splash and a second main
                // activity from stacking on the existing one.
                if (intent != null
                        && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
                    Log.d(DEBUG_TAG, "Warning! Reduplicate game activity was detected. Activity will finish immediately.");
                    finish();
                    return;
                } else {
                    Log.d(DEBUG_TAG, "do not equals:ACTION_MAIN");
                }
            }
        } catch (Exception e) {
            // Any exception in the duplicate check is only logged, and creation carries on as a
            // normal launch.
            Log.d(DEBUG_TAG,"Exception found in SplashActivity");
            e.printStackTrace();
        }

        //设置为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //创建根布局
        LinearLayout rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        //创建图片布局
        ImageView splashImageView = new ImageView(this);
        splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams splashImageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        splashImageView.setLayoutParams(splashImageViewParams);

        int orientation = getResources().getConfiguration().orientation;

        String splastImgPath = landscapeSplashImage;
        // Metadata defaults to "false", so size-specific assets are only chosen when the manifest
        // opts in with the exact string "true".
        if ("true".equals(MetaDataUtil.getString(this, "SM_SCREEN_ADAPTATION", "false"))) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                // With true, getScreenSize returns widthPixels, which is the long edge in
                // landscape. For example, a 2400-pixel width selects
                // channel_1080x2400_landscape.png. An unlisted width keeps the initial
                // landscapeSplashImage, because this switch has no default.
                int screenSize = getScreenSize(this, true);
                switch (screenSize) {
                    case 1440:
                        splastImgPath = "channel_720x1440_landscape.png";
                        break;
                    case 1520:
                        splastImgPath = "channel_720x1520_landscape.png";
                        break;
                    case 1920:
                        splastImgPath = "channel_1080x1920_landscape.png";
                        break;
                    case 2160:
                        splastImgPath = "channel_1080x2160_landscape.png";
                        break;
                    case 2244:
                        splastImgPath = "channel_1080x2244_landscape.png";
                        break;
                    case 2280:
                        splastImgPath = "channel_1080x2280_landscape.png";
                        break;
                    case 2310:
                        splastImgPath = "channel_1080x2310_landscape.png";
                        break;
                    case 2340:
                        splastImgPath = "channel_1080x2340_landscape.png";
                        break;
                    case 2400:
                        splastImgPath = "channel_1080x2400_landscape.png";
                        break;
                }
                if (TextUtils.isEmpty(splastImgPath)) {
                    splastImgPath = landscapeSplashImage;
                }

            } else {//竖屏
                // With false, heightPixels is returned, which is the long edge in portrait. A
                // 2340-pixel height selects channel_1080x2340_portrait.png.
                int screenSize = getScreenSize(this, false);
                switch (screenSize) {
                    case 1440:
                        splastImgPath = "channel_720x1440_portrait.png";
                        break;
                    case 1520:
                        splastImgPath = "channel_720x1520_portrait.png";
                        break;
                    case 1920:
                        splastImgPath = "channel_1080x1920_portrait.png";
                        break;
                    case 2160:
                        splastImgPath = "channel_1080x2160_portrait.png";
                        break;
                    case 2244:
                        splastImgPath = "channel_1080x2244_portrait.png";
                        break;
                    case 2280:
                        splastImgPath = "channel_1080x2280_portrait.png";
                        break;
                    case 2310:
                        splastImgPath = "channel_1080x2310_portrait.png";
                        break;
                    case 2340:
                        splastImgPath = "channel_1080x2340_portrait.png";
                        break;
                    case 2400:
                        splastImgPath = "channel_1080x2400_portrait.png";
                        break;
                    default:
                        // Unlisted heights, for example 2520, fall back to the generic portrait
                        // asset.
                        splastImgPath = portraitSplashImage;
                        break;
                }
                if (TextUtils.isEmpty(splastImgPath)) {
                    splastImgPath = portraitSplashImage;
                }
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                splastImgPath = landscapeSplashImage;
            } else {
                splastImgPath = portraitSplashImage;
            }
        }

        // Returns null if the asset is missing or decoding runs out of memory. The view is then
        // left transparent instead of failing, and the fade and launch still happen.
        Drawable splashDrawable = loadAssetDrawable(this, splastImgPath);
        if(splashDrawable!=null){
            splashImageView.setImageDrawable(splashDrawable);
        } else{
            splashImageView.setBackgroundColor(Color.TRANSPARENT);
        }
        rootLayout.addView(splashImageView);
        //将布局加入到contentView中
        setContentView(rootLayout);
        //创建淡入动画，动画结束后启动主界面
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(splashDuration);
        splashImageView.startAnimation(animation);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the fade is the only path from the splash to the main activity in
                // this class.
                launchMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        animation.setAnimationListener(listener);

        Log.i(DEBUG_TAG, "onCreate");
    }

    private void launchMainActivity() {
        Intent intent = new Intent();
        intent.setAction(mainAction);
        // Restricting the intent to our own package means only an activity of this app can receive
        // mainAction.
        intent.setPackage(this.getPackageName());
        startActivity(intent);
        // Finishing right after startActivity removes the splash from the back stack, so back from
        // the game never returns to it.
        finish();
        try {
            // The fade transition replaces the default one. It has to come after
            // startActivity/finish to apply to this switch, and any error from it is only logged.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception any) {
            any.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag must be set before finish, because finish leads to onDestroy, which reads it.
        exitOnBack = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(DEBUG_TAG, "onDestroy");
        // System.exit runs after super.onDestroy, so the activity has fully finished its own
        // teardown before the process ends.
        if (exitOnBack) {
            try {
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the named file from the assets folder and decodes it. It returns null, rather than
     * throwing, for missing files, other exceptions and OutOfMemoryError.
     */
    public Drawable loadAssetDrawable(Context context, String assetName) {
        Drawable d = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            if(is!=null){
                d = BitmapDrawable.createFromStream(is, assetName);
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "no resource file from assets:"+assetName);
        } catch (OutOfMemoryError oom){
            Log.e(DEBUG_TAG, "out of memory:"+assetName);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(DEBUG_TAG, "close failed:"+assetName);
                }
            }
        }
        return d;
    }

    /**
     * 获取屏幕像素尺寸，useWidth 为 true 时取宽度，否则取高度
     */
    public static int getScreenSize(Activity activity, boolean useWidth) {
        int pixels;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics (API 17+) counts the full panel including system bars. The older
        // getMetrics can report a smaller usable area, which may then match none of the size
        // cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        if (useWidth) {
            pixels = dm.widthPixels;
        } else {
            pixels = dm.heightPixels;
        }
        Log.i(DEBUG_TAG, "realHeight = " + pixels);
        return pixels;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs or app switches, and the system bars can reappear then, so
        // the immersive flags are applied again.
        setFullScreen(hasFocus);
    }

    private void setFullScreen(boolean hasFocus) {
        // Does nothing when focus is lost or below API 19. All flags are ORed into one value and
        // set in a single call.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = 0;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
