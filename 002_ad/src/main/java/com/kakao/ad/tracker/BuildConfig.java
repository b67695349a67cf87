package com.kakao.ad.tracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kakao.ad.tracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "0.2.7";
  public static final String SERVER_URL = "https://bc.tracker.example/bc";
  public static final String SERVICE_KEY = "YOUR_SERVICE_KEY";
  public static final String VERSION = "0.2.7";
}
