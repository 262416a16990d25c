/*
 * Empty callback type; it declares no methods for implementers to provide.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKWelcomeListener {
}
