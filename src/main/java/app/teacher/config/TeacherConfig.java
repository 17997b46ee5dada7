/*
 * Compile-time constants for the teacher app: its identifier, build type, distribution channel,
 * version code and name, and debug and logging flags, both off.
 */
package app.teacher.config;

public final class TeacherConfig {
  public static final String applicationId = "com.example.learning.teacher";

  public static final String buildType = "release";

  public static final boolean debug = false;

  public static final String channel = "Example";

  public static final int versionCode = 51;

  public static final String versionName = "1.0.8";

  public static final boolean logEnabled = false;
}
