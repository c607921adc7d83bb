package com.lormedex.wifishare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lantalix.fd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "702205";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "2.4";
}
