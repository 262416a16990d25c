package mobi.zendanix.integrate.net;

import static mobi.zendanix.integrate.Support.freshInstall;
import static mobi.zendanix.integrate.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import mobi.zendanix.integrate.data.DeviceParams;
import mobi.zendanix.integrate.model.AgreementInfo;
import mobi.zendanix.integrate.model.request.AgreementRequest;
import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.stub.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ApiRequest as DefaultGameMethod uses it (get_agree), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private static final String AGREE = "https://service-one.example/rh_api/service/new_custom/get_agree";
    private static final String PRIMARY = "service-one.example", BACKUP = "backup-one.example";
    private static final String BACKUP_TIME = "rh_backup_domain_api_19meng_enable_time";

    private Activity activity;
    private volatile AgreementInfo answer;
    private volatile boolean failed;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        StubBackend.reset();
        StubBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /** A get_agree request as fetchAgreement builds it; the callback's outcome lands in answer / failed. */
    private ApiRequest<AgreementInfo> agree() {
        answer = null;
        failed = false;
        StubBackend.clearRequests();
        return new ApiRequest<>(activity, null, new AgreementRequest(), callback());
    }

    private ResultCallback<AgreementInfo> callback() {
        return new ResultCallback<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo result) {
                answer = result;
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                failed = true;
            }
        };
    }

    private void send(ApiRequest<AgreementInfo> request) {
        request.request(AGREE, DeviceParams.buildRequestParams(activity, "", true).toString());
        assertTrue("no callback", waitFor(() -> answer != null || failed, 10000));
    }

    private static List<String> hosts() {
        return StubBackend.requests().stream().map(r -> r.host).collect(Collectors.toList());
    }

    /** The answer reaches the callback as its model, plain and gzip-encoded, posted and got; the params reach the server. */
    @Test
    public void answerParsedToModel() {
        StubBackend.setAgreement(3, 7);
        for (boolean gzip : new boolean[]{false, true}) {
            StubBackend.setGzip(gzip);
            send(agree());
            assertEquals("gzip " + gzip, 3, answer.getPrivacyVersion());
            assertEquals(7, answer.getUserVersion());
            assertEquals(StubBackend.PRIVACY_URL, answer.getPrivacyPolicy());
            assertEquals(StubBackend.USER_URL, answer.getUserAgreement());
            assertEquals(List.of(PRIMARY), hosts());
            StubBackend.Request got = StubBackend.requests().get(0);
            assertEquals("/rh_api/service/new_custom/get_agree", got.path);
            assertEquals("1", got.json().optString("platform"));

            answer = null;
            new RequestTask<>(activity, RequestTask.METHOD_GET, new AgreementRequest(), callback())
                    .executeOnExecutor(ApiRequest.THREAD_POOL_EXECUTOR, AGREE);
            assertTrue("no callback", waitFor(() -> answer != null || failed, 10000));
            assertEquals("GET gzip " + gzip, 7, answer.getUserVersion());
        }
    }

    /** Form parameters reach the server as they were given: spaces, '&', '=', '+' and Chinese included. */
    @Test
    public void formParamsReachTheServerAsGiven() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "剑客 a&b=c");
        params.put("sign", "x+y/z=");
        HttpClient.postParams(AGREE, params);
        Map<String, String> got = new LinkedHashMap<>();
        for (String pair : StubBackend.requests().get(0).raw.split("&")) {
            String[] kv = pair.split("=", 2);
            got.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals(params, got);
    }

    /** Primary down: the backup answers, and is asked first for five minutes after; then the primary again. */
    @Test
    public void failoverToBackupForFiveMinutes() {
        StubBackend.down(PRIMARY);
        send(agree());
        assertEquals(1, answer.getPrivacyVersion());
        assertEquals(List.of(PRIMARY, BACKUP), hosts());

        StubBackend.up(PRIMARY);
        backupTimeEarlier(4);
        send(agree());
        assertEquals(1, answer.getPrivacyVersion());
        assertEquals(List.of(BACKUP), hosts());

        backupTimeEarlier(2);
        send(agree());
        assertEquals(1, answer.getPrivacyVersion());
        assertEquals(List.of(PRIMARY), hosts());
    }

    /** Moves the stored time the backup last answered (ApiRequest reads the wall clock) minutes back. */
    private void backupTimeEarlier(int minutes) {
        Prefs prefs = Prefs.getInstance(activity);
        prefs.putLong(BACKUP_TIME, prefs.getLong(BACKUP_TIME, 0L) - minutes * 60_000L);
    }

    /** Both hosts answer non-200: the callback gets a failure after both were asked. */
    @Test
    public void bothHostsDownFail() {
        StubBackend.down(PRIMARY);
        StubBackend.down(BACKUP);
        send(agree());
        assertTrue(failed);
        assertNull(answer);
        assertEquals(List.of(PRIMARY, BACKUP), hosts());
    }

    /**
     * A server slower than the request timeout: RequestTask's timer (a Handler on its own looper, run by
     * Robolectric's clock) cancels the request and reports failure, long before the read timeout.
     */
    @Test
    public void slowServerTimesOut() {
        StubBackend.setDelay(30000);
        ApiRequest<AgreementInfo> request = agree();
        request.setRequestTimeout(1000);
        request.setReadTimeout(30000);
        request.request(AGREE, DeviceParams.buildRequestParams(activity, "", true).toString());
        assertTrue("no failure", waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return failed;
        }, 5000));
        assertTrue(waitFor(() -> hosts().equals(List.of(PRIMARY, BACKUP)), 3000));
    }
}
