/*
 * Fixed build constants. Shown code reads APP_KEY when initializing the crash reporter and
 * SDK_VERSION as the URL-encoded SDK label in each payload.
 */
package com.kakao.ad.tracker;

@SuppressWarnings("all")
public final class TrackerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kakao.ad.tracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "0.2.4-SNAPSHOT";
  public static final String BASE_URL = "http://tracker.example/bc";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String SDK_VERSION = "0.2.4-SNAPSHOT";
}
