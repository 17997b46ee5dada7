/*
 * Collects string key constants, grouped by the comments into settings, cached book and listening
 * data, file signatures, flags and device identifiers, plus one default minute count; the class
 * cannot be instantiated.
 */
package app.config;

public class PrefKeys {

    /**
     * Fields are public static but not final, so they are not compile-time constants and other
     * code could reassign them.
     */
    public static String APP_FIRST_RUN = "app-is-first";

    public static String IS_DOWNLOAD_QUESTION = "is-download-question";
    public static String CLASS_LIST_CACHE = "class-list-cache";
    public static String CLASS_DETAIL_TYPE_STATISTIC = "class-detail-typestatistic";
    public static String CLASS_DETAIL_CLASS_STATISTIC = "class-detail-classstatisticdata";
    /**
     * 安装权限检测
     */
    public static String ACROSS_INSTALL_APK_PERMISSION = "IS_ACROSS_INSTALL_APK_PERMISSION";

    //上次保存的版本信息
    public static String LAST_VERSION_NAME = "LAST_VERSION_NAME";
    /*==========配置==========*/

    public static String SETTINGS_CACHE = "app-eng100-settings";
    /**
     * 推送状态
     */
    public static String PUSH_STATUS = "push-status";
    public static String PUSH_SONG = "push-push-song";
    /**
     * 休息警告时间
     */
    public static String REST_WARNING_TIME = "rest-warning-time-value";
    /**
     * Unlike its neighbours this is a value, not a key: the default of 30 minutes that sits beside
     * REST_WARNING_TIME.
     */
    public static int REST_WARNING_MINUTES = 30;//休息警告默认分钟数

    /**
     * 护眼模式
     */
    public static String EYE_SHIELD_OPEN_STATUS = "shield-eye-open-status";//护眼模式开启状态
    public static String EYE_SHIELD_LIGHT_VALUE = "shield-eye-mode-light-value";//护眼模式亮度值

    public static String ALERT_AGREEMENT_VERSION = "AlertAgreeMentVersion";
    public static String CHECKED_HOMEWORK_GRADE = "homework-checked-grade";

    public static String CANCEL_ACCOUNT_REQUESTED= "is-requested-cancel-account";
    /*==========数据==========*/
    //词库用户信息同步
    public static String WORD_DATA_SYNC = "IsWordDataSync";

    /*==========书籍数据==========*/
    public static String ENG100_CACHE_DIR = "eng100-cache";
    /**
     * Several of these strings end in "1"; use them exactly as written, since a different string
     * is a different key.
     */
    public static String BANNER_KEY = "banner1";
    public static String BOOK_KEY = "book1";
    public static String ORDER_BOOK_KEY = "order-book1";
    public static String SAMPLE_KEY = "sample1";
    public static String REAL_SAMPLE_KEY = "real-sample1";
    public static String SPECIAL_BOOK_KEY = "special-book";
    public static String SPECIAL_TEST_KEY = "special-test";
    public static String FORUM_KEY = "forum1";
    public static String RESOURCE_KEY = "resource1";

    /*==========听力口语==========*/
    public static String LISTEN_TALK_KEY = "listen-talk";
    public static String LISTEN_SPECIAL_TYPE_KEY = "listen-special-type";
    public static String LISTEN_SPECIAL_SAMPLE_KEY = "listen-special-sample";
    public static String LISTEN_SPECIAL_UNIT_KEY = "listen-special-unit";
    public static String LISTEN_SPECIAL_QUESTION_KEY = "listen-special-question";
    /*==========文件签名==========*/
    public static String USER_HEADER_SIGNATURE = "user-header-signature";
    public static String USER_HOME_BANNER_SIGNATURE = "user-home-small-banner-signature";

    /*==========文件修改时间==========*/
    public static String AUDIO_DIR_MODIFY_TIME = "audio-dir-last-modify-time";

    /*==========标志==========*/
    public static String MY_COUPON_NEW_FUNCTION = "my-coupon-new-function";


    /**
     * This is separate from MY_COUPON_NEW_FUNCTION, and the two hold different strings, so they
     * never name the same stored entry.
     */
    public static String NEW_COUPON_SHOWN = "is-show-new-coupon";

    public static String SYSTEM_SHARED_NAME = "system-shared-name";
    public static String DEVICE_TOKEN_KEY = "DEVICE_TOKEN";
    /**
     * The string differs from the field name, and anything stored under this key is found by the
     * string, so renaming the field is harmless while editing the string is not.
     */
    public static String IMEI_ID_KEY = "IMIE_ID";
    public static String UP_ID_KEY = "UP_ID";
    public static String ANSWER_QUESTION_SHOWN = "is-answer-question";

    /**
     * The private constructor limits the class to its static members.
     */
    private PrefKeys() {
    }
}
