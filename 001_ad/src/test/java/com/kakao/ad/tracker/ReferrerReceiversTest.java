/*
 * Robolectric tests that send install-referrer broadcasts to the SDK's two receivers and check two
 * outcomes: whether the intent is passed on to AppReceiver, and what referrer ends up in the
 * default shared preferences under KakaoAdTracker.REFERRER_PREF_KEY. Each test sends several
 * broadcasts in sequence. The counts in AppReceiver.received and the stored value build up across
 * those steps, so each assertion depends on the deliveries before it.
 */
package com.kakao.ad.tracker;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.kakao.ad.common.Collector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


/**
 * The test manifest declares both receivers, each with a meta-data entry naming AppReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiversTest {

    /** The app's own install-referrer receiver. */
    public static class AppReceiver extends BroadcastReceiver {
        /**
         * Static, because Android makes a new receiver instance for each broadcast; this list is
         * how the test sees what was forwarded, and it outlives each test.
         */
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    @Rule
    public final Collector collector = new Collector();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before every test, because the static list would otherwise carry intents over
        // from earlier tests in the same JVM.
        AppReceiver.received.clear();
    }

    /** As the Play Store does: a broadcast to the app's receiver. */
    private void deliver(Class<? extends BroadcastReceiver> receiver, Intent intent) {
        app.sendBroadcast(intent.setClass(app, receiver));
        // The broadcast is only queued until the main looper is idled, so this line is what makes
        // onReceive run before deliver returns and the assertions look.
        shadowOf(getMainLooper()).idle();
    }

    private String storedReferrer() {
        // Returns null while no referrer has been stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(KakaoAdTracker.REFERRER_PREF_KEY, null);
    }

    @Test
    public void installReferrerReceiverForwardsAndStoresTheReferrer() throws Exception {
        // An intent with some other action is ignored: nothing is forwarded and nothing is stored.
        deliver(InstallReferrerReceiver.class, new Intent("com.example.OTHER").putExtra("referrer", "x"));
        assertTrue(AppReceiver.received.isEmpty());
        assertNull(storedReferrer());

        deliver(InstallReferrerReceiver.class, new Intent(InstallReferrerReceiver.ACTION_INSTALL_REFERRER)
                .putExtra("referrer", "utm_source%3Dtest"));
        // InstallReferrerReceiver forwards the referrer still percent-encoded and stores it that
        // way too.
        assertEquals("utm_source%3Dtest", AppReceiver.received.get(0).getStringExtra("referrer"));
        assertEquals("utm_source%3Dtest", storedReferrer());

        // An app may declare the receiver with no meta-data at all.
        ActivityInfo info = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, InstallReferrerReceiver.class), PackageManager.GET_META_DATA);
        info.metaData = null;
        // Re-registering the receiver without meta-data leaves no target to forward to, so the
        // next referrer is still stored but the forwarded count stays at 1.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        deliver(InstallReferrerReceiver.class, new Intent(InstallReferrerReceiver.ACTION_INSTALL_REFERRER)
                .putExtra("referrer", "utm_source%3Dother"));
        assertEquals(1, AppReceiver.received.size());
        assertEquals("utm_source%3Dother", storedReferrer());
    }

    @Test
    public void kakaoReceiverForwardsReportsAFailingTargetAndStoresTheDecodedReferrer() throws Exception {
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE);
        deliver(KakaoAdInstallReferrerReceiver.class,
                new Intent(KakaoAdInstallReferrerReceiver.COM_ANDROID_VENDING_INSTALL_REFERRER));
        // A broadcast with no referrer extra is still forwarded, but nothing is stored.
        assertEquals(1, AppReceiver.received.size());
        assertNull(storedReferrer());

        deliver(KakaoAdInstallReferrerReceiver.class,
                new Intent(KakaoAdInstallReferrerReceiver.COM_ANDROID_VENDING_INSTALL_REFERRER)
                        .putExtra("referrer", "utm_source%3Dtest"));
        assertEquals(2, AppReceiver.received.size());
        // Unlike InstallReferrerReceiver, this receiver stores the decoded form, so "%3D" becomes
        // "=".
        assertEquals("utm_source=test", storedReferrer());

        // The missing class named in the meta-data is reported once per broadcast.
        JSONObject report = collector.received(2).get(0);
        // The report is a caught-exception event, and its stack trace names the class from the
        // meta-data that could not be loaded.
        assertEquals("AND_CUSTOM_CAUGHT_EXCEPTION", report.getString("KEY"));
        assertTrue(report.getString("__STACK_TRACE").contains("com.example.MissingReceiver"));
    }
}
