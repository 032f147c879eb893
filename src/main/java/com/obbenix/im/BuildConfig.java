package com.obbenix.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jgxxzx.zzeyt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "im";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "1.0.8";
  public static final String H5_PAGE_URL = "https://im.messaging.example:27004/app/index.html";
  public static final String SERVER_URL = "no";
}
