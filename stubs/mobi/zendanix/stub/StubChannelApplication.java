/*
 * Stand-in for a channel build's application: it hands the SDK's start the channel stand-in
 * StubChannelGameMethod in place of the plain DefaultGameMethod.
 */
package mobi.zendanix.stub;

import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.GameApplication;

public class StubChannelApplication extends GameApplication {

    @Override
    protected DefaultGameMethod createGameMethod() {
        return new StubChannelGameMethod(this);
    }
}
