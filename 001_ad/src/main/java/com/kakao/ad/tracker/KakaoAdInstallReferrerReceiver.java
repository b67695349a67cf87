/*
 * Handles the Google Play install-referrer broadcast by first passing the same intent to other
 * receivers listed in this receiver's manifest meta-data, then URL-decoding the referrer extra and
 * saving it to the default SharedPreferences under KakaoAdTracker.REFERRER_PREF_KEY.
 * MobileReporter is initialized when PermissionUtils approves, and it receives every exception
 * caught during forwarding or saving.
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
import android.util.Log;

import com.kakao.ad.common.report.MobileReporter;
import com.kakao.ad.common.util.PermissionUtils;

import java.net.URLDecoder;
import java.util.Iterator;

public class KakaoAdInstallReferrerReceiver extends BroadcastReceiver
{
	/** Receives install referrer information from Google Play */
	public static final String COM_ANDROID_VENDING_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	public static final String REFERRER_KEY = "referrer";
							 
	private static final String	tag	= KakaoAdInstallReferrerReceiver.class.getSimpleName();
	
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{	
		// Stops before any reporter setup or forwarding, so a null intent has no side effects
		// beyond the log.
		if (intent == null) 
		{
			Log.e(tag, "Intent is null");
			return;
		}
		if (PermissionUtils.hasRequiredPermissions(context)) 
		{
			MobileReporter.getInstance().initialize(context, BuildConfig.SERVICE_KEY);
		}

		if (intent.getAction().equals(COM_ANDROID_VENDING_INSTALL_REFERRER)) 
		{			
			
			final ComponentName self               = new ComponentName(context, KakaoAdInstallReferrerReceiver.class);
			
			if (PermissionUtils.hasRequiredPermissions(context)) 
			{
				MobileReporter.getInstance().initialize(context, BuildConfig.SERVICE_KEY);
			}
			
			try 
			{			
				// GET_META_DATA is required; without it metaData comes back null and nothing is
				// forwarded.
				ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(self, PackageManager.GET_META_DATA);
				
				if (receiverInfo != null && receiverInfo.metaData != null && receiverInfo.metaData.keySet() != null) 
				{
					Bundle metaData = receiverInfo.metaData;
					
					// Forward the intent to every receiver class listed in the meta-data
					Iterator<String> keysIterator = metaData.keySet().iterator();
					// Each meta-data value, whatever its key, is treated as a receiver class name.
					while (keysIterator.hasNext()) 
					{
						
						Object value = metaData.get(keysIterator.next());
						String className = value.toString();
						
						// A relative name is resolved against the app package, for example
						// ".MyReceiver" in package "com.example.app" becomes
						// "com.example.app.MyReceiver".
						if (className.startsWith(".")) 
						{
							className = context.getApplicationContext().getPackageName() + className;
						}
						
						try 
						{
							Class<?> clazz = Class.forName(className);
	
							// Needs an accessible no-argument constructor; any failure is caught
							// below, so the loop still tries the remaining classes.
							Object instance = clazz.newInstance();
							if (instance instanceof BroadcastReceiver) 
							{
								Log.v(tag, "Forwarding intent to " + className);
								((BroadcastReceiver)instance).onReceive(context, intent);
							}
							else 
							{
								Log.w(tag, "Expecting a className to be a broadcast receiver!");
							}
							
						} 
						catch (Exception e) 
						{
							Log.w(tag, "Unable to instantiate class " + className);
							MobileReporter.getInstance().reportException(e);
						} 
					}
				}
			} 
			catch (Exception e) 
			{
				MobileReporter.getInstance().reportException(e);
			} 
			
			
			
			// Forwarding has already run, so listed receivers get the intent even when it carries
			// no extras.
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Log.e(tag, "No data in intent");
				return;
			}
			
			String referrer = intent.getStringExtra(REFERRER_KEY);
			
			if (referrer != null) {
				try {
					// Turns, for example, "utm_source%3Dplay" into "utm_source=play".
					String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					String storedReferrer 	= prefs.getString(KakaoAdTracker.REFERRER_PREF_KEY, null);
					
					// Writes only when the value changed; with nothing stored yet, storedReferrer
					// is null and the write always happens.
					if (!decodedReferrer.equals(storedReferrer)) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(KakaoAdTracker.REFERRER_PREF_KEY, decodedReferrer);
						// apply() saves in the background and does not report whether the write
						// succeeded.
						editor.apply();
					}
				} catch (Exception e) {
					MobileReporter.getInstance().reportException(e);
				} 
			} 


		} 	
	} 
}
