/*
 * Builds the evaluation rules for one part of an oral exam and submits them to the engine; it runs
 * as the body of the Observable created in OralPresenter.submitPart. It finds the part's folder
 * from the part type and question code and parses the folder's config file into PartInfo records.
 * Then, for part type "1", "2" or "3", it reads reference-answer text files named by step entries
 * and pairs each with its recording path in a PartEngineRule.Rule. The filled PartEngineRule goes
 * to EngineManager.evaluate with a SubmitCallback that later hands results back to the presenter,
 * and the parsed PartInfo list is emitted after submission.
 */
package app.talk.presenter;

import android.os.Environment;
import android.text.TextUtils;

import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.PartEngineRule;
import com.wh.listen.talk.bean.QuestionInfo;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.TextFormatUtil;
import app.branovia.config.EngineManager;
import app.branovia.config.BranoViaConfig;
import app.listen.talk.file.QuestionParser;
import app.listen.talk.file.TalkFileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 生成 各篇 识别 规则 并 提交 评测 引擎
 */
public class RuleSubmitTask implements ObservableOnSubscribe<List<QuestionInfo.PartInfo>> {

    /**
     * The fields are public and final so SubmitCallback can read the presenter, token,
     * questionCode, partType and sessionId when it uploads; they stay fixed for the life of the
     * task.
     */
    public final OralPresenter presenter;
    public final String partType;
    public final String questionCode;
    public final String answerCode;
    public final String resultJson;
    public final String token;
    public final String sessionId;

    public RuleSubmitTask(OralPresenter oralPresenter, String part, String qcode, String acode, String rjson, String engineToken, String answerId) {
        presenter = oralPresenter;
        partType = part;
        questionCode = qcode;
        answerCode = acode;
        resultJson = rjson;
        token = engineToken;
        sessionId = answerId;
    }

    /**
     * Every step sits inside one try block. A missing file, a short step list or too few split
     * pieces sends the exception to onError, and because evaluate is called only after all rules
     * are built, no rules reach the engine.
     */
    @Override
    public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> emitter) throws Exception {
        try {
            // partPath ends with a separator, so step file names, record names and the config name
            // can be joined onto it directly.
            String partPath = TalkFileUtils.getFilePath(partType, questionCode).concat(File.separator);
            // Each rule-building branch reads only partInfos.get(0); an empty list throws
            // IndexOutOfBoundsException there.
            List<QuestionInfo.PartInfo> partInfos = QuestionParser.parseFile(partPath.concat(BranoViaConfig.configFileName)).getPartInfos();

            // The header carries the part, question code, answer code and prior result JSON; the
            // per-recording rules are attached just before submission.
            PartEngineRule engineRule = new PartEngineRule();
            engineRule.setPart(partType);
            engineRule.setQcode(questionCode);
            engineRule.setAnswerCode(answerCode);
            engineRule.setResultJson(resultJson);

            List<PartEngineRule.Rule> rules = new ArrayList<>();// 识别 参数

            // Part A makes a single rule, with code 0, from the last step's answer file and the
            // part A recording.
            if ("1".equals(partType)) {// A篇
                String examType = BranoViaConfig.predictExamType;
                PartEngineRule.Rule rule = new PartEngineRule.Rule();
                QuestionInfo.PartInfo partInfo = partInfos.get(0);
                List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfo.getStepInfos();
                QuestionInfo.PartInfo.StepInfo stepInfo = stepInfos.get(stepInfos.size() - 1);
                String answerPath = stepInfo.getAnswerTxt();
                // When the last step names no answer file, that name itself, empty or null, is
                // what gets escaped into refText.
                if (!TextUtils.isEmpty(answerPath)) {
                    // answerPath is reused: from here on it holds the file's UTF-8 text with
                    // punctuation normalised, not a path.
                    answerPath = FileUtils.readBytesAsStringWithCharset(partPath.concat(answerPath), "utf-8");
                    answerPath = TextFormatUtil.normalizePunctuation(answerPath);
                }
                String recorderPath = partPath.concat(BranoViaConfig.partARecordName);
                rule.setAudioPath(recorderPath);
                // Example: a text of hello gives "refText":{"lm":"hello"}. The text's quotes,
                // backslashes and line breaks are escaped.
                rule.setRefText(String.format("\"refText\":{\"lm\":%s}", "\"" + JsonUtils.escape(answerPath) + "\""));
                rule.setPart(partType);
                rule.setCoreType(examType);
                rule.setKeywords("");
                rule.setCode(0);
                rules.add(rule);

                // The recording is also copied to a fixed file under external storage; as with the
                // listen.txt path, "/".concat(...) runs before +.
                FileUtils.copyFile(recorderPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/".concat("com.example.app.listening/listen.mp3"));

            } else if ("2".equals(partType)) {// B篇
                // Part B builds eight rules with codes 0 to 7, one per recording: three Ask
                // dialogues in which role a answers, then five Question dialogues in which role b
                // answers. In each refText the lm array lists an a line and a b line, and only the
                // answering side's line carries "answer": 1.0.
                String examType = BranoViaConfig.sceneExamType;
                // Step indexes are fixed. Ask dialogues read steps 3/5, 7/9 and 11/13, and
                // Question dialogues read 16/18, 19/21, 22/24, 25/27 and 28/30, so a list of fewer
                // than 31 steps throws. a lines come from getTxtPath in Ask steps and getTextPath
                // in Question steps; b lines come from getTextPath and getAnswerTxt.
                List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfos.get(0).getStepInfos();

                String audio1Path = partPath.concat(BranoViaConfig.partBAsk1RecordName);
                String path1 = partPath.concat(stepInfos.get(3).getTxtPath());
                // These files are read without a charset argument, unlike parts A and C, then
                // URL-decoded and split on the configured separator with empty pieces dropped. The
                // a line is piece 2 and the b line piece 0; e.g. with separator "##", the text
                // "x##y##z" gives the a line "z".
                String answerPath1 = FileUtils.readBytesAsString(path1);
                answerPath1 = TextFormatUtil.urlDecode(answerPath1);
                List<String> answerList1 = OralPresenter.splitAnswer(presenter, answerPath1);
                // With text z this yields {"text": "z", "answer": 1.0,"active": "1", "role": "a"};
                // escaping stops quotes in the text from ending the JSON string.
                String answerA1 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList1.get(2)), "a");
                String path2 = partPath.concat(stepInfos.get(5).getTextPath());
                String answerPath2 = FileUtils.readBytesAsString(path2);
                answerPath2 = TextFormatUtil.urlDecode(answerPath2);
                List<String> answerList2 = OralPresenter.splitAnswer(presenter, answerPath2);
                String answerB1 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList2.get(0)), "b");
                PartEngineRule.Rule rule1 = new PartEngineRule.Rule();
                // The refText names the answering role, e.g. "refText":{"role":"a","lm":[A1,B1]}
                // with the two objects inlined.
                rule1.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + answerA1 + "," + answerB1 + "]"));
                rule1.setAudioPath(audio1Path);
                rule1.setPart(partType);
                rule1.setCoreType(examType);
                rule1.setCode(0);
                rules.add(rule1);

                String audio2Path = partPath.concat(BranoViaConfig.partBAsk2RecordName);
                String path3 = partPath.concat(stepInfos.get(7).getTxtPath());
                String path4 = partPath.concat(stepInfos.get(9).getTextPath());
                // Both files are read before either is decoded, so a failure on either one aborts
                // the whole submission.
                String answerPath3 = FileUtils.readBytesAsString(path3);
                String answerPath4 = FileUtils.readBytesAsString(path4);
               answerPath3 = TextFormatUtil.urlDecode(answerPath3);
                List<String> answerList3 = OralPresenter.splitAnswer(presenter, answerPath3);
                String answerA2 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList3.get(2)), "a");
                answerPath4 = TextFormatUtil.urlDecode(answerPath4);
                List<String> answerList4 = OralPresenter.splitAnswer(presenter, answerPath4);
                String answerB2 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList4.get(0)), "b");
                PartEngineRule.Rule rule2 = new PartEngineRule.Rule();
                rule2.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + answerA2 + "," + answerB2 + "]"));
                rule2.setAudioPath(audio2Path);
                rule2.setPart(partType);
                rule2.setCoreType(examType);
                // Each code equals the rule's position in rules before any removal.
                rule2.setCode(1);
                rules.add(rule2);

                String audio3Path = partPath.concat(BranoViaConfig.partBAsk3RecordName);
                String path5 = partPath.concat(stepInfos.get(11).getTxtPath());
                String path6 = partPath.concat(stepInfos.get(13).getTextPath());
                String answerPath5 = FileUtils.readBytesAsString(path5);
                String answerPath6 = FileUtils.readBytesAsString(path6);
               answerPath5 = TextFormatUtil.urlDecode(answerPath5);
                List<String> answerList5 = OralPresenter.splitAnswer(presenter, answerPath5);
                String answerA3 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList5.get(2)), "a");
                answerPath6 = TextFormatUtil.urlDecode(answerPath6);
                List<String> answerList6 = OralPresenter.splitAnswer(presenter, answerPath6);
                String answerB3 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList6.get(0)), "b");
                PartEngineRule.Rule rule3 = new PartEngineRule.Rule();
                rule3.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + answerA3 + "," + answerB3 + "]"));
                rule3.setAudioPath(audio3Path);
                rule3.setPart(partType);
                rule3.setCoreType(examType);
                rule3.setCode(2);
                rules.add(rule3);

                String audio4Path = partPath.concat(BranoViaConfig.partBQuestion1RecordName);
                String path7 = partPath.concat(stepInfos.get(16).getTextPath());
                String path8 = partPath.concat(stepInfos.get(18).getAnswerTxt());
                String answerPath7 = FileUtils.readBytesAsString(path7);
                String answerPath8 = FileUtils.readBytesAsString(path8);
               answerPath7 = TextFormatUtil.urlDecode(answerPath7);
                List<String> answerList7 = OralPresenter.splitAnswer(presenter, answerPath7);
                // From here on the a line is context and the b line is the answer, so "answer":
                // 1.0 moves to the b object and the refText role switches to "b".
                String answerA4 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList7.get(2)), "a");
                answerPath8 = TextFormatUtil.urlDecode(answerPath8);
                List<String> answerList8 = OralPresenter.splitAnswer(presenter, answerPath8);
                String answerB4 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList8.get(0)), "b");
                PartEngineRule.Rule rule4 = new PartEngineRule.Rule();
                rule4.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + answerA4 + "," + answerB4 + "]"));
                rule4.setAudioPath(audio4Path);
                rule4.setPart(partType);
                rule4.setCoreType(examType);
                rule4.setCode(3);
                rules.add(rule4);

                String audio5Path = partPath.concat(BranoViaConfig.partBQuestion2RecordName);
                String path9 = partPath.concat(stepInfos.get(19).getTextPath());
                String path10 = partPath.concat(stepInfos.get(21).getAnswerTxt());
                String answerPath9 = FileUtils.readBytesAsString(path9);
                String answerPath10 = FileUtils.readBytesAsString(path10);
               answerPath9 = TextFormatUtil.urlDecode(answerPath9);
                List<String> answerList9 = OralPresenter.splitAnswer(presenter, answerPath9);
                String answerA5 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList9.get(2)), "a");
                answerPath10 = TextFormatUtil.urlDecode(answerPath10);
                List<String> answerList10 = OralPresenter.splitAnswer(presenter, answerPath10);
                String answerB5 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList10.get(0)), "b");
                PartEngineRule.Rule rule5 = new PartEngineRule.Rule();
                rule5.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + answerA5 + "," + answerB5 + "]"));
                rule5.setAudioPath(audio5Path);
                rule5.setPart(partType);
                rule5.setCoreType(examType);
                rule5.setCode(4);
                rules.add(rule5);

                String audio6Path = partPath.concat(BranoViaConfig.partBQuestion3RecordName);
                String path11 = partPath.concat(stepInfos.get(22).getTextPath());
                String path12 = partPath.concat(stepInfos.get(24).getAnswerTxt());
                String answerPath11 = FileUtils.readBytesAsString(path11);
                String answerPath12 = FileUtils.readBytesAsString(path12);
               answerPath11 = TextFormatUtil.urlDecode(answerPath11);
                List<String> answerList11 = OralPresenter.splitAnswer(presenter, answerPath11);
                String answerA6 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList11.get(2)), "a");
                answerPath12 = TextFormatUtil.urlDecode(answerPath12);
                List<String> answerList12 = OralPresenter.splitAnswer(presenter, answerPath12);
                String answerB6 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList12.get(0)), "b");
                PartEngineRule.Rule rule6 = new PartEngineRule.Rule();
                rule6.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + answerA6 + "," + answerB6 + "]"));
                rule6.setAudioPath(audio6Path);
                rule6.setPart(partType);
                rule6.setCoreType(examType);
                rule6.setCode(5);
                rules.add(rule6);

                String audio7Path = partPath.concat(BranoViaConfig.partBQuestion4RecordName);
                String path13 = partPath.concat(stepInfos.get(25).getTextPath());
                String path14 = partPath.concat(stepInfos.get(27).getAnswerTxt());
                String answerPath13 = FileUtils.readBytesAsString(path13);
                String answerPath14 = FileUtils.readBytesAsString(path14);
               answerPath13 = TextFormatUtil.urlDecode(answerPath13);
                List<String> answerList13 = OralPresenter.splitAnswer(presenter, answerPath13);
                String answerA7 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList13.get(2)), "a");
                answerPath14 = TextFormatUtil.urlDecode(answerPath14);
                List<String> answerList14 = OralPresenter.splitAnswer(presenter, answerPath14);
                String answerB7 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList14.get(0)), "b");
                PartEngineRule.Rule rule7 = new PartEngineRule.Rule();
                rule7.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + answerA7 + "," + answerB7 + "]"));
                rule7.setAudioPath(audio7Path);
                rule7.setPart(partType);
                rule7.setCoreType(examType);
                rule7.setCode(6);
                rules.add(rule7);

                String audio8Path = partPath.concat(BranoViaConfig.partBQuestion5RecordName);
                String path15 = partPath.concat(stepInfos.get(28).getTextPath());
                String path16 = partPath.concat(stepInfos.get(30).getAnswerTxt());
                String answerPath15 = FileUtils.readBytesAsString(path15);
                String answerPath16 = FileUtils.readBytesAsString(path16);
               answerPath15 = TextFormatUtil.urlDecode(answerPath15);
                List<String> answerList15 = OralPresenter.splitAnswer(presenter, answerPath15);
                String answerA8 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList15.get(2)), "a");
                answerPath16 = TextFormatUtil.urlDecode(answerPath16);
                List<String> answerList16 = OralPresenter.splitAnswer(presenter, answerPath16);
                String answerB8 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(answerList16.get(0)), "b");
                PartEngineRule.Rule rule8 = new PartEngineRule.Rule();
                rule8.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + answerA8 + "," + answerB8 + "]"));
                rule8.setAudioPath(audio8Path);
                rule8.setPart(partType);
                rule8.setCoreType(examType);
                rule8.setCode(7);
                rules.add(rule8);

                // With a non-empty resultJson, each PartB question whose ScoreStatus is "0" drops
                // the rule at the same list index. Example: statuses 1,0,1,0,1,1,1,1 remove index
                // 3 and then index 1, leaving the rules with codes 0,2,4,5,6,7. A status "0" at an
                // index past the rule list, or a missing PartB or Info, throws and goes to
                // onError.
                if (!TextUtils.isEmpty(resultJson)) {
                    OralAnswerInfoBean infoBean = JsonUtils.fromJson(resultJson, OralAnswerInfoBean.class);
                    List<OralAnswerInfoBean.InfoBean.QuestionListBean> list = infoBean.getPartB().getInfo().getQuestionList();
                    // 从后往前删除，避免删除后下标错位
                    for (int i = list.size() - 1; i >= 0; i--) {
                        String code = list.get(i).getScoreStatus();
                        if ("0".equals(code)) {
                            rules.remove(i);
                        }
                    }
                }
            } else if ("3".equals(partType)) {
                // Part C mirrors part A, using partialExamType and the part C recording, but the
                // text goes inside a one-element lm array, e.g.
                // "refText":{"lm":[{"answer":1,"text":"hello"}]}; no copy is made to external
                // storage.
                String examType = BranoViaConfig.partialExamType;
                PartEngineRule.Rule rule = new PartEngineRule.Rule();
                QuestionInfo.PartInfo partInfo = partInfos.get(0);
                List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfo.getStepInfos();
                QuestionInfo.PartInfo.StepInfo stepInfo = stepInfos.get(stepInfos.size() - 1);
                String answerPath = stepInfo.getAnswerTxt();
                if (!TextUtils.isEmpty(answerPath)) {
                    answerPath = FileUtils.readBytesAsStringWithCharset(partPath.concat(answerPath), "utf-8");
                    answerPath = TextFormatUtil.normalizePunctuation(answerPath);
                }
                String recorderPath = partPath.concat(BranoViaConfig.partCRecordName);
                rule.setAudioPath(recorderPath);
                rule.setRefText(String.format("\"refText\":{\"lm\":[%s]}", "{\"answer\":1,\"text\":\"" + JsonUtils.escape(answerPath) + "\"}"));
                rule.setPart(partType);
                rule.setCoreType(examType);
                rule.setKeywords("");
                rule.setCode(0);
                rules.add(rule);
            } else if ("4".equals(partType)) {
            }

            // For part "4" or any other value, rules stays empty and is still set and submitted.
            engineRule.setRuleList(rules);

            // evaluate gets the task's token and a SubmitCallback bound to this task; scores come
            // back through that callback, not through the emitter.
            EngineManager.getInstance(AppUtils.getAppContext()).evaluate(token, engineRule, new SubmitCallback(this));

            // The parsed part list is emitted once the rules have been handed to the engine.
            emitter.onNext(partInfos);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }


}
