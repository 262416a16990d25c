/*
 * Contract the game calls into. It covers application-level init, forwarding of activity lifecycle
 * events, account and payment actions, role and coin reporting, community and anti-addiction
 * checks, and version queries.
 */
package mobi.zendanix.integrate.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏调用的sdk接口
 */
public interface GameMethodInterface {

    /**
     * Takes a Context rather than an Activity, because GameApplication calls it from
     * Application.onCreate, before any activity exists.
     */
    void applicationInit(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration config);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, PayInfo payInfo);

    void exit(Activity activity);

    void showFloatButton(Activity activity, boolean isShow);

    void saveRoleInfo(Activity activity, RoleInfo roleInfo);

    void gainGameCoin(Activity activity, GameCoinInfo gameCoinInfo);

    void consumeGameCoin(Activity activity, GameCoinInfo gameCoinInfo);

    boolean checkGameCommunity(Activity activity, boolean fromAutoShow);

    void getGameCommunity(Activity activity);

    void checkPreventAddiction(Activity activity, boolean fromAutoShow);

    String getChannelLabel();

    String getZendanixBranchVersion();

    String getZendanixVersion();

    String getVersion();
}
