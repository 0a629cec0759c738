package com.teldaria.national;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teldaria.national";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "2.5.12";
  public static final String MONTHLY_ACCOUNT_PASSWORD = "MONTHLY_ACCOUNT_PASSWORD_PLACEHOLDER";
  public static final String MONTHLY_ACCOUNT_URL = "https://accounts.service.example/monthly/account_access/";
  public static final String MONTHLY_ACCOUNT_USERNAME = "MONTHLY_ACCOUNT_USERNAME_PLACEHOLDER";
  public static final String NEW_SERVICES_BASE_URL = "https://api.service.example";
  public static final String BASE_URL = "https://api.service.example/";
}
