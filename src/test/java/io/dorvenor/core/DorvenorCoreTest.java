/*
 * Robolectric tests that drive the library end to end against the in-process report server, which
 * is started once for the class and whose printed reports collect in the shared buffer `received`.
 * Before each test, setup waits until the network operator has been stored in shared preferences,
 * which is taken here as the end of the startup register exchange. It then keeps that output and
 * clears the buffer, so each test reads only its own reports. Sending happens on other threads, so
 * tests poll with `await` instead of asserting at once. Queue checks read the preference
 * "NETWORK_REQUEST_QUEUED_REQUESTS", whose value lists the queued indices, each followed by '#'.
 */
package io.dorvenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.selnetra.ffdrefilm.R;
import com.sun.net.httpserver.HttpServer;

import io.dorvenor.core.Exceptions.JWTInitializationException;
import io.dorvenor.core.Exceptions.NetworkConnectionException;
import io.dorvenor.core.Network.NetworkRequest;
import io.dorvenor.core.Network.NetworkRequestCallback;
import io.dorvenor.core.Network.PacketEmitter;
import io.dorvenor.core.PersistentData.SharedPreferencesHelper;
import io.dorvenor.core.Reporting.DorvenorLogger;
import io.dorvenor.core.Reporting.RegisterReportNetworkCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import reportserver.ReportServer;

/**
 * The library as MyApp starts it, reporting to the report server stand-in at the configured base
 * URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DorvenorCoreTest {

    /**
     * Static so that it outlives each test instance; the server's auto-flushing PrintStream writes
     * every report line into it, and `waitForTheRegisterAnswer` resets it.
     */
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static HttpServer server;

    private Context app;
    private String registerReport;

    @BeforeClass
    public static void startServer() throws IOException {
        // the app's dorvenor_app_secret; the server must be up before the app starts
        server = ReportServer.start(URI.create(CoreConstants.BASE_URL).getPort(), "ffdrefilm-report-secret", new PrintStream(received, true));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), then asserts one final call, so a condition
     * that never turns true fails the test instead of passing silently.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * Returns the whole buffer, not just the matching line, so callers can also check order or
     * count repeats.
     */
    private static String awaitReport(String text) throws Exception {
        await(() -> received.toString().contains(text));
        return received.toString();
    }

    private void initialize() {
        DorvenorCore.initialize(app, app.getString(R.string.dorvenor_app_id), app.getString(R.string.dorvenor_app_secret));
    }

    /**
     * Builds an empty crash-report POST and stores it in the queue without sending it, so tests
     * can fill the queue directly.
     */
    private static void storeRequest(String url) {
        NetworkRequest request = new NetworkRequest();
        request.setUrl(url);
        request.setRequestMethod(CoreConstants.HTTP_METHOD_POST);
        request.setPayload(new JSONObject());
        request.setJWT_Type(CoreConstants.JWT_TYPE_CRASH_REPORT);
        request.store();
    }

    @Before
    public void waitForTheRegisterAnswer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waits for the operator value to be stored before the register output is read.
        await(() -> SharedPreferencesHelper.getString(app, CoreConstants.SHP_KEY_NETWORK_OPERATOR) != null);
        registerReport = received.toString();
        received.reset();
    }

    @Test
    public void startRegistersTheDeviceOnceAndBlankCredentialsThrow() throws Exception {
        assertTrue(registerReport.contains("register report: {"));
        assertTrue(registerReport.contains("\"device_id\":\"NO-IMEI_"));

        // A second initialize must send nothing: 500 ms later the cleared buffer is still empty,
        // so registration is not repeated.
        initialize();
        Thread.sleep(500);
        assertEquals("", received.toString());

        // A blank app id or a blank secret throws before anything is sent.
        assertThrows(JWTInitializationException.class, () -> DorvenorCore.initialize(app, "", "secret"));
        assertThrows(JWTInitializationException.class, () -> DorvenorCore.initialize(app, "id", ""));
    }

    @Test
    public void logEntryArrivesAsASignedIncidentReport() throws Exception {
        DorvenorLogger.i("tag", "message");

        String report = awaitReport("\"message\":\"message\"");
        assertTrue(report.startsWith("incident report: {"));
        // The "i" severity comes from `DorvenorLogger.i`.
        assertTrue(report.contains("\"severity\":\"i\",\"tag\":\"tag\""));
    }

    @Test
    public void uncaughtExceptionOnAnyThreadIsReportedOnceThenPassedToThePreviousHandler() throws Exception {
        Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = (thread, throwable) -> passedOn[0] = throwable;
        // Disabling first means `previous` becomes the handler the reporter wraps; initializing
        // twice must not wrap it twice, which is checked further on by the crash message appearing
        // only once.
        DorvenorCore.disableCrashReporter();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        initialize();
        initialize();

        IllegalStateException crash = new IllegalStateException("crash", new IOException("disk gone"));
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join();
        // The reporter passes the very same throwable on to the previous handler.
        assertSame(crash, passedOn[0]);

        String report = awaitReport("\"message\":\"crash\"");
        assertTrue(report.startsWith("incident report: {"));
        // The cause entry holds its message plus a stack frame, with the tab escaped in the JSON.
        assertTrue(report.contains("\"cause\":\"disk gone\\tat "));
        assertTrue(report.contains("Caused By:\\nclass java.io.IOException: disk gone"));
        assertTrue(report.contains("DorvenorCoreTest.uncaughtExceptionOnAnyThreadIsReportedOnceThenPassedToThePreviousHandler"));

        // a cause without stack frames
        IOException noFrames = new IOException("no frames");
        noFrames.setStackTrace(new StackTraceElement[0]);
        IllegalStateException bare = new IllegalStateException("bare", noFrames);
        // Calls the installed handler directly on this thread, to cover a cause whose stack has no
        // frames.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), bare);
        assertSame(bare, passedOn[0]);
        report = awaitReport("\"cause\":\"no frames\"");
        // The buffer still holds the first crash report; equal first and last positions mean it
        // was sent once, not once per initialize.
        assertEquals(report.indexOf("\"message\":\"crash\""), report.lastIndexOf("\"message\":\"crash\""));

        DorvenorCore.disableCrashReporter();
        // Disabling puts the handler that was there before initialize back in place.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void offlineReportsAreQueuedAndSentInOrderWhenTheNetworkReturns() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the library treats itself as offline and queues reports.
        shadowOf(manager).setActiveNetworkInfo(null);

        DorvenorLogger.w("tag", "first #1");
        DorvenorLogger.e("tag", "second #2");
        // Two queued entries with indices 0 and 1, in logging order, give "0#1#".
        await(() -> "0#1#".equals(SharedPreferencesHelper.getString(app, "NETWORK_REQUEST_QUEUED_REQUESTS")));
        assertTrue(NetworkRequest.getFirstRequest().getPayload().contains("\"message\":\"first #1\""));
        assertEquals("", received.toString());

        shadowOf(manager).setActiveNetworkInfo(network);
        // The connectivity broadcast is delivered on the main looper, which Robolectric runs only
        // when it is idled.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        String reports = awaitReport("second #2");
        assertTrue(reports.indexOf("first #1") < reports.indexOf("second #2"));
        // No "rejected" line means every replayed report carried a token the server accepted.
        assertFalse(reports.contains("rejected"));
        await(() -> !NetworkRequest.queuedRequestAvailable());
    }

    @Test
    public void aReplayThatFailsStaysAtTheHeadOfTheQueue() throws Exception {
        // The server has no context for this path, so it answers with an error status.
        storeRequest(CoreConstants.BASE_URL + "no-such-endpoint/");

        // the server answers with an error status
        assertThrows(NetworkConnectionException.class, () -> PacketEmitter.sendRequest(NetworkRequest.getFirstRequest(), false));
        // After the failed replay the entry is still first in the queue as "0#".
        assertEquals("0#", SharedPreferencesHelper.getString(app, "NETWORK_REQUEST_QUEUED_REQUESTS"));

        // the connection drops
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertThrows(NetworkConnectionException.class, () -> PacketEmitter.sendRequest(NetworkRequest.getFirstRequest(), false));
        assertEquals("0#", SharedPreferencesHelper.getString(app, "NETWORK_REQUEST_QUEUED_REQUESTS"));
    }

    @Test
    public void requestsStoredOnSeveralThreadsAreAllQueued() throws Exception {
        // Four threads store 25 requests each, 100 in all, and the queue is expected to start
        // empty.
        Thread[] threads = new Thread[4];
        StringBuilder expected = new StringBuilder();
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 25; i++) {
                    storeRequest(CoreConstants.INCIDENT_REPORT);
                }
            });
            threads[t].start();
        }
        // The expected value is "0#1#…99#": unique, gap-free indices, so a lost or doubled update
        // between threads would fail the comparison.
        for (int i = 0; i < 100; i++) {
            expected.append(i).append('#');
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(expected.toString(), SharedPreferencesHelper.getString(app, "NETWORK_REQUEST_QUEUED_REQUESTS"));
    }

    @Test
    public void callbackGetsTheHttpStatusOrTheFailure() {
        List<String> outcomes = new ArrayList<>();
        NetworkRequestCallback callback = new RegisterReportNetworkCallback() {
            @Override
            public void onResponse(JSONObject response, int httpCode) {
                outcomes.add("response " + httpCode);
            }

            @Override
            public void onFailure() {
                outcomes.add("failure");
            }
        };
        // The incident endpoint answers 200, and the unknown path fails; both outcomes are
        // asserted right after the calls, so each callback has run by the time `sendRequest`
        // returns.
        PacketEmitter.sendRequest(CoreConstants.INCIDENT_REPORT, CoreConstants.HTTP_METHOD_POST, new JSONObject(), 3, callback, false, true, CoreConstants.JWT_TYPE_CRASH_REPORT);
        PacketEmitter.sendRequest(CoreConstants.BASE_URL + "no-such-endpoint/", CoreConstants.HTTP_METHOD_POST, new JSONObject(), 3, callback, false, true, CoreConstants.JWT_TYPE_CRASH_REPORT);
        assertEquals(Arrays.asList("response 200", "failure"), outcomes);
    }

    @Test
    public void deviceIdIsTheImeiWithPermissionElseFromTheDeviceUuidAndIsKept() {
        // Without READ_PHONE_STATE the id is a 12-character value with the "NO-IMEI_" type.
        Pair<String, String> id = DeviceIDManager.getDeviceID(app);
        assertEquals("NO-IMEI_", id.second);
        assertEquals(12, id.first.length());

        // with the permission but no telephony ID, the same fallback
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Removing the stored state forces the id to be worked out again; with the permission but
        // no telephony id, the result is the same fallback pair.
        SharedPreferencesHelper.removeData(app, CoreConstants.SHARED_PREF_DEVICE_ID_STATE);
        assertEquals(id, DeviceIDManager.getDeviceID(app));

        // An IMEI set while the state is still stored is ignored, which shows that the stored id
        // is kept.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals(id, DeviceIDManager.getDeviceID(app));

        SharedPreferencesHelper.removeData(app, CoreConstants.SHARED_PREF_DEVICE_ID_STATE);
        // Only after the stored state is cleared is the IMEI used, with the type "IMEI_".
        assertEquals(new Pair<>("356938035643809", "IMEI_"), DeviceIDManager.getDeviceID(app));
    }
}
