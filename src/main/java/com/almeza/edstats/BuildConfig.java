package com.almeza.edstats;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.almeza.datafinder";
  public static final String BUILD_TYPE = "wdi";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "4.3.datafinder";
}
