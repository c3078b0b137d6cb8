package com.tencent.ep.pushmanu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.tencent.ep.pushmanu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.3.9";
  public static final String BuildTime = "20260904075653";
  public static final boolean DEBUG = false;
  public static final boolean KEEP_TEST_CODE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.ep.pushmanu";

  public static final String ModuleName = "pushmanu";
}
