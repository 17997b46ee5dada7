/*
 * Compile-time constants for the application id, debug flag and build type.
 */
package app.config2;

public final class AppConfig {
    public static final String applicationId = "com.gardavio.eng100.ixritix";
    public static final boolean isDebug = false;
    public static final String buildType = "release";
}
