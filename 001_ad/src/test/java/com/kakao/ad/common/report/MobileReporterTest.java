/*
 * Runs MobileReporter under Robolectric against the Collector rule's local stub. The tests check
 * initialize's argument and permission checks, the save-then-send path of an uncaught exception,
 * caught exceptions sent at once, and how a WebView URL, custom data and log lines shape later
 * reports. Each test resets the singleton and sets a known battery level, network state and
 * permissions, so the values in reports can be matched exactly.
 */
package com.kakao.ad.common.report;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;

import com.kakao.ad.common.Collector;
import com.kakao.ad.common.report.data.CrashDataBuilder;
import com.kakao.ad.common.report.data.ReportCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class MobileReporterTest {

    /**
     * The rule points CommonConfig's base URL at a new stub for each test. Its counts are of all
     * bodies received so far.
     */
    @Rule
    public final Collector collector = new Collector();

    private Application app;
    private MobileReporter reporter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh reporter for each test, as in a newly started app.
        Field instance = MobileReporter.class.getDeclaredField("instance");
        // The instance field is private, so reflection must open it before the static is set to
        // null.
        instance.setAccessible(true);
        instance.set(null, null);
        reporter = MobileReporter.getInstance();
        // The device's part: a battery state, no active network, and the permissions.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // With no active network, reports carry "No network activated". The sticky battery intent
        // of 45 out of 100 becomes "45.0%".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        // Initializing installs a default handler that chains to the one before it. Clearing it
        // keeps one test's handler out of the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void initializeChecksArgumentsAndPermissions() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> reporter.initialize(null, "svc"));
        assertThrows(IllegalArgumentException.class, () -> reporter.initialize(app, ""));

        // Denying just one of the two permissions PermissionUtils checks leaves the reporter
        // uninitialized, and a report made then sends nothing.
        shadowOf(app).denyPermissions(ACCESS_NETWORK_STATE);
        reporter.initialize(app, "svc");
        assertFalse(reporter.isInitialized());
        reporter.reportException(new IllegalStateException());
        assertEquals(0, collector.countAfterASecond());

        // initialize can be called again once the permission is granted.
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE);
        reporter.initialize(app, "svc");
        assertTrue(reporter.isInitialized());
    }

    @Test
    public void uncaughtExceptionIsSavedThenSentOnce() throws Exception {
        final List<Throwable> previous = new ArrayList<>();
        // Set before initialize, so the reporter's handler captures it as the previous handler and
        // passes the crash on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previous.add(throwable));
        reporter.initialize(app, "svc");

        Thread crashing = new Thread(() -> {
            String missing = null;
            missing.length();
        });
        crashing.start();
        // join returns after the crash has gone through both handlers on the crashing thread, so
        // the pending report is already on disk.
        crashing.join();
        assertTrue(previous.get(0) instanceof NullPointerException);

        // Reads the pending report, deletes it and posts it. received(1) waits for the
        // asynchronous post.
        reporter.sendPendingCrashReport();
        JSONObject report = collector.received(1).get(0);
        assertEquals("svc", report.getString("SERVICE"));
        assertEquals("AND_JAVA_NULL_POINTER_ACCESS", report.getString("KEY"));
        assertTrue(report.getString("__STACK_TRACE").contains("NullPointerException"));
        assertEquals(Build.MODEL, report.getString("__PHONE_MODEL_ID"));
        assertEquals("No network activated", report.getString("__NETWORK"));
        assertEquals("45.0%", report.getString("__BATTERY_STATUS"));
        assertEquals("1.2.3", report.getString("ADFIT_ACTS_APP_VERSION_NAME"));

        // The first send deleted the file, so a second call posts nothing and the count stays at
        // 1.
        reporter.sendPendingCrashReport();
        assertEquals(1, collector.countAfterASecond());
    }

    /**
     * Caught exceptions post right away under AND_CUSTOM_CAUGHT_EXCEPTION. The single-thread
     * dispatcher keeps their order, so index 0 is the svc report and index 1 is the other.
     */
    @Test
    public void caughtExceptionsAreSentUnderTheirOwnKey() throws Exception {
        reporter.initialize(app, "svc");
        reporter.reportException(new IllegalStateException());
        reporter.reportExceptionWithService(new NullPointerException(), "other");
        // A null exception posts nothing, as the count of 2 a second later confirms.
        reporter.reportException(null);

        List<JSONObject> reports = collector.received(2);
        assertEquals("AND_CUSTOM_CAUGHT_EXCEPTION", reports.get(0).getString("KEY"));
        assertEquals("svc", reports.get(0).getString("SERVICE"));
        assertEquals("AND_CUSTOM_CAUGHT_EXCEPTION", reports.get(1).getString("KEY"));
        assertEquals("other", reports.get(1).getString("SERVICE"));
        assertEquals(2, collector.countAfterASecond());
    }

    @Test
    public void webViewUrlCustomDataAndLogShowInLaterReports() throws Exception {
        reporter.initialize(app, "svc");
        Throwable fromWebView = new RuntimeException();
        // A stack whose frame is in an android.webkit class counts as a WebView error only once a
        // WebView URL is set.
        fromWebView.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("android.webkit.WebViewClient", "onPageFinished", "WebViewClient.java", 1)});
        // createCrashData builds a report without sending it, so its key can be checked directly.
        CrashDataBuilder builder = ReportCore.getInstance().getCrashDataBuilder();
        assertEquals("AND_JAVA_GENERAL_ERROR", builder.createCrashData(fromWebView).toJson().getString("KEY"));

        reporter.setWebViewUrl("https://m.example.com/page");
        reporter.setCustomData(Collections.singletonMap("user", "u-1"));
        reporter.addLogData("line");
        assertEquals("AND_JAVA_WEBVIEW_ERROR", builder.createCrashData(fromWebView).toJson().getString("KEY"));

        // The report carries the URL's host and the full URL, the custom map as a JSON string, and
        // each log line followed by a newline.
        reporter.reportException(new IllegalStateException());
        JSONObject report = collector.received(1).get(0);
        assertEquals("m.example.com", report.getString("HOST"));
        assertEquals("https://m.example.com/page", report.getString("REFERER"));
        assertEquals("u-1", new JSONObject(report.getString("__USER_CUSTOM_DATA")).getString("user"));
        assertEquals("line\n", report.getString("__CUSTOM_LOG_DATA"));
    }
}
