/*
 * Key strings for one shared-preferences file named by sharedName; wordDetailCount and
 * wordDetailLastTime are suffixes that checkDailyLimit appends to a book identifier.
 */
package app.word.constant;

public class PrefKeys {

    public static String sharedName = "word-shared-name";
    public static String wordDetailCount = "into_word_detail_count";
    public static String wordDetailLastTime = "into_word_detail_last_time";

    public static String downloadAudioStatus = "download-audio-status";
    public static String isCopyAssetsSqlite = "is_copy_assets_sqlite";
    public static String isPayWords = "is_pay_words";

    public static String audioFileVersionKey = "audio_file_version_key";

}
