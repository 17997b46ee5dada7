package app.word;

/**
 * Word构建配置
 */
public final class WordBuildConfig {
    /** 是否DEBUG模式 */
    public static final boolean DEBUG = false;

    /** APP包名 */
    public static final String PACKAGE_NAME = "com.example.eng100.word";

    /** BUILD TYPE */
    public static final String BUILD_TYPE = "release";
}
