/*
 * Receives the anti-addiction check's result as a single boolean.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKPreventAddictionListener {

    void onResult(boolean result);
}
