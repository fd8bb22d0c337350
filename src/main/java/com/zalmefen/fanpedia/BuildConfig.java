package com.zalmefen.fanpedia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalmefen.houseroyale";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "houseroyale";
  public static final int VERSION_CODE = 20900;
  public static final String VERSION_NAME = "2.0.90";
}
