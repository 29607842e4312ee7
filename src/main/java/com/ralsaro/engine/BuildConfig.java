package com.ralsaro.engine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsaro.tappynyan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 199;
  public static final String VERSION_NAME = "1.13";
}
