package com.tencent.ep.transferui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.ep.transferui";
  public static final String ModuleName = "transfer-ui";
  public static final String BUILD_TYPE = "release";
  public static final String BuildTime = "20260903073618";
  public static final boolean KEEP_TEST_CODE = false;
}
