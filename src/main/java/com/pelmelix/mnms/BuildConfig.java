package com.pelmelix.mnms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelmelix.mnms";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 22122921;
  public static final String VERSION_NAME = "1.7";
}
