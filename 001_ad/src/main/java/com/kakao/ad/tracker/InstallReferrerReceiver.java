/*
 * Handles the install-referrer broadcast. It first passes the same intent to every receiver class
 * listed in its own manifest meta-data. It then reads the referrer extra and stores it in the
 * default shared preferences under KakaoAdTracker.REFERRER_PREF_KEY. setUpTracking later reads
 * that key to fill the install event. Other broadcast actions are ignored.
 */
package com.kakao.ad.tracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.kakao.ad.common.Logger;

import java.util.Locale;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * The constant ACTION_INSTALL_REFERRER.
     */
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    /**
     * The constant REFERRER_KEY.
     */
    public static final String REFERRER_KEY = "referrer";

    private static final String TAG = InstallReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Check if Play Store sent a broadcast for install referrer
        if (!intent.getAction().equals(ACTION_INSTALL_REFERRER)) {
            return;
        }
        //call all the receivers that use meta-data declared in manifest
        dispatchMetaDataReceivers(context, intent);
        // Reads the extra that the sender put under the "referrer" key. The value may be null if
        // that key is absent, and null is then stored as it is.
        final Bundle extras = intent.getExtras();
        final String referrer = extras.getString(REFERRER_KEY);
        Logger.logDebug(TAG, REFERRER_KEY.toUpperCase(Locale.US) + ": " + referrer);

        // Save referrer value to shared preferences, if nothing saved before or if new value is different from saved value.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String referrerValue = sharedPreferences.getString(KakaoAdTracker.REFERRER_PREF_KEY, null);
        // Writes only when nothing is stored yet or the value has changed, so repeated identical
        // broadcasts cause no writes. apply() stores the value asynchronously.
        if (referrerValue == null || !referrerValue.equals(referrer)) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KakaoAdTracker.REFERRER_PREF_KEY, referrer);
            editor.apply();
        }
    }

    /**
     * Looks up this receiver's own manifest entry with its meta-data. Each meta-data value, not
     * its key, names a BroadcastReceiver class to forward the intent to. This runs before the
     * referrer is saved, so forwarded receivers run first.
     */
    private void dispatchMetaDataReceivers(final Context context, final Intent intent) {
        final ComponentName component = new ComponentName(context, getClass());
        try {
            final ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                final Bundle meta = activityInfo.metaData;
                for (final String className : meta.keySet()) {
                    String receiverClassName = meta.getString(className);
                    // A relative name is resolved against the application package, so
                    // ".MyReceiver" in an app "com.example.app" becomes
                    // "com.example.app.MyReceiver".
                    if (receiverClassName.startsWith(".")) {
                        receiverClassName = context.getApplicationContext().getPackageName() + receiverClassName;
                    }
                    final Class<?> receiverClass = Class.forName(receiverClassName);
                    if (receiverClass == null) {
                        continue;
                    }
                    // newInstance needs an accessible no-argument constructor; the created
                    // receiver gets the same context and intent.
                    final BroadcastReceiver receiver = (BroadcastReceiver) receiverClass.newInstance();
                    receiver.onReceive(context, intent);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // Every catch is outside the loop, so one bad entry ends forwarding for all entries
            // after it.
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        }
    }
}
