package com.valrono.prirenix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrono.prirenix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "specified";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "3.25.201806041158";
  public static final int API_LEVEL = 2;
}
