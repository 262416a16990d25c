/*
 * Tells the game whether exit went ahead or was cancelled, each with a code and message.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKExitListener {

    void onExit(int code, String msg);

    void onCancel(int code, String msg);
}
