/*
 * Scores spoken answers with a native speech engine and turns the scores into a result JSON for
 * part A, part B, part C or a full test of all three. evaluate stores a rule list and a callback,
 * and dispatchRule starts the first rule whose review status is 0 through startEngine, then
 * streams that rule's recording with feedAudio. Each engine message arrives in engineCallback,
 * which parses it, marks its rule done (1) or failed (-1), stores successful scores in
 * lanvatiaInfos under the rule's code and starts the next pending rule, so rules run one after
 * another in list order. When no rule is left, buildResultJson either updates the stored result
 * JSON or assembles new JSON through the appendPart methods. release then deletes the engine and
 * clears the singleton, and onResult is posted to the UI thread with the recording paths gathered
 * in resultPaths.
 */
package app.branovia.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvatia.AIEngine;
import com.wh.chvoxlib.AIEngineHelper;
import com.wh.listen.talk.bean.LanvatiaInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.PartEngineRule;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NumberFormatter;
import app.util.TextFormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EngineManager - 引擎管理器
 * 用于管理各部分口语评测引擎的初始化、请求、响应处理等。
 * 采用单例模式，确保全局唯一实例。
 */
public class EngineManager {
    /**
     * Cleared by release() after an evaluation finishes, so the next getInstance call builds a new
     * manager and a new engine handle instead of returning this one.
     */
    private static EngineManager instance;  // 单例实例
    private Context context;  // 应用上下文
    /**
     * Handle from aiengine_new, passed to every start, feed, stop and delete call; release() sets
     * it to 0 once the engine has been deleted.
     */
    private Long engineHandle; // 引擎句柄
    private String userId;  // 用户 ID
    /**
     * Rule set of the evaluation in progress: evaluate replaces it, and dispatchRule, findRuleCode
     * and buildResultJson all read its rule list, its stored result JSON and its answer code.
     */
    private PartEngineRule rule;  // 部分评测规则
    /**
     * Set by evaluate; startEngine, feedAudio, release and dispatchRule call it without a null
     * check, so evaluate must have run before any of them reports an error.
     */
    private EngineCallback callback;  // 评测结果回调
    private String pendingToken = null;
    /**
     * Parsed engine results keyed by rule code from findRuleCode, not by list position. The build
     * steps read fixed keys: 0 for a single part A or C, 0 to 7 for part B, and 0 to 9 for the
     * full test (0 part A, 1 to 8 part B, 9 part C).
     */
    private Map<Integer, LanvatiaInfo> lanvatiaInfos = new ConcurrentHashMap<>();
    /**
     * Written by startEngine from the part of the most recently started rule; it picks the branch
     * in buildResultJson and the key offset in appendPartB.
     */
    private String partType; //部分类型 1：A 2：B 3：C 4：全部
    private static String tag = EngineManager.class.getSimpleName();
    /**
     * Maps each recording's file name without its extension to that file's path; the appendPart
     * methods add an entry only for files that exist, and the map is handed to onResult.
     */
    private Map<String, String> resultPaths = new ConcurrentHashMap<>();//结果路径
    // 单例模式初始化
    private EngineManager(Context context) {
        // Kept for aiengine_start. Only the context of the first getInstance call is used while
        // this instance lives.
        this.context = context;
        // 初始化引擎配置
        String appLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "com.example.listening/".concat("log-file.txt");
        // The path returned by AIEngineHelper.extractResourceOnce becomes the provision entry of
        // the engine config.
        String provisionPath = AIEngineHelper.extractResourceOnce(AppUtils.getAppContext(),   "wh-aiengine.provision", false);
        // Values are inserted with %s and no escaping, so the keys and paths must contain no
        // quotes or backslashes, or the engine receives invalid JSON.
        String config = String.format(
                "{" +
                        "\"appKey\": \"%s\", " +
                        "\"secretKey\": \"%s\", " +
                        "\"provision\": \"%s\", " +
                        "\"cloud\": {" +
                        "\"server\": \"ws://cloud.lanvatia.com\"," +
                        "\"connectTimeout\":60," +
                        "\"serverTimeout\":120" +
                        "}, " +
                        "\"prof\": {" +
                        " \"enable\": 1," +
                        " \"output\": \"%s\"" +
                        " }" +
                        "}",
                BranoViaConfig.appId,
                BranoViaConfig.secretKey,
                provisionPath,
                appLogPath
        );
        // The returned handle is boxed into engineHandle. startEngine refuses to run while the
        // field is null.
        engineHandle = AIEngine.aiengine_new(config, context);  // 初始化引擎句柄
    }

    // 单例模式获取实例
    public static EngineManager getInstance(Context paramContext) {
        // Double-checked creation: the outer check skips the lock once an instance exists, and the
        // inner check keeps two threads that both saw null from creating two engines.
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new EngineManager(paramContext);
                }
            }
        }
        // A later call returns the existing instance even when paramContext differs from the first
        // one.
        return instance;
    }

    // 定义评测结果回调接口
    public interface EngineCallback {
        /**
         * resultCode is 0 when the last rule succeeded and -1 when it failed or when evaluate
         * found no pending rule; id is the rule set's answer code and resultJson the built result.
         */
        void onResult(int resultCode, String id, String resultJson, Map<String,String> resultPaths);
        /**
         * errorCode is the engine's errId for a failed message, or -1 for errors raised inside
         * this class.
         */
        void onError(int errorCode, String errorMessage);
    }

    // 引擎回调接口实现
    private AIEngine.aiengine_callback engineCallback = new AIEngine.aiengine_callback() {
        // The engine calls this from its own thread, and the work is moved to a new thread so the
        // engine gets its return value at once. Two messages can therefore be processed at the
        // same time, which is why lanvatiaInfos and resultPaths are concurrent maps.
        public int run(final byte[] id, final int type, final byte[] buffer, final int bufferSize) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Only JSON messages are handled. A message of any other type is ignored
                        // and produces no callback.
                        if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                            // The id bytes carry the request token that startEngine stored on the
                            // rule, and this token is how the message is matched back to its rule.
                            String token = new String(id);
                            if (TextUtils.isEmpty(token)) {
                                callback.onError(-1, "引擎请求标识为空！！");
                            }else{
                                String callbackLog = "call back token id: " + token;
                                String result = new String(buffer, 0, bufferSize).trim();
                                // The raw message is written to a per-token text file before
                                // parsing, so it is kept even when parsing later fails.
                                FileUtils.writeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/".concat("com.example.listening/" + token + "-listen.txt"), result);

                                JSONObject json = new JSONObject(result);
                                // A message without errId counts as success, and a missing error
                                // text becomes an empty string.
                                int errId = json.has("errId")?json.getInt("errId"):0;
                                String error = json.has("error")?json.getString("error"):"";
                                // params.request.coreType must be present; a message without it
                                // throws and ends in the catch below.
                                JSONObject params = json.getJSONObject("params");
                                JSONObject request = params.getJSONObject("request");
                                String coreType = request.getString("coreType");
                                // Scores are parsed only for a successful message. A failed one
                                // gets an empty info that carries only errId and error.
                                LanvatiaInfo lanvatiaInfo = errId == 0 ? EngineManager.this.parseLanvatiaInfo(coreType, result) : new LanvatiaInfo();
                                lanvatiaInfo.setErrId(errId);
                                lanvatiaInfo.setError(error);
                                if (errId == 0) {
                                    // Marks this token's rule as reviewed (1). If another rule is
                                    // still pending, dispatchRule starts it and feeds its audio on
                                    // this thread before returning 1; 0 means no rule is left.
                                    int status = dispatchRule(token, 1);
                                    // The code of the rule that owns this token becomes the map
                                    // key; it is -1 when no rule holds the token.
                                    int code = findRuleCode(token);
                                    // Stored after the next rule has been started. When no rule
                                    // remains, the build below runs after this put, so it sees the
                                    // last result.
                                    lanvatiaInfos.put(code, lanvatiaInfo);
                                    if (status == 0) {
                                        String json1 = buildResultJson();
                                        if (callback != null) {
                                            // The engine is deleted and the singleton cleared
                                            // before the result is posted, so a new evaluation has
                                            // to obtain a fresh instance through getInstance.
                                            release();
                                            // rule.getAnswerCode() is read when the UI thread runs
                                            // the lambda, not when the lambda is posted.
                                            AppUtils.runOnUiThread(() -> callback.onResult(0, rule.getAnswerCode(), json1, resultPaths));
                                        }
                                    }
                                }else if(errId == 60014){
                                    if (callback != null) {

                                        AppUtils.runOnUiThread(() -> callback.onError(errId,error));
                                    }
                                    // Marks the failed rule (-1) and starts the next rule still at
                                    // status 0. The caller can receive onError first and later
                                    // onResult with code -1.
                                    int status = dispatchRule(token, -1);
                                    if (status == 0) {
                                        String json1 = buildResultJson();
                                        if (callback != null) {
                                            release();
                                            AppUtils.runOnUiThread(() -> callback.onResult(-1, rule.getAnswerCode(), json1, resultPaths));
                                        }
                                    }
                                }else{
                                    // Any errId other than 0 and 60014 gets the same handling as
                                    // 60014: the engine error is reported, the rule is marked -1
                                    // and the remaining rules go on.
                                    if (callback != null) {
                                        AppUtils.runOnUiThread(() -> callback.onError(errId,error));
                                    }
                                    int status = dispatchRule(token, -1);
                                    if (status == 0) {
                                        String json1 = buildResultJson();
                                        if (callback != null) {
                                            release();
                                            AppUtils.runOnUiThread(() -> callback.onResult(-1, rule.getAnswerCode(), json1, resultPaths));
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception exception) {
                        // Any exception from parsing, from the result build or from a rule started
                        // here is reported as -1. The message goes through String.valueOf, so a
                        // null message is sent as the text "null".
                        exception.printStackTrace();
                        if (callback != null) {
                            AppUtils.runOnUiThread(() -> callback.onError(-1, String.valueOf(exception.getMessage())));
                        }
                    }
                }
            }).start();
            // Returns to the engine at once; the message itself is handled on the thread started
            // above.
            return 0;
        }
    };

    /**
     * @description 根据标记查找索引
     */
    private int findRuleCode(String token) {
        // Rules are scanned in list order and the first one whose token equals the given one wins;
        // an empty token never matches.
        List<PartEngineRule.Rule> rules = rule.getRuleList();
        for (PartEngineRule.Rule rule : rules) {
            int reviewStatus = rule.getReviewStatus();
            String tokenID = rule.getTokenID();
            // Both sides must be non-empty, so a rule that has not been started yet, and so has no
            // token, is skipped.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenID) && token.equals(tokenID)) {
                return rule.getCode();
            }
        }
        return -1;
    }

    /**
     * 将结果组装为完整json格式
     * @return
     */
    private String buildResultJson() {
        // Parts 1 to 3 update a non-empty stored result JSON in place. When it is empty, and
        // always for the full test, the JSON is assembled from lanvatiaInfos into sb.
        String result = rule.getResultJson();
        // The folder the rules' recordings are in: the part's own, or a mock test's part subfolder.
        String partPath = new File(rule.getRuleList().get(0).getAudioPath()).getParent();

        // sb is used only when the JSON is assembled; the update branches return their own JSON
        // before sb is closed.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Part A takes the single result stored under code 0.
        if ("1".equals(partType)) {
            //Part A
            LanvatiaInfo lanvatiaInfo = lanvatiaInfos.get(0);
            if (!TextUtils.isEmpty(result)) {
                //已有结果 JSON 时在其基础上更新
                OralAnswerInfoBean oralAnswerInfoBean = JsonUtils.fromJson(result, OralAnswerInfoBean.class);
                OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartA().getInfo();
                List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionList = infoBean.getQuestionList();
                OralAnswerInfoBean.InfoBean.QuestionListBean listBean = questionList.get(0);
                if(lanvatiaInfo.getErrId() == 0){
                    LanvatiaInfo.ResultBean resultBean = lanvatiaInfo.getResult();
                    double fluency = resultBean.getFluency();
                    int systime = resultBean.getSystime();
                    int delaytime = resultBean.getDelaytime();
                    double integrity = resultBean.getIntegrity();
                    double overall = resultBean.getOverall();
                    double rhythm = resultBean.getRhythm();
                    double pron = resultBean.getPron();
                    int wavetime = resultBean.getWavetime();
                    String details = resultBean.getDetails();

                    // ScoreTimes is the engine's systime minus its delaytime, for example 1800 -
                    // 300 = 1500.
                    int detailTime = systime - delaytime;
                    String level = getScoreLevel(overall);
                    // Part A is worth 20 points: overall 75 gives 75 / 100 * 20 = 15, formatted by
                    // NumberFormatter. The question and the part get the same score.
                    String packetScore = formatScore(20.0, overall);
                    listBean.setScoreStatus("0");
                    listBean.setDetails(details);
                    listBean.setSLevel(level);
                    listBean.setWaveTimes(String.valueOf(wavetime));
                    listBean.setScoreTimes(String.valueOf(detailTime));
                    listBean.setScore(packetScore);
                    OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetail = listBean.getScoreDetail();
                    scoreDetail.setAccuracy("0");
                    scoreDetail.setFluency(String.valueOf(fluency));
                    scoreDetail.setRhythm(String.valueOf(rhythm));
                    scoreDetail.setIntegrity(String.valueOf(integrity));
                    scoreDetail.setPron(String.valueOf(pron));

                    // With a single question, the part's Info repeats that question's score, level
                    // and time.
                    infoBean.setScoreStatus("0");
                    infoBean.setScore(packetScore);
                    infoBean.setSLevel(level);
                    infoBean.setScoreTimes(String.valueOf(detailTime));
                    return JsonUtils.toJson(oralAnswerInfoBean);
                }else{
                    return result;
                }
            } else {
                appendPartA(partPath,sb,resultPaths,lanvatiaInfo);
            }
        } else if ("2".equals(partType)) {
            //Part B
            if (!TextUtils.isEmpty(result)) {
                // Becomes 1 if any stored result carries an engine error, and is written as the
                // part's ScoreStatus.
                int status = 0;
                //已有结果 JSON 时在其基础上更新
                OralAnswerInfoBean oralAnswerInfoBean = JsonUtils.fromJson(result, OralAnswerInfoBean.class);
                OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartB().getInfo();
                List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionList = infoBean.getQuestionList();
                // The stored Score and ScoreTimes must be numeric strings. Otherwise
                // Double.valueOf throws and the catch in engineCallback reports only an error for
                // the whole message.
                double packetScore = Double.valueOf(infoBean.getScore());
                double packetTime = Double.valueOf(infoBean.getScoreTimes());

                // New results are added to the stored totals instead of replacing them: with a
                // stored Score of 4.0 and two new results of overall 80 and 60, the total is 4.0 +
                // 1.6 + 1.2 = 6.8.
                for (Map.Entry<Integer, LanvatiaInfo> entryInfo : lanvatiaInfos.entrySet()) {
                    Integer key = entryInfo.getKey();
                    LanvatiaInfo value = entryInfo.getValue();
                    LanvatiaInfo.ResultBean resultBean = value.getResult();
                    if(value.getErrId() == 0){
                        double fluency = resultBean.getFluency();
                        int systime = resultBean.getSystime();
                        int delaytime = resultBean.getDelaytime();
                        double integrity = resultBean.getIntegrity();
                        double overall = resultBean.getOverall();
                        double rhythm = resultBean.getRhythm();
                        double pron = resultBean.getPron();
                        int wavetime = resultBean.getWavetime();
                        String details = resultBean.getDetails();

                        int detailTime = systime - delaytime;
                        String level = getScoreLevel(overall);
                        // The part's time grows by each successful question's systime minus
                        // delaytime.
                        packetTime += detailTime;
                        // Each Part B question is worth 2 points. The formatted string is parsed
                        // back, so the total adds the formatted values.
                        String spendScore = formatScore(2.0, overall);
                        packetScore += Double.valueOf(spendScore);

                        // The map key is a rule code and is used as the question index, so every
                        // code must be a valid index into the stored QuestionList.
                        OralAnswerInfoBean.InfoBean.QuestionListBean listBean = questionList.get(key);
                        listBean.setScoreStatus("0");
                        listBean.setDetails(details);
                        listBean.setSLevel(level);
                        listBean.setWaveTimes(String.valueOf(wavetime));
                        listBean.setScoreTimes(String.valueOf(detailTime));
                        listBean.setScore(spendScore);
                        OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetail = listBean.getScoreDetail();
                        scoreDetail.setAccuracy("0");
                        scoreDetail.setFluency(String.valueOf(fluency));
                        scoreDetail.setRhythm(String.valueOf(rhythm));
                        scoreDetail.setIntegrity(String.valueOf(integrity));
                        // Pron is written as 0 for Part B questions, while the update branches of
                        // parts A and C copy the engine's pron.
                        scoreDetail.setPron("0");
                    }else{
                        status = 1;
                    }
                }

                // The part's status, score and time are written once, after every stored result
                // has been applied.
                infoBean.setScoreStatus(String.valueOf(status));
                infoBean.setScore(String.valueOf(packetScore));
                infoBean.setScoreTimes(String.valueOf(packetTime));
                // The level treats the 16-point total as a percentage: 6.8 / 16 * 100 = 42.5 gives
                // level 3.
                String level2 = getScoreLevel(packetScore / 16 * 100);
                infoBean.setSLevel(level2);
                String json  = JsonUtils.toJson(oralAnswerInfoBean);
                String msg = "partB:" + json;
                return json;
            } else {
                appendPartB(partPath, sb, resultPaths);
            }
        } else if ("3".equals(partType)) {//Part C
            // Part C, like Part A, reads the result stored under code 0 and updates only question
            // 0 of the stored JSON.
            LanvatiaInfo lanvatiaInfo = lanvatiaInfos.get(0);
            if (!TextUtils.isEmpty(result)) {
                //已有结果 JSON 时在其基础上更新
                OralAnswerInfoBean oralAnswerInfoBean = JsonUtils.fromJson(result, OralAnswerInfoBean.class);
                OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartC().getInfo();
                List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionList = infoBean.getQuestionList();
                OralAnswerInfoBean.InfoBean.QuestionListBean listBean = questionList.get(0);
                if(lanvatiaInfo.getErrId() == 0){
                    LanvatiaInfo.ResultBean resultBean = lanvatiaInfo.getResult();
                    double fluency = resultBean.getFluency();
                    int systime = resultBean.getSystime();
                    int delaytime = resultBean.getDelaytime();
                    double integrity = resultBean.getIntegrity();
                    double overall = resultBean.getOverall();
                    double rhythm = resultBean.getRhythm();
                    double pron = resultBean.getPron();
                    int wavetime = resultBean.getWavetime();
                    String details = resultBean.getDetails();

                    int detailTime = systime - delaytime;
                    String level = getScoreLevel(overall);
                    // Part C is worth 24 points: overall 50 gives 12.00.
                    String packetScore = formatScore(24.0, overall);
                    listBean.setScoreStatus("0");
                    listBean.setDetails(details);
                    listBean.setSLevel(level);
                    listBean.setWaveTimes(String.valueOf(wavetime));
                    listBean.setScoreTimes(String.valueOf(detailTime));
                    listBean.setScore(packetScore);
                    OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetail = listBean.getScoreDetail();
                    scoreDetail.setAccuracy("0");
                    scoreDetail.setFluency(String.valueOf(fluency));
                    scoreDetail.setRhythm(String.valueOf(rhythm));
                    scoreDetail.setIntegrity(String.valueOf(integrity));
                    scoreDetail.setPron(String.valueOf(pron));
                    infoBean.setScoreStatus("0");
                    infoBean.setScore(packetScore);
                    infoBean.setSLevel(level);
                    infoBean.setScoreTimes(String.valueOf(detailTime));
                    return JsonUtils.toJson(oralAnswerInfoBean);
                }else{
                    return result;
                }
            } else {
                appendPartC(partPath, sb, resultPaths,lanvatiaInfo);
            }
        } else  if("4".equals(partType)){  //全部
            // The full test's ScoreInfo header holds constant values (score 20, level 5, status 1,
            // time 0), not values computed from the results.
            sb.append("\"ScoreInfo\":{");
            sb.append("\"Score\":");
            sb.append("\"" + 20 + "\",");
            sb.append("\"SLevel\":");
            sb.append("\"" + 5 + "\",");
            sb.append("\"ScoreStatus\":");
            sb.append("\"" + 1 + "\",");
            sb.append("\"ScoreTimes\":");
            sb.append("\"" + 0 + "\",");
            sb.append("\"OralAnswerInfo\":{");
            // Part A is read from code 0 and Part C from code 9, with Part B's eight results at
            // codes 1 to 8, so the full test's rule codes must run from 0 to 9.
            LanvatiaInfo lanvatiaInfoA = lanvatiaInfos.get(0);
            // In the full test each part's recordings are looked up in a subfolder of partPath
            // named by BranoViaConfig.
            String partAPath = partPath.concat(File.separator).concat(BranoViaConfig.partAFolderName);
            appendPartA(partAPath, sb, resultPaths,lanvatiaInfoA);
            sb.append(",");
            String partBPath = partPath.concat(File.separator).concat(BranoViaConfig.partBFolderName);
            appendPartB(partBPath, sb, resultPaths);
            sb.append(",");
            String partCPath = partPath.concat(File.separator).concat(BranoViaConfig.partCFolderName);
            LanvatiaInfo lanvatiaInfo = lanvatiaInfos.get(9);
            appendPartC(partCPath, sb, resultPaths,lanvatiaInfo);
            sb.append("}");
            sb.append("}");
        }
        // Closes the outer object opened at the start; in the full test it follows the braces that
        // close OralAnswerInfo and ScoreInfo.
        sb.append("}");
        return sb.toString();
    }


    /**
     * 分值格式化
     *
     * @param total        总分
     * @param packetScore1 原始百分制分数
     * @return 格式化后的分值
     */
    private String formatScore(double total, double packetScore1) {
        // Scales a 0 to 100 score to the points of a part or question before formatting: overall
        // 90 with total 2.0 gives 1.8, and with total 24.0 gives 21.6.
        return NumberFormatter.formatTwoDecimals((packetScore1 / 100) * total);
    }

    // Returns the result bean, or an all-zero bean when the engine reported an error.
    private LanvatiaInfo.ResultBean resultOrEmpty(LanvatiaInfo info) {
        if (info.getErrId() == 0) {
            return info.getResult();
        }
        LanvatiaInfo.ResultBean empty = new LanvatiaInfo.ResultBean();
        // Details is set to empty text so that appendPartC skips URL-encoding for an error result.
        empty.setDetails("");
        return empty;
    }

    // 组装 PartC 的结果 JSON，并记录录音文件路径
    private void appendPartC(String partPath,
                             StringBuilder sb,
                             Map<String, String> resultPaths,
                             LanvatiaInfo lanvatiaInfo) {
        // The resultPaths key is the file name up to its last dot, for example "answer.wav" gives
        // "answer"; a name without a dot makes substring throw.
        File file = new File(partPath.concat(File.separator).concat(BranoViaConfig.partCRecordName));
        if (file.exists()) {
            String fileName = BranoViaConfig.partCRecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file.getPath());
        }

        // An engine error yields zero scores and empty details, so the part is still written, with
        // a score of 0 and level "0".
        LanvatiaInfo.ResultBean resultBean =  resultOrEmpty(lanvatiaInfo);
        double pron = resultBean.getPron();
        double fluency = resultBean.getFluency();
        double integrity = resultBean.getIntegrity();
        double overall = resultBean.getOverall();
        double rhythm = resultBean.getRhythm();
        int wavetime = resultBean.getWavetime();
        String details = resultBean.getDetails();
        // The details text is JSON from the engine; URL-encoding it keeps its quotes from ending
        // the quoted string this method writes by hand.
        if(!TextUtils.isEmpty(details)){
            details = TextFormatUtil.urlEncode(details);
        }
        int systime = resultBean.getSystime();
        int delaytime = resultBean.getDelaytime();
        int detailTime = systime- delaytime;
        int rank = resultBean.getRank();

        String level = getScoreLevel(overall);

        // The part's Score uses the 24-point scale while the question's Score is the raw overall
        // value; ScoreStatus is always 1 on the part and 0 on the question.
        sb.append("\"PartC\":{");
        sb.append("\"Info\":{");
        sb.append("\"Score\":");
        // Part C is worth 24 points: overall 50 gives 12.00.
        sb.append("\"" + formatScore(24.0, overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 1 + "\",");
        sb.append("\"QuestionList\":[");
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + overall + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level + "\",");
        sb.append("\"FileName\":");
        // FileName comes from the path even when the file does not exist. FilePath stays empty,
        // and the real path travels in resultPaths instead.
        sb.append("\"" + file.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime+ "\",");
        sb.append("\"Details\":");
        sb.append("\"" + details+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"" +0+ "\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency + "\"");
        sb.append("}");
        sb.append("}");
        sb.append("]");
        sb.append("}");
        sb.append("}");
    }

    // 组装 PartB 的结果 JSON，并记录各录音文件路径
    private void appendPartB(String partPath,
                             StringBuilder sb,
                             Map<String, String> resultPaths) {

        String answer = rule.getResultJson();
        if(!TextUtils.isEmpty(answer)){
            OralAnswerInfoBean answerInfoBean = JsonUtils.fromJson(answer, OralAnswerInfoBean.class);
            OralAnswerInfoBean.InfoBean infoBean = answerInfoBean.getPartB().getInfo();
            List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionList = infoBean.getQuestionList();
        }

        // Eight recordings are checked in a fixed order, three ask files and then five question
        // files, and the eight QuestionList entries below use the same order.
        File file = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBAsk1RecordName));
        if (file.exists()) {
            String fileName = BranoViaConfig.partBAsk1RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file.getPath());
        }

        File file1 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBAsk2RecordName));
        if (file1.exists()) {
            String fileName = BranoViaConfig.partBAsk2RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file1.getPath());
        }

        File file2 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBAsk3RecordName));
        if (file2.exists()) {
            String fileName = BranoViaConfig.partBAsk3RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, partPath.concat(File.separator).concat(BranoViaConfig.partBAsk3RecordName));
        }

        File file3 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBQuestion1RecordName));
        if (file3.exists()) {
            String fileName = BranoViaConfig.partBQuestion1RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file3.getPath());
        }

        File file4 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBQuestion2RecordName));
        if (file4.exists()) {
            String fileName = BranoViaConfig.partBQuestion2RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file4.getPath());
        }

        File file5 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBQuestion3RecordName));
        if (file5.exists()) {
            String fileName = BranoViaConfig.partBQuestion3RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file5.getPath());
        }

        File file6 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBQuestion4RecordName));
        if (file6.exists()) {
            String fileName = BranoViaConfig.partBQuestion4RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file6.getPath());
        }

        File file7 = new File(partPath.concat(File.separator).concat(BranoViaConfig.partBQuestion5RecordName));
        if (file7.exists()) {
            String fileName = BranoViaConfig.partBQuestion5RecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file7.getPath());
        }
        // Every one of the eight results must be present in lanvatiaInfos. A missing key yields null
        // and the build throws.
        LanvatiaInfo.ResultBean result1;
        // In the full test Part A holds code 0, so Part B's results are shifted up by one: keys 1
        // to 8 instead of 0 to 7.
        if ("4".equals(partType)) {
            LanvatiaInfo lanvatiaInfo = lanvatiaInfos.get(1);
            result1 = resultOrEmpty(lanvatiaInfo);
        } else {
            LanvatiaInfo lanvatiaInfo = lanvatiaInfos.get(0);
            result1 = resultOrEmpty(lanvatiaInfo);
        }

        double fluency1 = result1.getFluency();
        double integrity1 = result1.getIntegrity();
        double overall1 = result1.getOverall();
        double rhythm1 = result1.getRhythm();
        int wavetime1 = result1.getWavetime();
        int rank1 = result1.getRank();
        int systime1 = result1.getSystime();
        int delaytime1 = result1.getDelaytime();
        // Each question's time is systime minus delaytime, as in the other parts.
        int detailTime1 = systime1- delaytime1;
        String level1 = getScoreLevel(overall1);

        LanvatiaInfo lanvatiaInfo2;
        if ("4".equals(partType)) {
            lanvatiaInfo2 = lanvatiaInfos.get(2);
        } else {
            lanvatiaInfo2 = lanvatiaInfos.get(1);
        }

        LanvatiaInfo.ResultBean result2 = resultOrEmpty(lanvatiaInfo2);
        double fluency2 = result2.getFluency();
        double integrity2 = result2.getIntegrity();
        double overall2 = result2.getOverall();
        double rhythm2 = result2.getRhythm();
        int wavetime2 = result2.getWavetime();
        int rank2 = result2.getRank();
        int systime2 = result2.getSystime();
        int delaytime2 = result2.getDelaytime();
        int detailTime2 = systime2- delaytime2;
        String level2 = getScoreLevel(overall2);

        LanvatiaInfo.ResultBean result3;
        if ("4".equals(partType)) {
            LanvatiaInfo lanvatiaInfo3 = lanvatiaInfos.get(3);
            result3 = resultOrEmpty(lanvatiaInfo3);
        } else {
            LanvatiaInfo lanvatiaInfo3 = lanvatiaInfos.get(2);
            result3 = resultOrEmpty(lanvatiaInfo3);
        }

        double fluency3 = result3.getFluency();
        double integrity3 = result3.getIntegrity();
        double overall3 = result3.getOverall();
        double rhythm3 = result3.getRhythm();
        int wavetime3 = result3.getWavetime();
        int rank3 = result3.getRank();
        int systime3 = result3.getSystime();
        int delaytime3 = result3.getDelaytime();
        int detailTime3 = systime3- delaytime3;
        String level3 = getScoreLevel(overall3);


        LanvatiaInfo lanvatiaInfo4;
        if ("4".equals(partType)) {
            lanvatiaInfo4 = lanvatiaInfos.get(4);
        } else {
            lanvatiaInfo4 = lanvatiaInfos.get(3);
        }

        LanvatiaInfo.ResultBean result4 = resultOrEmpty(lanvatiaInfo4);
        double fluency4 = result4.getFluency();
        double integrity4 = result4.getIntegrity();
        double overall4 = result4.getOverall();
        double rhythm4 = result4.getRhythm();
        int wavetime4 = result4.getWavetime();
        int rank4 = result4.getRank();
        int systime4 = result4.getSystime();
        int delaytime4 = result4.getDelaytime();
        int detailTime4 = systime4- delaytime4;
        String level4 = getScoreLevel(overall4);

        LanvatiaInfo.ResultBean result5;
        if ("4".equals(partType)) {
            LanvatiaInfo lanvatiaInfo5 = lanvatiaInfos.get(5);
            result5 = resultOrEmpty(lanvatiaInfo5);
        } else {
            LanvatiaInfo lanvatiaInfo5 = lanvatiaInfos.get(4);
            result5 = resultOrEmpty(lanvatiaInfo5);
        }
        double fluency5 = result5.getFluency();
        double integrity5 = result5.getIntegrity();
        double overall5 = result5.getOverall();
        double rhythm5 = result5.getRhythm();
        int wavetime5 = result5.getWavetime();
        int rank5 = result5.getRank();
        int systime5 = result5.getSystime();
        int delaytime5 = result5.getDelaytime();
        int detailTime5 = systime5- delaytime5;
        String level5 = getScoreLevel(overall5);

        LanvatiaInfo lanvatiaInfo6;
        if ("4".equals(partType)) {
            lanvatiaInfo6 = lanvatiaInfos.get(6);
        } else {
            lanvatiaInfo6 = lanvatiaInfos.get(5);
        }

        LanvatiaInfo.ResultBean result6 = resultOrEmpty(lanvatiaInfo6);
        double fluency6 = result6.getFluency();
        double integrity6 = result6.getIntegrity();
        double overall6 = result6.getOverall();
        double rhythm6 = result6.getRhythm();
        int wavetime6 = result6.getWavetime();
        int rank6 = result6.getRank();
        int systime6 = result6.getSystime();
        int delaytime6 = result6.getDelaytime();
        int detailTime6 = systime6- delaytime6;
        String level6 = getScoreLevel(overall6);

        LanvatiaInfo lanvatiaInfo7 ;
        if ("4".equals(partType)) {
            lanvatiaInfo7 = lanvatiaInfos.get(7);
        } else {
            lanvatiaInfo7 = lanvatiaInfos.get(6);
        }
        LanvatiaInfo.ResultBean result7 = resultOrEmpty(lanvatiaInfo7);
        double fluency7 = result7.getFluency();
        double integrity7 = result7.getIntegrity();
        double overall7 = result7.getOverall();
        double rhythm7 = result7.getRhythm();
        int wavetime7 = result7.getWavetime();
        int rank7 = result7.getRank();
        int systime7 = result7.getSystime();
        int delaytime7 = result7.getDelaytime();
        int detailTime7 = systime7- delaytime7;
        String level7 = getScoreLevel(overall7);

        LanvatiaInfo.ResultBean result8;
        if ("4".equals(partType)) {
            LanvatiaInfo lanvatiaInfo8 = lanvatiaInfos.get(8);
            result8 = resultOrEmpty(lanvatiaInfo8);
        } else {
            LanvatiaInfo lanvatiaInfo8 = lanvatiaInfos.get(7);
            result8 = resultOrEmpty(lanvatiaInfo8);
        }
        double fluency8 = result8.getFluency();
        double integrity8 = result8.getIntegrity();
        double overall8 = result8.getOverall();
        double rhythm8 = result8.getRhythm();
        int wavetime8 = result8.getWavetime();
        int rank8 = result8.getRank();
        int systime8 = result8.getSystime();
        int delaytime8 = result8.getDelaytime();
        int detailTime8 = systime8- delaytime8;
        String level8 = getScoreLevel(overall8);

        //总分
        double minScore = overall1 + overall2 + overall3 + overall4 + overall5 + overall6 + overall7 + overall8;
        // The part score is the mean of the eight overall values: 80, 70, 90, 60, 85, 75, 65 and
        // 95 sum to 620, so the mean is 77.5, which gives 12.4 of 16 points and level 4.
        double score = minScore / 8;
        String level = getScoreLevel(score);

        sb.append("\"PartB\":{");
        sb.append("\"Info\":{");
        sb.append("\"Score\":");
        // Eight questions at 2 points each make up the 16 points of the part.
        sb.append("\"" + formatScore(16.0, score) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level + "\",");
        sb.append("\"ScoreStatus\":");
        // The part's ScoreStatus is always 1 and its ScoreTimes always 0 here; only the questions
        // carry their own times.
        sb.append("\"" + 1 + "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + 0 + "\",");
        sb.append("\"QuestionList\":[");

        // Every question object has the same fields in the same order; each but the last ends with
        // "}," to separate the array entries.
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0,overall1) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level1 + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0 + "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime1+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime1+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity1 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm1 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency1 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0, overall2) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level2 + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file1.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime2+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime2+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity2 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm2 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency2 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0 ,overall3) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level3+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file2.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime3+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime3+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity3 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm3 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency3 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0 ,overall4) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level4+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file3.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime4+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime4+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity4 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm4 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency4 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0 ,overall5) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level5+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file4.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime5+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime5+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity5 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm5 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency5 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0 ,overall6) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level6+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file5.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime6+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime6+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity6 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm6 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency6 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0 ,overall7) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level7+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file6.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime7+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime7+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity7 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm7 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency7 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(2.0 ,overall8) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level8+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file7.getName()+ "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime8+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime8+ "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity8 + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm8 + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency8 + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        // The eighth entry closes without a comma, so the array stays valid JSON.
        sb.append("}");

        sb.append("]");
        sb.append("}");
        sb.append("}");
    }

    // 组装 PartA 的结果 JSON，并记录录音文件路径
    private void appendPartA(String partPath,
                             StringBuilder sb,
                             Map<String, String> resultPaths,
                             LanvatiaInfo lanvatiaInfo) {
        File file = new File(partPath.concat(File.separator).concat(BranoViaConfig.partARecordName));
        if (file.exists()) {
            String fileName = BranoViaConfig.partARecordName;
            String key = fileName.substring(0, fileName.lastIndexOf("."));
            resultPaths.put(key, file.getPath());
        }
        // Defaults kept when the engine reported an error: zero scores, empty details, time 0 and
        // level "0".
        String details = "";
        double pron = 0;
        double fluency = 0;
        double integrity = 0;
        double overall = 0;
        double rhythm = 0;
        int wavetime = 0;
        int systime = 0;
        int delaytime = 0;
        int detailTime = systime - delaytime;
        String level = "0";
        // errId also sets the part's ScoreStatus and the question's StatusCode: 0 on success, 1 on
        // error.
        int errId = lanvatiaInfo.getErrId();
        if(errId == 0){
            LanvatiaInfo.ResultBean resultBean =  lanvatiaInfo.getResult();
            pron = resultBean.getPron();
            fluency = resultBean.getFluency();
            integrity = resultBean.getIntegrity();
            overall = resultBean.getOverall();
            rhythm = resultBean.getRhythm();
            wavetime = resultBean.getWavetime();
            details = resultBean.getDetails();
            if(!TextUtils.isEmpty(details)){
                details = TextFormatUtil.urlEncode(details);
            }
            systime = resultBean.getSystime();
            delaytime = resultBean.getDelaytime();
            detailTime = systime- delaytime;
            level = getScoreLevel(overall);
        }

        sb.append("\"PartA\":{");
        sb.append("\"Info\":{");
        sb.append("\"Score\":");
        // Uses the 20-point scale, as in the update branch of buildResultJson.
        sb.append("\"" +  formatScore(20.0,overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + level+ "\",");
        sb.append("\"ScoreStatus\":");
        if(errId == 0){
            sb.append("\"" + 0+ "\",");
        }else{
            sb.append("\"" + 1+ "\",");
        }
        sb.append("\"QuestionList\":[");
        sb.append("{");
        sb.append("\"Score\":");
        // The question carries the raw overall value and a constant SLevel of 3, while the part
        // carries the scaled score and the computed level.
        sb.append("\"" + overall + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + 3+ "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + file.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"" + ""+ "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime + "\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + detailTime + "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"" + 0+ "\",");
        sb.append("\"StatusCode\":");
        if(errId == 0){
            sb.append("\"" + 0+ "\",");
        }else{
            sb.append("\"" + 1+ "\",");
        }
        sb.append("\"Details\":");
        sb.append("\"" + details + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"" +0+ "\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + fluency+ "\",");
        sb.append("\"Pron\":");
        sb.append("\"" + pron+ "\"");
        sb.append("}");
        sb.append("}");
        sb.append("]");
        sb.append("}");
        sb.append("}");
    }

    /**
     * 将JSON转化为对象
     * @param coreType 评测内核类型
     * @param result 返回的JSON
     * @return LanvatiaInfo对象
     * @throws JSONException 异常
     */
    private LanvatiaInfo parseLanvatiaInfo(String coreType,String result) throws JSONException {
        // The whole message is parsed again here; coreType is passed in by engineCallback, which
        // read it from params.request.
        JSONObject jsonObject = new JSONObject(result);
        LanvatiaInfo lanvatiaInfo = new LanvatiaInfo();
        // Only three core types are handled. For any other coreType the LanvatiaInfo is returned
        // with no result bean, and the build steps that call getResult() on it will fail.
        if(BranoViaConfig.predictExamType.equals(coreType)){
            String tokenId = jsonObject.getString("tokenId");
            JSONObject resultJson = jsonObject.getJSONObject("result");
            // Only this core type reads fluency, pron, rhythm and integrity; details is a JSON
            // array and is kept as its text.
            double fluency = resultJson.getDouble("fluency");
            double pron = resultJson.getDouble("pron");
            double rhythm = resultJson.getDouble("rhythm");
            int rank = resultJson.getInt("rank");
            int wavetime = resultJson.getInt("wavetime");
            int delaytime = resultJson.getInt("delaytime");
            int systime = resultJson.getInt("systime");
            double overall = resultJson.getDouble("overall");
            int pretime = resultJson.getInt("pretime");
            double precision = resultJson.getDouble("precision");
            double integrity = resultJson.getDouble("integrity");

            lanvatiaInfo.setTokenId(tokenId);
            LanvatiaInfo.ResultBean resultBean = new LanvatiaInfo.ResultBean();
            resultBean.setFluency(fluency);
            resultBean.setPron(pron);
            resultBean.setRhythm(rhythm);
            resultBean.setRank(rank);
            resultBean.setWavetime(wavetime);
            resultBean.setDelaytime(delaytime);
            resultBean.setSystime(systime);
            resultBean.setOverall(overall);
            resultBean.setPretime(pretime);
            resultBean.setPretime(pretime);
            resultBean.setPrecision(precision);
            resultBean.setIntegrity(integrity);
            JSONArray details = resultJson.getJSONArray("details");
            resultBean.setDetails(details.toString());
            lanvatiaInfo.setResult(resultBean);
        }else if(BranoViaConfig.sceneExamType.equals(coreType)){
            String tokenId = jsonObject.getString("tokenId");
            JSONObject resultJson = jsonObject.getJSONObject("result");
            int rank = resultJson.getInt("rank");
            int wavetime = resultJson.getInt("wavetime");
            int delaytime = resultJson.getInt("delaytime");
            int systime = resultJson.getInt("systime");
            double overall = resultJson.getDouble("overall");
            int pretime = resultJson.getInt("pretime");
            double precision = resultJson.getDouble("precision");
            lanvatiaInfo.setTokenId(tokenId);
            LanvatiaInfo.ResultBean resultBean = new LanvatiaInfo.ResultBean();
            resultBean.setFluency(0);
            resultBean.setPron(0);
            resultBean.setRhythm(0);
            resultBean.setRank(rank);
            resultBean.setWavetime(wavetime);
            resultBean.setDelaytime(delaytime);
            resultBean.setSystime(systime);
            resultBean.setOverall(overall);
            resultBean.setPretime(pretime);
            resultBean.setPretime(pretime);
            resultBean.setPrecision(precision);
            // Any field missing from the engine message makes getInt or getJSONObject throw a
            // JSONException. The catch in engineCallback reports it through onError, but the
            // next rule is never started.
            resultBean.setIntegrity(0);
            resultBean.setDetails("");
            lanvatiaInfo.setResult(resultBean);
        }else if(BranoViaConfig.partialExamType.equals(coreType)){
            String tokenId = jsonObject.getString("tokenId");
            JSONObject resultJson = jsonObject.getJSONObject("result");
            int rank = resultJson.getInt("rank");
            int wavetime = resultJson.getInt("wavetime");
            int delaytime = resultJson.getInt("delaytime");
            int systime = resultJson.getInt("systime");
            double overall = resultJson.getDouble("overall");
            int pretime = resultJson.getInt("pretime");
            double precision = resultJson.getDouble("precision");
            lanvatiaInfo.setTokenId(tokenId);
            LanvatiaInfo.ResultBean resultBean = new LanvatiaInfo.ResultBean();
            resultBean.setFluency(0);
            resultBean.setPron(0);
            resultBean.setRhythm(0);
            resultBean.setRank(rank);
            resultBean.setWavetime(wavetime);
            resultBean.setDelaytime(delaytime);
            resultBean.setSystime(systime);
            resultBean.setOverall(overall);
            resultBean.setPretime(pretime);
            resultBean.setPretime(pretime);
            resultBean.setPrecision(precision);
            resultBean.setIntegrity(0);
            JSONObject details = resultJson.getJSONObject("details");
            resultBean.setDetails(details.toString());
            lanvatiaInfo.setResult(resultBean);
        }

        return lanvatiaInfo;
    }

    // 将百分制分数映射为等级 "0"~"5"，分数越高等级越高
    private String getScoreLevel(double scoreKey) {
        // Each level covers a 20-point band open at the bottom: 20 gives "1", 20.5 gives "2" and
        // 100 gives "5", while a score of 1 or less, or above 100, gives "0".
        String str = "0";
        if (scoreKey > 1 && scoreKey <= 20) {
            str = "1";
        } else if (scoreKey > 20 && scoreKey <= 40) {
            str = "2";
        } else if (scoreKey > 40 && scoreKey <= 60) {
            str = "3";
        } else if (scoreKey > 60 && scoreKey <= 80) {
            str = "4";
        } else if (scoreKey > 80 && scoreKey <= 100) {
            str = "5";
        }
        return str;
    }

    // 设置当前评测规则
    private void setRule(PartEngineRule paramPartRule) {
        this.rule = paramPartRule;
    }

    // 启动引擎评测
    private String startEngine(String partType,String arg, String coreType,
                             String refText, String keywords) {
        // Stored before anything else, so the branch buildResultJson takes follows the part of the
        // last rule started.
        this.partType = partType;
        if (engineHandle == null) {
            callback.onError(-1, "引擎初始化失败！");
            return "";
        }
        // userId and coreType are quoted by the template, but refText and keywords are inserted as
        // raw text after the trailing comma of precision, so together they must supply the
        // remaining request members as valid JSON.
        String param_str = String
                .format("{\n" +
                                " \"coreProvideType\": \"cloud\",\n" +
                                " \"app\": {\n" +
                                "  \"userId\": \"%s\"\n" +
                                " },\n" +
                                " \"audio\": {\n" +
                                "  \"audioType\": \"" + BranoViaConfig.audioFormat + "\",\n" +
                                "  \"sampleRate\": " + BranoViaConfig.sampleRate + ",\n" +
                                "  \"channel\": " + BranoViaConfig.evalMode + ",\n" +
                                "  \"sampleBytes\": " + BranoViaConfig.ttsType + "\n" +
                                " },\n" +
                                " \"request\": {\n" +
                                "  \"result\": {\n" +
                                "   \"details\": {\n" +
                                "    \"cor\": 1,\n" +
                                "    \"phone\": 1,\n" +
                                "    \"sym\": 1\n" +
                                "   },\n" +
                                "   \"use_details\": 1\n" +
                                "  },\n" +
                                "  \"client_params\": {\n" +
                                "   \"ext_word_details\": 1,\n" +
                                "   \"ext_phn_details\": 0,\n" +
                                "   \"ext_cur_snt\": 0,\n" +
                                "   \"ext_subitem_rank4\": 0\n" +
                                "  },\n" +
                                "  \"coreType\": \"%s\",\n" +
                                "  \"rank\": 100,\n" +
                                "  \"precision\": 0.5,\n" +
                                "  %s" +
                                "%s" +
                                " }\n" +
                                "}",
                        arg, coreType, refText,
                        keywords);
        byte [] token_id = new byte[64];
        // engineCallback is registered with each request, so this request's messages arrive there
        // on the engine's thread.
        int nRet = AIEngine.aiengine_start(engineHandle, param_str,
                token_id, engineCallback, context);
        String info = "startEngine:" + param_str;
        // Errors here go straight to callback on the calling thread, not through runOnUiThread;
        // for the second and later rules that is the worker thread started in engineCallback.
        if ( nRet != 0) {
            callback.onError(-1, "引擎开启失败！");
        }
        // trim removes every leading and trailing character at or below a space, which drops the
        // buffer's unused zero bytes.
        String requestID = new String(token_id, 0, 64).trim();
        String getString = "aiengine_start:" + nRet + ",requestID:" + requestID;
        if (TextUtils.isEmpty(requestID)) {
            callback.onError(-1, "引擎请求唯一标示为空！");
            return "";
        }
        return requestID;
    }

    public void release() {
        // Acts only while a handle is held. After deletion the handle is 0 and the singleton is
        // cleared, so a second call does nothing and the next getInstance creates a new engine.
        if (engineHandle != 0) {
            int delete_ret = AIEngine.aiengine_delete(engineHandle);  // 删除引擎
            engineHandle = 0L;  // 重置引擎句柄
            instance = null;  // 清空单例实例
            if (delete_ret != 0) {
                callback.onError(-1, "引擎删除失败！");
            }
        }
    }

    // 向引擎馈送音频数据
    public void feedAudio(String mAudioPath) {
        try {
            // 获取评测音频文件
            File file = new File(mAudioPath);
            // The stream is closed before aiengine_stop is called, and also on the early return
            // after a failed feed.
            try (FileInputStream inputStream =  new FileInputStream(file)) {
                // 确定缓冲区大小
                int length = inputStream.available();
                byte[] chunk = new byte[length];
                int nbytes = 0;
                // read returns -1 at end of file and 0 for a zero-length buffer, so an empty file
                // sends no audio and goes straight to stop.
                while ((nbytes = inputStream.read(chunk)) > 0) {
                    int feed_ret = AIEngine.aiengine_feed(engineHandle, chunk, length);
                    String feedString = "aiengine_feed:" + feed_ret;
                    if (feed_ret != 0) {
                        // A failed feed stops the request and reports the error, and the stop
                        // check below is not reached.
                        AIEngine.aiengine_stop(engineHandle);
                        callback.onError(-1, "引擎接收音频数据失败！");
                        return;
                    }
                }
            }  // 关闭文件输入流

            // Stopping ends this request's audio input; its result arrives afterwards in
            // engineCallback.
            int stop_ret = AIEngine.aiengine_stop(engineHandle);
            String stopString = "aiengine_stop:" + stop_ret;
            if (stop_ret != 0) {
                callback.onError(-1, "引擎暂停失败！");
            }
        } catch (Exception e) {
            // Any exception, such as a missing audio file, also stops the request before it is
            // reported.
            e.printStackTrace();
            AIEngine.aiengine_stop(engineHandle);
            callback.onError(-1, "引擎接收音频数据失败！");
        }
    }

    /**
     * @description 评测
     */
    public void evaluate(String arg, PartEngineRule partRule, EngineCallback callback2) {
        // 存储用户 ID、评测规则和回调接口
        userId = arg;
        // Replacing rule and callback affects an evaluation still in flight, since the worker
        // thread reads these fields when its result arrives.
        rule = partRule;
        callback = callback2;

        // 分发评测规则
        int status = dispatchRule("", 0);
        // Status 0 here means every rule was already reviewed before this call. The result is
        // built from whatever lanvatiaInfos holds and reported with code -1, and no engine request
        // is made. Status -1 (no rule) reports only the error.
        if (status == 0) {
            // 没有待评测的规则时，构建结果 JSON 并回调给结果接口
            String json = buildResultJson();
            if (callback2 != null) {
                AppUtils.runOnUiThread(() -> callback2.onResult(-1, partRule.getAnswerCode(), json, resultPaths));
            }
        }
    }

    /**
     * @description 分发规则：启动第一条待评测规则，返回 1；无待评测规则返回 0；规则未初始化返回 -1
     */
    private int dispatchRule(String token, int state) {
        if (rule == null) {
            // 如果评测规则为空，则回调错误
            callback.onError(-1, "引擎数据未初始化！");
            return  -1;
        }

        List<PartEngineRule.Rule> ruleList = rule.getRuleList();
        // Rules run in list order, one at a time: the loop starts the first pending rule and
        // returns, and that rule's result later calls this method again with its token.
        for (PartEngineRule.Rule nestedRule : ruleList) {
            // 与 token 匹配的规则更新评测状态
            String tokenID = nestedRule.getTokenID();
            if (!TextUtils.isEmpty(tokenID)) {
                // The matching rule is updated in the same pass that checks it, so a rule just
                // marked 1 or -1 is skipped; the empty token passed by evaluate matches no rule.
                if (!TextUtils.isEmpty(token) && tokenID.equals(token)) {
                    nestedRule.setReviewStatus(state);
                }
            }

            int reviewStatus = nestedRule.getReviewStatus();
            // Status 0 means pending; 1 (success) and -1 (failure) both count as done.
            if (reviewStatus == 0) {
                String part = nestedRule.getPart();
                String str_token = startEngine(part, userId, nestedRule.getCoreType(), nestedRule.getRefText(), nestedRule.getKeywords());
                // The token is stored before the audio is fed, so the result can be matched to
                // this rule when engineCallback receives it.
                nestedRule.setTokenID(str_token);
                String msg = "call back request id: " + str_token;
                feedAudio(nestedRule.getAudioPath());
                return  1;
            }
        }
        return 0;
    }
}
