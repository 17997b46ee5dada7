package app.config3;

/**
 * Umeng构建配置
 */
public final class UmengConfig {
    /** 是否DEBUG模式 */
    public static final boolean DEBUG = false;

    /** APP包名 */
    public static final String PACKAGE_NAME = "com.example.eng100.umeng";

    /** BUILD TYPE */
    public static final String BUILD_TYPE = "release";
}
