/*
 * Compile-time constants for a release, non-debug build of one application package.
 */
package app.config.teacher;

public final class TeacherBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wh.eng100.teacher.hw";
  public static final String BUILD_TYPE = "release";
}
