package sk.talnebex.dochodok;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sk.talnebex.dochodok";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.62";
  public static final int VERSION_CODE = 62;
}
