/*
 * Compile-time build identifiers: application id, build type and debug flag.
 */
package app.branovia;

public final class AppConstants {
  public static final String applicationId = "com.wh.listen.talk";

  public static final String buildType = "release";

  public static final boolean debugEnabled = false;
}
