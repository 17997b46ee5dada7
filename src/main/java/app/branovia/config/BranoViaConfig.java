/*
 * Shared static settings for the talk module: exam type codes, recording and audio parameters,
 * folder and file names under the /Talk root, tags, the video aspect ratio and the text separator.
 * Most fields are public and non-final, so any caller can change them at runtime and every reader
 * sees the change. The /Talk path constants are final and are built from talkDir.
 */
package app.branovia.config;

public class BranoViaConfig {

    public static int defaultIndex =1;


    public static String lastSessionId = "";


    public static String appId = "YOUR_APP_ID";

    public static String secretKey = "YOUR_SECRET_KEY";


    public static String cachedUcode = "";


    public static String predictExamType = "en.pred.exam";
    public static String sceneExamType = "en.scne.exam";
    public static String partialExamType = "en.prtl.exam";

    /** 每次录音允许最长时间*/

    public static int recordLimitSeconds = 60;


    /** 当前的存储模式*/
    public static String storageMode = "cloud";
    public static String audioFormat = "mp3";
    public static String evalMode = "1";
    public static int sampleRate =16000;

    public static String ttsType = "2";

    public static String rawDirName = "raw";
    public static final String talkDir="/Talk";
    public static final String configFileName = "Config.xml";
    public static final String beeAudioName = "Bee.mp3";


    /**Part A试题目录*/
    public static final String partADir = talkDir + "/PartA";
    /**Part B试题目录*/
    public static final String partBDir = talkDir + "/PartB";
    /**Part C试题目录*/
    public static final String partCDir = talkDir + "/PartC";

    /**
     * Resolves to "/Talk/Book", and testDir to "/Talk/Test".
     */
    public static final String bookDir = talkDir + "/Book";
    public static final String testDir = talkDir + "/Test";

    public static String partARecordName = "partA_record.mp3";
    public static String partBAsk1RecordName = "partB_ask1_record.mp3";
    public static String partBAsk2RecordName = "partB_ask2_record.mp3";
    public static String partBAsk3RecordName = "partB_ask3_record.mp3";

    public static String partBQuestion1RecordName = "partB_question1_record.mp3";
    public static String partBQuestion2RecordName = "partB_question2_record.mp3";
    public static String partBQuestion3RecordName = "partB_question3_record.mp3";
    public static String partBQuestion4RecordName = "partB_question4_record.mp3";
    public static String partBQuestion5RecordName = "partB_question5_record.mp3";

    public static String partCRecordName = "partC_record.mp3";

    /**
     * Subfolder names that the question fragments append when the part is "4", chosen by the page
     * position.
     */
    public static String partAFolderName = "partA";
    public static String partBFolderName = "partB";
    public static String partCFolderName = "partC";
    public static String branoViaTag="listen-talk";
    public static String answerProgressTag="answer-progress";






    /**
     * Width-to-height ratio that QuestionVideoFragment uses to derive the player height from its
     * width; a view 788 pixels wide gets 558 pixels of height.
     */
    public static int videoAspectWidth=788;
    public static int videoAspectHeight=558;



    /**
     * A regular expression, because String.split takes one: each backslash pair escapes a '$', so
     * it matches three literal dollar signs between pieces of question text.
     */
    public static String textSeparator="\\$\\$\\$";
}
