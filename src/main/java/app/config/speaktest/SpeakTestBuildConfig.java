/*
 * Compile-time constants for a release, non-debug build of one application package.
 */
package app.config.speaktest;

public final class SpeakTestBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.listen.speak.test";
  public static final String BUILD_TYPE = "release";
}
