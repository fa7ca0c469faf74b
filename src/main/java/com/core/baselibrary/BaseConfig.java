/*
 * Compile-time constants for a release build with debugging off, version code 1 and name 1.0.
 */
package com.core.baselibrary;

public final class BaseConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.core.baselibrary";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
