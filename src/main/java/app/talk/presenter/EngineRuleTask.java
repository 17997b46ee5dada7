/*
 * Builds the scoring request for one exam part and hands it to the EngineManager singleton,
 * running as the body of an RxJava Observable. It locates the question folder from the part type
 * and code and parses that folder's config file into PartInfo steps. It then turns step texts read
 * from disk into one PartEngineRule holding one Rule per recording: one rule for part "1", eight
 * for part "2", one for part "3" and none otherwise. The EngineRuleCallback created here carries
 * the task back to the presenter so results can be shown and uploaded. Any exception, such as a
 * missing file or a too-short step list, is printed and sent to emitter.onError.
 */
package app.talk.presenter;

import android.os.Environment;
import android.text.TextUtils;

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

public class EngineRuleTask implements ObservableOnSubscribe<List<QuestionInfo.PartInfo>> {
/**
 * The fields are public because EngineRuleCallback reads them: the presenter for the view and the
 * upload, partType to decide whether to upload, and userId, qCode and sessionId as upload
 * arguments. Part only selects which rules are built here.
 */
public final EngineServerPresenter presenter;
public final String partType;
public final String qCode;
public final String part;
public final String userId;
public final String sessionId;

public EngineRuleTask(EngineServerPresenter presenter, String partType, String qCode, String part, String userId, String sessionId) {
    this.presenter = presenter;
    this.partType = partType;
    this.qCode = qCode;
    this.part = part;
    this.userId = userId;
    this.sessionId = sessionId;
}

/**
 * Runs synchronously on the subscribing thread. loadPartInfos subscribes on the IO scheduler, so
 * the file reads below stay off the main thread.
 */
@Override
public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> emitter) throws Exception {
    try {

        String path = TalkFileUtils.getFilePath(partType, qCode);
        // The trailing separator lets later lines append bare file names.
        path = path + File.separator;
        // Only part type "4" adds a per-part subfolder. For every other type, the config and audio
        // files sit directly in the question's folder, and with type "4" a part outside "1", "2"
        // and "3" adds no subfolder.
        if ("4".equals(partType)) {
            if ("1".equals(part)) {
                path = path + BranoViaConfig.partAFolderName + File.separator;
            } else if ("2".equals(part)) {
                path = path + BranoViaConfig.partBFolderName + File.separator;
            } else if ("3".equals(part)) {
                path = path + BranoViaConfig.partCFolderName + File.separator;
            }
        }
        // Every branch below uses only the first PartInfo. A config file with no parts throws on
        // get(0) and ends in onError.
        List<QuestionInfo.PartInfo> partInfos = QuestionParser.parseFile(path + BranoViaConfig.configFileName).getPartInfos();
        PartEngineRule rule = new PartEngineRule();
        rule.setPart(part);
        rule.setQcode(qCode);
        List<PartEngineRule.Rule> rules = new ArrayList<>();
        // Part "1" builds a single rule scored against the reference answer named by the last
        // step's answer file. That file is read as UTF-8 and has its punctuation normalized.
        if ("1".equals(part)) {
            String type = BranoViaConfig.predictExamType;
            PartEngineRule.Rule rule1 = new PartEngineRule.Rule();
            QuestionInfo.PartInfo partInfo = partInfos.get(0);
            List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfo.getStepInfos();
            String refText = stepInfos.get(stepInfos.size() - 1).getAnswerTxt();
            if (!TextUtils.isEmpty(refText)) {
                String answer = FileUtils.readBytesAsStringWithCharset(path + refText, "utf-8");
                refText = TextFormatUtil.normalizePunctuation(answer);
            }
            // The text goes between quotes, its quotes, backslashes and line breaks escaped; for
            // example, Hello gives "refText":{"lm":"Hello"}. Each Rule's refText is a JSON member
            // fragment without surrounding braces.
            String lm = "\"" + JsonUtils.escape(refText) + "\"";
            String audioPath = path + BranoViaConfig.partARecordName;
            rule1.setAudioPath(audioPath);
            rule1.setRefText(String.format("\"refText\":{\"lm\":%s}", lm));
            rule1.setPart(part);
            rule1.setCoreType(type);
            rule1.setKeywords("");
            rule1.setCode(0);
            rules.add(rule1);

            // Any exception from this copy skips evaluate and ends in onError, because it runs
            // before the rule list is handed to the engine.
            FileUtils.copyFile(audioPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/".concat("com.example.listening/listen.mp3"));
        } else if ("2".equals(part)) {
            // Part "2" builds eight rules with codes 0 to 7, each pairing an a-role text with a
            // b-role text taken from two steps. The step list needs at least 31 entries, since
            // index 30 is read.
            String type = BranoViaConfig.sceneExamType;
            List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfos.get(0).getStepInfos();

            String audioPath1 = path + BranoViaConfig.partBAsk1RecordName;
            // Steps 3 and 5 feed code 0. The third non-empty segment (index 2) of step 3's decoded
            // text becomes role a, and the first segment of step 5's text becomes role b, so step
            // 3 needs at least three non-empty segments.
            QuestionInfo.PartInfo.StepInfo stepInfo = stepInfos.get(3);
            String textPath = path + stepInfo.getTxtPath();
            String textStr = FileUtils.readBytesAsString(textPath);
            textStr = TextFormatUtil.urlDecode(textStr);
            List<String> texts = EngineServerPresenter.parseList(presenter, textStr);
            // For codes 0 to 2 the answer 1.0 flag sits on the a-role text. For codes 3 to 7 it
            // moves to the b-role text, matching the role named in each refText.
            String text_a = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            stepInfo = stepInfos.get(5);
            textPath = path + stepInfo.getTextPath();
            textStr = FileUtils.readBytesAsString(textPath);
            textStr = TextFormatUtil.urlDecode(textStr);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            String text_b = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");

            PartEngineRule.Rule rule1 = new PartEngineRule.Rule();
            String lm = String.format("[%s,%s]", text_a, text_b);
            // With segments Q and R this yields "refText":{"role":"a","lm":[{"text": "Q",
            // "answer": 1.0,"active": "1", "role": "a"},{"text": "R", "active": "1", "role":
            // "b"}]}.
            rule1.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", lm));
            rule1.setAudioPath(audioPath1);
            rule1.setPart(part);
            rule1.setCoreType(type);
            rule1.setCode(0);
            rules.add(rule1);

            // Codes 1 and 2 repeat the pattern with step pairs 7 and 9, then 11 and 13. The first
            // step of each pair is read through getTxtPath and the second through getTextPath, and
            // after the read, the variables named textPath and textPath2 hold file contents rather
            // than paths.
            String audioPath2 = path + BranoViaConfig.partBAsk2RecordName;
            stepInfo = stepInfos.get(7);
            textPath = path + stepInfo.getTxtPath();
            textPath = FileUtils.readBytesAsString(textPath);
            String textPath2 = path + stepInfos.get(9).getTextPath();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule2 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule2.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", lm));
            rule2.setAudioPath(audioPath2);
            rule2.setPart(part);
            rule2.setCoreType(type);
            rule2.setCode(1);
            rules.add(rule2);

            String audioPath3 = path + BranoViaConfig.partBAsk3RecordName;
            stepInfo = stepInfos.get(11);
            textPath = path + stepInfo.getTxtPath();
            textPath = FileUtils.readBytesAsString(textPath);
            textPath2 = path + stepInfos.get(13).getTextPath();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule3 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule3.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", lm));
            rule3.setAudioPath(audioPath3);
            rule3.setPart(part);
            rule3.setCoreType(type);
            rule3.setCode(2);
            rules.add(rule3);

            // Codes 3 to 7 use step pairs 16/18, 19/21, 22/24, 25/27 and 28/30 with the
            // partBQuestion recordings. The first step's text comes from getTextPath, the second
            // from getAnswerTxt, and each refText names role b.
            String audioPath4 = path + BranoViaConfig.partBQuestion1RecordName;
            stepInfo = stepInfos.get(16);
            textPath = path + stepInfo.getTextPath();
            textPath = FileUtils.readBytesAsString(textPath);
            textPath2 = path + stepInfos.get(18).getAnswerTxt();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule4 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule4.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", lm));
            rule4.setAudioPath(audioPath4);
            rule4.setPart(part);
            rule4.setCoreType(type);
            rule4.setCode(3);
            rules.add(rule4);

            // Code 4 reads steps 19 and 21.
            String audioPath5 = path + BranoViaConfig.partBQuestion2RecordName;
            stepInfo = stepInfos.get(19);
            textPath = path + stepInfo.getTextPath();
            textPath = FileUtils.readBytesAsString(textPath);
            textPath2 = path + stepInfos.get(21).getAnswerTxt();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule5 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule5.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", lm));
            rule5.setAudioPath(audioPath5);
            rule5.setPart(part);
            rule5.setCoreType(type);
            rule5.setCode(4);
            rules.add(rule5);

            // Code 5 reads steps 22 and 24.
            String audioPath6 = path + BranoViaConfig.partBQuestion3RecordName;
            stepInfo = stepInfos.get(22);
            textPath = path + stepInfo.getTextPath();
            textPath = FileUtils.readBytesAsString(textPath);
            textPath2 = path + stepInfos.get(24).getAnswerTxt();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule6 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule6.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", lm));
            rule6.setAudioPath(audioPath6);
            rule6.setPart(part);
            rule6.setCoreType(type);
            rule6.setCode(5);
            rules.add(rule6);

            // Code 6 reads steps 25 and 27.
            String audioPath7 = path + BranoViaConfig.partBQuestion4RecordName;
            stepInfo = stepInfos.get(25);
            textPath = path + stepInfo.getTextPath();
            textPath = FileUtils.readBytesAsString(textPath);
            textPath2 = path + stepInfos.get(27).getAnswerTxt();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule7 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule7.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", lm));
            rule7.setAudioPath(audioPath7);
            rule7.setPart(part);
            rule7.setCoreType(type);
            rule7.setCode(6);
            rules.add(rule7);

            // Code 7 reads steps 28 and 30, the highest index this branch touches.
            String audioPath8 = path + BranoViaConfig.partBQuestion5RecordName;
            stepInfo = stepInfos.get(28);
            textPath = path + stepInfo.getTextPath();
            textPath = FileUtils.readBytesAsString(textPath);
            textPath2 = path + stepInfos.get(30).getAnswerTxt();
            textPath2 = FileUtils.readBytesAsString(textPath2);
            textStr = TextFormatUtil.urlDecode(textPath);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_a = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(2)), "a");

            textStr = TextFormatUtil.urlDecode(textPath2);
            texts = EngineServerPresenter.parseList(presenter, textStr);
            text_b = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", JsonUtils.escape(texts.get(0)), "b");


            PartEngineRule.Rule rule8 = new PartEngineRule.Rule();
            lm = String.format("[%s,%s]", text_a, text_b);
            rule8.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", lm));
            rule8.setAudioPath(audioPath8);
            rule8.setPart(part);
            rule8.setCoreType(type);
            rule8.setCode(7);
            rules.add(rule8);
        } else if ("3".equals(part)) {
            // Part "3" reads the last step's answer file like part "1", but wraps the text in a
            // one-item lm array carrying answer 1. For the text Hello, the refText is
            // "refText":{"lm":[{"answer":1,"text":"Hello"}]}.
            String type = BranoViaConfig.partialExamType;
            PartEngineRule.Rule rule1 = new PartEngineRule.Rule();
            QuestionInfo.PartInfo partInfo = partInfos.get(0);
            List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfo.getStepInfos();
            String refText = stepInfos.get(stepInfos.size() - 1).getAnswerTxt();
            if (!TextUtils.isEmpty(refText)) {
                String answer = FileUtils.readBytesAsStringWithCharset(path + refText, "utf-8");
                refText = TextFormatUtil.normalizePunctuation(answer);
            }
            String lm = "{\"answer\":1,\"text\":\"" + JsonUtils.escape(refText) + "\"}";
            String audioPath = path + BranoViaConfig.partCRecordName;
            rule1.setAudioPath(audioPath);
            rule1.setRefText(String.format("\"refText\":{\"lm\":[%s]}", lm));
            rule1.setPart(part);
            rule1.setCoreType(type);
            rule1.setKeywords("");
            rule1.setCode(0);
            rules.add(rule1);
        }

        // The list is attached only after every read in the chosen branch has succeeded, so a
        // failing branch never reaches evaluate. The engine receives the rule together with a
        // callback bound to this task.
        rule.setRuleList(rules);
        /***************引擎评分、回调************** */
        EngineManager.getInstance(AppUtils.getAppContext()).evaluate(userId, rule, new EngineRuleCallback(this));
        // The PartInfo list is emitted after evaluate returns. Scores reach the presenter through
        // EngineRuleCallback, not through this emission.
        emitter.onNext(partInfos);
    } catch (Exception e) {
        // Failures from file reads, parsing, index lookups, the copy or the engine call all land
        // here and become onError for the subscriber.
        e.printStackTrace();
        emitter.onError(e);
    }
}
}
