/*
 * Compile-time constants for a release, non-debug build of one application package.
 */
package app.config.fullmarks;

public final class FullMarksBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.listen.fullmarks";
  public static final String BUILD_TYPE = "release";
}
