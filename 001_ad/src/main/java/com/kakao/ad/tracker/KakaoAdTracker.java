/*
 * Provides the tracker singleton that sets up event reporting and sends events. initialize stores
 * the context and client id, then runs the setup on a new thread: it checks permissions, starts
 * the crash reporter or shows an alert, and calls setUpTracking. setUpTracking builds four
 * template objects from app, device and ad-ID data, sets the volatile initialized flag, and sends
 * an install or launch event. trackEvent copies those templates for each event, adds fresh ad
 * identifiers, and sends the JSON through EventDispatcher. Before setup finishes, trackEvent only
 * logs and shows an alert.
 */
package com.kakao.ad.tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.kakao.ad.common.CommonConfig;
import com.kakao.ad.common.EventDispatcher;
import com.kakao.ad.common.Logger;
import com.kakao.ad.common.event.AppInstallEvent;
import com.kakao.ad.common.event.AppLaunchEvent;
import com.kakao.ad.common.event.BillingInfo;
import com.kakao.ad.common.event.ContentInfo;
import com.kakao.ad.common.event.Event;
import com.kakao.ad.common.event.EventPayload;
import com.kakao.ad.common.event.UserData;
import com.kakao.ad.common.report.MobileReporter;
import com.kakao.ad.common.util.AdIdInfo;
import com.kakao.ad.common.util.AdIdProvider;
import com.kakao.ad.common.util.AppUtils;
import com.kakao.ad.common.util.DeviceUtils;
import com.kakao.ad.common.util.PermissionUtils;
import com.kakao.ad.common.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class KakaoAdTracker {

    /**
     * The constant INSTALLED_PREF_KEY.
     */
    public static final String INSTALLED_PREF_KEY = "kakao-ad-tracker-installed";
    /**
     * The constant REFERRER_PREF_KEY.
     */
    public static final String REFERRER_PREF_KEY = "kakao-ad-tracker-install-referrer";

    private static final String TAG = KakaoAdTracker.class.getSimpleName();

    /**
     * The charset name passed to URLEncoder.encode for each app and device string in
     * setUpTracking.
     */
    private static final String ENCODING = "UTF8";

    /**
     * My SDK instance
     */
    private static KakaoAdTracker instance;

    private Context context;

    private String clientId;

    /**
     * This flag is written on the setup thread and read by trackEvent on the caller's thread. It
     * is set only after all four templates are assigned, so true means they exist.
     */
    private volatile boolean initialized = false;

    /**
     * Templates built once in setUpTracking. trackEvent copies them, then clientInfo's copy
     * becomes the event payload and the other three are attached to it.
     */
    private EventPayload clientInfo;
    private BillingInfo appInfo;
    private UserData deviceInfo;
    private ContentInfo sdkInfo;

    /**
     * Gets a KakaoAdTracker instance.
     * The KakaoAdTracker is a singleton class. So have only one instance.
     *
     * @return the instance
     */
    public static synchronized KakaoAdTracker getInstance() {
        // Because the method is synchronized, concurrent first calls still create just one
        // instance.
        if (instance == null) {
            instance = new KakaoAdTracker();
        }

        return instance;
    }


    /**
     * Initialize the ad tracker SDK.
     *
     * @param context  the context
     * @param clientId the client id
     */
    public void initialize(final Context context, final String clientId) {
        // The check only logs, and the given values are still stored and used below.
        if (context == null) {
            Logger.logError("Argument context cannot be null in initialize()");
        }

        if (StringUtils.isBlank(clientId)) {
            Logger.logError(ErrorCode.UNKNOWN_CLIENT_ID.toString());
        }
        Logger.logDebug(TAG, "initialize");

        this.context = context;
        this.clientId = clientId;

        // Setup runs off the caller's thread, so initialize returns at once. trackEvent calls made
        // before the thread sets initialized take the not-initialized branch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    final boolean hasPermission = PermissionUtils.hasRequiredPermissions(context);
                    if (hasPermission) {
                        // The reporter is initialized with the build's APP_KEY before any pending
                        // crash report is sent.
                        MobileReporter.getInstance().initialize(context, TrackerBuildConfig.APP_KEY);
                        MobileReporter.getInstance().sendPendingCrashReport();
                        Logger.logInfo("Activated Acme Ad Tracker");
                    } else {
                        Logger.logError(ErrorCode.PERMISSION_DENIED.toString());
                        // A dialog needs a looper thread, so it is shown from the main one.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(context)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle("Acme Ad Tracker SDK")
                                        .setMessage(ErrorCode.PERMISSION_DENIED.toString())
                                        .setCancelable(false)
                                        .show();
                            }
                        });
                    }
                    // setUpTracking runs whether or not the permissions are present.
                    try {
                        setUpTracking(context);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    } catch (final TrackerException e) {
                        // TrackerException overrides printStackTrace to do nothing, so these
                        // failures produce no output.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Tracks event.
     *
     * @param event the event
     */
    public void trackEvent(final Event event) {
        String message;
        // Starts empty, so the lookups below yield null if collecting the identifiers fails.
        Map<String, String> adIds = new HashMap<String, String>();
        if (initialized) {
            EventPayload eventInfo = null;
            try {
                // Copies keep per-event changes, such as the name and type set below, out of the
                // templates shared by later events.
                eventInfo = clientInfo.copy();
                eventInfo.billing = appInfo.copy();
                eventInfo.userData = deviceInfo.copy();
                eventInfo.content = sdkInfo.copy();
                // Ad identifiers are read again for each event, so a later change to
                // limit-ad-tracking shows up in later events.
                adIds = collectAdIdentifiers(context);
            } catch (final CloneNotSupportedException e) {
                // failed to clone payload
                e.printStackTrace();
            } catch (final TrackerException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            eventInfo.name = adIds.get("adId");
            // The fresh dnt value replaces the one copied from the deviceInfo template.
            eventInfo.userData.type = adIds.get("dnt");
            eventInfo.title = event.getEventName();
            eventInfo.event = event;

            try {
                // Sends to CommonConfig's base URL. Any failure is swallowed, so the caller never
                // learns that an event was lost.
                EventDispatcher.getInstance(context).send(CommonConfig.getBaseUrl(), eventInfo.toJson());
            } catch (final Exception e) {
                //fail to send event
                e.printStackTrace();
            }
        } else {
            message = "Ensure that you initialize the SDK";
            Logger.logError(message);
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Acme Ad Tracker SDK")
                    .setMessage(message)
                    .setCancelable(false)
                    .show();
        }
    }


    /**
     * Collect ad identifiers map.
     *
     * @param context the context
     * @return the map
     * @throws IOException      the io exception
     * @throws TrackerException the tracker exception
     */
    private Map<String, String> collectAdIdentifiers(final Context context) throws IOException, TrackerException {
        final HashMap<String, String> adIds = new HashMap<String, String>();
        // There are three cases: an emulator gives "EMULATOR" with dnt "N"; limited ad tracking
        // gives the fixed ID below with dnt "Y"; otherwise the device's ad ID is used with dnt
        // "N".
        if (DeviceUtils.isEmulator()) {
            adIds.put("adId", "EMULATOR");
            adIds.put("dnt", "N");
        } else {
            final AdIdInfo adIdInfo = AdIdProvider.getAdIdInfo(context);
            if (adIdInfo.isLimitAdTracking()) {
                adIds.put("adId", "00000000-0000-0000-0000-000000000000");
                adIds.put("dnt", "Y");
            } else {
                adIds.put("adId", adIdInfo.getAdId());
                adIds.put("dnt", "N");
            }
        }
        return adIds;
    }


    /**
     * Sets up tracking.
     *
     * @param context the context
     * @throws IOException      the io exception
     * @throws TrackerException the tracker exception
     */
    public void setUpTracking(final Context context) throws IOException, TrackerException {
        // The check throws before any field changes, so initialized stays false.
        if (context == null) {
            throw new TrackerException(ErrorCode.SDK_EXCEPTION, "Context null");
        }

        //get app/device params
        final String appKey = URLEncoder.encode(context.getPackageName(), ENCODING);
        // Values are URL-encoded, so an app name "My App" is stored as "My+App". Device key and
        // value below are stored unencoded.
        final String appName = URLEncoder.encode(AppUtils.getAppName(context), ENCODING);
        final String appVersion = URLEncoder.encode(AppUtils.getAppVersion(context), ENCODING);
        final String deviceModel = URLEncoder.encode(Build.MODEL, ENCODING);
        final String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, ENCODING);
        final String sdkVersion = URLEncoder.encode(TrackerBuildConfig.SDK_VERSION, ENCODING);
        final String deviceKey = DeviceUtils.getDeviceKey(context);
        final String deviceValue = DeviceUtils.getDeviceValue(context);
        final String dnt = (CommonConfig.isDebugMode() || DeviceUtils.isEmulator()) ? "Y" : "N";
        // The ad-ID lookup can throw here, before any template is built.
        final Map<String, String> adIds = collectAdIdentifiers(context);

        // The payload carries the client id given to initialize and the current ad ID.
        clientInfo = new EventPayload();
        clientInfo.id = clientId;
        clientInfo.name = adIds.get("adId");

        appInfo = new BillingInfo();
        appInfo.key = appKey;
        appInfo.value = appVersion;

        deviceInfo = new UserData();
        deviceInfo.key = deviceKey;
        deviceInfo.value = deviceValue;
        deviceInfo.type = adIds.get("dnt");

        sdkInfo = new ContentInfo();
        sdkInfo.label = sdkVersion;

        // The flag must be set before the trackEvent calls below, or they would take the
        // not-initialized branch.
        initialized = true;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On first run the key is missing, so the method writes "Y" and sends an install event;
        // each later setup sends a launch event. The referrer is null if no referrer broadcast was
        // stored yet.
        if (StringUtils.isEmpty(prefs.getString(INSTALLED_PREF_KEY, null))) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(INSTALLED_PREF_KEY, "Y");
            editor.apply();
            // The install referrer that the referrer receivers stored, if it came already.
            final AppInstallEvent appInstall = new AppInstallEvent();
            appInstall.referrer = prefs.getString(REFERRER_PREF_KEY, null);
            trackEvent(appInstall);
        } else {
            trackEvent(new AppLaunchEvent());
        }
    }

}
