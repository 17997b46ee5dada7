package app.homework;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.tlbfb.qv.question.presenter.QuestionResultPresenter;
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter;

import androidx.appcompat.app.AppCompatActivity;

import app.quiz.callback.MessageView;
import app.quiz.callback.ResultView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static app.homework.ViewCalls.DEVICE;
import static app.homework.ViewCalls.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The answering engine's submit and reset of a homework, through its presenters, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuestionEngineTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void submittedHomeworkAnswerComesBackRankedAndResetsOnce() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String work = ViewCalls.assign(activity, "B001", "P001", "1");
        ViewCalls v = new ViewCalls();
        SubmitQuestionResultPresenter submit = new SubmitQuestionResultPresenter(activity);
        submit.attachView(v.view(MessageView.class));
        submit.submitHomeworkResult(TEACHER, work, "{\"UserMark\":\"8\",\"Star\":\"3\",\"RightRate\":\"0.8\"}", DEVICE);
        String answer = v.awaitAnswer();
        assertTrue(answer, answer.startsWith("showResultData[") && answer.contains("\"UserRank\":\"1\""));

        QuestionResultPresenter reset = new QuestionResultPresenter(activity);
        reset.attachView(v.view(ResultView.class));
        reset.resetAnswer(TEACHER, work, DEVICE);
        assertEquals("onResultReset[]", v.awaitAnswer());
    }
}
