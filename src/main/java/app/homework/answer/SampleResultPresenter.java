/*
 * Turns a comma-separated answer string into a fixed slot string and scores answers into JSON
 * text. The JSON holds correct, no-answer and wrong counts plus a whole-number percentage. Scoring
 * works either on two aligned comma strings or on a list of question beans that carry their own
 * correctness flag. The presenter also removes a preference entry by token and posts action events
 * on the default EventBus.
 */
package app.homework.answer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.config.PrefKeys;
import app.ui.dialog.BaseActivityPresenter;
import app.util.SharedPrefsUtils;


import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;

public class SampleResultPresenter extends BaseActivityPresenter {

    public SampleResultPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Rebuilds the string from the commas only: for each comma it writes the character just before
     * it, or a space when that slot is empty, then the comma, so each slot is expected to be one
     * character. Example: ",A,,B" first yields " ,A, ,". A null input throws, and an empty one
     * throws at the final substring call.
     */
    public String normalizeAnswers(String answerString) {
        String answers = answerString;
        StringBuilder reformatted = new StringBuilder();
        int nullConut = 0;
        for (int i = 0; i < answers.length(); i++) {
            String isNull = answers.substring(i, i + 1);
            if (",".equals(isNull)) {
                nullConut++;
                if (i == 0) {
                    reformatted.append(" ");
                    reformatted.append(",");
                } else {
                    String nullStr = answers.substring(i - 1, i);
                    if (",".equals(nullStr)) {
                        reformatted.append(" ");
                    } else {
                        reformatted.append(nullStr);
                    }
                    reformatted.append(",");
                }

            }
        }

        // The comma count decides the tail: fewer than 19 commas appends a space, more than 19
        // deletes the last character written, and exactly 19 (twenty slots) leaves the text as it
        // is.
        if (nullConut < 19) {
            reformatted.append(" ");
        } else if (nullConut > 19) {
            reformatted.delete(reformatted.length() - 1, reformatted.length());
        }

        // The last character needs its own step because the loop only writes characters that
        // precede a comma; a trailing comma becomes a space so String.split in buildScoreJson
        // keeps that slot.
        String isNull = answers.substring(answers.length() - 1, answers.length());
        if (",".equals(isNull)) {
            reformatted.append(" ");
        } else {
            reformatted.append(isNull);
        }
        return reformatted.toString();
    }

    /**
     * Shows nothing: it calls SharedPrefsUtils.removePreference with the ENG100_CACHE_DIR key and
     * the given token.
     */
    public void showMessage(String token) {
        SharedPrefsUtils.removePreference(PrefKeys.ENG100_CACHE_DIR, token);
    }

    /**
     * Wraps the fragment and code in an EventBusAction1 and passes it to EventBus.getDefault().q.
     */
    public void postActionEvent(Fragment fragment, int code) {
        EventBusAction1 event = new EventBusAction1();
        event.setFragment(fragment);
        event.setType(code);
        EventBus.getDefault().post(event);
    }

    /**
     * Compares answers slot by slot: scores[0] counts correct, scores[1] counts no answer,
     * scores[2] counts wrong. The standard string needs at least as many slots as the user string,
     * or indexing throws. String.split drops trailing empty slots, so blank slots should be
     * spaces. correctPath goes into "Title" as a string.
     */
    public String buildScoreJson(String userAnswersStr, String standardAnswersStr, String correctPath) {
        String correctTemplate = "{\n    \"CorrectCount\": %d,\n    \"Title\": \"%s\",\n    \"NoAnswerCount\": %d,\n    \"WrongCount\": %d,\n    \"CorrectRate\":%s}";
        int[] scores = new int[3];
        String correctRate;

        String[] userAnswers = userAnswersStr.split(",");
        String[] standdardAnswers = standardAnswersStr.split(",");

        for (int i = 0; i < userAnswers.length; i++) {
            String userAnswerString = userAnswers[i];
            String standardAnswerString = standdardAnswers[i];
            // Identical slots count as correct even when both are blank; a differing slot is wrong
            // when the standard slot is non-blank after trim, and is no answer only when the
            // standard slot is blank, so a blank user slot against "B" counts as wrong.
            if (userAnswerString.equals(standardAnswerString)) {
                scores[0] = scores[0] + 1;
            } else if (!TextUtils.isEmpty(standardAnswerString.trim()) && !userAnswerString.equals(standardAnswerString)) {
                scores[2] = scores[2] + 1;
            } else {
                scores[1] = scores[1] + 1;
            }
        }
        // Correct slots over user slots times 100, rounded to a whole number by the "#" pattern: 2
        // correct of 3 gives 66.67 and prints "67".
        correctRate = new DecimalFormat("#").format((scores[0] * 1.0f) / (userAnswers.length * 1.0f) * 100);
        // correctPath is placed between the quotes as given, and CorrectRate is written unquoted
        // as a number.
        String scoreJson = String.format(Locale.ROOT, correctTemplate,
                scores[0],
                correctPath,
                scores[1],
                scores[2],
                correctRate
        );

        return scoreJson;
    }

    /**
     * Every bean counts as a question; a correct flag counts as correct, and an incorrect bean
     * with a non-empty selected answer counts as wrong. No-answer is the remainder: 10 beans, 6
     * correct and 3 wrong give NoAnswerCount 1 and CorrectRate 60.
     */
    public String buildScoreJsonFromList(List<SampleQuestionInfo.TableBean.QuestionListBean> answers, String correctPath) {
        String correctTemplate = "{\n    \"CorrectCount\": %d,\n    \"Title\": \"%s\",\n    \"NoAnswerCount\": %d,\n    \"WrongCount\": %d,\n    \"CorrectRate\":%s}";
        int correctNum = 0;
        int allNum = 0;
        int wrongNum = 0;

        for (SampleQuestionInfo.TableBean.QuestionListBean answer : answers) {
            allNum++;
            if (answer.isCorrect()) {
                correctNum++;
            } else {
                if (!TextUtils.isEmpty(answer.getSelectorAnswer())) {
                    wrongNum++;
                }
            }
        }
        // An empty list makes this 0f divided by 0f, which is NaN in float arithmetic rather than
        // an exception.
        String correctRate = new DecimalFormat("#").format(correctNum * 1.0f / allNum * 100);
        String answerJson = String.format(Locale.ROOT, correctTemplate,
                correctNum,
                correctPath,
                allNum - correctNum - wrongNum,
                wrongNum,
                correctRate
        );
        return answerJson;
    }

}
