/*
 * Compile-time constants for the player app's identifier, build type and debug flag.
 */
package app.player.config;

public final class AppConfig {
  public static final String applicationId = "com.example.learning.player";

  public static final String buildType = "release";

  public static final boolean debug = false;
}
