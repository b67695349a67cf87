/*
 * Builds a CrashData record for a throwable from three sources. These are the state given through
 * the setters (service name, current web view URL and custom data), the app start Time passed to
 * the constructor, and device, memory, storage, battery, network and locale values read while
 * createCrashData runs. getErrorKey and getHost both depend on currentUrl, so a URL set before a
 * crash changes the error key and decides whether HOST and REFERER are added. The other public
 * getters expose single values through the same helpers.
 */
package com.kakao.ad.common.report.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import com.kakao.ad.common.report.MobileReporter;

public class CrashDataBuilder {

    private final Context context;

    /**
     * App start time from the caller, written as __APP_START_DATE; the crash date uses a new Time
     * set to now.
     */
    private final Time time;

    /**
     * URL of the current web view page; it decides the HOST, REFERER and webview error key; null
     * until setCurrentUrl is called.
     */
    private String currentUrl = null;

    private String serviceName = null;

    /**
     * Kept by reference, so later changes to the caller's map show up in later records.
     */
    private Map<String, String> customData = null;

    public CrashDataBuilder(Context context, Time time) {
        this.context = context;
        this.time = time;
    }

    /**
     * Prints the throwable's trace and then the trace of each cause down the getCause chain into
     * one string; a null throwable gives an empty string.
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        Throwable cause = throwable;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        return stringWriter.toString();
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setCustomData(Map<String, String> customData) {
        this.customData = customData;
    }

    /**
     * All steps run in one try block: the first step that throws stops the filling, the error is
     * logged, and the record is returned with only the keys put so far. SERVICE and the library
     * version come first, so a later failure does not lose them.
     */
    public CrashData createCrashData(Throwable th) {
        CrashData crashData = new CrashData();

        try {
            crashData.put(ReportKey.SERVICE, serviceName);

            crashData.put(ReportKey.__REPORT_LIB_VERSION, MobileReporter.getInstance().getVersion());
            crashData.put(ReportKey.__OS, "android");

            // With a null throwable, the key, host, referer and stack trace are left out and only
            // environment data is recorded.
            if (th != null) {
                String errKey = getErrorKey(th);
                crashData.put(ReportKey.KEY, errKey);

                String host = getHost();
                // getHost gives "" when no URL is set and null for a malformed one; in both cases
                // HOST and REFERER are left out together.
                if (!TextUtils.isEmpty(host)) {
                    crashData.put(ReportKey.HOST, host);
                    crashData.put(ReportKey.REFERER, currentUrl);
                }

                // Stack Trace
                crashData.put(ReportKey.__STACK_TRACE, stackTraceToString(th));
            }


            // Custom data is stored as one JSON text string, and only when the map has entries.
            if (customData != null && customData.size() > 0) {
                crashData.put(ReportKey.__USER_CUSTOM_DATA, new JSONObject(customData).toString());
            }

            // App Package Name
            crashData.put(ReportKey.__PACKAGE_NAME, "com.kakao.adfit.acts");


            crashData.put(ReportKey.__APP_START_DATE, time.format3339(false));

            crashData.put(ReportKey.__PHONE_MODEL_ID, Build.MODEL);
            crashData.put(ReportKey.__BRAND, Build.BRAND);
            crashData.put(ReportKey.__SDK_VERSION, Build.VERSION.RELEASE);
            crashData.put(ReportKey.__CPU_ABI, Build.CPU_ABI);
            // CPU_ABI2 is read only on API level 8 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                crashData.put(ReportKey.__CPU_ABI2, Build.CPU_ABI2);
            }
            crashData.put(ReportKey.__DISPLAY, Build.DISPLAY);




            // Every orientation other than portrait, undefined included, is reported as Landscape.
            if (context.getApplicationContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                crashData.put(ReportKey.__UI_ORIENTATION, "Portrait");
            } else {
                crashData.put(ReportKey.__UI_ORIENTATION, "Landscape");
            }

            crashData.put(ReportKey.__FREE_RAM_PERCENT, String.format("%.1f%%", MemoryInfo.getFreeRamPercent(context)));
            crashData.put(ReportKey.__FREE_RAM_SIZE, String.format("%.1f MB", MemoryInfo.getFreeRamSize(context)));
            crashData.put(ReportKey.__TOTAL_RAM_SIZE, String.format("%.1f MB", MemoryInfo.getTotalRamSize()));

            crashData.put(ReportKey.__FREE_SPACE_PERCENT, String.format("%.1f%%", StorageInfo.getFreeSpacePercent()));
            crashData.put(ReportKey.__FREE_SPACE_SIZE, String.format("%.1f GB", StorageInfo.getFreeSpaceSize()));
            crashData.put(ReportKey.__TOTAL_SPACE_SIZE, String.format("%.1f GB", StorageInfo.getTotalSpaceSize()));

            Time currentTime = new Time();
            currentTime.setToNow();
            crashData.put(ReportKey.__APP_CRASH_DATE, currentTime.format3339(false));

            crashData.put(ReportKey.__INSTALLATION_ID, InstallationId.get(context));

            crashData.put(ReportKey.__DEVICE_FEATURES, DeviceFeatures.get(context));
            crashData.put(ReportKey.__ENVIRONMENT, EnvironmentInfo.describe(Environment.class));


            // App Version Name
            // App Version Code
            crashData.put(ReportKey.__APP_VERSION_NAME, "0.2.4-SNAPSHOT");
            crashData.put(ReportKey.__NETWORK, getNetworkStatus());
            // The version name and code here are fixed strings; the host app's own package and
            // version name are recorded under the ADFIT_ACTS keys at the end.
            crashData.put(ReportKey.__APP_VERSION_CODE, "1");

            // registerReceiver with a null receiver returns the sticky battery intent without
            // registering anything. The level is divided by EXTRA_SCALE, so level 45 with scale 50
            // gives "90.0%", and -1 from either extra gives "N/A".
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                crashData.put(ReportKey.__BATTERY_STATUS, String.format("%.1f%%", (float)level / scale * 100.0f));
            } else {
                crashData.put(ReportKey.__BATTERY_STATUS, "N/A");
            }

            int plugged = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    .getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count as plugged in; any other value, including -1 when the extra is
            // missing, gives No.
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                crashData.put(ReportKey.__PLUGGED_IN, "Yes");
            } else {
                crashData.put(ReportKey.__PLUGGED_IN, "No");
            }

            if (Debug.isDebuggerConnected()) {
                crashData.put(ReportKey.__DEBUGGER_ATTACHED, "Yes");
            } else {
                crashData.put(ReportKey.__DEBUGGER_ATTACHED, "No");
            }

            crashData.put(ReportKey.__REPORT_LOCALE, context.getApplicationContext().getResources().getConfiguration().locale.getDisplayName());
            // Looks up the default zone by its ID and records its long display name.
            crashData.put(ReportKey.__TIME_ZONE, TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName());

            // Screen Dimensions
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            crashData.put(ReportKey.__SCREEN_WIDTH, Integer.toString(metrics.widthPixels));
            crashData.put(ReportKey.__SCREEN_HEIGHT, Integer.toString(metrics.heightPixels));
            // The brightness setting runs from 0 to 255 and is divided by 256, so 128 gives
            // "50.0%"; -1 is returned when the setting cannot be read.
            int screenBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, -1);
            crashData.put(ReportKey.__SCREEN_BRIGHTNESS, String.format("%.1f%%", (double) screenBrightness / 256 * 100));


            // App Uptime
            // Milliseconds since boot including deep sleep. Example: 90,000,000 ms gives "01 days
            // 01:00"; days wrap at 365.
            long uptimeMillis = SystemClock.elapsedRealtime();

            // The divisors are int products; the largest, 86,400,000 ms for one day, fits in an
            // int, and dividing the long uptime by them keeps each result a long.
            long minutes = (uptimeMillis / (1000 * 60)) % 60;
            long hours = (uptimeMillis / (1000 * 60 * 60)) % 24;
            long days = (uptimeMillis / (1000 * 60 * 60 * 24)) % 365;

            crashData.put(ReportKey.__UPTIME, String.format("%02d days %02d:%02d", days, hours, minutes));


            // Currency Symbol
            NumberFormat format = NumberFormat.getCurrencyInstance();
            // Currency of the default locale's currency format; its symbol is recorded, for
            // example "$" in a US locale.
            Currency currency = format.getCurrency();
            crashData.put(ReportKey.__CURRENCY, currency.getSymbol());

            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A null default proximity sensor means the device has none.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
                crashData.put(ReportKey.__PROXIMITY_SENSOR_ENABLED, "Yes");
            } else {
                crashData.put(ReportKey.__PROXIMITY_SENSOR_ENABLED, "No");
            }


            // Custom LogCat data
            crashData.put(ReportKey.__CUSTOM_LOG_DATA, LogBuffer.getLogData());


            // Records the host app's real package and version name, unlike the fixed strings
            // above; a null version name is written as "not set".
            crashData.put(ReportKey.ADFIT_ACTS_PACKAGE_NAME, context.getPackageName());
            String version = AppInfo.getVersionName(context);
            crashData.put(ReportKey.ADFIT_ACTS_APP_VERSION_NAME, version != null ? version : "not set");

        } catch (Throwable ex) {
            Log.e("MobileReportLib", "[createCrashData] " + ex.getMessage());
        }

        return crashData;
    }

    /**
     * Reports "mobile" only when the active connected network's type name is MOBILE. Any other
     * connected type is reported as "wifi", and when no network is active or connected the result
     * is "No network activated". MobileReporter checks ACCESS_NETWORK_STATE before it initializes.
     */
    @SuppressLint("MissingPermission")
    private String getNetworkStatus() {
        if (null == context) {
            return "Context was not given";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return "Couldn't get the connection manager";
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getTypeName().equals("MOBILE")) {
                return "mobile";
            } else {
                return "wifi";
            }
        }

        return "No network activated";
    }

    /**
     * Returns "" when no URL is set, the host part when the URL parses, and null after logging a
     * MalformedURLException.
     */
    private String getHost() {
        if (currentUrl == null) { return ""; }

        String host = null;
        try {
            URL url = new URL(currentUrl);
            host = url.getHost();
        } catch (MalformedURLException ex) {
            Log.d("MobileReportLib", "[getHost] " + ex.getLocalizedMessage());
        }

        return host;
    }

    /**
     * Only when a current URL is set, scans the throwable's own stack frames (not those of its
     * causes) for a class name containing webkit or webview in any letter case. A match gives
     * AND_JAVA_WEBVIEW_ERROR and takes precedence, so a NullPointerException raised inside
     * android.webkit code with a URL set is still classed as a webview error. Otherwise
     * NullPointerException, OutOfMemoryError and all other throwables map to their own keys.
     */
    private String getErrorKey(Throwable th) {
        String ret = null;

        if (currentUrl != null) {
            for (StackTraceElement element : th.getStackTrace()) {
                if (element.getClassName().toLowerCase().contains("webkit") ||
                        element.getClassName().toLowerCase().contains("webview")) {
                    ret = "AND_JAVA_WEBVIEW_ERROR";
                    break;
                }
            }
        }

        if (null == ret) {
            if (th instanceof NullPointerException) {
                ret = "AND_JAVA_NULL_POINTER_ACCESS";
            } else if (th instanceof OutOfMemoryError) {
                ret = "AND_JAVA_OUT_OF_MEMORY";
            } else {
                ret = "AND_JAVA_GENERAL_ERROR";
            }
        }

        return ret;
    }

    /**
     * Skips null and empty entries and ends each kept line with a newline, so {"a", "", "b"} gives
     * "a\nb\n" and an empty array gives ""; it reads no builder state.
     */
    public String joinLines(String[] lines) {
        StringWriter writer = new StringWriter();
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                writer.write(line);
                writer.append('\n');
            }
        }
        return writer.toString();
    }

    public String getAppVersion() {
        return AppInfo.getVersionName(context);
    }

    public String getVersionCode() {
        return String.format("%d", AppInfo.getVersionCode(context));
    }

    public String getInstallationId() {
        return InstallationId.get(context);
    }

    /**
     * Same display-name lookup as the __TIME_ZONE entry in createCrashData.
     */
    public String getTimeZoneName() {
        return TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName();
    }
}
