/*
 * Runs the oral-practice flow behind a PracticeView: it reads a result file for display, builds
 * and submits per-part evaluation rules, and uploads answers to the server. submitPart hands a
 * RuleSubmitTask to an Observable on Schedulers.io. That task submits rules to EngineManager with
 * a SubmitCallback, which shows the engine result and calls uploadAnswer; the upload's response
 * ends in showHint or showSentence. Rx work here is observed on the Android main thread, and every
 * view call in this class checks getView() for null first, so a missing view only skips the
 * update. The buildPart helpers append fixed-value JSON fragments for parts A, B and C and collect
 * existing recording files into a caller's map.
 */
package app.talk.presenter;

import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvatia.AIEngine;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wh.listen.talk.bean.LanvatiaInfo;
import com.wh.listen.talk.bean.QuestionInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.branovia.config.BranoViaConfig;
import listen.talk.api.OralQuestionApi;
import app.listen.talk.callback.PracticeView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OralPresenter extends BaseActivityPresenter<PracticeView> {

    /**
     * Log tag text; the static getTag exposes it to SubmitCallback, which reads it in both of its
     * callbacks.
     */
    private String tag = "CHISHENG";
    /**
     * startTime and resultTime are millisecond readings: engineCallback sets resultTime on an io
     * thread and reports resultTime minus startTime, so the two must come from the same clock.
     */
    private long startTime;
    private long resultTime;
    private long pendingTime;
    /**
     * One OralQuestionApi per presenter; uploadAnswer sends each saveAnswer request through it.
     */
    private final OralQuestionApi answerUploader = new OralQuestionApi();

    public OralPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * 解析 结果文件
     * @param path 结果文件地址
     *             *文件读取和转码
     */
    public void parseResultFile(String path) {
        // The file is read on an io thread and the text is delivered on the main thread. Empty
        // text resets the view, other text is shown as a notice, and a read failure shows the
        // fixed parse-error sentence.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // The whole result file is decoded as UTF-8 in one read before anything
                    // reaches the view.
                    String recognizeText = FileUtils.readBytesAsStringWithCharset(path, "utf-8");
                    emitter.onNext(recognizeText);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read exception is printed and forwarded, so the observer's onError
                    // handles it instead of onNext.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())//指定 上游发送事件的线程
                .observeOn(AndroidSchedulers.mainThread())//指定 下游接收事件的线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String recognizeText) {
                        if (getView() != null) {
                            // TextUtils.isEmpty is true for "", so an empty result file leads to
                            // onReset instead of an empty notice.
                            if (TextUtils.isEmpty(recognizeText)) {
                                getView().onReset();
                            } else {
                                getView().showNotice(recognizeText);
                            }
                        }
                    }

                    // Errors are printed and, when a view is attached, reported with a fixed
                    // parse-error sentence rather than the exception text.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showSentence("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 提交答案
     * @param status 是否 说话
     * @param sentence 识别结果
     * @param token 引擎 令牌
     * @param qcode  题号
     * @param part 试题 类型
     * @param answerJson 答案 json
     * @param files 答案 文件列表
     * @param sessionId 题目 session
     */
    public void uploadAnswer(boolean status, String sentence, String token, String qcode, String part,
                             String answerJson, Map<String, String> files, String sessionId ) {

        // Both the presenter's own getToken() and the engine token argument go into the request,
        // along with the answer files map. The StringCallback below decides what the view shows.
        answerUploader.saveAnswer(getToken(), status, sentence, token, qcode, part, answerJson, files, sessionId, new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The body is read as a flat string map: Code selects the branch and Msg is
                    // the text shown on failure.
                    Map<String, String> entity = JsonUtils.parseStringMap(response.body());
                    String code = entity.get("Code");
                    String desc = entity.get("Msg");

                    // Only Code "0000" counts as success. Any other value, or a missing Code
                    // (which gives null), goes to the else branch and shows Msg as it is.
                    if ("0000".equals(code)) {
                        String answerCode = entity.get("AnswerCode");
                        // part picks the section of answerJson: "1" reads PartA, "2" PartB, "3"
                        // PartC. If that section is missing, getJSONObject throws, and the catch
                        // below prints the error without telling the view.
                        JSONObject answerObject = new JSONObject(answerJson);
                        JSONObject subAnswerObject = null;
                        if ("1".equals(part)) {
                            subAnswerObject = answerObject.getJSONObject("PartA");
                        } else if ("2".equals(part)) {
                            subAnswerObject = answerObject.getJSONObject("PartB");
                        } else if ("3".equals(part)) {
                            subAnswerObject = answerObject.getJSONObject("PartC");
                        }
                        // Any other part, such as "4", leaves subAnswerObject null and returns
                        // here, so the view gets neither a hint nor a message.
                        if (subAnswerObject == null) {
                            return;
                        }
                        // Info.ScoreStatus must be present: if Info or ScoreStatus is absent this
                        // throws and showHint is skipped.
                        String info = subAnswerObject.getJSONObject("Info").getString("ScoreStatus");
                        if (getView() != null) {
                            // The hint pairs the server's AnswerCode with the answerJson exactly
                            // as it was submitted.
                            getView().showHint(answerCode, answerJson);
                        }
                    } else {
                        if (getView() != null) {
                            getView().showSentence(desc);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport or HTTP failures run the base handling first and then show the fixed
                // upload-failed sentence; the response body is not read.
                super.onError(response);
                if (getView() != null) {
                    getView().showSentence("上传失败");
                }
            }
        });
    }


    /**
     * Static bridge to the private splitParts that takes the presenter to call it on;
     * RuleSubmitTask uses it for each answer text. The raw List holds only Strings.
     */
    public static List splitAnswer(OralPresenter answerPresenter, String answers) {
        return answerPresenter.splitParts(answers);
    }

    /**
     * Static accessor for the private tag, read by SubmitCallback.
     */
    public static String getTag(OralPresenter presenter) {
        return presenter.tag;
    }

    /**
     * Splits answers on BranoViaConfig.textSeparator, which String.split treats as a regular
     * expression. Empty pieces are dropped, so the indexes callers use count only non-empty
     * pieces. Example: with separator "##", the input "##x##y" gives [x, y], not ["", x, y]. A
     * null answers throws NullPointerException.
     */
    private List<String> splitParts(String answers) {
    String[] parts = answers.split(BranoViaConfig.textSeparator);
    List<String> valueList = new ArrayList<>();
    for (String key : parts) {
        if (TextUtils.isEmpty(key)) {
            continue;
        }
        valueList.add(key);
    }
    return valueList;
}

    /**
     * 引擎 评测 结果 回调
     */
    private AIEngine.aiengine_callback engineCallback = new AIEngine.aiengine_callback() {

        // AIEngine calls run with each message. The work is queued on an io thread, so run returns
        // 0 at once without waiting for the parse.
        @Override
        public int run(final byte[] aiengine_id, final int aiengine_id_type, final byte[] aiengine_msg,
                       final int aiengine_msg_len) {

            Observable.create(new ObservableOnSubscribe<List<QuestionInfo.PartInfo>>() {

                @Override
                public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> emitter) throws Exception {
                    try {
                        // Only JSON-typed messages are processed; any other type emits nothing and
                        // the observer stays idle.
                        if (aiengine_id_type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                            // new String(byte[]) uses the platform default charset. The message is
                            // cut to aiengine_msg_len bytes before decoding and then trimmed, so
                            // bytes past that length are ignored.
                            String id = new String(aiengine_id);
                            String idLog = "call back token id: " + id;
                            String strmsg = new String(aiengine_msg, 0, aiengine_msg_len).trim();
                            // The raw JSON is written to a fixed file under external storage.
                            // Evaluation order matters here: "/".concat(...) runs before +, so the
                            // path is the storage root followed by
                            // "/com.example.app.listening/listen.txt".
                            FileUtils.writeGbkFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/".
                                    concat("com.example.app.listening/listen.txt"), strmsg);

                            // If getResult() gives null, the next getter throws; the exception
                            // goes to onError, which only prints it.
                            LanvatiaInfo lanvatiaInfo = JsonUtils.fromJson(strmsg, LanvatiaInfo.class);
                            LanvatiaInfo.ResultBean resultBean = lanvatiaInfo.getResult();
                            double overall = resultBean.getOverall();//综合
                            double integrity = resultBean.getIntegrity();//完整度
                            double fluency = resultBean.getFluency();//流利
                            double accuracy = resultBean.getPrecision();// 精准
                            double level = resultBean.getRank();// 等级
                            double rhythm = resultBean.getRhythm();// 节奏
                            double pronunciation = resultBean.getPron();// 发音

                            // resultTime is a presenter field written from the io thread. Example:
                            // a startTime of 10000 and a resultTime of 12500 give the text "wait
                            // time for result: 2500".
                            resultTime = System.currentTimeMillis();
                            String waitLog = "wait time for result: " + (resultTime - startTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())//指定 上游发送事件的线程
                    .observeOn(AndroidSchedulers.mainThread())//指定 下游接收事件的线程
                    .subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<QuestionInfo.PartInfo> partInfos) {

                        }

                        // Parse errors are only printed; the view is not told.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            return 0;
        }
    };

    /**
     * 构造 A篇 上传文件
     *
     * @param dir
     * @param stringBuilder
     * @param answerMap
     */
    private void buildPartAJson(String dir, StringBuilder stringBuilder, Map<String, String> answerMap) {
        // The part A recording is dir + separator + partARecordName. Only when it exists is it put
        // into answerMap, keyed by the record name up to its last dot, with the full path as
        // value; e.g. a name "partA.mp3" gives key "partA". A record name without a dot makes
        // lastIndexOf return -1, and substring then throws.
        File file = new File(dir.concat(File.separator).concat(BranoViaConfig.partARecordName));
        if (file.exists()) {
            answerMap.put(BranoViaConfig.partARecordName.substring(0, BranoViaConfig.partARecordName.lastIndexOf(".")), file.getPath());
        }
        // Appends a bare "PartA":{...} member with no outer braces and no leading comma, so the
        // caller supplies the enclosing object and separators. The result reads
        // "PartA":{"Info":{"Score":"20","SLevel":"5","ScoreStatus":"1","QuestionList":[{...}]}}.
        stringBuilder.append("\"PartA\":{");
        stringBuilder.append("\"Info\":{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + "20" + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + "5" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"QuestionList\":[");
        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        // Integer literals are concatenated inside quotes, so every score and level is emitted as
        // a JSON string such as "18", not as a number.
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        // FileName is the recording's name whether or not the file exists; FilePath is the empty
        // string.
        stringBuilder.append("\"" + file.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        // Fluency, the last member of ScoreDetail, has no trailing comma, so the object stays
        // valid JSON; a new field must carry its own comma.
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        // The five closers end, in order, ScoreDetail, the question entry, QuestionList, Info and
        // PartA.
        stringBuilder.append("}");
        stringBuilder.append("}");
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append("}");
    }

    /**
     * 构造 B篇 上传文件
     *
     * @param dir
     * @param stringBuilder
     * @param answerMap
     */
    private void buildPartBJson(String dir, StringBuilder stringBuilder, Map<String, String> answerMap) {
        // Eight recordings are checked: three Ask files, then five Question files. Each one that
        // exists is added to answerMap, keyed by its record name minus the extension. Missing ones
        // are left out of the map but are still listed in the JSON below.
        File file1 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBAsk1RecordName));
        if (file1.exists()) {
            answerMap.put(BranoViaConfig.partBAsk1RecordName.substring(0, BranoViaConfig.partBAsk1RecordName.lastIndexOf(".")), file1.getPath());
        }
        File file2 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBAsk2RecordName));
        if (file2.exists()) {
            answerMap.put(BranoViaConfig.partBAsk2RecordName.substring(0, BranoViaConfig.partBAsk2RecordName.lastIndexOf(".")), file2.getPath());
        }
        File file3 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBAsk3RecordName));
        if (file3.exists()) {
            // This value is the joined string itself rather than file3.getPath(), so a doubled
            // separator that File would normalise, for example from a dir ending in a separator,
            // is kept here.
            answerMap.put(BranoViaConfig.partBAsk3RecordName.substring(0, BranoViaConfig.partBAsk3RecordName.lastIndexOf(".")), dir.concat(File.separator).concat(BranoViaConfig.partBAsk3RecordName));
        }
        File file4 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBQuestion1RecordName));
        if (file4.exists()) {
            answerMap.put(BranoViaConfig.partBQuestion1RecordName.substring(0, BranoViaConfig.partBQuestion1RecordName.lastIndexOf(".")), file4.getPath());
        }
        File file5 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBQuestion2RecordName));
        if (file5.exists()) {
            answerMap.put(BranoViaConfig.partBQuestion2RecordName.substring(0, BranoViaConfig.partBQuestion2RecordName.lastIndexOf(".")), file5.getPath());
        }
        File file6 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBQuestion3RecordName));
        if (file6.exists()) {
            answerMap.put(BranoViaConfig.partBQuestion3RecordName.substring(0, BranoViaConfig.partBQuestion3RecordName.lastIndexOf(".")), file6.getPath());
        }
        File file7 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBQuestion4RecordName));
        if (file7.exists()) {
            answerMap.put(BranoViaConfig.partBQuestion4RecordName.substring(0, BranoViaConfig.partBQuestion4RecordName.lastIndexOf(".")), file7.getPath());
        }
        File file8 = new File(dir.concat(File.separator).concat(BranoViaConfig.partBQuestion5RecordName));
        if (file8.exists()) {
            answerMap.put(BranoViaConfig.partBQuestion5RecordName.substring(0, BranoViaConfig.partBQuestion5RecordName.lastIndexOf(".")), file8.getPath());
        }

        // Same Info header as part A, but QuestionList holds eight entries in the order Ask1,
        // Ask2, Ask3, then Question1 to Question5.
        stringBuilder.append("\"PartB\":{");
        stringBuilder.append("\"Info\":{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + "20" + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + "5" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"QuestionList\":[");

        // RuleSubmitTask drops part B rules by their QuestionList index in the result JSON, so
        // index i there pairs with rule code i only while entries follow this Ask1-to-Question5
        // order.
        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file1.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        // Entries one to seven close with "}," and the eighth with "}", so adding or removing an
        // entry means moving that comma.
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file2.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file3.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file4.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file5.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file6.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file7.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("},");

        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file8.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        // The last entry has no trailing comma, which keeps the array valid JSON.
        stringBuilder.append("}");

        // These closers end QuestionList, Info and PartB.
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append("}");
    }

    /**
     * 构造 C篇 上传文件
     *
     * @param dir
     * @param stringBuilder
     * @param answerMap
     */
    private void buildPartCJson(String dir, StringBuilder stringBuilder, Map<String, String> answerMap) {
        // Part C repeats part A with partCRecordName and the "PartC" key: the recording goes into
        // answerMap only if it exists, and one fixed-value entry is written.
        File file = new File(dir.concat(File.separator).concat(BranoViaConfig.partCRecordName));
        if (file.exists()) {
            answerMap.put(BranoViaConfig.partCRecordName.substring(0, BranoViaConfig.partCRecordName.lastIndexOf(".")), file.getPath());
        }
        stringBuilder.append("\"PartC\":{");
        stringBuilder.append("\"Info\":{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + "20" + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + "5" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"QuestionList\":[");
        stringBuilder.append("{");
        stringBuilder.append("\"Score\":");
        stringBuilder.append("\"" + 18 + "\",");
        stringBuilder.append("\"SLevel\":");
        stringBuilder.append("\"" + 3 + "\",");
        stringBuilder.append("\"FileName\":");
        stringBuilder.append("\"" + file.getName() + "\",");
        stringBuilder.append("\"FilePath\":");
        stringBuilder.append("\"" + "" + "\",");
        stringBuilder.append("\"ScoreStatus\":");
        stringBuilder.append("\"" + "1" + "\",");
        stringBuilder.append("\"StatusCode\":");
        stringBuilder.append("\"" + "1001" + "\",");
        stringBuilder.append("\"ScoreDetail\":{");
        stringBuilder.append("\"Integrity\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Accuracy\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Rhythm\":");
        stringBuilder.append("\"" + 2 + "\",");
        stringBuilder.append("\"Fluency\":");
        stringBuilder.append("\"" + 2 + "\"");
        stringBuilder.append("}");
        stringBuilder.append("}");
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append("}");
    }

    /**
     * 构造 识别 规则 并 提交 引擎
     *
     * @param token    试题 引擎 令牌
     * @param part     试题 类型
     * @param qcode    试题 编号
     * @param acode    答案 编号
     * @param rjson    试题 结果 json
     * @param answerId 答案 session
     */
    public void submitPart(String token, String part, String qcode, String acode, String rjson, String answerId) {
        // The arguments are reordered here: token moves to sixth place, after rjson, in the
        // RuleSubmitTask constructor. The task reads files and submits to the engine on an io
        // thread. The emitted part list reaches this observer on the main thread and is dropped,
        // errors are only printed, and scores come back separately through SubmitCallback.
        Observable.create(new RuleSubmitTask(this, part, qcode, acode, rjson, token, answerId)).subscribeOn(Schedulers.io())//指定 上游发送事件的线程
                .observeOn(AndroidSchedulers.mainThread())//指定 下游接收事件的线程
                .subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<QuestionInfo.PartInfo> partInfos) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
