package com.calberex.name;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.puzzlegame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ad1";
  public static final int VERSION_CODE = 630;
  public static final String VERSION_NAME = "6.3.0";
}
