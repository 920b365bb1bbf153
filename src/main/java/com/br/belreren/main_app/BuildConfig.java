package com.br.belreren.main_app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.br.belreren.narita";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "narita";
  public static final int VERSION_CODE = 277;
  public static final String VERSION_NAME = "1.32.18";
}
