/*
 * Stand-in for a channel's sign-in and billing: the DefaultGameMethod subclass a channel build
 * supplies. Its sign-in keeps one open id for this device, makes a new token each time and hands
 * both to verifyLogin; its billing answers every order as unpaid.
 */
package mobi.zendanix.stub;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.PayInfo;
import mobi.zendanix.integrate.model.OrderInfo;
import mobi.zendanix.integrate.util.Prefs;

public class StubChannelGameMethod extends DefaultGameMethod {

    public static final String CHANNEL_APP_ID = "stub_channel_app";

    protected StubChannelGameMethod(Context context) {
        super(context);
    }

    @Override
    protected void startChannelLogin(Activity activity) {
        String openId = Prefs.get(activity).getString("stub_channel_open_id", "");
        if (openId.isEmpty()) {
            openId = UUID.randomUUID().toString();
            Prefs.get(activity).putString("stub_channel_open_id", openId);
        }
        channelLoggedIn = true;
        sdkState = 2;
        verifyLogin(activity, CHANNEL_APP_ID, openId, UUID.randomUUID().toString(), "");
    }

    @Override
    protected void onPayOrderCreated(Activity activity, PayInfo payInfo, OrderInfo orderInfo) {
        paymentListener.onPayFailed(-2, "未支付");
    }
}
