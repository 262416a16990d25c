/*
 * Robolectric tests of the SDK's data layer: the saved-account lookups in AutoLoginManager, the
 * private and shared caches, AesCipher, and the JSON of common request parameters. Each test
 * starts from freshInstall() and a reset AutoLoginManager, so no test can read what another one
 * stored.
 */
package mobi.zendanix.integrate.data;

import static mobi.zendanix.integrate.Support.app;
import static mobi.zendanix.integrate.Support.freshInstall;
import static mobi.zendanix.integrate.Support.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import mobi.zendanix.integrate.crypto.AesCipher;
import mobi.zendanix.integrate.game.Constants;
import mobi.zendanix.tj.ZendaNixTjSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account memory, the caches, the cipher and the common request parameters. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // AutoLoginManager is reset on its own as well as the install, so accounts saved in an
        // earlier test cannot answer the lookups below.
        AutoLoginManager.reset();
    }

    @Test
    public void accountMemoryFindsNickNameByCoreUserAndPasswordByAccountOrPhone() {
        AutoLoginManager.saveAccountInfo(app(), "u1", "acc1", "p1", "13800000000", "nick1");
        AutoLoginManager.saveAccountInfo(app(), "u2", "acc2", "p2", "", "nick2");
        // saveAutoLogin for core user u1 overrides the nickname that saveAccountInfo stored, so u1
        // reads back "renamed" while u2 keeps "nick2".
        AutoLoginManager.saveAutoLogin(app(), "u1", "renamed", "");

        assertEquals("renamed", AutoLoginManager.getNickNameByCoreUser(app(), "u1"));
        assertEquals("nick2", AutoLoginManager.getNickNameByCoreUser(app(), "u2"));
        assertEquals("p1", AutoLoginManager.getPasswordByAccount(app(), "acc1"));
        // The phone number given to saveAccountInfo finds the same password as the account name
        // does.
        assertEquals("p1", AutoLoginManager.getPasswordByAccount(app(), "13800000000"));
        assertEquals("p2", AutoLoginManager.getPasswordByAccount(app(), "acc2"));
        // An unknown account gives an empty string, not null.
        assertEquals("", AutoLoginManager.getPasswordByAccount(app(), "nobody"));
    }

    @Test
    public void cachedValuesSurviveANewCacheManagerAndTheSharedCacheIsApart() throws Exception {
        CacheUtil.putString(app(), "k", "账号数据");
        ShareCacheUtil.putCache(app(), "k", "shared");
        // Clearing the static cacheManager fields forces a new manager to be built, so the reads
        // below show the values were persisted and not only held by the old instance.
        setStatic(CacheUtil.class, "cacheManager", null);
        setStatic(ShareCacheUtil.class, "cacheManager", null);

        assertEquals("账号数据", CacheUtil.getString(app(), "k"));
        assertEquals("shared", ShareCacheUtil.getCache(app(), "k"));
        // clearCache empties only the private cache, and a cleared key reads as "" there; the same
        // key in the shared cache still reads "shared".
        CacheUtil.clearCache(app());
        assertEquals("", CacheUtil.getString(app(), "k"));
        assertEquals("shared", ShareCacheUtil.getCache(app(), "k"));
    }

    @Test
    public void aesCipherRoundTripsWithA16ByteKeyAndRefusesOtherLengths() throws Exception {
        AesCipher cipher = new AesCipher();
        // The test expects these 32 hex characters to give the 16-byte key; the 16-character key
        // below must be refused with IllegalArgumentException.
        String key = "00112233445566778899aabbccddeeff";
        String secret = cipher.encrypt(key, "支付参数 amount=6");
        assertNotEquals("支付参数 amount=6", secret);
        assertEquals("支付参数 amount=6", cipher.decrypt(key, secret));
        assertThrows(IllegalArgumentException.class, () -> cipher.encrypt("0011223344556677", "x"));
    }

    @Test
    public void requestParamsCarryChannelDeviceAndTheStoredDoubtableId() throws Exception {
        // The request params take doubtable_id from the shared cache under this key, so storing it
        // first makes "dbt-7" appear below.
        ShareCacheUtil.putCache(app(), CacheKeys.DEVICE_DOUBTABLE_ID_CACHE_KEY, "dbt-7");
        // The extra JSON string is merged into the result, so "extra" comes back as 1 beside the
        // channel and device fields.
        JSONObject channel = DeviceParams.buildRequestParams(app(), "{\"extra\":1}", true);
        assertEquals(1, channel.getInt("extra"));
        assertEquals(Constants.CHANNEL_ID, channel.getString("channel_id"));
        assertEquals("57", channel.getString("channel_id"));
        assertEquals(Constants.ZENDANIX_GAME_ID, channel.getInt("game_id"));
        assertEquals(ZendaNixTjSdk.getDeviceKey(app()), channel.getString("device_key"));
        assertEquals("dbt-7", channel.getString("doubtable_id"));
        // getString throws JSONException when a field is absent, so this loop only checks that
        // each device field is present, not its value.
        for (String field : new String[]{"imei", "imsi", "mac", "android_id", "android_serial_number"}) {
            channel.getString(field);
        }

        // With false and an empty extra string, only channel_id and serial_version are checked.
        JSONObject fixed = DeviceParams.buildRequestParams(app(), "", false);
        assertEquals(57, fixed.getInt("channel_id"));
        assertEquals("3.0.0", fixed.getString("serial_version"));
    }
}
