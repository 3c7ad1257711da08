package io.dorvenor.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.dorvenor.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dorvenor_io";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.3.4542";
  public static final String API_BASE_URL = "https://api.dorvenor.io/";
  public static final String API_VERSION = "v1";
}
