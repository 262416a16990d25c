/*
 * Notified when a logout has completed; it carries no result data.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKLogoutListener {

    void onLogoutSuccess();
}
