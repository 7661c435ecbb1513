package cn.norletro.dp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.norletro.dp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dp";
  public static final int VERSION_CODE = 2500;
  public static final String VERSION_NAME = "2.5";
}
