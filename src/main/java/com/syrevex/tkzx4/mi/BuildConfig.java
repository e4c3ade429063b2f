package com.syrevex.tkzx4.mi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrevex.tkzx4.mi";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "473";
  public static final int VERSION_CODE = 473;
}
