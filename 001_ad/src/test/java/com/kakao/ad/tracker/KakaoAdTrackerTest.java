/*
 * Runs KakaoAdTracker under Robolectric against the Collector rule's stub. The tests check the
 * AppInstall and AppLaunch payloads, the fields of tracked events, the dialogs shown when the SDK
 * is used before setup or without permissions, and the TrackerException thrown by setup without
 * Play services. Each test resets the singleton, fixes ANDROID_ID to "device-1" and grants both
 * permissions. received(n) waits until n bodies in all have arrived, so indexes run across the
 * whole test.
 */
package com.kakao.ad.tracker;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.kakao.ad.common.Collector;
import com.kakao.ad.common.event.PurchaseEvent;
import com.kakao.ad.common.event.PurchasedItem;
import com.kakao.ad.common.event.SearchEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class KakaoAdTrackerTest {

    @Rule
    public final Collector collector = new Collector();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh tracker for each test, as in a newly started app.
        Field instance = KakaoAdTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // DeviceUtils.getDeviceKey reads this value, which becomes userData.key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE);
    }

    /**
     * A fingerprint starting with "generic" makes DeviceUtils.isEmulator true. Tests that need
     * setup to succeed call this first, since Play services are absent here.
     */
    private static void onEmulator() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A/1:userdebug/dev-keys");
    }

    @Test
    public void initializeSendsAppInstallThenAppLaunch() throws Exception {
        onEmulator();
        // A referrer stored under REFERRER_PREF_KEY before initialize appears as the AppInstall
        // event's referrer.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(KakaoAdTracker.REFERRER_PREF_KEY, "utm_source=test").commit();
        KakaoAdTracker.getInstance().initialize(app, "client-1");

        // AppInstall names the device EMULATOR. Under userData it puts ANDROID_ID and a value
        // holding Build.MODEL, under billing the package and its versionName, and under
        // content.label the SDK version.
        JSONObject install = collector.received(1).get(0);
        assertEquals("AppInstall", install.getString("title"));
        assertEquals("client-1", install.getString("id"));
        assertEquals("utm_source=test", install.getJSONObject("event").getString("referrer"));
        assertEquals("EMULATOR", install.getString("name"));
        assertEquals("N", install.getJSONObject("userData").getString("type"));
        assertEquals("device-1", install.getJSONObject("userData").getString("key"));
        assertTrue(install.getJSONObject("userData").getString("value").contains(Build.MODEL));
        assertEquals("com.kakao.ad.tracker", install.getJSONObject("billing").getString("key"));
        assertEquals("1.2.3", install.getJSONObject("billing").getString("value"));
        assertEquals(TrackerBuildConfig.SDK_VERSION, install.getJSONObject("content").getString("label"));

        // setUpTracking sends AppLaunch as the second body overall, hence received(2).get(1).
        KakaoAdTracker.getInstance().setUpTracking(app);
        assertEquals("AppLaunch", collector.received(2).get(1).getString("title"));
    }

    @Test
    public void trackEventPostsTheEventsFields() throws Exception {
        onEmulator();
        KakaoAdTracker.getInstance().initialize(app, "client-1");
        // Consumes the AppInstall body, so the purchase is index 1 and the search index 2.
        collector.received(1);

        PurchaseEvent purchase = new PurchaseEvent();
        purchase.currency = Currency.getInstance("KRW");
        purchase.price = 9.5;
        purchase.quantity = 2;
        ArrayList<PurchasedItem> items = new ArrayList<>();
        for (String name : new String[] {"shirt", "hat"}) {
            PurchasedItem item = new PurchasedItem();
            item.name = name;
            items.add(item);
        }
        purchase.setItems(items);
        SearchEvent search = new SearchEvent();
        search.query = "shoes";
        KakaoAdTracker.getInstance().trackEvent(purchase);
        KakaoAdTracker.getInstance().trackEvent(search);

        List<JSONObject> payloads = collector.received(3);
        JSONObject sent = payloads.get(1);
        assertEquals("Purchase", sent.getString("title"));
        assertEquals("client-1", sent.getString("id"));
        assertEquals("KRW", sent.getJSONObject("event").getString("currency"));
        // Numbers go out as strings, so price 9.5 is "9.5" and quantity 2 is "2". Items keep their
        // list order, so index 1 is the hat.
        assertEquals("9.5", sent.getJSONObject("event").getString("price"));
        assertEquals("2", sent.getJSONObject("event").getString("quantity"));
        assertEquals("hat", sent.getJSONObject("event").getJSONArray("items").getJSONObject(1).getString("name"));
        assertEquals("Search", payloads.get(2).getString("title"));
        assertEquals("shoes", payloads.get(2).getJSONObject("event").getString("query"));
    }

    @Test
    public void trackEventBeforeSetupShowsDialogAndSendsNothing() throws Exception {
        // Not an emulator: without Play services setup fails and the tracker stays uninitialized.
        KakaoAdTracker.getInstance().initialize(app, "client-1");
        // The tracker stays uninitialized, so trackEvent shows the dialog and posts nothing. The
        // count of 0 shows that not even AppInstall went out.
        KakaoAdTracker.getInstance().trackEvent(new SearchEvent());

        assertEquals("Ensure that you initialize the SDK",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, collector.countAfterASecond());
    }

    @Test
    public void initializeWithoutPermissionsShowsDialogAndStillSendsAppInstall() throws Exception {
        onEmulator();
        shadowOf(app).denyPermissions(INTERNET, ACCESS_NETWORK_STATE);
        KakaoAdTracker.getInstance().initialize(app, "client-1");

        assertEquals("AppInstall", collector.received(1).get(0).getString("title"));
        // Even with both permissions denied, AppInstall goes out. The permission dialog appears
        // only after idle runs the work queued on the main looper.
        shadowOf(getMainLooper()).idle();
        assertEquals(ErrorCode.PERMISSION_DENIED.toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void setUpWithoutPlayServicesThrows() {
        // The failure comes back as a TrackerException coded SDK_EXCEPTION, the code AdIdProvider
        // uses when Play services fail.
        TrackerException thrown = assertThrows(TrackerException.class,
                () -> KakaoAdTracker.getInstance().setUpTracking(app));
        assertEquals(ErrorCode.SDK_EXCEPTION, thrown.getErrorCode());
    }
}
