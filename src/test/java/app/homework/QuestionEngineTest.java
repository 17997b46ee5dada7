/*
 * Tests the answering engine by calling its presenters directly, each attached to a ViewCalls
 * proxy of its view interface. awaitAnswer returns the next call on the proxy as text such as
 * "showError[提交成功]", and arg reads an argument by call name and position. A paper comes from
 * ParseJsonPresenter, its answers are collated into an AnswerRecord by
 * CollationResultDataPresenter and sent by SubmitQuestionResultPresenter, and
 * QuestionResultPresenter fetches, grades or resets the result. Each presenter's call has to come
 * after its attachView.
 */
package app.homework;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.tlbfb.qv.question.presenter.CollationResultDataPresenter;
import com.wh.tlbfb.qv.question.presenter.ParseJsonPresenter;
import com.wh.tlbfb.qv.question.presenter.QuestionResultPresenter;
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter;
import com.wh.tlbfb.qv.data.ResultType;

import androidx.appcompat.app.AppCompatActivity;

import app.util.TextFormatUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.db.update.model.AnswerRecord;
import app.exam.model.QuestionExecuteOrder;
import app.exam.model.QuestionPagerModel;
import app.exam.model.ResultData;
import app.exam.model.SheetSection;
import app.quiz.callback.AnswerDataView;
import app.quiz.callback.MessageView;
import app.quiz.callback.ResultView;
import app.quiz.callback.ReviewView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static app.homework.ViewCalls.DEVICE;
import static app.homework.ViewCalls.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The answering engine's paper download, submit, result and reset, through its presenters, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuestionEngineTest {

    /**
     * Started once for the whole class, so every test here works against the same backend state.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void submittedHomeworkAnswerComesBackRankedAndResetsOnce() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // assign returns the given homework's identifier, which the submit and reset below refer
        // to.
        String work = ViewCalls.assign(activity, "B001", "P001", "1");
        ViewCalls v = new ViewCalls();
        SubmitQuestionResultPresenter submit = new SubmitQuestionResultPresenter(activity);
        submit.attachView(v.view(MessageView.class));
        // Sends a result of mark 8, star 3 and rate 0.8 for that homework.
        submit.submitHomeworkResult(TEACHER, work, "{\"UserMark\":\"8\",\"Star\":\"3\",\"RightRate\":\"0.8\"}", DEVICE);
        String answer = v.awaitAnswer();
        // The ranked result comes back through showResultData and carries "UserRank" "1".
        assertTrue(answer, answer.startsWith("showResultData[") && answer.contains("\"UserRank\":\"1\""));

        QuestionResultPresenter reset = new QuestionResultPresenter(activity);
        reset.attachView(v.view(ResultView.class));
        // Resetting the same homework reports onResultReset with no arguments.
        reset.resetAnswer(TEACHER, work, DEVICE);
        assertEquals("onResultReset[]", v.awaitAnswer());
    }

    @Test
    public void answerWithQuotesIsSavedAsReadableAnswerJson() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewCalls v = new ViewCalls();
        ParseJsonPresenter parse = new ParseJsonPresenter(activity);
        parse.attachView(v.view(ReviewView.class));
        parse.downloadQuestionInfo(TEACHER, "P005", "B001", "2", "2", DEVICE);
        assertTrue(v.awaitAnswer().startsWith("onResult["));
        // The downloaded paper is onResult's first argument.
        QuestionPagerModel paper = (QuestionPagerModel) v.arg("onResult", 0);
        String said = "The sign says \"Closed on Sunday\".";
        // Section two's fourth slide holds the question-and-answer item; its answer gets text with
        // embedded double quotes.
        paper.getSections().get(1).getSlides().get(3).getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0)
                .getAnswers().get(0).setUserContent(said);

        CollationResultDataPresenter collate = new CollationResultDataPresenter(activity);
        collate.attachView(v.view(AnswerDataView.class));
        // A record identifier of its own ("AP005Q") keeps this collation apart from the other
        // test's "AP005X".
        collate.organizationResultData(paper, TEACHER, "AP005Q", "B001", 1, 1, 2, "2", "");
        assertTrue(v.awaitAnswer().startsWith("showAnswerData["));
        // AnswerData is JSON whose AnswerInfo is a URL-encoded JSON string, so the quotes have to
        // survive both layers.
        JsonObject record = JsonParser.parseString(((AnswerRecord) v.arg("showAnswerData", 0)).getAnswerData()).getAsJsonObject();
        JsonObject info = JsonParser.parseString(TextFormatUtil.urlDecode(record.get("AnswerInfo").getAsString())).getAsJsonObject();
        String kept = null;
        // Looks through every topic's questions for P005Q7. kept stays null if it is missing, and
        // the assertion then fails.
        for (JsonElement topic : info.getAsJsonArray("TopicList"))
            for (JsonElement question : topic.getAsJsonObject().getAsJsonArray("QuestionList"))
                if ("P005Q7".equals(question.getAsJsonObject().get("QuestionCode").getAsString()))
                    kept = question.getAsJsonObject().getAsJsonArray("Answers").get(0).getAsJsonObject().get("UserContent").getAsString();
        assertEquals(said, kept);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void versionTwoPaperIsAnsweredSubmittedAndReadBack() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewCalls v = new ViewCalls();
        ParseJsonPresenter parse = new ParseJsonPresenter(activity);
        parse.attachView(v.view(ReviewView.class));
        parse.downloadQuestionInfo(TEACHER, "P005", "B001", "2", "2", DEVICE);
        String answer = v.awaitAnswer();
        assertTrue(answer, answer.startsWith("onResult["));
        QuestionPagerModel paper = (QuestionPagerModel) v.arg("onResult", 0);
        assertEquals(2, paper.getSections().size());
        // test mode's steps: after each of the six recordings a pause to answer in (the audio's AfterTime)
        parse.createQuestionExecuteOrder("", paper);
        assertTrue(v.awaitAnswer().startsWith("showExecuteItems["));
        // Counts steps whose text is "请作答" and whose time is 10; Integer.valueOf(10).equals also
        // copes with a null time.
        assertEquals(6, ((List<QuestionExecuteOrder>) v.arg("showExecuteItems", 0)).stream()
                .filter(o -> "请作答".equals(o.getText()) && Integer.valueOf(10).equals(o.getTime())).count());
        // Section one's second slide gets the choice answer "B".
        paper.getSections().get(0).getSlides().get(1).getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0)
                .getAnswers().get(0).setUserContent("B");
        // section two's blank typed right
        paper.getSections().get(1).getSlides().get(1).getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0)
                .getAnswers().get(0).setUserContent("Friday");
        // and its question-and-answer item given an answer of the user's own words
        paper.getSections().get(1).getSlides().get(3).getGroupList().get(0).getTopicList().get(0).getQuestionList().get(0)
                .getAnswers().get(0).setUserContent("It is closed on Sunday.");

        CollationResultDataPresenter collate = new CollationResultDataPresenter(activity);
        collate.attachView(v.view(AnswerDataView.class));
        collate.organizationResultData(paper, TEACHER, "AP005X", "B001", 1, 1, 2, "2", "");
        assertTrue(v.awaitAnswer().startsWith("showAnswerData["));
        SubmitQuestionResultPresenter submit = new SubmitQuestionResultPresenter(activity);
        submit.attachView(v.view(MessageView.class));
        // The submit call takes a JSON array, so the single record is wrapped in brackets.
        submit.submitQuestionResult(TEACHER, DEVICE, "[" + ((AnswerRecord) v.arg("showAnswerData", 0)).getAnswerData() + "]");
        // Success comes back through showError with the text "提交成功".
        assertEquals("showError[提交成功]", v.awaitAnswer());

        QuestionResultPresenter result = new QuestionResultPresenter(activity);
        result.attachView(v.view(ResultView.class));
        // The result is fetched by the same record identifier the collation used.
        result.getNetResultData("AP005X", TEACHER, DEVICE);
        assertTrue(v.awaitAnswer().startsWith("showResult["));
        ResultData kept = (ResultData) v.arg("showResult", 0);
        assertEquals("P005", kept.getQuestionCode());
        // The stored mark must be exactly 2; the delta is 0.
        assertEquals(2f, kept.getUserMark(), 0);

        // the result sheet's card of the typed blank shows it right; the question-and-answer item's is left unjudged
        result.organizationSheetData(paper, kept.getAnswerInfo());
        String sheet;
        // Grading the sheet may report other calls first, so answers are skipped until
        // showSectionResults or "no answer" arrives.
        do {
            sheet = v.awaitAnswer();
        } while (!sheet.startsWith("showSectionResults[") && !sheet.startsWith("no answer"));
        SheetSection two = ((List<SheetSection>) v.arg("showSectionResults", 0)).get(1);
        // Card 0 of section two is the typed blank, and card 4 is the question-and-answer item.
        assertEquals(ResultType.correct.getType(), two.getQuestionList().get(0).getResultType());
        assertEquals(ResultType.unjudgeable.getType(), two.getQuestionList().get(4).getResultType());
    }

    @Test
    public void anAnswerToAQuestionWithoutAStandardAnswerIsGradedWrong() {
        // Checking against a null standard answer grades any answer, here "apple", as wrong.
        assertEquals(ResultType.wrong, app.util2.AnswerChecker.INSTANCE.checkAnswer(null, "apple"));
    }
}
