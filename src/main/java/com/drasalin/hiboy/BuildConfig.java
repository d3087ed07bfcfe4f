package com.drasalin.hiboy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasalin.hiboy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 250823;
  public static final String VERSION_NAME = "250823";
  // Fields from build type: release
  public static final Boolean APP_ETRUST = false;
  public static final String APP_NAME = "hiboy";
}
