/*
 * Only payment failure is reported through this type, with a code and message.
 */
package mobi.zendanix.integrate.game;

public interface GameSDKPaymentListener {

    void onPayFailed(int code, String msg);
}
