/*
 * At process start, builds the game-method singleton through the overridable factory method and
 * initialises it with this Application before any activity runs.
 */
package mobi.zendanix.integrate.game;

import android.app.Application;

/**
 * 应用入口：创建SDK单例并调用 applicationInit。渠道包继承本类，在 createGameMethod 中返回自己的
 * DefaultGameMethod 子类，并在 AndroidManifest.xml 的 application 中声明。
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DefaultGameMethod.instance = createGameMethod();
        DefaultGameMethod.instance.applicationInit(this);
    }

    protected DefaultGameMethod createGameMethod() {
        return new DefaultGameMethod(this);
    }
}
