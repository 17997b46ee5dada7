package app.listen.special;

/**
 * Compile-time constants for this release build; DEBUG is false.
 */
public final class SpecialBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.listen.special";
  public static final String BUILD_TYPE = "release";
}
