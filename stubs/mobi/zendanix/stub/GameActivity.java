/*
 * Stand-in for the game: the host app's main activity that the splash starts. It calls the SDK as
 * a game does (its listeners, onCreate, the lifecycle calls, login from its button, exit on back)
 * and shows the last answer it got.
 */
package mobi.zendanix.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.GameSDKExitListener;
import mobi.zendanix.integrate.game.GameSDKLoginListener;
import mobi.zendanix.integrate.game.GameSDKLogoutListener;
import mobi.zendanix.integrate.game.GameSDKPaymentListener;
import mobi.zendanix.integrate.game.UserInfo;

public class GameActivity extends Activity {

    public TextView status;
    public Button loginButton;

    private DefaultGameMethod sdk() {
        return DefaultGameMethod.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("游戏");
        loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(v -> sdk().login(this));
        root.addView(status);
        root.addView(loginButton);
        setContentView(root);

        sdk().setGameSDKLoginListener(new GameSDKLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo info) {
                status.setText("登录成功：" + info.getLoginAccount());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                status.setText("登录失败：" + code + " " + msg);
            }
        });
        sdk().setGameSDKLogoutListener(() -> status.setText("已注销"));
        sdk().setGameSDKPaymentListener((code, msg) -> status.setText("支付失败：" + code + " " + msg));
        sdk().setGameSDKExitListener(new GameSDKExitListener() {
            @Override
            public void onExit(int code, String msg) {
                finish();
            }

            @Override
            public void onCancel(int code, String msg) {
            }
        });
        sdk().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        sdk().onConfigurationChanged(this, config);
    }

    @Override
    public void onBackPressed() {
        sdk().exit(this);
    }
}
