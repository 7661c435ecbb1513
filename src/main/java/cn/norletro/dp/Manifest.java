package cn.norletro.dp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Custom permission names; each value is prefixed with the application id.
   */
  public static final class permission {
    /**
     * Permission to be used to receive JPush messages.
     */
    public static final String JPUSH_MESSAGE = "cn.norletro.dp.permission.JPUSH_MESSAGE";
  }
}
